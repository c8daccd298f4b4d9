/*
 * Robolectric tests of the devices tab (DomoActivity): its list rows, the menu each row opens, the
 * add and edit dialog, and how VarStorage.domoItemList is kept and restored. Each test calls
 * central() first and then drives the activity with clicks. Outgoing SMS are read with lastSms(),
 * and replies are played back from the CENTRAL number with sms(). The helpers row, menu, pick and
 * keys turn adapter views, the latest alert dialog and the list's item keys into plain values that
 * the assertions compare.
 */
package com.zenvino.silbus;

import static com.zenvino.silbus.TestSupport.CENTRAL;
import static com.zenvino.silbus.TestSupport.app;
import static com.zenvino.silbus.TestSupport.central;
import static com.zenvino.silbus.TestSupport.idle;
import static com.zenvino.silbus.TestSupport.image;
import static com.zenvino.silbus.TestSupport.lastSms;
import static com.zenvino.silbus.TestSupport.sms;
import static com.zenvino.silbus.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 5 and 6: the devices list, its item menu and DomoEditDialog. */
@RunWith(RobolectricTestRunner.class)
public class DomoTest {

  /**
   * Asks the adapter for a new row view instead of reading one on screen, so the row shows the
   * data as it is at the time of the call. This is why the tests fetch a row again after each
   * reply.
   */
  private static View row(ListView list, int position) {
    return list.getAdapter().getView(position, null, list);
  }

