package fr.brirorio.metaldetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetectorActivityTest {

    @Test
    public void startsOnTheDetectorScreenWithTheAppName() {
        DetectorActivity activity = Robolectric.setupActivity(DetectorActivity.class);
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.magnetic_field));
    }
}
