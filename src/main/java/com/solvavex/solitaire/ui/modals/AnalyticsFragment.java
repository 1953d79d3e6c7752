/*
 * Base for fragments that report analytics. Each lifecycle step logs the subclass's screen name,
 * and onStart sends a screen view unless trackScreenView is overridden to return false. onResume
 * refreshes the navigation manager's helper. Subclasses supply getScreenName and may override the
 * tracking hooks and the category.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.ui.BaseFragment;

import net.zenvevik.android.utils.Logger;

public abstract class AnalyticsFragment extends BaseFragment {

	public abstract String getScreenName();

	protected boolean trackScreenView() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(getScreenName());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Logger.d(getScreenName());
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Logger.d(getScreenName());
	}

	@Override
	public void onStart() {
		super.onStart();
		if (trackScreenView()) {
			doTrackScreenView();
		}

		Logger.d(getScreenName());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Any exception from the refresh is reported to crash logging and swallowed, so the resume
		// carries on.
		try {
			if (getNavManager() != null) {
				getNavManager().getMagicHelper().refresh();
			}
		} catch (Exception e) {
			AnalyticsHelper.logCrashlyticsException(e);
		}

		Logger.d(getScreenName());

	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logger.d(getScreenName());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.d(getScreenName());
	}

	protected void doTrackScreenView() {
		GoogleAnalyticsHandler.trackScreenView(getScreenName());
	}

	/**
	 * Reports a conversion through the application context. Any exception, including one from a
	 * null navigation manager, is dropped so a failed report never stops a share.
	 */
	protected void trackShareIntention() {
		try {
			AdWordsConversionReporter.reportWithConversionId(getNavManager()
					.getApplicationContext(), "CONVERSION_ID", "CONVERSION_LABEL",
					"1.000000", true);
		} catch (Exception e) {
		}
	}

	protected EventDefinitions.Category getCategory() {
		return EventDefinitions.Category.default_category;
	}

}
