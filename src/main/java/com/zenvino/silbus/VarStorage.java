/*
 * Holds the app's shared runtime state and user settings in static fields, read from and written
 * to Android shared preferences. load fills every field from two sources: a private "storage"
 * preferences file for alarm-panel state, SMS counters, the password timestamp and the
 * home-automation item list, and the default preferences for the config_ settings. save writes
 * back only the first group, so the config_ fields are never persisted from here. The item list is
 * stored as a Java-serialized object turned into a letter string by the nested ObjectSerializer,
 * and a list that cannot be read is replaced by built-in defaults.
 */
package com.zenvino.silbus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Has only static members and cannot be instantiated directly, so it acts as a global holder;
 * callers should run load before reading the fields, since most of them have no initial value of
 * their own.
 */
public abstract class VarStorage {
    // Mode domotica
    public static final int DOMO_MAX_CEN_CNT = 1;
    public static final int DOMO_MAX_BUS_CNT = 16;
    public static final int DOMO_MAX_RF_CNT = 16;
    
    // Funzioni di utilita' classe
    public static void load(Context context)
    {
        // Carica i dati da cache
        SharedPreferences statePrefs = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        // Defaults apply when the key was never saved: timestamp 0 is read elsewhere as never
        // updated.
        cenState = statePrefs.getInt("cenState", CEN_STATE_UNKNOWN);
        cenZone = statePrefs.getString("cenZone", "");
        cenUpdatedTimestamp = statePrefs.getLong("cenUpdatedTimestamp", 0);
        pendingCommand = statePrefs.getBoolean("pendingCommand", false);
        pendingDomoItem = statePrefs.getString("pendingDomoItem", "");
        smsRecvTimestamp = statePrefs.getLong("smsRecvTimestamp", 0);
        smsRecvCount = statePrefs.getInt("smsRecvCount", 0);
        smsSentTimestamp = statePrefs.getLong("smsSentTimestamp", 0);
        smsSentCount = statePrefs.getInt("smsSentCount", 0);
        // Unlike the other timestamps, a missing statistics timestamp defaults to the current time
        // rather than 0, so a fresh install starts with the moment of the first load.
        smsStatsTimestamp = statePrefs.getLong("smsStatsTimestamp", System.currentTimeMillis());
        passwordTimestamp = statePrefs.getLong("passwordTimestamp", 0);
        String tmpStr = statePrefs.getString("domoItemList", "");
        // deserialize returns null both for an empty string, which is the default when the key is
        // absent, and for any decoding or reading failure, so both cases fall through to the
        // default list below.
        DomoListViewItemList tmpItemList = (DomoListViewItemList)ObjectSerializer.deserialize(tmpStr);
        if (tmpItemList == null)
        {
            // Carica la lista di default
            tmpItemList = getDefaultDomoItemList(context);
        }
        // domoItemList is final, so its contents are replaced through copyFrom instead of
        // assigning a new list.
        domoItemList.copyFrom(tmpItemList);
        
        // Carica impostazioni da preferenze
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        config_cenTelNumber = prefs.getString("config_cenTelNumber", "");
        config_smsConfirmFlg = prefs.getBoolean("config_smsConfirmFlg", true);
        config_smsPopupFlg = prefs.getBoolean("config_smsPopupFlg", true);
        config_autoLaunch = prefs.getString("config_autoLaunch", "OFF");
        // widgetSkin and pswdTout are kept as strings in the default preferences and parsed here;
        // the defaults "1" and "0" give skin 1 and timeout 0.
        config_widgetSkin = Integer.parseInt(prefs.getString("config_widgetSkin", "1"));
        config_fxEnaFlg = prefs.getBoolean("config_fxEnaFlg", true);
        config_pswdEnaFlg = prefs.getBoolean("config_pswdEnaFlg", true);
        config_pswd = prefs.getString("config_pswd", "");
        config_pswdTout = Integer.parseInt(prefs.getString("config_pswdTout", "0"));
        config_notifyEnaFlg = prefs.getBoolean("config_notifyEnaFlg", true);
        config_notifyEveEnaFlg = prefs.getBoolean("config_notifyEveEnaFlg", false);
        config_notifySoundEnaFlg = prefs.getBoolean("config_notifySoundEnaFlg", true);
        config_notifyLightEnaFlg = prefs.getBoolean("config_notifyLightEnaFlg", true);
        config_notifyVibrateEnaFlg = prefs.getBoolean("config_notifyVibrateEnaFlg", true);
    }
    /**
     * Writes the state group to the same "storage" file that load reads, with identical keys; the
     * config_ fields are not written.
     */
    public static void save(Context context)
    {
        SharedPreferences statePrefs = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = statePrefs.edit();
        ed.putInt("cenState", cenState);
        ed.putString("cenZone", cenZone);
        ed.putLong("cenUpdatedTimestamp", cenUpdatedTimestamp);
        ed.putBoolean("pendingCommand", pendingCommand);
        ed.putString("pendingDomoItem", pendingDomoItem);
        ed.putLong("smsRecvTimestamp", smsRecvTimestamp);
        ed.putInt("smsRecvCount", smsRecvCount);
        ed.putLong("smsSentTimestamp", smsSentTimestamp);
        ed.putInt("smsSentCount", smsSentCount);
        ed.putLong("smsStatsTimestamp", smsStatsTimestamp);
        ed.putLong("passwordTimestamp", passwordTimestamp);
        // The item list is saved as the encoded string from serialize; an empty string, from a
        // null list or a failed write, makes the next load restore the defaults.
        ed.putString("domoItemList", ObjectSerializer.serialize(domoItemList));
        // commit writes synchronously, so the values are stored by the time save returns.
        ed.commit();
    }
    /**
     * Builds one header row for each mode, marked TYPE_SECTION and followed by a single item.
     */
    private static DomoListViewItemList getDefaultDomoItemList(Context context)
    {
        DomoListViewItemList domoList = new DomoListViewItemList();
        // addItem returns the row it added, which lets setType mark that row as a section header
        // in the same statement.
        domoList.addItem("-C-", context.getString(R.string.app_domo_mode_cen), 0, 0).setType(DomoListViewItem.TYPE_SECTION);
        domoList.addItem("R", context.getString(R.string.app_domo_mode_cen) + " 1", 0, 0);
        domoList.addItem("-B-", context.getString(R.string.app_domo_mode_bus), 0, 0).setType(DomoListViewItem.TYPE_SECTION);
        domoList.addItem("8", context.getString(R.string.app_domo_mode_bus) + " 1", 0, 0);
        domoList.addItem("-R-", context.getString(R.string.app_domo_mode_rf), 0, 0).setType(DomoListViewItem.TYPE_SECTION);
        domoList.addItem("1RF", context.getString(R.string.app_domo_mode_rf) + " 1", 0, 0);
        return domoList;
    }
    
