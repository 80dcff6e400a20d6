/*
 * Provides static helpers for camera captures. They read and adjust the JPEG EXIF orientation and
 * rotate the order of a quadrilateral's four corners to match. They check device camera support,
 * and they turn a bitmap gray or black-and-white, optionally shrinking it to a thumbnail first.
 * The color converters recycle the bitmap they are given, so callers must keep only the returned
 * one. checkBitmapSize turns used and total sizes into a percentage based on a 10 MB limit.
 */
package com.belnonex.pfu.scloud.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import com.belnonex.pfu.mobilemodule.CameraScanLog;
import com.belnonex.pfu.scloud.MyApplication;

import java.io.IOException;

public class CameraUtils {

    private final static String TAG = "CameraUtils";

    /**
     * EXIF情報からOrientationの値を取得する
     *
     * @param path Jpegファイルのパス
     * @return 回転角
     */
    public static int getExifOrientation(String path) {
        int angle = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as NORMAL, and any value other than the three pure rotations,
            // mirrored ones included, falls to default and yields 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                default:
                    break;
            }
            return angle;
        } catch (IOException e) {
            // An unreadable file is logged and treated as unrotated, so the caller gets 0 instead
            // of an exception.
            CameraScanLog.e(TAG, "getExifOrientation:" + path, e);
        }
        return 0;
    }

    /**
     * EXIF情報にOrientationの値を設定する
     *
     * @param path  Jpegファイルのパス
     * @param angle 回転角
     * @return true:successed false:failed
     */
    public static boolean setExifOrientation(String path, int angle) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int degree = 0;
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
            // Adds the requested turn to the current one. Java's % keeps the sign of the left
            // side, so 270 + 180 gives 90, while 0 + -90 gives -90, which the cases below map like
            // its positive equivalent 270.
            degree = (degree + angle) % 360;

            switch (degree) {
                case -270:
                case 90:
                    orientation = ExifInterface.ORIENTATION_ROTATE_90;
                    break;
                case -180:
                case 180:
                    orientation = ExifInterface.ORIENTATION_ROTATE_180;
                    break;
                case -90:
                case 270:
                    orientation = ExifInterface.ORIENTATION_ROTATE_270;
                    break;
                case 0:
                    orientation = ExifInterface.ORIENTATION_NORMAL;
                    break;
                // Any other sum, such as one from an angle that is not a multiple of 90, keeps the
                // orientation value read from the file.
                default:
                    break;
            }
            // saveAttributes writes the tag back into the file itself; a failure there is caught
            // below and reported as false.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        } catch (IOException e) {
            CameraScanLog.e(TAG, "setExifOrientation:" + path, e);
            return false;
        }
        return true;
    }

    /**
     * 座標を回転する
     */
    public static float[] replacePoints(int angle, float[] src) {
        // src holds four x,y corner pairs in eight slots. Each case shifts the pairs by one, two
        // or three corners; only their order changes, and the coordinate values are copied as they
        // are. For 270, {x0,y0,x1,y1,x2,y2,x3,y3} becomes {x1,y1,x2,y2,x3,y3,x0,y0}.
        float[] dest = new float[8];
        switch (angle) {
            case -90:
            case 270:
                dest[0] = src[2];
                dest[1] = src[3];
                dest[2] = src[4];
                dest[3] = src[5];
                dest[4] = src[6];
                dest[5] = src[7];
                dest[6] = src[0];
                dest[7] = src[1];
                break;
            case -180:
            case 180:
                dest[0] = src[4];
                dest[1] = src[5];
                dest[2] = src[6];
                dest[3] = src[7];
                dest[4] = src[0];
                dest[5] = src[1];
                dest[6] = src[2];
                dest[7] = src[3];
                break;
            case -270:
            case 90:
                dest[0] = src[6];
                dest[1] = src[7];
                dest[2] = src[0];
                dest[3] = src[1];
                dest[4] = src[2];
                dest[5] = src[3];
                dest[6] = src[4];
                dest[7] = src[5];
                break;
            default:
                // Any other angle, 0 included, returns the caller's own array rather than a new
                // one, so writes to the result also change src.
                return src;
        }
        return dest;
    }

    /**
     * Requires API 18 or higher and the camera system feature. Unlike isCameraSupported, it
     * ignores the stored use_camera preference.
     */
    public static boolean isCameraSettingEnable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && MyApplication.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Also requires the use_camera flag in the pref_name_camera preferences, which counts as on
     * when it has never been set.
     */
    public static boolean isCameraSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && MyApplication.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && MyApplication.getAppContext().getSharedPreferences("pref_name_camera", Context.MODE_PRIVATE).getBoolean("use_camera", true);
    }

    /**
     * Reports only whether the device declares a flash; it does not check the API level or the
     * preference.
     */
    public static boolean isFlashSupported() {
        return MyApplication.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * 画像を2値化またはグレースケール化
     */
    public static Bitmap transformColorBitmap(Bitmap bitmap, int colorMode) {
        // Modes 2 and 3 return a new bitmap and recycle the one passed in; any other mode returns
        // the same bitmap untouched.
        switch (colorMode) {
            case 2: // グレースケール
                return toGrayBitmap(bitmap);
            case 3: // 白黒
                return toMonoBitmap(bitmap, 128);
            default:
                return bitmap;
        }
    }

    /**
     * 画像をサムネイルサイズにし、2値化またはグレイスケール化
     */
    public static Bitmap createThumbnailBitmap(Bitmap bitmap, float width, float height, int colorMode) {
        // Width and height are given in dp and converted to pixels with the display density plus
        // 0.5. For example, 100 dp at density 2.0 becomes a bound of 200.5.
        float factor = MyApplication.getAppContext().getResources().getDisplayMetrics().density;
        // The color step below runs on the scaled copy, so in modes 2 and 3 it is that copy that
        // gets recycled.
        Bitmap dst = createScaledBitmap(bitmap, width * factor + 0.5f, height * factor + 0.5f);
        switch (colorMode) {
            case 2: // グレースケール
                return toGrayBitmap(dst);
            case 3: // 白黒
                return toMonoBitmap(dst, 128);
            default:
                return dst;
        }
    }

    /**
     * 画像をスケーリング
     */
    private static Bitmap createScaledBitmap(Bitmap bitmap, float width, float height) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        float widthFactor = width / (float) srcWidth;
        float heightFactor = height / (float) srcHeight;
        // The smaller factor keeps the aspect ratio and fits the image inside the box. For
        // example, 4000x3000 into 200x200 gives factors 0.05 and about 0.067, so 0.05 is used and
        // the result is 200x150. A source smaller than the box is enlarged.
        float factor = Math.min(widthFactor, heightFactor);
        Matrix matrix = new Matrix();
        matrix.postScale(factor, factor);
        // The final true turns on filtering, which smooths the scaled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
    }

    /**
     * 画像をグレースケール化
     */
    private static Bitmap toGrayBitmap(Bitmap bitmap) {
        Bitmap photo = bitmap;
        int w = photo.getWidth();
        int h = photo.getHeight();
        Bitmap newbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[w * h];
        photo.getPixels(pixels, 0, w, 0, 0, w, h);
        // Columns form the outer loop and rows the inner one. index k*w+j addresses the row-major
        // array that getPixels filled with stride w.
        for (int j = 0; j < w; j++) {
            for (int k = 0; k < h; k++) {
                int index = k * w + j;
                int color = pixels[index];
                int a = Color.alpha(color);

                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                // Luminance weights that add up to about 1, so white stays 255 and black stays 0.
                // The int cast drops fractions, and each pixel keeps its alpha.
                double grayscale = r * 0.298912 + g * 0.586611 + b * 0.114478;
                r = (int) grayscale;
                g = (int) grayscale;
                b = (int) grayscale;
                pixels[index] = Color.argb(a, r, g, b);
            }
        }
        newbmp.setPixels(pixels, 0, w, 0, 0, w, h);
        // newbmp is always freshly created, so the input bitmap is always recycled here and the
        // caller must stop using it.
        if (newbmp != bitmap) {
            bitmap.recycle();
        }
        return newbmp;
    }

    /**
     * 画像を2値化
     */
    private static Bitmap toMonoBitmap(Bitmap bitmap, int black) {
        Bitmap photo = bitmap;
        int w = photo.getWidth();
        int h = photo.getHeight();
        Bitmap newbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[w * h];
        photo.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int j = 0; j < w; j++) {
            for (int k = 0; k < h; k++) {
                int index = k * w + j;
                int color = pixels[index];
                int a = Color.alpha(color);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                double grayscale = r * 0.298912 + g * 0.586611 + b * 0.114478;
                // Only gray strictly above the threshold becomes white. With black at 128, a gray
                // of 128 turns black and 129 turns white.
                r = (int) grayscale > black ? 255 : 0;
                g = r;
                b = g;
                pixels[index] = Color.argb(a, r, g, b);
            }
        }
        newbmp.setPixels(pixels, 0, w, 0, 0, w, h);
        if (newbmp != bitmap) {
            bitmap.recycle();
        }
        return newbmp;
    }


    /**
     * ストレージが足りているかのチェック
     */
    public static long checkBitmapSize(long usedAreaSize, long totalAreaSize) {
        // Returns the room left below 10 MB of use as a percent of the still-free space. For
        // example, 4 MB used of a 30 MB total gives 6 * 100 / 26 = 23 with integer division.
        long NG_AREA_SIZE = 10L * 1024 * 1024;// 10MB

        // If the total is at most 10 MB, or usage has already reached 10 MB, no ratio is computed
        // and 100 is returned. When the ratio is computed, total exceeds used, so the divisor is
        // never zero.
        if (totalAreaSize > NG_AREA_SIZE && usedAreaSize < NG_AREA_SIZE) {
            long availableSize = (NG_AREA_SIZE - usedAreaSize);
            return availableSize * 100 / (totalAreaSize - usedAreaSize);
        } else {
            return 100; // 100%
        }
    }

}
