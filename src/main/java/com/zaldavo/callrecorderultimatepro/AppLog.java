/*
 * Writes app messages to the Android info log under Util's tag.
 */
package com.zaldavo.callrecorderultimatepro;

import android.util.Log;

public class AppLog {
	private static final String APP_TAG = Util.TAG;
	
	public static int logString(String message) {
	   
	    return Log.i(APP_TAG, message) ;
	}
}
