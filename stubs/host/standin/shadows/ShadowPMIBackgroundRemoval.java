package standin.shadows;

import android.graphics.Bitmap;

import com.belnonex.pfu.mobilemodule.imaging.PMIBackgroundRemoval;
import com.belnonex.pfu.mobilemodule.imaging.PMIStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library pfuMobileImaging_backgroundRemoval behind PMIBackgroundRemoval,
 * in Java. The paper's level is the luminance that 90% of the page stays under; every channel is
 * stretched so that level becomes white, and tones near white are then set to white: within 16
 * levels in mode 1 (low), within 48 in mode 2 (high). The result is a new bitmap.
 */
@Implements(value = PMIBackgroundRemoval.class, isInAndroidSdk = false)
public class ShadowPMIBackgroundRemoval {
    private static final double PAPER_PERCENTILE = 0.9;

    @Implementation
    protected static Bitmap removeBackground(Bitmap src_bmp, PMIBackgroundRemoval.BgRmvParam bgr_param, PMIStatus status) {
        if (src_bmp == null || src_bmp.isRecycled() || bgr_param == null
                || bgr_param.getWBackDisMode() < 1 || bgr_param.getWBackDisMode() > 2) {
            status.set(PMIStatus.RET_ArgumentError);
            return null;
        }
        int whiteBand = bgr_param.getWBackDisMode() == 2 ? 48 : 16;
        int w = src_bmp.getWidth();
        int h = src_bmp.getHeight();
        int[] px = new int[w * h];
        src_bmp.getPixels(px, 0, w, 0, 0, w, h);
        int[] hist = new int[256];
        for (int p : px) {
            hist[luma(p)]++;
        }
        int paper = 255;
        long count = 0;
        for (int i = 0; i < 256; i++) {
            count += hist[i];
            if (count >= px.length * PAPER_PERCENTILE) {
                paper = Math.max(1, i);
                break;
            }
        }
        double gain = 255.0 / paper;
        for (int i = 0; i < px.length; i++) {
            int r = Math.min(255, (int) Math.round(((px[i] >> 16) & 0xff) * gain));
            int g = Math.min(255, (int) Math.round(((px[i] >> 8) & 0xff) * gain));
            int b = Math.min(255, (int) Math.round((px[i] & 0xff) * gain));
            int argb = 0xff000000 | (r << 16) | (g << 8) | b;
            px[i] = luma(argb) >= 255 - whiteBand ? 0xffffffff : argb;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(px, 0, w, 0, 0, w, h);
        status.set(PMIStatus.RET_Success);
        return result;
    }

    private static int luma(int argb) {
        return (((argb >> 16) & 0xff) * 299 + ((argb >> 8) & 0xff) * 587 + (argb & 0xff) * 114) / 1000;
    }
}
