package com.zaldavo.callrecorderultimatepro;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Internal player for one recording, opened by SelectedContactActivity with the extras filePath
 * and fileName when the external player is off. A file the player can't open closes the screen.
 */
public class PlayMedia extends Activity {
	private MediaPlayer mediaPlayer;
	private Button buttonPlayStop;
	private SeekBar seekBar;
	private TextView currentPosition;
	private Util util;
	private final Handler handler = new Handler();

	/** Moves the seek bar and the position text along while the player plays. */
	private final Runnable updatePosition = new Runnable() {
		public void run() {
			showPosition();
			// Stops rescheduling once playback pauses or ends; the play button posts it again.
			if (mediaPlayer.isPlaying())
				handler.postDelayed(this, 200);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_layout);
		util = new Util(this);
		((TextView) findViewById(R.id.fileName)).setText(getIntent().getStringExtra("fileName"));
		buttonPlayStop = (Button) findViewById(R.id.buttonPlayStop);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		currentPosition = (TextView) findViewById(R.id.currentPosition);

		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(getIntent().getStringExtra("filePath"));
			mediaPlayer.prepare();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.error_file_damage), Toast.LENGTH_LONG).show();
			// finish still leads to onDestroy, which releases this player.
			finish();
			return;
		}
		// The bar runs in milliseconds, the texts in whole seconds.
		seekBar.setMax(mediaPlayer.getDuration());
		((TextView) findViewById(R.id.audioDuration)).setText(util.getDurationString(mediaPlayer.getDuration() / 1000));
		showPosition();

		buttonPlayStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					buttonPlayStop.setText(R.string.play_str);
				} else {
					mediaPlayer.start();
					buttonPlayStop.setText(R.string.pause_str);
					handler.post(updatePosition);
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				buttonPlayStop.setText(R.string.play_str);
				showPosition();
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only user drags seek; showPosition's own setProgress must not move the player.
				if (fromUser) {
					mediaPlayer.seekTo(progress);
					currentPosition.setText(util.getDurationString(progress / 1000));
				}
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
	}

	private void showPosition() {
		int position = mediaPlayer.getCurrentPosition();
		seekBar.setProgress(position);
		currentPosition.setText(util.getDurationString(position / 1000));
	}

	@Override
	public void onDestroy() {
		// The pending update is removed before release, since it calls the player.
		handler.removeCallbacks(updatePosition);
		mediaPlayer.release();
		super.onDestroy();
	}
}
