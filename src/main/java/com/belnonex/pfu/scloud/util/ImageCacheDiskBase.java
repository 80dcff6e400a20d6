/*
 * Stores downloaded images as files under one cache directory, named by a caller-given key, and
 * reads them back as Bitmaps. Every read path (isExists and both get overloads) takes the static
 * read lock, and every write path (the put overloads, remove, clear) takes the static write lock,
 * so one lock covers all instances and all directories. Stream puts buffer the whole stream in
 * memory before opening the file, and the typed put then decodes what it just wrote through get.
 * Type 2 entries decode through Tiff2Bitmap; other types use a shared, synchronized
 * BitmapFactory.Options that retries with larger sample sizes on OutOfMemoryError.
 */
package com.belnonex.pfu.scloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.belnonex.pfu.scloud.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ImageCacheDiskBase {
    private static final String TAG = "DiskCache";

    /**
     * Chunk size in bytes for copying an incoming stream into the memory buffer; it limits each
     * read, not the total size.
     */
    private static final int IO_BUFFER_SIZE = 1024;

    private File mCacheDir;

    /**
     * Static and fair (true): readers of one instance block writers of every other instance, and
     * waiting threads acquire the lock in arrival order. Many gets may run at once, but a put,
     * remove or clear runs alone.
     */
    private static final ReadWriteLock sLock = new ReentrantReadWriteLock(true);
    private static final Lock sReadLock = sLock.readLock();
    private static final Lock sWriteLock = sLock.writeLock();

    /**
     * Shared by every decodeFile call. Concurrent readers can hold the read lock together, so
     * decodeFile changes these options only inside synchronized(opts).
     */
    private static BitmapFactory.Options opts = new BitmapFactory.Options();

    static {
        // RGB_565 stores 2 bytes per pixel instead of the 4 of the default ARGB_8888, so a
        // 2000x1500 image needs about 6 MB rather than 12 MB, at the cost of alpha.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // noinspection all
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Purgeable decoding takes effect only before Lollipop, which is why these flags are
            // set only below that level.
            opts.inPurgeable = true;
            opts.inInputShareable = true;
        }
    }

    private static int sLoadMaxWidth;
    private static int sLoadMaxHeight;

    static {
        // Records the default display size once, when the class loads;
        // MyApplication.getAppContext() must already return a context by the time this class is
        // first used.
        WindowManager wmgr = (WindowManager) MyApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);

        Display disp = wmgr.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);

        sLoadMaxWidth = size.x;
        sLoadMaxHeight = size.y;
    }

    protected ImageCacheDiskBase(File cacheDir) {
        mCacheDir = cacheDir;
    }

    /**
     * Only reports whether a file exists at this key's path; it does not check that the file
     * decodes.
     */
    public boolean isExists(String uri) {
        sReadLock.lock();
        String file_path = getFilePath(uri);

        try {
            File file = new File(file_path);
            return file.exists();
        } finally {
            sReadLock.unlock();
        }
    }

    /**
     * Returns null when no file exists. For type 2 the path and key go to Tiff2Bitmap; any other
     * type decodes with the shared RGB_565 options and the sample-size retry in decodeFile, which
     * may also return null.
     */
    public Bitmap get(String uri, int type) {
        sReadLock.lock();
        String file_path = getFilePath(uri);

        try {
            File file = new File(file_path);

            if (file.exists()) {
                Bitmap bitmap;
                // type 2: TIFF
                if (type == 2) {
                    bitmap = Tiff2Bitmap.createBitmap(file_path, uri);
                } else {
                    bitmap = decodeFile(file_path);
                }
                return bitmap;
            }

            return null;
        } finally {
            sReadLock.unlock();
        }
    }

    /**
     * Decodes at full size with default options (ARGB_8888) and without the OutOfMemoryError retry
     * that the typed get uses.
     */
    public Bitmap get(String uri) {
        sReadLock.lock();
        String file_path = getFilePath(uri);

        try {
            File file = new File(file_path);

            if (file.exists()) {
                Bitmap bitmap;
                bitmap = BitmapFactory.decodeFile(file_path);
                return bitmap;
            }

            return null;
        } finally {
            sReadLock.unlock();
        }
    }

    /**
     * The caller keeps ownership of the stream; it is read to its end but not closed here.
     */
    public Bitmap put(String uri, int type, InputStream is)
            throws SocketTimeoutException {
        sWriteLock.lock();
        OutputStream os = null;

        try {
            // The whole payload is read before FileOutputStream opens and truncates the target, so
            // a read that fails part-way leaves any earlier file for this key unchanged.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte buf[] = new byte[IO_BUFFER_SIZE];
            int len;
            while ((len = is.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }

            String file_path = getFilePath(uri);
            os = new FileOutputStream(file_path);
            os.write(outputStream.toByteArray());
        } catch (FileNotFoundException e) {
            MyLog.e(TAG, uri, e);
        } catch (SocketTimeoutException e) {
            MyLog.e(TAG, uri, e);
            // Only a socket timeout reaches the caller, and the finally block still closes the
            // file and releases the write lock first; other I/O failures are logged with the free
            // space and swallowed.
            throw e;
        } catch (IOException e) {
            MyLog.e(TAG, uri, e);

            MyLog.e(TAG, "UsableSpace[KB]:" + mCacheDir.getUsableSpace() / 1024);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    MyLog.e(TAG, uri, e);
                }
            }
            sWriteLock.unlock();
        }

        // bitmapをキャッシュに保存後、再度保存したファイルからBitmapを読み込んで返す
        return get(uri, type);
    }

    /**
     * Uses the same buffering and error handling as the typed put, but nothing is decoded or
     * returned afterwards.
     */
    public void put(String uri, InputStream is) throws SocketTimeoutException {
        sWriteLock.lock();
        OutputStream os = null;

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte buf[] = new byte[IO_BUFFER_SIZE];
            int len;
            while ((len = is.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }

            String file_path = getFilePath(uri);
            os = new FileOutputStream(file_path);
            os.write(outputStream.toByteArray());
        } catch (FileNotFoundException e) {
            MyLog.e(TAG, uri, e);
        } catch (SocketTimeoutException e) {
            MyLog.e(TAG, uri, e);
            throw e;
        } catch (IOException e) {
            MyLog.e(TAG, uri, e);

            MyLog.e(TAG, "UsableSpace[KB]:" + mCacheDir.getUsableSpace() / 1024);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    MyLog.e(TAG, uri, e);
                }
            }
            sWriteLock.unlock();
        }
    }

    /**
     * Always writes JPEG at the given quality (0 to 100 for Bitmap.compress), whatever extension
     * the key has. Unlike the stream puts, any IOException, including a missing directory, is
     * logged and rethrown.
     */
    public void put(String uri, Bitmap bitmap, boolean checkRecycle, int quality) throws IOException {
        sWriteLock.lock();
        OutputStream os = null;

        try {
            String file_path = getFilePath(uri);
            os = new FileOutputStream(file_path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);

        } catch (IOException e) {
            MyLog.e(TAG, uri, e);

            MyLog.e(TAG, "UsableSpace[KB]:" + mCacheDir.getUsableSpace() / 1024);

            throw e;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    MyLog.e(TAG, uri, e);
                }
            }

            // Recycling sits in finally, so when checkRecycle is true the bitmap is recycled even
            // if the write failed, and the caller must not use it afterwards.
            if (checkRecycle) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            sWriteLock.unlock();

        }
    }

    public void remove(String uri) {
        sWriteLock.lock();

        try {
            String file_path = getFilePath(uri);
            File file = new File(file_path);

            // isFile() limits deletion to regular files: a directory with this name is left alone,
            // and a missing file does nothing.
            if (file.isFile()) {
                file.delete();
            }
        } finally {
            sWriteLock.unlock();
        }
    }

    public void clear() {
        sWriteLock.lock();

        try {
            // Runs under the write lock so no get or put can observe a half-emptied directory.
            FileUtils.deleteFiles(mCacheDir);
        } finally {
            sWriteLock.unlock();
        }
    }

    public String getFilePath(String uri) {
        // The key is appended verbatim: with cache dir /cache, the key "a/b.jpg" maps to
        // /cache/a/b.jpg, so a key containing separators addresses a subdirectory.
        return mCacheDir.getAbsolutePath() + File.separator + uri;
    }

    private Bitmap decodeFile(String file_path) {
        // Tries inSampleSize 0, 2, 4, 6 and 8. BitmapFactory treats values of 1 or less as full
        // size, so the first attempt decodes at full resolution and each OutOfMemoryError retries
        // at a smaller scale; after five failures the method returns null.
        int MAX_TIMES = 5;
        synchronized (opts) {
            for (int i = 0; i < MAX_TIMES; i++) {
                try {
                    opts.inSampleSize = 2 * i;
                    return BitmapFactory.decodeFile(file_path, opts);
                }
                catch (OutOfMemoryError oe) {
                    // Requests a collection before the next attempt so memory from the failed
                    // decode can be reclaimed, and logs the sample size that failed.
                    System.gc();
                    MyLog.e(TAG, "decodeFile#inSampleSize=" + (2 * i) + ":" + file_path, oe);
                }
            }
        }

        return null;
    }

    @SuppressWarnings("unused")
    private Bitmap decodeFilea(String file_path) {
        Bitmap bitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file_path, options);

        int orgImageWidth;
        int orgImageHeight;

        orgImageWidth = options.outWidth;
        orgImageHeight = options.outHeight;

        int maxWidth = sLoadMaxWidth;
        int maxHeight = sLoadMaxHeight;

        if ((orgImageWidth > orgImageHeight && sLoadMaxWidth < sLoadMaxHeight)
                || (orgImageWidth < orgImageHeight && sLoadMaxWidth > sLoadMaxHeight)) {
            maxWidth = sLoadMaxHeight;
            maxHeight = sLoadMaxWidth;
        }

        int inSampleSize = 1;

        if (orgImageWidth > maxWidth || orgImageHeight > maxHeight) {
            float scaleW = orgImageWidth / maxWidth;
            float scaleH = orgImageHeight / maxHeight;
            inSampleSize = (int) Math.max(scaleW, scaleH);

            MyLog.d(TAG, "scaleW=" + scaleW + ", scaleH=" + scaleH);
        }

        MyLog.d(TAG, "inSampleSize=" + inSampleSize + ", inSampleSize=" + calculateInSampleSize(options, maxWidth, maxHeight));
        MyLog.d(TAG, "orgW=" + orgImageWidth + ", orgH=" + orgImageHeight + ", maxW=" + maxWidth + ", maxH=" + maxHeight);

        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < Build.VERSION_CODES.LOLLIPOP) {
            options.inPurgeable = true;
            options.inInputShareable = true;
        }
        options.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(file_path, options);
        return bitmap;
    }

    // BitmapFactory.Optionsのサイズを参照し、縮小率を計算する.
    private int calculateInSampleSize(BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // ディスプレイに表示するのに最大の値を計算する.
            // halfHeight/inSampleSizeが表示すべき高さよりも大きい かつ
            // halfWidth/inSampleSizeが表示すべき幅よりも大きい間、
            // inSampleSizeを2倍にする
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
