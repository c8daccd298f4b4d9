/*
 * Shows a secondary screen built on a ViewFlipper whose pages sit at indices 0 to 3: a menu page
 * (0), an event history page (1), a statistics page (2) and an info page (3). Menu buttons switch
 * pages through moveViewFlipper, each back button returns to index 0, and the history page's
 * buttons send "?" or "MEM?" through BusActivity.sendCommand. refreshGui rebuilds every page from
 * two sources: message rows read through DbMessage, and statistics held in static VarStorage
 * fields that must be loaded first. A refresh broadcast, received between onCreate and onDestroy,
 * lets other components ask for a reload or a switch to the history page. Each delete action
 * writes to storage first and then calls refreshGui, so the screen matches what is stored.
 */
package com.zenvino.silbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.sql.Date;
import java.text.SimpleDateFormat;

// ****************************************************************************
/**
 * Weitere Einstellungen.
 */
public class OtherActivity extends Activity {

	/** Dialog: Ja/Nein */
	private AlertDialog ynd = null;
	/**
	 * Merkt sich beim Contextmenu der Eventhistorie die gew. Tag
	 */
	private View currentMessageView;
	
	// ================================================================================================
	/** Aktivitaet erzeugen */
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, otherwise each lookup returns
		// null and the setOnClickListener calls fail.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_activity);

