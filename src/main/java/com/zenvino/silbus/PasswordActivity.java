/*
 * Gates access behind a password held in VarStorage.config_pswd. If one is set, the soft keyboard
 * is forced open, and checkPswd compares the entry whenever the OK button, hardware Enter or the
 * keyboard's Done action is used. A match sets VarStorage.passwordTimestamp to 1, saves and
 * finishes. If none is set, PasswordPswdDialog asks for a new one. Its callback stores it in the
 * default SharedPreferences under "config_pswd", sets the same timestamp value, saves and
 * finishes. The activity cannot be left with keys: Back goes to the home screen and every other
 * key is consumed.
 */
package com.zenvino.silbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

// ****************************************************************************
/**
 * Passworteingabe um Zugriff zu bekommen.
 */
public class PasswordActivity extends Activity {

	// ================================================================================================
	/** Aktivitaet erzeugen */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_activity);

		// Bestaetigung
		ImageButton imgBtn = (ImageButton)findViewById(R.id.passwordButtonOk);
		imgBtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				checkPswd();
			}	                    	
		});

		// Enter
		EditText txt = (EditText)findViewById(R.id.passwordEditPswd);
		txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	// A non-null event means a hardware key, and only Enter counts; a null event comes
		    	// from the soft keyboard, and only IME_ACTION_DONE counts. In both cases the
		    	// keyboard is hidden before checking.
		    	if (event!=null) {
		    		// Nur auf Hardware Taste reagieren
		    		if (event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
			    		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		    			checkPswd();
		    			return true;
		    		}
		    	} else {
		    		// Nur auf Software IME_ACTION_DONE reagieren
		    		if (actionId==EditorInfo.IME_ACTION_DONE) {
			    		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		    			checkPswd();
		    			return true;
		    		}		    		
		    	}
		        // Returning false leaves other editor actions to the default handling.
		        return false;
		    }
		});
		
		// Kein Passwort -> Passwort waehlen
		if (VarStorage.config_pswd.length()>0) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			PasswordPswdDialog dlg = new PasswordPswdDialog(this, new PasswordPswdDialog.PasswordPswdDialogListener() {
				public void onOkClick(String pswd) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PasswordActivity.this);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("config_pswd", pswd);
					ed.commit();
					// Uses the same value checkPswd stores on a correct entry, so a newly chosen
					// password counts as already entered.
					VarStorage.passwordTimestamp = 1;
					VarStorage.save(PasswordActivity.this);
					PasswordActivity.this.finish();
				}
			});
			dlg.show();
		}
	}

	/** Einstellungen neu laden */
	protected void onResume() {
        super.onResume();
        // Flags Laden
    	VarStorage.load(this);
	}
	
	
	// ================================================================================================
	/** Tastadruck wird bearbeitet */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keinerlei fremde Tasten akzeptieren
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// In den Homescreen wechseln
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
		// Every key is reported as handled, so none reaches the default handling. Back opens the
		// home screen while this activity stays in place.
		return true;
	}

	/**
	 * An exact text match is required. A wrong entry does nothing: no message is shown and the
	 * field keeps its text.
	 */
	private void checkPswd() {
		EditText txt = (EditText)findViewById(R.id.passwordEditPswd);
		// Erkannt
		if (txt.getText().toString().contentEquals(VarStorage.config_pswd)) {
			VarStorage.passwordTimestamp = 1;
			VarStorage.save(this);
        	// Aktivitaet verlassen
        	finish();
		}
	}
	
// ****************************************************************************	
}
