package standin.shadows;

import android.renderscript.Allocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the RenderScript driver's memory behind android.renderscript.Allocation, which the
 * host lacks: the bytes copied into an allocation are kept here, for ShadowScriptIntrinsicYuvToRGB
 * to read.
 */
@Implements(Allocation.class)
public class ShadowAllocation {
    private byte[] mData;

    @Implementation
    protected void copyFrom(byte[] d) {
        mData = d.clone();
    }

    byte[] getData() {
        return mData;
    }
}
