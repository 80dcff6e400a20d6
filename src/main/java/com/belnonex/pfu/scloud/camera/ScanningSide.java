/*
 * Names the scanned side of a page with a numeric face code (1 front, 2 back), which upload sends
 * through getFace, plus two display strings.
 */
package com.belnonex.pfu.scloud.camera;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;

/**
 * 原稿を取り込んだ面 1:表面, 2:裏面
 */
public enum ScanningSide {
    FRONT(1, R.string.face_front, R.string.face_front_side),
    BACK(2, R.string.face_back, R.string.face_back_side);

    private final int face;
    private final int faceResourceId;
    private final int faceSideResourceId;

    ScanningSide(int face, final int faceResourceId, final int faceSideResourceId) {
        this.face = face;
        this.faceResourceId = faceResourceId;
        this.faceSideResourceId = faceSideResourceId;
    }

    public int getFace() {
        return face;
    }

    /**
     * Both strings are looked up in the application resources on every call instead of being
     * stored, so the enum never needs a Context.
     */
    public String toFaceString(){
        return MyApplication.getAppContext().getResources().getString(faceResourceId);
    }

    public String toFaceSideString(){
        return MyApplication.getAppContext().getResources().getString(faceSideResourceId);
    }
}
