package standin.shadows;

import android.graphics.Bitmap;

import com.belnonex.pfu.mobilemodule.imaging.PMIPerspectiveTransform;
import com.belnonex.pfu.mobilemodule.imaging.PMIStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library pfuMobileImaging_perspectiveTransform behind
 * PMIPerspectiveTransform, in Java. The quadrilateral (four x,y pairs clockwise from top-left) is
 * warped onto an upright rectangle of the two sizes the callers pass (width, then height), with
 * bilinear sampling.
 */
@Implements(value = PMIPerspectiveTransform.class, isInAndroidSdk = false)
public class ShadowPMIPerspectiveTransform {

    @Implementation
    protected static Bitmap remap(Bitmap bitmap, double[] cornerpoints, int max_output_size,
            int interpolationFlag, PMIStatus status) {
        int outW = max_output_size;
        int outH = interpolationFlag;
        if (bitmap == null || bitmap.isRecycled() || cornerpoints == null || cornerpoints.length < 8
                || outW <= 0 || outH <= 0) {
            status.set(PMIStatus.RET_ArgumentError);
            return null;
        }
        double x0 = cornerpoints[0], y0 = cornerpoints[1], x1 = cornerpoints[2], y1 = cornerpoints[3];
        double x2 = cornerpoints[4], y2 = cornerpoints[5], x3 = cornerpoints[6], y3 = cornerpoints[7];
        // The projective map of the unit square onto the quadrilateral: (0,0), (1,0), (1,1) and
        // (0,1) go to corners 0, 1, 2 and 3.
        double dx1 = x1 - x2, dx2 = x3 - x2, dx3 = x0 - x1 + x2 - x3;
        double dy1 = y1 - y2, dy2 = y3 - y2, dy3 = y0 - y1 + y2 - y3;
        double den = dx1 * dy2 - dx2 * dy1;
        if (Math.abs(den) < 1e-9) {
            status.set(PMIStatus.RET_Failure);
            return null;
        }
        double g = (dx3 * dy2 - dx2 * dy3) / den;
        double h = (dx1 * dy3 - dx3 * dy1) / den;
        double a = x1 - x0 + g * x1, b = x3 - x0 + h * x3, c = x0;
        double d = y1 - y0 + g * y1, e = y3 - y0 + h * y3, f = y0;

        int w = bitmap.getWidth();
        int hgt = bitmap.getHeight();
        int[] src = new int[w * hgt];
        bitmap.getPixels(src, 0, w, 0, 0, w, hgt);
        int[] out = new int[outW * outH];
        for (int j = 0; j < outH; j++) {
            double v = (j + 0.5) / outH;
            for (int i = 0; i < outW; i++) {
                double u = (i + 0.5) / outW;
                double z = g * u + h * v + 1;
                double sx = (a * u + b * v + c) / z - 0.5;
                double sy = (d * u + e * v + f) / z - 0.5;
                out[j * outW + i] = sample(src, w, hgt, sx, sy);
            }
        }
        Bitmap result = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, outW, 0, 0, outW, outH);
        status.set(PMIStatus.RET_Success);
        return result;
    }

    /** Bilinear sample, clamped to the picture. */
    private static int sample(int[] src, int w, int h, double x, double y) {
        x = Math.max(0, Math.min(w - 1, x));
        y = Math.max(0, Math.min(h - 1, y));
        int ix = (int) x;
        int iy = (int) y;
        int ix1 = Math.min(w - 1, ix + 1);
        int iy1 = Math.min(h - 1, iy + 1);
        double fx = x - ix;
        double fy = y - iy;
        int p00 = src[iy * w + ix], p10 = src[iy * w + ix1], p01 = src[iy1 * w + ix], p11 = src[iy1 * w + ix1];
        int argb = 0xff000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            double top = ((p00 >> shift) & 0xff) * (1 - fx) + ((p10 >> shift) & 0xff) * fx;
            double bottom = ((p01 >> shift) & 0xff) * (1 - fx) + ((p11 >> shift) & 0xff) * fx;
            argb |= ((int) Math.round(top * (1 - fy) + bottom * fy)) << shift;
        }
        return argb;
    }
}
