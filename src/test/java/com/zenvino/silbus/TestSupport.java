package com.zenvino.silbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** Settings and incoming SMS for the tests. */
final class TestSupport {
  static final String CENTRAL = "3331234567";

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Writes settings as PrefActivity stores them: strings, and booleans for the check boxes. */
  static void prefs(Object... keysAndValues) {
    SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(app()).edit();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      String key = (String) keysAndValues[i];
      Object value = keysAndValues[i + 1];
      if (value instanceof Boolean) ed.putBoolean(key, (Boolean) value);
      else ed.putString(key, (String) value);
    }
    ed.commit();
  }

  /** The central's number set, password, confirmation and popups off. */
  static void central() {
    prefs("config_cenTelNumber", CENTRAL, "config_pswdEnaFlg", false, "config_smsConfirmFlg", false);
  }

  static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** The resource an ImageView shows. */
  static int image(View root, int id) {
    return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  static ShadowSmsManager.TextSmsParams lastSms() {
    return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Plays the radio: an SMS arrives as the ordered SMS_RECEIVED broadcast. */
  static void sms(String from, String text) {
    Intent in = new Intent(SmsReceiver.INTENT_ANDROID_SMS_RECEIVED);
    in.putExtra("pdus", new Object[] {pdu(from, text)});
    app().sendOrderedBroadcast(in, null);
    idle();
  }

  /** A GSM SMS-DELIVER PDU: no SMSC, sender, PID 0, DCS 0 (7-bit), time stamp, packed text. */
  private static byte[] pdu(String from, String text) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(0);
    out.write(0x04);
    out.write(from.length());
    out.write(0x81);
    String digits = from.length() % 2 == 0 ? from : from + "F";
    for (int i = 0; i < digits.length(); i += 2) {
      out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
    }
    out.write(0);
    out.write(0);
    out.write(new byte[] {0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00}, 0, 7);
    out.write(text.length());
    int acc = 0, bits = 0;
    for (char c : text.toCharArray()) {
      acc |= (c & 0x7F) << bits;
      bits += 7;
      while (bits >= 8) {
        out.write(acc & 0xFF);
        acc >>= 8;
        bits -= 8;
      }
    }
    if (bits > 0) out.write(acc & 0xFF);
    return out.toByteArray();
  }
}
