/*
 * Turns a TIFF file into a Bitmap: a native routine writes a resized BMP into the app cache
 * directory, which is decoded and then deleted. The static initializer runs once and fixes the
 * shared decode options, the target size and the cache path, then loads the native library and
 * ends the process if loading fails.
 */
package com.belnonex.pfu.scloud.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;

import com.belnonex.pfu.scloud.MyApplication;

import java.io.File;

public class Tiff2Bitmap {
	private static final String TAG = "Tiff2Bmp";
	/**
	 * Shared by every decode. RGB_565 stores two bytes per pixel and has no alpha.
	 */
	private static BitmapFactory.Options opt;
    private static final String sDestFilePath;

	private static int sOutWidth;
	private static int sOutHeight;
	private static final long RESOLUTION_2M_SIZE = 1920 * 1080; // 2M解像度(処理最大画像サイズ)
	private static final int RESOLUTION_2M_W = 1920; // 2M解像度(幅)
	private static final int RESOLUTION_2M_H = 1080; // 2M解像度(高さ)

	/**
	 * オブジェクト生成の必要がないようにstatic．同時並列に実行しないように注意すること．Bitmapも1枚ずつ処理すること．
	 */
	static {
		opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;

	    // The purgeable and input-shareable flags are set only below Lollipop.
	    if (Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.LOLLIPOP){
	    	opt.inPurgeable = true;
			opt.inInputShareable = true;
	    }

		// 端末のディスプレイ解像度で画像サイズを変換する．ただし2M未満の場合は2M解像度を使う．
		Resources res = MyApplication.getAppContext().getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		sOutWidth = metrics.widthPixels;
		sOutHeight = metrics.heightPixels;
		// Display size as read at class load. A 1280x720 screen gives 921600 pixels, below
		// 2073600, so 1920x1080 is used. A 2560x1440 screen keeps its own size.
		if ( sOutWidth * sOutHeight < RESOLUTION_2M_SIZE) {
			sOutWidth = RESOLUTION_2M_W;
			sOutHeight = RESOLUTION_2M_H;
		}

        sDestFilePath = MyApplication.getAppContext().getCacheDir() + File.separator;

		// ライブラリのロード
		//Load the library
		try
		{
		    System.loadLibrary("Native_libTiff");
		}
		catch (UnsatisfiedLinkError e)
		{
		    System.err.println("Native code library failed to load.\n" + e);
		    System.exit(1);
		}
	}

    public static Bitmap createBitmap(String srcImageFilePath, String destFileNameOnly) {

        // TiffをキャッシュディレクトリのBMPに変換してから読み込み、BMPファイルは削除する
        File bmpFile;
        Bitmap bmpImage = null;
        String bmpFilePath = sDestFilePath + destFileNameOnly + ".bmp";
        // Height is passed before width, matching the native method's parameter order.
        int error = convertTiff2Bmp(srcImageFilePath, bmpFilePath, sOutHeight, sOutWidth);
        bmpFile = new File(bmpFilePath);

        // Success is judged by the BMP file existing, not by the returned code, and decodeFile may
        // still return null.
        if (bmpFile.exists()) {
            bmpImage = BitmapFactory.decodeFile(bmpFilePath, opt);
            bmpFile.delete();

            MyLog.d(TAG, "completed decode tiff file:"
                    + "outWidth=" + sOutWidth + ", outHeight=" + sOutHeight);
            return  bmpImage;
        }

        MyLog.e(TAG, "decoded error(" + error + ") tiff file(" + srcImageFilePath + "):"
                + "outWidth=" + sOutWidth + ", outHeight=" + sOutHeight);
        // Reached only when no BMP was written, so this returns null.
        return bmpImage;
    }

    /**
     * ネイティブ関数
     *
     * @param srcImagePath  Tiffの絶対パス
     * @param destImagePath Bitmapの絶対パス
     * @param height        リサイズ後の高さ
     * @param width         リサイズ後の幅
     * @return              結果コード
     */
    public static native int convertTiff2Bmp(String srcImagePath, String destImagePath, int height, int width);
}
