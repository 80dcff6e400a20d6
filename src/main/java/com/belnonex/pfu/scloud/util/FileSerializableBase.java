/*
 * Persists objects by Java serialization into the app's private files, one file per instance.
 * newInstance deserializes the named file under a read lock, or falls back to a fresh instance of
 * the given class. It then records the file name and calls the loadAfter hook. save and delete use
 * that recorded name under the write lock. The single static fair lock is shared by every
 * subclass, so writers wait for all readers and readers wait for any writer.
 */
package com.belnonex.pfu.scloud.util;

import android.content.Context;
import android.util.Log;

import com.belnonex.pfu.scloud.MyApplication;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FileSerializableBase implements Serializable {
	private static final String TAG = "FileSerializableBase";

	private static final long serialVersionUID = 1L;

	private static final transient ReadWriteLock sLock = new ReentrantReadWriteLock(true);

	private static final transient Lock sReadLock = sLock.readLock();

	private static final transient Lock sWriteLock = sLock.writeLock();

	/**
	 * Set by newInstance; an instance created any other way leaves it null for save and delete.
	 */
	transient String _serialize_filename_;

	/**
	 * Overwrites the file with the whole object graph. Returns false if opening, writing or
	 * closing fails, and every path releases the write lock exactly once.
	 */
	public boolean save() {
		sWriteLock.lock();
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = MyApplication.getAppContext().openFileOutput(_serialize_filename_, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
		} catch (FileNotFoundException e) {
			MyLog.e(TAG, _serialize_filename_, e);
			return false;
		} catch (IOException e) {
			MyLog.e(TAG, _serialize_filename_, e);
			return false;
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
				if (fos!= null) {
					fos.close();
				}
			} catch (IOException e) {
				MyLog.e(TAG, _serialize_filename_, e);
				sWriteLock.unlock();
				return false;
			}
			sWriteLock.unlock();
		}
		return true;
	}

	public static FileSerializableBase newInstance(Class cls, String saveFileName) {
		sReadLock.lock();
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		FileSerializableBase ouj = null;

		// The counter only advances on EOFException. After 11 waits of 100 ms, the twelfth EOF (i
		// = 11) gives up, so a truncated file is read again before the default is used.
		for (int i=0;;) {
			try {
				fis = MyApplication.getAppContext().openFileInput(saveFileName);
				ois = new ObjectInputStream(fis);
				ouj = (FileSerializableBase) ois.readObject();
				break;
			} catch (FileNotFoundException e) {
				MyLog.d(TAG, saveFileName);
				break;
			} catch (IllegalArgumentException e) {
				MyLog.e(TAG, saveFileName, e);
				// The read lock is dropped first because it cannot be upgraded, and taking the
				// write lock while holding it would block forever. It is retaken so the unlock
				// after the loop stays balanced.
				sReadLock.unlock();
				delete(saveFileName);
				sReadLock.lock();
				break;
			} catch (EOFException e) {
				MyLog.e(TAG, saveFileName, e);
				if (i > 10) {
					MyLog.e(TAG, "EOFException retry max over.");
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					MyLog.e(TAG, saveFileName, e1);
				}
				i++;
			} catch (IOException e) {
				MyLog.e(TAG, saveFileName, e);
				break;
			} catch (ClassNotFoundException e) {
				MyLog.e(TAG, saveFileName, e);
				break;
			} finally {
				// A stream that cannot be closed makes the whole read start over
				if (ois != null) {
					try {
						ois.close();
						ois = null;
					} catch (IOException e) {
						Log.e("MyLog", "Could not close stream", e);
						continue;
					}
				}
				try {
					if (fis != null) {
						fis.close();
						fis = null;
					}
				} catch (IOException e) {
					Log.e("MyLog", "Could not close stream", e);
					continue;
				}
			}
		}
		sReadLock.unlock();
		// A missing, unreadable or corrupt file ends here with a new instance from the no-argument
		// constructor; null comes back only if that fails.
		if (ouj == null) {
			try {
				ouj = (FileSerializableBase) cls.newInstance();
			} catch (InstantiationException e) {
				MyLog.e(TAG, saveFileName, e);
				return null;
			} catch (IllegalAccessException e) {
				MyLog.e(TAG, saveFileName, e);
				return null;
			}
		}
		ouj._serialize_filename_ = saveFileName;
		ouj.loadAfter();
		return ouj;
	}

	public void delete() {
		sWriteLock.lock();
		try {
			MyApplication.getAppContext().deleteFile(_serialize_filename_);
		} finally {
			sWriteLock.unlock();
		}
	}

	/**
	 * Static form for newInstance, used before any instance has a file name.
	 */
	private static void delete(String saveFileName) {
		sWriteLock.lock();
		try {
			MyApplication.getAppContext().deleteFile(saveFileName);
		} finally {
			sWriteLock.unlock();
		}
	}

	/**
	 * Empty hook run after every newInstance, whether the object was loaded or newly created, so
	 * subclasses can rebuild derived state.
	 */
	public void loadAfter() {
	}
}
