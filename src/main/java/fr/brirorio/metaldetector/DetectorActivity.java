/*
 * Shows the strength of the magnetic field and how far each reading sits from the average of all
 * readings since start or the last calibration. The magnet view turns red when that gap is more
 * than THRESHOLD either way. onCreate binds the views and looks up the default magnetic-field
 * sensor. onResume registers for readings and onPause unregisters, so readings arrive only while
 * the screen is in front. Each reading adds to the shared sum and count, which calibrate clears,
 * and accuracy reports update their own label. onCreate also sets up a rating prompt through the
 * AppRate library.
 */
package fr.brirorio.metaldetector;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import hotchemi.android.rate.AppRate;
import java.util.Locale;

public class DetectorActivity extends Activity implements SensorEventListener {

    /** How far from the average, in µT, the field must be for metal to be near. */
    private static final float THRESHOLD = 10f;

    private SensorManager sensorManager;
    private Sensor magnetometer;
    private TextView magneticField;
    private TextView magneticDelta;
    private TextView accuracy;
    private ImageView magnet;
    private ProgressBar progressBar;
    /**
     * Running total of field strengths since start or the last calibrate; divided by count it
     * gives the average the delta is measured against.
     */
    private float sum;
    /**
     * Incremented before the division in onSensorChanged, so the average never divides by zero.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detector);
        magneticField = findViewById(R.id.magnetic_field);
        magneticDelta = findViewById(R.id.magnetic_delta);
        accuracy = findViewById(R.id.accuracy);
        magnet = findViewById(R.id.magnet);
        progressBar = findViewById(R.id.progressBar);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Fills the rating dialog with the app's own strings; monitor records this launch before
        // the conditions for showing the dialog are checked on the next line.
        AppRate.with(this)
                .setTitle(R.string.ard_dialog_title)
                .setMessage(R.string.ard_dialog_message)
                .setTextRateNow(R.string.ard_dialog_ok)
                .setTextNever(R.string.ard_dialog_no)
                .setTextLater(R.string.ard_dialog_cancel)
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so a paused screen gets no readings and its
        // texts stay as they were.
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    /** The Calibrate button: the next reading becomes the new reference. */
    public void calibrate(View view) {
        // After the reset the next reading gives sum equal to field and count 1, so its delta is 0
        // and it becomes the reference, e.g. 150 after calibrating shows a difference of 0.
        sum = 0;
        count = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Strength of the field vector whatever the phone's orientation, e.g. (30, 0, 40) gives
        // sqrt(900 + 1600) = 50.
        float field = (float) Math.sqrt(x * x + y * y + z * z);
        sum += field;
        count++;
        // The average already includes this reading: 50, 50, then 150 give 150 - 250/3 ≈ 66.7.
        float delta = field - sum / count;

        magneticField.setText(String.format(Locale.getDefault(), "%.1f µT", field));
        magneticDelta.setText(getString(R.string.average, delta));
        // Cast truncates, so 50.9 µT shows as progress 50.
        progressBar.setProgress((int) field);
        // Strictly greater, so a difference of exactly 10 keeps the background colour; 50 then 52
        // gives 1 (background), a following 90 gives 90 - 64 = 26 (red).
        magnet.setBackgroundColor(getResources().getColor(
                Math.abs(delta) > THRESHOLD ? R.color.red : R.color.background));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int status) {
        // Starts at low, so LOW, UNRELIABLE and any other status that is neither HIGH nor MEDIUM
        // show the low text and colour.
        int text = R.string.accuracy_low;
        int color = R.color.accuracy_low;
        if (status == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
            text = R.string.accuracy_high;
            color = R.color.accuracy_high;
        } else if (status == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
            text = R.string.accuracy_medium;
            color = R.color.accuracy_medium;
        }
        accuracy.setText(text);
        accuracy.setTextColor(getResources().getColor(color));
    }
}
