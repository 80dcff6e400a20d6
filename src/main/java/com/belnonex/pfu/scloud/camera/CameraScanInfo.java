/*
 * Holds one camera scan as a Serializable object: a fixed id, an upload status that starts at
 * UPLOAD_WAIT with progress 0, the capture settings, and a list of captured items that starts
 * empty. Because CaptureEditActivity passes it as an Intent extra, every CapturedItem in the list
 * must also be serializable.
 */
package com.belnonex.pfu.scloud.camera;

import java.io.Serializable;
import java.util.ArrayList;

public class CameraScanInfo implements Serializable {

    private static final long serialVersionUID = 4043405370210239278L;

    public final String cameraScanId;
    public CameraScanStatus status;
    public int progress;
    public int documentType;
    public int colorMode;
    public boolean isEDocumentMode;
    public boolean isBothSideMode;
    public final ArrayList<CapturedItem> items;

    public CameraScanInfo(String cameraScanId, int documentType, int colorMode, boolean eDocumentMode, boolean bothSideMode) {
        super();

        this.cameraScanId = cameraScanId;
        this.status = CameraScanStatus.UPLOAD_WAIT;
        this.progress = 0;
        this.documentType = documentType;
        this.colorMode = colorMode;
        this.isEDocumentMode = eDocumentMode;
        this.isBothSideMode = bothSideMode;
        this.items = new ArrayList<>();
    }

}
