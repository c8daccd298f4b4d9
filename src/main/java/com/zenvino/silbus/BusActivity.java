/*
 * Runs a three-tab screen plus static helpers for a command-over-SMS loop. sendCommand texts a
 * command to config_cenTelNumber, marks it pending, arms a timeout alarm and refreshes the UI.
 * receiveCommand parses each reply into security state, a DomoListViewItem state, or a free-text
 * row in the msg table, then notifies, refreshes or launches the app. Tabs, widgets, notifications
 * and the timeout all report back through the APP_REFRESH action, whose BusBroadcastParam extra
 * newIntent dispatches on. State lives in VarStorage statics, so each change is followed by save,
 * and onResume/onPause use its password timestamp to gate re-entry.
 */
package com.zenvino.silbus;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

public class BusActivity extends TabActivity
{
  /**
   * Milliseconds a sent command stays pending (60 s) before the alarm set by
   * setPendingCommandTimeout clears it.
   */
  public static final int COMMAND_TIMEOUT = 60000;
  public static final String INTENT_ACTION_APP_REFRESH = "com.zenvino.silbus.intent.action.APP_REFRESH";
  // Signature permission: only this app's own broadcasts, widget and alarm reach the receivers
  public static final String PERMISSION_APP_REFRESH = "com.zenvino.silbus.permission.APP_REFRESH";
	
