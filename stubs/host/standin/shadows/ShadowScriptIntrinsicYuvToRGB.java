package standin.shadows;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicYuvToRGB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for RenderScript's YUV-to-RGB intrinsic, which the host has no driver for: forEach
 * converts the NV21 frame held by the input allocation (see ShadowAllocation) into ARGB pixels of
 * the bitmap behind the output allocation (Allocation.createFromBitmap), with the BT.601
 * video-range formulas that the intrinsic uses.
 */
@Implements(ScriptIntrinsicYuvToRGB.class)
public class ShadowScriptIntrinsicYuvToRGB {
    private Allocation mInput;

    @Implementation
    protected void setInput(Allocation ain) {
        mInput = ain;
    }

    @Implementation
    protected void forEach(Allocation aout) {
        Bitmap bitmap = ReflectionHelpers.getField(aout, "mBitmap");
        byte[] nv21 = mInput == null ? null : ((ShadowAllocation) Shadow.extract(mInput)).getData();
        if (bitmap == null || nv21 == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (nv21.length < w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2)) {
            return;
        }
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            int uv = w * h + (y / 2) * 2 * ((w + 1) / 2);
            for (int x = 0; x < w; x++) {
                double c = 1.164 * ((nv21[y * w + x] & 0xff) - 16);
                int vu = uv + (x / 2) * 2;
                double v = (nv21[vu] & 0xff) - 128;
                double u = (nv21[vu + 1] & 0xff) - 128;
                argb[y * w + x] = 0xff000000 | clamp(c + 1.596 * v) << 16
                        | clamp(c - 0.813 * v - 0.391 * u) << 8 | clamp(c + 2.018 * u);
            }
        }
        bitmap.setPixels(argb, 0, w, 0, 0, w, h);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
