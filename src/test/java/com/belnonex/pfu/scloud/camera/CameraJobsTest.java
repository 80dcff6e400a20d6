/*
 * Tests the camera scan job in Robolectric, signed in as a fresh account on the main screen. A
 * shadow Camera returns a made JPEG scene for every picture. capture also feeds NV21 preview
 * frames of the same scene and answers auto-focus requests until the page counter changes. The
 * checks read the stored CapturedItems from EntityManager, the image files at their ImageCacheDisk
 * paths, and the screens reached through driver.click and driver.follow. returnTo and destroy make
 * the result delivery and lifecycle calls that a phone would make. The last test checks the
 * document that reaches the CloudServer returned by AppDriver.cloud.
 */
package com.belnonex.pfu.scloud.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.AppDriver;
import com.belnonex.pfu.scloud.ScanTraceActivity;
import com.belnonex.pfu.scloud.activity.WizardAddUserActivity;
import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.ImageCacheDisk;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;

import standin.CloudServer;

/**
 * The camera scan job from the main screen's camera button: capture with corner detection, the
 * capture list (reorder, delete), preview and crop edit, and Send to the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraJobsTest.ShadowSceneCamera.class)
public class CameraJobsTest {

    private static final String PASSWORD = "Passw0rd!";
    /** Made documents in the camera's 800x600 picture: corners clockwise from top-left. */
    private static final int[] TILTED = {100, 80, 700, 90, 690, 520, 110, 510};
    /**
     * The square document is 500 px wide (x 150 to 650) and high (y 50 to 550); with its corners
     * pulled in 10 px, the crop comes to about 480x480.
     */
    private static final int[] SQUARE = {150, 50, 650, 50, 650, 550, 150, 550};

    /** The host's back camera, looking at a scene: each picture it takes is the scene's JPEG. */
    @Implements(Camera.class)
    public static class ShadowSceneCamera extends ShadowCamera {
        /**
         * capture sets this before each picture; every picture gets its own clone, so the app
         * cannot change the stored scene.
         */
        static byte[] sScene;
        /**
         * This is the shadow whose preview started last and which capture drives; signIn clears
         * it, so a capture before any preview fails.
         */
        static ShadowSceneCamera sOpened;
        /**
         * This is the real Camera that the callbacks receive as their camera argument.
         */
        @RealObject
        private Camera mReal;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            sOpened = this;
        }

        /**
         * The shutter callback and then the JPEG callback run at once, in the caller's thread; the
         * raw callback is never called, and the shutter callback is called without a null check.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            shutter.onShutter();
            jpeg.onPictureTaken(sScene.clone(), mReal);
        }
    }

    private final AppDriver driver = new AppDriver();
    private String account;
    /**
     * The camera screen is kept so that leaveTheApp can destroy it if a test leaves it alive.
     */
    private Activity camera;

    /** A phone with a back camera and free space; signed in on the main screen. */
    @Before
    public void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.hostLikeAPhone();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The files directory reports 1<<20 blocks, with half of them free and available, for the
        // free-space check of the camera job.
        ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
        ShadowSceneCamera.sOpened = null;
        // A random account gives each test an empty document list on the shared cloud server.
        account = "camera-" + UUID.randomUUID() + "@example.com";
        AppDriver.createAccount(account, PASSWORD);
        driver.signIn(account, PASSWORD);
        AppDriver.waitFor("main screen", 20000, () -> driver.follow() instanceof ScanTraceActivity);
    }

    /**
     * The screens stay alive after a test: the camera is stopped, and the flags that would close
     * the next launch at once are reset.
     */
    @After
    public void leaveTheApp() {
        // The send test already destroys the camera screen through returnTo, and the check avoids
        // destroying it twice.
        if (camera != null && !camera.isDestroyed()) {
            destroy(camera);
        }
        CameraActivity.isCameraProcessing = false;
        ScanTraceActivity.isScanTraceProcessing = false;
        WizardAddUserActivity.isWizardAddUserProcessing = false;
    }

    @Test
    public void capturedPagesAreCroppedListedReorderedAndDeleted() throws Exception {
        camera = driver.click(R.id.fab_camera);
        capture(TILTED, false);
        capture(SQUARE, false);
        // Items are stored in capture order, so index 0 is the tilted page.
        List<CapturedItem> items = EntityManager.loadCameraScanTemp().items;
        assertCorners(TILTED, items.get(0).cornerPoints);
        assertCorners(SQUARE, items.get(1).cornerPoints);
        // The crop holds the document alone: about its size, and light to the edges.
        Bitmap crop = BitmapFactory.decodeFile(path(items.get(1).cropImageId));
        assertEquals(480, crop.getWidth(), 4);
        assertEquals(480, crop.getHeight(), 4);
        // Pixels 2 px in from opposite corners must be light: the document's grey has luma 235,
        // and the background's 30 would fail the test.
        assertTrue(luma(crop.getPixel(2, 2)) > 200 && luma(crop.getPixel(477, 477)) > 200);

        Activity list = driver.click(R.id.img_thumbnail);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(2, rows.getChildCount());
        String first = items.get(0).cropImageId;
        // After the move, the tilted page's crop id must sit at index 1.
        drag(rows, 0, 1);
        assertEquals(first, EntityManager.loadCameraScanTemp().items.get(1).cropImageId);
        // The square page's thumbnail is square, the tilted page's is wider than high.
        assertEquals(thumbnail(rows, 0).getWidth(), thumbnail(rows, 0).getHeight());
        assertTrue(thumbnail(rows, 1).getWidth() > thumbnail(rows, 1).getHeight());

        // Row 1 now holds the tilted page, and the long press selects it for delete.
        rows.getChildAt(1).performLongClick();
        driver.click(R.id.action_delete);
        confirm();
        AppDriver.waitFor("page deleted", 10000, () -> rows.getChildCount() == 1);
        assertEquals(1, EntityManager.loadCameraScanTemp().items.size());
        // Deleting the page also removes its crop file.
        assertFalse(new File(path(first)).exists());

        list.onBackPressed();
        returnTo(camera, list);
        // The camera reloads its list from the result, and its counter drops to 1.
        AppDriver.waitFor("camera reloaded", 5000, () -> "1".equals(text(R.id.txt_page)));
    }

    @Test
    public void previewOpensAndCropEditRotatesAndRecrops() throws Exception {
        camera = driver.click(R.id.fab_camera);
        capture(TILTED, false);
        Activity list = driver.click(R.id.img_thumbnail);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        rows.getChildAt(0).performClick();
        Activity preview = driver.follow();
        assertTrue(preview instanceof CapturePreviewActivity);
        // The title shows the position as "1/1" for the only page.
        assertEquals(list.getString(R.string.text_scan_page, "1/1"), preview.getTitle().toString());
        AppDriver.waitFor("page shown", 5000, () -> shownPage(preview) != null);
        // The tilted page's crop is wider than high: about 580 px by 420 px.
        assertTrue(shownPage(preview).getWidth() > shownPage(preview).getHeight());

        // tap is used because a single tap is recognised only after the double-tap time has
        // passed.
        tap(preview.findViewById(R.id.cropImageView));
        Activity edit = driver.follow();
        assertTrue(edit instanceof CaptureEditActivity);
        // The rotate button is enabled only once the original image has loaded.
        AppDriver.waitFor("original shown", 5000, () -> edit.findViewById(R.id.buttonRotateRight).isEnabled());
        driver.click(R.id.buttonRotateRight);
        shadowOf(edit).clickMenuItem(R.id.action_done);
        AppDriver.waitFor("crop saved", 10000, edit::isFinishing);

        // The page is turned a quarter: the crop stands upright and the original is marked turned.
        CapturedItem item = EntityManager.loadCameraScanTemp().items.get(0);
        Bitmap crop = BitmapFactory.decodeFile(path(item.cropImageId));
        assertTrue(crop.getHeight() > crop.getWidth());
        // The original's pixels stay as taken, and the quarter turn is recorded as EXIF
        // orientation 90.
        assertEquals(90, CameraUtils.getExifOrientation(path(item.orgImageId)));
        AppDriver.waitFor("preview refreshed", 5000,
                () -> shownPage(preview) != null && shownPage(preview).getHeight() > shownPage(preview).getWidth());

        preview.onBackPressed();
        returnTo(list, preview);
        // The preview returns the id of the edited page, so the list can refresh that row.
        assertEquals(item.capturedId, shadowOf(preview).getResultIntent().getStringExtra("extra_captured_id"));
    }

    @Test
    public void sendUploadsThePagesAsANewDocument() throws Exception {
        CloudServer cloud = AppDriver.cloud();
        // The count is taken before sending, so the wait below looks for exactly one more
        // document.
        int documents = cloud.documents(account).size();
        Activity main = driver.current;
        camera = driver.click(R.id.fab_camera);
        // With the auto shutter toggled, capture presses the shutter button and feeds no preview
        // frames.
        driver.click(R.id.img_btn_auto_shutter);
        capture(TILTED, true);
        capture(SQUARE, true);
        List<CapturedItem> items = EntityManager.loadCameraScanTemp().items;
        // The crop's bytes are compared with the uploaded image below, so the upload must send the
        // file unchanged.
        byte[] firstPage = Files.readAllBytes(new File(path(items.get(0).cropImageId)).toPath());

        camera.findViewById(R.id.txt_send).performClick();
        assertTrue(camera.isFinishing());
        returnTo(main, camera);
        // The main screen shows the waiting message before the upload finishes.
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.send_wait_message)));
        driver.follow(); // the phone runs the started upload service
        AppDriver.waitFor("document uploaded", 20000, () -> cloud.documents(account).size() == documents + 1);

        // The test takes entry 0 of the account's list as the new document.
        Map<String, Object> document = cloud.documents(account).get(0);
        assertEquals(2, ((Number) document.get("image_count")).intValue());
        assertEquals(Boolean.TRUE, document.get("camera_mode"));
        assertArrayEquals(firstPage, cloud.image((String) document.get("image_id")));
        // The scan list entry of this job ends as UPLOAD_DONE.
        assertEquals(CameraScanStatus.UPLOAD_DONE, EntityManager.loadCameraScanList().get(0).status);
        // The main screen, told of the upload, lists the new document in place of the waiting one.
        AppDriver.waitFor("history refreshed", 10000,
                () -> AppDriver.texts(main.getWindow().getDecorView()).contains((String) document.get("filename")));
        assertFalse(CameraActivity.isCameraProcessing);
    }

    /**
     * Holds the phone over a made document: the camera streams its frames until the auto shutter
     * fires, or, with the shutter button, takes the picture at once; focusing succeeds.
     */
    private void capture(int[] quad, boolean shutter) throws Exception {
        // The same scene serves two purposes: as a JPEG for takePicture and as an NV21 frame for
        // the preview callback.
        BufferedImage scene = scene(quad);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(scene, "jpg", jpeg);
        ShadowSceneCamera.sScene = jpeg.toByteArray();
        byte[] frame = nv21(scene);
        // The counter text is recorded first, and the wait ends when it changes, meaning the
        // picture was saved.
        String pages = text(R.id.txt_page);
        if (shutter) {
            driver.click(R.id.img_btn_shutter);
        }
        AppDriver.waitFor("picture saved", 20000, () -> {
            ShadowSceneCamera camera = ShadowSceneCamera.sOpened;
            // Each poll either answers a pending focus request with success or, in auto mode,
            // feeds one more frame; in shutter mode the only thing to answer is focus.
            if (camera.hasRequestedAutoFocus()) {
                camera.invokeAutoFocusCallback(true, camera.mReal);
            } else if (!shutter) {
                camera.invokePreviewCallback(frame);
            }
            return !pages.equals(text(R.id.txt_page));
        });
    }

    /** The detected corners lie 10 px inside the document's (ImagingModule pulls them in). */
    private static void assertCorners(int[] quad, double[] corners) {
        // The signs move each corner inward: top-left by (+10,+10), top-right by (-10,+10),
        // bottom-right by (-10,-10), bottom-left by (+10,-10); for example, (100,80) is expected
        // at (110,90), within 2 px.
        int[] inward = {1, 1, -1, 1, -1, -1, 1, -1};
        for (int i = 0; i < 8; i++) {
            assertEquals("corner value " + i, quad[i] + 10 * inward[i], corners[i], 2);
        }
    }

    /** Drags the row at from by its handle just past the row at to. */
    private static void drag(RecyclerView rows, int from, int to) {
        View row = rows.getChildAt(from);
        View handle = row.findViewById(R.id.handle);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // The target is 10 px past the centre of the destination row, below it when moving down,
        // so the drag clearly crosses that row.
        float toY = rows.getChildAt(to).getTop() + rows.getChildAt(to).getHeight() / 2f + (to < from ? -10 : 10);
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The long click on the handle starts the drag from the down event's point.
        handle.performLongClick();
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms apart, each cover a tenth of the distance, and the looper idles
            // between them so the list can react.
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Lifting the finger drops the row, and the second of idling lets the settle animation and
        // the reorder save finish.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up are 50 ms apart, and idling for a second lets the single-tap confirmation
        // fire.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The bitmap of the preview's current page, once loaded. */
    private static Bitmap shownPage(Activity preview) {
        CaptureCropView page = preview.findViewById(R.id.cropImageView);
        // null is returned until the view is visible and holds a BitmapDrawable, so waitFor can
        // poll this.
        return page != null && page.getVisibility() == View.VISIBLE && page.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) page.getDrawable()).getBitmap() : null;
    }

    private static Bitmap thumbnail(RecyclerView rows, int row) {
        ImageView view = rows.getChildAt(row).findViewById(R.id.thumbnail);
        // The cast assumes the row's thumbnail has loaded as a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(200);
    }

    /** The finished child's result goes to its parent, and the child's life ends as on a phone. */
    private void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own intent, result code and data are delivered to the parent's result
        // handler, as Robolectric does not do this by itself.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        destroy(child);
        // Later clicks and text reads go to the parent.
        driver.current = parent;
        AppDriver.idle(300);
    }

    private static void destroy(Activity activity) {
        // The calls run in the order of the lifecycle: pause, stop, destroy.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
    }

    private String text(int id) {
        return ((TextView) driver.current.findViewById(id)).getText().toString();
    }

    private static String path(String imageId) {
        return ImageCacheDisk.getInstance().getFilePath(imageId);
    }

    private static int luma(int argb) {
        // This is integer luma with Rec. 601 weights scaled by 1000; grey 235 gives 235, and the
        // background's 30 gives 30.
        return (((argb >> 16) & 0xff) * 299 + ((argb >> 8) & 0xff) * 587 + (argb & 0xff) * 114) / 1000;
    }

    /** The camera's 800x600 view of a light quadrilateral on a dark background. */
    private static BufferedImage scene(int[] quad) {
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(30, 30, 30));
        g.fillRect(0, 0, 800, 600);
        g.setColor(new Color(235, 235, 235));
        // The four corners are drawn in their clockwise order as one light polygon.
        g.fillPolygon(new int[] {quad[0], quad[2], quad[4], quad[6]}, new int[] {quad[1], quad[3], quad[5], quad[7]}, 4);
        g.dispose();
        return image;
    }

    /** A 640x480 NV21 preview frame of the grey scene: video-range luma, neutral chroma. */
    private static byte[] nv21(BufferedImage scene) {
        // NV21 holds 640*480 luma bytes followed by half as many interleaved chroma bytes, 460800
        // bytes in all; filling with 128 leaves the chroma neutral.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Each frame pixel samples the 800x600 scene at 5/4 scale, reaching (798,598) at
                // most; the blue byte serves as grey, mapped to video range: 235 becomes 217 and
                // 30 becomes 41.
                frame[y * 640 + x] = (byte) (16 + (scene.getRGB(x * 5 / 4, y * 5 / 4) & 0xff) * 219 / 255);
            }
        }
        return frame;
    }
}
