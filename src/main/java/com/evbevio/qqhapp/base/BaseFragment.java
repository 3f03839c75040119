/*
 * Abstract base for fragments, built on StatedFragment. It gives subclasses the token stored under
 * sp_key_token, a dialog, a reused toast and a callback to their host. Each onStart rereads the
 * token and builds a new CustomDialog, so both are null before the first onStart.
 */
package com.evbevio.qqhapp.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.utils.SPUtils;
import com.evbevio.qqhapp.view.CustomDialog;

public abstract class BaseFragment extends StatedFragment {

    private Toast mToast;
    protected String mToken;
    protected CustomDialog mCustomDialog;
    /**
     * Set by the host through setCallback and null until then, so subclasses must check it before
     * calling it.
     */
    protected  ICallback callback;

    @Override
    public void onStart() {
        super.onStart();
        mToken = (String)SPUtils.get(getApp(), "sp_key_token", null);
        mCustomDialog = new CustomDialog(getActivity(), R.style.CustomDialog);
    }

    protected void showToast(int resId) {
        showToast(getString(resId));
    }

    protected void showToast(String content){
        if(mToast == null) {
            mToast = Toast.makeText(getContext(), content, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
        }
        mToast.show();
    }

    protected YxeApplication getApp() {
        // Needs the fragment to be attached, since getActivity() returns null otherwise and this
        // call then throws.
        return ((YxeApplication) this.getActivity().getApplication());
    }

    public  interface  ICallback{
        public void jumpToOtherFragment(String currentFragmentTag, String nextFragmentTag, Bundle extras);
        public void refreshUI();
        void jumpToOtherFragment(Fragment targetFragment , Fragment  theNextOneFragment);
        void  loadInitData();
    }

    public void setCallback(ICallback callback){
        this.callback = callback;
    }

    public abstract  void refreshUI();

    public void  refreshPartUI(){

    }
}
