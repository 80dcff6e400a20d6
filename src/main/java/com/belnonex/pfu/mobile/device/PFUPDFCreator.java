/*
 * Builds a PDF 1.3 file one page at a time from JFIF JPEG or little-endian TIFF images, copying
 * each image's compressed bytes unchanged into an image XObject. Calls must come in order:
 * PDFCreate opens the output and writes the header, PDFAdd is called once per image, and PDFClose
 * writes the page tree, catalog, info, outlines, cross-reference table and trailer. PDFAdd parses
 * the image header through GetImageFileInfo, which dispatches to GetJPEGInfo or GetTIFFInfo, then
 * writes the output of PDFPageHeader, the image bytes and the output of PDFPageFooter. All methods
 * share m_pPDF, which holds the next object number, the running byte offset and the xref strings,
 * and they share the output stream m_fPDF. GetImageFileInfo fills m_imageDataBuf and PDFAdd then
 * reads from it.
 */
package com.belnonex.pfu.mobile.device;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * This class creates PDF(PDF 1.3) file from JPEG file or TIFF file.
 * 
 */

class PFUPDFCreator {

	// Constant Value

	private static final int MAX_PDF_XREF = 10004;
	/**
	 * Used as the chunk size of the xref table: object numbers are stored in String arrays of this
	 * length. For example, object 2005 goes to chunk 1, slot 5.
	 */
	private static final int MAX_PDF_PAGES = 2000;

	private static final int MAX_PDF_TAILER = 231104;
	private static final int MAX_PDF_HEADER = 64;

	/**
	 * Set to 2^31 bytes, the ceiling PDFAdd checks against, so the int currentOffSet and the
	 * ten-digit xref offsets can hold any offset below it.
	 */
	private static final long MAX_PDF_SIZE = 2147483648L;
	/**
	 * Images whose byte range ends within this many bytes are copied from the in-memory buffer;
	 * larger ones are read from the file again in chunks of this size.
	 */
	private static final int IMAGE_BUFFER_SIZE = 524288; /* 512 KB */

	/**
	 * Each line produced by PDFCreator_SetXREF is exactly this long: ten digits, a space, "00000",
	 * a space, "n", a space and a newline.
	 */
	private static final int XREF_ENTRY_LEN = 20;
	/**
	 * Sentinel for PDFCreator_SetXREF meaning "use the current m_pPDF.pdfObj" instead of an
	 * explicit object number.
	 */
	private static final int INDEX_USE_PPDF = (-1);
	/**
	 * PDF user space has 72 points per inch, so the page size in points is pixels * 72 / dpi.
	 */
	private static final double PDF_DOT_PER_INCH = 72;
	private static final String LIBRARY_VERSION_STR = "1.0";

	/**
	 * Stored in PFUPDF_NODE.ImageType; 255 marks a file whose type is not recognized.
	 */
	private static final int FILE_TYPE_TIFF = (0);
	private static final int FILE_TYPE_JPEG = (1);
	private static final int OBJNUM_PER_IMAGE = (5);
	/**
	 * Objects 1 to 4 (Pages, Catalog, Info, Outlines) are written by PDFFileFooter at close, so
	 * page objects start numbering after them.
	 */
	private static final int OBJNUM_EXTRA = (4);
	/**
	 * A JPEG with three components gets /DeviceRGB with /ImageC; any other component count is
	 * written as /DeviceGray with /ImageB.
	 */
	private static final int JPEG_COLOR_NOC = 3;
	private static final int MAX_KIDS_STRLEN = 15;
	/**
	 * Bytes reserved in the PDFAdd size check for the page header text before the image, and for
	 * the footer text after it (next constant).
	 */
	private static final int MAX_PDF_PREFORMAT_SIZE = (512);
	private static final int MAX_PDF_PSTFORMAT_SIZE = (512);

	private static final double PDF_LEFT_MARGIN = 0.0;
	private static final double PDF_TOP_MARGIN = 0.0;

	// /** PDF Creator return code (Success).*/
	public static final int PFU_PDF_CREATOR_RTN_SUCCESS = 0;
	// /** PDF Creator return code (Param error). */
	public static final int PFU_PDF_CREATOR_RTN_ERR_PARAM = -1;
	// /** PDF Creator return code (PDF is not open error). */
	public static final int PFU_PDF_CREATOR_RTN_ERR_PDF_NOT_CREATE = -10;
	// /** PDF Creator return code (file write error). */
	public static final int PFU_PDF_CREATOR_RTN_ERR_FILE_WRITE = -11;
	// /** PDF Creator return code (Not support file error). */
	public static final int PFU_PDF_CREATOR_RTN_ERR_FILE_NOT_SUPPORTED = -12;
	// /** PDF Creator return code (Not exist file error). */
	public static final int PFU_PDF_CREATOR_RTN_ERR_FILE_NOT_EXIST = -13;
	// /** PDF Creator return code (invalid image data error). */
	public static final int PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE = -14;
	// /** PDF Creator return code (memory allocation error). */
	public static final int PFU_PDF_CREATOR_RTN_ERR_NO_MEM = -15;
	// /** PDF Creator return code (page is full). */
	public static final int PFU_PDF_CREATOR_RTN_ERR_PAPE_OVER_MAX = -16;
	// /** PDF Creator return code (page does not exist). */
	public static final int PFU_PDF_CREATOR_RTN_ERR_NO_PAGE = -17;
	// /** PDF Creator return code (PDF file size limit exceed). */
	public static final int PFU_PDF_CREATOR_RTN_ERR_OVER_SIZE = -18;
	/**
	 * Templates joined by PDFPageHeader into the JPEG page object and image XObject header; the
	 * TIFF branch inlines equivalent text.
	 */
	private static final String PAGE_HEADER_LINE_14_3 = "/Decode                                                [ 0.0 1.0 ]\n";
	private static final String PAGE_HEADER_LINE_14_2 = "/DecodeParms << /K -1 /Columns %010d /Rows %010d >>\n";
	private static final String PAGE_HEADER_LINE_14 = "/Decode [ 0.0 1.0 0.0 1.0 0.0 1.0 ]\n";
	private static final String PAGE_HEADER_LINE_13_2 = "/ColorSpace /DeviceRGB     ";
	private static final String PAGE_HEADER_LINE_13 = "/ColorSpace /DeviceGray    ";
	private static final String PAGE_HEADER_LINE_12_2 = "/Filter /CCITTFaxDecode ";
	private static final String PAGE_HEADER_LINE_12 = "/Filter /DCTDecode ";
	private static final String PAGE_HEADER_LINE_11_2 = "/BitsPerComponent 1 ";
	private static final String PAGE_HEADER_LINE_11 = "/BitsPerComponent 8 ";
	private static final String PAGE_HEADER_LINE_10 = "/Width %010d /Height %010d ";
	private static final String PAGE_HEADER_LINE_9 = "/Name /Im%05d ";
	private static final String PAGE_HEADER_LINE_8 = "%010d 0 obj\n<< /Type /XObject /Subtype /Image ";
	private static final String PAGE_HEADER_LINE_7 = ">>\nendobj\n";
	private static final String PAGE_HEADER_LINE_6 = "/Contents %010d 0 R ";
	private static final String PAGE_HEADER_LINE_5 = "/MediaBox [ 0 0 %010d.%02d %010d.%02d ] ";
	private static final String PAGE_HEADER_LINE_4_2 = "/ProcSet [ /PDF /ImageC ] >> ";
	private static final String PAGE_HEADER_LINE_4 = "/ProcSet [ /PDF /ImageB ] >> ";
	private static final String PAGE_HEADER_LINE_3 = "/XObject << /Im%05d %010d 0 R >> ";
	private static final String PAGE_HEADER_LINE_2 = "/Parent 1 0 R /Resources << ";
	private static final String PAGE_HEADER_LINE_16 = ">>\nstream\n";
	private static final String PAGE_HEADER_LINE_15 = "/Length %020d ";
	private static final String PAGE_HEADER_LINE_1 = "%010d 0 obj\n<< /Type /Page ";
	private static final String PAGE_FOOTER_LINE_4 = "endstream\nendobj\n";
	/**
	 * Content stream body: it scales the unit image square to the media box size and paints image
	 * /ImNNNNN.
	 */
	private static final String PAGE_FOOTER_LINE_3 = "q %010d.%02d 0 0 %010d.%02d 0 0 cm /Im%05d Do Q\n";
	private static final String PAGE_FOOTER_LINE_2 = "%010d 0 obj\n<< /Length %010d >>\nstream\n";
	private static final String PAGE_FOOTER_LINE_1 = "\nendstream\nendobj\n";

