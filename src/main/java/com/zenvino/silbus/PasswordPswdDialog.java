/*
 * Asks for a new password typed twice into two fields. A TextWatcher on each field compares both
 * contents after every edit, showing the error text while they differ and hiding it when they
 * match. The OK button hands the password to the listener only if both fields match and are
 * non-empty, and only then dismisses. The dialog is not cancelable, and onKeyDown swallows Back,
 * Menu and Search, so a valid OK press is the only way out. The listener comes from the
 * constructor or setListener; if it is null, a valid OK press still dismisses.
 */
package com.zenvino.silbus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

// ****************************************************************************
/**
 * Dialog zur Wahl eines neuen Passworts.
 */
public class PasswordPswdDialog extends Dialog implements View.OnClickListener {
	/**
	 * Set in onCreate to this dialog's views; the watchers and onClick read them from here.
	 */
	private EditText editPswdA = null;
	private EditText editPswdB = null;
	private TextView txtError = null;

	/**
	 * Nach der Aenderung Listener benachrichtigen.
	 */
    public interface PasswordPswdDialogListener {
        void onOkClick(String pswd);
    }

	// ================================================================================================

    /** Listener */
    private PasswordPswdDialogListener listener;

    /** Dumme zum Ableiten */
    public PasswordPswdDialog(Context context) {
        // Sets neither title nor listener; setListener can supply the listener before the OK
        // button is pressed.
        super(context);
    }

    /** Listener einstellen */
    public PasswordPswdDialog(Context context, PasswordPswdDialogListener listener) {
        super(context);
        this.listener = listener;
        // onCreate replaces this title with the new-password title.
        setTitle(R.string.security_zone_dialog_title);
    }

    /** Listener auch nachtraeglich setzen */
    public void setListener(PasswordPswdDialogListener listener){
        this.listener = listener;
    }

    // ================================================================================================
    /** Dialog erzeugen */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout
		setContentView(R.layout.pref_pswd_dialog);
		// Ohne Cancel
		setCancelable(false);
		// Overrides the title from the constructor, so every dialog shows the same title.
		setTitle(R.string.pref_pswd_dialog_pswd_new_pswd);
		// Edit-Fenster
		editPswdA = (EditText)findViewById(R.id.prefPswdDialogEditPwdA);
		editPswdB = (EditText)findViewById(R.id.prefPswdDialogEditPwdB);
		txtError =  (TextView)findViewById(R.id.prefPswdDialogTxtError); 
		// Auf Aendereungen in EditPswdA reagieren
		editPswdA.addTextChangedListener(new TextWatcher() { 
			// Example: A = "ab" and B = "a" shows the error; typing "b" into B hides it. Two empty
			// fields count as equal, so the error is hidden.
			public void afterTextChanged(Editable s) {
				String strPswdA = editPswdA.getText().toString();
				String strPswdB = editPswdB.getText().toString();
				if (strPswdA.contentEquals(strPswdB)) {
					txtError.setVisibility(View.GONE);
				} else {
					txtError.setVisibility(View.VISIBLE);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		// Auf Aendereungen in EditPswdB reagieren
		editPswdB.addTextChangedListener(new TextWatcher() { 
			// Same comparison as the watcher on field A, so whichever field changes, the error
			// reflects both current contents.
			public void afterTextChanged(Editable s) {
				String strPswdA = editPswdA.getText().toString();
				String strPswdB = editPswdB.getText().toString();
				if (strPswdA.contentEquals(strPswdB)) {
					txtError.setVisibility(View.GONE);
				} else {
					txtError.setVisibility(View.VISIBLE);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		// Ok-Button
		findViewById(R.id.prefPswdDialogButtonOk).setVisibility(View.VISIBLE);
		findViewById(R.id.prefPswdDialogButtonOk).setOnClickListener(this);
	}
	
	// ************************************************************************************************
	/** Auswertung von Tastendruecken */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Diese Tasten werden ignoriert
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_BACK:
				// These keys are reported as handled and do nothing, which keeps the dialog open.
				return true;
			// Dies nicht behandeln - zur Klasse selbst
			default :
				break;
		}
		// All other keys, including text input, go to the normal dialog handling.
		return super.onKeyDown(keyCode, event);
	}

	// ************************************************************************************************
	/** Button gedrueckt */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.prefPswdDialogButtonOk) {
			String strPswdA = editPswdA.getText().toString();
			String strPswdB = editPswdB.getText().toString();
			// Equality is checked first, then length. Mismatched fields and two empty fields are
			// both rejected without closing the dialog; for a mismatch the watchers already show
			// the error text.
			if (strPswdA.contentEquals(strPswdB)) {
				if (strPswdA.length()>0) {
					if (listener!=null) {
						listener.onOkClick(strPswdA);
					}
					dismiss();
				}
			}
		}
	}
	
	// ************************************************************************************************
}
