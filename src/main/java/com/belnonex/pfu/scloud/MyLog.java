/*
 * Writes optional debug lines to a text file in external storage. A single instance, created when
 * the class loads, reads a LogMode entry from a properties resource. Only when that entry equals 1
 * does it keep the file, deleting any old copy. writeLog then appends timestamped lines, and
 * otherwise does nothing.
 */
package com.belnonex.pfu.scloud;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * ログ出力用クラス
 */
public class MyLog {
	private static final String LOG_MODE_KEY = "LogMode";
	/**
	 * Looked up on the classpath through HttpCtl.class; the leading slash makes the path relative
	 * to the classpath root rather than to that class's package.
	 */
	private static String propsFile = "/assets/connection.properties";
	
	private static MyLog m_myLog = new MyLog();
	/**
	 * Stays null unless LogMode is 1, and writeLog treats null as logging switched off.
	 */
	private File m_logFile = null;
	
	/**
	 * ログクラス
	 */
	private MyLog() {
		//プロパティファイル読込み
		Properties props = new Properties();		
		InputStream inputStream = HttpCtl.class.getResourceAsStream(propsFile);
		
		if(inputStream != null){
			try {
				props.load(inputStream);
				if(props.containsKey(LOG_MODE_KEY)) {
					//ログ出力モードがあれば読込
					String valueStr = props.getProperty(LOG_MODE_KEY);
					try {
						int value = Integer.parseInt(valueStr);
						if(value == 1){
							//ログを出力モードの場合、既存のログファイルを削除
							String logFilePath = Environment.getExternalStorageDirectory() + "/SCloudRestLog.txt";
							
							m_logFile = new File(logFilePath);
							
							if(m_logFile.exists()) {
								// Deleting here means each process run starts a fresh log; the
								// file is recreated by the first writeLog.
								m_logFile.delete();
							}
							
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}			
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * インスタンス取得
	 * @return
	 */
	public static MyLog getInstance(){
		return m_myLog;
	}
	
	/**
	 * ファイルへログ出力
	 * @param log 文字列
	 */
	public synchronized void writeLog(String log){
		// Synchronized on the single instance so lines from different threads are not interleaved;
		// the file is reopened in append mode on every call.
		if(m_logFile != null) {
			BufferedWriter writer = null;
			String timeStamp = "";
			Date date = new Date();
			
			try {
				timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
			} catch (Throwable ex) {
				Log.i("debug", "Failed to get the fomat time");
			}
			
			try {
				writer = new BufferedWriter(new FileWriter(m_logFile, true));
				writer.write(timeStamp + " " + log);
				writer.newLine();
				writer.flush();
				
			} catch (Throwable e) {
				Log.i("debug", "Failed to write to sdCard");
				e.printStackTrace();
			} finally {
				try {
					writer.close();
				} catch (Throwable t) {
					Log.i("debug", "Failed to close the stream");
					t.printStackTrace();
				}
				
			}
		}
	}
}
