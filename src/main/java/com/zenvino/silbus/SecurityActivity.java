/*
 * Drives the security screen: its buttons send "ON", "ON" plus chosen zone letters, "OFF" and "C?"
 * through BusActivity.sendCommand, and it shows the state held in VarStorage. A receiver
 * registered in onCreate and removed in onDestroy listens for the app refresh broadcast; when its
 * parameter is "updateSecurity" it reloads VarStorage and redraws. onResume does the same reload
 * and redraw, so the screen is current both on return and on each update. refreshGui reads only
 * VarStorage's static fields, so VarStorage.load has to run before it.
 */
package com.zenvino.silbus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class SecurityActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_activity);
		((ImageButton) findViewById(R.id.securityButtonOn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BusActivity.sendCommand(SecurityActivity.this,
								"ON",false);
					}
				});
		((ImageButton) findViewById(R.id.securityButtonpar))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the zone picker; its callback gets the chosen letters, such as
						// "AC", which become the command "ON AC".
						SecurityZoneDialog dialog = new SecurityZoneDialog(SecurityActivity.this,
								new SecurityZoneDialog.SecurityZoneDialogListener() {
									@Override
									public void onOkClick(String zoneSel) {
										// The dialog only calls back with at least one letter, so
										// this is a second guard; an empty string would otherwise
										// send "ON " with a trailing space.
										if (zoneSel.length() > 0) {
											BusActivity.sendCommand(SecurityActivity.this,
													"ON "+zoneSel,false);
										}
									}
								});
						dialog.show();
					}
				});
		((ImageButton) findViewById(R.id.securityButtonOff))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BusActivity.sendCommand(SecurityActivity.this,
								"OFF",false);
					}
				});
		((ImageView) findViewById(R.id.securityWidgetButtonRefresh))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The refresh icon sends "C?"; while VarStorage.pendingCommand is set,
						// refreshGui hides this icon behind a progress bar.
						BusActivity.sendCommand(SecurityActivity.this,
								"C?",false);
					}
				});
		// Only broadcasts from senders holding BusActivity.PERMISSION_APP_REFRESH reach the
		// receiver; this registration is paired with the unregister in onDestroy.
		registerReceiver(updateReceiver, new IntentFilter(
				BusActivity.INTENT_ACTION_APP_REFRESH),
				BusActivity.PERMISSION_APP_REFRESH, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads first because refreshGui reads VarStorage's static fields, which may have
		// changed while the activity was paused.
		VarStorage.load(this);
		refreshGui();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the receiver does not outlive the activity.
		this.unregisterReceiver(updateReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BusActivity.defaultOnKeyDown gets the key first; the normal Activity handling runs only
		// when it returns false.
		return BusActivity.defaultOnKeyDown(keyCode, event) ? true : super
				.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids Menu.FIRST and 2 are the ones matched in onOptionsItemSelected, so changing one
		// means changing the other.
		menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST,
				R.string.security_menu_setting).setIcon(
				android.R.drawable.ic_menu_manage);
		menu.add(Menu.FIRST, 2, 2, R.string.security_menu_exit).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; any other id goes to the superclass.
		switch (item.getItemId()) {
		case Menu.FIRST: {
			Intent intent = new Intent(this, PrefActivity.class);
			startActivity(intent);
			break;
		}
		case 2: {
			finish();
			break;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			newIntent(intent);
		}
	};

	/**
	 * Acts only on the refresh action with a "BusBroadcastParam" extra equal to "updateSecurity";
	 * no extras or another parameter leave the screen as it is.
	 */
	private void newIntent(Intent intent) {
		if (BusActivity.INTENT_ACTION_APP_REFRESH.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String parameter = extras.getString("BusBroadcastParam");
				if (parameter != null && parameter.contentEquals("updateSecurity")) {
					VarStorage.load(this);
					refreshGui();
				}
			}
		}
	}

	/**
	 * Redraws everything from VarStorage: refresh icon or progress bar, the last update time, and
	 * which state and zones are highlighted.
	 */
	private void refreshGui() {
		ProgressBar pb = (ProgressBar) findViewById(R.id.securityWidgetLoading);
		ImageView iv = (ImageView) findViewById(R.id.securityWidgetButtonRefresh);
		if (VarStorage.pendingCommand) {
			iv.setVisibility(View.INVISIBLE);
			pb.setVisibility(View.VISIBLE);
		} else {
			pb.setVisibility(View.INVISIBLE);
			iv.setVisibility(View.VISIBLE);
		}
		TextView tv = (TextView) findViewById(R.id.securityWidgetStatusUpd);
		// A timestamp of 0 or less means none is recorded and shows "?"; otherwise the time is
		// shown as hour:minute over day/month/year, in the device's default time zone.
		if (VarStorage.cenUpdatedTimestamp > 0) {
			SimpleDateFormat sdfH = new SimpleDateFormat("HH:mm");
			String strHour = sdfH.format(new Date(VarStorage.cenUpdatedTimestamp));
			SimpleDateFormat sdfD = new SimpleDateFormat("dd/MM/yyyy");
			String strDate = sdfD.format(new Date(VarStorage.cenUpdatedTimestamp));
			tv.setText(strHour + "\n" + strDate);
		} else {
			tv.setText("?");
		}
		// Resets every indicator to the white inactive look first, so a state lit by an earlier
		// refresh does not stay lit.
		int color = getResources().getColor(R.color.COLOR_WHITE_FF);
		((ImageView) findViewById(R.id.securityWidgetHomeOn))
				.setImageResource(R.drawable.widget_home_0);
		((ImageView) findViewById(R.id.securityWidgetHomeOff))
				.setImageResource(R.drawable.widget_home_0);
		((ImageView) findViewById(R.id.securityWidgetHomePar))
				.setImageResource(R.drawable.widget_home_0);
		((TextView) findViewById(R.id.securityWidgetStatusOn)).setTextColor(color);
		((TextView) findViewById(R.id.securityWidgetStatusOff)).setTextColor(color);
		((TextView) findViewById(R.id.securityWidgetStatusParA)).setTextColor(color);
		((TextView) findViewById(R.id.securityWidgetStatusParB)).setTextColor(color);
		((TextView) findViewById(R.id.securityWidgetStatusParC)).setTextColor(color);
		((TextView) findViewById(R.id.securityWidgetStatusParD)).setTextColor(color);
		((TextView) findViewById(R.id.securityWidgetStatusParE)).setTextColor(color);
		((TextView) findViewById(R.id.securityWidgetStatusParF)).setTextColor(color);
		color = getResources().getColor(R.color.COLOR_CUST_YELLOW);
		// CEN_STATE_ON lights On, CEN_STATE_OFF lights Off and CEN_STATE_PAR lights Partial. Any other
		// value leaves everything inactive.
		if (VarStorage.cenState == VarStorage.CEN_STATE_ON) {
			((ImageView) findViewById(R.id.securityWidgetHomeOn))
					.setImageResource(R.drawable.widget_home_1);
			((TextView) findViewById(R.id.securityWidgetStatusOn)).setTextColor(color);
		} else if (VarStorage.cenState == VarStorage.CEN_STATE_OFF) {
			((ImageView) findViewById(R.id.securityWidgetHomeOff))
					.setImageResource(R.drawable.widget_home_1);
			((TextView) findViewById(R.id.securityWidgetStatusOff)).setTextColor(color);
		} else if (VarStorage.cenState == VarStorage.CEN_STATE_PAR) {
			((ImageView) findViewById(R.id.securityWidgetHomePar))
					.setImageResource(R.drawable.widget_home_1);
			// Each letter in cenZone lights its own label, checked with contains, so order does
			// not matter: "CA" and "AC" both light A and C only.
			if (VarStorage.cenZone.contains("A")) {
				((TextView) findViewById(R.id.securityWidgetStatusParA)).setTextColor(color);
			}
			if (VarStorage.cenZone.contains("B")) {
				((TextView) findViewById(R.id.securityWidgetStatusParB)).setTextColor(color);
			}
			if (VarStorage.cenZone.contains("C")) {
				((TextView) findViewById(R.id.securityWidgetStatusParC)).setTextColor(color);
			}
			if (VarStorage.cenZone.contains("D")) {
				((TextView) findViewById(R.id.securityWidgetStatusParD)).setTextColor(color);
			}
			if (VarStorage.cenZone.contains("E")) {
				((TextView) findViewById(R.id.securityWidgetStatusParE)).setTextColor(color);
			}
			if (VarStorage.cenZone.contains("F")) {
				((TextView) findViewById(R.id.securityWidgetStatusParF)).setTextColor(color);
			}
		}
	}

}
