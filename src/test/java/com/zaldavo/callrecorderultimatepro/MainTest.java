/*
 * Drives Main, the home screen, through Robolectric. It covers the first-launch chain
 * (introduction, verification checklist, speaker question), the recorder and notification toggles,
 * and every menu button. Most tests start from home(), which stores the flags that skip the launch
 * dialogs. press() clicks a button and then advances the main looper past the press delay. Results
 * are read from Util.preferences, the latest dialog or toast, or the next started intent.
 */
package com.zaldavo.callrecorderultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: first-launch dialogs, the two toggles and the menu buttons. */
public class MainTest extends AppTestCase {

	/** The home screen after its first launch and verification, so no dialog opens with it. */
	private Main home() {
		// Both flags must be committed before setup(). Otherwise Main opens the introduction or
		// the warning dialog, and answer() would respond to the wrong dialog.
		Util.prefsEditor.putBoolean("firstTime", false).putBoolean("isConditionVerified", true).commit();
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/** Presses a menu button; its action follows the 100 ms press animation. */
	private void press(Main main, int buttonId) {
		main.findViewById(buttonId).performClick();
		// The action runs 100 ms after the click. Without this idle, nextStartedActivity and
		// latestDialog would see nothing yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void firstLaunchLeadsThroughVerificationToSpeakerQuestion() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The neutral button of the introduction leads on to the verification checklist.
		answer(AlertDialog.BUTTON_NEUTRAL);

		AlertDialog verification = latestDialog();
		Button ok = verification.getButton(AlertDialog.BUTTON_POSITIVE);
		// Checking items 0 to 2 is not enough. OK turns on only once item 3 is also checked, turns
		// off when item 3 is unchecked, and turns on again when it is rechecked.
		for (int i = 0; i < 3; i++)
			shadowOf(verification).clickOnItem(i);
		assertFalse(ok.isEnabled());
		shadowOf(verification).clickOnItem(3);
		assertTrue(ok.isEnabled());
		shadowOf(verification).clickOnItem(3);
		assertFalse(ok.isEnabled());
		shadowOf(verification).clickOnItem(3);
		ok.performClick();
		// Idling lets the speaker question open after verification is saved.
		idle();
		assertTrue(Util.preferences.getBoolean("isConditionVerified", false));

		assertEquals(main.getString(R.string.speaker_on_heading), dialogTitle());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Util.preferences.getBoolean("speakerONOrOFF", false));
	}

	@Test
	public void cancelledVerificationReturnsOnNextStart() {
		Robolectric.buildActivity(Main.class).setup();
		answer(AlertDialog.BUTTON_NEUTRAL);
		// The negative button leaves the verification flag unset, so the next Main created shows
		// the warning dialog again.
		answer(AlertDialog.BUTTON_NEGATIVE);

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(main.getString(R.string.warning), dialogTitle());
	}

	@Test
	public void recorderToggleStoresStatus() {
		Main main = home();
		((android.view.View) main.findViewById(R.id.toggleButton1).getParent()).performClick();
		assertFalse(Util.preferences.getBoolean("recorderStatus", true));
		assertEquals(main.getString(R.string.recorder_deactivated), ShadowToast.getTextOfLatestToast());

		// Clicking the toggle itself flips the status back on.
		main.findViewById(R.id.toggleButton1).performClick();
		assertTrue(Util.preferences.getBoolean("recorderStatus", false));
	}

	@Test
	public void notificationIconAsksBeforeTurningOff() {
		Main main = home();
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.toggleNotification);
		toggle.performClick();
		assertEquals(main.getString(R.string.warning_crash), dialogTitle());
		// Turning the notification icon off needs confirming. The negative answer keeps both the
		// toggle and the stored flag on, and only the positive answer clears them.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(toggle.isChecked());
		assertTrue(Util.preferences.getBoolean("notification", false));

		toggle.performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(toggle.isChecked());
		assertFalse(Util.preferences.getBoolean("notification", true));
	}

	@Test
	public void aboutShowsVersion() {
		Main main = home();
		press(main, R.id.btn_about);
		// The message is the app name, the version in parentheses and the about text, joined with
		// nothing between them.
		assertEquals(main.getString(R.string.app_name) + "(1.0)" + main.getString(R.string.about_message),
				((ShadowAlertDialog) shadowOf(latestDialog())).getMessage().toString());
	}

	@Test
	public void exitPromptRatesOnceThenOffersMoreApps() {
		Main main = home();
		press(main, R.id.btn_exit);
		// On the first exit, the neutral button opens the app's own store page and Main finishes.
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("https://play.google.com/store/apps/details?id=com.zaldavo.callrecorderultimatepro",
				nextStartedActivity().getDataString());
		assertTrue(main.isFinishing());

		main = home();
		press(main, R.id.btn_exit);
		// On a later exit the neutral button reads more apps, so the store page is offered only
		// once.
		assertEquals(main.getString(R.string.more_apps),
				latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Util.moreAppsAddress, nextStartedActivity().getDataString());
	}

	@Test
	public void exitPromptYesAndDoNotShow() {
		Main main = home();
		press(main, R.id.btn_exit);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		// Leaving with yes keeps the prompt turned on.
		assertTrue(Util.preferences.getBoolean("exitPrompt", true));

		main = home();
		main.onBackPressed();
		// The negative button is do-not-show-again: it stores exitPrompt as false.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(Util.preferences.getBoolean("exitPrompt", true));

		// Without the prompt, back leaves with no dialog.
		main = home();
		// ShadowDialog keeps every dialog shown during the test, so an unchanged count proves that
		// back opened none.
		int dialogs = ShadowDialog.getShownDialogs().size();
		main.onBackPressed();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void passwordAndMoreAppsOpenStoreLinks() {
		Main main = home();
		press(main, R.id.btn_password);
		Intent password = nextStartedActivity();
		// The password button opens Util.passwordProtectionAppLock with a VIEW intent.
		assertEquals(Intent.ACTION_VIEW, password.getAction());
		assertEquals(Util.passwordProtectionAppLock, password.getDataString());

		press(main, R.id.btn_more_apps);
		assertEquals(Util.moreAppsAddress, nextStartedActivity().getDataString());
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		Main main = home();
		int[] buttons = { R.id.btn_settings, R.id.btn_file_play, R.id.btn_file_delete, R.id.btn_ignore_contacts,
				R.id.btn_recording_contacts, R.id.btn_show_memory_status };
		Class<?>[] screens = { Settings.class, PlayRecordings.class, DeleteRecordings.class, IgnoreContactsActivity.class,
				RecordOnlyContactsActivity.class, ShowMemoryStausActivity.class };
		// buttons and screens are parallel arrays: entry i of one goes with entry i of the other.
		// Each press must start exactly the screen listed at the same index.
		for (int i = 0; i < buttons.length; i++) {
			press(main, buttons[i]);
			assertEquals(screens[i].getName(), nextStartedActivity().getComponent().getClassName());
		}
	}
}
