package com.zaldavo.callrecorderultimatepro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.IBinder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records one call into Util.saveAtPath as <call>_<yyyyMMdd>_<HHmmss>.<ext>, where the call is
 * "INCOMING_<number>" or "OUTGOING_<number>" from the phoneNumber extra. MessageDialog.startService
 * starts it and CallReceiver stops it when the call ends.
 */
public class CallRecorder extends Service {
	/**
	 * Shared by notify and cancel, so the call-in-progress notice is removed when the recording
	 * ends.
	 */
	private static final int NOTIFICATION_ID = 1;
	private MediaRecorder recorder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start during the same call keeps the recording that runs.
		if (recorder != null || intent == null)
			return START_NOT_STICKY;
		new Util(this);
		// Any value other than AMR, case ignored, takes the MPEG-4 and AAC branch below.
		boolean amr = Util.preferences.getString("encodingStyle", "MP3").equalsIgnoreCase("AMR");
		File folder = new File(Util.saveAtPath);
		if (!folder.exists())
			folder.mkdirs();
		String fileName = intent.getStringExtra("phoneNumber") + "_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + (amr ? ".amr" : ".mp3");
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs the source, then the output format, then the encoder, rate and
			// file, and prepare before start; another order throws. The source is a
			// MediaRecorder.AudioSource value stored as text; 1 is MIC, 4 is VOICE_CALL.
			recorder.setAudioSource(Integer.parseInt(Util.preferences.getString("audioSource", "1")));
			if (amr) {
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			} else {
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}
			// Sampling rate in Hz, 8000 when unset.
			recorder.setAudioSamplingRate(Integer.parseInt(Util.preferences.getString("quality", "8000")));
			recorder.setOutputFile(new File(folder, fileName).getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// Releasing and clearing the recorder lets a later start try again and keeps onDestroy
			// from stopping it.
			recorder.release();
			recorder = null;
			Util.showToast(this, getString(R.string.error_recording_failed));
			stopSelf();
			return START_NOT_STICKY;
		}

		if (Util.preferences.getBoolean("speakerONOrOFF", false))
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(true);
		if (Util.preferences.getBoolean("notification", true)) {
			Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_recording)
					.setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.call_in_progress))
					.setOngoing(true).build();
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Only a recording that started resets the speaker, removes the notice and is counted.
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop throws when nothing was captured; the recorder is released all the same.
			}
			recorder.release();
			recorder = null;
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
			// Counted as unseen until the play list is opened.
			int notViewed = Util.preferences.getInt("notViewedRecordingCount", 0);
			Util.prefsEditor.putInt("notViewedRecordingCount", notViewed + 1).commit();
		}
		super.onDestroy();
	}
}
