package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Stand-in helper of the cloud service stand-in (CloudServer): makes the seed page images (JPEG
 * in colour, TIFF in black and white, as scanned pages come) and rotates stored pages when a
 * document is edited. Pixels are set one by one, so no AWT toolkit or font is needed.
 */
final class CloudImages {

	private static final int WIDTH = 300;
	private static final int HEIGHT = 420;
	private static final int[] BANDS = { 0x3070C0, 0xD05030, 0x30A050, 0xC0A020, 0x8040B0 };

	private CloudImages() {
	}

	/** A page numbered n: a coloured band on top and n text-like lines; TIFF pages are bilevel. */
	static byte[] page(int n, boolean tiff) {
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT,
				tiff ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB);
		int band = tiff ? 0x000000 : BANDS[n % BANDS.length];
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int rgb = 0xFFFFFF;
				if (y < 60 && (!tiff || (x / 10 + y / 10) % 2 == 0)) {
					rgb = band;
				} else if (x >= 30 && x < WIDTH - 30 && y >= 90 && (y - 90) % 30 < 6 && (y - 90) / 30 < n * 3) {
					rgb = tiff ? 0x000000 : 0x404040;
				}
				img.setRGB(x, y, rgb);
			}
		}
		return encode(img, tiff ? "tiff" : "jpeg");
	}

	/** The image turned clockwise by degrees (90, 180 or 270); null if it can't be decoded. */
	static byte[] rotate(byte[] data, String format, int degrees) {
		BufferedImage src;
		try {
			src = ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
			return null;
		}
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		boolean turn = degrees == 90 || degrees == 270;
		int type = src.getType() == BufferedImage.TYPE_BYTE_BINARY ? BufferedImage.TYPE_BYTE_BINARY
				: BufferedImage.TYPE_INT_RGB;
		BufferedImage dst = new BufferedImage(turn ? h : w, turn ? w : h, type);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int rgb = src.getRGB(x, y);
				if (degrees == 90) {
					dst.setRGB(h - 1 - y, x, rgb);
				} else if (degrees == 180) {
					dst.setRGB(w - 1 - x, h - 1 - y, rgb);
				} else {
					dst.setRGB(y, w - 1 - x, rgb);
				}
			}
		}
		return encode(dst, format);
	}

	private static byte[] encode(BufferedImage img, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (!ImageIO.write(img, format, out)) {
				throw new IOException("no ImageIO writer for " + format);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