		// Event Info
		ImageButton imgBtn = (ImageButton)findViewById(R.id.otherButtonAtoB);
		// Index 1 is the event history page, the same page newIntent switches to for
		// "updateOtherMoveFlipper".
		imgBtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				moveViewFlipper(OtherActivity.this, 1);
			}	                    	
		});

		// Statistiken
		imgBtn = (ImageButton)findViewById(R.id.otherButtonAtoC);
		imgBtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				moveViewFlipper(OtherActivity.this, 2);
			}	                    	
		});

		// Info
		imgBtn = (ImageButton)findViewById(R.id.otherButtonAtoD);
		imgBtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				moveViewFlipper(OtherActivity.this, 3);
			}	                    	
		});

		// Einstellungen
		imgBtn = (ImageButton) findViewById(R.id.otherButtonSettings);
		imgBtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				// Opens PrefActivity, the same action as options menu item 1.
				Intent intent = new Intent(OtherActivity.this, PrefActivity.class);
				startActivity(intent);
			}
		});
		
		// 'Back' aus Sublevel B
		imgBtn = (ImageButton)findViewById(R.id.otherButtonBback);
		imgBtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				moveViewFlipper(OtherActivity.this, 0);
			}	                    	
		});

		// Event Sent
		imgBtn = (ImageButton)findViewById(R.id.otherButtonBcre);
		imgBtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				// Sends the "?" command; nothing here waits for or reads a reply.
				BusActivity.sendCommand(OtherActivity.this, "?", false);
			}	                    	
		});
		
		// Event History
		imgBtn = (ImageButton)findViewById(R.id.otherButtonBeve);
		imgBtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				BusActivity.sendCommand(OtherActivity.this, "MEM?", false);
			}	                    	
		});
		
		// Delete Event History
		imgBtn = (ImageButton)findViewById(R.id.otherButtonBDel);
		imgBtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				// Bereits ein Dialog offen
				if (ynd!=null && ynd.isShowing()) {
					// ynd is shared by both delete buttons, so a tap while either confirmation is
					// showing is ignored instead of stacking a second dialog.
					return;
				}
				// Neu erzeugen
				ynd = new AlertDialog.Builder(OtherActivity.this).create();
				// Not cancelable, so touching outside the dialog does not close it; only Cancel or
				// OK does.
				ynd.setCancelable(false);				
				ynd.setTitle(R.string.app_confirm);
				ynd.setMessage(getString(R.string.other_eve_msg_delete_all_confirm));
				ynd.setButton(getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	// Cancel only closes the dialog; nothing is deleted.
		                	dialog.dismiss();
		                }
				});
				ynd.setButton2(getString(R.string.app_ok), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		            		// Opens its own helper and writable database, deletes every message
		            		// row, and closes the database before refreshGui opens a new
		            		// connection to rebuild the now empty history list.
		            		DbHelper databaseHelper = new DbHelper(OtherActivity.this);
		                	SQLiteDatabase db = databaseHelper.getWritableDatabase();
							DbMessage.deleteAll(db);
							db.close();
							refreshGui();
		                	dialog.dismiss();
		                }
				});
				ynd.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog,	int keyCode,  KeyEvent event) {
						// Consumes every key except the D-pad range from KEYCODE_DPAD_UP (19) to
						// KEYCODE_DPAD_CENTER (23). Focus movement and selection still reach the
						// dialog, but BACK (4) is swallowed.
						if (keyCode>=KeyEvent.KEYCODE_DPAD_UP && keyCode<=KeyEvent.KEYCODE_DPAD_CENTER) return false;
						return true;
					}	                    	
				});
				ynd.show();
			}	                    	
		});		

		// 'Back' aus Sublevel C
		imgBtn = (ImageButton)findViewById(R.id.otherButtonCback);
		imgBtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				moveViewFlipper(OtherActivity.this, 0);
			}	                    	
		});
		
		// Delete Statistics
		imgBtn = (ImageButton)findViewById(R.id.otherButtonCDel);
		imgBtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				// Bereits ein Dialog offen
				if (ynd!=null && ynd.isShowing()) {
					return;
				}
				// Neu erzeugen
				ynd = new AlertDialog.Builder(OtherActivity.this).create();
				ynd.setCancelable(false);				
				ynd.setTitle(R.string.app_confirm);
				ynd.setMessage(getString(R.string.other_stats_msg_delete_stats_confirm));
				ynd.setButton(getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	dialog.dismiss();
		                }
				});
				ynd.setButton2(getString(R.string.app_ok), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	// VarStorage is reloaded before the counters are changed, so the save
		                	// below starts from the stored state rather than from whatever the
		                	// static fields held.
		                	VarStorage.load(OtherActivity.this);
		                	VarStorage.smsRecvCount = 0;
		                	VarStorage.smsRecvTimestamp = 0;
		                	VarStorage.smsSentCount = 0;
		                	VarStorage.smsSentTimestamp = 0;
		                	// The statistics start time becomes now, and the two event times
		                	// become 0. refreshGui shows a 0 time as "?", so after clearing, page
		                	// C shows both counts as 0, both event times as "?" and the moment of
		                	// clearing as the start.
		                	VarStorage.smsStatsTimestamp = System.currentTimeMillis();
		                	VarStorage.save(OtherActivity.this);
							refreshGui();
		                	dialog.dismiss();
		                }
				});
				ynd.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog,	int keyCode,  KeyEvent event) {
						if (keyCode>=KeyEvent.KEYCODE_DPAD_UP && keyCode<=KeyEvent.KEYCODE_DPAD_CENTER) return false;
						return true;
					}	                    	
				});
				ynd.show();
			}	                    	
		});		

		// 'Back' aus Sublevel D
		imgBtn = (ImageButton)findViewById(R.id.otherButtonDback);
		imgBtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				moveViewFlipper(OtherActivity.this, 0);
			}	                    	
		});

		// Auf Aktualisierung hoeren
		registerReceiver(updateReceiver, new IntentFilter(BusActivity.INTENT_ACTION_APP_REFRESH),
				BusActivity.PERMISSION_APP_REFRESH, null);
	}

	/** Aktualisiert das Display */
	protected void onResume() {
        // Reloading before refreshGui makes changes made in PrefActivity or by other components
        // visible when the screen returns.
        super.onResume();
        // Flags Laden
    	VarStorage.load(this);
    	// GUI anzeigen
        refreshGui();
	}
	
	/** Receiver wieder abmelden */
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call at the end of onCreate; the receiver is active only
		// between these two lifecycle calls.
		unregisterReceiver(updateReceiver);
	}
	
	// ================================================================================================
	/** Tastadruck wird bearbeitet */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Default-Tasten
		if (BusActivity.defaultOnKeyDown(keyCode, event)) { return true; }
		// Sonst Standardbehandlung
		else { return super.onKeyDown(keyCode, event); }
	}

	// ================================================================================================
	/** Optionsmenu erzeugen */
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 1 (settings) and 2 (exit) are the values onOptionsItemSelected switches on.
		menu.add(1, 1, 1, R.string.security_menu_setting).setIcon(android.R.drawable.ic_menu_manage);
		menu.add(1, 2, 2, R.string.security_menu_exit).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return super.onCreateOptionsMenu(menu);
	}
	
	/** Menuauswahl */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		// Any other id falls through to the default handling.
		switch (item.getItemId()) {
		// Einstellungen anzeigen
		case 1:
			Intent intent = new Intent(this, PrefActivity.class);
			startActivity(intent);
			return true;
		// Beenden
		case 2:
			finish();
			return true;
		default: 
			return super.onOptionsItemSelected(item);
		}
	}
	
	// ***********************************************************
	/** Contextmenu erzeugen */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the message TextViews registered in refreshGui reach this method. Their tag holds
		// the row id as a decimal string, and that id is parsed to look up the row.
		super.onCreateContextMenu(menu, v, menuInfo);
		// Event erfassen
		long ind = Long.parseLong(v.getTag().toString());
		String timeStampStr = "";
		DbHelper databaseHelper = new DbHelper(this);
    	SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Column 2 is read without moving the cursor, so this relies on DbMessage.get returning it
		// already on the row; column 2 holds the epoch-millisecond timestamp, as in refreshGui.
		Cursor c = DbMessage.get(db, ind);
		try {
			// Zeitstempel der Meldung erzeugen
			if (c.getLong(2)>0) {
				// A timestamp of 0 or less leaves the header empty; otherwise it reads
				// day/month/two-digit year, then hour:minute in 24-hour form.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
				timeStampStr = sdf.format(new Date(c.getLong(2)));
			}
		} finally {
			// The finally block closes the cursor and database even if reading the timestamp
			// throws.
			c.close();
			db.close();
		}
		// Menu
		currentMessageView = v;
		// The view stored just above is what onContextItemSelected reads back later, because the
		// MenuItem it receives does not carry the view.
		menu.setHeaderTitle(timeStampStr);
        // Id 1 here is dispatched to onContextItemSelected, so it does not clash with settings
        // item 1 in the options menu.
        menu.add(1, 1, 1, R.string.other_eve_menu_delete);
	}

	/** Einen Menueeintrag wurde ausgewaehlt */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Loeschen
		if (item.getItemId()==1) {
			// Event erfassen
			long ind = Long.parseLong(currentMessageView.getTag().toString());
			// Event loeschen
			DbHelper databaseHelper = new DbHelper(this);
	    	// Deletes the row whose id is in the tag of the view remembered by
	    	// onCreateContextMenu, which must have run for the same long-press. refreshGui then
	    	// rebuilds the list without it.
	    	SQLiteDatabase db = databaseHelper.getWritableDatabase();
			DbMessage.delete(db, ind);
			db.close();
			// Neu anzeigen
			refreshGui();
			// Returning true marks the selection as handled; any other item id returns false.
			return true;
		}
		// Nicht bearbeitet
		return false;
	}
	
	
	// ================================================================================================
	/** Empfaengt eine neue Action */ 
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		 @Override 
		 public void onReceive(Context context, Intent intent) {
			// The receiver is registered with BusActivity.PERMISSION_APP_REFRESH, so only
			// broadcasters holding that permission reach this handler.
			newIntent(intent);
		}
	};

	/** Neuen Intent bearbeiten */
	private void newIntent(Intent intent) {
		// App Action - Refresh GUI
		if (BusActivity.INTENT_ACTION_APP_REFRESH.equals(intent.getAction())) {
			// Only the refresh action with a non-null "BusBroadcastParam" extra is acted on.
			// "updateOther" reloads VarStorage and redraws, and "updateOtherMoveFlipper" switches
			// to page 1 without redrawing. Missing extras, a missing parameter or any other value
			// are ignored.
			Bundle extras = intent.getExtras();
			// Parameter vorhanden
			if (extras!=null) {
				String parameter = extras.getString("BusBroadcastParam");
				if (parameter!=null) {
					// Daten einlesen und anzeigen
					if (parameter.contentEquals("updateOther")) {
						VarStorage.load(this);
						refreshGui();
					} else if (parameter.contentEquals("updateOtherMoveFlipper")) {
						// Schalte zu die Ereignishistorie
						moveViewFlipper(this, 1);
					}
				}
			}
		}
	}

	/** Alternative Seite anzeigen */
	private void moveViewFlipper(Context context, int index) {
		// Flags Laden
    	VarStorage.load(this);
    	// ViewFlipper
		ViewFlipper vf = (ViewFlipper)findViewById(R.id.otherFlipper);
		
		// Effekt nur wenn aktiviert
		if (VarStorage.config_fxEnaFlg) {
			// With effects enabled, the enter and exit animations are applied to every page
			// change.
			vf.setInAnimation(context, R.anim.effect_other_enter);
			vf.setOutAnimation(context, R.anim.effect_other_exit);
		}		
		// sonst keine Effekte
		else {
			// Setting null clears animations set by an earlier call, so turning effects off in
			// preferences takes effect on the next page change.
			vf.setInAnimation(null);
			vf.setOutAnimation(null);
		}

		// Sub-Seite
		vf.setDisplayedChild(index);
	}
	
	/** Aktualisiert die GUI */
	private void refreshGui() {

		// Seite A ********************************************
		TextView tv = (TextView)findViewById(R.id.otherTextAtoB);
		// Page A labels are set again from resources on every refresh.
		tv.setText(R.string.other_menu_a);
		tv = (TextView)findViewById(R.id.otherTextAtoC);
		tv.setText(R.string.other_menu_b);
		tv = (TextView)findViewById(R.id.otherTextAtoD);
		tv.setText(R.string.other_menu_c);
		tv = (TextView)findViewById(R.id.otherTextSettings);
		tv.setText(R.string.security_menu_setting);

		// Seite B ********************************************
		LayoutInflater inflator = LayoutInflater.from(getBaseContext());
    	// The container is emptied before rows are added, so repeated refreshes do not duplicate
    	// messages.
    	LinearLayout msgContainer = (LinearLayout) findViewById(R.id.otherMsgContainer);
    	// Bestehende Anzeigen entfernen
    	msgContainer.removeAllViews();
    	// Datenbank oeffnen
    	DbHelper databaseHelper = new DbHelper(this);
    	SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Column 0 is the row id, 1 is the message text and 2 is the timestamp in epoch
		// milliseconds; rows are shown in the order getAll returns them.
		Cursor c = DbMessage.getAll(db);
		try {
	    	while (c.moveToNext()) {
	    		// A fresh row is inflated for each message. Its RelativeLayout with id
	    		// otherMessageLayout is what goes into the container.
	    		View view = inflator.inflate(R.layout.other_message, null);
	    		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.otherMessageLayout);
				// Zeitstempel der Meldung erzeugen
	    		String timeStampStr = "";
	    		// A timestamp of 0 or less shows an empty time label for that row.
	    		if (c.getLong(2)>0) {
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
					timeStampStr = sdf.format(new Date(c.getLong(2)));
	    		}
				// Anzeigen und Timestamp/ID verknuepfen
				TextView text = ((TextView) view.findViewById(R.id.otherMessageTimestamp));
				text.setText(timeStampStr);
				text = ((TextView) view.findViewById(R.id.otherMessageMsg));
				text.setText(c.getString(1));
				// The tag carries the row id as a string so the context menu handlers can find and
				// delete the row. The view is then registered so a long-press on the text opens
				// the menu.
				text.setTag("" + c.getLong(0));
				msgContainer.addView(layout);
				// Menu erzeugen
				registerForContextMenu(text);
	    	}
		} finally {
			// The cursor and database are closed even if building a row throws.
			c.close();
			db.close();
		}
		
		// Seite C ********************************************
		String message = "";
		// This format includes a comma and differs from page B's row format. Each time that is 0
		// or less is shown as "?".
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy, HH:mm");
		String timeStampStr = "?";
		if (VarStorage.smsStatsTimestamp>0) {
			timeStampStr = sdf.format(new Date(VarStorage.smsStatsTimestamp));
		}
		// Each statistics line ends with a newline except the last, so the TextView shows five
		// lines without a trailing blank.
		message += getString(R.string.other_stats_time)+" "+timeStampStr+"\n";
		message += getString(R.string.other_stats_sms_sent)+" "+VarStorage.smsSentCount+"\n";
		message += getString(R.string.other_stats_sms_recv)+" "+VarStorage.smsRecvCount+"\n";
		timeStampStr = "?";
		if (VarStorage.smsSentTimestamp>0) {
			timeStampStr = sdf.format(new Date(VarStorage.smsSentTimestamp));
		}
		message += getString(R.string.other_stats_sms_sent_time)+" "+timeStampStr+"\n";
		timeStampStr = "?";
		if (VarStorage.smsRecvTimestamp>0) {
			timeStampStr = sdf.format(new Date(VarStorage.smsRecvTimestamp));
		}
		message += getString(R.string.other_stats_sms_recv_time)+" "+timeStampStr;

		tv = (TextView)findViewById(R.id.otherStatsTitle);
		tv.setText(R.string.other_stats_stats);
    	tv = (TextView) findViewById(R.id.otherStatsMessage);
    	tv.setText(message);
		
		// Seite D ********************************************
		message = getString(R.string.app_name);
		// Versionsbezeichnung
		try {
			// The version name is appended after the app name with a space. If the package lookup
			// fails, the stack trace is printed and only the app name is shown.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			message += " " + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
		// Anzeigen
		tv = (TextView)findViewById(R.id.otherDappName);
		tv.setText(message);
		
		// Adresse
		tv = (TextView)findViewById(R.id.otherDaddress);
		// The info page texts are fixed resource strings set on each refresh.
		tv.setText(R.string.other_info_address);
		tv = (TextView)findViewById(R.id.otherDwebsite);
		tv.setText(R.string.other_info_website);
		tv = (TextView)findViewById(R.id.otherDemail);
		tv.setText(R.string.other_info_email);
		
	}
	
// ****************************************************************************	
}
