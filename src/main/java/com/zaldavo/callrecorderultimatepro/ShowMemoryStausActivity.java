/*
 * Shows storage size, used and free space and the number of saved recordings, and lets the user
 * delete all recordings or open a screen to pick some. onCreate loads the layout and fonts, and
 * onResume fills the values through Util. onDelete asks for confirmation, then runs Delete on a
 * worker thread behind a progress dialog. After that it refreshes the figures on the UI thread.
 */
package com.zaldavo.callrecorderultimatepro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

public class ShowMemoryStausActivity extends Activity {

	/** Class object */
	public static ShowMemoryStausActivity instance;

	/** Util class object */
	private Util util;

	// /////////////////////////////////////////////////////////////////////////
	// METHODS
	// /////////////////////////////////////////////////////////////////////////
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try {
			super.onCreate(savedInstanceState);
			overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			setContentView(R.layout.memory_status);
			// Static reference to the live screen; onDestroy clears it.
			instance = this;

			// displayMemoryStatus and onDelete use this helper, and both run after onCreate, so it
			// must be created here.
			util = new Util(this);

			// setFonts runs inside the try, so a missing view or font file is only printed and the
			// screen still opens.
			setFonts();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume () {
		// The figures refresh on every resume, so they are current again after returning from the
		// select-to-delete screen.
		displayMemoryStatus();
		super.onResume();
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		instance = null;
	}

	private void displayMemoryStatus () {
		try {
			TextView totalMemory = (TextView) findViewById(R.id.total_memory);
			TextView usedMemory = (TextView) findViewById(R.id.used_memory);
			TextView freeMemory = (TextView) findViewById(R.id.free_memory);
			TextView noOfRecordings = (TextView) findViewById(R.id.no_of_recordings);


			// The version check only decides which Util calls give the total and free size; the
			// used size and recording count come from the same calls on both branches.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				totalMemory.setText(util.getSdcardTotalMemory());
				usedMemory.setText(util.getSdcardUsedMemory());
				freeMemory.setText(util.getSdcardFreeMemory());
				noOfRecordings.setText(util.getNumberOfRecordingsInFolder());
			} else {
				totalMemory.setText(util.getSdcardTotalMemoryBelowGINGERBREAD());
				usedMemory.setText(util.getSdcardUsedMemory());
				freeMemory.setText(util.getSdcardFreeMemoryBelowGINGERBREAD());
				noOfRecordings.setText(util.getNumberOfRecordingsInFolder());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** This method will set the fonts. */
	public void setFonts() {
		// One typeface from assets is shared by all eleven views; only the total memory value gets
		// BOLD style.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Bold.ttf");

		TextView totalMemoryText = (TextView) findViewById(R.id.total_memory_text);
		totalMemoryText.setTypeface(tf, Typeface.NORMAL);

		TextView usedMemoryText = (TextView) findViewById(R.id.used_memory_text);
		usedMemoryText.setTypeface(tf, Typeface.NORMAL);

		TextView freeMemoryText = (TextView) findViewById(R.id.free_memory_text);
		freeMemoryText.setTypeface(tf, Typeface.NORMAL);

		TextView fnoOfRecordingsText = (TextView) findViewById(R.id.no_of_recordings_text);
		fnoOfRecordingsText.setTypeface(tf, Typeface.NORMAL);

		TextView totalMemory = (TextView) findViewById(R.id.total_memory);
		totalMemory.setTypeface(tf, Typeface.BOLD);

		TextView usedMemory = (TextView) findViewById(R.id.used_memory);
		usedMemory.setTypeface(tf, Typeface.NORMAL);

		TextView freeMemory = (TextView) findViewById(R.id.free_memory);
		freeMemory.setTypeface(tf, Typeface.NORMAL);

		TextView noOfRecordings = (TextView) findViewById(R.id.no_of_recordings);
		noOfRecordings.setTypeface(tf, Typeface.NORMAL);

		Button btnDelete = (Button) findViewById(R.id.btn_delete);
		btnDelete.setTypeface(tf, Typeface.NORMAL);

		Button btnSelectToDelete = (Button) findViewById(R.id.btn_select_to_delete);
		btnSelectToDelete.setTypeface(tf, Typeface.NORMAL);

		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setTypeface(tf, Typeface.NORMAL);
	}


	public void onDelete (View v) {
		// One listener serves both dialog buttons, and only BUTTON_POSITIVE does any work.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						try {
							// The progress dialog is shown on the UI thread before the worker
							// starts; it is hidden after the refresh, or in the worker's catch.
							util.ShowProgressDialog(ShowMemoryStausActivity.this, getString(R.string.please_wait_text));

							new Thread(new Runnable() {

								@Override
								public void run() {
									android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
									try {
										// File deletion runs off the UI thread.
										// displayMemoryStatus touches views, so it is posted back
										// with runOnUiThread once Delete returns.
										Delete();

										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
												try { 

													displayMemoryStatus();
													util.HideProgressDialog();
												} catch (Exception e) {

												}
											}
										});
									} catch (Exception e) {
										util.HideProgressDialog();
										Log.i(Util.TAG, getString(R.string.error_text) + e.getMessage());
									}
								}
							}).start();
						} catch (Exception e) {
							Log.i(Util.TAG, getString(R.string.error_text) + e.getMessage());
						}

						break;

					case DialogInterface.BUTTON_NEGATIVE:
						//No button clicked
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dim));
		builder.setTitle(getString(R.string.delete_all_recordings))
		.setMessage(getString(R.string.alert_with_undone_text))
		.setIcon(android.R.drawable.ic_delete)
		.setPositiveButton(getString(R.string.btn_delete), dialogClickListener)
		.setNegativeButton(getString(R.string.cancel), dialogClickListener);

		Dialog dialog = builder.create();
		// The window animation is set on the attributes before show() so it applies when the
		// dialog opens.
		dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		dialog.show();
	}

	/**This method will delete all recordings included in folder. */
	private void Delete () {
		// Get recording in folder
		File DirectoryPath = new File(Util.saveAtPath);

		// Create the folder if not exists.
		if (!DirectoryPath.exists() ) {
			// With the folder in place, the listing below returns an empty array on a fresh
			// install and the loop does nothing.
			DirectoryPath.mkdir();
		}

		File[] files = DirectoryPath.listFiles();
		for (File file : files) {
			// The match is on the uppercased full path, folder part included. For example,
			// ".../Incoming_5551234.amr" contains INCOMING and is deleted, while ".../notes.txt"
			// is kept. Subfolders are skipped by isFile.
			if (file.isFile() && (file.toString().toUpperCase().contains("INCOMING") ||
					file.toString().toUpperCase().contains("OUTGOING") ||
					file.toString().toUpperCase().contains("_UNKNOWN"))) {
				file.delete();
			}
		}
	}

	public void onSelectToDelete (View v) {
		// The picking screen handles selective deletion; when it closes, onResume shows the
		// updated figures.
		startActivity(new Intent(ShowMemoryStausActivity.this, DeleteRecordings.class));
	}

	public void onExit (View v) {

		// Closing the screen leads to onDestroy, which clears the static instance.
		finish();

	}
}
