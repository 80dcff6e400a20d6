package com.belnonex.pfu.scloud.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AlertDialogFragment;
import com.belnonex.pfu.scloud.AppDriver;
import com.belnonex.pfu.scloud.ScanTraceActivity;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CloudServer;

/**
 * Shared steps of the Settings job tests: a fresh account signed in on the main screen, Settings
 * opened from the drawer, menu rows, dialogs, and the clean-up
 * that leaves the app signed out with its screens destroyed for the next test.
 */
final class SettingJobs implements Application.ActivityLifecycleCallbacks {

    static final String PASSWORD = "Passw0rd!";

    final String account = "setting-" + UUID.randomUUID() + "@example.com";
    final AppDriver app = new AppDriver();
    final CloudServer cloud;
    private final List<Activity> created = new ArrayList<>();

    SettingJobs() throws Exception {
        cloud = AppDriver.cloud();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /** Makes the account, signs in through the start screen and waits for the main screen. */
    SettingJobs signedIn() throws Exception {
        AppDriver.createAccount(account, PASSWORD);
        app.signIn(account, PASSWORD);
        AppDriver.waitFor("the main screen", 20000, () -> app.follow() instanceof ScanTraceActivity);
        return this;
    }

    /** Opens Settings from the main screen's drawer, then the menu row with the text. */
    Activity settings(int row) {
        ((NavigationView) app.current.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_setting, 0);
        app.follow();
        return row(row);
    }

    /** Clicks the menu row with the text once the lists of the current screen hold it. */
    Activity row(int text) {
        menuRow(text).findViewById(R.id.linear_list).performClick();
        return app.follow();
    }

    /** The summary line of the menu row with the text. */
    String summary(int text) {
        return ((TextView) menuRow(text).findViewById(R.id.txt_menu_item_summary)).getText().toString();
    }

    /** The switch of the menu row with the text. */
    CompoundButton menuSwitch(int text) {
        return menuRow(text).findViewById(R.id.sw_menu_item);
    }

    /** The menu row with the text, as the adapter of its list builds it; waits until it is there. */
    View menuRow(int text) {
        String label = app.current.getString(text);
        View[] found = new View[1];
        AppDriver.waitFor("the row " + label, 20000, () -> (found[0] = findRow(label)) != null);
        return found[0];
    }

    private View findRow(String label) {
        for (ListView list : lists(app.current.getWindow().getDecorView(), new ArrayList<>())) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                TextView name = row.findViewById(R.id.txt_menu_item_name);
                name = name != null ? name : row.findViewById(R.id.sw_menu_item);
                if (name != null && label.contentEquals(name.getText())) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Taps "Select" on the row of the service in the first list of step 2. */
    void chooseService(String name) {
        ListView list = app.current.findViewById(R.id.listService1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((SaveServiceActivity.CustomData_Step3) list.getAdapter().getItem(i)).getExternalName())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.btn_choice).performClick();
                AppDriver.idle(500);
                return;
            }
        }
        throw new AssertionError("no service " + name);
    }

    /** The folder row with the title, as the folder list of step 3 builds it; null while absent. */
    View folderRow(String title) {
        ListView list = app.current.findViewById(R.id.list_folder);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.contentEquals(((TextView) row.findViewById(R.id.rdo_select)).getText())) {
                return row;
            }
        }
        return null;
    }

    /** Presses Back on the current screen; when it closes, the screen below becomes current. */
    Activity back() {
        app.current.onBackPressed();
        AppDriver.idle(200);
        for (int i = created.size() - 1; i >= 0 && app.current.isFinishing(); i--) {
            if (!created.get(i).isFinishing()) {
                app.current = created.get(i);
            }
        }
        return app.current;
    }

    String screenText() {
        return AppDriver.texts(app.current.getWindow().getDecorView());
    }

    /** Waits for the error dialog of a refused call on the current screen, closes it and returns its title. */
    String dismissError() {
        AlertDialog[] dialog = new AlertDialog[1];
        AppDriver.waitFor("an error dialog", 20000, () -> (dialog[0] = errorDialog(app.current)) != null);
        String title = String.valueOf(shadowOf(dialog[0]).getTitle());
        dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        return title;
    }

    /** The alert dialog with the title, once the current screen shows it. */
    AlertDialog shown(int title) {
        String text = app.current.getString(title);
        AppDriver.waitFor(text, 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog errorDialog(Activity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment && ((AlertDialogFragment) f).getDialog() != null
                    && ((AlertDialogFragment) f).getDialog().isShowing()) {
                return (AlertDialog) ((AlertDialogFragment) f).getDialog();
            }
        }
        return null;
    }

    /** Destroys the screens that are left and signs the phone out, as a later test expects it. */
    void close() {
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(this);
        for (Activity activity : created) {
            if (!activity.isDestroyed()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            }
        }
        EntityManager.deleteAccessToken();
        AppDriver.idle(100);
    }

    private static List<ListView> lists(View view, List<ListView> out) {
        if (view instanceof ListView) {
            out.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
