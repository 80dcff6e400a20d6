/*
 * Mutable, serializable record of one page edit, holding a page number, a rotation value and a
 * delete flag; the package-private constructor sets them and the setters can change them later.
 */
package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * EditedInfo
 */
public class EditedInfo implements Serializable {
    private int pageNum = 0;
    /**
     * Stored as given, with no check on range or units.
     */
    private int rotation = 0;
    private boolean isDelete = false;

    EditedInfo(int pageNum, int rotation, boolean isDelete) {
        this.pageNum = pageNum;
        this.rotation = rotation;
        this.isDelete = isDelete;
    }
    public int getPageNum() {
        return pageNum;
    }
    public int getRotation() {
        return rotation;
    }
    public boolean getIsDelete() {
        return isDelete;
    }
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
    public void setIsDelete(boolean delete) {
        this.isDelete = delete;
    }
}// end EditedInfo