	/**
	 * The "%%%%" becomes "%%" after formatting, giving the literal %%EOF marker; /Size is the
	 * total object count including free object 0.
	 */
	private static final String PDF_FOOTER_LINE_15 = "trailer\n<<\n/Size %010d\n/Root 2 0 R\n/Info 3 0 R\n>>\nstartxref\n%020d\n%%%%EOF\n";
	private static final String PDF_FOOTER_LINE_14 = "%010d 00000 n \n";
	private static final String PDF_FOOTER_LINE_13 = "xref\n0 %010d\n0000000000 65535 f \n";
	private static final String PDF_FOOTER_LINE_12 = "endobj\n";
	private static final String PDF_FOOTER_LINE_11 = "4 0 obj\n<< /Type /Outlines /Count 0 >>\n";
	private static final String PDF_FOOTER_LINE_10 = "endobj\n";
	private static final String PDF_FOOTER_LINE_9 = "/ModDate(D:%s) >>\n";
	private static final String PDF_FOOTER_LINE_8 = "/CreationDate(D:%s) ";
	private static final String PDF_FOOTER_LINE_7 = "3 0 obj\n<< /Creator(%s) /Producer(PFU PDF Scan Library %s) ";
	private static final String PDF_FOOTER_LINE_6 = "endobj\n";
	private static final String PDF_FOOTER_LINE_5 = "2 0 obj\n<< /Type /Catalog /Pages 1 0 R /Outlines 4 0 R >>\n";
	private static final String PDF_FOOTER_LINE_4 = "endobj\n";
	private static final String PDF_FOOTER_LINE_3 = " ] /Count %05d >>\n";
	private static final String PDF_FOOTER_LINE_2 = " %010d 0 R";
	private static final String PDF_FOOTER_LINE_1 = "1 0 obj\n<< /Type /Pages /Kids [";
	/**
	 * Format text for the file header; "%%" is formatting for a single "%".
	 */
	private static final String PDF_HEADER_LINE_1 = "%%PDF-1.3\n";

	/**
	 * Created by PDFCreate and set to null by PDFClose; every other public method checks it before
	 * doing any work.
	 */
	private PFUPDFDocument m_pPDF = null; // pdf doc information
	private BufferedOutputStream m_fPDF = null;
	/**
	 * Filled by GetImageFileInfo with at most IMAGE_BUFFER_SIZE bytes of the current image; PDFAdd
	 * copies from it for small images and always sets it back to null in its finally block.
	 */
	private byte[] m_imageDataBuf = null;
	private PFULog MyLog = PFULog.getInstance();
	private String TAG = "";

