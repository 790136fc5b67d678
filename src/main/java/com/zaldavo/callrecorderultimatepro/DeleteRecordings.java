/*
 * Lists the call recordings in the save folder and lets the user tick rows and delete the matching
 * files. onCreate wires the select-all checkbox and calls LoadRecordings, whose worker thread runs
 * FillList to scan, sort and filter the files and then build the adapter on the UI thread.
 * OnDelete asks for confirmation and runs Delete on another worker thread, which removes files and
 * posts the row removals back to the UI thread. The static list, checkbox, button and flags are
 * shared by these paths and by the public static SetDeleteButtonText, which keeps the select-all
 * box and the button count in step with the items.
 */
package com.zaldavo.callrecorderultimatepro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zaldavo.adapter.DeleteListAdapter;
import com.zaldavo.adapter.DeleteListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DeleteRecordings extends Activity {
	public ListView listView;
	public DeleteListAdapter listAdapter;
	/**
	 * Replaced by each FillList run and read by the static SetDeleteButtonText, so it is static
	 * rather than per instance.
	 */
	public static ArrayList<DeleteListItem> listItems;
	private static CheckBox checkBoxSelectAll;
	/**
	 * Chooses which branch Delete takes: bulk removal when true, index-by-index removal when
	 * false.
	 */
	private static boolean isAllSelected = false;
	/**
	 * Set by SetDeleteButtonText just before it changes the checkbox itself, so the listener does
	 * not re-mark every item; the listener clears it again at its end.
	 */
	private static boolean isManualUnCheck = false;
	private static Button deleteButton;
	private boolean isSelectionDone = false;
	private Util util;
	/**
	 * Lets the static SetDeleteButtonText call getString; cleared in onDestroy.
	 */
	private static DeleteRecordings instance;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_slide_in_left,
				R.anim.anim_slide_out_left);
		setContentView(R.layout.delete_listview);
		util = new Util(this);
		instance = DeleteRecordings.this;
		checkBoxSelectAll = (CheckBox) findViewById(R.id.selectAllCheckBox);
		checkBoxSelectAll
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// A change made by SetDeleteButtonText is skipped here; a change made by
						// the user ticks every item or clears every item. Only the ticking branch
						// checks listItems for null.
						if (isManualUnCheck == false) {
							if (buttonView.isChecked() == false) {
								for (int i = 0; i < listItems.size(); i++) {
									DeleteListItem item = listItems.get(i);
									item.setSelected(false);
								}
								isAllSelected = false;
								if (listAdapter != null)
									listAdapter.notifyDataSetChanged();
							} else {
								if (listItems != null) {
									for (int i = 0; i < listItems.size(); i++) {
										DeleteListItem item = listItems.get(i);
										item.setSelected(true);
									}
									isAllSelected = true;
									if (listAdapter != null)
										listAdapter.notifyDataSetChanged();
								}
							}
						}

						// Runs in both cases and may call setChecked itself, which re-enters this
						// listener with isManualUnCheck already true.
						SetDeleteButtonText();
						// Reset so the next tap by the user is handled again.
						isManualUnCheck = false;
					}
				});
		LoadRecordings();
	}

	private void LoadRecordings() {
		listView = (ListView) findViewById(R.id.listView);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		util.ShowProgressDialog(this, getString(R.string.please_wait_text));
		// The disk scan runs off the UI thread; the progress dialog stays up until FillList's
		// UI-thread step hides it.
		new Thread(new Runnable() {
			public void run() {
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
				try {
					DeleteRecordings.this.FillList();
				} catch (Exception e) {
					// On failure only the dialog is hidden, and no list is shown.
					util.HideProgressDialog();
				}
			}
		}).start();
	}

	private void FillList() {
		listItems = new ArrayList<DeleteListItem>();
		File DirectoryPath = new File(Util.saveAtPath);

		if (!DirectoryPath.exists()) {
			DirectoryPath.mkdir();
		}

		List<String> listOfFiles = new ArrayList<String>();
		List<String> filesPaths = new ArrayList<String>();
		// listFiles returns null if the path is not a readable directory, which lists nothing.
		File[] files = DirectoryPath.listFiles();
		if (files == null) {
			files = new File[0];
		}
		// Newest first: compare returns 1 when f1 is older, so for times 100 and 200 the file at
		// 200 sorts ahead.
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
				// The test uses the whole path in upper case, not just the name, and a match on
				// any of the three words counts as a recording.
				if (file.toString().toUpperCase().contains("INCOMING")
						|| file.toString().toUpperCase().contains("OUTGOING")
						|| file.toString().toUpperCase().contains("_UNKNOWN")) {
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
			// itIndex pairs each name with the path at the same position in filesPaths, because
			// both lists were filled together.
			for (Iterator<String> it = listOfFiles.iterator(); it.hasNext(); itIndex++) {
				String fileName = it.next().toUpperCase();
				String path = filesPaths.get(itIndex);
				// The icon stays null for a file that has neither INCOMING nor OUTGOING in its
				// name.
				Drawable icon = null;
				if (fileName.contains("INCOMING")) {
					icon = getResources().getDrawable(R.drawable.action_incoming);
				} else if (fileName.contains("OUTGOING")) {
					icon = getResources().getDrawable(R.drawable.action_outgoing);
				}
				File file = new File(path);
				// Rechecked because a file can vanish between the listing and this point.
				if (file.exists()) {
					listItems.add(new DeleteListItem(icon, fileName, path, false));
				}
			}
		} else {
			// The toast and dialog must be handled on the main thread, while FillList runs on a
			// worker.
			Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
               public void run() {
            	   util.HideProgressDialog();
            	   Toast.makeText(DeleteRecordings.this,
   						DeleteRecordings.this.getString(R.string.nothing_to_delete_text),
   						Toast.LENGTH_LONG).show();
               }
            });
			// The return skips building the adapter for an empty result.
			finish();
			return;
		}

		// Views may only be touched on the UI thread, so the adapter and click listener are set up
		// here.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					listAdapter = new DeleteListAdapter(DeleteRecordings.this, listItems);

					listView.setAdapter(listAdapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							CheckBox checkBox = (CheckBox) view
									.findViewById(R.id.checkBox);

							// Toggling the row's checkbox lets the adapter's check listener
							// update the item's selection and the button count. Clicking the row
							// does not change item state directly.
							checkBox.toggle();
						}
					});

					// Starts at 0 because every item was created unselected. This text uses ": "
					// while SetDeleteButtonText uses " : ".
					deleteButton.setText(DeleteRecordings.this
							.getString(R.string.delete_recordings_text_2)
							+ ": " + 0);
					// An empty list ends the activity.
					util.HideProgressDialog();
					// The list can be empty even when names matched, if every file vanished before
					// its existence check.
					if (listView.getCount() <= 0) {
						Handler h = new Handler(Looper.getMainLooper());
			            h.post(new Runnable() {
			               public void run() {
			            	   Toast.makeText(DeleteRecordings.this,
			   						DeleteRecordings.this.getString(R.string.nothing_to_delete_text),
			   						Toast.LENGTH_LONG).show();
			               }
			            });
						finish();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	public void OnDelete(View v) {
		// Reset here; Delete sets it once it reaches a selected item.
		isSelectionDone = false;

		if (DeleteRecordings.listItems.size() > 0) {
			// At least one item must be selected before the confirmation dialog is shown.
			if (!isSelectionDone()) {
				Toast.makeText(
						this,
						DeleteRecordings.this
								.getString(R.string.select_to_delete_text),
						Toast.LENGTH_LONG).show();
			} else {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							try {
								util.ShowProgressDialog(
										DeleteRecordings.this,
										DeleteRecordings.this
												.getString(R.string.please_wait_text));
								new Thread(new Runnable() {
									public void run() {
										android.os.Process
												.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
										try {
											DeleteRecordings.this.Delete();
											DeleteRecordings.this
													.runOnUiThread(new Runnable() {
														public void run() {
															try {
																util.HideProgressDialog();
															} catch (Exception e) {
															}
														}
													});
										} catch (Exception e) {
											util.HideProgressDialog();
										}
									}
								}).start();
							} catch (Exception e) {

							}
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(this, R.style.Theme_Dim));

				builder.setTitle(
						DeleteRecordings.this.getString(R.string.delete_recordings_text_2))
						.setMessage(
								DeleteRecordings.this.getString(R.string.alert_text))
						.setIcon(android.R.drawable.ic_delete)
						.setPositiveButton(
								DeleteRecordings.this.getString(R.string.btn_delete),
								dialogClickListener)
						.setNegativeButton(
								DeleteRecordings.this.getString(R.string.cancel),
								dialogClickListener);

				Dialog dialog = builder.create();
				dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
				dialog.show();
			}
		} else
			Toast.makeText(
					this,
					DeleteRecordings.this
							.getString(R.string.nothing_to_delete_text),
					Toast.LENGTH_LONG).show();
	}

	private void Delete() {
		if (isAllSelected == false) {
			// Runs backwards so the removals posted by index stay correct: removing index 3 and
			// then index 1 hits both intended rows, while 1 then 3 would shift the second one.
			for (int i = DeleteRecordings.listItems.size() - 1; i >= 0; i--) {
				DeleteListItem item = DeleteRecordings.listItems.get(i);

				if (item.isSelected()) {
					String filePath = item.getFilePath();
					File file = new File(filePath);
					// A file that is already missing counts as deleted, so its row is removed too.
					boolean fileBeenDeleted = true;
					if (file.exists()) {
						if (!file.delete()) {
							fileBeenDeleted = false;
						}
					}
					if (fileBeenDeleted) {
						final int index = i;
						DeleteRecordings.this.runOnUiThread(new Runnable() {
							public void run() {
								try {
									listItems.remove(index);
									listAdapter.notifyDataSetChanged();
									// If the select-all box was checked, this fires its listener,
									// which clears the selection of the rows left.
									checkBoxSelectAll.setChecked(false);
								} catch (Exception e) {
								}
							}
						});
					}
					// Set even when the delete failed, so no "select" toast is shown for a failed
					// file.
					isSelectionDone = true;
				}
			}
		} else {
			// In select-all mode, the rows of the files deleted, or already missing, are removed
			// together; a file that can't be deleted keeps its row.
			final ArrayList<DeleteListItem> deletedItems = new ArrayList<DeleteListItem>();
			for (int i = 0; i < DeleteRecordings.listItems.size(); i++) {
				DeleteListItem item = DeleteRecordings.listItems.get(i);

				if (item.isSelected()) {
					String filePath = item.getFilePath();
					File file = new File(filePath);

					// Short-circuit: delete is only tried on a file that exists.
					if (!file.exists() || file.delete()) {
						deletedItems.add(item);
					}
				}
			}
			DeleteRecordings.this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// Rows are removed by item after the loop, with one adapter refresh for
						// the whole batch.
						listItems.removeAll(deletedItems);
						listAdapter.notifyDataSetChanged();
						// The box is checked in this mode, so this fires the listener and
						// deselects any rows whose file could not be deleted.
						checkBoxSelectAll.setChecked(false);
					} catch (Exception e) {
					}
				}
			});
			isSelectionDone = true;
		}

		// Posted after the removal runnables, so the count is taken from the shrunk list.
		DeleteRecordings.this.runOnUiThread(new Runnable() {
			public void run() {
				try {
					SetDeleteButtonText();
					// In select-all mode isSelectionDone is set regardless, so this toast only
					// appears in the other branch when no selected item was found.
					if (!isSelectionDone)
						Toast.makeText(
								DeleteRecordings.this,
								DeleteRecordings.this
										.getString(R.string.select_to_delete_text),
								Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static fields would otherwise keep this screen and its views after it closes.
		instance = null;
		checkBoxSelectAll = null;
		deleteButton = null;
	}

	/**
	 * Returns true at the first selected item found, scanning from the end; false for an empty
	 * list.
	 */
	private boolean isSelectionDone() {
		boolean result = false;

		for (int i = DeleteRecordings.listItems.size() - 1; i >= 0; i--) {
			DeleteListItem item = DeleteRecordings.listItems.get(i);

			if (item.isSelected()) {

				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Counts the selected items and keeps the checkbox in step. Example with 5 items and the box
	 * checked: unticking one gives 4, so the box is unchecked with isManualUnCheck set and the
	 * other 4 stay ticked. With the box unchecked, ticking the fifth gives 5, so the box is
	 * checked without the listener re-marking items.
	 */
	public static void SetDeleteButtonText() {
		// Null before LoadRecordings runs and after onDestroy, and then nothing is updated.
		if (deleteButton != null) {
			int countSelected = 0;
			int size = listItems.size();

			for (int i = 0; i < listItems.size(); i++) {
				DeleteListItem item = listItems.get(i);

				if (item.isSelected()) {
					countSelected++;
				}
			}

			if (size > 0) {
				if (checkBoxSelectAll.isChecked()) {
					if (countSelected == 0) {
						isAllSelected = false;
						isManualUnCheck = true;
						checkBoxSelectAll.setChecked(false);
					} else if (countSelected != size && !isManualUnCheck) {
						isAllSelected = false;
						isManualUnCheck = true;
						checkBoxSelectAll.setChecked(false);
					} else if (countSelected == size) {
						isAllSelected = true;
						isManualUnCheck = false;
						checkBoxSelectAll.setChecked(true);
					}
				} else {
					if (countSelected == size) {
						isAllSelected = true;
						isManualUnCheck = true;
						checkBoxSelectAll.setChecked(true);
					}
				}
			}
			deleteButton.setText(instance
					.getString(R.string.delete_recordings_text_2)
					+ " : " + countSelected);
		}
	}
}
