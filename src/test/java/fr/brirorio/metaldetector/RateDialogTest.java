/*
 * Checks the rating prompt that DetectorActivity sets up in onCreate. With no stored launch
 * history no dialog appears. With preferences seeded to meet the library's default conditions, the
 * dialog shows the app's texts and its rate button starts a view intent whose id is the app's
 * package. Before each test the library's static singleton is cleared by reflection, so settings
 * from an earlier test do not carry over.
 */
package fr.brirorio.metaldetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import hotchemi.android.rate.AppRate;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    @Before
    public void newAppProcess() {
        // Each test is a new start of the app: the library's shared object starts afresh too.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
    }

    @Test
    public void noDialogBeforeTheConditionsHold() {
        // Nothing is seeded in the library's preferences, so the conditions checked in onCreate do
        // not hold.
        Robolectric.setupActivity(DetectorActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dialogShowsTheAppTextsOnceTheConditionsHoldAndRateOpensTheStorePage() {
        // The library's defaults: installed 10 days ago and launched 10 times, this launch included.
        RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10))
                .putInt("android_rate_launch_times", 9)
                .commit();
        DetectorActivity activity = Robolectric.setupActivity(DetectorActivity.class);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.ard_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.ard_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Rate now is the positive button, never the negative and later the neutral, matching the
        // setters in onCreate.
        assertEquals(activity.getString(R.string.ard_dialog_ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(activity.getString(R.string.ard_dialog_no), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals(activity.getString(R.string.ard_dialog_cancel), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the app's package name in its id query parameter.
        assertEquals("fr.brirorio.metaldetector", store.getData().getQueryParameter("id"));
    }
}