	/**
	 * Create a new PDF file for PDF editing.
	 * 
	 * @param pdfPath
	 *            PDF file path
	 * @return creating result
	 * @exception OutOfMemoryError
	 *                If the application has insufficient memory to update PDF
	 */
	public boolean PDFCreate(String pdfPath) {
		MyLog.addLog(TAG, "Method : Begin", 3);

		// An empty or null path fails without touching any existing state.
		if (pdfPath == null || pdfPath.equals("")) {
			MyLog.addLog(TAG, "PDF Create pdfPath null", 2);
			MyLog.addLog(TAG, "Method End", 3);
			return false;
		}

		File pdfFile = new File(pdfPath);
		// Never overwrites: an existing file at the path makes creation fail before any stream is
		// opened.
		if (pdfFile.exists()) {
			MyLog.addLog(TAG, "PDF Create pdf file has existed", 2);
			MyLog.addLog(TAG, "Method : End", 3);
			return false;
		}

		try {
			m_fPDF = new BufferedOutputStream(new FileOutputStream(pdfPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			MyLog.addLog(TAG, " Fail to creat pdf file.", 2);
			MyLog.printExceptionLog(e, 3);
			m_fPDF = null;
			MyLog.addLog(TAG, "Method : End", 3);
			return false;
		}

		try {

			// On OutOfMemoryError the stream just opened is closed and the error is rethrown to
			// the caller, not turned into a false return.
			m_pPDF = new PFUPDFDocument();

		} catch (OutOfMemoryError e) {
			MyLog.addLog(TAG, " PDF Create failed to new PFUPDFDocument.",
					2);
			m_pPDF = null;
			try {
				m_fPDF.close();
			} catch (IOException e2) {
				MyLog.printExceptionLog(e2, 3);
			}
			m_fPDF = null;
			MyLog.addLog(TAG, "Method : End", 3);
			throw e;
		}

		// Must run before the write, because it builds pdfHeader and sets currentOffSet to the
		// header length; the later xref offsets count from there.
		PDFFileHeader();

		try {
			m_fPDF.write(m_pPDF.pdfHeader, 0, m_pPDF.pdfHeader.length);
		} catch (IOException e) {
			e.printStackTrace();
			MyLog.addLog(
					TAG,
					" PDF Create failed to write PDF file.",
					2);
			MyLog.printExceptionLog(e, 3);
			m_pPDF = null;
			try {
				m_fPDF.close();
			} catch (IOException e2) {
				MyLog.printExceptionLog(e2, 3);
			}
			m_fPDF = null;
			MyLog.addLog(TAG, "Method : End", 3);
			return false;
		}

		MyLog.addLog(TAG, "Method : End", 3);
		return true;
	}

	/**
	 * Add pages by using the image file. The format of the image file can be
	 * JPEG or TIFF.
	 * 
	 * @param imagePath
	 *            Image file path to create PDF
	 * @return Add result
	 */
	public int PDFAdd(String imagePath) {
		MyLog.addLog(TAG, "Method : Begin", 3);
		MyLog.addLog(TAG,
				" PDF Add image path = " + imagePath, 3);

		// Requires a successful PDFCreate; after PDFClose both fields are null, so further adds
		// return this code.
		if (m_pPDF == null || m_fPDF == null) {
			MyLog.addLog(TAG, "PDF Add m_pPDF null", 2);
			MyLog.addLog(TAG, "Method : End", 3);
			return PFU_PDF_CREATOR_RTN_ERR_PDF_NOT_CREATE;
		}

		if (imagePath == null || imagePath.equals("")) {
			MyLog.addLog(TAG, "PDF Add imagePath null", 2);
			MyLog.addLog(TAG, "Method : End", 3);
			return PFU_PDF_CREATOR_RTN_ERR_PARAM;
		}

		// check if image file exists
		File pdfFile = new File(imagePath);
		if (!pdfFile.exists()) {
			MyLog.addLog(TAG, "PDF Add image file does not exist",
					2);
			MyLog.addLog(TAG, "Method : End", 3);
			return PFU_PDF_CREATOR_RTN_ERR_FILE_NOT_EXIST;
		}

		PFUPDF_NODE node = new PFUPDF_NODE();

		// get image file data
		int nResult = GetImageFileInfo(imagePath, node);
		// On failure nothing has been written and no object numbers have been consumed, so the
		// caller may try another image.
		if (nResult != PFU_PDF_CREATOR_RTN_SUCCESS) {
			MyLog.addLog(TAG, "PDF Add nResult : " + nResult, 2);
			MyLog.addLog(TAG, "Method : End", 3);
			return nResult;
		}

		// Rejects the page if the current offset plus this image, both formatting reserves and the
		// tailer reserve would pass MAX_PDF_SIZE. The subtraction form keeps the comparison within
		// long arithmetic.
		if (m_pPDF.currentOffSet > MAX_PDF_SIZE - MAX_PDF_TAILER - (node.ImageDataSize)
				- MAX_PDF_PREFORMAT_SIZE - MAX_PDF_PSTFORMAT_SIZE) {
			MyLog.addLog(TAG, " pdf size over max " + MAX_PDF_SIZE,
					2);
			MyLog.addLog(TAG, "Method : End", 3);

			return PFU_PDF_CREATOR_RTN_ERR_OVER_SIZE;
		}

		node.pNext = null;

		/* Set PDF XREF table */
		PDFCreator_SetXREF(INDEX_USE_PPDF, m_pPDF.currentOffSet);

		/* Create PDF's page header */
		byte[] sPDF = PDFPageHeader(node);

		/* Set page data Opetions */
		node.PageObj = m_pPDF.pdfObj - 1;
		// The image bytes are counted before PDFPageFooter runs, because the footer records the
		// content object's offset from currentOffSet. The header has already advanced pdfObj to
		// the image object, so the page object is pdfObj - 1 (5 for the first page).
		m_pPDF.currentOffSet += node.ImageDataSize;

		/* Create PDF's page footer */
		byte[] sPSTPDF = PDFPageFooter(node);

		try {

			// Write order matches the offsets already recorded: page and image headers, then the
			// raw image bytes, then the footer with the content object.
			m_fPDF.write(sPDF, 0, sPDF.length);

			int iamgeDataSize2TransFinish = 0;

			// When the byte range ends beyond what GetImageFileInfo buffered, the file is read
			// again. Otherwise m_imageDataBuf already holds the whole range (all of a file under
			// 512 KB, or the first 512 KB of a larger one).
			if (node.ImageDataSize + node.ImageDataOffset > IMAGE_BUFFER_SIZE) {
				FileInputStream fis2 = new FileInputStream(imagePath);
				try {

				byte[] buffer = new byte[IMAGE_BUFFER_SIZE];
				int imageReadLen = 0;
				// skip may move fewer bytes than asked, so it loops until the strip offset is
				// reached or skip makes no progress.
				if (node.ImageDataOffset > 0) {
					long toSkip = node.ImageDataOffset;
					while (toSkip > 0) {
						long skipped = fis2.skip(toSkip);
						if (skipped <= 0) {
							break;
						}
						toSkip -= skipped;
					}
				}

				imageReadLen = fis2.read(buffer, 0, IMAGE_BUFFER_SIZE);
								
				// Copies until ImageDataSize bytes are written or the file ends. For example, a
				// 1,200,000-byte strip goes out as 524288 + 524288 + 151424 bytes, and the last
				// read is cut to the remaining count.
				while(imageReadLen > 0)
				{
					if (imageReadLen > node.ImageDataSize
							- iamgeDataSize2TransFinish) {
						m_fPDF.write(buffer, 0, node.ImageDataSize
								- iamgeDataSize2TransFinish);
						break;
					}
					m_fPDF.write(buffer, 0, imageReadLen);
					iamgeDataSize2TransFinish += imageReadLen;
					imageReadLen = fis2.read(buffer, 0, IMAGE_BUFFER_SIZE);
				}
								
				} finally {
					fis2.close();
				}
			} else {
				m_fPDF.write(m_imageDataBuf, node.ImageDataOffset,
						node.ImageDataSize);
			}

			m_fPDF.write(sPSTPDF, 0, sPSTPDF.length);

			m_pPDF.nodeCount++;

			/* Add PDF Node List */
			if (1 == m_pPDF.nodeCount) {
				// A page joins the linked list only after all its bytes are written; PDFFileFooter
				// walks this list to build /Kids in add order.
				m_pPDF.pFirstNode = node;
			} else {
				m_pPDF.pLastNode.pNext = node;
			}
			m_pPDF.pLastNode = node;

			MyLog.addLog(TAG, " page add successed: " + m_pPDF.nodeCount, 3);

		} catch (IOException e) {
			e.printStackTrace();
			MyLog.addLog(TAG, "PDF Add failed to write PDF file.", 2);
			MyLog.printExceptionLog(e, 3);
			return PFU_PDF_CREATOR_RTN_ERR_FILE_WRITE;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			MyLog.addLog(TAG, "PDF Add failed to new byte[].",
					2);
			MyLog.printExceptionLog(e, 3);
			return PFU_PDF_CREATOR_RTN_ERR_NO_MEM;
		} finally{
			// Runs on every exit from the try, so a failed add does not keep the image buffer.
			m_imageDataBuf = null;
		}
		MyLog.addLog(TAG, "Method : End", 3);
		return nResult;
	}

	/**
	 * Close the PDF file and release the resources. After this method of
	 * calling, the PDF file is closed. DO NOT update this PDF any more after
	 * this method of calling regardless of return value
	 * 
	 * @param creator
	 *            This value is written to Creator field of Docinfo dictionary.
	 *            It must not be null
	 * @return update result
	 */

	public int PDFClose(String creator) {
		MyLog.addLog(TAG, "Method : Begin", 3);
		int nResult;
		// These early returns leave m_pPDF and m_fPDF unchanged. Only the paths past them set both
		// to null.
		if (null == m_pPDF || null == creator) {
			MyLog.addLog(TAG, " m_pPDF null", 2);
			MyLog.addLog(TAG, "Method : End", 3);
			return PFU_PDF_CREATOR_RTN_ERR_PARAM;
		}
		if (null == m_fPDF) {
			MyLog.addLog(TAG, " m_fPDF null", 2);
			MyLog.addLog(TAG, "Method : End", 3);
			return PFU_PDF_CREATOR_RTN_ERR_PDF_NOT_CREATE;
		}
		// A document with no pages gets no footer; the same code is returned whether or not the
		// stream was opened.
		if (0 == m_pPDF.nodeCount) {
			MyLog.addLog(TAG, " nodeCount 0", 2);
			MyLog.addLog(TAG, "Method : End", 3);
			return PFU_PDF_CREATOR_RTN_ERR_NO_PAGE;
		}

		// PDFFileFooter fills pdfTailer using the offsets gathered so far; the stream is flushed
		// and closed in the finally block even if this write fails.
		nResult = PDFFileFooter(creator);
		if (PFUPDFCreator.PFU_PDF_CREATOR_RTN_SUCCESS != nResult) {
			MyLog.addLog(TAG, " failed to make File Footer.", 2);
		} else {
			try {

				m_fPDF.write(m_pPDF.pdfTailer, 0, m_pPDF.pdfTailer.length);

			} catch (IOException e) {

				e.printStackTrace();
				MyLog.addLog(TAG, " PDF Close failed to write PDF file.",
						2);
				MyLog.addLog(TAG,
						" PDF Close failed to write PDF file. throwable.e = "
								+ e.toString(), 3);
				nResult = PFU_PDF_CREATOR_RTN_ERR_FILE_WRITE;

			} finally {
				try {
					if (m_fPDF != null) {
						m_fPDF.flush();
						m_fPDF.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					MyLog.addLog(TAG, " failed to close PDF file.",
							2);
					MyLog.printExceptionLog(e, 3);
					nResult = PFU_PDF_CREATOR_RTN_ERR_FILE_WRITE;
				}
			}
		}
		if (PFU_PDF_CREATOR_RTN_SUCCESS == nResult) {
			MyLog.addLog(TAG, " finish at pdf size= "
					+ m_pPDF.currentOffSet, 3);
		}
		// From here the creator is unusable regardless of nResult; a new PDFCreate is needed for
		// another file.
		m_pPDF = null;
		m_fPDF = null;

		MyLog.addLog(TAG, "Method : End", 3);
		return nResult;
	}

	/**
	 * Turns signed Java bytes into 0..255 ints, so header bytes can be compared with constants
	 * such as 0xFF and combined into multi-byte numbers without sign extension.
	 */
	private int[] changeByteToInt(byte[] buf) {
		MyLog.addLog(TAG, "Method : Begin", 3);
		int[] ibuf = new int[buf.length];
		for (int i = 0; i < buf.length; i++) {
			ibuf[i] = ((int) (buf[i] & 0xff));

		}
		MyLog.addLog(TAG, "Method : End", 3);
		return ibuf;
	}

	// JPEG File
	private int GetJPEGInfo(int[] sImage, int nImageSize, PFUPDF_NODE pNode) {
		MyLog.addLog(TAG, "Method : Begin", 3);

		// Parses the image header held in sImage. Only nImageSize buffered bytes are available, so
		// the walk fails if the frame header lies beyond the first IMAGE_BUFFER_SIZE bytes.
		int nStartIndex = 0;

		boolean bJFIFMarker = false;

		// Requires an SOI marker immediately followed by an APP0 segment.
		if (sImage[nStartIndex] == 0xFF && sImage[nStartIndex + 1] == 0xD8
				&& sImage[nStartIndex + 2] == 0xFF
				&& sImage[nStartIndex + 3] == 0xE0) {

		} else {
			MyLog.addLog(TAG, " Not a valid SOI header", 3);
			MyLog.addLog(TAG, "Method : End", 3);
			return PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
		}

		// The APP0 identifier "JFIF" with its terminating zero must sit right after the segment
		// length at bytes 4-5.
		if (m_imageDataBuf[nStartIndex + 6] == 0x4A
				&& m_imageDataBuf[nStartIndex + 7] == 0x46
				&& m_imageDataBuf[nStartIndex + 8] == 0x49
				&& m_imageDataBuf[nStartIndex + 9] == 0x46
				&& m_imageDataBuf[nStartIndex + 10] == 0x00) {
			bJFIFMarker = true;

		} else {
			MyLog.addLog(TAG, " Not a valid JFIF string", 3);
			MyLog.addLog(TAG, "Method : End", 3);
			return PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
		}

		if (bJFIFMarker) {
			long x_density = 0;
			long y_density = 0;
			int pixel_units = sImage[13];
			// JFIF density unit 1 means dots per inch and 2 means dots per centimetre, converted
			// by 2.54 and truncated: 118 dots/cm gives 299 dpi. Unit 0 leaves both densities at 0,
			// and the page is then sized one point per pixel.
			if (pixel_units == 1) {
				// dots per inch
				x_density = (sImage[14] * 0x100 + sImage[15]);
				y_density = (sImage[16] * 0x100 + sImage[17]);
			} else if (pixel_units == 2) {
				// dots per cm
				x_density = (long) ((sImage[14] * 0x100 + sImage[15]) * 2.54);
				y_density = (long) ((sImage[16] * 0x100 + sImage[17]) * 2.54);
			}

			pNode.ImageDPIW = x_density;
			pNode.ImageDPIH = y_density;

			// Segment walk: nPos points at a length field, and adding the length (which counts its
			// own two bytes) lands on the next 0xFF marker.
			int nPos = 4;
			int block_size = sImage[nPos] * 0x100
					+ sImage[nPos + 1];
			while (nPos < nImageSize) {
				/* Make sure part lengths are legal */
				nPos += block_size;
				// The +9 margin keeps the reads of a SOF0 frame header (up to nPos + 9) inside the
				// buffered data.
				if (nPos + 9 >= nImageSize) {
					MyLog.addLog(TAG,
							" Check to protect against segmentation faults Error",
							3);
					MyLog.addLog(TAG, "Method : End", 3);
					return PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
				}
				/* Check that we are truly at the start of another block */
				if (sImage[nPos] != 0xFF) {
					MyLog.addLog(
							TAG,
							" Error Check that we are truly at the start of another block Error",
							3);
					MyLog.addLog(TAG, "Method : End", 3);
					return PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
				}
				/* SOF0 marker */
				if (sImage[nPos + 1] == 0xC0) {
					// SOF0 layout after the marker: 2-byte length, 1-byte precision, then
					// big-endian height, width and component count. Only baseline SOF0 (0xC0) ends
					// the search; other markers are skipped as plain segments.
					pNode.ImageH = sImage[nPos + 5] * 0x100 + sImage[nPos + 6];
					pNode.ImageW = sImage[nPos + 7] * 0x100 + sImage[nPos + 8];
					pNode.NOC = sImage[nPos + 9];

					// Example: 2480 pixels at 300 dpi gives 2480 * 72 / 300 = 595.2 points of page
					// width.
					if (pNode.ImageDPIW != 0 && pNode.ImageDPIH != 0) {
						pNode.PageMediaBoxW = pNode.ImageW
								* (float) PDF_DOT_PER_INCH / pNode.ImageDPIW;
						pNode.PageMediaBoxH = pNode.ImageH
								* (float) PDF_DOT_PER_INCH / pNode.ImageDPIH;
					} else {
						pNode.PageMediaBoxW = pNode.ImageW;
						pNode.PageMediaBoxH = pNode.ImageH;
					}
					return PFU_PDF_CREATOR_RTN_SUCCESS;
				}

				// Skips the two marker bytes to reach the next segment's length field.
				nPos = nPos + 2;
				block_size = sImage[nPos] * 0x100 + sImage[nPos + 1];
			}
		}
		MyLog.addLog(TAG, "Method : End", 3);
		return PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
	}

	// TIFF File (little-endian)
	private int GetTIFFInfo(int[] sImage, int nImageSize, PFUPDF_NODE pNode) {
		MyLog.addLog(TAG, "Method : Begin", 3);

		// Little-endian offset of the first image file directory. A top byte of 0x80 or more makes
		// the int negative, which the next test rejects.
		int I_offset = sImage[4] + sImage[5] * 0x100 + sImage[6] * 0x10000 + sImage[7] * 0x1000000;

		if (I_offset < 0 || I_offset > nImageSize - 2) {
			MyLog.addLog(TAG, " file size check Error", 3);
			MyLog.addLog(TAG, "Method : End", 3);
			return PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
		}

		/* Fetch first Image File Directory entry */
		int I_Dir = I_offset;
		// Directory entry count is a little-endian 16-bit value; the entries follow it at 12 bytes
		// each.
		int I_NumberOfDirectoryEntries = sImage[I_Dir] + sImage[I_Dir + 1] * 0x100;
		I_Dir += 2;

		// Every entry must lie inside the buffered bytes, so the loop below reads no index outside
		// sImage.
		if (nImageSize < I_offset + 2 + (I_NumberOfDirectoryEntries * 12)) {
			MyLog.addLog(TAG, " file size check Error", 3);
			MyLog.addLog(TAG, "Method : End", 3);
			return PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
		}

		while (I_NumberOfDirectoryEntries > 0) {
			I_NumberOfDirectoryEntries--;
			TIFF_Directory_Entry Directory_Entry = new TIFF_Directory_Entry();
			// Entry fields in order: tag, field type, count and the 4-byte value or offset, all
			// little-endian.
			Directory_Entry.tag = sImage[I_Dir]	+ sImage[I_Dir + 1] * 0x100;
			Directory_Entry.Type = sImage[I_Dir	+ 2] + sImage[I_Dir	+ 3] * 0x100;
			Directory_Entry.Count = sImage[I_Dir + 4] + sImage[I_Dir + 5]
					* 0x100 + sImage[I_Dir + 6] * 0x10000 + sImage[I_Dir + 7] * 0x1000000;
			Directory_Entry.Value = sImage[I_Dir + 8] + sImage[I_Dir + 9]
					* 0x100 + sImage[I_Dir + 10] * 0x10000 + sImage[I_Dir + 11] * 0x1000000;
			// each directory entry is 12 bytes long
			I_Dir += 12;
			// Only the first directory is read. The value field is taken directly for width,
			// height, strip offset and strip byte count, which is the actual value when an entry
			// holds a single strip.
			switch (Directory_Entry.tag) {
			case 256: // ImageWidth
				pNode.ImageW = Directory_Entry.Value;
				break;
			case 257: // ImageLength
				pNode.ImageH = Directory_Entry.Value;
				break;
			case 273: // StripOffsets
				pNode.ImageDataOffset = Directory_Entry.Value;
				break;
			case 279: // StripByteCounts
				pNode.ImageDataSize = Directory_Entry.Value;
				break;
			case 282: // XResolution
				// Resolution is a rational stored at the value offset. Only its first four bytes,
				// the numerator, are read, so 300/1 gives 300, and an offset outside the buffer
				// leaves the resolution at 0.
				if (Directory_Entry.Value >= 0 && Directory_Entry.Value < nImageSize - 3) {
					pNode.ImageDPIW = sImage[Directory_Entry.Value]
							+ sImage[Directory_Entry.Value + 1] * 0x100
							+ sImage[Directory_Entry.Value + 2] * 0x10000
							+ sImage[Directory_Entry.Value + 3] * 0x1000000;

				}
				break;
			case 283: // YResolution
				if (Directory_Entry.Value >= 0 && Directory_Entry.Value < nImageSize - 3)
					pNode.ImageDPIH = sImage[Directory_Entry.Value]
							+ sImage[Directory_Entry.Value + 1] * 0x100
							+ sImage[Directory_Entry.Value + 2] * 0x10000
							+ sImage[Directory_Entry.Value + 3] * 0x1000000;
				break;
			default:
				break;
			}
		}
		// Width, height, strip offset and strip byte count must all be non-zero. Missing
		// resolution falls back to one point per pixel, as in the JPEG case.
		if (0 != pNode.ImageW && 0 != pNode.ImageH
				&& 0 != pNode.ImageDataOffset && 0 != pNode.ImageDataSize) {
			if (pNode.ImageDPIW != 0 && pNode.ImageDPIH != 0) {
				pNode.PageMediaBoxW = pNode.ImageW * (float) PDF_DOT_PER_INCH / pNode.ImageDPIW;
				pNode.PageMediaBoxH = pNode.ImageH * (float) PDF_DOT_PER_INCH / pNode.ImageDPIH;
			} else {
				pNode.PageMediaBoxW = pNode.ImageW;
				pNode.PageMediaBoxH = pNode.ImageH;
			}
			MyLog.addLog(TAG, "Method : End", 3);
			return PFU_PDF_CREATOR_RTN_SUCCESS;
		}
		MyLog.addLog(TAG, " tiff image data check Error", 3);
		MyLog.addLog(TAG, "Method : End", 3);
		return PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
	}

	// Get image file data to memory
	private int GetImageFileInfo(String fileName, PFUPDF_NODE pNode) {
		MyLog.addLog(TAG, "Method : Begin", 3);

		if (null == fileName || null == pNode) {
			MyLog.addLog(TAG, " fileName | pNode null", 2);
			MyLog.addLog(TAG, "Method : End", 3);
			return PFU_PDF_CREATOR_RTN_ERR_PARAM;
		}
		int nResult = PFU_PDF_CREATOR_RTN_SUCCESS;

		FileInputStream fis = null;
		try {

			fis = new FileInputStream(fileName);

			int nImageSize = 0;
			// available() on a file stream is used as the file size; that size bounds the JPEG
			// data and the TIFF strip range.
			nImageSize = fis.available();

			int nReadSize = 0;
			m_imageDataBuf = null;
			// Files under 256 bytes are rejected before any header byte is read.
			if (nImageSize < 256) {
				fis.close();
				MyLog.addLog(TAG, "result : "
						+ ("PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE"),
						2);
				MyLog.addLog(TAG, "Method : End", 3);

				return PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
			}
			nReadSize = nImageSize;
			// Reads at most IMAGE_BUFFER_SIZE bytes, so the parsers see only that prefix;
			// nReadSize is passed on as their bound.
			if (nImageSize < IMAGE_BUFFER_SIZE) {
				m_imageDataBuf = new byte[nImageSize];
				fis.read(m_imageDataBuf, 0, nImageSize);
			} else {
				nReadSize = IMAGE_BUFFER_SIZE;
				m_imageDataBuf = new byte[IMAGE_BUFFER_SIZE];
				fis.read(m_imageDataBuf, 0, IMAGE_BUFFER_SIZE);
			}

			int[] sImage = changeByteToInt(m_imageDataBuf);

			// unknown file type
			int nFileNameExtentionType = 255;

			// Detects the type from content alone: SOI + APP0 + "JFIF\0" for JPEG, "II" plus 42
			// for little-endian TIFF. Big-endian TIFF stays unknown.
			if ((sImage[0] == 0xFF && sImage[1] == 0xD8
					&& sImage[2] == 0xFF && sImage[3] == 0xE0)
					&& (m_imageDataBuf[6] == 0x4A && // J
							m_imageDataBuf[7] == 0x46 && // F
							m_imageDataBuf[8] == 0x49 && // I
							m_imageDataBuf[9] == 0x46 && // F
							m_imageDataBuf[10] == 0x00)) {
				nFileNameExtentionType = FILE_TYPE_JPEG;
			} else if ((sImage[0] == 0x49 && sImage[1] == 0x49)
					&& (sImage[2] == 0x2A)) {
				nFileNameExtentionType = FILE_TYPE_TIFF;
			}

			/* Fetch Image Property */
			if (nFileNameExtentionType == FILE_TYPE_JPEG) {
				nResult = GetJPEGInfo(sImage, nReadSize, pNode);
				if (nResult != PFU_PDF_CREATOR_RTN_SUCCESS) {
					m_imageDataBuf = null;
					fis.close();
					MyLog.addLog(
							TAG,
							" Get JPEGInfo Result : " + nResult,
							2);
					MyLog.addLog(TAG, "Method : End", 3);
					return nResult;
				}
				pNode.ImageType = nFileNameExtentionType;

				// A JPEG page embeds the whole file from byte 0 as the DCT stream.
				pNode.ImageDataOffset = 0;
				pNode.ImageDataSize = nImageSize;

				MyLog.addLog(TAG, " Jpeg info width=" + pNode.ImageW
						+ " height=" + pNode.ImageH + " noc=" + pNode.NOC
						+ " imagesize=" + pNode.ImageDataSize + " DPI="
						+ pNode.ImageDPIW, 3);

			} else if (nFileNameExtentionType == FILE_TYPE_TIFF) {
				nResult = GetTIFFInfo(sImage, nReadSize, pNode);
				// The strip range from the directory must lie inside the file; the long cast keeps
				// offset + size from wrapping past Integer.MAX_VALUE.
				if (nResult == PFU_PDF_CREATOR_RTN_SUCCESS
						&& (pNode.ImageDataOffset < 0 || pNode.ImageDataSize < 0
						|| (long) pNode.ImageDataOffset + pNode.ImageDataSize > nImageSize)) {
					nResult = PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
				}
				if(nResult != PFU_PDF_CREATOR_RTN_SUCCESS){
					m_imageDataBuf = null;
					fis.close();
					MyLog.addLog(TAG, " Get TIFF Info Result : " + nResult,
									2);
					MyLog.addLog(TAG, "Method : End", 3);
					return nResult;
				}
				pNode.ImageType = nFileNameExtentionType;

				MyLog.addLog(TAG, " Tiff info width=" + pNode.ImageW
						+ " height=" + pNode.ImageH + " noc=" + pNode.NOC
						+ " imagesize=" + pNode.ImageDataSize + " DPI="
						+ pNode.ImageDPIW, 3);
			} else {
				fis.close();
				m_imageDataBuf = null;
				MyLog.addLog(TAG, "result : "
						+ ("PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE"),
						2);
				MyLog.addLog(TAG, "Method : End", 3);
				return PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
			}
			fis.close();
			return nResult;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			nResult = PFU_PDF_CREATOR_RTN_ERR_FILE_NOT_EXIST;
			MyLog.addLog(TAG, "result : " + ("PFU_PDF_CREATOR_RTN_ERR_FILE_NOT_EXIST"), 2);
			MyLog.printExceptionLog(e, 3);

		} catch (IOException e) {
			e.printStackTrace();
			nResult = PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
			MyLog.addLog(TAG, "result : " + ("PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE"), 2);
			MyLog.printExceptionLog(e, 3);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			nResult = PFU_PDF_CREATOR_RTN_ERR_NO_MEM;
			MyLog.addLog(TAG, "result : " + ("PFU_PDF_CREATOR_RTN_ERR_NO_MEM"), 2);
			MyLog.printExceptionLog(e, 3);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					MyLog.printExceptionLog(e, 3);
				}
			}
		}

		MyLog.addLog(TAG, "Method : End", 3);
		return nResult;
	}

	/**
	 * Records object objNum as starting at byte offset. Because object numbers only ever grow by
	 * one, a new chunk's index always equals the current list size, so add appends it.
	 */
	private void PDFCreator_SetXREF(int objNum, long offset) {
		MyLog.addLog(TAG, "Method : Begin", 3);

		if (INDEX_USE_PPDF == objNum) {
			objNum = m_pPDF.pdfObj;
		}

		int index = objNum / MAX_PDF_PAGES;

		while (index >= m_pPDF.pdfXREFLIST.size()) {
			m_pPDF.pdfXREFLIST.add(index, new String[MAX_PDF_PAGES]);
		}

		m_pPDF.pdfXREF = m_pPDF.pdfXREFLIST.get(index);

		// The slot within the chunk is objNum modulo MAX_PDF_PAGES. Locale.US keeps the digits
		// ASCII so every entry stays 20 bytes.
		m_pPDF.pdfXREF[objNum - index * MAX_PDF_PAGES] = String.format(
				Locale.US, "%010d 00000 n \n", offset);

		m_pPDF.pdfXREFLIST.set(index, m_pPDF.pdfXREF);

		MyLog.addLog(TAG, "Method : End", 3);
		return;
	}

	/**
	 * Prepares the header bytes and starts the counters: the offset begins after the header, the
	 * image names begin at Im00000 and object numbers begin at 5.
	 */
	private void PDFFileHeader() {
		MyLog.addLog(TAG, "Method : Begin", 3);

		String strTmp = String.format(PDF_HEADER_LINE_1);
		m_pPDF.pdfHeader = strTmp.getBytes();
		m_pPDF.currentOffSet = m_pPDF.pdfHeader.length;
		m_pPDF.imgObj = 0;
		m_pPDF.pdfObj = OBJNUM_EXTRA + 1;

		MyLog.addLog(TAG, "Method : End", 3);
	}

	/**
	 * Builds the whole tailer as one string. Each object's xref offset is currentOffSet plus the
	 * byte length of the tailer text formatted before it, so objects 1-4 get offsets past all page
	 * data.
	 */
	private int PDFFileFooter(String creator) {
		MyLog.addLog(TAG, "Method : Begin", 3);

		if(null == creator){
			MyLog.addLog(TAG, "result : "
					+ ("PFU_PDF_CREATOR_RTN_ERR_PARAM"),
					3);
			MyLog.addLog(TAG, "Method : End", 3);
			return PFU_PDF_CREATOR_RTN_ERR_PARAM;
		}
		
		int i = 0;
		PFUPDF_NODE p = null;
		int nResult = PFU_PDF_CREATOR_RTN_SUCCESS;

		// The Pages object opens the tailer, so its offset is the current end of the page data.
		PDFCreator_SetXREF(1, m_pPDF.currentOffSet);

		p = m_pPDF.pFirstNode;

		Formatter formatter = new Formatter();
		// One " NNNNNNNNNN 0 R" reference per page, in the order of the linked list.
		while (null != p) {
			formatter.format(PDF_FOOTER_LINE_2, p.PageObj);
			p = p.pNext;
		}
		String kidsStr = formatter.toString();
		formatter.close();
		/* トレイラの内容を作る(具体的には/Rootと/Info) */
		/* formatter2 accumulates the whole tailer, so len is its size so far */
		Formatter formatter2 = new Formatter();
		formatter2.format(PDF_FOOTER_LINE_1 + "%s" + PDF_FOOTER_LINE_3
				+ PDF_FOOTER_LINE_4, kidsStr, m_pPDF.nodeCount);

		String strtmp = formatter2.toString();
		int len = strtmp.getBytes().length;

		// The catalog begins right after the Pages text, so its offset is the end of the page data
		// plus the tailer bytes formatted so far.
		long len2 = m_pPDF.currentOffSet + len;
		PDFCreator_SetXREF(2, len2);
		formatter2.format(PDF_FOOTER_LINE_5 + PDF_FOOTER_LINE_6);

		strtmp = formatter2.toString();
		len = strtmp.getBytes().length;
		len2 = m_pPDF.currentOffSet + len;

		Date thisDate = new Date();
		// The zone suffix such as "+0530" is rewritten below as "+05'30'", the apostrophe form PDF
		// dates use.
		SimpleDateFormat formal = new SimpleDateFormat("yyyyMMddHHmmssZ");
		String strdate = formal.format(thisDate);
		String tmpstr1 = strdate.substring(0, strdate.length() - 2) + "'"
				+ strdate.substring(strdate.length() - 2) + "'";

		PDFCreator_SetXREF(3, len2);
		formatter2.format(PDF_FOOTER_LINE_7 + PDF_FOOTER_LINE_8
				+ PDF_FOOTER_LINE_9 + PDF_FOOTER_LINE_10, creator,
				LIBRARY_VERSION_STR, tmpstr1, tmpstr1);
		strtmp = formatter2.toString();
		len = strtmp.getBytes().length;
		len2 = m_pPDF.currentOffSet + len;
		PDFCreator_SetXREF(4, len2);
		formatter2.format(PDF_FOOTER_LINE_11 + PDF_FOOTER_LINE_12);

		strtmp = formatter2.toString();
		len = strtmp.getBytes().length;
		len2 = m_pPDF.currentOffSet + len;

		/* XREFを作る */
		formatter2.format(PDF_FOOTER_LINE_13, m_pPDF.pdfObj);
		// Entries are emitted for objects 1 to pdfObj - 1. Null slots (only object 0 here, which
		// the free entry in the xref header already covers) are skipped, and the chunk changes
		// whenever i crosses a multiple of MAX_PDF_PAGES.
		m_pPDF.pdfXREF = m_pPDF.pdfXREFLIST.get(0);
		int m = 0;
		for (i = 0; i < m_pPDF.pdfObj; i++) {
			int index = i / MAX_PDF_PAGES;
			if (m != index) {
				m_pPDF.pdfXREF = m_pPDF.pdfXREFLIST.get(index);
				m = index;
			}

			if (null == m_pPDF.pdfXREF[i - m * MAX_PDF_PAGES]) {
				continue;
			}

			formatter2.format("%s", m_pPDF.pdfXREF[i - m * MAX_PDF_PAGES]);
		}

		/* トレイラを作る(/Sizeと/startxref) */
		formatter2.format(PDF_FOOTER_LINE_15, m_pPDF.pdfObj, len2);
		// len2 at this point is the offset where "xref" starts, written as startxref.
		// currentOffSet grows by the full tailer so it ends equal to the file size.
		m_pPDF.pdfTailer = formatter2.toString().getBytes();
		m_pPDF.currentOffSet += m_pPDF.pdfTailer.length;

		formatter2.close();

		int iLen = m_pPDF.pdfHeader.length;
		int tLen = m_pPDF.pdfTailer.length;

		if ((0 == iLen) || (0 == tLen)) {
			nResult = PFU_PDF_CREATOR_RTN_ERR_FILE_WRITE;
		}

		if (PFU_PDF_CREATOR_RTN_ERR_FILE_WRITE != nResult) {
			if (m_pPDF.currentOffSet > iLen + tLen) {
				int iTmp;
				iTmp = m_pPDF.currentOffSet;
			}
		}

		MyLog.addLog(TAG, "Method : End", 3);
		return PFU_PDF_CREATOR_RTN_SUCCESS;
	}

	/**
	 * Returns the page object and the image XObject header as one byte array; pdfObj is advanced
	 * to the image object and currentOffSet moves past both objects. For the first page: page 5
	 * refers to image 6 as /Im00000 and to contents 7.
	 */
	private byte[] PDFPageHeader(PFUPDF_NODE pNode) {
		MyLog.addLog(TAG, "Method : Begin", 3);

		Formatter formatter = new Formatter();
		int iAllLen;
		byte[] strToByte = null;
		// JPEG pages use DCTDecode with 8 bits per component. TIFF pages use CCITTFaxDecode /K -1
		// at 1 bit with DeviceGray, and their Columns and Rows equal the image width and height.
		if (pNode.ImageType == FILE_TYPE_JPEG) {
			formatter.format(PAGE_HEADER_LINE_1 + PAGE_HEADER_LINE_2
					+ PAGE_HEADER_LINE_3
					+ (pNode.NOC == JPEG_COLOR_NOC ? PAGE_HEADER_LINE_4_2
							: PAGE_HEADER_LINE_4) + PAGE_HEADER_LINE_5
					+ PAGE_HEADER_LINE_6 + PAGE_HEADER_LINE_7, m_pPDF.pdfObj,
					m_pPDF.imgObj, m_pPDF.pdfObj + 1,
					(int) (pNode.PageMediaBoxW - PDF_LEFT_MARGIN),
					(int) ((float) (pNode.PageMediaBoxW - PDF_LEFT_MARGIN) * 100 % 100),
					(int) (pNode.PageMediaBoxH - PDF_TOP_MARGIN),
					(int) ((float) (pNode.PageMediaBoxH - PDF_TOP_MARGIN) * 100 % 100),
					m_pPDF.pdfObj + 2);

			// The image object's offset is computed from the page object text alone, before the
			// image header is added to the same formatter.
			strToByte = formatter.toString().getBytes();
			iAllLen = m_pPDF.currentOffSet + strToByte.length;
			m_pPDF.pdfObj++;
			PDFCreator_SetXREF(INDEX_USE_PPDF, iAllLen);
			// Formatter appends to its earlier output, so the array taken after this call contains
			// both objects.
			formatter.format(PAGE_HEADER_LINE_8
					+ PAGE_HEADER_LINE_9
					+ PAGE_HEADER_LINE_10
					+ PAGE_HEADER_LINE_11
					+ PAGE_HEADER_LINE_12
					+ (pNode.NOC == JPEG_COLOR_NOC ? PAGE_HEADER_LINE_13_2
							: PAGE_HEADER_LINE_13)
					+ (pNode.NOC == JPEG_COLOR_NOC ? PAGE_HEADER_LINE_14
							: PAGE_HEADER_LINE_14_3) + PAGE_HEADER_LINE_15
					+ PAGE_HEADER_LINE_16, m_pPDF.pdfObj, m_pPDF.imgObj,
					pNode.ImageW, pNode.ImageH, pNode.ImageDataSize);
			strToByte = formatter.toString().getBytes();
			m_pPDF.currentOffSet += strToByte.length;
			formatter.close();

		} else {
			// The media box is written as integer and hundredths fields: 595.2 points become
			// "0000000595.20". Any fraction is truncated, not rounded.
			formatter.format("%010d 0 obj\n<< /Type /Page "
					+ "/Parent 1 0 R "
					+ "/Resources << "
					+ "/XObject << /Im%05d %010d 0 R >> "
					+ "/ProcSet [ /PDF /ImageB ] >> "
					+ "/MediaBox [ 0 0 %010d.%02d %010d.%02d ] "
					+ "/Contents %010d 0 R >>\nendobj\n", m_pPDF.pdfObj,
					m_pPDF.imgObj, m_pPDF.pdfObj + 1,
					(int) (pNode.PageMediaBoxW - PDF_LEFT_MARGIN),
					(int) ((float) (pNode.PageMediaBoxW - PDF_LEFT_MARGIN) * 100 % 100),
					(int) (pNode.PageMediaBoxH - PDF_TOP_MARGIN),
					(int) ((float) (pNode.PageMediaBoxH - PDF_TOP_MARGIN) * 100 % 100),
					m_pPDF.pdfObj + 2);

			strToByte = formatter.toString().getBytes();
			iAllLen = m_pPDF.currentOffSet + strToByte.length;
			m_pPDF.pdfObj++;
			PDFCreator_SetXREF(INDEX_USE_PPDF, iAllLen);
			formatter.format("%010d 0 obj\n<< /Type /XObject /Subtype /Image "
					+ "/Name /Im%05d "
					+ "/Width %010d /Height %010d "
					+ "/BitsPerComponent 1 "
					+ "/Filter /CCITTFaxDecode "
					+ "/ColorSpace /DeviceGray    "
					+ "/DecodeParms << /K -1 "
					+ "/Columns %010d /Rows %010d >>\n"
					+ "/Length %020d >>\nstream\n", m_pPDF.pdfObj,
					m_pPDF.imgObj, pNode.ImageW, pNode.ImageH, pNode.ImageW,
					pNode.ImageH, pNode.ImageDataSize);
			strToByte = formatter.toString().getBytes();
			m_pPDF.currentOffSet += strToByte.length;
			formatter.close();
		}

		MyLog.addLog(TAG, "Method : End", 3);
		return strToByte;
	}

	private byte[] PDFPageFooter(PFUPDF_NODE pNode) {
		MyLog.addLog(TAG, "Method : Begin", 3);

		Formatter formatter = new Formatter();
		// This leading text ends the image stream that PDFAdd has just filled with image bytes.
		formatter.format(PAGE_FOOTER_LINE_1);

		String temp = formatter.toString();
		// The content object starts after those 18 bytes, which is why they are counted into its
		// xref offset.
		int iAllLen = m_pPDF.currentOffSet + temp.getBytes().length;
		m_pPDF.pdfObj++;

		PDFCreator_SetXREF(INDEX_USE_PPDF, iAllLen);
		Formatter formatter2 = new Formatter();
		formatter2.format(PAGE_FOOTER_LINE_3, (int) (pNode.PageMediaBoxW - PDF_LEFT_MARGIN),
				(int) ((float) (pNode.PageMediaBoxW - PDF_LEFT_MARGIN) * 100 % 100),
						(int) (pNode.PageMediaBoxH - PDF_TOP_MARGIN),
				(int) ((float) (pNode.PageMediaBoxH - PDF_TOP_MARGIN) * 100 % 100),
				m_pPDF.imgObj);

		String imageInfo = formatter2.toString();
		formatter2.close();
		// /Length is the byte count of the drawing command text placed between "stream" and
		// "endstream".
		formatter.format(PAGE_FOOTER_LINE_2 + "%s"
				+ PAGE_FOOTER_LINE_4, m_pPDF.pdfObj,
				imageInfo.getBytes().length, imageInfo);
		byte[] strToByte = formatter.toString().getBytes();

		m_pPDF.currentOffSet += strToByte.length;

		// After a page, pdfObj points past the content object, ready for the next page (8, 9 and
		// 10 for the second page), and the next image is named one higher.
		m_pPDF.pdfObj++;
		m_pPDF.imgObj++;

		formatter.close();

		MyLog.addLog(TAG, "Method : End", 3);
		return strToByte;
	}

	/**
	 * One 12-byte TIFF directory entry with its four little-endian fields widened to int.
	 */
	private class TIFF_Directory_Entry {
		int tag = 0;
		int Type = 0;
		int Count = 0;
		int Value = 0;
	}

	// struct Page_Node
	private class PFUPDF_NODE {

		/**
		 * FILE_TYPE_JPEG or FILE_TYPE_TIFF once parsed; it starts at 255 as unknown.
		 */
		public int ImageType;

		public int NOC;

		/**
		 * Byte range of the compressed data inside the image file that PDFAdd copies into the
		 * image stream.
		 */
		public int ImageDataOffset;

		public int ImageDataSize;

		public int ImageW;

		public int ImageH;

		public long ImageDPIW;

		public long ImageDPIH;

		public float PageMediaBoxW;

		public float PageMediaBoxH;

		/**
		 * Object number of this page's /Page object, listed in /Kids at close.
		 */
		public int PageObj;

		public PFUPDF_NODE pNext;

		public PFUPDF_NODE() {
			// All-zero defaults let GetTIFFInfo detect tags that never appeared.
			ImageType = 255;
			NOC = 0;
			ImageDataOffset = 0;
			ImageDataSize = 0;
			ImageW = 0;
			ImageH = 0;
			ImageDPIW = 0;
			ImageDPIH = 0;
			PageMediaBoxW = 0;
			PageMediaBoxH = 0;
			PageObj = 0;
			pNext = null;
		}
	}

	// struct PDF_DOC
	private class PFUPDFDocument {

		public PFUPDF_NODE pFirstNode;

		public PFUPDF_NODE pLastNode;

		public int nodeCount;

		public byte[] pdfHeader;

		public byte[] pdfTailer;

		/**
		 * Points at whichever xref chunk PDFCreator_SetXREF or PDFFileFooter used last. The array
		 * created in the constructor is replaced on the first call, because the real storage is
		 * pdfXREFLIST.
		 */
		public String[] pdfXREF;

		public List<String[]> pdfXREFLIST;

		/**
		 * Next object number to assign. At close it equals the xref /Size, since numbers 0 to
		 * pdfObj - 1 are all listed.
		 */
		public int pdfObj;

		/**
		 * Byte count of everything produced so far. It sometimes runs ahead of the stream, because
		 * headers and image sizes are counted before they are written.
		 */
		public int currentOffSet;

		/**
		 * Index used in the /ImNNNNN image names, incremented once per page.
		 */
		public int imgObj;

		public PFUPDFDocument() {
			pFirstNode = null;
			pLastNode = null;
			nodeCount = 0;
			pdfHeader = null;
			pdfTailer = null;
			pdfXREF = new String[MAX_PDF_XREF];
			pdfXREFLIST = new ArrayList<String[]>();

			pdfObj = 0;
			currentOffSet = 0;
			imgObj = 0;
		}
	}

}
