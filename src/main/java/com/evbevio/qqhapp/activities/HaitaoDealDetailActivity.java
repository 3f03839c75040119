/*
 * Shows one overseas deal. onStart binds the header and body views, reads the deal id from the
 * launching Intent and asks OverseaGoodService for the deal details on an IO thread. The reply is
 * handled on the main thread. A valid reply is stored in mHaitaoDealDetail, and on completion
 * fillData either fills the native detail views or loads the deal's page link into the WebView.
 * The buy button fetches a jump link and then opens LoginActivity or WebViewActivity, depending on
 * whether a token is saved. Every request's Disposable goes into mDisposables, which is disposed
 * in onDestroy.
 */
package com.evbevio.qqhapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.ClickUrl;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.HaitaoDealDetail;
import com.evbevio.qqhapp.service.OverseaGoodService;
import com.evbevio.qqhapp.utils.GlideUtil;
import com.evbevio.qqhapp.utils.MyGlideUrl;
import com.evbevio.qqhapp.utils.SPUtils;
import com.evbevio.qqhapp.view.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 商品详情页
 */
public class HaitaoDealDetailActivity extends AppCompatActivity implements View.OnClickListener{

    protected LinearLayout mHeadLayout;
    protected TextView mHeadRightText;
    protected Button mBtnLeft;
    protected View mBtnLeftLine;
    protected TextView mBtnRight;
    protected TextView mTitle;

    private WebView mWebView;
    /**
     * Set to true by the WebChromeClient once progress reaches 100. fillData reads it so that a
     * page that has already loaded is not loaded again when onStart runs another time.
     */
    private boolean mIsLoaded = false;
    private ProgressBar mWebviewLoadProgressBar;
    private Button mGoBuyBtn;

    /**
     * Created once in onStart and reused. jump shows it while the jump-link request is in flight.
     */
    private CustomDialog mCustomDialog;

    private String mHaitaoDealId;
    /**
     * Holds the data of the last valid detail response. Both fillData and the jump callbacks read
     * it; it stays null until onNext accepts a response.
     */
    private HaitaoDealDetail mHaitaoDealDetail;

