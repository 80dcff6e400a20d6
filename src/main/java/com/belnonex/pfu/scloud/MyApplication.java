/*
 * Sets up process-wide state when the app starts. It keeps the application Context in a static
 * field for getAppContext and wraps the existing default uncaught-exception handler so crashes are
 * logged before that handler runs. It also initialises two loggers, preloads AsyncTask on old
 * Android releases and clears lock files.
 */
package com.belnonex.pfu.scloud;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.belnonex.pfu.mobilemodule.CameraScanLog;
import com.belnonex.pfu.scloud.util.FileUtils;

public class MyApplication extends Application {

	private static final String TAG = "MyApplication";

	private CustomUncaughtExceptionHandler customUncaughtExceptionHandler;
	private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
	
	private static Context sContext;

	/**
	 * The crash handler is installed before the loggers are initialised, so a crash during logger
	 * setup still reaches the previous handler.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();

		defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        customUncaughtExceptionHandler = new CustomUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(customUncaughtExceptionHandler);

		com.belnonex.pfu.scloud.util.MyLog.setContext(sContext);
		com.belnonex.pfu.scloud.util.MyLog.initLogArray();

		// カメラScanログクラスに Context の設定と初期化
		CameraScanLog.setContext(sContext);
		CameraScanLog.initLogArray();

		// 古い Android では AsyncTask クラスをアプリケーション起動時に読み込んでおく
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				// Loading the class here runs its static initialisation on the main thread, which
				// is where onCreate is called.
				Class.forName("android.os.AsyncTask");
			} catch (ClassNotFoundException e) {
				com.belnonex.pfu.scloud.util.MyLog.e(TAG, "Class android.os.AsyncTask not found.");
			}
		}

		FileUtils.deleteLockFiles();
	}

	/**
	 * アプリケーションの Context を取得する
	 * @return
	 */
	public static Context getAppContext() {
		return sContext;
	}

	/**
	 * CustomUncaughtExceptionHandlerクラス
	 *
	 */
	private class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
		 
        /**
         * Set on the first crash and never reset, so a second failure, such as one thrown while
         * logging, skips logging and goes straight to the previous handler.
         */
        private volatile boolean mCrashing = false;
 
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            try {
                if (!mCrashing) {
                    mCrashing = true;
                    try {
                        com.belnonex.pfu.scloud.util.MyLog.e(TAG, "uncaughtException:", e);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            } finally {
                // In a finally block, so the crash is always passed on to the handler that was in
                // place before onCreate, whether or not logging succeeded.
                defaultUncaughtExceptionHandler.uncaughtException(thread, e);
            }
        }
    }
}
