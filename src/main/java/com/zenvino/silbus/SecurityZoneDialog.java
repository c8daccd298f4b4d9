/*
 * Shows a dialog where zones A to F are toggled on and off and then confirmed. Each toggle flips a
 * boolean and swaps the button background; Ok joins the selected letters in fixed A to F order,
 * passes them to the listener and closes. With nothing selected, Ok does nothing and the dialog
 * stays open. The listener comes from the two-argument constructor or setListener.
 */
package com.zenvino.silbus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class SecurityZoneDialog extends Dialog implements View.OnClickListener {

	/**
	 * Null when the one-argument constructor is used and setListener is never called; Ok then only
	 * closes the dialog.
	 */
	private SecurityZoneDialogListener listener;
	/**
	 * Selection flags all start false, so each new dialog begins with no zone chosen.
	 */
	private boolean zoneA = false;
	private boolean zoneB = false;
	private boolean zoneC = false;
	private boolean zoneD = false;
	private boolean zoneE = false;
	private boolean zoneF = false;

	/**
	 * Leaves the listener null and the title unset.
	 */
	public SecurityZoneDialog(Context context) {
		super(context);
	}

	public SecurityZoneDialog(Context context, SecurityZoneDialogListener l) {
		super(context);
		listener = l;
		setTitle(R.string.security_zone_dialog_title);
	}

	public void setListener(SecurityZoneDialogListener l) {
		listener = l;
	}

	public interface SecurityZoneDialogListener {
		public void onOkClick(String zoneSel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All seven buttons share this object as click listener; onClick tells them apart by view
		// id.
		setContentView(R.layout.security_zone_dialog);
		findViewById(R.id.securityZoneButtonA).setOnClickListener(this);
		findViewById(R.id.securityZoneButtonB).setOnClickListener(this);
		findViewById(R.id.securityZoneButtonC).setOnClickListener(this);
		findViewById(R.id.securityZoneButtonD).setOnClickListener(this);
		findViewById(R.id.securityZoneButtonE).setOnClickListener(this);
		findViewById(R.id.securityZoneButtonF).setOnClickListener(this);
		findViewById(R.id.securityZoneButtonOk).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final int rid_bg_on = R.drawable.security_zone_dialog_but_on;
		final int rid_bg_off = R.drawable.security_zone_dialog_but_off;
		int id = v.getId();
		if (id == R.id.securityZoneButtonOk) {
			// Letters are added in A to F order whatever the tap order: tapping C then A gives
			// "AC".
			String zoneSel = "";
			if (zoneA) {
				zoneSel += "A";
			}
			if (zoneB) {
				zoneSel += "B";
			}
			if (zoneC) {
				zoneSel += "C";
			}
			if (zoneD) {
				zoneSel += "D";
			}
			if (zoneE) {
				zoneSel += "E";
			}
			if (zoneF) {
				zoneSel += "F";
			}
			// An empty selection gives no callback and no dismiss.
			if (zoneSel.length() > 0) {
				if (listener != null) {
					listener.onOkClick(zoneSel);
				}
				dismiss();
			}
		} else if (id == R.id.securityZoneButtonA) {
			// Flips the flag and sets the background to match the new state.
			zoneA = zoneA ? false : true;
			v.setBackgroundResource(zoneA ? rid_bg_on : rid_bg_off);
		} else if (id == R.id.securityZoneButtonB) {
			zoneB = zoneB ? false : true;
			v.setBackgroundResource(zoneB ? rid_bg_on : rid_bg_off);
		} else if (id == R.id.securityZoneButtonC) {
			zoneC = zoneC ? false : true;
			v.setBackgroundResource(zoneC ? rid_bg_on : rid_bg_off);
		} else if (id == R.id.securityZoneButtonD) {
			zoneD = zoneD ? false : true;
			v.setBackgroundResource(zoneD ? rid_bg_on : rid_bg_off);
		} else if (id == R.id.securityZoneButtonE) {
			zoneE = zoneE ? false : true;
			v.setBackgroundResource(zoneE ? rid_bg_on : rid_bg_off);
		} else if (id == R.id.securityZoneButtonF) {
			zoneF = zoneF ? false : true;
			v.setBackgroundResource(zoneF ? rid_bg_on : rid_bg_off);
		}
	}

}
