package standin.shadows;

import com.belnonex.pfu.mobilemodule.imaging.PMIJudgeRectangle;
import com.belnonex.pfu.mobilemodule.imaging.PMIStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library pfuMobileImaging_judgeRectangle behind PMIJudgeRectangle, in
 * Java. The quadrilateral is near enough to a rectangle when its top and bottom sides differ by no
 * more than consrotion_range percent of the reference rectangle's width, and its left and right
 * sides by no more than consrotion_range_height percent of the reference's height.
 */
@Implements(value = PMIJudgeRectangle.class, isInAndroidSdk = false)
public class ShadowPMIJudgeRectangle {

    @Implementation
    protected static boolean doJudge(double[] double_resultFillCorner, double[] double_deccorJudgeInputMappedFillCorner,
            double consrotion_range, double consrotion_range_height, PMIStatus status) {
        double[] reference = ShadowPMIAspectRatio.sides(double_resultFillCorner, status);
        double[] quad = reference == null ? null : ShadowPMIAspectRatio.sides(double_deccorJudgeInputMappedFillCorner, status);
        if (quad == null) {
            return false;
        }
        status.set(PMIStatus.RET_Success);
        double widthGap = Math.abs(quad[0] - quad[2]) * 100 / reference[0];
        double heightGap = Math.abs(quad[1] - quad[3]) * 100 / reference[3];
        return widthGap <= consrotion_range && heightGap <= consrotion_range_height;
    }
}
