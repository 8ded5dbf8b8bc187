/*
 * Helpers shared by DetectorActivityTest, plus a run test that acts as a command-line driver for
 * the activity. The helpers work through the Robolectric shadow of the application's SensorManager
 * to add a magnetometer, send readings to registered listeners and report accuracy changes. They
 * also click the Calibrate button and read back texts and the magnet colour. run sets up the
 * activity, then walks the steps of the readings system property in order, printing the screen
 * after each step it acts on.
 */
package fr.brirorio.metaldetector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app in Robolectric, which stands in for the phone: it gives the phone a magnetometer,
 * starts DetectorActivity as the launcher does and feeds it the readings of
 * -Dreadings="x,y,z[,accuracy];...;calibrate" (in µT), printing the screen after each one.
 * Run with: mvn -q test -Dtest=Launch -Dreadings="30,0,40;calibrate"
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Gives the phone its magnetometer, before the activity asks for it. */
    static Sensor addMagnetometer() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    static void read(Sensor sensor, float x, float y, float z) {
        // Goes only to listeners registered at that moment, so after the activity is paused the
        // reading has no effect.
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {x, y, z}).build());
    }

    static void changeAccuracy(Sensor sensor, int status) {
        // Calls onAccuracyChanged on every registered listener directly, with the given status.
        for (SensorEventListener listener : shadowOf(sensorManager()).getListeners()) {
            listener.onAccuracyChanged(sensor, status);
        }
    }

    static void clickCalibrate(Activity activity) {
        ArrayList<View> buttons = new ArrayList<>();
        // Finds the button by its visible Calibrate text and clicks the first match; if nothing
        // matches, get(0) throws an IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(buttons,
                activity.getString(R.string.calibrate), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    static int magnetColour(Activity activity) {
        // setBackgroundColor in the activity leaves a ColorDrawable as the background, whose
        // colour is read here.
        return ((ColorDrawable) activity.findViewById(R.id.magnet).getBackground()).getColor();
    }

    @Test
    public void run() {
        Sensor sensor = addMagnetometer();
        Activity activity = Robolectric.setupActivity(DetectorActivity.class);
        show(activity, "start");
        // Last accuracy sent, starting at -1; an accuracy is passed on only when a step's fourth
        // number differs from it.
        int status = -1;
        // Without the property the only step is empty, which splits into a single field and is
        // skipped; "30,0,40;calibrate" gives one reading, then a calibration.
        for (String step : System.getProperty("readings", "").split(";")) {
            // Spaces around the commas are allowed, so "30, 0 , 40" splits into three numbers.
            String[] numbers = step.trim().split("\\s*,\\s*");
            if (step.trim().equals("calibrate")) {
                clickCalibrate(activity);
            } else if (numbers.length >= 3) {
                // The fourth number must be an integer, or parseInt throws a NumberFormatException
                // and the run stops.
                if (numbers.length > 3 && Integer.parseInt(numbers[3]) != status) {
                    status = Integer.parseInt(numbers[3]);
                    changeAccuracy(sensor, status);
                }
                read(sensor, Float.parseFloat(numbers[0]), Float.parseFloat(numbers[1]), Float.parseFloat(numbers[2]));
            } else {
                // Steps that are neither calibrate nor at least three numbers are skipped without
                // printing.
                continue;
            }
            show(activity, step.trim());
        }
    }

    private static void show(Activity activity, String step) {
        // Prints the step, then field, difference, accuracy, progress and the magnet colour as six
        // hex digits, with the alpha byte masked off.
        System.out.printf("%s%n  %s | %s | %s | progress %d | magnet #%06X%n", step,
                text(activity, R.id.magnetic_field), text(activity, R.id.magnetic_delta), text(activity, R.id.accuracy),
                ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress(),
                magnetColour(activity) & 0xFFFFFF);
    }

    static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
