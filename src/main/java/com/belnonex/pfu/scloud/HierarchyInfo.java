/*
 * Serializable snapshot of one folder level: the parent's id, path and external service plus its
 * list of children, fixed at construction.
 */
package com.belnonex.pfu.scloud;

import java.io.Serializable;
import java.util.ArrayList;

public class HierarchyInfo implements Serializable{

	private static final long serialVersionUID = -370514883880193622L;
	private String parentID;
	private String parentPath;
	private String externalService;
	/**
	 * The constructor stores the caller's list itself and the getter returns that same object, so
	 * changes to it by either side show through.
	 */
	private ArrayList<ChildInfo> childArray;
	
	HierarchyInfo(String parentID,String parentPath,String externalService,ArrayList<ChildInfo> childArray){
		this.parentID = parentID;
		this.parentPath = parentPath;
		this.externalService = externalService;
		this.childArray = childArray;
	}
	
	public String getParentID() {
		return parentID;
	}

	public String getParentPath() {
		return parentPath;
	}

	public String getExternalService() {
		return externalService;
	}

	public ArrayList<ChildInfo> getChildArray(){
		return childArray;
	}
}
