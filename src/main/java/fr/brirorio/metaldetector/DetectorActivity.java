package fr.brirorio.metaldetector;

import android.app.Activity;
import android.os.Bundle;

public class DetectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detector);
    }
}