  /**
   * Shared across all contexts, so at most one info alert exists at a time.
   */
  private static AlertDialog ad = null;
  /**
   * Confirmation dialog for sendCommand; yndCommand holds the command its OK button resends.
   */
  private static AlertDialog ynd = null;
  private static String yndCommand = "";

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.bus_activity);

    Intent securityIntent = new Intent().setClass(this, SecurityActivity.class);
    Intent domoIntent = new Intent().setClass(this, DomoActivity.class);
    Intent otherIntent = new Intent().setClass(this, OtherActivity.class);

    // Each tab hosts its own activity, launched from the intent given to addTab.
    TabHost tabHost = getTabHost();
    tabHost.getTabWidget().setDividerDrawable(R.drawable.tabhost_bg_sep);

    addTab(tabHost, "security", getString(R.string.app_tab_security), getResources().getDrawable(R.drawable.tabhost_security_icon), securityIntent);
    addTab(tabHost, "domo", getString(R.string.app_tab_domo), getResources().getDrawable(R.drawable.tabhost_domo_icon), domoIntent);
    addTab(tabHost, "other", getString(R.string.app_tab_other), getResources().getDrawable(R.drawable.tabhost_other_icon), otherIntent);

    // Refresh broadcasts are accepted only from senders holding PERMISSION_APP_REFRESH; onDestroy
    // unregisters this.
    registerReceiver(updateReceiver, new IntentFilter(INTENT_ACTION_APP_REFRESH), PERMISSION_APP_REFRESH, null);

    // Security is the default; the newIntent call below may switch to another tab.
    tabHost.setCurrentTabByTag("security");
    // A notification that starts the app anew hands its tab (and page) here
    newIntent(getIntent());
  }
  
  @Override 
  protected void onResume()
  {
    super.onResume();

    VarStorage.load(this);
    
    // Values 0 and 1 in passwordTimestamp are special: 0 forces the password screen, and 1 skips
    // the check once, since the else branch then replaces it with the current time. Example:
    // pswdTout 60000, paused at t, resumed at t+90000, so the 90000 gap exceeds the timeout and
    // the password is asked. Math.abs also counts a clock moved backwards.
    long curTimeStamp = System.currentTimeMillis();
    long diffTimeStamp = curTimeStamp - VarStorage.passwordTimestamp;
    if ((VarStorage.config_pswdEnaFlg == true) && (VarStorage.passwordTimestamp != 1) &&
        ((VarStorage.passwordTimestamp == 0) || 
         (Math.abs(diffTimeStamp) > VarStorage.config_pswdTout)))
    {
      // Zeroed and saved before launching the screen so that leaving and re-entering still demands
      // the password.
      VarStorage.passwordTimestamp = 0;      
      VarStorage.save(this);

      Intent i = new Intent(this, PasswordActivity.class);
      startActivity(i);
    }
    else
      VarStorage.passwordTimestamp = System.currentTimeMillis();
  }

  @Override 
  protected void onPause()
  {
    super.onPause();

    // Restamps on leave so the timeout counts from when the screen was left; 0 and 1 are kept as
    // they are.
    if ((VarStorage.passwordTimestamp != 0) && (VarStorage.passwordTimestamp != 1))
      VarStorage.passwordTimestamp = System.currentTimeMillis();
    VarStorage.save(this);
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
    
    VarStorage.save(this);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    
    VarStorage.save(this);

    unregisterReceiver(updateReceiver);
  }

  @Override
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Requests a 32-bit RGBA window surface.
    this.getWindow().setFormat(PixelFormat.RGBA_8888);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Search and a long Menu press are consumed; other keys, Back included, go to the default
    // handling.
    if (defaultOnKeyDown(keyCode, event))
      return true;
    else
      return super.onKeyDown(keyCode, event);
  }
  
  @Override
  protected void onNewIntent(Intent intent)
  {
	newIntent(intent);
  }
  
  private void newIntent(Intent intent)
  {
    // Comparing from the constant keeps a null action from throwing; any other action is ignored.
    String act = intent.getAction();
    if (INTENT_ACTION_APP_REFRESH.equals(act))
    {
      Bundle b = intent.getExtras();

      if (b != null)
      {
        String param = b.getString("BusBroadcastParam");
        if (param != null)
        {
          if (param.contentEquals("updateSecurityMoveTab"))
          {
            getTabHost().setCurrentTabByTag("security");
          }
          else if (param.contentEquals("updateDomoMoveTab"))
          {
            getTabHost().setCurrentTabByTag("domo");
          }
          else if (param.contentEquals("updateOtherMoveTab"))
          {
            getTabHost().setCurrentTabByTag("other");

            // Also broadcast to any receiver of the refresh action; newIntent has no branch for
            // this value, so this activity ignores its own copy.
            updateActivity(this, "updateOtherMoveFlipper");
          }
          else if (param.contentEquals("sendCommandRefresh"))
          {
            // Passes false, so the busy and SMS-confirm prompts in sendCommand still apply.
            sendCommand(this, "C?", false);
          }
          else if (param.contentEquals("resetPendingCommand"))
          {
            // Sent by the timeout alarm: reloads storage, drops the pending flag, returns updating
            // items to unknown, cancels the alarm and saves, then refreshes every tab and widget.
            VarStorage.load(this);
            VarStorage.pendingCommand = false;
            clearPendingDomo();
            setPendingCommandTimeout(this, false);           
            VarStorage.save(this);
            
            updateActivity(this, "updateSecurity");
            updateActivity(this, "updateDomo");
            updateActivity(this, "updateOther");
            updateWidgets(this, "");
          }
        }
      }
    }
  }

  /**
   * Forwards refresh broadcasts to the same dispatch used for activity intents.
   */
  private final BroadcastReceiver updateReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      newIntent(intent);
    }
  };

  /**
   * Builds a custom indicator from the bus_tabhost_bg layout, holding the tab's text and icon.
   */
  private void addTab(TabHost tabHost, String tag, String text, Drawable icon, Intent intent)
  {
    View tabview = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.bus_tabhost_bg, null);
    TextView tv = (TextView) tabview.findViewById(R.id.tabsText);
    tv.setText(text);
    ImageView iv = (ImageView) tabview.findViewById(R.id.tabsImage);
    iv.setBackgroundDrawable(icon);

    TabSpec spec = tabHost.newTabSpec(tag).setIndicator(tabview);
    spec.setContent(intent);
    tabHost.addTab(spec);
  }

  /**
   * Dismisses the shared alert only if it is showing and openFlg is false; any other call leaves
   * it alone.
   */
  public static void alert(Context context, boolean openFlg)
  {
    if (ad != null)
    {
      if ((ad.isShowing()) && (!openFlg))
      {
        ad.dismiss();
        ad = null;
      }
    }
  }
    
  public static void alert(Context context, String msg, String title)
  {
    // A new alert is built only when none is showing, so a second message arriving meanwhile is
    // dropped.
    if ((ad == null) || (!ad.isShowing()))
    {
      ad = new AlertDialog.Builder(context).create();
      ad.setCancelable(false);
      ad.setTitle(title);
      ad.setMessage(msg);
      ad.setButton(context.getString(R.string.app_ok), new DialogInterface.OnClickListener() 
      {
		public void onClick(DialogInterface dialog, int which) 
		{
          dialog.dismiss(); 
		}
      });
      ad.setOnKeyListener(new DialogInterface.OnKeyListener()
      {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
          // Lets the D-pad keys (UP through CENTER) move focus to the OK button; every other key,
          // Back included, is consumed, so only OK closes the dialog.
          if ((keyCode >= KeyEvent.KEYCODE_DPAD_UP) && (keyCode <= KeyEvent.KEYCODE_DPAD_CENTER))
            return false;
          else
            return true;
        }
      });
      ad.show();
    }
  }

  /**
   * Checks run in order: an empty phone number shows an error, a pending command asks for busy
   * confirmation, the SMS-confirm setting asks again, and only then is the SMS sent. Pressing OK
   * calls back with forceFlg true, which skips both prompts, so one confirmation is enough even
   * when both apply.
   */
  public static void sendCommand(final Context context, final String command, boolean forceFlg)
  {
    if (VarStorage.config_cenTelNumber.length() == 0)
    {
      alert(context, context.getString(R.string.app_msg_cenTelNum_error), context.getString(R.string.app_error));
    }
    else if ((VarStorage.pendingCommand) && (forceFlg == false))
    {
      // Replaced even while the dialog is already up, so OK sends the latest requested command.
      yndCommand = command;
      if ((ynd == null) || (!ynd.isShowing()))
      {
        ynd = new AlertDialog.Builder(context).create();
        ynd.setCancelable(false);
        ynd.setTitle(R.string.app_confirm);
        ynd.setMessage(context.getString(R.string.app_msg_busy_confirm));
        ynd.setButton(context.getString(R.string.app_cancel), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        ynd.setButton2(context.getString(R.string.app_ok), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {       
            sendCommand(context, yndCommand, true);
  
            dialog.dismiss();
          }
        });
        ynd.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
          {
            if ((keyCode >= KeyEvent.KEYCODE_DPAD_UP) && (keyCode <= KeyEvent.KEYCODE_DPAD_CENTER))
              return false;
            else
              return true;
          }
        });
        ynd.show();
      }
    }
    else if ((VarStorage.config_smsConfirmFlg == true) && (forceFlg == false))
    {
      yndCommand = command;
      if ((ynd == null) || (!ynd.isShowing()))
      {
        ynd = new AlertDialog.Builder(context).create();
        ynd.setCancelable(false);
        ynd.setTitle(R.string.app_confirm);
        ynd.setMessage(context.getString(R.string.app_msg_sms_confirm));
        ynd.setButton(context.getString(R.string.app_cancel), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        ynd.setButton2(context.getString(R.string.app_ok), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {       
            sendCommand(context, yndCommand, true);
  
            dialog.dismiss();
          }
        });
        ynd.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
          {
            if ((keyCode >= KeyEvent.KEYCODE_DPAD_UP) && (keyCode <= KeyEvent.KEYCODE_DPAD_CENTER))
              return false;
            else
              return true;
          }
        });
        ynd.show();
      }
    }
    else
    {
      // Marks the command pending and arms the timeout before sending, so a reply or the alarm can
      // clear it later.
      VarStorage.pendingCommand = true;
      setPendingCommandTimeout(context, true);
  
      // The item named by pendingDomoItem shows as updating until a reply or a reset; the key is
      // cleared so it belongs to this command only.
      DomoListViewItem dlvi = VarStorage.domoItemList.getItemByKey(VarStorage.pendingDomoItem);
      if (dlvi != null)
        dlvi.setState(DomoListViewItem.STATE_UPDATING);
      VarStorage.pendingDomoItem = "";
  
      // Saved before the refresh broadcasts go out, so the new pending state is persisted first.
      VarStorage.save(context);

      updateActivity(context, "updateSecurity");
      updateActivity(context, "updateDomo");
      updateActivity(context, "updateOther");
      updateWidgets(context, "");

      SmsSender.send(context, command, VarStorage.config_cenTelNumber, true, false, new SmsSender.SmsSenderListener() 
      {
        public void onSent(int statusCode) 
        {
          // On success only counters and the timestamp change; the pending state stays until a
          // reply or the timeout.
          if (statusCode == SmsSender.SENT_STATUS_CODE_OK)
          {
            if (VarStorage.config_smsPopupFlg)
              Toast.makeText(context, context.getString(R.string.app_msg_sms_sent_info), Toast.LENGTH_LONG).show();

            VarStorage.smsSentCount++;
            VarStorage.smsSentTimestamp = System.currentTimeMillis();
            VarStorage.save(context);
          }
          else
          {
            // A failed send undoes the pending state and cancels the alarm right away instead of
            // waiting for the timeout.
            VarStorage.pendingCommand = false;
            clearPendingDomo();
            setPendingCommandTimeout(context, false);
            VarStorage.save(context);
            
            updateActivity(context, "updateSecurity");
            updateActivity(context, "updateDomo");
            updateWidgets(context, "");
          }
        }
        public void onDelivered(int statusCode)
        {
        }
      });
    }
  }

  /**
   * Any incoming message clears the pending state and cancels the alarm, whatever its text.
   * Newlines become spaces, the text is trimmed and one trailing "\n" is added, so the suffix
   * tests below match only at the very end.
   */
  public static void receiveCommand(Context context, String package_msg)
  {
    VarStorage.smsRecvCount++;
    VarStorage.smsRecvTimestamp = System.currentTimeMillis();
    VarStorage.pendingCommand = false;
    setPendingCommandTimeout(context, false);

    String navigate = "";
    String msg = package_msg.replace("\n", " ").trim() + "\n";
	  // Exact forms are tested first because "C? ON OK\n" also ends with " ON OK\n" and would
	  // otherwise fall into the item branch.
	  if ((msg.contentEquals("ON OK\n") == true) || (msg.contentEquals("C? ON OK\n") == true))
    {
      VarStorage.cenUpdatedTimestamp = System.currentTimeMillis();
      VarStorage.cenState = VarStorage.CEN_STATE_ON;
      VarStorage.cenZone = "";
      navigate = "updateSecurity";
    }
    else if ((msg.startsWith("ON ") == true) && (msg.endsWith(" OK\n") == true))
    {
      VarStorage.cenUpdatedTimestamp = System.currentTimeMillis();
      VarStorage.cenState = VarStorage.CEN_STATE_PAR;
      msg = msg.replace("ON ", "");
      msg = msg.replace(" OK\n", "");
      VarStorage.cenZone = msg;
      navigate = "updateSecurity";
    }
	  else if ((msg.startsWith("C? ON ") == true) && (msg.endsWith(" OK\n") == true))
	  {
        VarStorage.cenUpdatedTimestamp = System.currentTimeMillis();
        VarStorage.cenState = VarStorage.CEN_STATE_PAR;
        msg = msg.replace("C? ON ", "");
        msg = msg.replace(" OK\n", "");
        VarStorage.cenZone = msg;
        navigate = "updateSecurity";
	  }
    else if ((msg.contentEquals("OFF OK\n") == true) || (msg.contentEquals("C? OFF OK\n") == true))
    {
      VarStorage.cenUpdatedTimestamp = System.currentTimeMillis();
      VarStorage.cenState = VarStorage.CEN_STATE_OFF;
      VarStorage.cenZone = "";
      navigate = "updateSecurity";
    }
    else if (msg.endsWith(" ON OK\n") == true)
    {
      msg = msg.replace(" ON OK\n", "");
      if (msg.endsWith("?") == true)
      {
        msg = msg.replace("?", "");
      }
           
      DomoListViewItem dlvi = VarStorage.domoItemList.getItemByKey(msg);
      if (dlvi != null)
      {
        dlvi.setUpdatedTimestamp(System.currentTimeMillis());
        dlvi.setState(DomoListViewItem.STATE_ON);
      }

      clearPendingDomo();
      navigate = "updateDomo";
    }
    else if (msg.endsWith(" OFF OK\n") == true)
    {
      msg = msg.replace(" OFF OK\n", "");
      if (msg.endsWith("?") == true)
      {
        msg = msg.replace("?", "");
      }
        
      DomoListViewItem dlvi = VarStorage.domoItemList.getItemByKey(msg);
      if (dlvi != null)
      {
        dlvi.setUpdatedTimestamp(System.currentTimeMillis());
        dlvi.setState(DomoListViewItem.STATE_OFF);
      }
          
      clearPendingDomo();
      navigate = "updateDomo";
    }
    else
    {
      // Anything unrecognised is stored as text; the added "\n" turns into a trailing space.
      msg = msg.replace("\n", " ");

      DbHelper dbHelper = new DbHelper(context);
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      DbMessage.insert(db, msg, System.currentTimeMillis());
      db.close();

      navigate = "updateOther";
    }
    
    if (!navigate.contentEquals(""))
    {
      // Free-text messages always notify, with the text as the title, and launch the app unless
      // autoLaunch is "OFF". Security and item replies notify only with the event flag set and
      // launch only when autoLaunch is exactly "ON". So any other autoLaunch value launches for
      // free text but only refreshes for the rest.
      if (navigate.contentEquals("updateOther"))
      {
        if (VarStorage.config_notifyEnaFlg == true)
          setNotification(context, context.getString(R.string.notify_message_title) + msg, 
        		          msg, navigate + "MoveTab", VarStorage.config_notifySoundEnaFlg, 
        		          VarStorage.config_notifyLightEnaFlg, VarStorage.config_notifyVibrateEnaFlg);

        if (VarStorage.config_autoLaunch.contentEquals("OFF"))
          updateActivity(context, navigate);
        else
          startActivity(context, navigate);
      }
      else
      {
        if ((VarStorage.config_notifyEnaFlg == true) &&
            (VarStorage.config_notifyEveEnaFlg == true))
          setNotification(context, context.getString(R.string.notify_new_eve_title), 
                          context.getString(R.string.notify_new_eve_description), navigate + "MoveTab", 
                          VarStorage.config_notifySoundEnaFlg, VarStorage.config_notifyLightEnaFlg, 
                          VarStorage.config_notifyVibrateEnaFlg);

        if (VarStorage.config_autoLaunch.contentEquals("ON"))
          startActivity(context, navigate);
        else
          updateActivity(context, navigate);
      }

      // Persists the counters and states changed above before widgets redraw.
      VarStorage.save(context);

      updateWidgets(context, "");
    }
  }

  // Items still pending (STATE_UPDATING) go back to STATE_UNKNOWN
  private static void clearPendingDomo()
  {
    for (int i = 0; i < VarStorage.domoItemList.getCount(); i++)
    {
      if (VarStorage.domoItemList.getItem(i).getState() == DomoListViewItem.STATE_UPDATING)
        VarStorage.domoItemList.getItem(i).setState(DomoListViewItem.STATE_UNKNOWN);
    }
  }

  /**
   * NEW_TASK lets a non-activity context start the screen; SINGLE_TOP sends the intent to
   * onNewIntent when the screen is already on top.
   */
  public static void startActivity(Context context, String param)
  {
    Intent in = new Intent(context, BusActivity.class);
	in.putExtra("BusBroadcastParam", param);
	in.setAction(INTENT_ACTION_APP_REFRESH);
    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    context.startActivity(in);
  }
  
  /**
   * Implicit broadcast picked up by updateReceiver, which passes param to newIntent.
   */
  public static void updateActivity(Context context, String param)
  {
    Intent updateIntent = new Intent();
    updateIntent.setAction(INTENT_ACTION_APP_REFRESH);
    updateIntent.putExtra("BusBroadcastParam", param);
    context.sendBroadcast(updateIntent);
  }

  public static void updateWidgets(Context context, String params)
  {
    // Explicit broadcast to WidgetProvider so it redraws.
    Intent updateIntent = new Intent(context, WidgetProvider.class);
    updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    context.sendBroadcast(updateIntent);
  }
  
  public static void setNotification(Context context, String tickerText, String msg, String param, 
		                             boolean soundenaflg, boolean lightenaflg, boolean vibenaflg)
  {
    // A fixed ID makes each notification replace the previous one.
    int NOTIFICATION_ID = 0;

    NotificationManager mgr = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
    Notification nt = new Notification(R.drawable.ic_launcher, tickerText, System.currentTimeMillis());
    Intent in = new Intent(context, BusActivity.class);
    in.putExtra("BusBroadcastParam", param);
    in.setAction(INTENT_ACTION_APP_REFRESH);
    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // Request code 2 with FLAG_UPDATE_CURRENT keeps one pending intent whose extras follow the
    // latest call; tapping opens the tab named by param, e.g. "updateOtherMoveTab".
    PendingIntent pi = PendingIntent.getActivity(context, 2, in, PendingIntent.FLAG_UPDATE_CURRENT);
    nt.defaults = 0;
    if (lightenaflg == true)
      nt.defaults |= Notification.DEFAULT_LIGHTS;
    if (soundenaflg == true)
      nt.defaults |= Notification.DEFAULT_SOUND;
    if (vibenaflg == true)
      nt.defaults |= Notification.DEFAULT_VIBRATE;
    // Removed from the status bar once tapped.
    nt.flags |= Notification.FLAG_AUTO_CANCEL;
    nt.setLatestEventInfo(context, tickerText, msg, pi);
    mgr.notify(NOTIFICATION_ID, nt);
  }

  public static void setPendingCommandTimeout(Context context, boolean setFlg)
  {
    Intent updateIntent = new Intent();
    updateIntent.setAction(INTENT_ACTION_APP_REFRESH);
    updateIntent.putExtra("BusBroadcastParam", "resetPendingCommand");
    
    // The same request code and action on every call let cancel match the alarm armed earlier;
    // when it fires, "resetPendingCommand" reaches newIntent.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);     
    
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
    if (setFlg)
      alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + COMMAND_TIMEOUT, pendingIntent);
    else
      alarmManager.cancel(pendingIntent);
  }
  
  /**
   * Returns true when the key is consumed: Search always, Menu only on a long press.
   */
  public static boolean defaultOnKeyDown(int keyCode, KeyEvent event)
  {
    switch (keyCode) 
    {
    case KeyEvent.KEYCODE_MENU:
      return event.isLongPress();

    case KeyEvent.KEYCODE_BACK:
      return false;

    case KeyEvent.KEYCODE_SEARCH:
        return true;

    default:
      return false;   
    }
  }
}
