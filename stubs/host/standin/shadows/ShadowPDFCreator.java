package standin.shadows;

import com.belnonex.pfu.scloud.pdf.PDFCreator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native library Native_Jpeg2PDF behind PDFCreator. The work goes to the
 * project's own JPEG-to-PDF writer, com.belnonex.pfu.mobile.device.PFUPDFCreator (package-private,
 * so it is reached by reflection), which returns the same codes. Each open PDF has a non-zero id;
 * 0 means it could not be created.
 */
@Implements(value = PDFCreator.class, isInAndroidSdk = false)
public class ShadowPDFCreator {
    private static final String WRITER = "com.belnonex.pfu.mobile.device.PFUPDFCreator";
    private static final int RTN_ERR_PDF_NOT_CREATE = -10;
    private static final Map<Long, Object> sOpenPdfs = new ConcurrentHashMap<>();
    private static final AtomicLong sLastId = new AtomicLong();

    @Implementation
    protected long PDFCreate(String file, boolean logOn, String logPath) {
        Object writer;
        try {
            writer = ReflectionHelpers.callConstructor(Class.forName(WRITER));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        boolean created = ReflectionHelpers.callInstanceMethod(writer, "PDFCreate",
                ClassParameter.from(String.class, file));
        if (!created) {
            return 0;
        }
        long id = sLastId.incrementAndGet();
        sOpenPdfs.put(id, writer);
        return id;
    }

    @Implementation
    protected int PDFAdd(long PDFIndex, String Jpeg) {
        Object writer = sOpenPdfs.get(PDFIndex);
        if (writer == null) {
            return RTN_ERR_PDF_NOT_CREATE;
        }
        return ReflectionHelpers.callInstanceMethod(writer, "PDFAdd", ClassParameter.from(String.class, Jpeg));
    }

    @Implementation
    protected int PDFClose(long pdf, String info) {
        Object writer = sOpenPdfs.remove(pdf);
        if (writer == null) {
            return RTN_ERR_PDF_NOT_CREATE;
        }
        return ReflectionHelpers.callInstanceMethod(writer, "PDFClose", ClassParameter.from(String.class, info));
    }
}
