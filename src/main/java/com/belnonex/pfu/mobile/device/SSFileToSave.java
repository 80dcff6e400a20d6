/*
 * Pairs a File with its output stream. clear() sets both references to null and does nothing else
 * to the stream.
 */
package com.belnonex.pfu.mobile.device;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Fileに保存する際に使う一時クラス
 */
class SSFileToSave {
    public File file;
    public FileOutputStream fileStream;
    
    public void clear(){
        file = null;
        fileStream = null;
    }    
}
