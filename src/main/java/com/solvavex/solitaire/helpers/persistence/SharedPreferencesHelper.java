/*
 * Base for global modules that keep state in a private preferences file named by the subclass's
 * getFile, holding the context only weakly. After onDestroy the reference is gone, so isDestroyed
 * turns true and getSharedPrefs must not be called.
 */
package com.solvavex.solitaire.helpers.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.modules.IModule;
import com.solvavex.solitaire.utils.GlobalEventBus;

import java.lang.ref.WeakReference;

public abstract class SharedPreferencesHelper implements IModule {

	private WeakReference<Context> mContext;

	public SharedPreferencesHelper(Context context) {
		mContext = new WeakReference<>(context);
	}

	public abstract String getFile();

	public SharedPreferences getSharedPrefs() {
		return mContext.get().getSharedPreferences(getFile(), Context.MODE_PRIVATE);
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public boolean isGlobal() {
		return true;
	}

	@Override
	public void onDestroy() {
		mContext.clear();
		mContext = null;
		unregisterFromBus();
	}

	/**
	 * Any exception from the bus is logged through AnalyticsHelper instead of thrown, so onDestroy
	 * still completes its cleanup.
	 */
	public void unregisterFromBus () {
		try {
			GlobalEventBus.get().unregister(this);
		} catch (Exception e) {
			AnalyticsHelper.logCrashlyticsException(e);
		}
	}

	public void registerOnBus () {
		GlobalEventBus.get().register(this);
	}

	protected Context getContext () {
		return mContext != null ? mContext.get() : null;
	}

	protected boolean isDestroyed () {
		return getContext() == null;
	}
}
