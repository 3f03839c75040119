/*
 * Base screen that places each subclass layout inside a shared frame with a header bar. onCreate
 * installs layout_base and caches the header views. The overridden setContentView methods then add
 * the subclass view into the frame's ViewFlipper, so subclasses must call super.onCreate before
 * setting content.
 */
package com.evbevio.qqhapp.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    protected Context mContext;

    /**
     * Container from layout_base that receives subclass views; null until onCreate has run.
     */
    private ViewFlipper mContentView;

    protected LinearLayout mHeadLayout;

	protected Button mBtnLeft;
	
	protected View mBtnLeftLine;
	
	protected Button mBtnRight;
	
	protected TextView mTitle;

    //头部右边文本
    protected TextView mHeadRightText;

    /**
     * Created on the first showToast and reused later, so each call updates and re-shows one toast
     * instead of making a new one.
     */
    private Toast mToast;

    protected YxeApplication getApp() {
        return ((YxeApplication) this.getApplication());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 键盘默认为隐藏状态
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mContext = this;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // The super call is needed because this class's own setContentView overrides add into
        // mContentView, which is not assigned yet at this point.
        super.setContentView(R.layout.layout_base);

        // 布局文件容器
        mContentView = (ViewFlipper) super.findViewById(R.id.layout_container);

        mHeadLayout = (LinearLayout) super.findViewById(R.id.layout_head);
        mHeadRightText = (TextView) findViewById(R.id.text_right);
        mBtnLeft = (Button) super.findViewById(R.id.btn_left);
        mBtnLeftLine = (View) super.findViewById(R.id.btn_left_line);
        mBtnRight = (Button) super.findViewById(R.id.btn_right);
        mTitle = (TextView) super.findViewById(R.id.tv_title);
    }

    /**
     * Adds the view to the flipper at full parent size instead of replacing the window content. A
     * second call adds another child, and the flipper displays one child at a time.
     */
    @Override
    public void setContentView(View view) {
        // 填充前端布局
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1);
        mContentView.addView(view, layoutParams);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflating with a null parent drops the root's own layout attributes; the params built in
        // setContentView(View) take their place.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }
	
    /**
     * 设置头部可见
     * @param visibility
     */
    public void setHeadVisibility(int visibility){
    	mHeadLayout.setVisibility(visibility);	
    }

	/**
	 * 设置头部左边按钮可见
	 * 
	 * @param visibility
	 */
	public void setHeadLeftButtonVisibility(int visibility) {
		mBtnLeft.setVisibility(visibility);
		mBtnLeftLine.setVisibility(visibility);
	}
	
	/**
	 * 设置头部右边按钮可见
	 * 
	 * @param visibility
	 */
	public void setHeadRightButtonVisibility(int visibility) {
		mBtnRight.setVisibility(visibility);
	}

    public void onHeadRightButtonClick(View v){

    }

	@Override
	public void setTitle(int resid) {
		// Each int and String title overload ends in setTitle(String, boolean), which writes to
		// the header text view instead of the window title.
		setTitle(resid, false);
	}

	public void setTitle(int resid, boolean hasBackButton) {
		setTitle(getString(resid), hasBackButton);
	}

	public void setTitle(String title) {
		setTitle(title, false);
    }

    public void setTitle(String title, boolean hasBackButton) {
        mTitle.setText(title);
    }

    public void onHeadLeftButtonClick(View view) {
        this.finish();
    }

	public Button getHeadLeftButton(){
		return mBtnLeft;
	}
	
	public void setHeadLeftButton(Button button){
		// Only the stored reference changes, and the button inside the header stays in place.
		// Later calls such as setHeadLeftButtonVisibility act on the new reference.
		this.mBtnLeft=button;
	}
	
	public Button getHeadRightButton(){
		return mBtnRight;
	}
	
	public void setHeadRightButton(Button button){
		this.mBtnRight=button;
	}

    public TextView getHeadRightTextView() {
        return mHeadRightText;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void setTitle(CharSequence titleStr) {
        // Falls back to the activity's own title while tv_title has not been looked up yet, such
        // as for a call made before onCreate finishes.
        if (mTitle != null) {
            mTitle.setText(titleStr);
        } else {
            super.setTitle(titleStr);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // onCreate turns the home arrow off, but if it is shown, tapping it behaves like the
            // back key.
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    private void showToast(String content){
        if(mToast == null) {
            mToast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
        }
        mToast.show();
    }
}
