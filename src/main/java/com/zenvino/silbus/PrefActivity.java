/*
 * Shows the settings screen from an XML preference resource and wires listeners that keep
 * summaries, enabled states and the shared VarStorage flags in step with the checkboxes. onCreate
 * loads the screen, attaches the listeners, then sets each dependent option's enabled state from
 * its master checkbox, because the listeners fire only on later changes. onResume reloads
 * VarStorage, and onPause saves it, plays the closing transition and refreshes the widgets. The
 * back key also resets the password timestamp.
 */
package com.zenvino.silbus;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.view.KeyEvent;

public class PrefActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// see if we should squeeze ourselves into a slide
		if (VarStorage.config_fxEnaFlg == true)
			overridePendingTransition(R.anim.effect_pref_open_enter, R.anim.effect_pref_open_exit);

		// Must run before any findPreference call below, which would otherwise return null and
		// fail on first use.
		addPreferencesFromResource(R.xml.pref_activity);

		EditTextPreference editTextPref;
		String tmpStr;
		CheckBoxPreference checkBoxPref;
		boolean flg;

		// use the preloaded value as the summary
		editTextPref = (EditTextPreference) findPreference("config_cenTelNumber");
		tmpStr = editTextPref.getText();
		// An unset or empty number leaves the summary from the XML in place instead of replacing
		// it with a blank line.
		if (tmpStr != null && tmpStr.length() > 0)
			editTextPref.setSummary(tmpStr);
		// insist on phone number input
		editTextPref.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		// The summary set above is a one-time copy, so it is refreshed here; returning true lets
		// the preference store the new text.
		editTextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(newValue.toString());
				return true;
			}
		});

		// set effects enable/disable state
		checkBoxPref = (CheckBoxPreference) findPreference("config_fxEnaFlg");
		checkBoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean flg;
				// For a checkbox the new value is a Boolean, so toString gives "true" or "false".
				// The static flag changes at once, so onPause uses the new choice for its closing
				// transition.
				flg = newValue.toString().equals("true");
				VarStorage.config_fxEnaFlg = flg;
				return true;
			}
		});

		// enable and disable password-specific options
		checkBoxPref = (CheckBoxPreference) findPreference("config_pswdEnaFlg");
		// Unchecking the password box greys out the password and timeout entries, and checking it
		// enables them again; their stored values stay as they are.
		checkBoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean flg;
				flg = newValue.toString().equals("true");
				findPreference("config_pswd").setEnabled(flg);
				findPreference("config_pswdTout").setEnabled(flg);
				return true;
			}
		});
		// Listeners fire only on user changes, so the dependent options get their state here from
		// the saved checked value. Without this they would keep whatever enabled state the XML
		// gives them.
		flg = checkBoxPref.isChecked();
		findPreference("config_pswd").setEnabled(flg);
		findPreference("config_pswdTout").setEnabled(flg);

		// enable and disable notification-specific options
		checkBoxPref = (CheckBoxPreference) findPreference("config_notifyEnaFlg");
		// Same pattern as the password box, applied to the four notification options.
		checkBoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean flg;
				flg = newValue.toString().equals("true");
				findPreference("config_notifyEveEnaFlg").setEnabled(flg);
				findPreference("config_notifySoundEnaFlg").setEnabled(flg);
				findPreference("config_notifyLightEnaFlg").setEnabled(flg);
				findPreference("config_notifyVibrateEnaFlg").setEnabled(flg);
				return true;
			}
		});
		flg = checkBoxPref.isChecked();
		findPreference("config_notifyEveEnaFlg").setEnabled(flg);
		findPreference("config_notifySoundEnaFlg").setEnabled(flg);
		findPreference("config_notifyLightEnaFlg").setEnabled(flg);
		findPreference("config_notifyVibrateEnaFlg").setEnabled(flg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads VarStorage each time the screen comes to the front, which is after onCreate on
		// first start.
		VarStorage.load(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving first means the flag check below and the widget refresh follow the settings as
		// they stand on leaving.
		VarStorage.save(this);
		// see if we should squeeze ourselves out of a slide
		if (VarStorage.config_fxEnaFlg == true)
			overridePendingTransition(R.anim.effect_pref_close_enter, R.anim.effect_pref_close_exit);

		// update contents of all widgets
		BusActivity.updateWidgets(this, "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// if the user manually backs out of preferences, force them to reauthenticate
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Saved right away so the value is stored before the back press closes the screen;
			// onPause then saves again with the same value.
			VarStorage.passwordTimestamp = 1;
			VarStorage.save(this);
		}

		// The back key still reaches the default handling, so the screen closes as usual.
		return super.onKeyDown(keyCode, event);
	}
}
