package com.zaldavo.callrecorderultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Recording a call as the phone's call-state broadcasts and the shake drive it. */
public class CallRecordingTest extends AppTestCase {

	/**
	 * Sends the phone-state broadcast the receiver listens for; the number is added only when
	 * given.
	 */
	private void phone(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
		if (number != null)
			intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		app.sendBroadcast(intent);
		idle();
	}

	/** An incoming call from the number, answered. */
	private void answeredCall(String number) {
		phone(TelephonyManager.EXTRA_STATE_RINGING, number);
		// OFFHOOK carries no number; the receiver uses the call stored at RINGING.
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
	}

	/** The call that the recorder was started for, or null when none was started. */
	private String recordedCall() {
		// Consumes the next started service, so each start is seen once.
		Intent start = shadowOf(app).getNextStartedService();
		if (start == null)
			return null;
		assertEquals(CallRecorder.class.getName(), start.getComponent().getClassName());
		return start.getStringExtra("phoneNumber");
	}

	private void mode(String mode) {
		Util.prefsEditor.putString("recordingMode", mode).commit();
	}

	@Test
	public void recordAllRecordsIncomingCallUntilIdle() {
		// Mode 0 records every call.
		mode("0");
		// Audio source 4 is MediaRecorder.AudioSource.VOICE_CALL, which is checked below.
		Util.prefsEditor.putString("audioSource", "4").putString("encodingStyle", "AMR").putString("quality", "16000").commit();
		answeredCall("5551234");
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("INCOMING_5551234", start.getStringExtra("phoneNumber"));
		// Starting the recorder clears the stored call, so a repeated OFFHOOK starts nothing.
		assertEquals("", Util.preferences.getString("call", null));

		ServiceController<CallRecorder> service = Robolectric.buildService(CallRecorder.class, start).create().startCommand(0, 1);
		// The recorder field is private; reflection reaches it so its shadow can be checked.
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(service.get(), "recorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.VOICE_CALL, recorder.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
		assertEquals(16000, recorder.getAudioSamplingRate());
		File output = new File(recorder.getOutputPath());
		assertEquals(folder, output.getParentFile());
		// The name is the call, then the date and time, then .amr for the AMR setting.
		assertTrue(output.getName(), output.getName().matches("INCOMING_5551234_\\d{8}_\\d{6}\\.amr"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification preference is on when unset.
		assertEquals(1, shadowOf(notifications).size());

		phone(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(CallRecorder.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Under Robolectric stopService is only recorded, so the service is destroyed through its
		// controller.
		service.destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertEquals(0, shadowOf(notifications).size());
		// One finished recording counts as one unseen.
		assertEquals(1, Util.preferences.getInt("notViewedRecordingCount", 0));
	}

	@Test
	public void callIsKeptWithItsDirection() {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5559876"));
		idle();
		assertEquals("OUTGOING_5559876", Util.preferences.getString("call", ""));

		// No incoming number stores INCOMING_UNKNOWN, replacing the outgoing call.
		phone(TelephonyManager.EXTRA_STATE_RINGING, null);
		assertEquals("INCOMING_UNKNOWN", Util.preferences.getString("call", ""));
	}

	@Test
	public void ignoreContactsSkipsListedNumber() {
		// No mode is set, so this checks that the default mode skips ignored numbers.
		new Util(app).InsertIgnoreNumbers(app, "5551234");
		answeredCall("5551234");
		assertNull(recordedCall());
		// Ends the call, so the next one starts with no stored call.
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);

		answeredCall("5559876");
		assertEquals("INCOMING_5559876", recordedCall());
	}

	@Test
	public void recordOnlyContactsRecordsListedNumber() {
		// Mode 4 records only listed numbers.
		mode("4");
		new Util(app).InsertRecordingNumbers(app, "5551234");
		answeredCall("5559876");
		assertNull(recordedCall());
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);

		answeredCall("5551234");
		assertEquals("INCOMING_5551234", recordedCall());
	}

	@Test
	public void alwaysAskRecordsOnYes() {
		// Mode 3 asks first, and nothing records until the answer.
		mode("3");
		answeredCall("5551234");
		assertNull(recordedCall());
		Intent ask = nextStartedActivity();
		assertEquals(MessageDialog.class.getName(), ask.getComponent().getClassName());
		assertEquals("INCOMING_5551234", ask.getStringExtra("callNumber"));

		MessageDialog dialog = Robolectric.buildActivity(MessageDialog.class, ask).setup().get();
		// The dialog uses a system alert window, so it can show above other apps.
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, MessageDialog.dialog.getWindow().getAttributes().type);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("INCOMING_5551234", recordedCall());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void recorderOffOrIgnoreAllRecordNothing() {
		mode("0");
		// With the recorder off, the receiver returns before storing the call.
		Util.prefsEditor.putBoolean("recorderStatus", false).commit();
		answeredCall("5551234");
		assertNull(recordedCall());
		assertEquals("", Util.preferences.getString("call", ""));

		// Mode 1 stores the call but records nothing.
		mode("1");
		Util.prefsEditor.putBoolean("recorderStatus", true).commit();
		answeredCall("5551234");
		assertNull(recordedCall());
	}

	/** Shakes the phone with this force, in g, along one axis. */
	private void shake(Sensor accelerometer, float g) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0, 0, g * SensorManager.GRAVITY_EARTH }).build());
	}

	private Sensor shakeMode() {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		// Mode 5 is the mode the shake listener records in.
		mode("5");
		Util.prefsEditor.putBoolean("shake", true).commit();
		MyApplication.MangeShake();
		answeredCall("5551234");
		return accelerometer;
	}

	@Test
	public void shakeDuringCallRecordsIt() {
		Sensor accelerometer = shakeMode();
		assertNull(recordedCall());
		// 2.5 g is below the predefined 3 g threshold, so nothing records; 3.5 g is above it.
		shake(accelerometer, 2.5f);
		assertNull(recordedCall());
		shake(accelerometer, 3.5f);
		assertEquals("INCOMING_5551234", recordedCall());

		Util.prefsEditor.putBoolean("shake", false).commit();
		MyApplication.MangeShake();
		// Turning shake off unregisters the listener.
		assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
	}

	@Test
	public void customSensibilitySetsShakeStrength() {
		// Sensibility 0 gives a threshold of (0 + 10) / 10 = 1.0 g, so the 1.5 g shake below
		// records.
		Util.prefsEditor.putBoolean("isPredefined", false).putFloat("sensibility", 0).commit();
		Sensor accelerometer = shakeMode();
		shake(accelerometer, 1.5f);
		assertEquals("INCOMING_5551234", recordedCall());
	}

	@Test
	public void shakeWithoutAccelerometerIsRefused() {
		// No accelerometer was added, so the default sensor is null.
		Util.prefsEditor.putBoolean("shake", true).commit();
		MyApplication.MangeShake();
		idle();
		assertEquals(app.getString(R.string.not_shake_support), ShadowToast.getTextOfLatestToast());
	}
}
