/*
 * Builds and creates the app's storage directories under the internal files, internal cache and
 * external cache roots, calling mkdirs whenever a directory is missing. It also keeps a file-based
 * lock. lock creates a marker file in a cache subdirectory and fails when that file already
 * exists, and deleteLockFiles releases every lock at once. For exports it picks a destination that
 * does not collide under a directory named by the current date, moving on to numbered sibling
 * directories when needed, and copyToPublicFilesDir copies the source bytes there. Recursive
 * delete helpers and removal of per-id update-time text files complete the set.
 */
package com.belnonex.pfu.scloud.util;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.belnonex.pfu.scloud.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * ファイルユーティリティクラスです。
 */
public final class FileUtils {

	/** TAG */
	private static final String TAG = "FileUtils";

	/** 画像キャッシュディレクトリ */
	private static final String IMAGE_CACHE_DIR = 
			File.separator + "cloud" + File.separator + "trace" + File.separator + "image";

	/** アイコンキャッシュディレクトリ */
	private static final String ICON_CACHE_DIR = 
			File.separator + "cloud" + File.separator + "icon";

	/** 外部ストレージログディレクトリ */
	private static final String LOG_CACHE_DIR = 
			File.separator + "log";

	/** ロックファイルディレクトリ */
	private static final String LOCK_FILE_DIR = 
			File.separator + "lock";

	/** 更新日時ファイルディレクトリ */
	private static final String UPDATE_TIME_TXT_DIR = 
			File.separator + "updatetime";

	/** IOバッファサイズ */
	public static final int IO_BUFFER_SIZE = 1024;

