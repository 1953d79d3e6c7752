/*
 * Shows whatever layout resource id arrives under the "layout" parameter, inflated without
 * attaching it to the container.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvavex.solitaire.ui.BaseFragment;

public class BasicFragment extends BaseFragment {

	private int layoutResId;

	@Override
	protected void getParams(Bundle params) {
		super.getParams(params);
		if (params == null) {
			return;
		}

		// Without the key, layoutResId stays 0 and onCreateView passes resource 0 to the inflater.
		if (params.containsKey("layout")) {
			layoutResId = params.getInt("layout", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(layoutResId, container, false);
	}
}
