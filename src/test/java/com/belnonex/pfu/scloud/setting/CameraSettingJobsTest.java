/*
 * Checks that the two switches of the camera settings screen persist and that the main screen's
 * camera button follows them. Setup marks the device as having a camera, then signs in.
 */
package com.belnonex.pfu.scloud.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CompoundButton;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AppDriver;
import com.belnonex.pfu.scloud.ScanTraceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The camera-settings job: its two switches persist, and the main screen's camera button follows. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingJobsTest {

    /**
     * Created in signIn and released in close.
     */
    private SettingJobs jobs;
    private AppDriver app;

    @Before
    public void signIn() throws Exception {
        // A phone with a camera, which the camera item and the camera button depend on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        jobs = new SettingJobs().signedIn();
        app = jobs.app;
    }

    @After
    public void close() {
        jobs.close();
    }

    @Test
    public void bothSwitchesPersistAndTheCameraButtonFollowsUseCamera() {
        // Before any change the main screen shows the camera button.
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.fab_camera).getVisibility());
        jobs.settings(R.string.pref_title_camera_setting);
        app.click(R.id.sw_wifi);
        app.click(R.id.sw_camera);
        // With wifi switched on and camera switched off, the wifi switch is disabled.
        assertFalse(app.current.findViewById(R.id.sw_wifi).isEnabled());

        // Going back and reopening the row makes the screen read the switch states again instead
        // of keeping its views.
        jobs.back();
        jobs.row(R.string.pref_title_camera_setting);
        assertFalse(((CompoundButton) app.current.findViewById(R.id.sw_camera)).isChecked());
        assertTrue(((CompoundButton) app.current.findViewById(R.id.sw_wifi)).isChecked());

        // A freshly started main screen must hide the camera button now that camera use is off.
        Activity main = app.start(new Intent(app.current, ScanTraceActivity.class));
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.fab_camera).getVisibility());
    }
}
