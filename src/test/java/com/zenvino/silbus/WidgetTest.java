/*
 * Creates WidgetProvider's widget through the shadow AppWidgetManager and feeds incoming SMS
 * through TestSupport.sms. It then re-reads the widget with getViewFor after each change, because
 * a view taken earlier does not show later updates. The first test follows a status report from
 * the central, a tap that opens the app, and a refresh that sends "C?". The second writes each
 * skin setting and checks the background that BusActivity.updateWidgets draws.
 */
package com.zenvino.silbus;

import static com.zenvino.silbus.TestSupport.CENTRAL;
import static com.zenvino.silbus.TestSupport.app;
import static com.zenvino.silbus.TestSupport.central;
import static com.zenvino.silbus.TestSupport.idle;
import static com.zenvino.silbus.TestSupport.image;
import static com.zenvino.silbus.TestSupport.lastSms;
import static com.zenvino.silbus.TestSupport.prefs;
import static com.zenvino.silbus.TestSupport.sms;
import static com.zenvino.silbus.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Job 11: WidgetProvider's home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

  @Test
  public void widgetShowsTheCentralAndAsksTheAppToRefresh() {
    central();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
    int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_normal);
    View widget = widgets.getViewFor(id);
    // Before any report the update time shows "?" on the black background.
    assertEquals("?", text(widget, R.id.widgetStatusUpd));
    assertEquals(R.drawable.widget_bg_black, image(widget, R.id.widgetBg));

    // The central's reply arrives as an incoming SMS from CENTRAL; after it, the par image is lit,
    // the on image is not, zone D is yellow and zone C is not.
    sms(CENTRAL, "ON BD OK");
    widget = widgets.getViewFor(id);
    int yellow = app().getColor(R.color.COLOR_CUST_YELLOW);
    assertEquals(R.drawable.widget_home_1, image(widget, R.id.widgetHomePar));
    assertEquals(R.drawable.widget_home_0, image(widget, R.id.widgetHomeOn));
    assertEquals(yellow, ((TextView) widget.findViewById(R.id.widgetStatusParD)).getCurrentTextColor());
    assertTrue(((TextView) widget.findViewById(R.id.widgetStatusParC)).getCurrentTextColor() != yellow);
    // The update time is shown as hours and minutes, then a line break, then day/month/four-digit
    // year.
    assertTrue(text(widget, R.id.widgetStatusUpd)
        .matches("\\d\\d:\\d\\d\n\\d\\d/\\d\\d/\\d{4}"));

    // Tapping the widget body starts BusActivity, seen on the application's shadow.
    widget.findViewById(R.id.widget).performClick();
    idle();
    assertEquals(BusActivity.class.getName(),
        shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

    // BusActivity is built so that the widget's refresh can send "C?". Afterwards the redrawn
    // widget shows the loading view and has no refresh button.
    Robolectric.buildActivity(BusActivity.class).setup();
    widget.findViewById(R.id.widgetButtonRefresh).performClick();
    idle();
    assertEquals("C?", lastSms().getText());
    widget = widgets.getViewFor(id);
    assertNotNull(widget.findViewById(R.id.widgetLoading));
    assertNull(widget.findViewById(R.id.widgetButtonRefresh));
  }

  @Test
  public void widgetShowsTheChosenSkin() {
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
    int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_normal);
    // Each pair holds a skin value and the background it should draw; the value is written as a
    // string at the next step.
    int[][] skins = {
      {2, R.drawable.widget_bg_blue}, {3, R.drawable.widget_bg_green}, {0, R.drawable.widget_bg_transparent}
    };
    for (int[] skin : skins) {
      prefs("config_widgetSkin", "" + skin[0]);
      // Redraws the widget after each skin change so the new background can be read.
      BusActivity.updateWidgets(app(), "");
      idle();
      assertEquals(skin[1], image(widgets.getViewFor(id), R.id.widgetBg));
    }
  }
}
