/*
 * Shows a yes/no prompt asking whether to record a call, using the number passed in the launching
 * intent's callNumber extra. Yes starts the CallRecorder service with that number and then
 * overwrites the stored call entry. No, a missing extra or any exception just finishes the
 * activity. The created dialog and the latest instance are kept in static fields, and onDestroy
 * dismisses the dialog and clears it.
 */
package com.zaldavo.callrecorderultimatepro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

public class MessageDialog extends Activity{
	
	public static Dialog dialog;
	public static MessageDialog instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getApplicationContext();
		new Util(this);
		instance = this;
		Intent intent = getIntent();	
		if(!isAlreadyDisplayingAlert){
			displayAlert(context, intent);
		}
	}
	
	private boolean isAlreadyDisplayingAlert = false;
	@SuppressLint("InlinedApi")
	private void displayAlert(final Context context,Intent intent){
		try{
			// Without the extra there is no number to record, so the activity closes at once.
			if(intent!=null && intent.hasExtra("callNumber")){
				final String callNumberFinal = intent.getStringExtra("callNumber");				

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							try{
								startService(context, callNumberFinal);
								isAlreadyDisplayingAlert = false;
								finish();
							}catch(Exception e){
								
							}
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							isAlreadyDisplayingAlert = false;
							finish();
							break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_Dim));
				
				builder.setTitle(getString(R.string.record_call_dailog_heading))
				.setIcon(R.drawable.ic_recording)					
				.setMessage(getString(R.string.record_call_dailog_message))
				.setPositiveButton(getString(R.string.yes), dialogClickListener)
				.setNegativeButton( getString(R.string.no), dialogClickListener);
				dialog = builder.create();
				dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;		
				// A system alert window, so the prompt shows over the call screen.
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); 
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog pass through to the windows
				// behind it, so the call screen stays usable.
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);


				dialog.show();
				isAlreadyDisplayingAlert = true;
			}else{
				isAlreadyDisplayingAlert = false;
				finish();
			}
		}catch (Exception e) {
			isAlreadyDisplayingAlert = false;
			finish();
		}
	}


	/**
	 * Static, so it can be called without an instance. The number goes in the phoneNumber extra,
	 * and the call entry is overwritten only after the start request.
	 */
	public static void startService(Context context, String callNumber) {
		Intent recordingService = new Intent(context, CallRecorder.class);
		recordingService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		recordingService.putExtra("phoneNumber", callNumber);
		context.startService(recordingService);
		Util.prefsEditor.putString("call", "").commit();			
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The prompt belongs to this screen; it closes with it.
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
}
