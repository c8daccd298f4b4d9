/*
 * Handles incoming SMS broadcasts, keeps only the parts sent from the number in
 * VarStorage.config_cenTelNumber, and hands their joined text to BusActivity.receiveCommand.
 * Matching parts abort the ordered broadcast, so later receivers do not get them. With no number
 * configured, nothing is done.
 */
package com.zenvino.silbus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {

	/*
	 * This is broadcast receiver class for incoming sms
	 */

	public static final String INTENT_ANDROID_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED"; //android sms receive action
	
	//variables for custom filter
	private static String filterContainsNumber = "";
	private static Boolean abortBroadcast = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (INTENT_ANDROID_SMS_RECEIVED.equals(intent.getAction())) {
			// Reloads the stored number on every SMS, so a changed setting applies at once; it
			// also sets abortBroadcast back to true.
			cutom_fx_pre_action(context);
			Bundle extras = intent.getExtras();
			if (extras != null && filterContainsNumber.length() > 0) {
				Object[] pdus = (Object[]) extras.get("pdus");
				final SmsMessage[] messages = new SmsMessage[pdus.length];
				// The parts of a long SMS come in one broadcast: their texts make one command.
				String address = null;
				String body = "";
				for (int i = 0; i < messages.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					// PhoneNumberUtils.compare matches loosely, so small format differences
					// between the stored and incoming number can still match.
					if(PhoneNumberUtils.compare(messages[i].getOriginatingAddress(), filterContainsNumber)){
						if(abortBroadcast){
							this.abortBroadcast();
						}
						address = messages[i].getOriginatingAddress().toString();
						body += messages[i].getMessageBody().toString();
					}
				}
				// address stays null when no part matched, so unrelated messages reach no command
				// handling.
				if (address != null) {
					cutom_fx_post_action(context, address, body);
				}
			}
		}
	}
	
	private void cutom_fx_pre_action(Context context){
		VarStorage.load(context);
		filterContainsNumber = VarStorage.config_cenTelNumber;
		abortBroadcast = true;
	}
	
	private void cutom_fx_post_action(Context context, String address, String msg){
		BusActivity.receiveCommand(context, msg);
	}

}
