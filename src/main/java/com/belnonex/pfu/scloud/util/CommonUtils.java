/*
 * Static helpers shared across the app: they map file-type strings to numeric document types and
 * those numbers to drawable icons, validate candidate file names, build help, troubleshooting and
 * account URLs from string resources and open them, derive a region code from a locale string,
 * measure window insets and free storage, and produce hex digests. Most helpers read the
 * application context through MyApplication.getAppContext(), so that context has to be available
 * before they are called. Each ACTION_VIEW helper first passes its intent through
 * checkImplicitIntent and, when that check fails, reports the failure with a dialog on API levels
 * above 30 or with a toast on older ones.
 */
package com.belnonex.pfu.scloud.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * All members are static and hold no per-call state; TAG only labels the log lines written by
 * marqueeTitle and getAvailableBytes.
 */
public class CommonUtils {
    /**
     * Result codes returned by checkNewFileName; 0 means the name passed every check, and the
     * error codes are returned in the order the checks run.
     */
    public static final int FILE_RENAME_CHECK_OK = 0;
    public static final int FILE_RENAME_CHECK_ERR_NULL = 1;
    public static final int FILE_RENAME_CHECK_ERR_LONG = 2;
    public static final int FILE_RENAME_CHECK_ERR_ILLEAGLE = 3;
    /**
     * A limit callers can pass as maxLen to checkNewFileName; with 90 the byte limit there becomes
     * 90 * 3 = 270.
     */
    public static final int FILE_NAME_MAX_LEN = 90;

    /**
     * Algorithm name passed to both SecretKeySpec and Mac.getInstance in getValidationToken.
     */
    private final static String ALGORITHM_HMACSHA512 = "hmacSHA512";
    /**
     * Digest name passed to MessageDigest.getInstance in getUuidHash.
     */
    private final static String ALGORITHM_SHA512 = "SHA-512";

    private static String TAG = CommonUtils.class.getSimpleName();

    public static final int WIZARD_SKIP_ADD_ACCOUNT_CREATE = 0;  /* This code is for create account process */
    public static final int WIZARD_SKIP_ADD_ACCOUNT_EXIST = 1;   /* This code is for existed account process */
    public static final int WIZARD_SKIP_ADD_ACCOUNT_CONFIRM = 2; /* This code is for confirm skip wizard process */


    /**
     * 指定ファイルタイプを文書種別タイプに変換する。
     *
     * @param fileType ファイルタイプ
     * @return      文書種別タイプ
     */
    public static int getProcFileTypeToDocumentType(String fileType) {
        int documentType;

        // Any string other than the four listed, for example "other" or "", falls to 5; a null
        // fileType throws NullPointerException because a switch on a String calls its hashCode.
        switch (fileType) {
            case "document":
                documentType = 1;
                break;
            case "card":
                documentType = 2;
                break;
            case "receipt":
                documentType = 3;
                break;
            case "photo":
                documentType = 4;
                break;
            default:
                documentType = 5;
                break;
        }

        return documentType;
    }