    // Costanti interne classe
    public static final int CEN_STATE_UNKNOWN = 0;
    public static final int CEN_STATE_ON = 1;
    public static final int CEN_STATE_PAR = 2;
    public static final int CEN_STATE_OFF = 3;
    
    // Configurazione centrale
    public static int cenState;
    public static String cenZone;
    public static long cenUpdatedTimestamp;
    public static boolean pendingCommand;
    public static String pendingDomoItem;

    // Configurazione SMS
    public static long smsRecvTimestamp = 0;
    public static int smsRecvCount = 0;
    public static long smsSentTimestamp = 0;
    public static int smsSentCount = 0;
    public static long smsStatsTimestamp;

    // Timestamp autenticazione password
    public static long passwordTimestamp = 0;

    // Lista items interfaccia di domotica
    public static final DomoListViewItemList domoItemList = new DomoListViewItemList();

    // Preferenze utente utilizzate
    public static String config_cenTelNumber;
    public static boolean config_smsConfirmFlg;
    public static boolean config_smsPopupFlg;
    public static String config_autoLaunch;
    public static int config_widgetSkin;
    public static boolean config_fxEnaFlg;
    public static boolean config_pswdEnaFlg;
    public static String config_pswd;
    public static int config_pswdTout;
    public static boolean config_notifyEnaFlg;
    public static boolean config_notifyEveEnaFlg;
    public static boolean config_notifySoundEnaFlg;
    public static boolean config_notifyLightEnaFlg;
    public static boolean config_notifyVibrateEnaFlg;
    
    // Utility class
    private static class ObjectSerializer
    {
        /**
         * Read the object from an encoded string.
         */
        public static Object deserialize(String str)
        {
            Object returnObj = null;
            if (str != null && str.length() != 0)
            {
                try 
                {
                    ByteArrayInputStream serialObj = new ByteArrayInputStream(decodeBytes(str));
                    ObjectInputStream objStream = new ObjectInputStream(serialObj);
                    // readObject rebuilds the object graph written by serialize; any exception
                    // from decoding, stream setup or reading is caught and leaves returnObj null.
                    returnObj = objStream.readObject();
                }
                catch(Exception e){}
            }
            return returnObj;
        }

        /**
         * Write the object to an encoded string.
         */
         public static String serialize(Serializable obj) {
                // An empty string is returned for a null object or any failure, which deserialize
                // treats the same as nothing stored.
                String returnStr = "";
                if (obj != null)
                {
                   try {
                      ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
                      ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
                      objStream.writeObject(obj);
                      // Closing the object stream flushes its buffered bytes into serialObj, so
                      // the array taken on the next line is complete.
                      objStream.close();
                      returnStr = encodeBytes(serialObj.toByteArray());
                   } catch (Exception e) {
                   }
                }
                return returnStr;
         }

        /**
         * Encode bytes as String
         */
        private static String encodeBytes(byte[] bytes) {
            StringBuffer strBuf = new StringBuffer();

            for (int i = 0; i < bytes.length; i++) {
                // Each byte becomes two characters from 'a' to 'p', high nibble first: 0x3F gives
                // "dp" (3 to 'd', 15 to 'p'). For a negative byte the shift sign-extends, but
                // masking with 0xF keeps only four bits, so -1 gives "pp".
                strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
                strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
            }

            return strBuf.toString();
        }

        /**
         * Decode string to bytes
         */
        private static byte[] decodeBytes(String str) {
            // Two characters per byte, so the array is half the string's length.
            byte[] bytes = new byte[str.length() / 2];
            for (int i = 0; i < str.length(); i+=2) {
                char c = str.charAt(i);
                bytes[i/2] = (byte) ((c - 'a') << 4);
                c = str.charAt(i+1);
                // The high nibble is shifted into place and cast to byte first, then the low
                // nibble is added; for "pp" that is (byte)240 = -16, plus 15 = -1, restoring the
                // original byte.
                bytes[i/2] += (c - 'a');
            }
            return bytes;
        }
    }
}
