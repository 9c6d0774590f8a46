/*
 * Registers for both sensors when created and unregisters when destroyed, keeping the latest
 * reading of each in its arrays. Once both have reported, every event from either sensor turns the
 * pair into a rotation matrix and then an azimuth, which is broadcast. The service cannot be
 * bound; it only broadcasts.
 */
package at.zenvebex.android.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import at.zenvebex.android.data.Default;
import at.zenvebex.android.ui.Waypoint;

/**
 * Reads the accelerometer and the magnetic field while it runs and broadcasts the device's
 * heading (degrees from north, 0 to 360) as Default.COMPAS_SERVICE.
 * Started and stopped by Utils.startCompasSensorService / stopCompasSensorService.
 */
public class CompasSensorService extends Service implements SensorEventListener {
	private SensorManager sensorManager;
	private final float[] gravity = new float[3];
	private final float[] geomagnetic = new float[3];
	/**
	 * The flags stay false until each sensor's first reading, so no heading is computed from an
	 * empty vector.
	 */
	private boolean hasGravity;
	private boolean hasGeomagnetic;

	@Override
	public void onCreate() {
		super.onCreate();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (sensorManager != null) {
			Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			// A device lacking one sensor registers only the other; the flags then never both
			// become true and no heading is ever sent.
			if (accelerometer != null) {
				sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
			}
			if (magnetic != null) {
				sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			System.arraycopy(event.values, 0, gravity, 0, 3);
			hasGravity = true;
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			System.arraycopy(event.values, 0, geomagnetic, 0, 3);
			hasGeomagnetic = true;
		}

		if (hasGravity && hasGeomagnetic) {
			float[] rotation = new float[9];
			// When getRotationMatrix returns false, this event brings no broadcast.
			if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
				float[] orientation = new float[3];
				SensorManager.getOrientation(rotation, orientation);
				// orientation[0] is the azimuth in radians from -pi to pi; adding 360 and taking
				// the remainder maps -90 degrees to 270 and leaves 45 as 45.
				float heading = ((float) Math.toDegrees(orientation[0]) + 360f) % 360f;

				Intent intent = new Intent(Default.COMPAS_SERVICE);
				intent.putExtra(Waypoint.EXTRA_COMPAS_HEADING, heading);
				sendBroadcast(intent);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