    /**
     * Returns true only when at least one activity resolves the intent and the intent carries
     * neither URI grant flag; for example an ACTION_VIEW intent with only FLAG_ACTIVITY_NEW_TASK
     * and one matching browser passes, while the same intent with FLAG_GRANT_READ_URI_PERMISSION
     * added fails.
     */
    public static boolean checkImplicitIntent(final Intent intent) {
        boolean ret = true;

        final PackageManager packageManager = MyApplication.getAppContext().getPackageManager();
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        ret = list.size() > 0;
        if (ret) {
            final int flags = intent.getFlags();
            // Both grant bits must be clear; masking each bit separately lets unrelated flags such
            // as FLAG_ACTIVITY_NEW_TASK through.
            ret = (flags & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0
                    && (flags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0;
        }
        return ret;
    }

    /**
     * アプリケーションバージョンを取得します。
     *
     * @return アプリケーションバージョン
     */
    public static String getAppVersion() {
        String appVersion = "";
        // A failed lookup of the app's own package name is rethrown as an unchecked
        // RuntimeException, so the empty default is never what a failure returns; on success the
        // result is whatever versionName holds.
        try {
            PackageInfo packageInfo = MyApplication.getAppContext().getPackageManager().getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }

        return appVersion;
    }

    /**
     * Check the new string for a new file name
     * @param newName candidate file name
     * @param maxLen maximum number of characters
     * @return one of the FILE_RENAME_CHECK_* results
     */
    public static int checkNewFileName(String newName, int maxLen) {
        // Null and empty are tested first, so "" reports ERR_NULL instead of reaching the length
        // checks.
        if (null == newName || newName.length() == 0) {
            return FILE_RENAME_CHECK_ERR_NULL;
        }

        // Two limits apply: at most maxLen UTF-16 chars and at most 3 * maxLen bytes in the
        // default charset. With maxLen 90, a 90-char ASCII name (90 bytes) passes and a 91-char
        // one fails; 45 emoji count as 90 chars and 180 UTF-8 bytes, so they pass too.
        if ((newName.length() > maxLen) || (newName.getBytes().length > maxLen * 3)) {
            return FILE_RENAME_CHECK_ERR_LONG;
        }

        // Rejects the line and paragraph breaking characters: CR, LF, NEL, U+2028 line separator,
        // U+2029 paragraph separator, vertical tab and form feed; every other character is
        // accepted by this step.
        if ((newName.indexOf(0x0D) >= 0) ||
                (newName.indexOf(0x0A) >= 0) ||
                (newName.indexOf(0x85) >= 0) ||
                (newName.indexOf(0x2028) >= 0) ||
                (newName.indexOf(0x2029) >= 0) ||
                (newName.indexOf(0x0B) >= 0) ||
                (newName.indexOf(0x0C) >= 0)
                ) {
            return FILE_RENAME_CHECK_ERR_ILLEAGLE;
        }

        return FILE_RENAME_CHECK_OK;
    }

    // Marquee setting
    public static void marqueeTitle(final androidx.appcompat.widget.Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }

        try {
            // Reads the toolbar's private title view by reflection; getDeclaredField searches only
            // the runtime class itself, so passing a Toolbar subclass raises NoSuchFieldException,
            // which is logged and ignored like the other failures below.
            Field field = toolbar.getClass().getDeclaredField("mTitleTextView");
            field.setAccessible(true);
            // If the field holds null, the first setter throws NullPointerException, which the
            // last catch logs.
            TextView titleView = (TextView) field.get(toolbar);
            // Marquee scrolling needs single-line text and a selected view; a repeat limit of -1
            // makes it repeat forever.
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setSingleLine(true);
            titleView.setSelected(true);
            titleView.setMarqueeRepeatLimit(-1);
        } catch (NoSuchFieldException e) {
            MyLog.addLog(TAG, "marqueeTitle() NoSuchFieldException msg = "+e.getMessage(),false);
        } catch (IllegalAccessException e) {
            MyLog.addLog(TAG, "marqueeTitle() IllegalAccessException msg = "+e.getMessage(),false);
        } catch (IllegalArgumentException e) {
            MyLog.addLog(TAG, "marqueeTitle() IllegalArgumentException msg = "+e.getMessage(),false);
        } catch (NullPointerException e) {
            MyLog.addLog(TAG, "marqueeTitle() NullPointerException msg = "+e.getMessage(),false);
        }
    }

    // Marquee setting
    public static TextView ellipTextView(TextView textView, TextUtils.TruncateAt tt) {
        if (textView == null) {
            return null;
        }
        // Unlike marqueeTitle, the caller's truncation mode tt is used, so scrolling happens only
        // when tt is MARQUEE; the view is still made single-line and selected, and the same view
        // is returned for chaining.
        textView.setEllipsize(tt);
        textView.setSingleLine(true);
        textView.setSelected(true);
        textView.setMarqueeRepeatLimit(-1);
        return textView;
    }

    public static void callOnlineHelp(final String category, final FragmentManager fm) {
        // The category is substituted into the pref_help_dispatch format string;
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an Activity.
        String url = String.format(MyApplication.getAppContext().getResources().getString(R.string.pref_help_dispatch), category);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (checkImplicitIntent(intent)) {
            MyApplication.getAppContext().startActivity(intent);
        } else if( Build.VERSION.SDK_INT > 30) {
            // Reached when checkImplicitIntent fails on API levels above 30; the one-button dialog
            // is shown through fm, so fm must be non-null on this path, and its OK listener does
            // nothing.
            MyAlertDialogFragment alert = MyAlertDialogFragment.getInstance(null,
                    MyApplication.getAppContext().getResources().getString(R.string.share_open_failed),
                    1,
                    MyApplication.getAppContext().getResources().getString(R.string.btn_okey),
                    null);
            alert.OnDialogButtonOKClick(new MyAlertDialogFragment.OnDialogOKClickListener() {
                @Override
                public void onOkClicked() {
                    //Do nothing
                }
            });
            alert.show(fm, "alert_dialog");
        }else {
            // On API 30 and below the same failure message is shown as a long toast, and fm is not
            // used.
            Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getResources().getString(R.string.share_open_failed), Toast.LENGTH_LONG).show();
        }
    }

