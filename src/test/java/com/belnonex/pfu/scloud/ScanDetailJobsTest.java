/*
 * Drives the scan detail screen end to end against CloudServer. Each test creates an account whose
 * scanner sent three documents, adjusts server fields and processing settings, signs in, opens one
 * document from the scan history list and works a control, then polls the server until the change
 * shows. The list shows file names, so a title such as "Project plan" is opened as "Project_plan".
 * After an update the screen returns to the list on its own, and the tests wait for that. Helpers
 * look documents up by title or id, wait for views and dialogs, press alert buttons, drag the seek
 * bar and read shared files from disk.
 */
package com.belnonex.pfu.scloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.belnonex.pfu.scansnapcloud.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ScanDetailJobsTest {

    private static final String PASSWORD = "Passw0rd!";

    private final AppDriver app = new AppDriver();
    /**
     * The scan history activity reached after sign-in; open sets app.current back to it, so a call
     * with a null account reuses the list without signing in again.
     */
    private Activity main;

    @Test
    public void detailShowsTiffAndJpegPagesWithTheSeekBar() throws Exception {
        String account = newAccount();
        ScanDetailFragment detail = open(account, "Signed_contract");
        ViewPager pager = detail.getView().findViewById(R.id.scan_detail_viewpager);
        SeekBar seek = detail.getView().findViewById(R.id.scan_detail_seekbar);
        TextView seekText = detail.getView().findViewById(R.id.scan_detail_seekbar_text);
        // the scanner sent the colour sheet as JPEG and the black-and-white one as TIFF
        AppDriver.waitFor("the JPEG and the TIFF page", 20000, () -> pages(pager) == 2);
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.scan_detail_seekbar_layout).getVisibility());
        assertEquals("Signed_contract", ((TextView) detail.getView().findViewById(R.id.scan_detail_title_text)).getText().toString());
        // The counter is one-based, so pager index 0 reads "1/2 pages".
        assertEquals("1/2 pages", seekText.getText().toString());

        // Dragging to 95% of the track's width reaches the last page, pager index 1.
        drag(seek, 0.95f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2 pages", seekText.getText().toString());
    }

    @Test
    public void errorIconOpensTheErrorDialogWhoseSaveAgainSendsTheDocumentAgain() throws Exception {
        String account = newAccount();
        CloudServer cloud = AppDriver.cloud();
        String card = id(cloud, account, "Business card");
        // Turning off use_default makes the account's own per-type settings apply, so cards go to
        // "notebook".
        cloud.setProcessingSetting(account, null, "use_default", false);
        cloud.setProcessingSetting(account, "card", "external_service", "notebook");
        cloud.setDocumentField(account, card, "status", "release_error");
        cloud.setDocumentField(account, card, "errorCode", "B12Ab001");
        ScanDetailFragment detail = open(account, "Business_card");
        // an error document shows its error at once
        AlertDialog error = errorDialog(detail);
        // The dialog that opens on its own is dismissed first, so the one checked next comes from
        // the error icon.
        press(AlertDialog.BUTTON_POSITIVE);

        click(detail, R.id.scan_detail_show_error);
        error = errorDialog(detail);
        assertTrue(AppDriver.texts(error.getWindow().getDecorView()).contains("(Error code: B12Ab001)"));
        // The dialog's re-release button sends the document again; the status then leaves
        // release_error for complete.
        error.findViewById(R.id.scan_re_release_button).performClick();
        AppDriver.waitFor("the update", 20000, () -> "complete".equals(find(cloud, account, card).get("status")));
        // The service comes from the card type's setting made above, not from any earlier release.
        assertEquals("notebook", find(cloud, account, card).get("release_external_service"));
        backToTheList();
    }

    @Test
    public void renameRefusesBadNamesAndSavesAnOcrTitleCandidate() throws Exception {
        String account = newAccount();
        CloudServer cloud = AppDriver.cloud();
        String plan = id(cloud, account, "Project plan");
        // With a release service and an OCR title candidate stored, the rename button is waited on
        // until the screen shows it.
        cloud.setDocumentField(account, plan, "release_external_service", "cloudbox");
        cloud.setDocumentField(account, plan, "title_candidate1", "Quarterly plan");
        ScanDetailFragment detail = open(account, "Project_plan");
        shown(detail, R.id.scan_detail_rename_button);
        EditText name = detail.getView().findViewById(R.id.scan_detail_title_rename);
        View decide = detail.getView().findViewById(R.id.scan_detail_decide_button);

        click(detail, R.id.scan_detail_rename_button);
        // A name made only of spaces counts as empty, so decide stays disabled.
        name.setText("  ");
        assertFalse("an empty name can't be decided", decide.isEnabled());
        // 91 characters is over the limit and brings up the alert dialog tagged "alert_dialog",
        // not a toast.
        name.setText("x".repeat(91));
        click(detail, R.id.scan_detail_decide_button);
        AppDriver.waitFor("the too-long notice", 5000, () -> detail.getFragmentManager().findFragmentByTag("alert_dialog") != null);
        AlertDialog tooLong = (AlertDialog) ((DialogFragment) detail.getFragmentManager().findFragmentByTag("alert_dialog")).getDialog();
        assertTrue(AppDriver.texts(tooLong.getWindow().getDecorView()).contains("The file name is too long."));
        press(AlertDialog.BUTTON_POSITIVE);
        click(detail, R.id.scan_detail_rename_button);
        // A line break is refused with a toast; the unchanged filename below shows neither bad
        // name reached the server.
        name.setText("Plan\nQ3");
        click(detail, R.id.scan_detail_decide_button);
        assertEquals("The file name contains characters that cannot be used.", ShadowToast.getTextOfLatestToast());
        assertEquals("Project_plan", find(cloud, account, plan).get("filename"));

        click(detail, R.id.scan_detail_rename_button);
        // Tapping the candidate copies its text into the edit field.
        click(detail, R.id.title_candidate1);
        assertEquals("Quarterly plan", name.getText().toString());
        click(detail, R.id.scan_detail_decide_button);
        AppDriver.waitFor("the rename", 20000, () -> "Quarterly plan".equals(find(cloud, account, plan).get("filename")));
        // isRenaming turns false once the rename has ended, and only then is the title text
        // checked.
        AppDriver.waitFor("the new title", 20000, () -> !detail.isRenaming());
        assertEquals("Quarterly plan", ((TextView) detail.getView().findViewById(R.id.scan_detail_title_text)).getText().toString());
        // The list screen kept in main must show the new name as well; its adapter is polled until
        // a row carries it.
        ScanTraceFragment trace = (ScanTraceFragment) main.getFragmentManager().findFragmentByTag("trace");
        AppDriver.waitFor("the renamed row", 20000, () -> {
            for (int i = 0; i < trace.getListAdapter().getCount(); i++) {
                if ("Quarterly plan".equals(((MyDocumentInfo) trace.getListAdapter().getItem(i)).getFileName())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void reReleaseFilesTheDocumentUnderAnotherTypeAndService() throws Exception {
        String account = newAccount();
        CloudServer cloud = AppDriver.cloud();
        // Project plan sits in Cloud Box as a document, so re-release offers the other types'
        // services.
        String plan = releasedToCloudBox(cloud, account);
        // Receipts go to Expense Book, the single entry expected in the list.
        cloud.setProcessingSetting(account, "receipt", "external_service", "expensebook");
        ScanDetailFragment detail = open(account, "Project_plan");
        shown(detail, R.id.scan_detail_re_release_icon);

        click(detail, R.id.scan_detail_re_release_icon);
        ListView services = dialog(detail).findViewById(R.id.list_service);
        assertEquals(1, services.getCount()); // the document's own type goes to the service it is in already
        assertEquals("Expense Book", AppDriver.texts(services).trim());
        // Choosing the entry files the document as a receipt in that service; both fields are
        // polled on the server.
        services.performItemClick(services.getChildAt(0), 0, 0);
        AppDriver.waitFor("the update", 20000, () -> "receipt".equals(find(cloud, account, plan).get("document_type")));
        assertEquals("expensebook", find(cloud, account, plan).get("release_external_service"));
        backToTheList();
    }

    @Test
    public void searchablePdfActionSendsTheDocumentAgainAsSearchable() throws Exception {
        String account = newAccount();
        CloudServer cloud = AppDriver.cloud();
        String plan = releasedToCloudBox(cloud, account);
        // searchable_mode 0 makes the searchable PDF action available; after confirming, the
        // server shows 1.
        cloud.setDocumentField(account, plan, "searchable_mode", 0);
        ScanDetailFragment detail = open(account, "Project_plan");
        shown(detail, R.id.scan_detail_searchable_pdf_icon);

        click(detail, R.id.scan_detail_searchable_pdf_icon);
        press(AlertDialog.BUTTON_POSITIVE);
        AppDriver.waitFor("the update", 20000, () -> Integer.valueOf(1).equals(find(cloud, account, plan).get("searchable_mode")));
        // Making the PDF searchable leaves the document's type unchanged.
        assertEquals("document", find(cloud, account, plan).get("document_type"));
        backToTheList();
    }

    @Test
    public void shareSendsAPdfOfAllPagesOrOnePageOrTheJpegOfAColourPage() throws Exception {
        String account = newAccount();
        // an app on the phone that takes shared PDFs and pictures
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        share.addDataType("application/pdf");
        share.addDataType("image/jpeg");
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // FileProvider keeps the folders of the first test that used it; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A share target that accepts both PDFs and JPEGs, so the app's ACTION_SEND finds an
        // activity to open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, share);
        ScanDetailFragment detail = open(account, "Project_plan");
        ViewPager pager = detail.getView().findViewById(R.id.scan_detail_viewpager);
        AppDriver.waitFor("both pages", 20000, () -> pages(pager) == 2);

        // Both whole-document choices give a two-page PDF and the one-page choice gives a single
        // page.
        Intent searchable = share(detail, R.id.searchable_pdf_all_page);
        assertEquals("application/pdf", searchable.getType());
        assertEquals(2, pdfPages(searchable));
        Intent all = share(detail, R.id.pdf_all_page);
        assertEquals("application/pdf", all.getType());
        assertEquals(2, pdfPages(all));
        Intent one = share(detail, R.id.pdf_one_page);
        assertEquals(1, pdfPages(one));
        Intent jpeg = share(detail, R.id.jpeg_one_page);
        assertEquals("image/jpeg", jpeg.getType());
        CloudServer cloud = AppDriver.cloud();
        // The current page is the colour JPEG, shared as its bytes, so it must equal the server's
        // image byte for byte.
        byte[] colourPage = cloud.image((String) find(cloud, account, id(cloud, account, "Project plan")).get("image_id"));
        try (InputStream in = stream(jpeg)) {
            assertArrayEquals(colourPage, in.readAllBytes());
        }

        // the black-and-white page is a TIFF: it goes as a PDF only
        pager.setCurrentItem(1);
        // The idle lets the pager settle on the TIFF page before share is tapped.
        AppDriver.idle(200);
        click(detail, R.id.scan_detail_sendto_icon);
        assertEquals(View.GONE, dialog(detail).findViewById(R.id.jpeg_one_page).getVisibility());
        assertEquals(View.VISIBLE, dialog(detail).findViewById(R.id.pdf_one_page).getVisibility());
    }

    @Test
    public void editPagesDeletesAndRotatesOnCommitAndCancelAsksFirst() throws Exception {
        String account = newAccount();
        CloudServer cloud = AppDriver.cloud();
        String plan = releasedToCloudBox(cloud, account);
        ScanDetailFragment detail = open(account, "Project_plan");
        ViewPager pager = detail.getView().findViewById(R.id.scan_detail_viewpager);
        AppDriver.waitFor("both pages", 20000, () -> pages(pager) == 2);
        shown(detail, R.id.scan_detail_editable_icon);

        click(detail, R.id.scan_detail_editable_icon);
        // One rotation makes the edit uncommitted, so leaving asks first: No stays in editing, Yes
        // discards it.
        click(detail, R.id.rotate_right_button);
        app.current.onBackPressed();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue("No keeps editing", detail.isEditing());
        app.current.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(detail.isEditing());
        // Nothing was sent: the document still has both pages.
        assertEquals(2, find(cloud, account, plan).get("image_count"));

        click(detail, R.id.scan_detail_editable_icon);
        click(detail, R.id.rotate_right_button);
        // The first page is rotated, then the seek bar moves to the second page, which is deleted.
        drag(detail.getView().findViewById(R.id.scan_detail_seekbar), 0.95f);
        click(detail, R.id.edit_delete_button);
        View commit = app.current.findViewById(R.id.scan_detail_btn_edit_commit);
        assertTrue(commit.isEnabled());
        commit.performClick();
        // One page is left after the commit, and its image is read back from the server.
        AppDriver.waitFor("the edit", 20000, () -> Integer.valueOf(1).equals(find(cloud, account, plan).get("image_count")));
        BufferedImage page = ImageIO.read(new ByteArrayInputStream(cloud.image((String) find(cloud, account, plan).get("image_id"))));
        // Upright pages are 170 wide and 220 high; a width of 220 means the kept first page was
        // turned a quarter turn.
        assertEquals("the first page turned", 220, page.getWidth());
        backToTheList();
    }

    /** Taps share and the given choice; returns the ACTION_SEND inside the chooser that opens. */
    private Intent share(ScanDetailFragment detail, int choice) {
        click(detail, R.id.scan_detail_sendto_icon);
        dialog(detail).findViewById(choice).performClick();
        // The lambda can only capture effectively final locals, so it stores the found intent in
        // this one-element array.
        Intent[] chooser = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each share call sees only the
        // chooser it started.
        AppDriver.waitFor("the chooser", 20000, () -> (chooser[0] = shadowOf(app.current).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must come from the app's FileProvider authority, as stream below expects.
        assertEquals("com.belnonex.pfu.scloud.fileprovider", uri.getAuthority());
        return send;
    }

    /** The shared file, found where file_paths.xml maps the URI's "public_files". */
    private static InputStream stream(Intent send) throws IOException {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath(), uri.getPath().startsWith("/public_files/"));
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // The path after the prefix is resolved against getExternalFilesDir(null);
        // "/public_files/a.pdf" becomes that folder's a.pdf.
        return new FileInputStream(new File(dir, uri.getPath().substring("/public_files/".length())));
    }

    /** The page count of the shared PDF, read from its page objects. */
    private static int pdfPages(Intent send) throws IOException {
        String pdf;
        try (InputStream in = stream(send)) {
            // ISO_8859_1 maps every byte to one char, so binary content cannot break the text
            // search.
            pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        assertTrue(pdf.startsWith("%PDF-"));
        // The negative lookahead skips "/Type /Pages", the page tree nodes, so each match is one
        // page object.
        Matcher m = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(pdf);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    /** Documents go to Cloud Box by the user's own settings; Project plan was sent there. */
    private static String releasedToCloudBox(CloudServer cloud, String account) {
        String plan = id(cloud, account, "Project plan");
        // Like use_default above, this makes the account's per-type settings apply, here sending
        // documents to Cloud Box.
        cloud.setProcessingSetting(account, null, "use_default", false);
        cloud.setProcessingSetting(account, "document", "external_service", "cloudbox");
        cloud.setDocumentField(account, plan, "release_external_service", "cloudbox");
        return plan;
    }

    /** A new account whose scanner has scanned three documents, the business card a card. */
    private String newAccount() throws Exception {
        String account = "detail-" + UUID.randomUUID() + "@example.com";
        AppDriver.scanDocuments(account, AppDriver.createAccount(account, PASSWORD),
                "Signed contract", "Business card", "Project plan");
        CloudServer cloud = AppDriver.cloud();
        // Only the business card is changed to type card; the other documents keep their type.
        cloud.setDocumentField(account, id(cloud, account, "Business card"), "document_type", "card");
        return account;
    }

    /**
     * Returns the first document whose title matches and fails the test when none does.
     */
    private static String id(CloudServer cloud, String account, String title) {
        for (Map<String, Object> d : cloud.documents(account)) {
            if (title.equals(d.get("title"))) {
                return (String) d.get("document_id");
            }
        }
        throw new AssertionError("no document " + title);
    }

    /**
     * Looks a document up by id in a fresh read of the account's documents, so repeated calls see
     * later changes.
     */
    private static Map<String, Object> find(CloudServer cloud, String account, String id) {
        for (Map<String, Object> d : cloud.documents(account)) {
            if (id.equals(d.get("document_id"))) {
                return d;
            }
        }
        throw new AssertionError("no document " + id);
    }

    /** Waits until the detail screen shows the view, as it does once the settings have come. */
    private static void shown(ScanDetailFragment detail, int id) {
        // The view's resource entry name labels the wait, so a timeout names the control that
        // never showed.
        AppDriver.waitFor(detail.getResources().getResourceEntryName(id), 20000,
                () -> detail.getView().findViewById(id).getVisibility() == View.VISIBLE);
    }

    private static void click(ScanDetailFragment detail, int id) {
        View view = detail.getView().findViewById(id);
        // performClick fires the listener even on a hidden view, so visibility is asserted first.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        AppDriver.idle(200);
    }

    /** Presses a button of the alert dialog shown last. */
    private static void press(int button) {
        // Shadows keep the most recent alert dialog, which is the one the previous step opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppDriver.idle(100);
    }

    /** The ScanDetailDialog showing over the detail screen. */
    private static AlertDialog dialog(ScanDetailFragment detail) {
        // The dialog is found by its fragment tag and must be showing, not only added.
        AppDriver.waitFor("the dialog", 10000, () -> detail.getFragmentManager().findFragmentByTag("ScanDetailDialog") != null);
        ScanDetailDialog dialog = (ScanDetailDialog) detail.getFragmentManager().findFragmentByTag("ScanDetailDialog");
        assertTrue(dialog.getDialog().isShowing());
        return (AlertDialog) dialog.getDialog();
    }

    private static AlertDialog errorDialog(ScanDetailFragment detail) {
        AlertDialog error = dialog(detail);
        // The error dialog is the same ScanDetailDialog, told apart by its "Save error" text.
        assertTrue(AppDriver.texts(error.getWindow().getDecorView()).contains("Save error"));
        return error;
    }

    /** After an update the detail screen waits five seconds and then opens the list again. */
    private void backToTheList() {
        AppDriver.waitFor("the list again", 20000, () -> {
            // Each poll advances the main looper clock one second, so the five-second delay passes
            // in about five polls without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return app.follow() instanceof ScanTraceActivity;
        });
    }

    /** The pages the pager shows as decoded page images, upright as the stand-in scanner's (170 x 220). */
    private static int pages(ViewPager pager) {
        int n = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = pager.getChildAt(i).findViewById(R.id.scan_detail_image);
            // Only pages decoded into a bitmap are counted; pages still loading are skipped.
            if (page.getDrawable() instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) page.getDrawable()).getBitmap();
                // 170 / 220 is about 0.77, and a sideways page at 220 / 170, about 1.29, fails the
                // 0.02 tolerance.
                assertEquals(170f / 220, (float) b.getWidth() / b.getHeight(), 0.02f);
                n++;
            }
        }
        return n;
    }

    /** Drags the seek bar's thumb from its start to the given fraction of its width. */
    private static void drag(SeekBar seek, float to) {
        long t = SystemClock.uptimeMillis();
        float y = seek.getHeight() / 2f;
        // x is the fraction of the track between the paddings: width 500 with 20 padding each side
        // and 0.95 gives 20 + 0.95 × 460 = 457.
        float x = seek.getPaddingLeft() + to * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
        // Down at the track's start, then a move and up at x 50 ms apart, so the seek bar sees a
        // drag, not a tap.
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.getPaddingLeft(), y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle(200);
    }

    /** Signs in and opens the document whose file name the list shows. */
    private ScanDetailFragment open(String account, String fileName) {
        // A null account skips sign-in and reuses the list kept in main.
        if (account != null) {
            app.signIn(account, PASSWORD);
            AppDriver.waitFor("the scan history", 20000, () -> app.follow() instanceof ScanTraceActivity);
            main = app.current;
        }
        app.current = main;
        ScanTraceFragment trace = (ScanTraceFragment) app.current.getFragmentManager().findFragmentByTag("trace");
        // The list is searched only once it has rows and its refresh has ended.
        AppDriver.waitFor("the list", 20000, () -> trace.getListAdapter() != null && trace.getListAdapter().getCount() > 0 && !trace.isRefreshing());
        ListView list = trace.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (fileName.equals(((MyDocumentInfo) list.getItemAtPosition(i)).getFileName())) {
                // getChildAt takes a position among the visible rows, so the first visible
                // position is subtracted from the adapter position.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                AppDriver.waitFor("the detail screen", 20000, () -> app.follow() instanceof ScanDetailActivity);
                // The detail fragment is the one placed in content_toolbar_layout of the detail
                // activity.
                return (ScanDetailFragment) ((ScanDetailActivity) app.current).getFragmentManager().findFragmentById(R.id.content_toolbar_layout);
            }
        }
        throw new AssertionError("no document " + fileName);
    }
}
