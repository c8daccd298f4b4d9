/*
 * Robolectric tests that tab switches, OtherActivity's page flips and the opening and closing of
 * settings are animated only while config_fxEnaFlg is on. Each test sets config_pswdEnaFlg off
 * before starting BusActivity. The tests then check the animation set on the page views, the
 * flipper's in and out animations, and the pending transition resource ids that PrefActivity
 * records.
 */
package com.zenvino.silbus;

import static com.zenvino.silbus.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.ViewFlipper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 13: tab, page and settings effects follow config_fxEnaFlg. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

  /** A TabHostSubclass from bus_activity, with two tabs of plain views (intent tabs have none here). */
  private static View[] switchTabs(BusActivity bus) {
    // Inflates a separate TabHostSubclass from bus_activity so that tabs with plain View content
    // can be added. The tab tags come out as tab0 and tab1 from the current tab count.
    TabHostSubclass host = (TabHostSubclass) LayoutInflater.from(bus).inflate(R.layout.bus_activity, null);
    View[] pages = {new View(bus), new View(bus)};
    for (View page : pages) {
      TabHost.TabSpec spec = host.newTabSpec("tab" + host.getTabWidget().getTabCount());
      host.addTab(spec.setIndicator("tab").setContent(tag -> page));
    }
    // Selecting tab 0 and then tab 1 makes one real switch, which is when the outgoing and
    // incoming pages would get their animations.
    host.setCurrentTab(0);
    host.setCurrentTab(1);
    return pages;
  }

  @Test
  public void effectsOnAnimateTabsPagesAndSettings() {
    prefs("config_pswdEnaFlg", false);
    BusActivity bus = Robolectric.buildActivity(BusActivity.class).setup().get();
    View[] pages = switchTabs(bus);
    assertNotNull(pages[0].getAnimation());
    assertNotNull(pages[1].getAnimation());

    OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
    other.findViewById(R.id.otherButtonAtoC).performClick();
    ViewFlipper flipper = other.findViewById(R.id.otherFlipper);
    assertNotNull(flipper.getInAnimation());
    assertNotNull(flipper.getOutAnimation());

    // The enter transition is checked right after setup, and the exit transition after pause.
    ActivityController<PrefActivity> settings = Robolectric.buildActivity(PrefActivity.class).setup();
    assertEquals(R.anim.effect_pref_open_enter,
        shadowOf(settings.get()).getPendingTransitionEnterAnimationResourceId());
    settings.pause();
    assertEquals(R.anim.effect_pref_close_exit,
        shadowOf(settings.get()).getPendingTransitionExitAnimationResourceId());

    // switched off, the flipper drops the effects it had
    prefs("config_fxEnaFlg", false);
    // Effects were switched off after the flipper already had animations. Going back must clear
    // those, not just skip adding new ones.
    other.findViewById(R.id.otherButtonCback).performClick();
    assertNull(flipper.getInAnimation());
    assertNull(flipper.getOutAnimation());
  }

  @Test
  public void effectsOffAnimateNothing() {
    // prefs takes key and value pairs, and both flags are off here.
    prefs("config_pswdEnaFlg", false, "config_fxEnaFlg", false);
    BusActivity bus = Robolectric.buildActivity(BusActivity.class).setup().get();
    View[] pages = switchTabs(bus);
    assertNull(pages[0].getAnimation());
    assertNull(pages[1].getAnimation());

    ActivityController<PrefActivity> settings = Robolectric.buildActivity(PrefActivity.class).setup();
    settings.pause();
    // assertNotEquals is used because, with effects off, the test only requires that the app's own
    // transition resources are not pending.
    assertNotEquals(R.anim.effect_pref_open_enter,
        shadowOf(settings.get()).getPendingTransitionEnterAnimationResourceId());
    assertNotEquals(R.anim.effect_pref_close_exit,
        shadowOf(settings.get()).getPendingTransitionExitAnimationResourceId());
  }
}
