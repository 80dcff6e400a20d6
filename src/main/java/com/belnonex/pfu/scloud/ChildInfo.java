package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * Read-only id, title and path of one child entry, created only within this package.
 */
public class ChildInfo implements Serializable
{
    /**
     * Keep fixed, or previously serialized instances can no longer be read.
     */
    private static final long serialVersionUID = 4705433036213528434L;
    
    private String childID;
    private String childTitle;
    private String childPath;
    
    ChildInfo(String childId, String childTitle, String childPath) {
        this.childID = childId;
        this.childTitle = childTitle;
        this.childPath = childPath;
    }
    
    /**
     * get child id
     *
     * @return child id
     */
    public String getChildID() {
        return childID;
    }
    
    /**
     * get child title
     *
     * @return child title
     */
    public String getChildTitle() {
        return childTitle;
    }
    
    /**
     * get child path
     *
     * @return child path
     */
    public String getChildPath() {
        return childPath;
    }
}
