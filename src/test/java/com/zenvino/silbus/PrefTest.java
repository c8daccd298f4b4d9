/*
 * Robolectric test of the settings screen. It is opened through SecurityActivity's options item 1,
 * and several preferences are changed through their own dialogs and check boxes. The test checks
 * which settings turn others on or off. It then checks that pausing redraws a home-screen widget,
 * and that VarStorage.load reads every change back.
 */
package com.zenvino.silbus;

import static com.zenvino.silbus.TestSupport.CENTRAL;
import static com.zenvino.silbus.TestSupport.app;
import static com.zenvino.silbus.TestSupport.central;
import static com.zenvino.silbus.TestSupport.idle;
import static com.zenvino.silbus.TestSupport.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Job 10: PrefActivity, its dependent settings and PrefPswdDialog. */
@RunWith(RobolectricTestRunner.class)
public class PrefTest {

  @Test
  public void settingsAreStoredReadAndRefreshTheWidgets() {
    central();
    // A WidgetProvider widget is created first so the skin change can be seen on its views.
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
    int widget = widgets.createWidget(WidgetProvider.class, R.layout.widget_normal);
    Robolectric.buildActivity(SecurityActivity.class).setup().get()
        .onOptionsItemSelected(new RoboMenuItem(1));
    assertEquals(PrefActivity.class.getName(),
        shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    ActivityController<PrefActivity> controller = Robolectric.buildActivity(PrefActivity.class).setup();
    PrefActivity settings = controller.get();
    PreferenceScreen screen = settings.getPreferenceScreen();

    EditTextPreference number = (EditTextPreference) settings.findPreference("config_cenTelNumber");
    // The number's summary shows the stored CENTRAL number, and its editor takes phone input.
    assertEquals(CENTRAL, number.getSummary());
    assertEquals(InputType.TYPE_CLASS_PHONE, number.getEditText().getInputType());
    number.performClick(screen);
    number.getEditText().setText("3339876543");
    ((AlertDialog) number.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // idle runs the queued work before the new summary is read.
    idle();
    assertEquals("3339876543", number.getSummary());

    CheckBoxPreference password = (CheckBoxPreference) settings.findPreference("config_pswdEnaFlg");
    // The password and timeout stay disabled until the password check box is ticked.
    assertFalse(settings.findPreference("config_pswd").isEnabled());
    assertFalse(settings.findPreference("config_pswdTout").isEnabled());
    password.performClick(screen);
    assertTrue(settings.findPreference("config_pswd").isEnabled());
    assertTrue(settings.findPreference("config_pswdTout").isEnabled());

    // This click unticks the notify box, as load reads false below, and the four notify settings
    // that depend on it become disabled.
    settings.findPreference("config_notifyEnaFlg").performClick(screen);
    for (String key : new String[] {"config_notifyEveEnaFlg", "config_notifySoundEnaFlg",
        "config_notifyLightEnaFlg", "config_notifyVibrateEnaFlg"}) {
      assertFalse(key, settings.findPreference(key).isEnabled());
    }

    // PrefPswdDialog keeps its dialog open while the two entries differ and closes once they
    // match.
    PrefPswdDialog pswd = (PrefPswdDialog) settings.findPreference("config_pswd");
    pswd.performClick(screen);
    AlertDialog dialog = (AlertDialog) pswd.getDialog();
    ((EditText) dialog.findViewById(R.id.prefPswdDialogEditPwdA)).setText("2468");
    ((EditText) dialog.findViewById(R.id.prefPswdDialogEditPwdB)).setText("2469");
    assertEquals(View.VISIBLE, dialog.findViewById(R.id.prefPswdDialogTxtError).getVisibility());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertTrue(dialog.isShowing());
    ((EditText) dialog.findViewById(R.id.prefPswdDialogEditPwdB)).setText("2468");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertFalse(dialog.isShowing());

    ((ListPreference) settings.findPreference("config_widgetSkin")).setValue("4");
    // Pausing the settings and idling brings skin 4 onto the widget as the red background.
    controller.pause();
    idle();
    assertEquals(R.drawable.widget_bg_red, image(widgets.getViewFor(widget), R.id.widgetBg));

    // Reloads from storage to show that each change was saved, not just held in memory.
    VarStorage.load(app());
    assertEquals("3339876543", VarStorage.config_cenTelNumber);
    assertTrue(VarStorage.config_pswdEnaFlg);
    assertEquals("2468", VarStorage.config_pswd);
    assertFalse(VarStorage.config_notifyEnaFlg);
    assertEquals(4, VarStorage.config_widgetSkin);
  }
}
