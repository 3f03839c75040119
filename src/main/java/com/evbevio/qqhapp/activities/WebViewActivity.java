/*
 * Shows a web page, passed by intent extra, inside a WebView under a header bar, with a progress
 * bar and an optional "jump" button. Each onStart reads the title, URL, merchant id and jump flag.
 * When the URL differs from the last one handled, it fetches a merchant prefix list on an IO
 * thread behind a loading dialog. It then loads the page once that request completes or fails. The
 * WebViewClient keeps ordinary links inside the WebView and hands a fixed set of app URL schemes
 * to other apps through ACTION_VIEW. It also closes the screen when the first intercepted URL
 * comes up again. The back key steps through WebView history before finishing.
 */
package com.evbevio.qqhapp.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.MerchantPrefix;
import com.evbevio.qqhapp.service.MerchantService;
import com.evbevio.qqhapp.view.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Intent extra holding the page address. Title and merchant id use the keys defined in
     * YxehtFragmentShowActivity.
     */
    public static final String KEY_LOAD_URL = "url_need_load";
    /**
     * Intent extra holding the jump flag as a string, parsed to an integer in onStart.
     */
    public static final String KEY_NEED_JUMP = "url_need_jump";

    protected LinearLayout mHeadLayout;
    protected Button mBtnLeft;
    protected View mBtnLeftLine;
    protected TextView mBtnRight;
    protected TextView mHeadRightText;
    protected TextView mTitle;
    protected CustomDialog mCustomDialog;
    private ProgressBar mWebviewLoadProgressBar;
    private TextView mTipTV;
    private WebView mWebView;
    private String mUrl;
    /**
     * URL for which loading was last started. It stops each later onStart from fetching and
     * reloading the same page again.
     */
    private String mPreUrl;
    private List<MerchantPrefix> mMerchantPrefixList;
    private String merchantId;
    private String mNeedJumpStr;
    /**
     * 0 hides the tip and right button, 1 shows both, 2 leaves them as they are; unparsable input
     * becomes 0.
     */
    private Integer mNeedJump = 0;
    /**
     * Set true on page finish or 100% progress and false on a resource error. In the shown code it
     * is only read for logging.
     */
    private boolean mIsLoaded = false;
    /**
     * First URL that shouldOverrideUrlLoading saw since the last onStop. A later request for the
     * same URL finishes the activity.
     */
    private String mFirstInterceptedUrl = null;
    /**
     * Handle for the prefix request, kept so onDestroy can cancel it.
     */
    private Disposable mPrefixDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.web_view_activity_layout);
        initHeader();
        initMainUI();
    }

    void initHeader() {
        mHeadLayout = findViewById(R.id.coustom_layout_head);
        mHeadRightText = findViewById(R.id.coustom_text_right);

        mBtnLeft = findViewById(R.id.coustom_btn_left);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setBackgroundResource(R.mipmap.ac_back_icon);
        mBtnLeft.setOnClickListener(this);
        mBtnLeftLine = findViewById(R.id.coustom_btn_left_line);

        mBtnRight = findViewById(R.id.coustom_btn_right);
        mBtnRight.setOnClickListener(this);

        mTitle = findViewById(R.id.coustom_tv_title);
        mTitle.setVisibility(View.VISIBLE);
    }

    void initMainUI() {
        mCustomDialog = new CustomDialog(this, R.style.CustomDialog);
        mTipTV = (TextView) findViewById(R.id.tip_textview);
        mWebView = findViewById(R.id.normal_webview);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading#url:" + url);
                // Returning false for an empty URL leaves the WebView to handle it with its
                // default behavior.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                // The first URL is remembered and later ones are compared against it. Example: a
                // page goes A, then B, then back to A; the second A finishes the activity instead
                // of loading.
                if (TextUtils.isEmpty(mFirstInterceptedUrl)) {
                    mFirstInterceptedUrl = url;
                } else if (url.equals(mFirstInterceptedUrl)) {
                    finish();
                    return false;
                }
                try {
                    // These schemes are handed to other apps. If no app can handle one,
                    // startActivity throws, the catch returns false, and the WebView is left to
                    // deal with the URL itself.
                    if (url.startsWith("suning://")
                            || url.startsWith("weixin://")
                            || url.startsWith("tbopen://")
                            || url.startsWith("alipays://")
                            || url.startsWith("tmall://")
                            || url.startsWith("vipshop://")
                            || url.startsWith("openapp.jdmobile://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                // Every other URL is loaded in this same WebView. Returning true then tells the
                // framework this method has taken care of the navigation.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted#url:" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished#url:" + url);
                mIsLoaded = true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                mIsLoaded = false;
            }
        });
        mWebviewLoadProgressBar = findViewById(R.id.webview_activity_load_progress);
        WebSettings settings = mWebView.getSettings();
        // File access is turned off in every form, while JavaScript, DOM storage and database
        // storage are turned on for web content.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network rather than reuse cached responses.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true); //适配手机屏幕，禁止缩放
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100% the progress bar is hidden; below that it is shown with the current
                // value, so it reappears for each new load.
                if (newProgress == 100) {
                    mWebviewLoadProgressBar.setVisibility(View.GONE);
                    mIsLoaded = true;
                } else {
                    mWebviewLoadProgressBar.setVisibility(View.VISIBLE);
                    mWebviewLoadProgressBar.setProgress(newProgress);
                }
            }
        });
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only key-down events are handled. Back steps the WebView back while it has
                // history; otherwise the activity finishes and false lets the event continue to
                // the default handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                            return true;
                        } else {
                            finish();
                            return false;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Runs on every return to the foreground, not just the first, so all intent-driven state is
     * reapplied each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        Log.d(TAG, "onStart#mIsLoaded:" + mIsLoaded);
        if (intent != null) {
            String title = intent.getStringExtra(YxehtFragmentShowActivity.KEY_FRAGMENT_TITLE);
            title = TextUtils.isEmpty(title) ? getString(R.string.app_name) : title;
            mTitle.setText(title);
            mUrl = intent.getStringExtra(KEY_LOAD_URL);
            merchantId = intent.getStringExtra(YxehtFragmentShowActivity.KEY_MERCHANT_ID);
            mNeedJumpStr = intent.getStringExtra(KEY_NEED_JUMP);
        }
        // finish does not end this method. The load below is still guarded by its own non-empty
        // check.
        if (TextUtils.isEmpty(mUrl)) {
            Toast.makeText(this, getString(R.string.invalid_good_url), Toast.LENGTH_SHORT).show();
            finish();
        }
        // Only a non-empty URL different from mPreUrl starts the prefix fetch and page load.
        // Returning from another app with the same intent therefore does not reload the page.
        if (!TextUtils.isEmpty(mUrl) && !mUrl.equals(mPreUrl)) {
            mPreUrl = mUrl;
            loadPrefix();
        }
        // "1" parses to 1. "abc" throws and falls back to 0, as does a missing value.
        if (!TextUtils.isEmpty(mNeedJumpStr)) {
            try {
                mNeedJump = Integer.valueOf(mNeedJumpStr);
            } catch (Exception e) {
                mNeedJump = 0;
            }
        } else {
            mNeedJump = 0;
        }

        // mNeedJump is always assigned above, so unboxing it here cannot meet null. Values outside
        // 0 to 2 match no case and, like 2, leave the views unchanged.
        switch (mNeedJump) {
            case 0:
                mTipTV.setVisibility(View.GONE);
                mBtnRight.setVisibility(View.GONE);
                mBtnRight.setText("跳转");
                break;
            case 1:
                mTipTV.setVisibility(View.VISIBLE);
                mBtnRight.setVisibility(View.VISIBLE);
                mBtnRight.setText("跳转");
                break;
            case 2:
                break;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing here means that after coming back from an external app, the next intercepted
        // URL becomes the new reference instead of the old one.
        mFirstInterceptedUrl = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels an in-flight prefix request, so its callbacks do not dismiss the
        // dialog or load into the WebView of a destroyed activity.
        if (mPrefixDisposable != null) {
            mPrefixDisposable.dispose();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.coustom_btn_left:
                finish();
                break;
            // The right button sends the current URL to an outside viewer via ACTION_VIEW instead
            // of reloading it here.
            case R.id.coustom_btn_right:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mUrl));
                startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the loading dialog, runs the request on an IO thread and delivers results on the main
     * thread. The list is kept only for a non-null response with code 200. Both onError and
     * onComplete dismiss the dialog and load mUrl, so the page opens whether or not the fetch
     * succeeds.
     */
    private void loadPrefix() {
        mCustomDialog.setTitle("正在加载...");
        mCustomDialog.show();
        HttpMethods.getInstance();
        HttpMethods.createBizService(MerchantService.class)
                .getPrefix("json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<List<MerchantPrefix>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mPrefixDisposable = d;
                    }

                    @Override
                    public void onNext(CommonResponse<List<MerchantPrefix>> listCommonResponse) {
                        if (listCommonResponse != null && listCommonResponse.getCode() == 200) {
                            mMerchantPrefixList = listCommonResponse.getData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCustomDialog.dismiss();
                        syncCookie(WebViewActivity.this, mUrl);
                        mWebView.loadUrl(mUrl);
                    }

                    @Override
                    public void onComplete() {
                        mCustomDialog.dismiss();
                        syncCookie(WebViewActivity.this, mUrl);
                        mWebView.loadUrl(mUrl);
                    }
                });
    }

    private void syncCookie(Context context, String url) {
    }
}
