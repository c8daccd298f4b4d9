/*
 * Builds BusActivity under different password settings and checks two things: the three tabs its
 * TabHost holds, and whether it opens PasswordActivity. The gate's result is read from the
 * activity shadow's next started activity, which is null when no activity was started.
 */
package com.zenvino.silbus;

import static com.zenvino.silbus.TestSupport.app;
import static com.zenvino.silbus.TestSupport.prefs;
import static com.zenvino.silbus.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TabHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher's tabs and its password gate. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void opensOnSecurityWithThreeTabs() {
    // Password off, so no activity is started; the last assertion checks this.
    prefs("config_pswdEnaFlg", false);
    BusActivity bus = Robolectric.buildActivity(BusActivity.class).setup().get();

    TabHost tabs = bus.getTabHost();
    assertTrue(tabs instanceof TabHostSubclass);
    assertEquals("security", tabs.getCurrentTabTag());
    Object[][] expected = {
      {"security", "Security", R.drawable.tabhost_security_icon, SecurityActivity.class},
      {"domo", "Domo", R.drawable.tabhost_domo_icon, DomoActivity.class},
      {"other", "Other", R.drawable.tabhost_other_icon, OtherActivity.class}
    };
    for (Object[] tab : expected) {
      // The shadowed tab spec exposes both the indicator view, checked for its text and icon, and
      // the intent that fills the tab.
      var spec = shadowOf(shadowOf(tabs).getSpecByTag((String) tab[0]));
      View indicator = spec.getIndicatorAsView();
      assertEquals(tab[1], text(indicator, R.id.tabsText));
      assertEquals(tab[2], shadowOf(indicator.findViewById(R.id.tabsImage).getBackground()).getCreatedFromResId());
      assertEquals(((Class<?>) tab[3]).getName(), spec.getContentAsIntent().getComponent().getClassName());
    }
    assertNull(shadowOf(bus).getNextStartedActivity());
  }

  @Test
  public void passwordOnAndNotEnteredOpensPasswordActivity() {
    // With no settings written, the password gate is on and no password has been entered, so
    // PasswordActivity is started.
    BusActivity bus = Robolectric.buildActivity(BusActivity.class).setup().get();

    assertEquals(PasswordActivity.class.getName(),
        shadowOf(bus).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void gateAsksAgainOnlyPastTheTimeout() {
    // The timeout is stored as a string, in milliseconds. A timestamp 30000 ms old is inside the
    // 60000 ms timeout, so the gate stays shut; one 120000 ms old is past it, so the gate opens.
    prefs("config_pswdTout", "60000");
    assertEquals(false, gateOpensAfter(System.currentTimeMillis() - 30000));
    assertEquals(true, gateOpensAfter(System.currentTimeMillis() - 120000));
    // 1 marks a password just entered
    assertEquals(false, gateOpensAfter(1));
  }

  private static boolean gateOpensAfter(long passwordTimestamp) {
    // The timestamp goes to the "storage" file with commit(), so it is written before the activity
    // reads it.
    app().getSharedPreferences("storage", Context.MODE_PRIVATE).edit()
        .putLong("passwordTimestamp", passwordTimestamp).commit();
    Activity bus = Robolectric.buildActivity(BusActivity.class).setup().get();
    // Any started activity counts as the gate opening.
    return shadowOf(bus).getNextStartedActivity() != null;
  }
}
