package com.zaldavo.callrecorderultimatepro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Follows the phone's call state. The call is kept in the preference "call" as
 * "INCOMING_<number>" or "OUTGOING_<number>"; when the call is answered the recording mode decides
 * whether it is recorded, skipped, asked about, or left to the shake. The call's end stops the
 * recorder.
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Constructing Util loads the static preferences read below.
		Util util = new Util(context);
		if (!Util.preferences.getBoolean("recorderStatus", true))
			return;

		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			// Only the call is stored here; recording waits for OFFHOOK.
			storeCall("OUTGOING_", intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
			return;
		}
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			// A ringing call replaces any stored outgoing call.
			storeCall("INCOMING_", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			// Empty once the call is recorded, so a repeated OFFHOOK does not start it again.
			String call = Util.preferences.getString("call", "");
			if (call.equals(""))
				return;
			String number = util.extractContactPhoneNumberFromCallInfo(call);
			// The mode is stored as text; a value that is not a number throws here.
			switch (Integer.parseInt(Util.preferences.getString("recordingMode", "2"))) {
			case Util.RECORD_ALL:
				MessageDialog.startService(context, call);
				break;
			case Util.IGNORE_CONTACTS:
				if (!util.IsIgnoreNumber(context, number))
					MessageDialog.startService(context, call);
				break;
			case Util.ALWAYS_ASK:
				Intent ask = new Intent(context, MessageDialog.class);
				ask.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ask.putExtra("callNumber", call);
				context.startActivity(ask);
				break;
			case Util.RECORD_ONLY_CONTACTS:
				if (util.IsRecordingNumber(context, number))
					MessageDialog.startService(context, call);
				break;
			default:
				// IGNORE_ALL records nothing; RECORD_ON_SHAKE leaves the call to MyApplication.
				break;
			}
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			// Every call's end sends this, whether or not a recording started.
			context.stopService(new Intent(context, CallRecorder.class));
			Util.prefsEditor.putString("call", "").commit();
		}
	}

	private void storeCall(String direction, String number) {
		// A missing or empty number is stored as INCOMING_UNKNOWN or OUTGOING_UNKNOWN.
		if (number == null || number.equals(""))
			number = "UNKNOWN";
		Util.prefsEditor.putString("call", direction + number).commit();
	}
}
