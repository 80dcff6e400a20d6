/*
 * Checks under Robolectric that the manifest starts MyApplication, that getAppContext returns that
 * same object, and that every resource id declared in camerascanner's R resolves in the app's
 * resources under its own name and type.
 */
package com.belnonex.pfu.scloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void applicationStartsFromTheManifestAndCameraScannerIdsResolve() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertSame(app, MyApplication.getAppContext());

        Resources res = app.getResources();
        for (Class<?> type : com.belnonex.pfu.camerascanner.R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                // getInt(null) reads a static field, so each declared field of the nested classes
                // must be a static int.
                int id = field.getInt(null);
                // A field logtype in the nested class string must resolve to entry "logtype" of
                // type "string".
                assertEquals(field.getName(), res.getResourceEntryName(id));
                assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
            }
        }
        // CameraScanLog and MyLog parse this string as the log type.
        Integer.parseInt(res.getString(com.belnonex.pfu.camerascanner.R.string.logtype));
    }
}
