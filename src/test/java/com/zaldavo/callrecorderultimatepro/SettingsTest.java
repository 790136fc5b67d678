/*
 * Drives the Settings preference screen and the handlers behind its keys. tap() finds a preference
 * by its key among the list adapter's items, clicks that row, then idles so any dialog or started
 * activity appears. The tests then check Util.preferences, Util.saveAtPath, summaries, toasts and
 * files in the recordings folder.
 */
package com.zaldavo.callrecorderultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.preference.Preference;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the handlers of its preferences. */
public class SettingsTest extends AppTestCase {

	private Settings open() {
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	/** Taps the preference with this key in the settings list. */
	private void tap(Settings settings, String key) {
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		// Each adapter item is a Preference. Matching by key keeps the tests independent of order
		// and categories.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		// A key with no row fails the test with the key named in the message.
		throw new AssertionError("no preference " + key);
	}

	@Test
	public void noToShakeModeRestoresEarlierMode() {
		// Mode "4" is stored first, as the earlier mode to restore.
		Util.prefsEditor.putString("recordingMode", "4").commit();
		Settings settings = open();
		tap(settings, "recordingMode");
		// Item 5 is stored at once as "5", and the shake confirmation opens after it.
		shadowOf(latestDialog()).clickOnItem(5);
		idle();
		assertEquals("5", Util.preferences.getString("recordingMode", ""));

		assertEquals(settings.getString(R.string.shake_confirmation), dialogTitle());
		// The neutral button restores "4" and turns shake off. It also restarts the screen:
		// Settings finishes and starts Settings again.
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("4", Util.preferences.getString("recordingMode", ""));
		assertFalse(Util.preferences.getBoolean("shake", true));
		assertTrue(settings.isFinishing());
		assertEquals(Settings.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void yesToShakeModeTurnsShakeOn() {
		Settings settings = open();
		tap(settings, "recordingMode");
		shadowOf(latestDialog()).clickOnItem(5);
		idle();
		// The positive answer turns shake on and enables the isPredefined preference.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Util.preferences.getBoolean("shake", false));
		assertTrue(settings.findPreference("isPredefined").isEnabled());
	}

	@Test
	public void recordingFolderComesFromChooser() {
		File calls = new File(Environment.getExternalStorageDirectory(), "Calls");
		calls.mkdirs();
		Settings settings = open();
		tap(settings, "recordingPath");
		// The recording path is chosen through a result request. The reply from chooseFolder names
		// the "Calls" folder.
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();

		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, chooseFolder(request.intent, "Calls"));

		// The chosen path goes to three places, the preference, Util.saveAtPath and the summary. A
		// .nomedia file is also created inside the folder.
		assertEquals(calls.getAbsolutePath(), Util.preferences.getString("recordingPath", ""));
		assertEquals(calls.getAbsolutePath(), Util.saveAtPath);
		assertEquals(calls.getAbsolutePath(), settings.findPreference("recordingPath").getSummary().toString());
		assertTrue(new File(calls, ".nomedia").exists());
	}

	@Test
	public void hideRecordingsRemovesAndCreatesNoMedia() throws Exception {
		File noMedia = new File(folder, ".nomedia");
		// The folder starts with .nomedia. The first tap turns hideCall off and removes the file,
		// and the second tap recreates it.
		noMedia.createNewFile();
		Settings settings = open();
		tap(settings, "hideCall");
		assertFalse(noMedia.exists());
		assertFalse(Util.preferences.getBoolean("hideCall", true));

		tap(settings, "hideCall");
		assertTrue(noMedia.exists());
		assertTrue(Util.preferences.getBoolean("hideCall", false));
	}

	@Test
	public void restoreDefaultsWritesDefaults() {
		// Every value here differs from its default, so each assertion after the reset proves a
		// write.
		Util.prefsEditor.putString("recordingMode", "0").putString("quality", "44100").putString("encodingStyle", "AMR")
				.putBoolean("externalPlayer", false).putBoolean("exitPrompt", false)
				.putString("recordingPath", "/elsewhere").commit();
		Settings settings = open();
		tap(settings, "resetDefaults");
		answer(AlertDialog.BUTTON_POSITIVE);

		assertEquals("2", Util.preferences.getString("recordingMode", ""));
		assertEquals("8000", Util.preferences.getString("quality", ""));
		assertEquals("MP3", Util.preferences.getString("encodingStyle", ""));
		assertTrue(Util.preferences.getBoolean("externalPlayer", false));
		assertTrue(Util.preferences.getBoolean("exitPrompt", false));
		assertEquals(Util.defaultSaveAtPath, Util.preferences.getString("recordingPath", ""));
		assertEquals(settings.getString(R.string.success_restore_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sensibilityBarStoresItsProgress() {
		Settings settings = open();
		tap(settings, "sensibility");
		SeekBar bar = (SeekBar) latestDialog().findViewById(R.id.sensibility);
		TextView label = (TextView) latestDialog().findViewById(R.id.sensibility_label);
		// The bar opens at progress 20.
		assertEquals(20, bar.getProgress());

		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// The progress is stored as a float. The label shows (progress + 10) / 10 with one
		// decimal: a progress of 21 shows 3.1.
		assertEquals((float) bar.getProgress(), Util.preferences.getFloat("sensibility", 0), 0);
		assertEquals(settings.getString(R.string.label_sensibility,
				String.format("%.1f", (bar.getProgress() + 10) / 10.0f)), label.getText().toString());
	}
}