  /**
   * Joins every item key in list order with single spaces, for example "-C- R -B- 8 -R- 1RF". The
   * ternary keeps a space from coming before the first key.
   */
  private static String keys() {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < VarStorage.domoItemList.getCount(); i++) {
      b.append(i == 0 ? "" : " ").append(VarStorage.domoItemList.getItem(i).getKey());
    }
    return b.toString();
  }

  /** Taps the row and lists the titles of the menu that opens. */
  private static List<String> menu(ListView list, int position) {
    // The click opens an alert dialog, which is then read back as the latest one.
    list.performItemClick(null, position, 0);
    ListAdapter entries = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
    List<String> titles = new ArrayList<>();
    // Each entry's toString is its shown title, so the titles stay in menu order and can be looked
    // up by index.
    for (int i = 0; i < entries.getCount(); i++) titles.add(entries.getItem(i).toString());
    return titles;
  }

  private static String menuOf(ListView list, int position) {
    return String.join(", ", menu(list, position));
  }

  /** Taps the row and picks the entry with that title in its menu. */
  private static void pick(ListView list, int position, String title) {
    // indexOf gives -1 for a title that is not offered, and the assertion turns that into a
    // failure that names the row, instead of a click on the wrong entry.
    int entry = menu(list, position).indexOf(title);
    assertTrue(title + " not in the menu of row " + position, entry >= 0);
    // Clicks by position in the same dialog the titles came from. idle then runs the queued
    // main-looper work, so the list shows the result.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
    idle();
  }

  @Test
  public void itemMenuAsksAndSwitchesDevices() throws Exception {
    central();
    DomoActivity domo = Robolectric.buildActivity(DomoActivity.class).setup().get();
    ListView list = domo.findViewById(R.id.domoList);

    // Six rows in adapter order. Row 2 is the one asserted as disabled below.
    String[] names = {"Central", "Central 1", "Bus", "Bus 1", "RF", "RF 1"};
    assertEquals(names.length, list.getAdapter().getCount());
    for (int i = 0; i < names.length; i++) {
      assertEquals(names[i], text(row(list, i), R.id.domoListViewAdapterItemName));
    }
    assertFalse(list.getAdapter().isEnabled(2));
    View bus1 = row(list, 3);
    assertEquals("State: unknown", text(bus1, R.id.domoListViewAdapterItemState));
    assertEquals("", text(bus1, R.id.domoListViewAdapterItemUpdated));
    // Row 3 offers Update state and row 5 does not; both offer switching, Edit and Delete.
    assertEquals("Update state, Switch on, Switch off, Edit, Delete", menuOf(list, 3));
    assertEquals("Switch on, Switch off, Edit, Delete", menuOf(list, 5));

    // Update state sends "8?" and shows updating until the reply "8? ON OK" arrives, which sets
    // on, the on icon and a two-digit date and time.
    pick(list, 3, "Update state");
    assertEquals("8?", lastSms().getText());
    assertEquals("State: updating", text(row(list, 3), R.id.domoListViewAdapterItemState));
    sms(CENTRAL, "8? ON OK");
    bus1 = row(list, 3);
    assertEquals("State: on", text(bus1, R.id.domoListViewAdapterItemState));
    assertEquals(R.drawable.domo_st_on, image(bus1, R.id.domoListViewAdapterItemIcon));
    assertTrue(text(bus1, R.id.domoListViewAdapterItemUpdated).matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d"));

    // With the state on, the menu drops Switch on. After the off reply it drops Switch off
    // instead.
    assertEquals("Update state, Switch off, Edit, Delete", menuOf(list, 3));
    pick(list, 3, "Switch off");
    assertEquals("8 OFF", lastSms().getText());
    sms(CENTRAL, "8 OFF OK");
    assertEquals("State: off", text(row(list, 3), R.id.domoListViewAdapterItemState));
    assertEquals("Update state, Switch on, Edit, Delete", menuOf(list, 3));

    pick(list, 5, "Switch off");
    assertEquals("1RF OFF", lastSms().getText());
    sms(CENTRAL, "1RF OFF OK");
    pick(list, 5, "Switch on");
    assertEquals("1RF ON", lastSms().getText());
    // Sending the stored sent-intent with RESULT_ERROR_NO_SERVICE plays a failed send. The row
    // then shows unknown rather than on.
    lastSms().getSentIntent().send(SmsManager.RESULT_ERROR_NO_SERVICE);
    idle();
    assertEquals("State: unknown", text(row(list, 5), R.id.domoListViewAdapterItemState));
  }

  @Test
  public void editDialogAddsEditsAndDeletesDevicesThatOutlastARestart() {
    central();
    ActivityController<DomoActivity> tab = Robolectric.buildActivity(DomoActivity.class).setup();
    DomoActivity domo = tab.get();
    ListView list = domo.findViewById(R.id.domoList);

    // RoboMenuItem(1) plays a tap on the options item with id 1, which opens the dialog as the
    // latest one.
    domo.onOptionsItemSelected(new RoboMenuItem(1));
    Dialog edit = ShadowDialog.getLatestDialog();
    // idle lets the dialog's spinners fill before their selections are read.
    idle();
    // OK with the name still empty leaves the dialog showing.
    edit.findViewById(R.id.domoEditButtonOk).performClick();
    assertTrue(edit.isShowing());
    ((TextView) edit.findViewById(R.id.domoEditName)).setText("Hall");
    assertEquals("Bus", ((Spinner) edit.findViewById(R.id.domoEditType)).getSelectedItem().toString());
    assertEquals("9", ((Spinner) edit.findViewById(R.id.domoEditBus)).getSelectedItem());
    edit.findViewById(R.id.domoEditButtonOk).performClick();
    assertFalse(edit.isShowing());
    // The new Bus device Hall takes address 9 and is listed before the existing 8.
    assertEquals("-C- R -B- 9 8 -R- 1RF", keys());

    // same type: edited in place, its own address offered
    pick(list, 4, "Edit");
    edit = ShadowDialog.getLatestDialog();
    idle();
    Spinner address = edit.findViewById(R.id.domoEditBus);
    // The selection starts on the device's own address 8, and position 1 holds 10, so 9, used by
    // Hall, is not among the first two offers.
    assertEquals("8", address.getSelectedItem());
    assertEquals("10", address.getItemAtPosition(1));
    address.setSelection(1);
    ((TextView) edit.findViewById(R.id.domoEditName)).setText("Garage");
    edit.findViewById(R.id.domoEditButtonOk).performClick();
    // The edited device keeps its slot, and only its key changes from 8 to 10.
    assertEquals("-C- R -B- 9 10 -R- 1RF", keys());
    assertEquals("Garage", text(row(list, 4), R.id.domoListViewAdapterItemName));

    // new type: moved first under its header
    pick(list, 3, "Edit");
    edit = ShadowDialog.getLatestDialog();
    idle();
    ((Spinner) edit.findViewById(R.id.domoEditType)).setSelection(1);
    // idle lets the address spinner refill for the new type, which then offers 2 first.
    idle();
    assertEquals("2", ((Spinner) edit.findViewById(R.id.domoEditBus)).getSelectedItem());
    edit.findViewById(R.id.domoEditButtonOk).performClick();
    // Hall, key 9 before, becomes 2RF, leaves the -B- group and is placed before 1RF.
    assertEquals("-C- R -B- 10 -R- 2RF 1RF", keys());
    assertEquals("Hall", VarStorage.domoItemList.getItemByKey("2RF").getName());

    // As the keys show, row 6 is 1RF at this point.
    pick(list, 6, "Delete");
    assertEquals("-C- R -B- 10 -R- 2RF", keys());

    // The tab is destroyed and SecurityActivity and a new DomoActivity are built, and the edited
    // keys must still be there.
    tab.pause().stop().destroy();
    Robolectric.buildActivity(SecurityActivity.class).setup();
    Robolectric.buildActivity(DomoActivity.class).setup();
    assertEquals("-C- R -B- 10 -R- 2RF", keys());
  }

  @Test
  public void onlyTypesWithRoomCanBeAdded() {
    central();
    DomoActivity domo = Robolectric.buildActivity(DomoActivity.class).setup().get();
    // Adds 2RF, 3RF and so on, DOMO_MAX_RF_CNT - 1 items, which together with the default 1RF
    // gives DOMO_MAX_RF_CNT RF devices.
    for (int i = 1; i < VarStorage.DOMO_MAX_RF_CNT; i++) {
      VarStorage.domoItemList.addItem((i + 1) + "RF", "RF", 0, 0);
    }
    Menu menu = new RoboMenu(domo);
    domo.onCreateOptionsMenu(menu);
    domo.onPrepareOptionsMenu(menu);
    // The add item stays enabled while Bus has room, but its type spinner offers only Bus.
    assertTrue(menu.getItem(0).isEnabled());
    domo.onOptionsItemSelected(new RoboMenuItem(1));
    Spinner types = ShadowDialog.getLatestDialog().findViewById(R.id.domoEditType);
    assertEquals(1, types.getAdapter().getCount());
    assertEquals("Bus", types.getAdapter().getItem(0).toString());

    // Adds Bus keys 9, 10 and so on next to the existing 8, up to DOMO_MAX_BUS_CNT devices.
    // onPrepareOptionsMenu then runs again so the item's enabled state is worked out anew.
    for (int i = 1; i < VarStorage.DOMO_MAX_BUS_CNT; i++) {
      VarStorage.domoItemList.addItem("" + (8 + i), "Bus", 0, 0);
    }
    domo.onPrepareOptionsMenu(menu);
    assertFalse(menu.getItem(0).isEnabled());
  }

  @Test
  public void unreadableSavedListFallsBackToTheDefault() {
    // Stores "abcdef" under domoItemList. load must then fall back to the default list, one Bus
    // device 8 and one RF device 1RF, instead of failing.
    app().getSharedPreferences("storage", Context.MODE_PRIVATE).edit()
        .putString("domoItemList", "abcdef").commit();
    VarStorage.load(app());
    assertEquals("-C- R -B- 8 -R- 1RF", keys());
  }
}
