/*
 * Holds two lists of image file paths plus volatile stop and started flags; clearListFile empties
 * a given list from the front, deleting each listed file that still exists.
 */
package com.belnonex.pfu.mobile.device;

import java.io.File;
import java.util.LinkedList;

class SyncImageProcessThread{
	public volatile boolean m_Stop = false;
	public volatile boolean m_ThreadStart = false;
	public LinkedList <String> m_WaitImageList = new LinkedList<String>();
	public LinkedList <String> m_SaveImageList = new LinkedList<String>();
	
	public void clearListFile (LinkedList<String> filelist) {
		while (filelist.size() != 0) {
			File file = new File(filelist.removeFirst());
			if (file.exists()) {
				file.delete();
			}
		}
	}
}
