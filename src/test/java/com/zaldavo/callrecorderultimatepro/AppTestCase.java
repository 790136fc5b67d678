package com.zaldavo.callrecorderultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ar.com.daidalos.afiledialog.FileChooserActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Common ground of the app's tests: a fresh recording folder and helpers to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected Application app;
	protected File folder;

	@Before
	public void setUpRecordingFolder() {
		app = RuntimeEnvironment.getApplication();
		// Constructing Util sets up the static preferences the tests read and write.
		new Util(app);
		// Util keeps the folder in a static field, which outlives one test's storage.
		folder = new File(Environment.getExternalStorageDirectory(), "CallRecorderUltimatePro");
		folder.mkdirs();
		Util.saveAtPath = folder.getAbsolutePath();
	}

	/** Writes a recording under the app's name scheme, last modified at its own time stamp. */
	protected File recording(String call, String stamp) throws Exception {
		File file = new File(folder, call + "_" + stamp + ".mp3");
		file.createNewFile();
		// The stamp has the yyyyMMdd_HHmmss form that CallRecorder puts in names.
		file.setLastModified(new SimpleDateFormat("yyyyMMdd_HHmmss").parse(stamp).getTime());
		return file;
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's worker threads run and idles the main looper until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of 10 ms, about five seconds, before the test fails.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.call())
				return;
			// The sleep gives worker threads time to post their results.
			Thread.sleep(10);
		}
		fail("the screen did not settle");
	}

	protected AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The title of the latest dialog. */
	protected String dialogTitle() {
		return shadowOf(latestDialog()).getTitle().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Presses one of the latest dialog's buttons. */
	protected void answer(int which) {
		latestDialog().getButton(which).performClick();
		// Idles so the button's effects have run before the caller checks them.
		idle();
	}

	/** Runs the folder chooser that the intent starts: enters each named folder, then Select. */
	protected Intent chooseFolder(Intent intent, String... path) {
		assertEquals(FileChooserActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra(FileChooserActivity.INPUT_FOLDER_MODE, false));
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();
		// This relies on FileChooserActivity's layout: the root's second child is the file list
		// and its third the Select button.
		ViewGroup layout = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		ListView list = (ListView) layout.getChildAt(1);
		for (String name : path) {
			@SuppressWarnings("unchecked")
			int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition(name);
			// getPosition returns -1 for a name that is not in the list.
			list.performItemClick(null, position, position);
		}
		layout.getChildAt(2).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		return shadowOf(chooser).getResultIntent();
	}

	protected Intent nextStartedActivity() {
		// Each call takes the next intent off the queue, so later checks see only newer starts.
		return shadowOf(app).getNextStartedActivity();
	}
}