    public static void callOnlineHelp(final int itemType, final String category, final FragmentManager fm) {
        String url;
        // itemType 5 selects the pref_help_dispatch_ix1300 format; every other value uses the
        // general pref_help_dispatch one, as in the category-only overload.
        switch (itemType) {
            case 5:
                url = String.format(MyApplication.getAppContext().getResources().getString(R.string.pref_help_dispatch_ix1300), category);
                break;
            default:
                url = String.format(MyApplication.getAppContext().getResources().getString(R.string.pref_help_dispatch), category);
                break;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (checkImplicitIntent(intent)) {
            MyApplication.getAppContext().startActivity(intent);
        } else if( Build.VERSION.SDK_INT > 30) {
            MyAlertDialogFragment alert = MyAlertDialogFragment.getInstance(null,
                    MyApplication.getAppContext().getResources().getString(R.string.share_open_failed),
                    1,
                    MyApplication.getAppContext().getResources().getString(R.string.btn_okey),
                    null);
            alert.OnDialogButtonOKClick(new MyAlertDialogFragment.OnDialogOKClickListener() {
                @Override
                public void onOkClicked() {
                    //Do nothing
                }
            });
            alert.show(fm, "alert_dialog");
        } else {
            Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getResources().getString(R.string.share_open_failed), Toast.LENGTH_LONG).show();
        }
    }

