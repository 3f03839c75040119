/*
 * Shows a merchant's introduction. When the KEY_MERCHANT_INTRO_URL argument is non-empty, a
 * JavaScript-enabled WebView loads it on each onStart. Otherwise the WebView is hidden and a text
 * view shows a no-introduction message. While a page loads, the inherited mCustomDialog is shown
 * with the load percentage as its title and dismissed when loading ends.
 */
package com.evbevio.qqhapp.fragment.merchant;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.base.BaseFragment;

public class MerchantDescFragment extends BaseFragment {

    private View mRootView;
    private WebView mWebView;
    private TextView mMerchantDesc;
    private ProgressBar mWebviewLoadProgressBar;
    /**
     * Address of the intro page, taken from the arguments; null or empty selects the text
     * placeholder in onStart.
     */
    private String mUrl;

    public static final String KEY_MERCHANT_INTRO_URL = "merchant_desc";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.merchant_desc_layout, container, false);

        mMerchantDesc = (TextView) mRootView.findViewById(R.id.merchant_desc);
        // Tapping the text reloads the page when a URL exists; with no URL the tap does nothing.
        mMerchantDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mUrl)) {
                    mWebView.loadUrl(mUrl);
                }
            }
        });

        mWebviewLoadProgressBar = (ProgressBar) mRootView.findViewById(R.id.webview_merchant_desc_load_progress);
        mWebviewLoadProgressBar.setVisibility(View.GONE);

        mWebView = (WebView) mRootView.findViewById(R.id.merchant_detail_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog opens at page start and is reopened by onProgressChanged whenever it
                // is hidden during loading.
                mCustomDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Checked first because onProgressChanged may already have dismissed the dialog at
                // 100.
                if(mCustomDialog.isShowing())
                    mCustomDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(!mCustomDialog.isShowing())
                    mCustomDialog.show();
                // At 100 the dialog closes; below that, its title shows the bare number, for
                // example "45".
                if (newProgress == 100) {
                    mCustomDialog.dismiss();
                } else {
                    mCustomDialog.setTitle(String.valueOf(newProgress));
                }
            }
        });

        Bundle arguments = getArguments();
        // Read after the web view setup; onStart runs after onCreateView, so the URL is set before
        // any load.
        mUrl = arguments.getString(KEY_MERCHANT_INTRO_URL);

        return mRootView;
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Each view's visibility changes only when it differs, and the page is loaded again on
        // every start.
        if (!TextUtils.isEmpty(mUrl)) {
            if (mMerchantDesc.getVisibility() != View.GONE) {
                mMerchantDesc.setVisibility(View.GONE);
            }
            if (mWebView.getVisibility() != View.VISIBLE) {
                mWebView.setVisibility(View.VISIBLE);
            }
            mWebView.loadUrl(mUrl);
        } else {
            if (mWebView.getVisibility() != View.GONE) {
                mWebView.setVisibility(View.GONE);
            }
            // The message text is set only at the moment the placeholder becomes visible.
            if (mMerchantDesc.getVisibility() != View.VISIBLE) {
                mMerchantDesc.setVisibility(View.VISIBLE);
                mMerchantDesc.setText("无商品简介信息");
            }
        }
    }

    /**
     * The Bundle supplies KEY_MERCHANT_INTRO_URL; MerchantFragment puts null there, so in that
     * flow the placeholder appears.
     */
    public static MerchantDescFragment newInstance(Bundle bundle) {
        MerchantDescFragment fragment = new MerchantDescFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
