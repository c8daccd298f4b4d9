/*
 * Turns a text preference into a password entry with two fields that must agree before the value
 * is stored. onCreateDialogView captures the fields into static references. onBindDialogView
 * attaches watchers that show the error text while the fields differ, then fills both fields with
 * the stored value. showDialog replaces the OK button's handler, so the dialog stays open until
 * both entries match.
 */
package com.zenvino.silbus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class PrefPswdDialog extends EditTextPreference {
	/**
	 * Static, so these point at the views of whichever dialog view was created last; the watchers
	 * and button handler read them through the class, not through the view passed in.
	 */
	private static EditText editPswdA;
	private static EditText editPswdB;
	private static TextView txtError;

	public PrefPswdDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Each constructor swaps in the two-field layout, which the lookups in onCreateDialogView
		// depend on.
		setDialogLayoutResource(R.layout.pref_pswd_dialog);
	}

	public PrefPswdDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.pref_pswd_dialog);
	}

	@Override
	protected View onCreateDialogView() {
		View root = super.onCreateDialogView();

		// These ids must exist in that layout, or the fields stay null and the listeners below
		// fail.
		editPswdA = (EditText)root.findViewById(R.id.prefPswdDialogEditPwdA);
		editPswdB = (EditText)root.findViewById(R.id.prefPswdDialogEditPwdB);
		txtError = (TextView)root.findViewById(R.id.prefPswdDialogTxtError);

		return root;
	}

	@Override
	protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
		// This layout has fields of its own, so the preference's field stays hidden; it is still
		// attached, because EditTextPreference.showDialog asks it for the window's insets.
		editText.setVisibility(View.GONE);
		((ViewGroup) dialogView).addView(editText);
	}

	@Override
	protected void onBindDialogView(View view) {
		editPswdA.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {
				String strPswdA;
				String strPswdB;
				strPswdA = editPswdA.getText().toString();
				strPswdB = editPswdB.getText().toString();
				// contentEquals compares characters, so two empty fields count as a match and hide
				// the error.
				if (strPswdA.contentEquals(strPswdB))
					txtError.setVisibility(View.GONE);
				else
					txtError.setVisibility(View.VISIBLE);
			}
		});
		// Same check as for the first field, so typing in either field updates the error at once.
		editPswdB.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {
				String strPswdA;
				String strPswdB;
				strPswdA = editPswdA.getText().toString();
				strPswdB = editPswdB.getText().toString();
				if (strPswdA.contentEquals(strPswdB))
					txtError.setVisibility(View.GONE);
				else
					txtError.setVisibility(View.VISIBLE);
			}
		});


		// Set after the watchers are attached, so they run. With a stored "ab" and an empty second
		// field, setting A shows the error ("ab" vs ""), then setting B hides it again.
		editPswdA.setText(getText());
		editPswdB.setText(getText());

		// The base binding fills the hidden built-in field with the stored text as well.
		super.onBindDialogView(view);
	}

	@Override
	protected void showDialog(Bundle state) {
		// The dialog and its buttons exist only after the base showDialog, so the button is looked
		// up afterwards.
		super.showDialog(state);

		Dialog dlg = getDialog();

		if (dlg instanceof AlertDialog) {
			Button btn = ((AlertDialog)dlg).getButton(AlertDialog.BUTTON_POSITIVE);
			// Setting the button's own listener replaces the dialog's default handling, so a click
			// no longer closes it automatically. With mismatched entries nothing happens and the
			// error stays shown.
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String strPswdA;
					String strPswdB;
					strPswdA = editPswdA.getText().toString();
					strPswdB = editPswdB.getText().toString();
					if (strPswdA.contentEquals(strPswdB)) {
						// setText stores the new password; the dialog closes only in this matching
						// case.
						setText(editPswdA.getText().toString());
						getDialog().dismiss();						
					}
				}
			});
		}
	}
}
