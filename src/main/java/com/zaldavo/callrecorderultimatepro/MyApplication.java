package com.zaldavo.callrecorderultimatepro;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The application: loads Util's preferences at start and runs the shake detector of the
 * record-on-shake mode, which records the current call once the phone is shaken hard enough.
 */
public class MyApplication extends Application implements SensorEventListener {
	private static MyApplication instance;
	/** Shake strength in g that counts as a shake, and the shakes that start a recording. */
	private static float shakeThreshold = 3.0f;
	private static int shakeCount = 1;
	private static int shakes = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		new Util(this);
		MangeShake();
	}

	/**
	 * Listens to the accelerometer while the preference shake is true, with the predefined
	 * strength or the stored sensibility, and stops listening when it is false.
	 */
	public static void MangeShake() {
		SensorManager sensorManager = (SensorManager) instance.getSystemService(Context.SENSOR_SERVICE);
		// Unregistering first keeps repeated calls from registering twice and turns detection off
		// when shake is false.
		sensorManager.unregisterListener(instance);
		if (!Util.preferences.getBoolean("shake", false))
			return;
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer == null) {
			Util.showToast(instance, instance.getString(R.string.not_shake_support));
			return;
		}
		if (Util.preferences.getBoolean("isPredefined", true))
			updateCustomShakeSettings(3.0f, 1);
		else
			updateCustomShakeSettings((Util.preferences.getFloat("sensibility", 20) + 10) / 10.0f, 1);
		sensorManager.registerListener(instance, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}

	public static void updateCustomShakeSettings(float sensibility, int count) {
		shakeThreshold = sensibility;
		shakeCount = count;
		// Resets the count so shakes under the old settings don't carry over.
		shakes = 0;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		// Readings are divided by gravity, so a phone at rest reads about 1 and only a total above
		// the threshold counts.
		if (Math.sqrt(x * x + y * y + z * z) <= shakeThreshold || ++shakes < shakeCount)
			return;
		shakes = 0;
		String call = Util.preferences.getString("call", "");
		// A shake records only while a call is stored and only in record-on-shake mode.
		if (!call.equals("") && Util.preferences.getString("recordingMode", "2").equals(String.valueOf(Util.RECORD_ON_SHAKE)))
			MessageDialog.startService(this, call);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
