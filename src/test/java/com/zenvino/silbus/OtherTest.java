/*
 * Robolectric tests of OtherActivity's pages: the event list filled from central messages and its
 * notification, deleting events, the SMS statistics and their reset, and the info page. Replies
 * come from the CENTRAL number through sms(), and outgoing SMS are read with lastSms(). Questions
 * are answered through the latest alert dialog.
 */
package com.zenvino.silbus;

import static com.zenvino.silbus.TestSupport.CENTRAL;
import static com.zenvino.silbus.TestSupport.app;
import static com.zenvino.silbus.TestSupport.central;
import static com.zenvino.silbus.TestSupport.idle;
import static com.zenvino.silbus.TestSupport.lastSms;
import static com.zenvino.silbus.TestSupport.prefs;
import static com.zenvino.silbus.TestSupport.sms;
import static com.zenvino.silbus.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 7, 8 and 9: the other tab's events, statistics and info pages. */
@RunWith(RobolectricTestRunner.class)
public class OtherTest {

  /**
   * Moves the main looper's clock two minutes forward and runs whatever is due, so the next event
   * comes clearly later than the previous one.
   */
  private static void later() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
  }

  /**
   * Clicks a button that asks first, then presses the dialog's negative button. The deletions
   * asserted after each call show that this button is the one that goes ahead.
   */
  private static void confirm(int buttonId, Activity other) {
    other.findViewById(buttonId).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
  }

  @Test
  public void eventsAreListedNotifiedAndDeleted() {
    central();
    // With lights off, the notification defaults checked below are sound and vibrate only.
    prefs("config_notifyLightEnaFlg", false);
    ActivityController<OtherActivity> tab = Robolectric.buildActivity(OtherActivity.class).setup();
    OtherActivity other = tab.get();
    ViewFlipper pages = other.findViewById(R.id.otherFlipper);

    sms(CENTRAL, "ALARM ZONE A");
    later();
    sms(CENTRAL, "BATTERY LOW");
    ViewGroup list = other.findViewById(R.id.otherMsgContainer);
    // Newest first: BATTERY LOW is child 0 and ALARM ZONE A is child 1. trim is needed because
    // stored text can end in a space, as ReplyTest shows.
    assertEquals(2, list.getChildCount());
    assertEquals("BATTERY LOW", text(list.getChildAt(0), R.id.otherMessageMsg).trim());
    assertEquals("ALARM ZONE A", text(list.getChildAt(1), R.id.otherMessageMsg).trim());
    assertTrue(text(list.getChildAt(0), R.id.otherMessageTimestamp).matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d"));

    // The first notification's content intent, replayed into a new BusActivity, selects the other
    // tab and the flipper's page 1.
    Notification n = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
    BusActivity bus = Robolectric.buildActivity(BusActivity.class,
        shadowOf(n.contentIntent).getSavedIntent()).setup().get();
    idle();
    assertEquals("other", bus.getTabHost().getCurrentTabTag());
    assertEquals(1, pages.getDisplayedChild());

    // The two buttons on this page send "?" and "MEM?" to the central.
    other.findViewById(R.id.otherButtonBcre).performClick();
    assertEquals("?", lastSms().getText());
    sms(CENTRAL, "OFF OK");
    other.findViewById(R.id.otherButtonBeve).performClick();
    assertEquals("MEM?", lastSms().getText());

    // A long click on the older event's text opens a menu whose first entry, Delete, removes only
    // that event.
    list.getChildAt(1).findViewById(R.id.otherMessageMsg).performLongClick();
    AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Delete", menu.getListView().getAdapter().getItem(0).toString());
    shadowOf(menu).clickOnItem(0);
    idle();
    assertEquals(1, list.getChildCount());

    // turned while asking: the new screen asks again
    other.findViewById(R.id.otherButtonBDel).performClick();
    // The tab is destroyed while the delete-all question is open. The new activity must still list
    // BATTERY LOW, and only confirm then clears the list.
    tab.pause().stop().destroy();
    other = Robolectric.buildActivity(OtherActivity.class).setup().get();
    list = other.findViewById(R.id.otherMsgContainer);
    assertEquals("BATTERY LOW", text(list.getChildAt(0), R.id.otherMessageMsg).trim());
    confirm(R.id.otherButtonBDel, other);
    assertEquals(0, list.getChildCount());
  }

  @Test
  public void statisticsCountAndReset() throws Exception {
    central();
    OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
    // The counter text patterns; \\? matches the literal question mark shown while no SMS has been
    // sent or received.
    String since = "Since: \\d\\d/\\d\\d/\\d\\d, \\d\\d:\\d\\d\n";
    String none = since + "SMS sent: 0\nSMS received: 0\nLast SMS sent: \\?\nLast SMS received: \\?";
    assertTrue(text(other.getWindow().getDecorView(), R.id.otherStatsMessage).matches(none));

    other.findViewById(R.id.otherButtonBcre).performClick();
    // Sending the stored sent-intent with RESULT_OK counts the outgoing "?" as one sent SMS, and
    // the two replies count as two received.
    lastSms().getSentIntent().send(Activity.RESULT_OK);
    idle();
    sms(CENTRAL, "OFF OK");
    sms(CENTRAL, "BATTERY LOW");
    String time = "\\d\\d/\\d\\d/\\d\\d, \\d\\d:\\d\\d";
    assertTrue(text(other.getWindow().getDecorView(), R.id.otherStatsMessage).matches(
        since + "SMS sent: 1\nSMS received: 2\nLast SMS sent: " + time + "\nLast SMS received: " + time));

    // Confirming the reset brings the text back to zero counts and "?" times, with a Since line
    // that still fits the pattern.
    confirm(R.id.otherButtonCDel, other);
    assertTrue(text(other.getWindow().getDecorView(), R.id.otherStatsMessage).matches(none));
  }

  @Test
  public void infoPageShowsNameVersionAndContacts() {
    OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
    ViewFlipper pages = other.findViewById(R.id.otherFlipper);
    // AtoD shows page 3 with name, version, address, web site and e-mail. Dback returns to page 0.
    other.findViewById(R.id.otherButtonAtoD).performClick();
    assertEquals(3, pages.getDisplayedChild());
    assertEquals("SilBus 1.0", text(other.getWindow().getDecorView(), R.id.otherDappName));
    assertEquals(app().getString(R.string.other_info_address), text(other.getWindow().getDecorView(), R.id.otherDaddress));
    assertEquals("www.example.com", text(other.getWindow().getDecorView(), R.id.otherDwebsite));
    assertEquals("info@example.com", text(other.getWindow().getDecorView(), R.id.otherDemail));
    other.findViewById(R.id.otherButtonDback).performClick();
    assertEquals(0, pages.getDisplayedChild());
  }
}