    private View mScrollView;
    private ImageView mDealGoodIcon;
    private TextView mDealGoodTitle;
    private TextView mDealGoodFanli;
    private TextView mDealGoodDate;
    private TextView mDealGoodShop;
    private TextView mDealGoodDesc;
    /**
     * Collects the subscriptions from both network calls so that onDestroy can cancel them
     * together.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    private static final String TAG = "HaitaoDealDetailActivity";

    /**
     * Intent extra keys read by this screen: the deal id (required), an int flag and an optional
     * header title.
     */
    public static final String KEY_HAITAO_DEAL_ID = "haitao_deal_id";
    public static final String KEY_IS_ACTIVITY = "is_activity";
    public static final String KEY_HAITAO_DEAL_TITLE = "haitao_deal_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Only the layout is set here. View lookup and the detail request happen in onStart, so
        // they run each time the activity becomes visible.
        setContentView(R.layout.haitao_deal_detail_layout);
    }

    void initHeader() {
        mHeadLayout = (LinearLayout) findViewById(R.id.coustom_layout_head);
        mHeadRightText = (TextView) findViewById(R.id.coustom_text_right);
        mBtnLeft = (Button) findViewById(R.id.coustom_btn_left);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setBackgroundResource(R.mipmap.ac_back_icon);
        mBtnLeft.setOnClickListener(this);
        mBtnLeftLine = findViewById(R.id.coustom_btn_left_line);
        mBtnRight = (TextView) findViewById(R.id.coustom_btn_right);
        mBtnRight.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.coustom_tv_title);

        Intent intent = getIntent();
        String title = intent.getStringExtra(KEY_HAITAO_DEAL_TITLE);

        // A missing or empty title extra falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }

        intent.getIntExtra(KEY_IS_ACTIVITY, -1);
        mTitle.setText(title);
    }

    void initMainUI() {
        mDealGoodIcon = (ImageView) findViewById(R.id.deal_good_icon);
        mDealGoodTitle = (TextView) findViewById(R.id.deal_good_title);
        mDealGoodFanli = (TextView) findViewById(R.id.deal_good_fanli);
        mDealGoodDate = (TextView) findViewById(R.id.deal_good_date);
        mDealGoodShop = (TextView) findViewById(R.id.deal_good_shop);
        mDealGoodDesc = (TextView) findViewById(R.id.deal_good_desc);

        mGoBuyBtn = (Button) findViewById(R.id.deal_good_go_buy);
        mGoBuyBtn.setOnClickListener(this);

        mScrollView = findViewById(R.id.haitao_deal_detail_scroll_view);

        mWebView = (WebView) findViewById(R.id.haitao_deal_detail_webview);
        mWebviewLoadProgressBar = (ProgressBar) findViewById(R.id.haitao_deal_detail_load_progress);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptEnabled(true);//设置运行JS
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        webSettings.setAppCacheEnabled(true); //设置应用缓存
        webSettings.setDomStorageEnabled(true); //设置网页存储DOM
        webSettings.setDatabaseEnabled(true); //设置数据库
        webSettings.setAllowContentAccess(true);

        webSettings.setBuiltInZoomControls(false); //设置不显示缩放按钮
        webSettings.setUseWideViewPort(true); //设置支持ViewPort属性,网页恢复到一定大小
        webSettings.setLoadWithOverviewMode(true);  //设置wenview可缩放的大小在一屏之内
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //紧凑布局，适应单列模式

        // Drives the load progress bar and records when loading is finished. Any value below 100
        // shows the bar at that percentage; 100 hides it and marks the page as loaded.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    mWebviewLoadProgressBar.setVisibility(View.GONE);
                    mIsLoaded = true;
                } else {
                    mWebviewLoadProgressBar.setVisibility(View.VISIBLE);
                    mWebviewLoadProgressBar.setProgress(newProgress);
                }
            }
        });
    }

    void setInitParam() {
        Intent intent = getIntent();
        if (null != intent) {
            mHaitaoDealId = intent.getStringExtra(KEY_HAITAO_DEAL_ID);
        }

        // Without a deal id there is nothing to request, so a "invalid item" toast is shown and
        // the activity is asked to finish.
        if (TextUtils.isEmpty(mHaitaoDealId)) {
            Toast.makeText(HaitaoDealDetailActivity.this, "无效商品", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeader();
        initMainUI();
        setInitParam();

        if (null == mCustomDialog) {
            mCustomDialog = new CustomDialog(HaitaoDealDetailActivity.this, R.style.CustomDialog);
        }

        String userId = (String) SPUtils.get(HaitaoDealDetailActivity.this,
                "sp_key_user_id", null);
        // An empty stored user id is turned into null, so the service receives null rather than an
        // empty string.
        if (TextUtils.isEmpty(userId)) {
            userId = null;
        }

        String token = (String) SPUtils.get(HaitaoDealDetailActivity.this,
                "sp_key_token", null);

        HttpMethods.getInstance().createBizService(OverseaGoodService.class)
                .dealDetail(token, this.mHaitaoDealId, userId, "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<HaitaoDealDetail>>() {
                    // Keeps this subscription's own Disposable so that onNext can cancel just this
                    // request when the response is unusable.
                    Disposable disposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        this.disposable = d;
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(CommonResponse<HaitaoDealDetail> response) {
                        // A null response, a code other than 200 or missing data cancels the
                        // subscription. Once it is disposed, no further events reach this
                        // observer, so onComplete, and with it fillData, is not reached for that
                        // reply.
                        if (null == response || 200 != response.getCode() || null == response.getData()) {
                            disposable.dispose();
                        } else {
                            mHaitaoDealDetail = response.getData();
                            // The buy button is enabled only after valid detail data has arrived.
                            mGoBuyBtn.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parsing error the buy button is disabled and the views
                        // are left unfilled.
                        mGoBuyBtn.setEnabled(false);
                    }

                    @Override
                    public void onComplete() {
                        // Called only after a successful stream has finished, at which point
                        // onNext has already stored mHaitaoDealDetail.
                        fillData();
                    }
                });
    }

    /**
     * Chooses how to present the deal. An empty page link means the native scroll view, filled
     * field by field with placeholder text where a value is missing. Otherwise the WebView is
     * shown and the page link is loaded with the saved token appended.
     */
    void fillData() {
        String pageLink = mHaitaoDealDetail.getPageLink();
        String pictureSrc = null;
        String title = null;
        String fanli = null;
        String date = null;
        String shop = null;
        String desc = null;

        // No page link: the WebView and its progress bar are hidden and the native scroll view is
        // shown instead.
        if (TextUtils.isEmpty(pageLink)) {
            mWebviewLoadProgressBar.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);

            pictureSrc = mHaitaoDealDetail.getPath();
            if (TextUtils.isEmpty(pictureSrc)) {
                pictureSrc = "xxx";
            }
            Glide.with(YxeApplication.getInstance()).load(new MyGlideUrl(pictureSrc))
                    .apply(GlideUtil.createGlideOptions(false))
                    .into(mDealGoodIcon);

            title = mHaitaoDealDetail.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = "无商品信息";
            }
            mDealGoodTitle.setText(title);

            // An empty rebate value is shown as a smaller gray placeholder. A non-empty value
            // leaves the layout's text size and color untouched.
            fanli = mHaitaoDealDetail.getPer();
            if (TextUtils.isEmpty(fanli)) {
                mDealGoodFanli.setTextSize(14);
                mDealGoodFanli.setTextColor(Color.GRAY);
            }

            if (TextUtils.isEmpty(fanli)) {
                fanli = "暂无返利信息";
            }

            mDealGoodFanli.setText(fanli);

            date = mHaitaoDealDetail.getTime();
            if (TextUtils.isEmpty(date)) {
                date = "无时间信息";
            }
            mDealGoodDate.setText(date);

            shop = mHaitaoDealDetail.getMerchantname();
            if (TextUtils.isEmpty(shop)) {
                shop = "无商家信息";
            }
            mDealGoodShop.setText(shop);

            desc = mHaitaoDealDetail.getProfile();
            if (TextUtils.isEmpty(desc)) {
                // An empty description just clears the text; unlike the other fields, it shows no
                // placeholder message.
                desc = "";
            }
            mDealGoodDesc.setText(desc);
        } else {
            mWebviewLoadProgressBar.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);

            String token = (String) SPUtils.get(HaitaoDealDetailActivity.this,
                    "sp_key_token", null);
            if (!TextUtils.isEmpty(token)) {
                // Adds the token as a query parameter, using "&" if the link already has a query
                // and "?" otherwise. For example, "/p?id=3" becomes "/p?id=3&token=abc", and "/p"
                // becomes "/p?token=abc".
                pageLink += (pageLink.contains("?") ? "&" : "?") + "token=" + token;
            }

            if (!mIsLoaded) {
                mWebView.loadUrl(pageLink);
            } else {
                int visibility = mWebviewLoadProgressBar.getVisibility();
                if (View.VISIBLE == visibility) {
                    mWebviewLoadProgressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending detail or jump-link request so that no callback touches views after
        // the activity is destroyed.
        mDisposables.dispose();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The token is read when the click happens, so the buy flow reflects the current login
        // state rather than the state at onStart.
        String token = (String) SPUtils.get(HaitaoDealDetailActivity.this, "sp_key_token", null);

        switch (id) {
            case R.id.coustom_btn_left:
                finish();
                break;
            case R.id.deal_good_go_buy:
                jump(mHaitaoDealId, token);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the dialog, fetches the deal's click URL and jump flag, and on completion chooses
     * where to go next. Without a token it opens LoginActivity with the target URL and title as
     * extras; with a token it opens WebViewActivity directly.
     */
    private void jump(String dealId, final String token) {
        mCustomDialog.show();
        HttpMethods.getInstance().createBizService(OverseaGoodService.class)
                .getDealJumpLink(dealId, token, "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<ClickUrl>>() {

                    // These stay null unless onNext receives a code-200 response with data. In
                    // that case onComplete only dismisses the dialog and does not navigate.
                    private String clickUrl;
                    private String jump;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(CommonResponse<ClickUrl> commonResponse) {
                        if (null != commonResponse && commonResponse.getCode() == 200 && null != commonResponse.getData()) {
                            clickUrl = commonResponse.getData().getClick_url();
                            jump = commonResponse.getData().getJump();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the dialog is dismissed and the user stays on this screen
                        // with no message.
                        mCustomDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        mCustomDialog.dismiss();
                        // Navigation happens only when a non-empty click URL was received.
                        if (!TextUtils.isEmpty(clickUrl)) {
                            // An empty token means the user is not logged in. LoginActivity
                            // receives the source tag, the page title, the URL and the jump flag
                            // so that it can continue to the target after login.
                            if (TextUtils.isEmpty(token)) {
                                Intent intent = new Intent(HaitaoDealDetailActivity.this, LoginActivity.class);
                                intent.putExtra("from_location", "deal_detail");

                                // The title falls back to the app name when the detail data or its
                                // title is missing; this covers a click made before any detail
                                // response arrived.
                                String title = null == mHaitaoDealDetail ? null : mHaitaoDealDetail.getTitle();
                                if (TextUtils.isEmpty(title)) {
                                    title = getString(R.string.app_name);
                                }
                                intent.putExtra("target_page_title", title);

                                intent.putExtra("jump_url", clickUrl);
                                intent.putExtra("need_jump", jump);
                                startActivity(intent);
                            } else {
                                try {
                                    Intent intent = new Intent(HaitaoDealDetailActivity.this, WebViewActivity.class);
                                    String title = null == mHaitaoDealDetail ? null : mHaitaoDealDetail.getTitle();
                                    if (TextUtils.isEmpty(title)) {
                                        title = getString(R.string.app_name);
                                    }
                                    intent.putExtra("fragment_title", title);
                                    intent.putExtra("url_need_load", clickUrl);
                                    intent.putExtra("url_need_jump", jump);
                                    startActivity(intent);
                                } catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(HaitaoDealDetailActivity.this, "跳转链接[" + mHaitaoDealDetail.getClick_url() + "]已失效...", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
    }
}
