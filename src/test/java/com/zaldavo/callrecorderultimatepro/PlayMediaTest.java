/*
 * Tests the internal player, PlayMedia, on a recording file. ShadowMediaPlayer media info gives
 * the file a length, so playback can be advanced by idling the main looper. play(File) starts the
 * player with the filePath and fileName extras. play(int) first registers a duration for a new
 * recording. Positions are shown as mm:ss.
 */
package com.zaldavo.callrecorderultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.SeekBar;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The internal player. */
public class PlayMediaTest extends AppTestCase {

	/**
	 * If no media info was registered for the file, the shadow player cannot prepare it;
	 * unreadableFileShowsErrorAndCloses relies on this.
	 */
	private PlayMedia play(File file) {
		Intent intent = new Intent(app, PlayMedia.class).putExtra("filePath", file.getAbsolutePath())
				.putExtra("fileName", file.getName());
		return Robolectric.buildActivity(PlayMedia.class, intent).setup().get();
	}

	/** Opens the player on a recording whose media info gives it this length. */
	private PlayMedia play(int durationMillis) throws Exception {
		File file = recording("INCOMING_5551234", "20261212_101500");
		// The media info is keyed by the file's absolute-path data source. It must be added before
		// the activity sets that source, or the file counts as unreadable.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
		return play(file);
	}

	@Test
	public void playsAndPausesWithPositionFollowing() throws Exception {
		PlayMedia player = play(65000);
		assertEquals("INCOMING_5551234_20261212_101500.mp3", text(player, R.id.fileName));
		// 65000 ms is 1 minute 5 seconds, which shows as "01:05".
		assertEquals("01:05", text(player, R.id.audioDuration));

		Button button = (Button) player.findViewById(R.id.buttonPlayStop);
		button.performClick();
		assertEquals(player.getString(R.string.pause_str), button.getText().toString());
		// While playing, three seconds of looper time move the shown position to 00:03.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:03", text(player, R.id.currentPosition));

		button.performClick();
		assertEquals(player.getString(R.string.play_str), button.getText().toString());
		// Once paused, another three seconds leave the position at 00:03.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:03", text(player, R.id.currentPosition));
	}

	@Test
	public void draggedBarSeeksAndEndShowsPlayAgain() throws Exception {
		PlayMedia player = play(10000);
		SeekBar bar = (SeekBar) player.findViewById(R.id.seekBar);
		// On a 10000 ms file, ten DPAD-right steps move the position half way, to 00:05.
		for (int i = 0; i < 10; i++)
			bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals("00:05", text(player, R.id.currentPosition));

		Button button = (Button) player.findViewById(R.id.buttonPlayStop);
		button.performClick();
		// Starting from 5 s, six seconds of play pass the 10 s end. Completion turns the button
		// back to play and leaves the position at 00:10.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(player.getString(R.string.play_str), button.getText().toString());
		assertEquals("00:10", text(player, R.id.currentPosition));
	}

	@Test
	public void unreadableFileShowsErrorAndCloses() throws Exception {
		// No media info is registered here, so preparing fails: the damage toast shows and the
		// player finishes.
		PlayMedia player = play(recording("INCOMING_5551234", "20261212_101500"));
		assertTrue(player.isFinishing());
		assertEquals(player.getString(R.string.error_file_damage), ShadowToast.getTextOfLatestToast());
	}
}
