package standin.shadows;

import android.graphics.Bitmap;

import com.belnonex.pfu.mobilemodule.imaging.PMIBlurDetection;
import com.belnonex.pfu.mobilemodule.imaging.PMIBlurDetectionParam;
import com.belnonex.pfu.mobilemodule.imaging.PMIStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library pfuMobileImaging_blurDetection behind PMIBlurDetection, in
 * Java. The sharpness score is the luminance step between neighbouring pixels that at least
 * roi_size steps of the picture reach: a sharp edge has large steps, a blurred one spreads them
 * out. The score is written to aSpandRatio[0]; the picture is not blurred when the score reaches
 * aBlurThreshold[0].
 */
@Implements(value = PMIBlurDetection.class, isInAndroidSdk = false)
public class ShadowPMIBlurDetection {

    @Implementation
    protected static boolean isImageNotBlurred2(Bitmap bitmap, double[] aBlurThreshold, PMIStatus status,
            double[] aSpandRatio, PMIBlurDetectionParam param) {
        if (bitmap == null || bitmap.isRecycled() || aBlurThreshold == null || aBlurThreshold.length < 1) {
            status.set(PMIStatus.RET_ArgumentError);
            return false;
        }
        int needed = param == null ? 1 : Math.max(1, param.get_roi_size());
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] steps = new int[256];
        int[] row = new int[w];
        int[] lum = new int[w];
        int[] prev = new int[w];
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int argb = row[x];
                lum[x] = (((argb >> 16) & 0xff) * 299 + ((argb >> 8) & 0xff) * 587 + (argb & 0xff) * 114) / 1000;
                if (x > 0) {
                    steps[Math.abs(lum[x] - lum[x - 1])]++;
                }
                if (y > 0) {
                    steps[Math.abs(lum[x] - prev[x])]++;
                }
            }
            int[] t = prev;
            prev = lum;
            lum = t;
        }
        int score = 0;
        int count = 0;
        for (int s = 255; s > 0; s--) {
            count += steps[s];
            if (count >= needed) {
                score = s;
                break;
            }
        }
        if (aSpandRatio != null && aSpandRatio.length > 0) {
            aSpandRatio[0] = score;
        }
        status.set(PMIStatus.RET_Success);
        return score >= aBlurThreshold[0];
    }
}
