/*
 * Shows a web page in a WebView, with a load progress bar and a login button that opens
 * LoginActivity. load() reads the URL from preferences key "vip_invite_url", with a built-in
 * fallback, and loads it only when it differs from the last one loaded. onStart calls load only
 * when the static flag set by newInstance(boolean) is true; refreshUI re-reads the stored token
 * and always calls it. mIsLoaded is set by the finish and full-progress callbacks, cleared by
 * errors and new loads, and returned by isLoad. A JSOperation object is registered as "client" so
 * page script can show toasts or open login.
 */
package com.evbevio.qqhapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.activities.LoginActivity;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.utils.SPUtils;
import com.evbevio.qqhapp.utils.T;

public class VIPFragment extends BaseFragment {
    public static final String TAG = VIPFragment.class.getSimpleName();
    public static final String KEY_LOAD_URL = "load_url";

    private WebView mWebView;
    private ProgressBar mWebviewLoadProgressBar;
    private View mLoginPanel;
    private Button mLoginBtn;
    private String mUrl;
    /**
     * True after onPageFinished or 100% progress; false after a resource error or when load()
     * starts a different URL.
     */
    private boolean mIsLoaded = false;
    /**
     * Static, so one value is shared by every instance; newInstance() without an argument leaves
     * it unchanged.
     */
    private static boolean mNeedLoadOnStart;
    public VIPFragment() {}

    public static VIPFragment newInstance() {
        VIPFragment fragment = new VIPFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static VIPFragment newInstance(boolean needLoad) {
        VIPFragment fragment = new VIPFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // Writes the shared static field, so it also changes what instances created earlier do in
        // onStart.
        mNeedLoadOnStart = needLoad;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip, container, false);
        mLoginPanel = view.findViewById(R.id.vip_login_panel);
        mLoginBtn = (Button) view.findViewById(R.id.vip_login_btn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("from_location", "vip_fragment");
                startActivity(intent);
            }
        });

        mWebviewLoadProgressBar = (ProgressBar) view.findViewById(R.id.webview_load_progress);
        mWebView = (WebView) view.findViewById(R.id.vip_upgrade_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);//auto scale
        webSettings.setLoadWithOverviewMode(true);//auto scale
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                mIsLoaded = true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Error callbacks can also be raised for subresources of a page; a later finish or
                // 100% progress callback sets the flag back to true.
                mIsLoaded = false;
            }

        });
        // The activity context is kept for toasts; methods marked @JavascriptInterface can be
        // called from page script, for example as client.msg().
        mWebView.addJavascriptInterface(new JSOperation(getActivity()),"client");
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again, so it reappears for
                // each new load.
                if (newProgress == 100) {
                    mWebviewLoadProgressBar.setVisibility(View.GONE);

                    mIsLoaded = true;
                } else {
                    mWebviewLoadProgressBar.setVisibility(View.VISIBLE);
                    mWebviewLoadProgressBar.setProgress(newProgress);
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mLoginPanel.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);

        if (mNeedLoadOnStart) {
            load();
        }
    }

    @Override
    public void refreshUI() {
        // mToken is a field of BaseFragment, refreshed from "sp_key_token" before reloading.
        mToken = (String) SPUtils.get(getApp(), "sp_key_token", null);
        mLoginPanel.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);

        load();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    private void load() {
        String url = (String) SPUtils.get(YxeApplication.getInstance(), "vip_invite_url", "http://www.shop.example/index.php/port/shareTab/id/");
        // Calling again with the same stored URL does nothing: no reload, and mIsLoaded is not
        // changed.
        if (!url.equals(mUrl)) {
            // only a new load makes the page unloaded; the same URL keeps what was loaded
            mIsLoaded = false;
            // Drops the back/forward list built up by earlier pages before the new URL is loaded.
            mWebView.clearHistory();
            mUrl = url;
            mWebView.loadUrl(mUrl);
        }
    }
    public boolean isLoad() {
        return mIsLoaded;
    }
    /**
     * An inner class, so its methods can use the fragment's getActivity and startActivity.
     */
    class JSOperation {
            private Context context;
            public JSOperation(Context context) {
                this.context = context;
            }

            @JavascriptInterface
            public void msg() {
                T.showShort(context, "js call msg");
            }

            @JavascriptInterface
            public void test()  {
                // Page script can call this as client.test(); it opens login with the same extra
                // that the login button passes.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("from_location", "vip_fragment");
                startActivity(intent);

            }
            @JavascriptInterface
            public void appEmpty()
            {
                T.showShort(context, "js call appEmpty");
            }
            @JavascriptInterface
            public void appEmpty5()
            {
                T.showShort(context, "js call appEmpty5");
            }
    }
}
