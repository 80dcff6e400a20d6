/*
 * Drives the Settings save-service screens and checks what jobs.cloud stores for each document
 * type. Choices are made through the shared SettingJobs helpers for services and folder rows.
 * Results are read back as the per-type maps in the account's image-processing settings. icons
 * walks the view tree and collects one top-row pixel colour per visible service icon, so the test
 * can tell that the icons differ.
 */
package com.belnonex.pfu.scloud.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AppDriver;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The save-service job of Settings: a service and folder chosen on the screens reach the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SaveServiceJobsTest {

    /**
     * Created in signIn and released in close.
     */
    private SettingJobs jobs;
    private AppDriver app;

    @Before
    public void signIn() throws Exception {
        jobs = new SettingJobs().signedIn();
        app = jobs.app;
    }

    @After
    public void close() {
        jobs.close();
    }

    @Test
    public void oneServiceForAllTypesSavesTheFolderChosenInItsHierarchy() {
        // a new account's note of the setup still to do: "Set up" opens the save services over Settings
        jobs.shown(R.string.txt_new_version_info_title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second dialog is the notice that setup is unfinished; its neutral button opens the
        // save services.
        jobs.shown(R.string.wizard_not_complete_title).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // follow moves the driver on to the screen just started.
        assertTrue(app.follow() instanceof SaveServiceActivity);
        AppDriver.waitFor("the types", 20000, () -> app.current.findViewById(R.id.layout_default) != null);
        app.click(R.id.layout_default);
        // each service for all types (Cloud Box, Note Book) shows its own icon
        Set<Integer> colours = new HashSet<>();
        // Two distinct colours mean the two services show different icons; the same icon twice
        // would keep the set at one.
        AppDriver.waitFor("two icons", 20000, () -> icons(app.current.getWindow().getDecorView(), colours).size() == 2);
        jobs.chooseService("cloudbox");
        app.click(R.id.txt_etc_folder_select);
        // The arrow on the Documents row opens its subfolders, while the radio button selects a
        // folder.
        jobs.folderRow("Documents").findViewById(R.id.img_cullet).performClick();
        AppDriver.waitFor("the subfolders", 20000, () -> jobs.folderRow("Archive") != null);
        jobs.folderRow("Archive").findViewById(R.id.rdo_select).performClick();
        app.click(R.id.id_service_start);
        // The start button saves and returns to the types page, whose label the waits look for.
        AppDriver.waitFor("the types", 20000, () -> app.current.findViewById(R.id.txt_default_select) != null);

        Map<?, ?> saved = setting("unclassified");
        assertEquals("cloudbox", saved.get("external_service"));
        // The folder is stored by its id at the cloud, not by its name.
        assertEquals("f-archive", saved.get("folder_id"));
        // Once a service is chosen, the default-type prompt is hidden.
        assertEquals(View.GONE, app.current.findViewById(R.id.txt_default_select).getVisibility());
    }

    @Test
    public void aServicePerTypeIsSavedForThatTypeAlone() {
        jobs.settings(R.string.pref_title_select_service);
        AppDriver.waitFor("the types", 20000, () -> app.current.findViewById(R.id.layout_default) != null);
        // Choosing per-type services turns detection on, seen at the cloud as use_default false.
        app.click(R.id.rdo_document_select);
        AppDriver.waitFor("detection on", 20000, () -> Boolean.FALSE.equals(jobs.cloud.imageProcessingSetting(jobs.account).get("use_default")));
        app.click(R.id.layout_receipt);
        jobs.chooseService("expensebook");
        // Waits for both the return to the types page and the cloud's save, since either may
        // finish first.
        AppDriver.waitFor("the types", 20000, () -> app.current.findViewById(R.id.txt_receipt_select) != null
                && "expensebook".equals(setting("receipt").get("external_service")));

        // Choosing a service for receipts leaves the document type at "none".
        assertEquals("none", setting("document").get("external_service"));
        assertEquals(View.GONE, app.current.findViewById(R.id.txt_receipt_select).getVisibility());
    }

    /** The colours at the top of the service icons shown in the view tree. */
    private static Set<Integer> icons(View view, Set<Integer> colours) {
        // Only visible ImageViews with id img_service that hold a BitmapDrawable are read; any
        // other drawable is skipped.
        if (view.getId() == R.id.img_service && view.getVisibility() == View.VISIBLE
                && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap icon = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            // The pixel at the horizontal middle, two rows from the top, stands for the icon's
            // colour.
            colours.add(icon.getPixel(icon.getWidth() / 2, 2));
        }
        // Descends into every child of a ViewGroup; other views end the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            icons(((ViewGroup) view).getChildAt(i), colours);
        }
        return colours;
    }

    private Map<?, ?> setting(String type) {
        // The image-processing settings hold one map per type, keyed by names such as "document"
        // or "receipt".
        return (Map<?, ?>) jobs.cloud.imageProcessingSetting(jobs.account).get(type);
    }
}
