/*
 * Dialog fragment base that stores the activity it attaches to in a public field for subclasses to
 * use.
 */
package com.evbevio.qqhapp.fragment.personal;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

public class AttachDialogFragment extends DialogFragment {
    public Activity mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

}
