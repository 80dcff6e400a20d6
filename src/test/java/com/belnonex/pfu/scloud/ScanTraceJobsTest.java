/*
 * Drives the scan history screen under Robolectric, from a fresh account to the rows on screen.
 * Each test creates an account with four scanned documents through AppDriver, changes document
 * fields on the CloudServer, signs in and waits for the list to settle before checking it.
 * Filtering and reloading finish in the background, so every row count goes through rows(), which
 * polls the adapter instead of asserting once. Rows are matched by their shown file name, where
 * the title's spaces appear as underscores, and only among views laid out at the time.
 */
package com.belnonex.pfu.scloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.drawer.NavigationDrawerActivity;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ScanTraceJobsTest {

    /**
     * One password serves both creating the account and signing in, so the two always match.
     */
    private static final String PASSWORD = "Passw0rd!";

    /**
     * Tracks the activity in front as app.current, which the tests read for views, toolbars and
     * the drawer.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void historyListsDocumentsWithThumbnailsAndServiceAndFiltersByType() throws Exception {
        String account = newAccount();
        CloudServer cloud = AppDriver.cloud();
        Map<String, Object> receipt = find(cloud.documents(account), "Lunch receipt");
        // Giving the receipt an external service and a display name is what makes its row show the
        // service button checked below.
        cloud.setDocumentField(account, (String) receipt.get("document_id"), "release_external_service", "cloudbox");
        cloud.setDocumentField(account, (String) receipt.get("document_id"), "display_service_name", "Cloud Box");
        ScanTraceFragment trace = signIn(account, 4);

        ListView list = trace.getListView();
        // Every laid-out row needs a visible thumbnail with a drawable; with zero children the
        // loop passes trivially, so the last check rejects an empty list.
        AppDriver.waitFor("thumbnails", 20000, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView thumb = list.getChildAt(i).findViewById(R.id.image_scan_trace_thumbnail);
                if (thumb.getVisibility() != View.VISIBLE || thumb.getDrawable() == null) {
                    return false;
                }
            }
            return list.getChildCount() > 0;
        });
        // The title "Lunch receipt" is shown as the file name "Lunch_receipt".
        View receiptRow = row(list, "Lunch_receipt");
        TextView service = receiptRow.findViewById(R.id.btn_service_icon);
        assertEquals(View.VISIBLE, service.getVisibility());
        // The button text is built from display_service_name set above.
        assertEquals("Open in Cloud Box", service.getText().toString());
        assertEquals(View.VISIBLE, receiptRow.findViewById(R.id.image_scan_trace_icon).getVisibility());
        // A document without a service keeps the button GONE, not just invisible.
        assertEquals(View.GONE, row(list, "Project_plan").findViewById(R.id.btn_service_icon).getVisibility());

        // The type filter is a Spinner inside the toolbar; the loop keeps the last one found.
        Spinner spinner = null;
        Toolbar toolbar = ((NavigationDrawerActivity) app.current).getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof Spinner) {
                spinner = (Spinner) toolbar.getChildAt(i);
            }
        }
        // Position 3 leaves one row, the receipt, which is the only document newAccount marked as
        // document_type "receipt".
        spinner.setSelection(3);
        rows(trace, 1);
        assertEquals("Lunch_receipt", ((MyDocumentInfo) trace.getListAdapter().getItem(0)).getFileName());
        // Position 0 brings all four rows back.
        spinner.setSelection(0);
        rows(trace, 4);
    }

    @Test
    @Config(qualifiers = "h1200dp") // every row on screen, however the dates fall into sections
    public void errorsOnlyShowsFailedDocumentsWithTheCountBadge() throws Exception {
        String account = newAccount();
        CloudServer cloud = AppDriver.cloud();
        String failed = (String) find(cloud.documents(account), "Business card").get("document_id");
        // A release_error status with an error code turns this document into the one failed
        // document.
        cloud.setDocumentField(account, failed, "status", "release_error");
        cloud.setDocumentField(account, failed, "errorCode", "E0701");
        ScanTraceFragment trace = signIn(account, 4);
        TextView badge = ((NavigationDrawerActivity) app.current).txtScanErrCount;
        // The badge reads "1" once the failed document is counted; waiting is needed because the
        // count arrives after the list.
        AppDriver.waitFor("the error badge", 10000, () -> "1".contentEquals(badge.getText()));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(View.VISIBLE, row(trace.getListView(), "Business_card").findViewById(R.id.image_scan_trace_error_icon).getVisibility());

        // The drawer's error entry filters the same fragment down to failed documents; the scan
        // list entry restores all four.
        app.click(R.id.nav_scanerrlist);
        rows(trace, 1);
        assertEquals(failed, ((MyDocumentInfo) trace.getListAdapter().getItem(0)).getDocumentId());
        app.click(R.id.nav_scanlist);
        rows(trace, 4);
    }

    @Test
    public void pullToRefreshReloadsAndAnEmptyAccountShowsTheEmptyView() throws Exception {
        String account = newAccount();
        CloudServer cloud = AppDriver.cloud();
        ScanTraceFragment trace = signIn(account, 4);
        View empty = trace.getView().findViewById(R.id.empty_view);
        // With rows present the empty view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, empty.getVisibility());

        // Emptying the server changes nothing on screen until a refresh fetches again.
        cloud.clearDocuments(account);
        // The drawer is closed first so the drag lands on the list.
        closeDrawer();
        pullDown(trace);
        // Both conditions are needed: the count can reach zero before the refresh has finished.
        AppDriver.waitFor("the emptied list", 20000, () -> trace.getListAdapter().getCount() == 0 && !trace.isRefreshing());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void multiSelectDeleteRemovesTheDocumentsAfterConfirming() throws Exception {
        String account = newAccount();
        CloudServer cloud = AppDriver.cloud();
        ScanTraceFragment trace = signIn(account, 4);
        closeDrawer();
        ListView list = trace.getListView();
        // Ids are read before any selection so they can be checked against the server after
        // deleting.
        String first = ((MyDocumentInfo) list.getItemAtPosition(0)).getDocumentId();
        String second = ((MyDocumentInfo) list.getItemAtPosition(1)).getDocumentId();
        list.setItemChecked(0, true); // what a long press does in this list's multi-select mode
        // In multi-select mode a click on row 1 adds it to the selection instead of opening it.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // Gives the row time to show its checkmark.
        AppDriver.idle(100);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.image_scan_trace_checkmark).getVisibility());

        app.click(R.id.action_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the confirmation must leave all four documents on the server.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(300);
        assertEquals(4, cloud.documents(account).size());

        app.click(R.id.action_delete);
        // Confirming deletes both selected documents, leaving two rows and two server documents.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        rows(trace, 2);
        List<Map<String, Object>> left = cloud.documents(account);
        assertEquals(2, left.size());
        for (Map<String, Object> d : left) {
            assertTrue(!first.equals(d.get("document_id")) && !second.equals(d.get("document_id")));
        }
    }

    /** A new account whose scanner has scanned four documents, among them a card and a receipt. */
    private String newAccount() throws Exception {
        // A random address keeps each test's account apart from the others on the same
        // CloudServer.
        String account = "trace-" + UUID.randomUUID() + "@example.com";
        // scanDocuments takes what createAccount returns together with the four titles to scan.
        AppDriver.scanDocuments(account, AppDriver.createAccount(account, PASSWORD),
                "Signed contract", "Business card", "Lunch receipt", "Project plan");
        CloudServer cloud = AppDriver.cloud();
        // The documents are read again for each lookup, and find fails the test if a title is
        // absent.
        cloud.setDocumentField(account, (String) find(cloud.documents(account), "Business card").get("document_id"), "document_type", "card");
        cloud.setDocumentField(account, (String) find(cloud.documents(account), "Lunch receipt").get("document_id"), "document_type", "receipt");
        return account;
    }

    /** Signs in and waits until the scan history holds the expected number of rows. */
    private ScanTraceFragment signIn(String account, int rows) {
        app.signIn(account, PASSWORD);
        // follow() moves app.current along as the app changes screens, so it is called on every
        // poll.
        AppDriver.waitFor("the scan history", 20000, () -> app.follow() instanceof ScanTraceActivity);
        // The history lives in the fragment tagged "trace" on the framework FragmentManager.
        ScanTraceFragment trace = (ScanTraceFragment) app.current.getFragmentManager().findFragmentByTag("trace");
        // The adapter is null until the first load, and refreshing stays true until that load
        // ends.
        AppDriver.waitFor("the list", 20000, () -> trace.getListAdapter() != null && !trace.isRefreshing());
        rows(trace, rows);
        return trace;
    }

    /** Waits until the list shows the number of rows; its filter runs in the background. */
    private static void rows(ScanTraceFragment trace, int rows) {
        // Polls for up to 20 seconds, since the filter settles after the selection call returns.
        AppDriver.waitFor(rows + " rows", 20000, () -> trace.getListAdapter().getCount() == rows);
    }

    /**
     * Matches the server's "title" field exactly; a miss throws AssertionError so it reads as a
     * test failure naming the title.
     */
    private static Map<String, Object> find(List<Map<String, Object>> docs, String title) {
        for (Map<String, Object> d : docs) {
            if (title.equals(d.get("title"))) {
                return d;
            }
        }
        throw new AssertionError("no document " + title);
    }

    /**
     * Searches only the children currently laid out, so a row scrolled off screen is not found;
     * the error test uses a tall screen for this reason.
     */
    private static View row(ListView list, String fileName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text_scan_trace_content1);
            if (fileName.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // The message lists the texts on screen to show what was there instead.
        throw new AssertionError("no row " + fileName + " in\n" + AppDriver.texts(list));
    }

    /** Closes the drawer, which opens by itself at first; its slide would need drawing, so without one. */
    private void closeDrawer() {
        ((DrawerLayout) app.current.findViewById(R.id.drawer)).closeDrawer(GravityCompat.START, false);
        // Lets the layout settle after the drawer closes without animation.
        AppDriver.idle(100);
    }

    /** Drags the list down from its top as a finger would, which starts the swipe refresh. */
    private static void pullDown(ScanTraceFragment trace) {
        View list = trace.getListView();
        // All events share one down time t, as a single gesture must.
        long t = SystemClock.uptimeMillis();
        // The drag runs down the list's horizontal middle, in window coordinates taken from
        // getLocationInWindow.
        float x = list.getWidth() / 2f;
        int[] at = new int[2];
        list.getLocationInWindow(at);
        View root = list.getRootView();
        // The finger goes down 10 px below the list's top edge.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + 10, 0));
        // Ten moves of 60 px each, 20 ms apart, carry the finger 600 px down to 610 px below the
        // top.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, at[0] + x, at[1] + 10 + i * 60, 0));
        }
        // The finger lifts at 240 ms, at the point the last move reached.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, at[0] + x, at[1] + 610, 0));
        SwipeRefreshLayout swipe = trace.getSwipeRefreshLayout();
        // Releasing past the threshold sets refreshing at once, before the listener is told.
        assertTrue("the pull starts a refresh", swipe.isRefreshing());
        // the layout tells its listener when its spinner's animation ends, which needs drawing
        try {
            // mListener is the layout's private field; if it is not found, the exception is
            // rethrown below as an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
