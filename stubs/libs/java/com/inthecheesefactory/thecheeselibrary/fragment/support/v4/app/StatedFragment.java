// Stand-in for the StatedFragment library (com.inthecheesefactory.thecheeselibrary), which no package
// registry serves. Written from its callers in this app only.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A support Fragment that keeps the state of {@link #onSaveState(Bundle)} in its arguments when its
 * view is destroyed or its instance state is saved, and hands it to {@link #onRestoreState(Bundle)}
 * after the view is created (in onActivityCreated).
 */
public class StatedFragment extends Fragment {

    private static final String KEY_SAVED_STATE = "stated_fragment_saved_state";

    public StatedFragment() {
        super();
        setArguments(new Bundle());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        Bundle savedState = args != null ? args.getBundle(KEY_SAVED_STATE) : null;
        if (savedState != null) {
            onRestoreState(savedState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveStateToArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveStateToArguments();
    }

    private void saveStateToArguments() {
        Bundle args = getArguments();
        if (getView() != null && args != null) {
            Bundle state = new Bundle();
            onSaveState(state);
            args.putBundle(KEY_SAVED_STATE, state);
        }
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onRestoreState(Bundle savedState) {
    }
}
