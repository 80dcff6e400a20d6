package standin.shadows;

import com.belnonex.pfu.scloud.util.Tiff2Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the native library Native_libTiff behind Tiff2Bitmap, with javax.imageio: the TIFF
 * is decoded, scaled down to fit within width x height (aspect kept, never enlarged) and written
 * as a 24-bit BMP. Returns 0 on success, -1 for bad arguments, -2 when the TIFF cannot be read and
 * -3 when the BMP cannot be written.
 */
@Implements(value = Tiff2Bitmap.class, isInAndroidSdk = false)
public class ShadowTiff2Bitmap {

    @Implementation
    protected static int convertTiff2Bmp(String srcImagePath, String destImagePath, int height, int width) {
        if (srcImagePath == null || destImagePath == null || height <= 0 || width <= 0) {
            return -1;
        }
        BufferedImage tiff;
        try {
            tiff = ImageIO.read(new File(srcImagePath));
        } catch (IOException e) {
            return -2;
        }
        if (tiff == null) {
            return -2;
        }
        double scale = Math.min(1.0, Math.min((double) width / tiff.getWidth(), (double) height / tiff.getHeight()));
        int w = Math.max(1, (int) Math.round(tiff.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(tiff.getHeight() * scale));
        BufferedImage bmp = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bmp.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(tiff, 0, 0, w, h, null);
        g.dispose();
        File dest = new File(destImagePath);
        try {
            if (ImageIO.write(bmp, "bmp", dest)) {
                return 0;
            }
        } catch (IOException e) {
            // falls through to the failure below
        }
        dest.delete();
        return -3;
    }
}
