/*
 * Gets the launcher intent from the package manager, checks that it targets Main, and builds Main
 * from it. It then checks the state of a fresh start: both toggles are on, the play label is set
 * and the introduction is showing.
 */
package com.zaldavo.callrecorderultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts the app as the launcher does and checks its home screen. */
public class StartTest extends AppTestCase {

	@Test
	public void launcherStartsHomeScreen() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Main.class.getName(), launch.getComponent().getClassName());

		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();

		// With nothing stored yet, the recorder and the notification icon both start out on.
		assertTrue(((ToggleButton) main.findViewById(R.id.toggleButton1)).isChecked());
		assertTrue(((ToggleButton) main.findViewById(R.id.toggleNotification)).isChecked());
		assertEquals(main.getString(R.string.play_recordings_text), text(main, R.id.playFiles));
		// The first launch greets with the introduction.
		assertEquals(main.getString(R.string.first_information), dialogTitle());
	}
}
