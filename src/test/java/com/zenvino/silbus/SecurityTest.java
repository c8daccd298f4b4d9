/*
 * Robolectric tests press SecurityActivity's buttons and then check several things: the SMS the
 * shadow SmsManager records, the loading and refresh views, the timeout alarm, and VarStorage's
 * pendingCommand and smsSentCount. Settings are written with TestSupport.prefs before the
 * activities are built. After a send, report replays that SMS's sent PendingIntent with a chosen
 * result code, so the next assertions see the app's reaction to a delivered or failed message.
 */
package com.zenvino.silbus;

import static com.zenvino.silbus.TestSupport.CENTRAL;
import static com.zenvino.silbus.TestSupport.app;
import static com.zenvino.silbus.TestSupport.central;
import static com.zenvino.silbus.TestSupport.idle;
import static com.zenvino.silbus.TestSupport.lastSms;
import static com.zenvino.silbus.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the security tab's commands, through BusActivity.sendCommand. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

  @Before
  public void noSmsYet() {
    // Clears the recorded SMS so that lastSms() stays null until this test sends one, which the
    // assertNull checks rely on.
    shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
  }

  /** Plays the radio's report on the last SMS sent. */
  private static void report(int resultCode) throws PendingIntent.CanceledException {
    // Fires the intent the app attached to its last SMS with the given result code, and idle()
    // runs the main looper so the app handles it before the caller asserts.
    lastSms().getSentIntent().send(resultCode);
    idle();
  }

  /**
   * The application's AlarmManager shadow, where the command timeout scheduled by the app can be
   * inspected and fired.
   */
  private static ShadowAlarmManager alarms() {
    return shadowOf(app().getSystemService(AlarmManager.class));
  }

  @Test
  public void commandsGoToTheCentralBySms() throws Exception {
    central();
    prefs("config_smsPopupFlg", true);
    // BusActivity is built before the tab, since the tab's commands go through
    // BusActivity.sendCommand.
    Robolectric.buildActivity(BusActivity.class).setup();
    SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
    View loading = security.findViewById(R.id.securityWidgetLoading);
    View refresh = security.findViewById(R.id.securityWidgetButtonRefresh);

    long now = System.currentTimeMillis();
    security.findViewById(R.id.securityButtonOn).performClick();
    idle();
    assertEquals(CENTRAL, lastSms().getDestinationAddress());
    assertEquals("ON", lastSms().getText());
    assertEquals(View.VISIBLE, loading.getVisibility());
    assertEquals(View.INVISIBLE, refresh.getVisibility());
    ShadowAlarmManager.ScheduledAlarm timeout = alarms().peekNextScheduledAlarm();
    // The timeout must fall about COMMAND_TIMEOUT after the click; the 5000 ms margin covers the
    // time between reading now and the alarm being set.
    assertTrue(Math.abs(timeout.triggerAtTime - now - BusActivity.COMMAND_TIMEOUT) < 5000);
    report(Activity.RESULT_OK);
    // The count rises only once the report says RESULT_OK, not at the click.
    assertEquals(1, VarStorage.smsSentCount);
    assertEquals("SMS sent", ShadowToast.getTextOfLatestToast());

    // the 60 s alarm resets the pending command
    alarms().fireAlarm(timeout);
    idle();
    assertFalse(VarStorage.pendingCommand);
    assertEquals(View.VISIBLE, refresh.getVisibility());

    security.findViewById(R.id.securityButtonOff).performClick();
    assertEquals("OFF", lastSms().getText());
    // A failed report clears the pending command and shows refresh again without counting a send,
    // and it also leaves no timeout alarm scheduled.
    report(SmsManager.RESULT_ERROR_NO_SERVICE);
    assertFalse(VarStorage.pendingCommand);
    assertEquals(View.VISIBLE, refresh.getVisibility());
    assertEquals(1, VarStorage.smsSentCount);
    assertNull(alarms().peekNextScheduledAlarm());

    refresh.performClick();
    assertEquals("C?", lastSms().getText());
    // Reported as failed so that no command is pending when the zone dialog sends; a pending one
    // brings up the busy question instead, as the other test shows.
    report(SmsManager.RESULT_ERROR_GENERIC_FAILURE);

    security.findViewById(R.id.securityButtonpar).performClick();
    Dialog zones = ShadowDialog.getLatestDialog();
    View zoneA = zones.findViewById(R.id.securityZoneButtonA);
    // OK with no zone chosen leaves the dialog open and sends nothing.
    zones.findViewById(R.id.securityZoneButtonOk).performClick();
    assertTrue(zones.isShowing());
    // Clicks go C, A, E, E: the second E click turns E off again, and the zones are sent in letter
    // order as "ON AC" even though C was pressed before A.
    zones.findViewById(R.id.securityZoneButtonC).performClick();
    zoneA.performClick();
    zones.findViewById(R.id.securityZoneButtonE).performClick();
    zones.findViewById(R.id.securityZoneButtonE).performClick();
    assertEquals(R.drawable.security_zone_dialog_but_on,
        shadowOf(zoneA.getBackground()).getCreatedFromResId());
    assertEquals(R.drawable.security_zone_dialog_but_off,
        shadowOf(zones.findViewById(R.id.securityZoneButtonE).getBackground()).getCreatedFromResId());
    zones.findViewById(R.id.securityZoneButtonOk).performClick();
    assertFalse(zones.isShowing());
    assertEquals("ON AC", lastSms().getText());
  }

  @Test
  public void sendCommandAlertsAsksOrSends() throws Exception {
    // No central number is written here, so the first click hits the missing-number alert.
    prefs("config_pswdEnaFlg", false);
    ActivityController<SecurityActivity> tab = Robolectric.buildActivity(SecurityActivity.class).setup();
    SecurityActivity security = tab.get();

    // no central number: an error, no SMS
    security.findViewById(R.id.securityButtonOn).performClick();
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app().getString(R.string.app_msg_cenTelNum_error), shadowOf(alert).getMessage());
    assertNull(lastSms());
    alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();

    // SMS confirm on: asks first, OK sends
    prefs("config_cenTelNumber", CENTRAL, "config_smsConfirmFlg", true);
    // The settings change after setup, so the tab is paused and resumed before the next click.
    tab.pause().resume();
    security.findViewById(R.id.securityButtonOn).performClick();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app().getString(R.string.app_msg_sms_confirm), shadowOf(confirm).getMessage());
    assertNull(lastSms());
    // This dialog's OK sits on the negative button, so clicking it sends "ON".
    confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals("ON", lastSms().getText());
    PendingIntent on = lastSms().getSentIntent();

    // a command pending: the busy question; Cancel keeps it, OK sends
    security.findViewById(R.id.securityButtonOff).performClick();
    AlertDialog busy = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app().getString(R.string.app_msg_busy_confirm), shadowOf(busy).getMessage());
    // The positive button is Cancel: the pending "ON" stays the last SMS and nothing new goes out.
    busy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals("ON", lastSms().getText());
    security.findViewById(R.id.securityButtonOff).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals("OFF", lastSms().getText());

    // each send hears its own report
    on.send(Activity.RESULT_OK);
    idle();
    report(SmsManager.RESULT_ERROR_RADIO_OFF);
    assertEquals(1, VarStorage.smsSentCount);
    assertFalse(VarStorage.pendingCommand);
  }
}
