/*
 * Shows the recordings for the phone number passed in the "phoneNumber" extra, with the contact's
 * name, a rounded picture and counts of incoming and outgoing calls. onCreate fills the header and
 * calls LoadRecordings, whose worker thread runs FillList to scan the save folder newest first and
 * keep files whose upper-cased name contains the number. FillList then builds the adapter and the
 * counts on the UI thread. Tapping a row opens SelectedContactActivity with that row's file name
 * and path. The list, adapter and instance are static fields.
 */
package com.zaldavo.callrecorderultimatepro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavo.adapter.HistoryListAdapter;
import com.zaldavo.adapter.ListItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HistoryContactActivity extends Activity {
	public ListView listView;
	public static HistoryListAdapter listAdapter;
	public static ArrayList<ListItem> listItems;
	private String phoneNumber;
	private TextView callInfo;
	private TextView incomingCallCountTextView;
	private TextView outgoingCallCountTextView;
	private Util util;
	public static HistoryContactActivity instance;
	private View topMsgTip = null;
	private int incomingCallCount = 0;
	private int outgoingCallCount = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_slide_in_left,
				R.anim.anim_slide_out_left);
		try {
			setContentView(R.layout.history_contact);

			util = new Util(this);
			instance = HistoryContactActivity.this;
			topMsgTip = findViewById(R.id.topMsg);
			// The tip stays hidden once closeTip has stored clickedOnPlayTip.
			if (Util.preferences.getBoolean("clickedOnPlayTip", false))
				topMsgTip.setVisibility(View.GONE);
			ImageView contactImage = (ImageView) findViewById(R.id.contactImage);
			TextView contactName = (TextView) findViewById(R.id.contactName);
			callInfo = (TextView) findViewById(R.id.callInfo);
			incomingCallCountTextView = (TextView) findViewById(R.id.incoimngCallCount);
			outgoingCallCountTextView = (TextView) findViewById(R.id.outgoingCallCount);

			phoneNumber = getIntent().getStringExtra("phoneNumber");

			String contactNameStr = Util.getContactName(
					HistoryContactActivity.this, phoneNumber);
			String formattedFileName = phoneNumber;

			// The name line is added above the number only when the lookup returns a non-empty
			// name.
			if (contactNameStr != null && !contactNameStr.equalsIgnoreCase("")) {
				formattedFileName = contactNameStr + "\n" + phoneNumber;
			}

			contactName.setText(formattedFileName);

			Drawable contactPicture = util.getContactPicture(
					HistoryContactActivity.this, phoneNumber);
			// A picture that is not a BitmapDrawable throws here; the catch below shows an error
			// toast, and LoadRecordings is not reached.
			Bitmap bitmap = util.scaleDownBitmap(HistoryContactActivity.this,
					((BitmapDrawable) contactPicture).getBitmap(), 60);
			Drawable roundedPicture = new BitmapDrawable(getResources(),
					Util.getRoundedCornerBitmap(bitmap));
			bitmap.recycle();
			System.gc();
			contactImage.setImageDrawable(roundedPicture);

			LoadRecordings();
		} catch (Exception e) {
			Toast.makeText(HistoryContactActivity.this,
					HistoryContactActivity.this.getString(R.string.error)
							+ ":" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	private void LoadRecordings() {
		listView = (ListView) findViewById(R.id.listView);
		util.ShowProgressDialog(this, getString(R.string.please_wait_text));

		new Thread(new Runnable() {
			public void run() {
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
				try {
					FillList();
				} catch (Exception e) {
					// The toast and dialog have to be handled on the UI thread, since this catch
					// runs on the worker.
					HistoryContactActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							util.HideProgressDialog();
							Toast.makeText(HistoryContactActivity.this,
									getString(R.string.error_text) + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});
					Log.i(Util.TAG,
							getString(R.string.error_text) + e.getMessage());
				}
			}
		}).start();
	}

	private void FillList() {
		listItems = new ArrayList<ListItem>();
		File DirectoryPath = new File(Util.saveAtPath);

		if (!DirectoryPath.exists()) {
			DirectoryPath.mkdir();
		}

		List<String> listOfFiles = new ArrayList<String>();
		List<String> filesPaths = new ArrayList<String>();
		File[] files = DirectoryPath.listFiles();
		// An unreadable folder lists nothing.
		if (files == null) {
			files = new File[0];
		}

		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2) {
				long d1 = f1.lastModified();
				long d2 = f2.lastModified();

				if (d1 < d2)
					return 1;
				else if (d1 > d2)
					return -1;
				else
					return 0;
			}
		});

		for (File file : files) {
			if (file.isFile()) {
				boolean foundRecording = false;
				if (file.toString().toUpperCase().contains("INCOMING")
						|| file.toString().toUpperCase().contains("OUTGOING")
						|| file.toString().toUpperCase().contains("UNKNOWN")) {
					foundRecording = true;
				}
				if (foundRecording) {
					listOfFiles.add(file.getName());
					filesPaths.add(file.toString());
				}
			}
		}

		if (listOfFiles.size() > 0) {
			int itIndex = 0;
			// itIndex advances with the iterator, also after an exception, so each name keeps
			// its own path.
			for (Iterator<String> it = listOfFiles.iterator(); it.hasNext();) {
				try {
					String fileName = it.next().toUpperCase();

					// The number is matched against the upper-cased name. A null number throws
					// here, and the catch below skips that entry.
					if (fileName.contains(phoneNumber)) {
						String path = filesPaths.get(itIndex);
						Drawable icon = null;

						if (fileName.contains("INCOMING")) {
							icon = getResources().getDrawable(
									R.drawable.action_incoming);
							// Counted before the existence check, so a file that vanished
							// meanwhile is still counted.
							incomingCallCount++;
						} else if (fileName.contains("OUTGOING")) {
							icon = getResources().getDrawable(
									R.drawable.action_outgoing);
							outgoingCallCount++;
						}

						File file = new File(path);
						if (file.exists()) {
							SimpleDateFormat formatter = new SimpleDateFormat(
									"dd MMM yyyy HH:mm:ss");
							// The row's date is the file's last-modified time.
							long longDataInMilli = file.lastModified();

							Date dateObj = new Date(longDataInMilli);
							String datedFormatted = formatter.format(dateObj);
							listItems.add(new ListItem(icon, fileName, path,
									datedFormatted));
						}
					}
					itIndex++;
				} catch (Exception e) {
					// An entry that fails is left out of the list; its file stays on disk.
					itIndex++;
				}
			}
		} else {
			Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
               public void run() {
            	   Toast.makeText(HistoryContactActivity.this, getString(R.string.nothing_to_display_text),
   						Toast.LENGTH_LONG).show();
               }
            });
			// There is no return here, so the UI step below still runs with the empty list and
			// hides the progress dialog.
			finish();
		}

		this.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Only incoming and outgoing calls are summed: with 3 incoming, 2 outgoing and
					// 1 unknown, the total reads 5 while 6 rows are listed.
					callInfo.setText(getString(R.string.total_text) + ": "
							+ (incomingCallCount + outgoingCallCount));
					incomingCallCountTextView.setText(incomingCallCount + "");
					outgoingCallCountTextView.setText(outgoingCallCount + "");

					listAdapter = new HistoryListAdapter(
							HistoryContactActivity.this, listItems);
					listView.setAdapter(listAdapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							try {
									
									// position indexes the same static list the adapter was built
									// from.
									String fileName = HistoryContactActivity.listItems
											.get(position).getFileName();
									Intent i = new Intent(HistoryContactActivity.this, SelectedContactActivity.class);
									i.putExtra("fileName", fileName);
									i.putExtra("filePath", listItems.get(position).getFilePath());
									startActivity(i);
									
								}catch(Exception e){
									e.printStackTrace();
								}
							}
					});
					// Hidden on both success and failure, since this step ends the loading.
					util.HideProgressDialog();
				} catch (Exception e) {
					util.HideProgressDialog();
				}
			}
		});
	}

	/**
	 * Hides the tip and stores the flag that onCreate checks to keep it hidden next time.
	 */
	public void closeTip(View v) {
		if (topMsgTip != null) {
			topMsgTip.setVisibility(View.GONE);
			Util.prefsEditor.putBoolean("clickedOnPlayTip", true).commit();
		}
	}

	public void OnClose(View v) {
		finish();
	}
}
