package com.solvavex.solitaire.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.modules.IModule;
import com.solvavex.solitaire.utils.GlobalEventBus;

import java.lang.ref.WeakReference;

/**
 * Use this as a parent for modules that use the shared preferences to avoid
 * unnecessary boilerplate for creating and destroying.
 */
public abstract class SharedPreferencesHelper implements IModule {
    
    /**
     * Weak, so this helper does not keep the Context alive; after collection or onDestroy,
     * getSharedPrefs fails.
     */
    private WeakReference<Context> mContext;

    public SharedPreferencesHelper(Context context) {
        mContext = new WeakReference<Context>(context);
    }
    
    protected Context getContext() {
        return mContext.get();
    }
    
    /**
     * True when the Context was collected. After onDestroy, mContext is null and this is also
     * true.
     */
    protected boolean isDestroyed() {
        return mContext == null || mContext.get() == null;
    }
    
    public SharedPreferences getSharedPrefs() {
        // getFile() names the prefs file, so each subclass keeps its own store.
        return mContext.get().getSharedPreferences(getFile(), Context.MODE_PRIVATE);
    }
    
    @Override
    public void onCreate() {
        
    }
    
    @Override
    public void onDestroy() {
        // Clearing and dropping the reference makes every later getContext or getSharedPrefs
        // throw.
        mContext.clear();
        mContext = null;
        
        unregisterFromBus();
    }

    public void unregisterFromBus() {
        // Unregister errors are logged, not thrown, so onDestroy always finishes.
        try {
            GlobalEventBus.get().unregister(this);
        } catch(Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    public void registerOnBus() {
        GlobalEventBus.get().register(this);
    }

    @Override
    public void onResume() {
        
    }

    @Override
    public void onPause() {
        
    }

    public abstract String getFile();
}
