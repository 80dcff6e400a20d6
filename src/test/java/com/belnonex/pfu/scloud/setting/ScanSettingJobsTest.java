/*
 * Tests that each document-type setting changed in Scan settings is saved at jobs.cloud and read
 * back when the screen opens again. Setup sends every type to one service, so that the document
 * type has settings to edit, then opens Scan settings. Each test changes rows through the
 * SettingJobs helpers or the local choose, drag and extractionItem. After every change it waits in
 * saved until the cloud's document map holds the value. reopen then leaves every
 * ScanSettingActivity screen and opens Scan settings again, so the final asserts check views
 * rebuilt from saved data.
 */
package com.belnonex.pfu.scloud.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AppDriver;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The scan-settings job: for the document type, each setting changed on ScanSettingActivity's
 * screens is saved at the stand-in and shown again when the screen is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanSettingJobsTest {

    /**
     * Created in openScanSettings and released in close.
     */
    private SettingJobs jobs;
    private AppDriver app;

    /** Signs in, sends every type to one service (the document's, copied), and opens Scan settings. */
    @Before
    public void openScanSettings() throws Exception {
        jobs = new SettingJobs().signedIn();
        app = jobs.app;
        jobs.settings(R.string.pref_title_select_service);
        AppDriver.waitFor("the types", 20000, () -> app.current.findViewById(R.id.rdo_document_select) != null);
        app.click(R.id.rdo_document_select);
        // Detection on means the per-type choices below are used instead of one default.
        AppDriver.waitFor("detection on", 20000, () -> Boolean.FALSE.equals(jobs.cloud.imageProcessingSetting(jobs.account).get("use_default")));
        app.click(R.id.layout_document);
        jobs.chooseService("cloudbox");
        app.click(R.id.id_service_start);
        // After the service is saved the app asks whether the other types should share it.
        AppDriver.waitFor("the other types question", 20000, () -> dialog() != null);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The photo type taking the document's service shows that the copy to the other types was
        // saved.
        AppDriver.waitFor("every type saved", 20000, () -> "cloudbox".equals(setting("photo").get("external_service")));
        // Gives queued main-thread work time to run before leaving the screen.
        AppDriver.idle(500);
        jobs.back();
        jobs.row(R.string.pref_title_scan_setting);
    }

    @After
    public void close() {
        jobs.close();
    }

    @Test
    public void colourQualitySideAndCompressionAreSavedAndShownAgain() {
        jobs.row(R.string.pref_title_document_setting);
        // For example, picking entry 2 of the colour mode list must store "gray" under color_mode.
        choose(R.string.pref_title_color_mode, 2, "color_mode", "gray");
        choose(R.string.pref_title_image_quality, 3, "resolution", "superfine");
        choose(R.string.pref_title_read_side, 1, "paper_handling", "single");
        choose(R.string.pref_title_compress_specify, 0, "quality", "low");

        reopen();
        jobs.row(R.string.pref_title_document_setting);
        // The summary after reopening is the array entry at the index that was picked, so the
        // stored value was mapped back to the same place in the list.
        assertEquals(entry(R.array.color_mode_entries, 2), jobs.summary(R.string.pref_title_color_mode));
        assertEquals(entry(R.array.image_quality_entries, 3), jobs.summary(R.string.pref_title_image_quality));
        assertEquals(entry(R.array.scanning_side_entries, 1), jobs.summary(R.string.pref_title_read_side));
        assertEquals(entry(R.array.compress_specify_entries, 0), jobs.summary(R.string.pref_title_compress_specify));
    }

    @Test
    public void fileTypeJpegThenSearchablePdfWithItsLanguageIsSavedAndShownAgain() {
        jobs.row(R.string.pref_title_document_setting);
        jobs.row(R.string.pref_title_file_format);
        app.click(R.id.ll_jpg);
        saved("file_format", "jpeg");
        // the account's date format goes along as stored ("0"), not as its place in the list
        assertEquals("0", jobs.cloud.imageProcessingSetting(jobs.account).get("filename_date_format"));
        // Choosing one PDF per page also sets the file format back to pdf, as checked below.
        app.click(R.id.ll_pdf_one_page);
        saved("pdf_file_split", "p_1");
        // The first click turns searchable PDF off; the second, below, turns it on again.
        app.click(R.id.sub_searchable_pdf);
        saved("pdf_searchable", false);
        app.click(R.id.sub_searchable_pdf);
        app.click(R.id.sub_object_language);
        // Picks the second language in the dialog's list; the cloud stores it as "10".
        shadowOf((ListView) dialog().findViewById(R.id.listView)).performItemClick(1);
        saved("pdf_search_lang", "10");
        assertEquals("pdf", setting("document").get("file_format"));
        assertEquals(true, setting("document").get("pdf_searchable"));

        reopen();
        jobs.row(R.string.pref_title_document_setting);
        // Entry 1 of file_format_entries is expected, matching the PDF that was chosen last.
        assertEquals(entry(R.array.file_format_entries, 1), jobs.summary(R.string.pref_title_file_format));
        jobs.row(R.string.pref_title_file_format);
        assertTrue(((RadioButton) app.current.findViewById(R.id.rdo_pdf_one_page)).isChecked());
        assertTrue(((CompoundButton) app.current.findViewById(R.id.sub_searchable_pdf)).isChecked());
        assertEquals(app.current.getString(R.string.txt_ocr_lang_type_english), text(R.id.txt_object_language));
    }

    @Test
    public void fileNameFixedDateAndTitleRulesAreSavedAndShownAgain() {
        jobs.row(R.string.pref_title_document_setting);
        jobs.row(R.string.pref_title_file_name_setting);
        app.click(R.id.rdo_static_name);
        saved("filename_rules", "2");
        app.click(R.id.sub_header_string);
        ((EditText) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).setText("Invoices");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        saved("filename_fixed", "Invoices");

        app.click(R.id.rdo_scan_date);
        saved("filename_rules", "1");
        app.click(R.id.sub_date_format);
        // The fifth date type is stored as "4".
        app.click(R.id.rdo_date_type5);
        saved("filename_date_format", "4");
        app.click(R.id.add_time);
        saved("filename_date_option", true);
        // Leaves the date format page for the file name page.
        jobs.back();

        app.click(R.id.rdo_date_and_title);
        saved("filename_rules", "0");
        app.click(R.id.sub_extraction);
        // Checking the title item stores "3"; checking the type item too makes it "13".
        extractionItem(R.string.filename_doc_title).findViewById(R.id.ll_check_view).performClick();
        saved("filename_extract_rule", "3");
        extractionItem(R.string.filename_extraction_type).findViewById(R.id.ll_check_view).performClick();
        saved("filename_extract_rule", "13");
        // Dragging the title row two rows up turns "13" into "31", and the reopened text then
        // shows the title before the type.
        drag(extractionItem(R.string.filename_doc_title), -2);
        saved("filename_extract_rule", "31");
        jobs.back();

        reopen();
        jobs.row(R.string.pref_title_document_setting);
        jobs.row(R.string.pref_title_file_name_setting);
        // The radio buttons are set after the screen loads, so the test waits before reading
        // texts.
        AppDriver.waitFor("the file name rules", 20000, () -> ((RadioButton) app.current.findViewById(R.id.rdo_date_and_title)).isChecked());
        // The date text joins the fifth date type and, because add_time was on, the second time
        // type.
        assertEquals(app.current.getString(R.string.filename_date_type5) + app.current.getString(R.string.filename_time_type2),
                text(R.id.txt_date_format));
        assertEquals("Invoices", text(R.id.txt_header_string));
        assertEquals(app.current.getString(R.string.filename_doc_title) + "_" + app.current.getString(R.string.filename_extraction_type),
                text(R.id.txt_extraction));
    }

    @Test
    public void paperSizeAndSwitchesAreSavedAndShownAgain() {
        jobs.row(R.string.pref_title_paper_size);
        // Picks the second paper size; it is saved in the scan settings, not the image-processing
        // ones.
        shadowOf(dialog()).clickOnItem(1);
        AppDriver.waitFor("A4 saved", 20000, () -> "0x000026D0".equals(jobs.cloud.scanSetting(jobs.account).get("width")));
        jobs.menuSwitch(R.string.pref_title_remove_streak).performClick();
        AppDriver.waitFor("streaks saved", 20000, () -> Boolean.TRUE.equals(jobs.cloud.imageProcessingSetting(jobs.account).get("remove_streak")));
        // Paper protection is also saved in the scan settings, under mode_select_params.
        jobs.menuSwitch(R.string.pref_title_paper_proeciton).performClick();
        AppDriver.waitFor("protection saved", 20000, () -> "0x20".equals(jobs.cloud.scanSetting(jobs.account).get("mode_select_params")));
        jobs.row(R.string.pref_title_document_setting);
        jobs.menuSwitch(R.string.pref_title_orientation_correct).performClick();
        saved("auto_rotation", false);
        jobs.menuSwitch(R.string.pref_title_blank_remove).performClick();
        saved("blank_page", false);

        reopen();
        // Paper size and both switches sit on the Scan settings page itself, so they are checked
        // before opening the document page.
        assertEquals(entry(R.array.paper_size_entries, 1), jobs.summary(R.string.pref_title_paper_size));
        assertTrue(jobs.menuSwitch(R.string.pref_title_remove_streak).isChecked());
        assertFalse(jobs.menuSwitch(R.string.pref_title_paper_proeciton).isChecked());
        jobs.row(R.string.pref_title_document_setting);
        assertFalse(jobs.menuSwitch(R.string.pref_title_orientation_correct).isChecked());
        assertFalse(jobs.menuSwitch(R.string.pref_title_blank_remove).isChecked());
    }

    /** The shown row of the extraction list whose item has the text. */
    private View extractionItem(int text) {
        RecyclerView list = app.current.findViewById(R.id.recyclerView);
        // Lets the list lay out its rows before they are searched.
        AppDriver.idle(200);
        // Only rows the RecyclerView has laid out as children are searched, so an item scrolled
        // out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (app.current.getString(text).contentEquals(((TextView) row.findViewById(R.id.txt_extract_affix)).getText())) {
                return row;
            }
        }
        // Fails the test instead of returning null when no shown row has the text.
        throw new AssertionError("no item " + app.current.getString(text));
    }

    /** Drags the row by its handle the given number of rows down (up when negative) and drops it. */
    private void drag(View row, int rows) {
        RecyclerView list = (RecyclerView) row.getParent();
        View handle = row.findViewById(R.id.handle);
        // The handle's centre in list coordinates is the row's offset plus the handle's offset
        // within the row plus half its size.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // Each step moves one row height plus 4; for example, y 250, height 100 and rows -2 give
        // 250 - 2*104 = 42.
        float to = y + rows * (row.getHeight() + 4);
        long t = SystemClock.uptimeMillis();
        // All four events share the down time t and are 20 apart, moving through the midpoint
        // before dropping at the target.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, (y + to) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, to, 0));
        // Runs a second of main-looper time so the drop and its save can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Picks the entry of the row's choice dialog and waits until the stand-in holds the value. */
    private void choose(int row, int index, String key, Object value) {
        jobs.row(row);
        shadowOf(dialog()).clickOnItem(index);
        saved(key, value);
    }

    /** Waits until the stand-in's document settings hold the value under the key. */
    private void saved(String key, Object value) {
        AppDriver.waitFor(key + " saved", 20000, () -> value.equals(setting("document").get(key)));
    }

    /** Leaves Scan settings for the Settings menu and opens it again, so all is read back. */
    private void reopen() {
        // Scan settings may be several screens deep, so back repeats until none is left on top.
        while (app.current instanceof ScanSettingActivity) {
            jobs.back();
        }
        jobs.row(R.string.pref_title_scan_setting);
    }

    private Map<?, ?> setting(String type) {
        return (Map<?, ?>) jobs.cloud.imageProcessingSetting(jobs.account).get(type);
    }

    /**
     * The display text of a list entry, used to compare summaries with picked indices.
     */
    private String entry(int array, int index) {
        return app.current.getResources().getStringArray(array)[index];
    }

    private String text(int id) {
        return ((TextView) app.current.findViewById(id)).getText().toString();
    }

    /**
     * Returns the latest dialog only while it is showing, so a dismissed earlier one counts as no
     * dialog when a wait polls for the next.
     */
    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