    public static void callOnlineHelp(final FragmentManager fm) {
        // Opens the fixed help index URL with no category substitution, with the same dialog or
        // toast fallback as the other overloads.
        String url = MyApplication.getAppContext().getResources().getString(R.string.pref_help_index);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (checkImplicitIntent(intent)) {
            MyApplication.getAppContext().startActivity(intent);
        } else if( Build.VERSION.SDK_INT > 30) {
            MyAlertDialogFragment alert = MyAlertDialogFragment.getInstance(null,
                    MyApplication.getAppContext().getResources().getString(R.string.share_open_failed),
                    1,
                    MyApplication.getAppContext().getResources().getString(R.string.btn_okey),
                    null);
            alert.OnDialogButtonOKClick(new MyAlertDialogFragment.OnDialogOKClickListener() {
                @Override
                public void onOkClicked() {
                    //Do nothing
                }
            });
            alert.show(fm, "alert_dialog");
        } else {
            Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getResources().getString(R.string.share_open_failed), Toast.LENGTH_LONG).show();
        }
    }

    public static void callOnlineHelp(final int itemType, final FragmentManager fm) {
        String url;
        // Picks a fixed help URL by itemType: 2, 3 and 4 have their own resources, and every other
        // value, such as 1 or 0, gets pref_help_ix500.
        switch (itemType) {
            case 2:
                url = MyApplication.getAppContext().getResources().getString(R.string.pref_help_ix100);
                break;
            case 3:
                url = MyApplication.getAppContext().getResources().getString(R.string.pref_help_ix1500);
                break;
            case 4:
                url = MyApplication.getAppContext().getResources().getString(R.string.pref_help_ix1600);
                break;
            default:
                url = MyApplication.getAppContext().getResources().getString(R.string.pref_help_ix500);
                break;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (checkImplicitIntent(intent)) {
            MyApplication.getAppContext().startActivity(intent);
        } else if( Build.VERSION.SDK_INT > 30) {
            MyAlertDialogFragment alert = MyAlertDialogFragment.getInstance(null,
                    MyApplication.getAppContext().getResources().getString(R.string.share_open_failed),
                    1,
                    MyApplication.getAppContext().getResources().getString(R.string.btn_okey),
                    null);
            alert.OnDialogButtonOKClick(new MyAlertDialogFragment.OnDialogOKClickListener() {
                @Override
                public void onOkClicked() {
                    //Do nothing
                }
            });
            alert.show(fm, "alert_dialog");
        } else {
            Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getResources().getString(R.string.share_open_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the in-app WebViewActivity instead of an external app, so no resolvability check is
     * made; if WebViewActivity is already at the top of the task, FLAG_ACTIVITY_SINGLE_TOP
     * delivers the intent to it instead of creating another instance.
     */
    public static void callTroubleShooting(final String category, final boolean internet) {
        Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
        intent.putExtra("web_view_title", MyApplication.getAppContext().getResources().getString(R.string.title_activity_troubleshooting));
        intent.putExtra("web_url", getTroubleShootingUrl(category, internet));
        intent.putExtra("type", 1014);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        MyApplication.getAppContext().startActivity(intent);
    }

    /**
     * Same launch as the category-only variant, but the URL comes from the itemType-aware overload
     * that also honours internet.
     */
    public static void callTroubleShooting(final int itemType, final String category, final boolean internet) {
        Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
        intent.putExtra("web_view_title", MyApplication.getAppContext().getResources().getString(R.string.title_activity_troubleshooting));
        intent.putExtra("web_url", getTroubleShootingUrl(itemType, category, internet));
        intent.putExtra("type", 1014);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        MyApplication.getAppContext().startActivity(intent);
    }

    /**
     * Variant without the internet flag; its URL comes from the two-argument
     * getTroubleShootingUrl.
     */
    public static void callTroubleShooting(final int itemType, final String category) {
        Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
        intent.putExtra("web_view_title", MyApplication.getAppContext().getResources().getString(R.string.title_activity_troubleshooting));
        intent.putExtra("web_url", getTroubleShootingUrl(itemType, category));
        intent.putExtra("type", 1014);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        MyApplication.getAppContext().startActivity(intent);
    }

    public static String getTroubleShootingUrl(final String category, final boolean internet) {
        String url;
        // internet true picks the pref_trouble_shooting_dispatch format and false the _external
        // one; category fills the format's placeholder in both.
        if (internet) {
            url = String.format(MyApplication.getAppContext().getResources().getString(R.string.pref_trouble_shooting_dispatch), category);
        } else {
            url = String.format(MyApplication.getAppContext().getResources().getString(R.string.pref_trouble_shooting_dispatch_external), category);
        }
        return url;
    }

    public static String getTroubleShootingUrl(final int itemType, final String category, final boolean internet) {
        String url;
        // Only itemTypes 2 and 5 and the default branch look at internet; 3 and 6 share the
        // ix1500_external resource and 4 uses ix1600_external whatever internet is, so itemType 6
        // with internet true still yields the ix1500_external URL.
        switch (itemType) {
            case 2:
                if (internet) {
                    url = String.format(MyApplication.getAppContext().getResources().getString(R.string.pref_trouble_shooting_ix100), category);
                } else {
                    url = String.format(MyApplication.getAppContext().getResources().getString(R.string.pref_trouble_shooting_ix100_external), category);
                }
                break;
            case 3:
            case 6:
                url = String.format(MyApplication.getAppContext().getResources().getString(R.string.pref_trouble_shooting_ix1500_external), category);
                break;
            case 4:
                url = String.format(MyApplication.getAppContext().getResources().getString(R.string.pref_trouble_shooting_ix1600_external), category);
                break;
            case 5:
                if (internet) {
                    url = String.format(MyApplication.getAppContext().getResources().getString(R.string.pref_trouble_shooting_ix1300), category);
                } else {
                    url = String.format(MyApplication.getAppContext().getResources().getString(R.string.pref_trouble_shooting_ix1300_external), category);
                }
                break;
            default:
                if (internet) {
                    url = String.format(MyApplication.getAppContext().getResources().getString(R.string.pref_trouble_shooting_ix500), category);
                } else {
                    url = String.format(MyApplication.getAppContext().getResources().getString(R.string.pref_trouble_shooting_ix500_external), category);
                }
                break;
        }
        return url;
    }

    public static String getTroubleShootingUrl(final int itemType, final String category) {
        String url;
        // Only itemType 5 uses the sscloudmobile resource; every other value falls back to
        // pref_trouble_shooting_ix1300_external, the same resource getTroubleShootingUrl(5,
        // category, false) uses.
        switch (itemType) {
            case 5:
                url = String.format(MyApplication.getAppContext().getResources().getString(R.string.pref_trouble_shooting_ix1300_sscloudmobile), category);
                break;
            default:
                url = String.format(MyApplication.getAppContext().getResources().getString(R.string.pref_trouble_shooting_ix1300_external), category);
                break;
        }
        return url;
    }

    /**
     * locale からリージョンを判定します。
     * @param locale システムロケール(のJava言語表記)
     * @return リージョン表記（"JP","EU,"US"）
     */
    public static String getRegion(String locale) {
        String region;

        // Matching uses only the string's ending after upper-casing, so case and separator don't
        // matter: "ja_JP", "ja-jp" and "JP" all give JP. Checks run in order JP, then the US list,
        // then the EU list; "fr_CA" ends in CA and gives US, while "en_IE" gives EU. A null locale
        // throws NullPointerException.
        if (locale.toUpperCase().endsWith("JP")) {
            // ja_JP, ja-JP
            region = "JP";
        } else if (locale.toUpperCase().endsWith("US") ||  // en
                locale.toUpperCase().endsWith("CA") ||
                locale.toUpperCase().endsWith("AU") ||
                locale.toUpperCase().endsWith("NZ") ||
                locale.toUpperCase().endsWith("ID") ||
                locale.toUpperCase().endsWith("SG") ||
                locale.toUpperCase().endsWith("MY") ||
                locale.toUpperCase().endsWith("TH") ||
                locale.toUpperCase().endsWith("PH")) {
            region = "US";
        } else if (locale.toUpperCase().endsWith("DE") || // de
                locale.toUpperCase().endsWith("IT") || // it(italy)
                locale.toUpperCase().endsWith("ES") ||  // es(spain)
                locale.toUpperCase().endsWith("PT") ||  // pt(portugal)
                locale.toUpperCase().endsWith("GB") ||  // en(Great Britain), en-UK
                locale.toUpperCase().endsWith("FR") ||  // fr(french, french-fr, french-ca, french-ch)
                locale.toUpperCase().endsWith("CH")||  // fr
                locale.toUpperCase().endsWith("NL") ||  // nl(Dutch)
                locale.toUpperCase().endsWith("SE") ||  // sv(Swedish)
                locale.toUpperCase().endsWith("NO") ||  // no(Norwegian)
                locale.toUpperCase().endsWith("DK") ||  // da(Danish)
                locale.toUpperCase().endsWith("PL") ||  // pl(Polish)
                locale.toUpperCase().endsWith("IE") ||  // ga(Irish)
                locale.toUpperCase().endsWith("EE") ||  // et(Estonian)
                locale.toUpperCase().endsWith("AT") ||  // de
                locale.toUpperCase().endsWith("CY") ||  // el(Greek)
                locale.toUpperCase().endsWith("GR") ||  // el
                locale.toUpperCase().endsWith("HR") ||  // hr(Croatian)
                locale.toUpperCase().endsWith("SK") ||  // sk(Slovak)
                locale.toUpperCase().endsWith("SI") ||  // sl(Slovenian)
                locale.toUpperCase().endsWith("CZ") ||  // cs(Czech)
                locale.toUpperCase().endsWith("HU") ||  // hu(Hungarian)
                locale.toUpperCase().endsWith("FI") ||  // fi(Finnish)
                locale.toUpperCase().endsWith("BG") ||  // bg(Bulgarian)
                locale.toUpperCase().endsWith("BE") ||  // fr
                locale.toUpperCase().endsWith("MT") ||  // mt(Maltese)
                locale.toUpperCase().endsWith("LV") ||  // lv(Latvian)
                locale.toUpperCase().endsWith("LT") ||  // lt(Lithuanian)
                locale.toUpperCase().endsWith("RO") ||  // ro(Romanian)
                locale.toUpperCase().endsWith("LU") ||  // fr
                locale.toUpperCase().endsWith("LI") ||  // de
                locale.toUpperCase().endsWith("SA") ||  // ar(Saudi Arabia)
                locale.toUpperCase().endsWith("AE")     // ar(Arabic, ar-AE, etc.)
        ) {
            region = "EU";
        } else {
            // Unlisted endings fall back to US, including a bare language code with no country,
            // such as "ja", and a tag like "zh-Hant-TW" whose last part is not in either list.
            region = "US";
        }
        return region;
    }

    /**
     * Returns the top edge, in pixels, of the window's visible display frame, which is the height
     * of the system UI covering the top of the window.
     */
    public static int getStatusBarHeight(final Activity activity) {
        final Rect rectangle = new Rect();
        final Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    /**
     * Full display height minus the height usable by the app, in pixels; for example a real height
     * of 2400 and a usable height of 2280 gives 120. A bar placed at the side shrinks x rather
     * than y, so the result is 0 in that layout.
     */
    public static int getNavigationBarHeight(final Activity activity) {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final Point realSize = new Point();
        display.getRealSize(realSize);

        final Point size = new Point();
        display.getSize(size);

        return realSize.y - size.y;
    }

    /**
     * 指定されたlocale（String）で言語リソースを取得する
     * @param resources base resources
     * @param localeString locale tag
     */
    public static Resources getResourcesByLocale(final Resources resources, String localeString) {
        // The configuration is copied so the caller's Resources stay unchanged, and a new
        // Resources is built on the same assets and metrics with only the locale changed.
        final Configuration conf = new Configuration(resources.getConfiguration());
        // The qualifier forms "zh-rCN" and "zh-rTW" map to simplified and traditional Chinese; any
        // other string is used whole as a language code, so "ja" works while "pt-rBR" becomes the
        // language "pt-rbr".
        if (localeString.equals("zh-rCN")) {
            conf.setLocale(Locale.SIMPLIFIED_CHINESE);
        } else if (localeString.equals("zh-rTW")) {
            conf.setLocale(Locale.TRADITIONAL_CHINESE);
        } else {
            conf.setLocale(new Locale(localeString));
        }
        return new Resources(resources.getAssets(), resources.getDisplayMetrics(), conf);
    }

    public static void resetLocale(final Resources resources, Locale locale) {
        final Configuration conf = new Configuration(resources.getConfiguration());
        conf.setLocale(locale);
        final Resources res = new Resources(resources.getAssets(), resources.getDisplayMetrics(), conf);
    }

    public static long getAvailableBytes() {
        File dir = MyApplication.getAppContext().getFilesDir();
        // StatFs reports the bytes free to the app on the volume that holds its internal files
        // directory; the value is logged, then returned.
        StatFs statFs = new StatFs(dir.getPath());
        long availableBytes;
        availableBytes = statFs.getAvailableBytes();
        MyLog.d(TAG, "availableBytes:" + availableBytes);
        return availableBytes;
    }

    /**
     * Uses the numbering produced by getProcFileTypeToDocumentType; 5 and any other unlisted value
     * return -1, which is not a drawable id, so callers have to test for it.
     */
    public static int getDocumentTypeIcon(int documentType) {
        switch (documentType) {
            case 1:
                return R.drawable.doc_group_icon;
            case 2:
                return R.drawable.card_group_icon;
            case 3:
                return R.drawable.receipt_group_icon;
            case 4:
                return R.drawable.photo_group_icon;
            default:
                break;
        }
        return -1;
    }

    /**
     * White variant: 1, 5 and every unlisted value all map to the document icon, so unlike
     * getDocumentTypeIcon it never returns -1.
     */
    public static int getDocumentTypeIconWhite(int documentType) {
        switch (documentType) {
            case 2:
                return R.drawable.icn_businesscard_white;
            case 3:
                return R.drawable.icn_receipt_white;
            case 4:
                return R.drawable.icn_photo_white;
            default:
                break;
        }
        return R.drawable.icn_document_white;
    }

    /**
     * Opens the fixed account management URL with the same checkImplicitIntent, dialog and toast
     * chain as callOnlineHelp; the URL is logged before launching.
     */
    public static void callOnlineManagementAccount(final int itemType, final FragmentManager fm) {
        final String url = MyApplication.getAppContext().getResources().getString(R.string.pref_management_account_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyLog.d(TAG, "pref_management_account_url: " + MyApplication.getAppContext().getResources().getString(R.string.pref_management_account_url));
        if (checkImplicitIntent(intent)) {
            MyApplication.getAppContext().startActivity(intent);
        } else if( Build.VERSION.SDK_INT > 30) {
            MyAlertDialogFragment alert = MyAlertDialogFragment.getInstance(null,
                    MyApplication.getAppContext().getResources().getString(R.string.share_open_failed),
                    1,
                    MyApplication.getAppContext().getResources().getString(R.string.btn_okey),
                    null);
            alert.OnDialogButtonOKClick(new MyAlertDialogFragment.OnDialogOKClickListener() {
                @Override
                public void onOkClicked() {
                    //Do nothing
                }
            });
            alert.show(fm, "alert_dialog");
        } else {
            Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getResources().getString(R.string.share_open_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tests presence only, so a key stored with false, 0 or an empty string still counts as
     * existing.
     */
    public static boolean existPreferenceKey(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        return sharedPreferences.contains(key);
    }

    /**
     * Computes HMAC-SHA512 of message under key_str, both converted to bytes in the default
     * charset, and returns 128 upper-case hex characters (64 bytes, two digits each). If the
     * algorithm or key is rejected, the exception is swallowed and null is returned, so callers
     * must handle null.
     */
    public static String getValidationToken(String message, String key_str) {
        String token_str = null;

        try {
            SecretKeySpec key = new SecretKeySpec((key_str).getBytes(), ALGORITHM_HMACSHA512);

            Mac mac = Mac.getInstance(ALGORITHM_HMACSHA512);
            mac.init(key);

            byte[] token = mac.doFinal(message.getBytes());

            StringBuilder strBuilder = new StringBuilder(token.length * 2);
            for (byte b : token) {
                // Masking with 0xFF makes the byte non-negative before formatting, so the byte -1
                // becomes "FF" rather than a sign-extended value.
                strBuilder.append(String.format("%02X", b & 0xFF));
            }
            token_str = strBuilder.toString();

        } catch(NoSuchAlgorithmException | InvalidKeyException e) {
            // do nothing
        }

        return token_str;
    }

    /**
     * Returns the SHA-512 digest of the uuid string's default-charset bytes as 128 lower-case hex
     * characters; note the lower case, unlike the upper case of getValidationToken.
     */
    public static String getUuidHash(String uuid) {

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(ALGORITHM_SHA512);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.update(uuid.getBytes());

        StringBuilder builder = new StringBuilder();
        byte[] hash = md.digest();
        for (byte b : hash) {
            // For a Byte argument, %x formats a negative value as its unsigned 8-bit value, so -1
            // prints as "ff" and every byte gives exactly two digits.
            builder.append(String.format("%02x", b));
        }

        return builder.toString();
    }
}
