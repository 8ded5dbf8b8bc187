/*
 * Robolectric tests that drive DetectorActivity through the Launch helpers and check what its
 * screen shows. Each test adds a magnetometer, builds the activity with its listener registered,
 * sends readings or accuracy changes and reads back texts, progress and the magnet colour. The
 * cases cover field strength, difference from the average, the red threshold both ways,
 * calibration, the accuracy labels and the absence of updates after pause.
 */
package fr.brirorio.metaldetector;

import static fr.brirorio.metaldetector.Launch.changeAccuracy;
import static fr.brirorio.metaldetector.Launch.magnetColour;
import static fr.brirorio.metaldetector.Launch.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetectorActivityTest {

    private Sensor sensor;
    private ActivityController<DetectorActivity> controller;
    private DetectorActivity activity;

    @Before
    public void start() {
        // Added before the activity is built, because onCreate looks up the default magnetic-field
        // sensor.
        sensor = Launch.addMagnetometer();
        // setup runs the activity through onResume, so its listener is already registered when a
        // test sends readings.
        controller = Robolectric.buildActivity(DetectorActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startsOnTheDetectorScreenWithTheAppName() {
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.magnetic_field));
    }

    @Test
    public void fieldShowsTheStrengthOfTheReading() {
        // (30, 0, 40) has strength 50, which shows as "50.0 µT" and fills the progress bar to 50.
        read(sensor, 30, 0, 40);
        assertEquals("50.0 µT", text(R.id.magnetic_field));
        assertEquals(50, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void differenceIsTheReadingLessTheAverageOfAllReadings() {
        read(sensor, 0, 0, 50);
        read(sensor, 0, 0, 50);
        read(sensor, 0, 0, 150);
        // The expected text is built with the same format string: the average of 50, 50 and 150 is
        // 250/3, so the difference is about 66.7.
        assertEquals(activity.getString(R.string.average, 150f - 250f / 3), text(R.id.magnetic_delta));
    }

    @Test
    public void magnetIsRedOnlyPastTheThresholdEitherWay() {
        // 50 then 52 average 51, a difference of 1, so the magnet keeps the background colour; 90
        // then averages 64, a difference of 26, past the threshold of 10.
        read(sensor, 0, 0, 50);
        read(sensor, 0, 0, 52);
        assertEquals(color(R.color.background), magnetColour(activity));
        read(sensor, 0, 0, 90);
        assertEquals(color(R.color.red), magnetColour(activity));
        Launch.clickCalibrate(activity);
        // After calibrating, 80 is the new reference (difference 0); 50 then averages 65, a
        // difference of -15, so the negative side turns red too.
        read(sensor, 0, 0, 80);
        read(sensor, 0, 0, 50);
        assertEquals(color(R.color.red), magnetColour(activity));
    }

    @Test
    public void calibrateMakesTheNextReadingTheReference() {
        read(sensor, 0, 0, 50);
        read(sensor, 0, 0, 150);
        Launch.clickCalibrate(activity);
        // Calibrating drops 50 and 150, so this 150 is its own average and the difference is 0.
        read(sensor, 0, 0, 150);
        assertEquals(activity.getString(R.string.average, 0f), text(R.id.magnetic_delta));
        assertEquals(color(R.color.background), magnetColour(activity));
    }

    @Test
    public void accuracyShowsEachStatusInItsColour() {
        // Each row is the status sent, the label string expected and the text colour expected;
        // UNRELIABLE falls back to the low label like LOW.
        int[][] cases = {
            {SensorManager.SENSOR_STATUS_ACCURACY_HIGH, R.string.accuracy_high, R.color.accuracy_high},
            {SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM, R.string.accuracy_medium, R.color.accuracy_medium},
            {SensorManager.SENSOR_STATUS_ACCURACY_LOW, R.string.accuracy_low, R.color.accuracy_low},
            {SensorManager.SENSOR_STATUS_UNRELIABLE, R.string.accuracy_low, R.color.accuracy_low},
        };
        TextView accuracy = activity.findViewById(R.id.accuracy);
        for (int[] c : cases) {
            changeAccuracy(sensor, c[0]);
            assertEquals(activity.getString(c[1]), accuracy.getText().toString());
            assertEquals(color(c[2]), accuracy.getCurrentTextColor());
        }
    }

    @Test
    public void noReadingsAfterPause() {
        // Pausing unregisters the listener, so the reading reaches no one and the field text keeps
        // its initial value, which this test expects to be empty.
        controller.pause();
        read(sensor, 30, 0, 40);
        assertEquals("", text(R.id.magnetic_field));
    }

    private String text(int id) {
        return Launch.text(activity, id).toString();
    }

    /**
     * Resolves a colour resource so it can be compared with the int colour the views report.
     */
    private int color(int id) {
        return activity.getResources().getColor(id);
    }
}
