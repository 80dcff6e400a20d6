/*
 * Tracks the edit state of each page of a document with a fixed page count. The constructor fills
 * a list with one EditInfo per page, numbered from 1. Callers fetch an entry, change it through
 * EditInfo.updateEditInfo, then pass it to updateEditedPageList. That method keeps a second list
 * of the entries currently marked edited and writes edited entries back into their page slot.
 * After clearList drops both lists, lookups and scans log and return null or false.
 */
package com.belnonex.pfu.scloud.util;

import java.util.ArrayList;

public class EditInfoListManager {

    /**
     * One entry per page: index i holds the entry for page i + 1, as built by initList.
     */
    private ArrayList<EditInfo> m_editInfoList;
    /**
     * Entries whose bEdited was true when last passed to updateEditedPageList, each held at most
     * once.
     */
    private ArrayList<EditInfo> m_editedPageInfoList;
    private final static String TAG = "EditInfoListManager";

    public EditInfoListManager(int totalCnt) {
        clearList();
        m_editInfoList = new ArrayList<EditInfo>();
        m_editedPageInfoList = new ArrayList<EditInfo>();

        initList(totalCnt);
    }

    /**
     * For maxPageNum 3 the list gets pages 1, 2 and 3 at indices 0, 1 and 2; zero or a negative
     * count leaves it empty.
     */
    private void initList(final int maxPageNum) {
        if (m_editInfoList != null) {
            for (int i = 1; i <= maxPageNum ; i++) {
                EditInfoListManager.EditInfo info = null;
                info = new EditInfo(i);
                m_editInfoList.add(info);
            }
        }
        else {
            MyLog.addLog(TAG, "initList : Failed to initList due to m_editInfoList is null" , false);
        }
        MyLog.addLog(TAG, "initList : Over" , false);
    }

    /**
     * Looks up by zero-based list index. A negative index, an index at or past the size, or a
     * cleared list yields null after logging.
     */
    public EditInfo getSpecifyEditInfo(int nPageNum) {
        EditInfo returnInfo = null;

        if (nPageNum < 0) {
            returnInfo = null;
            return returnInfo;
        }
        try {
            if (m_editInfoList != null && nPageNum < m_editInfoList.size()) {
                returnInfo = m_editInfoList.get(nPageNum);
            }
            else {
                MyLog.addLog(TAG, "getSpecifyEditInfo :" +
                            "Failed to get specify edit info from the list : the list is " +
                                m_editInfoList, false);
            }
        } catch (Exception e) {
            MyLog.addLog(TAG, "getSpecifyEditInfo :" +
                "Failed to get specify edit info from the list : catch is" + e, false);
        }
        MyLog.addLog(TAG, "getSpecifyEditInfo : Over. the edit info is :" + returnInfo, false);
        return returnInfo;
    }

    public ArrayList<EditInfo> getEditedPageInfoList() {
        return m_editedPageInfoList;
    }

    /**
     * An entry that is no longer edited is only removed from the edited list, and its page slot is
     * left as it is.
     */
    public void updateEditedPageList(EditInfo updateInfo) {
        if (updateInfo != null && m_editedPageInfoList != null) {
            if (updateInfo.bEdited ) {
                if (!m_editedPageInfoList.contains(updateInfo)) {
                    m_editedPageInfoList.add(updateInfo);
                }
                // Removing and then inserting at the same index replaces the slot without shifting
                // the other pages.
                m_editInfoList.remove(updateInfo.nPageNum - 1);
                m_editInfoList.add(updateInfo.nPageNum - 1, updateInfo);
            }
            else {
                if (m_editedPageInfoList.contains(updateInfo)) {
                    m_editedPageInfoList.remove(updateInfo);
                }
            }
        }
        else {
            MyLog.addLog(TAG, "updateSaveList : over : parameter is null " , false);
        }
    }

    public void clearList() {
        if (m_editInfoList != null) {
            m_editInfoList.clear();
            m_editInfoList = null;
        }
        if (m_editedPageInfoList != null) {
            m_editedPageInfoList.clear();
            m_editedPageInfoList = null;
        }
    }

    /**
     * Returns true at the first entry with bEdited set; an exception during the scan is logged and
     * gives false.
     */
    public boolean isEdited() {
        if (m_editInfoList == null) {
            MyLog.addLog(TAG, "isEdited return false , m_editInfoList is null" , false);
            return false;
        }
        try {
            for (int i =0; i < m_editInfoList.size(); i++) {
                EditInfo info = m_editInfoList.get(i);
                if (info.bEdited) {
                    return true;
                }
            }
        } catch (Throwable e) {
            MyLog.addLog(TAG, "isEdited return false , catch err : " + e, false);
        }
        MyLog.addLog(TAG, "isEdited() Over" , false);
        return false;
    }

    /**
     * Mutable state of one page, where bEdited is derived by updateEditInfo from the delete flag
     * and the rotation.
     */
    public class EditInfo {
        public int nPageNum;
        public boolean bEdited;
        public boolean bDeleted;
        public int nRotatedAng;
        public EditInfo(int pageNum) {
            init(pageNum);
        }
        private void init(int pageNum) {
            nPageNum = pageNum;

            bEdited = false;
            bDeleted = false;
            nRotatedAng = 0;
        }
        /**
         * Each delete event toggles bDeleted, so two delete calls restore the page.
         */
        public void updateEditInfo(boolean bDeleteEvent, int nRotateAng) {
            if (bDeleteEvent) {
                if (bDeleted) {
                    bDeleted = false;
                }
                else {
                    bDeleted = true;
                }
            }
            // A zero angle keeps the stored rotation. Angles of 360 or more are reduced, so 450
            // becomes 90 and 360 becomes 0. Smaller values, negatives included, are stored as
            // given.
            if (nRotateAng != 0) {
                if (nRotateAng >= 360) {
                    nRotatedAng = nRotateAng % 360;
                }
                else {
                    nRotatedAng = nRotateAng;
                }
            }
            // The edited flag is recomputed on every call, so undoing both the deletion and the
            // rotation clears it.
            if (bDeleted || nRotatedAng != 0) {
                bEdited = true;
            }
            else {
                bEdited = false;
            }
        }

    }

}
