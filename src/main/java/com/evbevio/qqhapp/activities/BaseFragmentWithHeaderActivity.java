/*
 * Base activity with a title bar and a single frame container for fragments. onCreate sets the
 * layout, looks up the header views and the container, and only then gets the fragment manager, so
 * the fragment methods work only after super.onCreate has run. Subclasses add fragments by tag,
 * then switchFragment hides one and shows or adds another, keeping track of the visible one in
 * mCurrentFragment; replaceFragment swaps out whatever the container holds.
 */
package com.evbevio.qqhapp.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevio.qqhapp.R;

public class BaseFragmentWithHeaderActivity extends AppCompatActivity {
    private static final String TAG = BaseFragmentWithHeaderActivity.class.getSimpleName();
    protected FragmentManager mFragmentManager;
    protected LinearLayout mHeadLayout;
    protected Button mBtnLeft;
    protected TextView mTitle;
    protected TextView mBtnRight;
    protected TextView mHeadRightText;
    protected View mBtnLeftLine;
    protected FrameLayout mContainer;
    /**
     * Only switchFragment sets this; addFragment leaves it null, so the first switch to a fragment
     * found by tag always runs its transaction.
     */
    protected Fragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even if a field takes focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.base_header_activity_layout);
        initHeader();
        initView();
        mFragmentManager = getSupportFragmentManager();
    }

    @SuppressWarnings("deprecation")
    void initHeader() {
        // header
        mHeadLayout = (LinearLayout) findViewById(R.id.coustom_layout_head);
        mHeadRightText = (TextView) findViewById(R.id.coustom_text_right);
        mBtnLeft = (Button) findViewById(R.id.coustom_btn_left);
        mBtnLeft.setBackgroundResource(R.mipmap.ac_back_icon);
        mBtnLeftLine = (View) findViewById(R.id.coustom_btn_left_line);
        mBtnRight = (TextView) findViewById(R.id.coustom_btn_right);
        mTitle = (TextView) findViewById(R.id.coustom_tv_title);
    }

    void initView() {
        mContainer = (FrameLayout) findViewById(R.id.base_fragment_container);
    }

    @SuppressLint("CommitTransaction")
    void addFragment(Fragment fragment, String tag, boolean isHide) {
        // A null fragment is ignored; with isHide the fragment is added and hidden in the same
        // transaction, so it stays attached but invisible until switchFragment shows it.
        if (fragment != null) {
            if (isHide) {
                mFragmentManager.beginTransaction()
                        .add(R.id.base_fragment_container, fragment, tag)
                        .hide(fragment).commit();
            } else {
                mFragmentManager.beginTransaction()
                        .add(R.id.base_fragment_container, fragment, tag)
                        .commit();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void setTitle(int resId) {
        // Every setTitle overload ends in setTitle(String, boolean), which writes the text into
        // the header title view.
        setTitle(resId, false);
    }

    public void setTitle(int resId, boolean nullable) {
        setTitle(getString(resId), nullable);
    }

    public void setTitle(String title) {
        setTitle(title, false);
    }

    public void setTitle(String title, boolean nullable) {
        mTitle.setText(title);
    }

    public Button getHeadLeftButton() {
        return mBtnLeft;
    }

    public void setHeadLeftButton(Button left) {
        mBtnLeft = left;
    }

    public TextView getHeadRightButton() {
        return mBtnRight;
    }

    /**
     * A Button is a TextView, so it fits the mBtnRight field; only later getHeadRightButton calls
     * see the new value, and the layout itself is not changed.
     */
    public void setHeadRightButton(Button right) {
        mBtnRight = right;
    }

    public TextView getHeadRightTextView() {
        return mHeadRightText;
    }

    public void setTitleVisibility(int visibility) {
        mHeadLayout.setVisibility(visibility);
    }

    /**
     * Both tags must name fragments the manager already knows, and toFragment must have an
     * arguments Bundle whenever a bundle is passed.
     */
    public void switchFragment(String fromTag, String toTag, Bundle bundle) {
        Fragment fromFragment = mFragmentManager.findFragmentByTag(fromTag);
        Fragment toFragment = mFragmentManager.findFragmentByTag(toTag);
        if (mCurrentFragment != toFragment) {
            mCurrentFragment = toFragment;
            if (bundle != null) {
                // Arguments are cleared and then refilled with getString for each key, so only
                // string values carry over; a value of any other type arrives as null.
                toFragment.getArguments().clear();
                for (String key : bundle.keySet()) {
                    toFragment.getArguments().putString(key, bundle.getString(key));
                }
            }
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            // A fragment not yet added is added here without a tag, and the hidden fragment stays
            // attached so a later switch can show it again.
            if (!toFragment.isAdded()) {
                ft.hide(fromFragment)
                        .add(R.id.base_fragment_container, toFragment)
                        .commit();
            } else {
                ft.hide(fromFragment).show(toFragment).commit();
            }
        }
    }

    public void switchFragment(Fragment currentFragment, Fragment f) {
        mFragmentManager.findFragmentByTag(currentFragment
                .getClass().getSimpleName());
    }

    public void replaceFragment(Fragment f, String tag) {
        // Removes every fragment in the container and puts f there, so later switchFragment
        // lookups by the removed fragments' tags find nothing.
        mFragmentManager.beginTransaction().replace(R.id.base_fragment_container, f).commit();
    }
}