	/**
	 * 画像ファイルディレクトリを取得します
	 * 
	 * @return 画像ファイルディレクトリ
	 */
	public static File getImageFilesDir() {
		// Sits under the internal files root, so the directory tree is created on the first call
		// and later calls return the same path.
		File dir = new File(MyApplication.getAppContext().getFilesDir(), IMAGE_CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * アイコンキャッシュディレクトリを取得します
	 * 
	 * @return アイコンキャッシュディレクトリ
	 */
	public static File getIconCacheDir() {
		// Lives under the internal cache root, which Android may clear when storage runs low.
		File file = new File(MyApplication.getAppContext().getCacheDir(), ICON_CACHE_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * ログキャッシュディレクトリを取得します
	 * 
	 * @return ログキャッシュディレクトリ
	 */
	public static File getLogCacheDir() {
		// Lives under the external cache root.
		File dir = new File(MyApplication.getAppContext().getExternalCacheDir(), LOG_CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * ディレクトリ、ファイルロック
	 * 
	 * @param fileName ロックファイル名
	 * @return true…ロック取得、false…ロック取得失敗
	 */
	public static synchronized boolean lock(final String fileName) {
		// Because the method is synchronized on the class, the exists check and file creation
		// cannot interleave between threads of this process. A name stays locked as long as its
		// file exists: lock("x") returns true once, then false until deleteLockFiles removes the
		// file.
		File dir = new File(MyApplication.getAppContext().getCacheDir(), LOCK_FILE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(dir, fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			// The file already exists, so another caller holds this lock.
			return false;
		}
		return true;
	}

	/**
	 * ロックファイルの削除
	 */
	public static void deleteLockFiles() {
		// There is no per-name unlock, so this releases all locks together by deleting every entry
		// in the lock directory.
		File dir = new File(MyApplication.getAppContext().getCacheDir(), LOCK_FILE_DIR);
		if (dir.exists()) {
			deleteFiles(dir);
		}
	}

	/**
	 * 外部ストレージよりPDFファイルを取得します
	 * 
	 * @param filename ファイル名（拡張子なし）
	 * @return ファイル
	 * @throws IOException
	 */
	public static File getPublicPdfFile(final String filename) throws IOException {
		String pdfFileName = filename.concat(".pdf");
		// Gives an eight-digit year, month and day string used as the export directory name.
		String pubDirName = (String)DateFormat.format("yyyyMMdd", Calendar.getInstance());

		// getExternalFilesDir creates the directory and returns null when external storage is
		// unavailable.
		File pubDir = MyApplication.getAppContext().getExternalFilesDir(pubDirName);
		if (pubDir == null) {
			throw new IOException("Not Mounted or No Usable Space.");
		}

		File pubFile = new File(pubDir, pdfFileName);
		if (!pubFile.exists()) {
			return pubFile;
		}

		// A collision is resolved by changing the directory, not the file name. If <date>/scan.pdf
		// exists it tries <date>(2)/scan.pdf, then <date>(3)/scan.pdf, and so on, and each
		// candidate directory is created along the way.
		int num = 2;
		while (true) {
			pubDir = MyApplication.getAppContext().getExternalFilesDir(pubDirName + String.format("(%d)", num));
			if (pubDir == null) {
				throw new IOException("Not Mounted or No Usable Space.");
			}

			pubFile = new File(pubDir, pdfFileName);
			if (pubFile.exists()) {
				num++;
				continue;
			}

			break;
		}

		// Only the path is chosen here; no file is created.
		return pubFile;
	}

	/**
	 * 内部ストレージより外部ストレージに画像ファイル、PDFファイルをコピーします
	 * 
	 * @param srcFile 内部ストレージ（アプリ固有領域）のキャッシュ画像ファイル
	 * @param filename ファイル名（拡張子なし）
	 * @param isSPF true…PDF, false…JPEG
	 * @return 外部ストレージ公開ディレクトリのファイル
	 * @throws IOException
	 */
	public static File copyToPublicFilesDir(final File srcFile, final String filename, boolean isSPF) throws IOException {

		// When filename is null or empty, the source's full name is used, including any extension
		// it has.
		String name = srcFile.getName();
		if (!TextUtils.isEmpty(filename)){
			name = filename;
		}
		String pubFileNmae = null;
		// isSPF selects the .pdf suffix; otherwise the suffix is .jpg.
		if (isSPF) {
			pubFileNmae = name.concat(".pdf");
		} else {
			pubFileNmae = name.concat(".jpg");
		}
		String pubDirName = (String)DateFormat.format("yyyyMMdd", Calendar.getInstance());

		File pubDir = MyApplication.getAppContext().getExternalFilesDir(pubDirName);
		if (pubDir == null) {
			throw new IOException("Not Mounted or No Usable Space.");
		}

		File pubFile = new File(pubDir, pubFileNmae);
		// Uses the same numbered-directory scheme as getPublicPdfFile.
		if (pubFile.exists()) {	
			int num = 2;
			while (true) {
				pubDir = MyApplication.getAppContext().getExternalFilesDir(pubDirName + String.format("(%d)", num));
				if (pubDir == null) {
					throw new IOException("Not Mounted or No Usable Space.");
				}

				pubFile = new File(pubDir, pubFileNmae);
				if (!pubFile.exists()) {
					break;
				}

				num++;
			}
		}

		InputStream in = null;
		OutputStream out = null;
		try {
			//内部ストレージからファイルを読み込み
			in = new FileInputStream(srcFile);
			// The whole source is buffered in memory and then written in one call, so memory use
			// grows with the file size.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			while (true) {
				int len = in.read(buf);
				if (len == -1) {
					break;
				}
				bos.write(buf, 0, len);
			}

			//ファイルをコピー
			out = new FileOutputStream(pubFile);
			out.write(bos.toByteArray());
		} catch (final IOException e) {
			MyLog.e(TAG, "Error writing:" + pubFile, e);
			// Logs the free space of the target directory in KB before rethrowing to the caller.
			MyLog.e(TAG, "UsableSpace[KB]:" + pubDir.getUsableSpace() / 1024);
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (final IOException e) {
				// クローズ失敗時はコピー先ファイルを返す
				Log.e("MyLog", "Could not close stream", e);
				return pubFile;
			}
		}

		return pubFile;
	}

	/**
	 * 外部ストレージ公開フォルダを削除します
	 */
	public static void deletePublicFiles() {
		// A null type gives the root of the external files area, so every dated export directory
		// under it is removed.
		File dir = MyApplication.getAppContext().getExternalFilesDir(null);
		if (dir != null) {
			deleteFiles(dir);
		}
	}

	/**
	 * ディレクトリ内のファイルを削除します
	 * 
	 * @param dir ディレクトリ
	 */
	public static void deleteFiles(final File dir) {
		// Files are deleted directly. Each subdirectory is emptied first and then removed, and dir
		// itself is kept.
		if (dir == null) {
			return;
		}

		String[] fileNames = dir.list();
		for (String fileName : fileNames) {
			File file = new File(dir, fileName);
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				deleteFiles(file);
				file.delete();
			}
		}
	}

	/**
	 * 更新日時テキストファイルディレクトリを取得します
	 * 
	 * @return 更新日時テキストファイルディレクトリ
	 */
	public static File getUpdateTimeTxtDir() {
		File file = new File(MyApplication.getAppContext().getFilesDir(), UPDATE_TIME_TXT_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * 更新日時テキストファイルを削除します
	 * 
	 * @param id プレビューの画像ID
	 */
	public static void removeUpdateTimeTxt(final String id) {
		if (TextUtils.isEmpty(id)){
			return;
		}
		// For example, id "42" maps to 42_updatetime.txt inside the update-time directory.
		File file = new File(getUpdateTimeTxtDir().getAbsolutePath() + File.separator + id + "_updatetime.txt");
		if (file.exists()) {
			file.delete();
		}
	}
}
