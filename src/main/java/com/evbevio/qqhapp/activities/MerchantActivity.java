/*
 * Shows one merchant's detail screen: a header, the logo, name, country and rate fields, and a
 * two-tab pager with the description and the deals. The intent extras fill the text fields first.
 * onStart then fetches the merchant detail for the stored token; when that completes it overwrites
 * those fields, loads the logo, sets the create-link button's visibility and builds the pager. The
 * go-buy button fetches a real click link and opens it in a web view, or in the login screen when
 * no token is stored. Both requests are added to one CompositeDisposable, which onDestroy
 * disposes.
 */
package com.evbevio.qqhapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.fragment.merchant.MerchantDealListFragment;
import com.evbevio.qqhapp.fragment.merchant.MerchantDescFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.ClickUrl;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.MerchantDetail;
import com.evbevio.qqhapp.service.MerchantService;
import com.evbevio.qqhapp.utils.GlideUtil;
import com.evbevio.qqhapp.utils.SPUtils;
import com.evbevio.qqhapp.view.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the header back and right buttons and the two action buttons, with onClick
 * dispatching by view id.
 */
public class MerchantActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = MerchantActivity.class.getSimpleName();

    /**
     * Intent extra keys that callers use to pass the merchant. setInitParam reads all of them
     * except the desc URL key, and setupViewPager passes the whole extras bundle on to both
     * fragments.
     */
    public static final String KEY_MERCHANT_ID = "merchant_id";
    public static final String KEY_MERCHANT_DESC_URL = "merchant_desc_url";
    public static final String KEY_MERCHANT_NAME = "merchant_name";
    public static final String KEY_MERCHANT_COUNTRY = "merchant_country";
    public static final String KEY_MERCHANT_PER = "merchant_per";
    public static final String KEY_MERCHANT_LOGO_PATH = "merchant_logo_path";

    /**common*/
    protected LinearLayout mHeadLayout;
    protected TextView mHeadRightText;
    protected Button mBtnLeft;
    protected View mBtnLeftLine;
    protected TextView mBtnRight;
    protected TextView mTitle;

    /**main ui*/
    private ImageView mMerchantLogo;
    private TextView mMerchantName;
    private TextView mMerchantCountry;
    private TextView mMerchantPer;
    private Button mGoBuyFanli;
    private Button mCreateFanliLink;
    private MerchantDescFragment mMerchantDescFragment;
    private MerchantDealListFragment mMerchantDealListFragment;

    /**
     * Set only by a code-200 detail response that has data, so it stays null otherwise and
     * onComplete then returns early.
     */
    private MerchantDetail mMerchantDetail;

    private boolean mIsLoad;
    private CustomDialog mCustomDialog;
    /**
     * Token seen at the previous onStart; comparing it with the current token makes a changed
     * login force a reload.
     */
    private String mPreToken;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private String mMerchantId;
    private String mMerchantNameStr;
    private String mMerchantCountryStr;
    private String mMerchantPerStr;
    /**
     * Texts first taken from the intent extras and then replaced by the loaded detail.
     * mMerchantNameStr is also the title passed to the create-link, login and web view screens.
     */
    private String mMerchantLogoPathStr;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.merchant_detail_layout);
        initHeader();
        initMainUI();
        // Must run after both init methods, because it writes into mTitle and into the merchant
        // text views that they look up.
        setInitParam();
    }

    void initHeader() {
        this.mHeadLayout = (LinearLayout)this.findViewById(R.id.coustom_layout_head);
        this.mHeadRightText = (TextView)this.findViewById(R.id.coustom_text_right);
        this.mBtnLeft = (Button)this.findViewById(R.id.coustom_btn_left);
        this.mBtnLeft.setVisibility(View.VISIBLE);
        this.mBtnLeft.setBackgroundResource(R.mipmap.ac_back_icon);
        this.mBtnLeft.setOnClickListener(this);
        this.mBtnLeftLine = this.findViewById(R.id.coustom_btn_left_line);
        this.mBtnRight = (TextView)this.findViewById(R.id.coustom_btn_right);
        this.mBtnRight.setOnClickListener(this);
        this.mTitle = (TextView)this.findViewById(R.id.coustom_tv_title);
    }

    void initMainUI() {
        mMerchantLogo = (ImageView)this.findViewById(R.id.merchant_logo);
        mMerchantName = (TextView)this.findViewById(R.id.merchant_name);
        mMerchantCountry = (TextView)this.findViewById(R.id.merchant_country);
        mMerchantPer = (TextView)this.findViewById(R.id.merchant_per);
        mGoBuyFanli = this.findViewById(R.id.merchant_go_buy_fanli);
        mGoBuyFanli.setOnClickListener(this);
        mCreateFanliLink = this.findViewById(R.id.merchant_create_fanli_link);
        mCreateFanliLink.setOnClickListener(this);
        mTabLayout = (TabLayout) findViewById(R.id.merchant_detail_tab);
        mViewPager = (ViewPager) findViewById(R.id.merchant_detail_viewpager);

        // Unselected tabs use grey text and the selected tab uses black.
        mTabLayout.setTabTextColors(Color.GRAY, Color.BLACK);
        mTabLayout.setSelectedTabIndicatorColor(Color.parseColor("#F054A5"));
        // Tabs take their labels from the pager adapter's getPageTitle. The adapter is set only
        // later, in setupViewPager, once the detail has loaded, so the tabs stay empty until then.
        mTabLayout.setupWithViewPager(mViewPager);

    }

    void setInitParam() {
        Intent intent = this.getIntent();
        if (intent != null) {
            this.mMerchantId = intent.getStringExtra(KEY_MERCHANT_ID);
            this.mMerchantNameStr = intent.getStringExtra(KEY_MERCHANT_NAME);
            this.mMerchantCountryStr = intent.getStringExtra(KEY_MERCHANT_COUNTRY);
            this.mMerchantPerStr = intent.getStringExtra(KEY_MERCHANT_PER);
            this.mMerchantLogoPathStr = intent.getStringExtra(KEY_MERCHANT_LOGO_PATH);

            // Shows the extras at once so the screen has content before the request returns. A
            // missing extra yields null, which the TextView shows as empty text.
            this.mTitle.setText(this.mMerchantNameStr);
            this.mMerchantName.setText(this.mMerchantNameStr);
            this.mMerchantCountry.setText(this.mMerchantCountryStr);
            this.mMerchantPer.setText(this.mMerchantPerStr);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Created once and reused across starts. goBuyFanli shows this dialog, so it relies on
        // onStart having run.
        if (this.mCustomDialog == null) {
            this.mCustomDialog = new CustomDialog(this, R.style.CustomDialog);
        }

        // Token stored under "sp_key_token"; null when none is stored.
        String token = (String) SPUtils.get(this, "sp_key_token", null);
        if (!TextUtils.isEmpty(token)) {
            // Left untouched when the token is empty. A new token clears it, so the detail is
            // loaded again.
            this.mIsLoad = this.mIsLoad && token.equals(mPreToken);
        }

        // Updated on every start, even to null or an empty string, so the next start compares
        // against this value.
        this.mPreToken = token;

        // Loads only when mIsLoad is false: the first start, a start after a load that failed or
        // never completed, and a start with a new token. A start with the same or an empty token
        // after a completed load skips.
        if (!this.mIsLoad) {
            // The request runs on the io scheduler and its callbacks on the main thread, so they
            // can touch views directly.
            HttpMethods.getInstance().createBizService(MerchantService.class)
                    .merchantDetail(token, this.mMerchantId, "json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CommonResponse<MerchantDetail>>() {
                        Disposable disposable;
                        @Override
                        public void onSubscribe(Disposable d) {
                            this.disposable = d;
                            mDisposables.add(d);
                        }

                        @Override
                        public void onNext(CommonResponse<MerchantDetail> response) {
                            // A null response, a non-200 code or empty data keeps whatever
                            // mMerchantDetail already held.
                            if (response != null && 200 == response.getCode()) {
                                if (response.getData() != null) {
                                    MerchantActivity.this.mMerchantDetail = response.getData();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request leaves mIsLoad false, so the next start loads again.
                            MerchantActivity.this.mIsLoad = false;
                        }

                        @Override
                        public void onComplete() {
                            if (MerchantActivity.this.mMerchantDetail == null) {
                                return;
                            }
                            // With a one-key of null, empty or "1" the create-link button is
                            // shown, and "0" hides it. Any other value, say "2", leaves the button
                            // as it was.
                            String key = MerchantActivity.this.mMerchantDetail.getOneKey();
                            if (!TextUtils.isEmpty(key) && !"1".equals(key)) {
                                if ("0".equals(key)) {
                                    MerchantActivity.this.mCreateFanliLink.setVisibility(View.GONE);
                                }
                            } else {
                                MerchantActivity.this.mCreateFanliLink.setVisibility(View.VISIBLE);
                            }
                            // The loaded path replaces the logo path from the extras, and Glide
                            // loads it into the logo view with the options from GlideUtil.
                            mMerchantLogoPathStr = MerchantActivity.this.mMerchantDetail.getPath();
                            Glide.with(MerchantActivity.this).load(mMerchantLogoPathStr).
                                    apply(GlideUtil.createGlideOptions(false)).into(MerchantActivity.this.mMerchantLogo);

                            mMerchantNameStr = MerchantActivity.this.mMerchantDetail.getShowName();
                            mMerchantCountryStr = MerchantActivity.this.mMerchantDetail.getCountry();
                            mMerchantPerStr = MerchantActivity.this.mMerchantDetail.getPer();

                            MerchantActivity.this.mTitle.setText(mMerchantNameStr);
                            MerchantActivity.this.mMerchantName.setText(mMerchantNameStr);
                            MerchantActivity.this.mMerchantCountry.setText(mMerchantCountryStr);
                            MerchantActivity.this.mMerchantPer.setText(mMerchantPerStr);
                            // The pager is built only here. A later reload, after a token change,
                            // builds a new adapter and new fragments.
                            setupViewPager(mViewPager);
                            // Set last, so a reload is skipped only after the whole UI update has
                            // run.
                            MerchantActivity.this.mIsLoad = true;
                        }
                    });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Glide.pauseRequests holds back this activity's pending image loads while it is not
        // visible.
        Glide.with(this).pauseRequests();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels in-flight detail and link requests, so their callbacks do not run against a
        // destroyed activity. A CompositeDisposable also disposes at once anything added after
        // this.
        mDisposables.dispose();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Read afresh at each click, so a login made since onStart counts.
        String token = (String) SPUtils.get(this, "sp_key_token", null);
        switch (id) {
            case R.id.coustom_btn_left:
                this.finish();
                break;
            case R.id.merchant_create_fanli_link:
                // Without a token, tapping the create-link button does nothing.
                if (TextUtils.isEmpty(token)) {
                    return;
                }
                // Passes the current name, which is the loaded one once the detail has arrived,
                // together with the merchant id.
                Intent intent = new Intent(this, CreateFanliLinkActivity.class);
                intent.putExtra("merchant_name_c", mMerchantNameStr);
                intent.putExtra("merchant_name_id_c", mMerchantId);
                this.startActivity(intent);
                break;
            case R.id.merchant_go_buy_fanli:
                // Called with or without a token; without one, goBuyFanli routes the user to the
                // login screen.
                goBuyFanli(this.mMerchantId, token);
                break;
        }
    }

    private void goBuyFanli(String merchantId, final String token) {
        // Both onError and onComplete dismiss this dialog.
        this.mCustomDialog.show();

        HttpMethods.getInstance().createBizService(MerchantService.class).merchantRealLink(merchantId, token, "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<ClickUrl>>() {

                    // Filled by onNext and read in onComplete, one pair for each subscription.
                    private String jump;
                    private String clickUrl;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(CommonResponse<ClickUrl> clickUrlCommonResponse) {
                        // Only a code-200 response with data sets clickUrl and jump. Any other
                        // outcome leaves clickUrl empty, and onComplete then opens nothing.
                        if (clickUrlCommonResponse != null && clickUrlCommonResponse.getCode() == 200 && clickUrlCommonResponse.getData() != null) {
                            this.clickUrl = clickUrlCommonResponse.getData().getClick_url();
                            this.jump = clickUrlCommonResponse.getData().getJump();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCustomDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        mCustomDialog.dismiss();
                        if (!TextUtils.isEmpty(this.clickUrl)) {
                            // Without a token, hands LoginActivity the click URL, the jump value
                            // and the merchant name as the target page title.
                            if (TextUtils.isEmpty(token)) {
                                Intent intent = new Intent(MerchantActivity.this, LoginActivity.class);
                                intent.putExtra("from_location", "merchant_detail");
                                intent.putExtra("target_page_title", mMerchantNameStr);
                                intent.putExtra("jump_url", this.clickUrl);
                                intent.putExtra("need_jump", this.jump);
                                MerchantActivity.this.startActivity(intent);
                            }else {
                                // With a token, opens the click URL in WebViewActivity, titled
                                // with the merchant name and carrying the jump value.
                                Intent intent = new Intent(MerchantActivity.this, WebViewActivity.class);
                                intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_WEB_VIEW_SHOW);
                                intent.putExtra("fragment_title", mMerchantNameStr);
                                intent.putExtra("url_need_jump", this.jump);
                                intent.putExtra("url_need_load", this.clickUrl);

                                MerchantActivity.this.startActivity(intent);
                            }
                        }

                    }
                });
    }

    /**
     * Builds a fresh adapter with the description tab and then the deals tab, so they sit at
     * positions 0 and 1. Both fragments get the same extras bundle with the merchant's intro text
     * added under "merchant_desc". Needs mMerchantDetail to be non-null, which onComplete checks
     * before calling.
     */
    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getSupportFragmentManager());
        Bundle initBundle = this.getIntent().getExtras();
        initBundle.putString("merchant_desc", this.mMerchantDetail.getSiteIntroDetail());

        mMerchantDescFragment = MerchantDescFragment.newInstance(initBundle);
        adapter.addFragment(mMerchantDescFragment, "详情");

        mMerchantDealListFragment = MerchantDealListFragment.newInstance(initBundle);
        adapter.addFragment(mMerchantDealListFragment, "优惠");

        viewPager.setAdapter(adapter);
    }

    /**
     * Pager adapter over two parallel lists. addFragment appends a fragment and its title
     * together, so index i in each list belongs to the same page, and getItem hands back the
     * stored instance for a position.
     */
    static class Adapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // Equals the number of addFragment calls, which is 0 before any are made and 2 after
            // setupViewPager.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Supplies the tab labels that TabLayout reads through setupWithViewPager.
            return mFragmentTitles.get(position);
        }
    }


}
