package com.solvavex.solitaire.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of every screen. The hosting MainActivity is the navigation manager; arguments and saved
 * state reach subclasses through getParams.
 */
public abstract class BaseFragment extends Fragment {

    public enum LaunchType {
        AppStart,
        GameEnd,
        TournamentEnd
    }

    /**
     * Posts to the main thread, so posted work may touch views.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    private boolean paused = false;

    /**
     * Null while the fragment is not attached.
     */
    public MainActivity getNavManager() {
        return (MainActivity) getActivity();
    }

    /**
     * Called from onCreate with the arguments and then with the saved state, each only when
     * present.
     */
    protected void getParams(Bundle params) {
    }

    protected int getLayoutId() {
        // 0 is no layout: a subclass relying on onCreateView must override this, or inflation
        // throws.
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getParams(getArguments());
        }
        // Saved state comes second, so its values win over the arguments on recreation.
        if (savedInstanceState != null) {
            getParams(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false: the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Returns null, rather than throwing, once the view is gone.
     */
    public View findViewById(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    public <T extends View> T findViewById(int id, Class<T> cls) {
        // A missing view gives null; a view of another class throws ClassCastException.
        return cls.cast(findViewById(id));
    }

    /**
     * Returns true when the screen consumed the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void close() {
        // Needs the fragment attached; once detached, getNavManager is null.
        getNavManager().hideModalFragment();
    }

    protected boolean isPaused() {
        return paused;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }
}
