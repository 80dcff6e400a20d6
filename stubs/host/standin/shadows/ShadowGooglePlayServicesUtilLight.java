/*
 * Host part: Google Play services as a phone has them. Robolectric's phone answers SERVICE_INVALID,
 * so the app would never register for push (GcmRegister.checkPlayServices). Listed in
 * src/test/resources/robolectric.properties, so the start and every test run with it.
 */
package standin.shadows;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.common.GooglePlayServicesUtilLight", isInAndroidSdk = false)
public class ShadowGooglePlayServicesUtilLight {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
