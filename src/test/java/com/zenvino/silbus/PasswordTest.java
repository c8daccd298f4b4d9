/*
 * Robolectric tests of the password gate. With the unlock timestamp cleared, BusActivity starts
 * PasswordActivity, which asks for a new password in a PasswordPswdDialog when none is stored, or
 * checks the stored one. openGate builds the gate from the very intent BusActivity started, so the
 * gate is opened as it is in the app.
 */
package com.zenvino.silbus;

import static com.zenvino.silbus.TestSupport.app;
import static com.zenvino.silbus.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: PasswordActivity, as BusActivity's gate opens it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

  /** Locks the app again, starts it, and opens the gate that it starts. */
  private static PasswordActivity openGate() {
    // A passwordTimestamp of 0 in the storage preferences locks the app again, so every call gets
    // a new gate even after an earlier unlock.
    app().getSharedPreferences("storage", Context.MODE_PRIVATE).edit()
        .putLong("passwordTimestamp", 0).commit();
    BusActivity bus = Robolectric.buildActivity(BusActivity.class).setup().get();
    // Takes the intent that BusActivity started and fails unless it is for PasswordActivity.
    Intent gate = shadowOf(bus).getNextStartedActivity();
    assertEquals(PasswordActivity.class.getName(), gate.getComponent().getClassName());
    return Robolectric.buildActivity(PasswordActivity.class, gate).setup().get();
  }

  @Test
  public void withoutPasswordTheTwoFieldsMustMatch() {
    PasswordActivity gate = openGate();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof PasswordPswdDialog);
    EditText a = dialog.findViewById(R.id.prefPswdDialogEditPwdA);
    EditText b = dialog.findViewById(R.id.prefPswdDialogEditPwdB);
    View error = dialog.findViewById(R.id.prefPswdDialogTxtError);
    View ok = dialog.findViewById(R.id.prefPswdDialogButtonOk);

    // OK with empty fields, and again with 1234 and 1243, keeps both the dialog and the gate open.
    // The error shows as soon as the fields differ.
    ok.performClick();
    assertTrue(dialog.isShowing());
    a.setText("1234");
    b.setText("1243");
    assertEquals(View.VISIBLE, error.getVisibility());
    ok.performClick();
    assertTrue(dialog.isShowing());
    assertFalse(gate.isFinishing());

    // Once the fields match, the error hides, and OK stores 1234 under config_pswd in the default
    // preferences and finishes the gate.
    b.setText("1234");
    assertEquals(View.GONE, error.getVisibility());
    ok.performClick();
    assertFalse(dialog.isShowing());
    assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(app()).getString("config_pswd", ""));
    assertTrue(gate.isFinishing());
  }

  @Test
  public void storedPasswordUnlocksByOkEnterOrDone() {
    prefs("config_pswd", "1234");
    PasswordActivity gate = openGate();
    EditText field = gate.findViewById(R.id.passwordEditPswd);
    field.setText("4321");
    // A wrong entry leaves the gate open.
    gate.findViewById(R.id.passwordButtonOk).performClick();
    assertFalse(gate.isFinishing());
    field.setText("1234");
    gate.findViewById(R.id.passwordButtonOk).performClick();
    assertTrue(gate.isFinishing());
    // After the right password, a new BusActivity starts nothing, so the unlock holds until
    // openGate clears the timestamp.
    assertNull(shadowOf(Robolectric.buildActivity(BusActivity.class).setup().get())
        .getNextStartedActivity());

    gate = openGate();
    field = gate.findViewById(R.id.passwordEditPswd);
    field.setText("1234");
    // The Done action and an Enter key press each unlock just as the OK button does.
    field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertTrue(gate.isFinishing());

    gate = openGate();
    field = gate.findViewById(R.id.passwordEditPswd);
    field.setText("1234");
    field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    assertTrue(gate.isFinishing());
  }
}
