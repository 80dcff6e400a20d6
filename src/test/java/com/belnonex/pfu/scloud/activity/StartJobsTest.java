package com.belnonex.pfu.scloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AppDriver;
import com.belnonex.pfu.scloud.entity.EntityManager;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.util.EnumSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowView;

/** The licence and the start screen's first use; and the steps from the start that the jobs share. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() {
        endProcess();
    }

    @After
    public void tearDown() {
        endProcess();
    }

    @Test
    public void licenceIsAskedUntilAgreedThenSkipped() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        AppDriver app = new AppDriver();
        app.launch();
        assertTrue(app.current instanceof EndUserLicenseAgreementsActivityForEULA);
        app.click(R.id.btn_disagree);
        assertTrue(app.current.isFinishing());
        assertEquals(0, prefs.getInt("agree", 0));

        app.launch();
        assertTrue(app.current instanceof EndUserLicenseAgreementsActivityForEULA);
        app.click(R.id.btn_agree);
        assertTrue(app.current instanceof StartUpActivity);
        assertEquals(1, prefs.getInt("agree", 0));
        assertEquals(app.current.getString(R.string.eula_version), prefs.getString("version", null));

        app.launch();
        assertTrue(app.current instanceof StartUpActivity);
    }

    @Test
    public void firstUseLeadsThroughTheNotesToTheSetupWizard() throws Exception {
        AppDriver.cloud();
        AppDriver app = new AppDriver();
        toSetupWizard(app);
        // Mode 0 sets up the account only: its steps 5 and 6, no scanner steps.
        assertEquals(View.GONE, app.current.findViewById(R.id.id_maru_1_group_main_ll).getVisibility());
        assertTrue(app.current.findViewById(R.id.id_btn_maru_5).isEnabled());
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.id_btn_maru_6).getVisibility());
        assertNull(EntityManager.loadAccessToken());
    }

    /** A phone has a browser for the app's web links; Robolectric's package manager has none. */
    static void installBrowser() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        pm.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, web);
    }

    /**
     * Ends a test as the end of the app's process would: Robolectric destroys no screen that a
     * test leaves, and those would go on receiving the app's broadcasts and, through the flags
     * that SplashActivity reads, hold later launches.
     */
    static void endProcess() {
        for (Stage stage : EnumSet.range(Stage.PRE_ON_CREATE, Stage.STOPPED)) {
            for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
            }
        }
        ShadowView.setUseRealViewAnimations(false);
    }

    /**
     * From the launch through the licence, "Set up" and the notes' Start to WizardMainActivity,
     * on a phone that binds the wizard's WizardSSConnectService. The wizard's step button blinks
     * without end, which Robolectric's own view animations play at once for ever; Android's
     * animate only as the screen is drawn.
     */
    static void toSetupWizard(AppDriver app) {
        ShadowView.setUseRealViewAnimations(true);
        AppDriver.hostLikeAPhone();
        app.launch();
        app.click(R.id.btn_agree);
        app.click(R.id.btn_startup_first_use);
        assertTrue(app.current instanceof StartUpNotesActivity);
        app.current.findViewById(R.id.btn_wizard_start).performClick();
        AppDriver.waitFor("setServerDomain", 20000, () -> app.follow() instanceof WizardMainActivity);
    }
}
