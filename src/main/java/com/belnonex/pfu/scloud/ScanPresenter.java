/*
 * Base for scan presenters: holds the context, loader manager and fragment manager for subclasses
 * in this package. Subclasses must implement both load overloads; destroy and reLoad do nothing
 * unless overridden.
 */
package com.belnonex.pfu.scloud;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;

/**
 * Presenter Interface of Scan
 *
 */
public abstract class ScanPresenter {
	
    Context mContext;
    LoaderManager mLoaderManager;
    FragmentManager mFragmentManager;

    /**
     * Consturctor
     * @param context Context
     * @param loaderManager LoaderManager
     */
    ScanPresenter(Context context, LoaderManager loaderManager, FragmentManager mFragmentManager) {
        mContext = context;
        mLoaderManager = loaderManager;
        this.mFragmentManager = mFragmentManager;
    }

    void destroy() {
    }
    
    abstract void load();

    abstract void load(boolean isRefresh);
    
    void reLoad() {
    }
}
