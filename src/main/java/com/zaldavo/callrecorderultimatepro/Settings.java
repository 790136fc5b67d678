/*
 * Builds the app's settings screen from a preference XML resource and attaches a listener to each
 * entry it manages: notification, audio source, recording mode, play size, recording folder,
 * hiding recordings, reset to defaults, the predefined option and shake sensitivity. Most handlers
 * write straight to the shared static editor Util.prefsEditor and commit at once, and read current
 * values from Util.preferences. The recording-mode handler and the shake confirmation dialog keep
 * the "shake" flag, the enabled state of the isPredefined box and the remembered non-shake mode in
 * step, calling MyApplication.MangeShake after changes. Choosing a recording folder starts a
 * folder chooser whose answer comes back through onActivityResult, which stores the path. The
 * reset action and the "no" answer to the shake dialog finish and restart the activity so every
 * entry is rebuilt from the stored values.
 */
package com.zaldavo.callrecorderultimatepro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.daidalos.afiledialog.FileChooserActivity;

import java.io.File;

@SuppressWarnings("deprecation")
public class Settings extends PreferenceActivity
{
	/**
	 * Cleared on every onCreate and set to true whenever the notification checkbox is changed,
	 * whatever the new value or dialog answer.
	 */
	public static boolean changeNotificationStatusInSettings = false;
	/**
	 * Last recording mode other than "5", restored when the user declines shake recording; static,
	 * so it outlives a single instance.
	 */
	private static String preModeSaved;
	/**
	 * Static so onActivityResult can update the folder entry's summary after the chooser returns.
	 */
	private static Preference recordingPath;
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Any exception thrown inside the try below stops the remaining setup and only shows its
		// message in a toast; listeners attached before the failure stay active.
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		try
		{
			addPreferencesFromResource(R.xml.settings);

			// Must be assigned before any listener runs, since the hideCall, reset and folder
			// handlers call methods on this instance.
			util = new Util(this);

			changeNotificationStatusInSettings = false;

			// notification check box
			boolean notificationStatus = Util.preferences.getBoolean("notification", true);
			// The checkbox uses the key "notificationStatus", but the app state it drives is
			// written under a separate key, "notification".
			final CheckBoxPreference prefKey = (CheckBoxPreference) findPreference("notificationStatus");
			prefKey.setChecked(notificationStatus);
			// Returns true in every case, so the checkbox keeps the new value even while the
			// disable dialog is open.
			prefKey.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference pref, Object val)
				{
					changeNotificationStatusInSettings = true;
					if((Boolean) val)
					{
						Util.prefsEditor.putBoolean("notification", true).commit();
						Toast.makeText(Settings.this, getString(R.string.notification_enabled), Toast.LENGTH_LONG).show();
					}
					else
					{
						// Disabling is only written once the user answers: "yes" stores false,
						// "no" re-checks the box and stores true. If the dialog is dismissed
						// without a button, neither branch runs and "notification" keeps its
						// earlier value.
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								switch(which)
								{
									case DialogInterface.BUTTON_POSITIVE:
									{
										try
										{
											Util.prefsEditor.putBoolean("notification", false);
											Util.prefsEditor.commit();
											Toast.makeText(Settings.this, getString(R.string.notification_disabled),
											        Toast.LENGTH_LONG).show();
										}
										catch(Exception e){}
									}
									break;
									case DialogInterface.BUTTON_NEGATIVE:
									{
										prefKey.setChecked(true);
										Util.prefsEditor.putBoolean("notification", true);
										Util.prefsEditor.commit();
										Toast.makeText(Settings.this, getString(R.string.notification_enabled),
										        Toast.LENGTH_LONG).show();
									}
									break;
								}
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Settings.this, R.style.Theme_Dim));
						builder.setTitle(getString(R.string.warning_crash)).setIcon(android.R.drawable.ic_dialog_alert)
						        .setMessage(getString(R.string.crash_message))
						        .setPositiveButton(getString(R.string.yes), dialogClickListener)
						        .setNegativeButton(getString(R.string.no), dialogClickListener).show();
					}
					return true;
				}
			});

			Preference audioSourceKey = findPreference("audioSource");
			// Shows the audio-source warning only on the first click ever, using the persisted
			// isMessageDelivered flag; returns false so the click is not reported as consumed.
			audioSourceKey.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					boolean isMessageDelivered = Util.preferences.getBoolean("isMessageDelivered", false);
					if(!isMessageDelivered)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Settings.this, R.style.Theme_Dim));
						builder.setTitle(getString(R.string.warning)).setIcon(android.R.drawable.ic_dialog_alert)
						        .setMessage(getString(R.string.change_audio_source_message))
						        .setNeutralButton(getString(R.string.got_it), null).show();
						Util.prefsEditor.putBoolean("isMessageDelivered", true).commit();
					}
					return false;
				}
			});

			final CheckBoxPreference isPredefined = (CheckBoxPreference) findPreference("isPredefined");
			final ListPreference recordingMode = (ListPreference) findPreference("recordingMode");
			// recording mode
			String recordingModeSaved = Util.preferences.getString("recordingMode", "2");
			// Only modes other than "5" are remembered; a stored shake mode goes back to the
			// default "2" on "no".
			preModeSaved = recordingModeSaved.equalsIgnoreCase("5") ? "2" : recordingModeSaved;
			String displayMode;
			// Maps the stored mode code to its label; "0" to "4" have their own strings and any
			// other value, including "5", shows the shake label. Example: stored "3" gives the
			// always-ask summary and leaves isPredefined disabled.
			if(recordingModeSaved.equalsIgnoreCase("0"))
				displayMode = getString(R.string.record_all);
			else if(recordingModeSaved.equalsIgnoreCase("1"))
				displayMode = getString(R.string.ignore_all);
			else if(recordingModeSaved.equalsIgnoreCase("2"))
				displayMode = getString(R.string.ignore_contacts);
			else if(recordingModeSaved.equalsIgnoreCase("3"))
				displayMode = getString(R.string.always_ask);
			else if(recordingModeSaved.equalsIgnoreCase("4"))
				displayMode = getString(R.string.record_contacts);
			else
				displayMode = getString(R.string.record_on_shake);

			// The predefined option only makes sense for shake mode, so it is enabled only when
			// the stored mode is "5".
			if(recordingModeSaved.equalsIgnoreCase("5"))
				isPredefined.setEnabled(true);
			else
				isPredefined.setEnabled(false);

			recordingMode.setSummary(displayMode);
			// Updates the summary first, then handles shake mode. Returning true lets the list
			// store the chosen value, even when the shake dialog is still pending.
			recordingMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					String value = (String) newValue;
					String displayMode;
					if(value.equalsIgnoreCase("0"))
						displayMode = getString(R.string.record_all);
					else if(value.equalsIgnoreCase("1"))
						displayMode = getString(R.string.ignore_all);
					else if(value.equalsIgnoreCase("2"))
						displayMode = getString(R.string.ignore_contacts);
					else if(value.equalsIgnoreCase("3"))
						displayMode = getString(R.string.always_ask);
					else if(value.equalsIgnoreCase("4"))
						displayMode = getString(R.string.record_contacts);
					else
						displayMode = getString(R.string.record_on_shake);

					recordingMode.setSummary(displayMode);

					if(value.equalsIgnoreCase("5"))
					{
						// With confirmation turned on, the answer is awaited in a non-cancelable
						// dialog; with it off, shake is switched on straight away in the else
						// branch below.
						boolean showShakeConfirmation = Util.preferences.getBoolean("showShakeConfirmation", true);
						if(showShakeConfirmation)
						{
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									switch(which)
									{
										// "Shake support" button: turn shake on and enable the
										// predefined option.
										case DialogInterface.BUTTON_POSITIVE:
										{
											Util.prefsEditor.putBoolean("shake", true).commit();
											isPredefined.setEnabled(true);
										}
										break;
										// The negative button is labelled "do not show": it
										// accepts shake like the positive button and also stops
										// the dialog from appearing again.
										case DialogInterface.BUTTON_NEGATIVE:
										{
											Util.prefsEditor.putBoolean("shake", true).commit();
											isPredefined.setEnabled(true);
											Util.prefsEditor.putBoolean("showShakeConfirmation", false).commit();
										}
										break;
										// The neutral button is labelled "no": shake is turned off
										// and the stored mode is overwritten with preModeSaved.
										// The activity is then restarted so the list, which
										// already holds "5", is rebuilt from the restored value.
										case DialogInterface.BUTTON_NEUTRAL:
										{
											Util.prefsEditor.putBoolean("shake", false).commit();
											isPredefined.setEnabled(false);
											Util.prefsEditor.putString("recordingMode", preModeSaved).commit();
											String displayMode;
											if(preModeSaved.equalsIgnoreCase("0"))
												displayMode = getString(R.string.record_all);
											else if(preModeSaved.equalsIgnoreCase("1"))
												displayMode = getString(R.string.ignore_all);
											else if(preModeSaved.equalsIgnoreCase("2"))
												displayMode = getString(R.string.ignore_contacts);
											else if(preModeSaved.equalsIgnoreCase("3"))
												displayMode = getString(R.string.always_ask);
											else if(preModeSaved.equalsIgnoreCase("4"))
												displayMode = getString(R.string.record_contacts);
											else
												displayMode = getString(R.string.record_on_shake);

											recordingMode.setSummary(displayMode);
											Intent intent = getIntent();
											finish();
											startActivity(intent);
										}
										break;
									}
									// Runs after whichever button was pressed, so it sees the
									// updated "shake" flag.
									MyApplication.MangeShake();
								}
							};
							AlertDialog.Builder builder = new AlertDialog.Builder(
							        new ContextThemeWrapper(Settings.this, R.style.Theme_Dim));
							builder.setTitle(getString(R.string.shake_confirmation))
							        .setIcon(android.R.drawable.ic_dialog_alert)
							        .setMessage(getString(R.string.shake_confirmation_message))
							        .setPositiveButton(getString(R.string.shake_support), dialogClickListener)
							        .setNeutralButton(getString(R.string.no), dialogClickListener)
							        .setNegativeButton(getString(R.string.do_not_show), dialogClickListener)
							        .setCancelable(false).show();
						}
						else
						{
							Util.prefsEditor.putBoolean("shake", true).commit();
							isPredefined.setEnabled(true);
						}
					}
					else
					{
						// Any non-shake choice turns shake off and becomes the mode to return to
						// if shake is later declined.
						Util.prefsEditor.putBoolean("shake", false).commit();
						isPredefined.setEnabled(false);
						preModeSaved = value;
					}
					// On the dialog path this runs while the dialog is still open, before "shake"
					// has been updated by the answer.
					MyApplication.MangeShake();
					return true;
				}
			});

			final ListPreference playRecordingSize = (ListPreference) findPreference("playRecordingSize");
			// "-1" is the stored code for no size limit and is shown as the unlimited label; other
			// values are shown as stored.
			String playRecordingSizeString = Util.preferences.getString("playRecordingSize", "-1");
			if(playRecordingSizeString.equalsIgnoreCase("-1"))
				playRecordingSizeString = getString(R.string.unlimited);
			playRecordingSize.setSummary(playRecordingSizeString);
			playRecordingSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					String value = (String) newValue;
					if(value.equalsIgnoreCase("-1"))
						value = getString(R.string.unlimited);
					playRecordingSize.setSummary(value);
					return true;
				}
			});

			recordingPath = findPreference("recordingPath");
			// Falls back to Util.saveAtPath when no folder has been stored yet.
			String recordingPathSaved = Util.preferences.getString("recordingPath", Util.saveAtPath);
			recordingPath.setSummary(recordingPathSaved);
			recordingPath.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					// Opens the chooser in folder mode with request code 0; the result is handled
					// by onActivityResult, which does not check the request code.
					Intent intent = new Intent(Settings.this, FileChooserActivity.class);
					intent.putExtra(FileChooserActivity.INPUT_FOLDER_MODE, true);
					startActivityForResult(intent, 0);
					return true;
				}
			});

			final CheckBoxPreference hideCallKey = (CheckBoxPreference) findPreference("hideCall");
			hideCallKey.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					if((Boolean) newValue)
					{
						try
						{
							// The hideCall flag is stored only if creating the no-media file did
							// not throw; on error the user sees the message and the box stays
							// unchecked.
							util.createNoMediaFile(Settings.this);
							Util.prefsEditor.putBoolean("hideCall", true).commit();
						}
						catch(Exception e)
						{
							Toast.makeText(Settings.this, getString(R.string.error_occurred) + " " + e.getMessage(),
							        Toast.LENGTH_LONG).show();
							// Returning false rejects the change, so the checkbox does not become
							// checked.
							return false;
						}
					}
					else
					{
						// Unchecking deletes the no-media file before storing false; unlike the
						// checking branch, no exception is caught here.
						util.deleteNoMediaFile(Settings.this);
						Util.prefsEditor.putBoolean("hideCall", false).commit();
					}
					return true;
				}
			});
			final Preference resetKey = findPreference("resetDefaults");
			resetKey.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
					{
						@SuppressWarnings("deprecation")
						public void onClick(DialogInterface dialog, int which)
						{
							switch(which)
							{
								case DialogInterface.BUTTON_POSITIVE:
									try
									{
										// Each default is written and committed on its own; if an
										// exception occurs partway, the keys written so far stay
										// changed and the catch below hides the error.
										Util.prefsEditor.putBoolean("notification", true).commit();
										Util.prefsEditor.putBoolean("notificationStatus", true).commit();
										Util.prefsEditor.putBoolean("lightStatus", true).commit();
										Util.prefsEditor.putBoolean("vibrateStatus", false).commit();
										Util.prefsEditor.putBoolean("showNewRecordingNotification", true).commit();
										Util.prefsEditor.putBoolean("showImageNotification", true).commit();
										Util.prefsEditor.putString("audioSource", "1").commit();
										Util.prefsEditor.putString("encodingStyle", "MP3").commit();
										Util.prefsEditor.putString("quality", "8000").commit();

										// The recording path is reset only when a non-empty
										// default path exists; otherwise the current folder is
										// kept.
										if((Util.defaultSaveAtPath != null)
										        && !Util.defaultSaveAtPath.equalsIgnoreCase(""))
											Util.prefsEditor.putString("recordingPath", Util.defaultSaveAtPath)
											        .commit();
										Util.prefsEditor.putBoolean("externalPlayer", true).commit();
										try
										{
											// hideCall is set to true only if the no-media file
											// can be created; if creation fails its stored value
											// is left as it was.
											util.createNoMediaFile(Settings.this);
											Util.prefsEditor.putBoolean("hideCall", true).commit();
										}
										catch(Exception e)
										{
										}
										Util.prefsEditor.putString("recordingMode", "2").commit();
										Util.prefsEditor.putString("playRecordingSize", "-1").commit();
										Util.prefsEditor.putBoolean("isFastLoadingPlayList", false).commit();
										Util.prefsEditor.putBoolean("speakerONOrOFF", false).commit();
										Util.prefsEditor.putBoolean("increaseVolume", true).commit();
										Util.prefsEditor.putBoolean("playingVolume", true).commit();
										Util.prefsEditor.putBoolean("showPlayingVolumeUI", true).commit();
										Util.prefsEditor.putBoolean("exitPrompt", true).commit();
										Util.prefsEditor.putBoolean("showShakeConfirmation", true).commit();
										Util.prefsEditor.putBoolean("isPredefined", true).commit();
										Toast.makeText(Settings.this.getBaseContext(),
										        getString(R.string.success_restore_message), Toast.LENGTH_LONG)
										        .show();

										// The activity is restarted so every entry, including
										// summaries and enabled states, is rebuilt from the newly
										// written values.
										MyApplication.MangeShake();
										Intent intent = getIntent();
										finish();
										startActivity(intent);
									}
									catch(Exception e)
									{
									}
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									break;
							}
						}
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Settings.this, R.style.Theme_Dim));
					builder.setTitle(getString(R.string.restore_defaults)).setIcon(android.R.drawable.ic_dialog_alert)
					        .setMessage(getString(R.string.restore_message))
					        .setPositiveButton(getString(R.string.yes), dialogClickListener)
					        .setNegativeButton(getString(R.string.no), dialogClickListener).show();
					return true;
				}
			});

			// Calls MangeShake whenever the predefined box is clicked and returns false, so the
			// click is not reported as consumed.
			isPredefined.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					MyApplication.MangeShake();
					return false;
				}
			});

			final Preference sensibilityKey = findPreference("sensibility");
			sensibilityKey.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@SuppressLint("InflateParams")
				public boolean onPreferenceClick(Preference preference)
				{
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					ViewGroup seakBarLayout = (ViewGroup) inflater.inflate(R.layout.sensitivity_seek_bar_layout, null);

					final TextView sensibilityLabel = (TextView) seakBarLayout.findViewById(R.id.sensibility_label);

					SeekBar mSensibility = (SeekBar) seakBarLayout.findViewById(R.id.sensibility);

					// The stored value is the raw seek bar progress, default 20, and the label
					// shows (progress + 10) / 10. Example: 20 shows "3.0" and progress 0 shows
					// "1.0".
					final float sensibility = Util.preferences.getFloat("sensibility", 20);
					// The progress is set before the listener is attached, and only user changes
					// are handled, so opening the dialog writes nothing.
					mSensibility.setProgress((int) sensibility);
					updateSeekBarLabel(sensibilityLabel, String.format("%.1f", (sensibility + 10.0f) / 10.0f));

					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Settings.this, R.style.Theme_Dim));
					builder.setView(seakBarLayout);
					builder.setTitle(getString(R.string.sensibility)).setNegativeButton(getString(R.string.ok), null);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();

					// Each user move saves the raw progress at once and passes the scaled value,
					// with 1 as its second argument, to MyApplication.updateCustomShakeSettings;
					// the OK button only closes the dialog.
					mSensibility.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
					{
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
						{
							if(fromUser)
							{
								switch(seekBar.getId())
								{
									case R.id.sensibility:
										// Same scaling as the initial label: progress 5 gives 1.5.
										// String.format uses the default locale, so the decimal
										// separator may be a comma.
										float sensibility = (progress + 10) / 10.0f;
										updateSeekBarLabel(sensibilityLabel, String.format("%.1f", sensibility));
										MyApplication.updateCustomShakeSettings(sensibility, 1);
										Util.prefsEditor.putFloat("sensibility", progress).commit();
										break;
								}
							}
						}

						public void onStartTrackingTouch(SeekBar seekBar)
						{
						}

						public void onStopTrackingTouch(SeekBar seekBar)
						{
						}
					});

					return false;
				}// onPreferenceClick
			});
		}
		catch(Exception ex)
		{
			Toast.makeText(Settings.this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private Util util;

	/**
	 * Fills the label through a format string only for the sensibility label; a TextView with any
	 * other id is set to an empty string.
	 */
	private void updateSeekBarLabel(TextView textView, String title)
	{
		String text = "";
		switch(textView.getId())
		{
			case R.id.sensibility_label:
				text = getString(R.string.label_sensibility, title);
				break;
		}
		textView.setText(text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Stays empty, and nothing is stored, unless the chooser returned RESULT_OK with extras.
		String selectedPath = "";
		if(resultCode == Activity.RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			if(bundle != null)
			{
				if(bundle.containsKey(FileChooserActivity.OUTPUT_NEW_FILE_NAME))
				{
					// se creo un nuevo folder
					File folder = (File) bundle.get(FileChooserActivity.OUTPUT_FILE_OBJECT);
					String name = bundle.getString(FileChooserActivity.OUTPUT_NEW_FILE_NAME);
					// A newly created folder comes back as its parent plus a name, joined with
					// "/". Example: parent /sdcard/Rec and name Calls give /sdcard/Rec/Calls.
					selectedPath = folder.getAbsolutePath() + "/" + name;
				}
				else
				{ // se selecciono un path existente
					File file = (File) bundle.get(FileChooserActivity.OUTPUT_FILE_OBJECT);
					selectedPath = file.getAbsolutePath();
				}
			}
			if(!selectedPath.equalsIgnoreCase(""))
			{
				recordingPath.setSummary(selectedPath);
				// Updates the shared static path as well as the stored preference, so code reading
				// Util.saveAtPath sees the new folder without reloading.
				Util.saveAtPath = selectedPath;
				Util.prefsEditor.putString("recordingPath", Util.saveAtPath).commit();
				// hideCall defaults to true here, so a no-media file is created in the new folder
				// unless hiding was turned off; any failure to create it is ignored.
				boolean hideCall = Util.preferences.getBoolean("hideCall", true);

				if(hideCall)
				{
					try
					{
						util.createNoMediaFile(Settings.this);
					}
					catch(Exception e)
					{
					}
				}
			}
		}
	}
}
