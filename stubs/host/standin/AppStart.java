package standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import com.belnonex.pfu.scloud.AppDriver;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as a phone would, under Robolectric, its host here. It starts the
 * stand-in cloud server (port 18765, the stand-in entry of the app's server menu) and the stand-in
 * scanner on 127.0.0.1, points the app's settings at them, launches the launcher activity and
 * follows the app as far as it goes without input. For the screen it shows it writes a PNG to
 * target/start/ and prints the visible texts and clickable views. With -Dstart.signedIn=true it
 * first makes an account at the stand-in, has the stand-in scanner (registered to it with the
 * account's token) scan two documents with its button, and signs in through the app's own screens.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.setProperty("cloud.port", "18765");
        CloudServer cloud = AppDriver.cloud();
        ScannerStandIn scanner = ScannerStandIn.start();
        scanner.setCloud(cloud.url());
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("scanner_search_address", "127.0.0.1").commit();
            AppDriver.hostLikeAPhone();
            AppDriver app = new AppDriver();
            if (Boolean.getBoolean("start.signedIn")) {
                // the account's scanner, registered with its token, scans twice with its button
                scanner.register(AppDriver.createAccount("user@example.com", "password1"));
                scanner.pressScanButton();
                scanner.pressScanButton();
                app.signIn("user@example.com", "password1");
                AppDriver.idle(2000);
                System.out.println("Push: the cloud holds this phone's device, token "
                        + cloud.mobileDevice("user@example.com").get("notification_token"));
            } else {
                app.launch();
            }
            show(app.follow());
        } finally {
            scanner.stop();
            cloud.stop();
        }
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + "\nPicture: " + png.getAbsolutePath()
                + "\nTexts:\n" + AppDriver.texts(root) + "Clickable views:\n" + AppDriver.clickables(root));
    }
}
