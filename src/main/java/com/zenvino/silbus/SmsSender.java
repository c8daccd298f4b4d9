/*
 * Sends one SMS through SmsManager and can report its sent and delivery results to a listener. For
 * each requested report it builds a PendingIntent and registers a receiver that turns the platform
 * result into this class's own status code, unregisters itself and calls the listener. Without a
 * listener both reports are turned off, so no receivers are registered and the SMS is sent without
 * callbacks.
 */
package com.zenvino.silbus;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

public abstract class SmsSender {

	public final static String INTENT_ACTION_SMS_SENDER_SENT = "com.zenvino.silbus.intent.action.sms_sender_sent";

	public final static String INTENT_ACTION_SMS_SENDER_DELIVERED = "com.zenvino.silbus.intent.action.sms_sender_delivered";

	/**
	 * Sent codes: RESULT_OK and the four SmsManager errors map one to one, and any other result
	 * becomes ERR_GENERIC.
	 */
	public static final int SENT_STATUS_CODE_OK = 0;

	public static final int SENT_STATUS_CODE_ERR_GENERIC = 1;

	public static final int SENT_STATUS_CODE_ERR_NO_SERVICE = 2;

	public static final int SENT_STATUS_CODE_ERR_NULL_PDU = 3;

	public static final int SENT_STATUS_CODE_ERR_RADIO_OFF = 4;

	/**
	 * Delivery codes: RESULT_OK is delivered, RESULT_CANCELED is not delivered, and anything else
	 * becomes ERR_GENERIC.
	 */
	public static final int DELIVERED_STATUS_CODE_DELIVERED = 0;

	public static final int DELIVERED_STATUS_CODE_NOT_DELIVERED = 1;

	public static final int DELIVERED_STATUS_CODE_ERR_GENERIC = 2;

	/** Numbers the sends, so that each result reaches only the receivers of its own send. */
	private static int sendCount = 0;

	public static void send(Context context, String msg, String number,
			boolean sentNotificationFlg, boolean deliveryNotificationFlg,
			SmsSenderListener listener) {

		PendingIntent sentPI = null;
		PendingIntent deliveredPI = null;

		// Forcing both flags off keeps the receivers below from calling a null listener.
		if (listener == null) {
			sentNotificationFlg = false;
			deliveryNotificationFlg = false;
		}

		// The first send gets 1, so the default 0 of a missing "sendId" extra never matches a real
		// send.
		final int sendId = ++sendCount;

		if (sentNotificationFlg) {
			// The send's number as request code and extra gives each send its own PendingIntent.
			sentPI = PendingIntent.getBroadcast(context, sendId, new Intent(
					INTENT_ACTION_SMS_SENDER_SENT).putExtra("sendId", sendId), 0);
			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Every send's broadcast uses the same action; the sendId check leaves others'
					// results alone: with sends 3 and 4 in flight, the receiver of 4 ignores the
					// broadcast carrying 3.
					if (intent.getAction().equals(INTENT_ACTION_SMS_SENDER_SENT)
							&& intent.getIntExtra("sendId", 0) == sendId) {
						int sentStatusCode = SENT_STATUS_CODE_ERR_GENERIC;
						switch (getResultCode()) {
						case Activity.RESULT_OK:
							sentStatusCode = SENT_STATUS_CODE_OK;
							break;
						case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
							sentStatusCode = SENT_STATUS_CODE_ERR_GENERIC;
							break;
						case SmsManager.RESULT_ERROR_NO_SERVICE:
							sentStatusCode = SENT_STATUS_CODE_ERR_NO_SERVICE;
							break;
						case SmsManager.RESULT_ERROR_NULL_PDU:
							sentStatusCode = SENT_STATUS_CODE_ERR_NULL_PDU;
							break;
						case SmsManager.RESULT_ERROR_RADIO_OFF:
							sentStatusCode = SENT_STATUS_CODE_ERR_RADIO_OFF;
							break;
						}
						// Unregisters before calling the listener, so each receiver handles
						// exactly one result.
						context.unregisterReceiver(this);
						listener.onSent(sentStatusCode);
					}
				}
			}, new IntentFilter(INTENT_ACTION_SMS_SENDER_SENT));
		}

		if (deliveryNotificationFlg) {
			// Shares its request code with sentPI, but the different action keeps the two
			// PendingIntents apart.
			deliveredPI = PendingIntent.getBroadcast(context, sendId, new Intent(
					INTENT_ACTION_SMS_SENDER_DELIVERED).putExtra("sendId", sendId), 0);
			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(
							INTENT_ACTION_SMS_SENDER_DELIVERED)
							&& intent.getIntExtra("sendId", 0) == sendId) {
						int deliveredStatusCode = DELIVERED_STATUS_CODE_ERR_GENERIC;
						switch (getResultCode()) {
						case Activity.RESULT_CANCELED:
							deliveredStatusCode = DELIVERED_STATUS_CODE_NOT_DELIVERED;
							break;
						case Activity.RESULT_OK:
							deliveredStatusCode = DELIVERED_STATUS_CODE_DELIVERED;
							break;
						}
						context.unregisterReceiver(this);
						listener.onDelivered(deliveredStatusCode);
					}
				}
			}, new IntentFilter(INTENT_ACTION_SMS_SENDER_DELIVERED));
		}

		SmsManager sms = SmsManager.getDefault();
		// A null service centre means the default one; each PendingIntent is still null unless its
		// report was requested.
		sms.sendTextMessage(number, null, msg, sentPI, deliveredPI);

	}

	public interface SmsSenderListener {
		public void onSent(int statusCode);

		public void onDelivered(int statusCode);
	}
}
