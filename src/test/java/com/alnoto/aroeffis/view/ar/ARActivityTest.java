/*
 * Builds ARActivity under Robolectric with a fixed camera field of view, shadow accelerometer and
 * magnetometer sensors, and one simulated GPS fix, then checks which stations its draw view holds
 * and labels. The setup clears the model singleton, grants location access, registers the sensors
 * and writes the camera angles before the activity is built. Only after that does it feed the fix
 * and run the main looper. Each test sends one pair of sensor readings through turnPhone before it
 * reads labels, and drawnLabels finds labels by drawing the view onto a canvas that records text
 * instead of painting it.
 */
package com.alnoto.aroeffis.view.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alnoto.aroeffis.R;
import com.alnoto.aroeffis.entity.Station;
import com.alnoto.aroeffis.model.ModelFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ARActivityTest {
    /**
     * Matches a whole label of the form "name (Nm)" and captures the name, so "Stephansplatz
     * (120m)" gives "Stephansplatz". Text without a whole-number metre count in brackets, such as
     * one ending in "(1.5m)", does not match and is not counted.
     */
    private static final Pattern LABEL = Pattern.compile("(.+) \\(\\d+m\\)");

    private ARActivity activity;
    /**
     * Shadow of the application's sensor manager; it holds the sensors added in setup and delivers
     * the readings sent through it to the listeners registered with it.
     */
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetometer;

    @Before
    public void openArViewNearStephansplatz() {
        // the model is built once per process and holds the context it was built with
        ReflectionHelpers.setStaticField(ModelFactory.class, "instance", null);
        // Both location permissions are granted before the activity is built, so it is created
        // with location access already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The sensors are added before buildActivity, so they already exist while the activity is
        // created and resumed, and readings sent later reach any listener it registered then.
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        // the device's camera tells its field of view
        Camera camera = Camera.open();
        // View angles are in degrees, 60 wide and 45 high, and are written before the activity is
        // built; the camera is released afterwards so it can be opened again.
        camera.getParameters().set("horizontal-view-angle", "60");
        camera.getParameters().set("vertical-view-angle", "45");
        camera.release();

        // setup() takes the activity through create, start and resume, and the fix is simulated
        // only after that, so it reaches location listeners registered during those steps.
        activity = Robolectric.buildActivity(ARActivity.class).setup().get();
        // One GPS fix with 10 m accuracy, stamped with the current time.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.2081);
        here.setLongitude(16.3712);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Runs the work queued on the main looper, so whatever the fix posted, including the toast
        // the first test reads, is done before any test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends gravity of 9.81 m/s² along the device's y axis, as for a phone held upright, and then
     * a magnetic field reading, both to every registered listener. The values never change, so a
     * later call gives the view a fresh event with the same orientation.
     */
    private void turnPhone() {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] { 0f, 9.81f, 0f }).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[] { 0f, 20f, -40f }).build());
    }

    /** The names of the stations whose labels the view draws. */
    private List<String> drawnLabels() {
        final List<String> names = new ArrayList<String>();
        // The view is drawn once onto a 1080x1920 bitmap-backed canvas. Only the drawText(String,
        // float, float, Paint) overload is overridden, so that text is recorded instead of
        // painted, while text from any other overload and every other drawing call goes to the
        // bitmap uncounted. Names keep their draw order, and duplicates stay.
        activity.findViewById(R.id.draw).draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                Matcher m = LABEL.matcher(text);
                if (m.matches()) {
                    names.add(m.group(1));
                }
            }
        });
        return names;
    }

    @Test
    public void theFifteenNearestStationsWithLinesAreDrawnForTheFedPositionAndOrientation() {
        // Read before turnPhone, so the latest toast is expected to be the one shown in answer to
        // the fix fed in setup.
        assertEquals("Location changed", ShadowToast.getTextOfLatestToast());
        turnPhone();

        // Reads the draw view's private stations field by reflection. It must hold exactly 15
        // stations, nearest first and in non-decreasing distance, each with at least one line.
        List<Station> stations = ReflectionHelpers.getField(activity.findViewById(R.id.draw), "stations");
        assertEquals(15, stations.size());
        assertEquals("Stephansplatz", stations.get(0).getName());
        // The station's name is the failure message of the empty-lines check. The i == 0 test
        // comes first, so stations.get(i - 1) is never read at index -1.
        for (int i = 0; i < stations.size(); i++) {
            assertFalse(stations.get(i).getName(), stations.get(i).getLines().isEmpty());
            assertTrue(i == 0 || stations.get(i - 1).getDistance() <= stations.get(i).getDistance());
        }
        // Lines are compared in the order the station holds them.
        assertEquals("[1A, 2A, 3A, U1, U3]", lineNames(stations.get(0)));
        // within the 400 m that the view starts with
        assertEquals("[Michaelerplatz, Stephansplatz]", drawnLabels().toString());
    }

    /**
     * Moving the seek bar to progress 800 makes its label read 400 and eight labels drawn, and
     * moving it to 200 leaves only the nearest station. Sensor readings are sent again after each
     * move, before the view is drawn.
     */
    @Test
    public void theElevationSeekBarSetsTheRangeOfTheDrawnStations() {
        turnPhone();
        // Before any move, the two labels the first test expects are drawn while the seek bar's
        // value text reads 0.
        assertEquals(2, drawnLabels().size());
        SeekBarWidget seekBar = (SeekBarWidget) activity.findViewById(R.id.seekBarWidget);
        assertEquals("0", seekBar.getSeekBarValue().getText().toString());

        seekBar.getVerticalSeekBar().setProgress(800);
        turnPhone();
        assertEquals("400", seekBar.getSeekBarValue().getText().toString());
        assertEquals(8, drawnLabels().size());

        seekBar.getVerticalSeekBar().setProgress(200);
        turnPhone();
        assertEquals("[Stephansplatz]", drawnLabels().toString());
    }

    /**
     * Joins the names of a station's lines, in the station's own order, into List.toString form,
     * for example "[1A, 2A, 3A, U1, U3]", so a whole line set is compared with one assertEquals.
     */
    private static String lineNames(Station station) {
        List<String> names = new ArrayList<String>();
        for (com.alnoto.aroeffis.entity.Line line : station.getLines()) {
            names.add(line.getName());
        }
        return names.toString();
    }
}
