package standin.shadows;

import com.belnonex.pfu.mobilemodule.imaging.PMIAspectRatio;
import com.belnonex.pfu.mobilemodule.imaging.PMIStatus;
import com.belnonex.pfu.mobilemodule.imaging.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library pfuMobileImaging_aspectRatio behind PMIAspectRatio, in Java.
 * Corners are four x,y pairs clockwise from top-left; the ratio is the mean height of the
 * quadrilateral (its left and right sides) over its mean width (top and bottom sides). The limits
 * that callers pass are not applied to that measured ratio.
 */
@Implements(value = PMIAspectRatio.class, isInAndroidSdk = false)
public class ShadowPMIAspectRatio {

    @Implementation
    protected static double calculateAspectRatio2(double[] resultCorners, Size srcImageSize,
            double minAspectRatio, double maxAspectRatio, PMIStatus status) {
        if (srcImageSize == null || srcImageSize.getWidth() <= 0 || srcImageSize.getHeight() <= 0) {
            status.set(PMIStatus.RET_ArgumentError);
            return 0;
        }
        double[] sides = sides(resultCorners, status);
        if (sides == null) {
            return 0;
        }
        status.set(PMIStatus.RET_Success);
        return (sides[1] + sides[3]) / (sides[0] + sides[2]);
    }

    @Implementation
    protected static double calculateLongestEdge(double[] resultCorners, PMIStatus status) {
        double[] sides = sides(resultCorners, status);
        if (sides == null) {
            return 0;
        }
        status.set(PMIStatus.RET_Success);
        return Math.max(Math.max(sides[0], sides[1]), Math.max(sides[2], sides[3]));
    }

    /** Top, right, bottom and left side lengths, or null with the status set. */
    static double[] sides(double[] c, PMIStatus status) {
        if (c == null || c.length < 8) {
            status.set(PMIStatus.RET_ArgumentError);
            return null;
        }
        double[] sides = new double[4];
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            sides[i] = Math.hypot(c[j * 2] - c[i * 2], c[j * 2 + 1] - c[i * 2 + 1]);
            if (sides[i] < 1) {
                status.set(PMIStatus.RET_Failure);
                return null;
            }
        }
        return sides;
    }
}
