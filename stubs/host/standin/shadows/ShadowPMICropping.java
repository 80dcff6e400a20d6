package standin.shadows;

import android.graphics.Bitmap;

import com.belnonex.pfu.mobilemodule.imaging.PMICropping;
import com.belnonex.pfu.mobilemodule.imaging.PMIStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library pfuMobileImaging_cropping behind PMICropping, in Java. The
 * document is the largest light region that stands apart from a darker background (Otsu
 * threshold on the luminance); its four corners are the region's extreme points, clockwise from
 * top-left.
 */
@Implements(value = PMICropping.class, isInAndroidSdk = false)
public class ShadowPMICropping {
    /** Fewest grey levels between the dark and the light part for a document to count. */
    private static final int MIN_CONTRAST = 40;
    /** Smallest share of the picture that the document must cover. */
    private static final double MIN_AREA = 0.05;
    /** Larger pictures are sampled on a coarser grid. */
    private static final int MAX_CELLS = 400000;

    @Implementation
    protected static double[] detectCorners(Bitmap bitmap, int op_mode, PMIStatus status) {
        double[] corners = new double[PMICropping.FOUR_CORNERS_COMPONENTS_NUM];
        if (bitmap == null || bitmap.isRecycled()) {
            status.set(PMIStatus.RET_ArgumentError);
            return corners;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int step = (int) Math.max(1, Math.ceil(Math.sqrt((double) w * h / MAX_CELLS)));
        int gw = (w + step - 1) / step;
        int gh = (h + step - 1) / step;
        int n = gw * gh;
        int[] lum = new int[n];
        int[] hist = new int[256];
        int[] row = new int[w];
        for (int gy = 0; gy < gh; gy++) {
            bitmap.getPixels(row, 0, w, 0, gy * step, w, 1);
            for (int gx = 0; gx < gw; gx++) {
                int l = luma(row[gx * step]);
                lum[gy * gw + gx] = l;
                hist[l]++;
            }
        }

        // Otsu: the threshold that best separates the dark and the light part.
        long sumAll = 0;
        for (int i = 0; i < 256; i++) {
            sumAll += (long) i * hist[i];
        }
        long sumDark = 0;
        int nDark = 0;
        double best = -1;
        double contrast = 0;
        int threshold = 0;
        for (int i = 0; i < 255; i++) {
            nDark += hist[i];
            sumDark += (long) i * hist[i];
            int nLight = n - nDark;
            if (nDark == 0 || nLight == 0) {
                continue;
            }
            double meanDark = (double) sumDark / nDark;
            double meanLight = (double) (sumAll - sumDark) / nLight;
            double between = (double) nDark * nLight * (meanLight - meanDark) * (meanLight - meanDark);
            if (between > best) {
                best = between;
                threshold = i;
                contrast = meanLight - meanDark;
            }
        }
        if (best < 0 || contrast < MIN_CONTRAST) {
            status.set(PMIStatus.RET_Failure);
            return corners;
        }

        // The largest 4-connected light region.
        int[] label = new int[n];
        int[] queue = new int[n];
        int bestLabel = 0;
        int bestSize = 0;
        int current = 0;
        for (int i = 0; i < n; i++) {
            if (lum[i] <= threshold || label[i] != 0) {
                continue;
            }
            current++;
            int head = 0;
            int tail = 0;
            queue[tail++] = i;
            label[i] = current;
            while (head < tail) {
                int p = queue[head++];
                int x = p % gw;
                int y = p / gw;
                int[] next = {x > 0 ? p - 1 : -1, x < gw - 1 ? p + 1 : -1, y > 0 ? p - gw : -1, y < gh - 1 ? p + gw : -1};
                for (int q : next) {
                    if (q >= 0 && label[q] == 0 && lum[q] > threshold) {
                        label[q] = current;
                        queue[tail++] = q;
                    }
                }
            }
            if (tail > bestSize) {
                bestSize = tail;
                bestLabel = current;
            }
        }
        if (bestSize < n * MIN_AREA) {
            status.set(PMIStatus.RET_Failure);
            return corners;
        }

        // Extreme points: top-left has the least x+y, top-right the most x-y, bottom-right the
        // most x+y, bottom-left the least x-y.
        int[] pick = new int[4];
        double[] score = {Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE};
        for (int p = 0; p < n; p++) {
            if (label[p] != bestLabel) {
                continue;
            }
            int x = p % gw;
            int y = p / gw;
            if (x + y < score[0]) { score[0] = x + y; pick[0] = p; }
            if (x - y > score[1]) { score[1] = x - y; pick[1] = p; }
            if (x + y > score[2]) { score[2] = x + y; pick[2] = p; }
            if (x - y < score[3]) { score[3] = x - y; pick[3] = p; }
        }
        double half = (step - 1) / 2.0;
        for (int c = 0; c < 4; c++) {
            corners[c * 2] = Math.min(w - 1, (pick[c] % gw) * step + half);
            corners[c * 2 + 1] = Math.min(h - 1, (pick[c] / gw) * step + half);
        }
        for (int c = 0; c < 4; c++) {
            int d = (c + 1) % 4;
            if (Math.hypot(corners[c * 2] - corners[d * 2], corners[c * 2 + 1] - corners[d * 2 + 1]) <= step) {
                status.set(PMIStatus.RET_Failure);
                return new double[PMICropping.FOUR_CORNERS_COMPONENTS_NUM];
            }
        }
        status.set(PMIStatus.RET_Success);
        return corners;
    }

    /** Success when no corner moved farther than shift_min_len between the two sets. */
    @Implementation
    protected static int checkShiftLength(double[] src_points, double[] dst_points, int shift_min_len, PMIStatus status) {
        int ret = PMIStatus.RET_Success;
        if (src_points == null || dst_points == null || src_points.length < 8 || dst_points.length < 8) {
            ret = PMIStatus.RET_ArgumentError;
        } else {
            for (int i = 0; i < 8; i += 2) {
                if (Math.hypot(src_points[i] - dst_points[i], src_points[i + 1] - dst_points[i + 1]) > shift_min_len) {
                    ret = PMIStatus.RET_Failure;
                }
            }
        }
        status.set(ret);
        return ret;
    }

    private static int luma(int argb) {
        return (((argb >> 16) & 0xff) * 299 + ((argb >> 8) & 0xff) * 587 + (argb & 0xff) * 114) / 1000;
    }
}
