package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Stand-in helper of the cloud service stand-in (CloudServer): serves the services' icons, makes a
 * document's PDF from its pages (through PDFBox) and rotates stored pages when a document is
 * edited. Pixels are set one by one, so no AWT toolkit or font is needed; the icons are
 * src/test/resources/standin/icons/.
 */
final class CloudImages {

	private CloudImages() {
	}

	/** The icon of an external service: its PNG, a plain shape in the service's colour with its name. */
	static byte[] icon(String service) {
		try (InputStream in = CloudImages.class.getResourceAsStream("icons/" + service + ".png")) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A PDF of the pages (JPEG or TIFF), one page each at the image's size, with no text layer. */
	static byte[] pdf(List<byte[]> pages) {
		try (PDDocument pdf = new PDDocument()) {
			for (byte[] data : pages) {
				PDImageXObject image = data[0] == (byte) 0xFF ? JPEGFactory.createFromByteArray(pdf, data)
						: LosslessFactory.createFromImage(pdf, ImageIO.read(new ByteArrayInputStream(data)));
				PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
				pdf.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
					content.drawImage(image, 0, 0);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			pdf.save(out, CompressParameters.NO_COMPRESSION);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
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
