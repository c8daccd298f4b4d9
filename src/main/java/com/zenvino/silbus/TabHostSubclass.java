/*
 * Animates tab changes when VarStorage.config_fxEnaFlg is set. Moving to a lower index plays the
 * "prev" exit animation on the old view and the "prev" enter animation on the new one; moving
 * higher uses the "next" pair. Selecting the current tab again passes straight through with no
 * animation.
 */
package com.zenvino.silbus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

public class TabHostSubclass extends TabHost {

	public TabHostSubclass(Context context) {
		super(context);
	}

	public TabHostSubclass(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentTab(int index) {
		int currentIndex = getCurrentTab();
		if (currentIndex == index) {
			super.setCurrentTab(index);
		} else {
			if (currentIndex > index) {
				// Must run before super.setCurrentTab, since getCurrentView returns the new view
				// afterwards.
				View v = getCurrentView();
				if (v != null && VarStorage.config_fxEnaFlg) {
					v.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.effect_tab_prev_exit));
				}
				super.setCurrentTab(index);
				v = getCurrentView();
				if (v != null && VarStorage.config_fxEnaFlg) {
					v.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.effect_tab_prev_enter));
				}
			} else {
				View v = getCurrentView();
				if (v != null && VarStorage.config_fxEnaFlg) {
					v.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.effect_tab_next_exit));
				}
				super.setCurrentTab(index);
				v = getCurrentView();
				if (v != null && VarStorage.config_fxEnaFlg) {
					v.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.effect_tab_next_enter));
				}
			}
		}
	}
}
