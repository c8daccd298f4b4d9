/*
 * Robolectric tests of how central replies are read: the security tab's icons and colours,
 * BusActivity.receiveCommand's parsing into VarStorage, the filtering of senders, event
 * notifications and auto-launch. Most tests send SMS with sms() and then read VarStorage or the
 * views.
 */
package com.zenvino.silbus;

import static com.zenvino.silbus.TestSupport.CENTRAL;
import static com.zenvino.silbus.TestSupport.app;
import static com.zenvino.silbus.TestSupport.central;
import static com.zenvino.silbus.TestSupport.image;
import static com.zenvino.silbus.TestSupport.prefs;
import static com.zenvino.silbus.TestSupport.sms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 4 and 12: replies from the central, and the notices they give. */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {

  /**
   * Reads a view's current text colour to tell yellow from white.
   */
  private static int color(SecurityActivity s, int id) {
    return ((TextView) s.findViewById(id)).getCurrentTextColor();
  }

  @Test
  public void centralReplyShowsOnTheSecurityTab() {
    central();
    SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
    View screen = security.getWindow().getDecorView();
    TextView time = security.findViewById(R.id.securityWidgetStatusUpd);
    // The update time shows "?" until a reply arrives.
    assertEquals("?", time.getText().toString());

    // "C? ON AC OK" lights the partial icon, darkens the on icon and colours zones A and C yellow
    // and B white. The time reads two-digit hours and minutes, a line break, then a date with a
    // four-digit year.
    sms(CENTRAL, "C? ON AC OK");

    int yellow = app().getColor(R.color.COLOR_CUST_YELLOW);
    int white = app().getColor(R.color.COLOR_WHITE_FF);
    assertEquals(R.drawable.widget_home_1, image(screen, R.id.securityWidgetHomePar));
    assertEquals(R.drawable.widget_home_0, image(screen, R.id.securityWidgetHomeOn));
    assertEquals(yellow, color(security, R.id.securityWidgetStatusParA));
    assertEquals(white, color(security, R.id.securityWidgetStatusParB));
    assertEquals(yellow, color(security, R.id.securityWidgetStatusParC));
    assertEquals(white, color(security, R.id.securityWidgetStatusOn));
    assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d\n\\d\\d/\\d\\d/\\d{4}"));

    // "OFF OK" lights the off icon and turns the zones white again.
    sms(CENTRAL, "OFF OK");
    assertEquals(R.drawable.widget_home_1, image(screen, R.id.securityWidgetHomeOff));
    assertEquals(R.drawable.widget_home_0, image(screen, R.id.securityWidgetHomePar));
    assertEquals(white, color(security, R.id.securityWidgetStatusParA));
    assertEquals(yellow, color(security, R.id.securityWidgetStatusOff));
  }

  @Test
  public void receiveCommandReadsEachReplyForm() {
    central();
    VarStorage.load(app());
    // Each row holds a reply, the expected cenState and the expected cenZone. "ON OK" gives 1 with
    // no zone, replies with letters give 2 and those letters, and "C? OFF OK" gives 3.
    String[][] central = {
      {"ON OK", "1", ""}, {"ON AB OK", "2", "AB"}, {"C? ON CDF OK", "2", "CDF"}, {"C? OFF OK", "3", ""}
    };
    for (String[] reply : central) {
      // The timestamp is reset every round so the > 0 check proves that this reply set it.
      VarStorage.cenUpdatedTimestamp = 0;
      BusActivity.receiveCommand(app(), reply[0]);
      assertEquals(reply[0], Integer.parseInt(reply[1]), VarStorage.cenState);
      assertEquals(reply[0], reply[2], VarStorage.cenZone);
      assertTrue(reply[0], VarStorage.cenUpdatedTimestamp > 0);
    }

    DomoListViewItem bus8 = VarStorage.domoItemList.getItemByKey("8");
    // Replies that start with 8 update device 8, not the central, so cenState keeps the 3 from the
    // last row.
    BusActivity.receiveCommand(app(), "8? ON OK");
    assertEquals(DomoListViewItem.STATE_ON, bus8.getState());
    assertTrue(bus8.getUpdatedTimestamp() > 0);
    BusActivity.receiveCommand(app(), "8 OFF OK");
    assertEquals(DomoListViewItem.STATE_OFF, bus8.getState());
    assertEquals(3, VarStorage.cenState);

    // A reply in no other form is stored as a message. "ALARM\nZONE B" reads back as "ALARM ZONE B
    // ", with the break turned into a space and a trailing space added.
    BusActivity.receiveCommand(app(), "ALARM\nZONE B");
    SQLiteDatabase db = new DbHelper(app()).getWritableDatabase();
    Cursor c = DbMessage.getAll(db);
    assertTrue(c.moveToFirst());
    assertEquals("ALARM ZONE B ", c.getString(1));
    c.close();
    db.close();
    assertEquals(3, VarStorage.cenState);
    // Seven received: four central replies, two device replies and the alarm.
    assertEquals(7, VarStorage.smsRecvCount);
  }

  @Test
  public void smsReceiverTakesOnlyTheCentralsNumber() {
    central();
    // A sender other than CENTRAL changes neither the state nor the count.
    sms("3339999999", "OFF OK");
    assertEquals(0, VarStorage.cenState);
    assertEquals(0, VarStorage.smsRecvCount);

    // With the central number blank, even CENTRAL is ignored.
    prefs("config_cenTelNumber", "");
    sms(CENTRAL, "OFF OK");
    assertEquals(0, VarStorage.cenState);
    assertEquals(0, VarStorage.smsRecvCount);
  }

  @Test
  public void eventNotificationOpensTheMatchingTab() {
    central();
    ActivityController<BusActivity> bus = Robolectric.buildActivity(BusActivity.class).setup();
    NotificationManager nm = app().getSystemService(NotificationManager.class);

    // With these settings, a central "ON OK" posts no notification.
    sms(CENTRAL, "ON OK");
    assertEquals(0, shadowOf(nm).size());

    prefs("config_notifyEveEnaFlg", true, "config_notifyVibrateEnaFlg", false);
    sms(CENTRAL, "8 ON OK");
    Notification n = shadowOf(nm).getAllNotifications().get(0);
    // With vibrate off, the defaults are sound and lights.
    assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, n.defaults);
    Intent open = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(BusActivity.class.getName(), open.getComponent().getClassName());
    // Delivering the content intent to the running BusActivity switches it to the domo tab.
    bus.newIntent(open);
    assertEquals("domo", bus.get().getTabHost().getCurrentTabTag());
  }

  @Test
  public void autoLaunchBringsTheAppForward() {
    central();
    // With OFF nothing starts. ON starts BusActivity for both replies, and its extra names the
    // update. MSG starts it only for the event message.
    String[][] cases = {
      // setting, reply, started
      {"OFF", "ON OK", null}, {"OFF", "BATTERY LOW", null},
      {"ON", "ON OK", "updateSecurity"}, {"ON", "BATTERY LOW", "updateOther"},
      {"MSG", "ON OK", null}, {"MSG", "BATTERY LOW", "updateOther"}
    };
    for (String[] c : cases) {
      prefs("config_autoLaunch", c[0]);
      sms(CENTRAL, c[1]);
      // getNextStartedActivity takes the intent off the queue, so each case sees only what it
      // started.
      Intent started = shadowOf(app()).getNextStartedActivity();
      if (c[2] == null) {
        assertNull(c[0] + " " + c[1], started);
      } else {
        assertEquals(BusActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(c[2], started.getStringExtra("BusBroadcastParam"));
      }
    }
  }
}
