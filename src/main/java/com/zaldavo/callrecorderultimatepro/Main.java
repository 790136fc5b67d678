/*
 * Main screen of the recorder. On creation it binds two toggles to stored preference flags for
 * recording and the notification, and on first launch shows a notice. That notice leads to a
 * checklist dialog whose OK button unlocks only when every row is ticked, then to an optional
 * speaker question. Each menu button plays a press animation and, 100 ms later, opens another
 * activity, a link, the about dialog or the exit path. State lives in shared preferences reached
 * through Util's static preferences and editor, plus a static flag on Settings that the
 * notification listener uses to skip exactly one change event.
 */
package com.zaldavo.callrecorderultimatepro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class Main extends Activity
	{
	/**
	 * Assigned the application context in onCreate; being static, it is shared by every instance
	 * of this activity and outlives any one of them.
	 */
	static Context context;
	/**
	 * Created in onCreate and used later by the background no-media thread and by both exit paths.
	 */
	private Util 			util;

	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		// Any exception during setup, such as a missing view, is caught here and reported with one
		// toast. The activity stays open with whatever part of the setup had finished before the
		// failure.
		try
			{
			setContentView(R.layout.main);
			
			context = getApplicationContext();
			util = new Util(context);
			// Clears the one-shot skip flag so the user's first change to the notification toggle
			// is not ignored because of a value left set earlier.
			Settings.changeNotificationStatusInSettings = false;
			btn = (ToggleButton) findViewById(R.id.toggleButton1);
			notification = (ToggleButton) findViewById(R.id.toggleNotification);
			// Recording counts as on when the key has never been saved.
			boolean recorderStatus = Util.preferences.getBoolean("recorderStatus", true);
			if (recorderStatus == true)
				{
				btn.setChecked(true);
				}
			else
				{
				btn.setChecked(false);
				}
			// The listener is attached only after the saved state is restored, so restoring it
			// neither writes it back nor shows a toast.
			btn.setOnCheckedChangeListener(toggleButtonChangeListener);
			
			boolean notificationStatus = Util.preferences.getBoolean("notification", true);
			// Only the true case is applied here; onResume, which runs after onCreate, sets the
			// toggle for both values.
			if (notificationStatus == true)
				{
				notification.setChecked(true);
				}
			notification.setOnCheckedChangeListener(toggleShowNotificationChangeListener);
			
			boolean isFirstTimeStartApp = Util.preferences.getBoolean("firstTime", true);

			if (isFirstTimeStartApp == true)
				{
				// The flag is saved as false before the dialog shows, so the notice appears on the
				// first launch only, even if it is closed without pressing its button.
				Util.prefsEditor.putBoolean("firstTime", false);
				Util.prefsEditor.commit();
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
					{
						@SuppressLint("InlinedApi")
						@Override
						public void onClick(DialogInterface dialog,
								int which)
							{
							// Pressing the notice's button leads straight into the checklist.
							verifyConditions();
							}
					};
				String msg = getString(R.string.recorder_message);
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
						R.style.Theme_Dim));

				// The later setIcon call replaces the earlier one, so the recording icon is the
				// one shown.
				builder.setTitle(getString(R.string.first_information))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setIcon(R.drawable.ic_recording)
						.setMessage(msg)
						
						.setNeutralButton(getString(R.string.got_it), dialogClickListener);
				Dialog dialog = builder.create();
				// The window animation style is set before show so that it applies to this
				// dialog's appearance.
				dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
				dialog.show();

				}
			else
				{
				// On later launches the checklist comes back at every start until it has been
				// confirmed once.
				boolean isConditionVerified = Util.preferences.getBoolean("isConditionVerified", false);
				if (!isConditionVerified)
					{

					verifyConditions();

					}

				}
			
			setFonts();
			createNoMediaFile();
			
			}
		catch (Exception e1)
			{
			Toast.makeText(getBaseContext(), getString(R.string.error_in_main), Toast.LENGTH_LONG).show();
			}
		}

	/**
	 * mSelectedItems holds the indices of ticked rows, starting empty because no item is
	 * pre-checked. Example: ticking rows 0, 1, 2 and 3 enables OK; unticking row 2 leaves [0, 1,
	 * 3] and disables it again. Cancel only dismisses, so the flag stays false and the next launch
	 * asks again.
	 */
	private void verifyConditions()
		{
		final ArrayList<Integer> mSelectedItems = new ArrayList<Integer>();
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.Theme_Dim_Verifications));
		builder.setTitle(getString(R.string.warning))
				.setIcon(android.R.drawable.ic_dialog_alert)
				
				.setMultiChoiceItems(R.array.verfications, null,
						new DialogInterface.OnMultiChoiceClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which,
										boolean isChecked)
									{
									if (isChecked)
										{
										mSelectedItems.add(which);
										// A count check is enough because each index is added once
										// when ticked and removed when unticked.
										if (mSelectedItems.size() == 4)
											{
											((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
											}
										}
									else if (mSelectedItems.contains(which))
										{

										// Integer.valueOf makes this call remove(Object). A plain
										// int would call remove(int index) and drop whatever
										// element sits at that position.
										mSelectedItems.remove(Integer.valueOf(which));
										((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
										}
									}
							})
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
								int id)
							{
							// Committed at once so that later launches skip the checklist through
							// onCreate's else branch.
							Util.prefsEditor.putBoolean("isConditionVerified", true).commit();
							// The speaker question is shown only after a confirmed checklist.
							shouldEnableSpeaker();
							}
					})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
								int id)
							{
							dialog.dismiss();
							}
					});
		Dialog dialog = builder.create();
		dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		dialog.show();
		final AlertDialog alert = (AlertDialog) dialog;
		// AlertDialog buttons exist only once show has built the dialog's views, so the button is
		// disabled after show and not on the builder.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		
		}
	
	/**
	 * Yes stores speakerONOrOFF as true. No only dismisses and writes nothing, so any value stored
	 * earlier is kept.
	 */
	private void shouldEnableSpeaker()
		{

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.Theme_Dim));

		builder.setTitle(getString(R.string.speaker_on_heading))
				
				.setIcon(getResources().getDrawable(R.drawable.ic_action_volume_on))
				.setMessage(getString(R.string.speaker_on_message))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
								int id)
							{
							Util.prefsEditor.putBoolean("speakerONOrOFF", true).commit();
							}
					})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
								int id)
							{
							dialog.dismiss();
							}
					});
		Dialog dialog = builder.create();
		dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		dialog.show();
		}
	
	private void createNoMediaFile()
		{
		// The file-system check and creation run on a new thread, off the UI thread.
		new Thread(new Runnable()
			{
				@Override
				public void run()
					{
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
					
					// Hiding counts as on when never set; when it is off, nothing is created. Any
					// exception from the check or the creation is dropped without notice.
					boolean hideRecording = Util.preferences.getBoolean("hideCall", true);
					if (hideRecording == true)
						{
					try
							{
					if (!util.isNoMediaFileExists() )
						{
						util.createNoMediaFile(Main.this);
						}
							}
					catch(Exception e)
					{
						
					}
						}
					}
			}).start();
		
		}

	@Override
	public void onResume()
		{
		// Re-read on every resume, with true as the default, so the toggle matches the stored
		// value after the user returns from another screen.
		boolean notificationStatus = Util.preferences.getBoolean("notification", true);
		if (notificationStatus == true)
			{
			notification.setChecked(true);
			}
		else
			{
			notification.setChecked(false);
			}
		super.onResume();
		
		}

	/**
	 * Loads the bundled font from assets once and applies it to each label: normal weight for the
	 * recorder label, bold for the rest. A missing view id here throws, and onCreate's catch
	 * handles it.
	 */
	public void setFonts()
		{
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Bold.ttf");
		TextView tv = (TextView) findViewById(R.id.recorderToggle);
		tv.setTypeface(tf, Typeface.NORMAL);

		tv = (TextView) findViewById(R.id.exit);
		tv.setTypeface(tf, Typeface.BOLD);

		tv = (TextView) findViewById(R.id.showNotification);
		tv.setTypeface(tf, Typeface.BOLD);

		tv = (TextView) findViewById(R.id.settings);
		tv.setTypeface(tf, Typeface.BOLD);

		tv = (TextView) findViewById(R.id.playFiles);
		tv.setTypeface(tf, Typeface.BOLD);

		tv = (TextView) findViewById(R.id.deleteFiles);
		tv.setTypeface(tf, Typeface.BOLD);

		tv = (TextView) findViewById(R.id.ignoreContacts);
		tv.setTypeface(tf, Typeface.BOLD);
		
		tv = (TextView) findViewById(R.id.recordingContacts);
		tv.setTypeface(tf, Typeface.BOLD);
		
		tv = (TextView) findViewById(R.id.showMemoryStatusText);
		tv.setTypeface(tf, Typeface.BOLD);
		
		tv = (TextView) findViewById(R.id.password_text);
		tv.setTypeface(tf, Typeface.BOLD);
		
		tv = (TextView) findViewById(R.id.showAbout);
		tv.setTypeface(tf, Typeface.BOLD);
		
		tv = (TextView) findViewById(R.id.showMoreApps);
		tv.setTypeface(tf, Typeface.BOLD);
		}

	public void onSettings(View v)
		{
		// While the service named CallRecorder is running, settings are refused with both a dialog
		// and a toast.
		if (Util.isMyServiceRunning(this, "CallRecorder"))
			{
			MessageDialog(this, getString(R.string.error), getString(R.string.setting_configure_error));
			MessageBox(this, getString(R.string.setting_configure_error));

			}
		else
			{
			final ImageButton	button	= (ImageButton) findViewById(R.id.btn_settings);
			animateImageButton(button);
			// The 100 ms post lets the press animation start before the new screen covers it, and
			// the runnable then clears the pressed state on the same button. Every button handler
			// below uses this pattern.
			button.postDelayed(new Runnable()
				{
					@Override
					public void run()
						{
						startActivity(new Intent(Main.this, Settings.class));
						button.setPressed(false);
						}
				}, 100L);

			}

		}

	public void onPlayFiles(View v)
		{
		final ImageButton button = (ImageButton) findViewById(R.id.btn_file_play);
		animateImageButton(button);
		button.postDelayed(new Runnable()
			{
				@Override
				public void run()
					{
					startActivity(new Intent(Main.this, PlayRecordings.class));
					button.setPressed(false);
					}
			}, 100L);
		}

	public void onDeleteFiles(View v)
		{
		final ImageButton button = (ImageButton) findViewById(R.id.btn_file_delete);
		animateImageButton(button);
		button.postDelayed(new Runnable()
			{
				@Override
				public void run()
					{
					startActivity(new Intent(Main.this, DeleteRecordings.class));
					button.setPressed(false);
					}
			}, 100L);
		}

	public void onIgnoreContacts(View v)
		{
		final ImageButton button = (ImageButton) findViewById(R.id.btn_ignore_contacts);
		animateImageButton(button);
		button.postDelayed(new Runnable()
			{
				@Override
				public void run()
					{
					startActivity(new Intent(Main.this, IgnoreContactsActivity.class));
					button.setPressed(false);
					}
			}, 100L);
		}
	
	public void onRecordingContacts(View v)
		{
		final ImageButton button = (ImageButton) findViewById(R.id.btn_recording_contacts);
		animateImageButton(button);
		button.postDelayed(new Runnable()
			{
				@Override
				public void run()
					{
					startActivity(new Intent(Main.this, RecordOnlyContactsActivity.class));
					button.setPressed(false);
					}
			}, 100L);
		}
	
	public void onShowMemoryStatus(View v)
		{
		final ImageButton button = (ImageButton) findViewById(R.id.btn_show_memory_status);
		animateImageButton(button);
		button.postDelayed(new Runnable()
			{
				@Override
				public void run()
					{
					startActivity(new Intent(Main.this, ShowMemoryStausActivity.class));
					button.setPressed(false);
					}
			}, 100L);
		}
	
	public void onPassword(View v)
		{
		final ImageButton button = (ImageButton) findViewById(R.id.btn_password);
		animateImageButton(button);
		button.postDelayed(new Runnable()
			{
				@Override
				public void run()
					{
					// A view intent for the address in Util.passwordProtectionAppLock; the system
					// picks whichever app handles that URI.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Util.passwordProtectionAppLock)));
					button.setPressed(false);
					}
			}, 100L);
		}

	public void onAbout(View v)
		{
		final ImageButton button = (ImageButton) findViewById(R.id.btn_about);
		animateImageButton(button);
		button.postDelayed(new Runnable()
			{
				@Override
				public void run()
					{
					PackageInfo pInfo = null;
					try
						{
						// Looks up this app's own package to read its version name.
						pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						}
					catch (PackageManager.NameNotFoundException e)
						{
						e.printStackTrace();
						}
					String currentVersionCode = pInfo.versionName;
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Main.this,
							R.style.Theme_Dim));

					builder.setTitle(getString(R.string.about))
					
							.setIcon(R.drawable.ic_recording)
							.setMessage(getString(R.string.app_name) + getString(R.string.about_message))
							
							.setNeutralButton(getString(R.string.ok), null);

					// The builder already holds the plain message. When a non-empty version name
					// exists, the title, message and button are set again, and the later values
					// replace the earlier ones. Example: a version name such as "2.0" gives the
					// app name followed by "(2.0)" and then the about text.
					if (currentVersionCode != null && !currentVersionCode.equalsIgnoreCase(""))
						{
						builder.setTitle(getString(R.string.about))
								.setMessage(getString(R.string.app_name) + "(" + currentVersionCode + ")" + getString(R.string.about_message))
								
								.setNeutralButton(getString(R.string.ok), null);
						}
					Dialog dialog = builder.create();
					dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
					dialog.show();
					button.setPressed(false);
					}
			}, 100L);
		}

	public void onMoreApps(View v)
		{
		final ImageButton button = (ImageButton) findViewById(R.id.btn_more_apps);
		animateImageButton(button);
		button.postDelayed(new Runnable()
			{
				@Override
				public void run()
					{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Util.moreAppsAddress)));
					button.setPressed(false);
					}
			}, 100L);

		}

	public void onExit(View v)
		{
		final ImageButton button = (ImageButton) findViewById(R.id.btn_exit);
		animateImageButton(button);
		button.postDelayed(new Runnable()
			{
				@Override
				public void run()
					{
					// The exit prompt counts as on when never set; when it is off, the activity
					// finishes directly. The back key follows the same rule in onBackPressed.
					boolean exitPrompt = Util.preferences.getBoolean("exitPrompt", true);
					if (exitPrompt == true)
						{
						util.onExitPrompt(Main.this);
						}
					else
						{
						finish();
						}
					button.setPressed(false);
					}
			}, 100L);

		}

	/**
	 * Marks the view pressed and plays btn_animation; the delayed runnables of the button handlers
	 * clear the pressed state again.
	 */
	private void animateImageButton(View button)
		{
		button.setPressed(true);
		button.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.drawable.btn_animation));

		}

	@Override
	public void onBackPressed()
		{
		boolean exitPrompt = Util.preferences.getBoolean("exitPrompt", true);
		// With the prompt enabled, back goes through the same exit prompt as the exit button, and
		// super.onBackPressed runs only when it is off.
		if (exitPrompt)
			{
			util.onExitPrompt(this);
			}
		else
			{
			super.onBackPressed();
			}
		}

	@Override
	public void onDestroy()
		{
		super.onDestroy();
		}

	ToggleButton	btn;
	ToggleButton	notification;
	public ListView		listView;
	/**
	 * Saves recorderStatus on every change, whether it comes from a tap on the toggle or from
	 * onToggleRecorder, and confirms the change with a toast.
	 */
	final CompoundButton.OnCheckedChangeListener toggleButtonChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked)
		{
		

		animateImageButton(buttonView);
		if (isChecked)
		{
			
			Util.prefsEditor.putBoolean("recorderStatus", true).commit();
			Toast.makeText(getBaseContext(), getString(R.string.recorder_activated), Toast.LENGTH_LONG).show();
		
			}
			else
			{
				Util.prefsEditor.putBoolean("recorderStatus", false).commit();
				
				Toast.makeText(getBaseContext(), getString(R.string.recorder_deactivated), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	
	
	/**
	 * Turning the notification on saves true at once. Turning it off asks for confirmation first:
	 * Yes saves false, No switches the toggle back on. When the skip flag is set, this event only
	 * clears it and does nothing else.
	 */
	final CompoundButton.OnCheckedChangeListener toggleShowNotificationChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked)
		{
		
		
		if (Settings.changeNotificationStatusInSettings)
		{
			Settings.changeNotificationStatusInSettings = false;
			}
			else
			{

				animateImageButton(buttonView);
				if (isChecked)
				{
					// The toggle is already checked at this point, and setChecked with an
					// unchanged state fires no listener.
					notification.setChecked(true);
					Util.prefsEditor.putBoolean("notification", true).commit();

					Toast.makeText(getBaseContext(), getString(R.string.notification_enabled)	, Toast.LENGTH_LONG).show();
				}
			else
			{
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,
								int which)
						{
						switch (which)
							{
							case DialogInterface.BUTTON_POSITIVE:
								try
									{
									// The toggle was already off when this dialog opened, so this
									// call normally raises no new event.
									notification.setChecked(false);

									Util.prefsEditor.putBoolean("notification", false).commit();

									Toast.makeText(getBaseContext(), getString(R.string.notification_disabled), Toast.LENGTH_LONG).show();
									}
								catch (Exception e)
									{}

								break;

							case DialogInterface.BUTTON_NEGATIVE:
								// Setting the toggle back to checked calls this listener again;
								// the one-shot flag makes it skip that call, so true is saved and
								// the toast shown once, below.
								Settings.changeNotificationStatusInSettings = true;
								notification.setChecked(true);
								Util.prefsEditor.putBoolean("notification", true);
								Util.prefsEditor.commit();
								Toast.makeText(getBaseContext(), getString(R.string.notification_enabled), Toast.LENGTH_LONG).show();

								break;
							}
						}
						};
					
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Main.this,
								R.style.Theme_Dim));
				    // Nothing is saved until Yes or No is pressed.
				    builder.setTitle(getString(R.string.warning_crash))
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setMessage(getString(R.string.crash_message))
				    .setPositiveButton(getString(R.string.yes), dialogClickListener)
				    .setNegativeButton(getString(R.string.no), dialogClickListener).show();
			}
		}
		}
	};
	
	
	
	public void onToggleRecorder(View v)
		{
		if (btn != null)
			{
			// Toggling fires toggleButtonChangeListener, which saves the new state and shows a
			// toast.
			btn.toggle();
			}
		}

	public void onToggleNotificationIcon(View v)
		{
		if (btn != null)
			{
			// Toggling fires toggleShowNotificationChangeListener, so turning the notification off
			// still goes through its confirmation dialog.
			notification.toggle();
			}
		}

	static void MessageDialog(Context context, String title, String message)
		{
		// The context passed in must be able to host a dialog window, such as an activity; the
		// dialog is shown at once.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_Dim));
		
		builder.setTitle(title)
				
				.setMessage(message)
				
				.setNeutralButton(context.getString(R.string.ok), null)
				
				.show();
		
		}

	@Override
	public void finish()
		{
		// Resets Util.isRateUsOrMoreAppsClicked to false when it is set; the activity finishes in
		// both cases.
		if (Util.isRateUsOrMoreAppsClicked)
			{
			Util.isRateUsOrMoreAppsClicked = false;
			super.finish();
			}
		else
			super.finish();
		}

	static void MessageBox(final Context context, final String msg)
		{

		// Posting to the main looper lets this be called from any thread. The toast appears after
		// the main thread's current work, not immediately.
		new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
					{
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					}
			});
		}

	}
