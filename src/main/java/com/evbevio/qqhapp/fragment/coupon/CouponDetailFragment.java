/*
 * Shows one coupon's product detail and routes the user to collect, share or grab it. onStart
 * reads the good id and shop icon URL from the arguments, fetches the detail through CouponService
 * and, on completion, fills the views in initData from the stored mCoupon. The share and grab
 * buttons call goToCoupon, which fetches a rebate link, merges its fields into mCoupon and then
 * either opens the share screen or hands off to next. next builds the intent: to LoginActivity
 * with a target action when there is no token, otherwise to a web view or an installed shopping
 * client. Every request adds its Disposable to mDisposables, and onDestroyView clears them all.
 */
package com.evbevio.qqhapp.fragment.coupon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.activities.LoginActivity;
import com.evbevio.qqhapp.activities.WebViewActivity;
import com.evbevio.qqhapp.activities.YxehtFragmentShowActivity;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CollectCoupon;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.Coupon;
import com.evbevio.qqhapp.model.parcel.CouponParcel;
import com.evbevio.qqhapp.service.CouponService;
import com.evbevio.qqhapp.service.UserService;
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
 * 查看商品详情
 */

public class CouponDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys read in onStart. The good id is required, because an empty id shows a toast
     * and finishes the activity; the shop icon URL is optional and falls back to the coupon's
     * merchant image.
     */
    public static final String KEY_COUPON_GOOD_ID = "coupon_good_id";
    public static final String KEY_COUPON_SHOP_ICON_URL = "coupon_shop_icon_url";
    public static final String TAG = "CouponDetailFragment";

    /**
     * Values sent to LoginActivity as "target_action", so that the login screen knows which coupon
     * operation started it.
     */
    public static final String ACTION_COLLECT_COUPON = "collect_coupon";
    public static final String ACTION_GRAP_COUPON = "grap_coupon";

    /**
     * Route selectors for next: a login for collecting, the share screen, or the grab hand-off.
     */
    private static final int FLAG_LOGIN = 1;
    private static final int FLAG_SHARE_COUPON = 2;
    private static final int FLAG_GRAP_COUPON = 3;

    private ImageView mCouponLogoIV;
    private ImageView mBackIV;
    private TextView mCouponTitleTV;

    private ImageView mCouponShopIconIV;
    private TextView mCouponShopTV;
    private TextView mCouponCommissionTV;

    private TextView mCouponSaleCountTV;
    private TextView mCouponUsePriceTV;

    private TextView mCouponPriceTV;
    private TextView mCouponValTV;

    private TextView mCouponGrabTV;

    private LinearLayout mCouponDetailIconsLL;
    private ImageView mCouponDetailIconArrowIV;

    private ImageView mCouponCollectIV;
    private TextView mCouponCollectBtn;

    /**
     * Created in onCreateView and used by onStart and goToCoupon, so those calls depend on the
     * view having been created first.
     */
    private CouponService mCouponService;

    private String mCouponGoodId;
    /**
     * Set from the arguments in onStart. If it is empty there, initData replaces it with the
     * coupon's merchant image, and goToCoupon uses it to fill an empty merchant image.
     */
    private String mCouponShopIconUrl;

    /**
     * Null until a detail response with code 200 completes. goToCoupon later overwrites several of
     * its fields with rebate-link data, so the share and grab screens see the merged coupon.
     */
    private Coupon mCoupon;

    private CustomDialog mLoadingDialog;
    // The detail, rebate-link and collect requests, cancelled in onDestroyView.
    private CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * The bundle is empty, so a caller must add KEY_COUPON_GOOD_ID (and optionally
     * KEY_COUPON_SHOP_ICON_URL) before onStart runs.
     */
    public static CouponDetailFragment newInstance() {
        CouponDetailFragment fragment = new CouponDetailFragment();
        Bundle fragmentBundle = new Bundle();
        fragment.setArguments(fragmentBundle);
        return fragment;
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the views and makes this fragment the single click listener for back, the image-panel
     * toggle, collect, share and grab, so onClick switches on view id. It also creates the coupon
     * service and loading dialog that onStart needs.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.coupon_detail_layout, container, false);
        mCouponLogoIV = (ImageView) contentView.findViewById(R.id.coupon_detail_logo);
        mBackIV = (ImageView) contentView.findViewById(R.id.coupon_detail_back);
        mBackIV.setOnClickListener(this);
        mCouponTitleTV = (TextView) contentView.findViewById(R.id.coupon_detail_title);

        mCouponShopIconIV = (ImageView) contentView.findViewById(R.id.shop_detail_icon);
        mCouponShopTV = (TextView) contentView.findViewById(R.id.coupon_detail_shop_name);

        mCouponCommissionTV = (TextView) contentView.findViewById(R.id.coupon_detail_yongjin);
        mCouponSaleCountTV = (TextView) contentView.findViewById(R.id.coupon_detail_sale_count);
        mCouponUsePriceTV = (TextView) contentView.findViewById(R.id.coupon_detail_good_coupon_use_price);

        mCouponPriceTV = (TextView) contentView.findViewById(R.id.coupon_detail_good_price);
        mCouponPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // This second setFlags replaces the flags from the line above, leaving anti-aliased
        // strike-through text on the original price.
        mCouponPriceTV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        mCouponValTV = (TextView) contentView.findViewById(R.id.coupon_detail_val_info);


        mCouponGrabTV = (TextView) contentView.findViewById(R.id.coupon_detail_grab);

        mCouponDetailIconArrowIV = (ImageView) contentView.findViewById(R.id.coupon_detail_see_action_iv_flag);

        mCouponDetailIconsLL = (LinearLayout) contentView.findViewById(R.id.coupon_detail_panel);
        View seeActionPanel = contentView.findViewById(R.id.coupon_detail_see_action);
        seeActionPanel.setOnClickListener(this);

        mCouponCollectIV = (ImageView) contentView.findViewById(R.id.coupon_detail_collect_iv);
        mCouponCollectBtn = (TextView) contentView.findViewById(R.id.coupon_detail_collect_btn);
        View collectPanel = contentView.findViewById(R.id.coupon_detail_collect_panel);
        collectPanel.setOnClickListener(this);
        View sharePanel = contentView.findViewById(R.id.coupon_detail_share);
        sharePanel.setOnClickListener(this);

        mCouponGrabTV.setOnClickListener(this);

        HttpMethods.getInstance();
        mCouponService = HttpMethods.createBizService(CouponService.class);
        mLoadingDialog = new CustomDialog(getActivity(), R.style.CustomDialog);
        return contentView;
    }

    /**
     * Runs each time the fragment starts, so returning from login refetches the detail with the
     * new token. initData clears the image panel first, so repeated loads do not pile up views.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = getArguments();
        if (bundle != null){
            mCouponGoodId = bundle.getString(KEY_COUPON_GOOD_ID);
            mCouponShopIconUrl = bundle.getString(KEY_COUPON_SHOP_ICON_URL);
        }

        if (TextUtils.isEmpty(mCouponGoodId)){
            Toast.makeText(getActivity(), "无效的商品id["+mCouponGoodId+"]", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        mLoadingDialog.show();

        // mToken is the inherited field. It is read from shared preferences here so that onClick
        // can decide whether a login is needed, and it is sent with the detail request.
        mToken = (String) SPUtils.get(getActivity(), "sp_key_token", null);
        mCouponService.couponDetail(mCouponGoodId, mToken, "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<Coupon>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    // Stores the coupon only for code 200; any other code shows the server
                    // message. The views are filled later, in onComplete, not here.
                    @Override
                    public void onNext(CommonResponse<Coupon> couponCommonResponse) {
                        if(couponCommonResponse != null){
                            if(200 == couponCommonResponse.getCode()){
                                mCoupon = couponCommonResponse.getData();
                            }else{
                                Toast.makeText(getActivity(), couponCommonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getActivity(), "商品信息获取失败!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "商品信息获取失败!", Toast.LENGTH_SHORT).show();
                        mLoadingDialog.dismiss();
                    }

                    // Completion fills the views only when a 200 response set mCoupon. After a
                    // failure code the dialog just closes and the views keep their layout
                    // defaults.
                    @Override
                    public void onComplete() {
                        mLoadingDialog.dismiss();
                        if (mCoupon != null){
                            initData(mCoupon);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clearing disposes every pending request, so no callback runs against views that no longer
     * exist. The container can still take new disposables if the view is created again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDisposables.clear();
        mLoadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Uses the token as read in onStart. next reads it again before routing, so a login made
        // since then still counts there.
        boolean needLogin = TextUtils.isEmpty(mToken);
        switch (id){
            case R.id.coupon_detail_back:
                getActivity().finish();
                break;
            // Toggles the small-image panel and swaps the arrow drawable to match its new
            // visibility.
            case R.id.coupon_detail_see_action:
                if (mCouponDetailIconsLL.getVisibility() == View.VISIBLE){
                    mCouponDetailIconsLL.setVisibility(View.GONE);
                    mCouponDetailIconArrowIV.setBackgroundResource(R.mipmap.nav_up);
                }else{
                    mCouponDetailIconsLL.setVisibility(View.VISIBLE);
                    mCouponDetailIconArrowIV.setBackgroundResource(R.mipmap.nav_down);
                }
                break;
            case R.id.coupon_detail_collect_panel:
                // Collecting needs a login. Without a token the user is sent to login with the
                // collect action as the target. Nothing is collected until the coupon has loaded.
                if(!needLogin){
                    if (mCoupon != null){
                        collectGood(mCoupon.getId());
                    }
                }else{
                    next(FLAG_LOGIN);
                }
                break;
            case R.id.coupon_detail_share:
                //分享的时候不需要login
                goToCoupon(mCouponGoodId, mToken, true);
                break;
            // Grab takes the same rebate-link path as share, with shareFlag false; its login check
            // happens after the link loads.
            case R.id.coupon_detail_grab:
                goToCoupon(mCouponGoodId, mToken, false);
                break;

        }
    }

    /**
     * Fetches the rebate link for the coupon and, when it completes with code-200 data and mCoupon
     * has loaded, merges that data into mCoupon before routing. Routing goes to login when the
     * token passed in is empty, to the share screen when shareFlag is set, or to
     * next(FLAG_GRAP_COUPON) otherwise.
     */
    private void goToCoupon(final String couponId, final String token, final boolean shareFlag){
        mLoadingDialog.show();
        mCouponService.rebateLink(couponId, token, "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<Coupon>>() {
                    private Coupon rebateLink;
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    // Keeps the data only for a non-null response with code 200, so onComplete can
                    // tell success from failure by checking rebateLink for null.
                    @Override
                    public void onNext(CommonResponse<Coupon> rebateLinkCommonResponse) {
                        if(null != rebateLinkCommonResponse){
                            if (200 == rebateLinkCommonResponse.getCode()){
                                rebateLink = rebateLinkCommonResponse.getData();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoadingDialog.dismiss();
                    }

                    // The login decision uses the token captured at click time, not a fresh read.
                    @Override
                    public void onComplete() {
                        mLoadingDialog.dismiss();
                        boolean needLogin = TextUtils.isEmpty(token);
                        // Without code-200 rebate data, completion only dismisses the dialog and
                        // shows nothing.
                        if(null != rebateLink){
                            if (mCoupon != null ){
                                if (TextUtils.isEmpty(mCoupon.getMerchantImg())){
                                    mCoupon.setMerchantImg(mCouponShopIconUrl);
                                }
                                // Copies the link, coupon-use price, collect status, merchant
                                // image, coupon value, tkl, small images and jump URL from the
                                // rebate response. Later screens read these from mCoupon or from
                                // its parcel.
                                mCoupon.setCommissionUrl(rebateLink.getCommissionUrl());
                                mCoupon.setCoupon_use(rebateLink.getCoupon_use());
                                mCoupon.setStatus_sc(rebateLink.getStatus_sc());
                                mCoupon.setMerchantImg(rebateLink.getMerchantImg());
                                mCoupon.setCouponvalue(rebateLink.getCouponvalue());
                                mCoupon.setTkl(rebateLink.getTkl());
                                mCoupon.setSmall_images(rebateLink.getSmall_images());
                                mCoupon.setJump(rebateLink.getJump());

                                // Logged-out users go to LoginActivity carrying the share bundle
                                // and a target action. next does not read the trailing name and
                                // URL arguments.
                                if (needLogin){
                                    next(shareFlag? FLAG_SHARE_COUPON: FLAG_GRAP_COUPON, mCoupon.getCommodityname(), rebateLink.getCommissionUrl());
                                } else{
                                    if(mCoupon != null){
                                        // Opened directly rather than through next, so the
                                        // bundle's "from_location" stays "grap_coupon" and is not
                                        // replaced by "operate_coupon".
                                        if (shareFlag){
                                            Intent intent = new Intent(getActivity(), YxehtFragmentShowActivity.class);
                                            intent.putExtras(createShareCouponBundle());
                                            startActivity(intent);

                                        }else{
                                            // Any exception while routing, such as startActivity
                                            // failing to resolve the explicit client activity, is
                                            // caught and reported as a toast that shows the
                                            // commission URL.
                                            try{
                                                next(FLAG_GRAP_COUPON);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                                Toast.makeText(getApp(), "跳转链接["+mCoupon.getCommissionUrl()+"]已失效...", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            }else{
                                Toast.makeText(YxeApplication.getInstance(),
                                        "商品信息为空,请重试!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Sends a collect request for the good and sets the collect icon from the result. It returns
     * at once with a toast when no token is held, so onClick's FLAG_LOGIN route is the only way a
     * logged-out user reaches login from here.
     */
    void collectGood(String goodId){
        if(TextUtils.isEmpty(mToken)){
            Toast.makeText(getApp(), getString(R.string.token_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        mLoadingDialog.show();
        HttpMethods.getInstance();
        HttpMethods.createBizService(UserService.class)
                .collect(mToken, goodId, "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<List<CollectCoupon>>>() {
                    // Holds the last emitted response, so that onComplete can decide the outcome
                    // once the stream ends.
                    CommonResponse<List<CollectCoupon>> response;
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(CommonResponse<List<CollectCoupon>> listCommonResponse) {
                        response = listCommonResponse;
                    }

                    // Errors only dismiss the dialog and show the failure toast; the collect icon
                    // keeps its current state.
                    @Override
                    public void onError(Throwable e) {
                        mLoadingDialog.dismiss();
                        Toast.makeText(YxeApplication.getInstance(), "收藏失败!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        mLoadingDialog.dismiss();
                        if(null != response){
                            // Codes 900001 and 900002 set the collected and uncollected icons
                            // directly. Other codes fall back to searching the message text for
                            // "取消" (cancelled), else "成功".
                            switch (response.getCode()){
                                case 900001:
                                    mCouponCollectIV.setImageResource(R.mipmap.collect_selected);
                                    break;
                                case 900002:
                                    mCouponCollectIV.setImageResource(R.mipmap.collect_unselected);
                                    break;
                                default:
                                    String message = response.getMessage();
                                    if(!TextUtils.isEmpty(message)){
                                        if(message.contains("取消")){
                                            mCouponCollectIV.setImageResource(R.mipmap.collect_unselected);
                                        }else if(message.contains("成功")){
                                            mCouponCollectIV.setImageResource(R.mipmap.collect_selected);
                                        }
                                    }
                                    break;
                            }

                            Toast.makeText(YxeApplication.getInstance(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(YxeApplication.getInstance(), "收藏失败!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Builds at most one intent for the chosen route and starts it. It adds "from_location" =
     * "operate_coupon" to every intent, which overwrites the same key set by
     * createShareCouponBundle. An unknown route starts nothing.
     */
    void next(int goWhere, String... params){
        Intent intent = null;
        // Re-read so that a login completed since onStart is honoured when choosing between the
        // login screen and the real hand-off.
        mToken = (String) SPUtils.get(getActivity(), "sp_key_token", null);
        switch (goWhere){
            // Only the target action is passed. No coupon bundle goes with this route, unlike the
            // share and grab routes.
            case FLAG_LOGIN:
                intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("target_action", ACTION_COLLECT_COUPON);
                break;
            // The share bundle carries the coupon parcel, so the login screen can go on to sharing
            // with the target action "share_coupon".
            case FLAG_SHARE_COUPON:
                intent = new Intent(getActivity(), LoginActivity.class);
                Bundle bundle = createShareCouponBundle();
                bundle.putString("target_action", "share_coupon");
                intent.putExtras(bundle);
                break;
            // Reached only with mCoupon loaded: goToCoupon and onClick's collect branch both check
            // it, and the grab path comes from goToCoupon. A missing token still diverts to login
            // with the grab target.
            case FLAG_GRAP_COUPON:
                if (TextUtils.isEmpty(mToken)){
                    intent = new Intent(getActivity(), LoginActivity.class);
                    Bundle grabBundle = createShareCouponBundle();
                    grabBundle.putString("target_action", ACTION_GRAP_COUPON);
                    intent.putExtras(grabBundle);
                }else{
                    //商品跳转
                    //1,没有淘宝, 跳转到链接
                    //2,有淘宝或天猫, 跳转到客户端
                    String itemUrl = mCoupon.getCommissionUrl();
                    if (TextUtils.isEmpty(itemUrl)){
                        itemUrl = mCoupon.getItem();
                    }
                    // The client decision reads the item link, not the chosen itemUrl. It looks
                    // for either of the two host keywords in that link.
                    boolean isTaobaoLink = false;
                    String link = mCoupon.getItem();
                    if (!TextUtils.isEmpty(link)){
                        if(link.contains("taobao") || link.contains("tmall")){
                            isTaobaoLink = true;
                        }
                    }
                    // Only when the platform is not "tbtm" and the item link has neither keyword
                    // does the item load in WebViewActivity, along with its title, load URL and
                    // jump URL.
                    if (!"tbtm".equals(mCoupon.getPlatform()) && !isTaobaoLink){
                        intent = new Intent(YxeApplication.getInstance(), WebViewActivity.class);
                        intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_WEB_VIEW_SHOW);
                        intent.putExtra("fragment_title",
                                mCoupon.getCommodityname());
                        intent.putExtra("url_need_load",
                                itemUrl);
                        intent.putExtra("url_need_jump",
                                mCoupon.getJump());
                    } else {
                        // checkPackage decides between the installed client and the same
                        // WebViewActivity fallback that the branch above uses.
                        boolean hasTaobaoClient = checkPackage(getActivity(), "com.taobao.taobao");
                        if(hasTaobaoClient) {
                            intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri uri = Uri.parse(itemUrl);
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Names an explicit activity inside that package and sets NEW_TASK, so
                            // the view intent opens in the client's own task.
                            intent.setClassName("com.taobao.taobao",
                                    "com.taobao.tao.detail.activity.DetailActivity");
                        } else{
                            intent = new Intent(YxeApplication.getInstance(), WebViewActivity.class);
                            intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_WEB_VIEW_SHOW);
                            intent.putExtra("fragment_title",
                                    mCoupon.getCommodityname());
                            intent.putExtra("url_need_load",
                                    itemUrl);
                            intent.putExtra("url_need_jump",
                                    mCoupon.getJump());
                        }
                    }
                }
                break;
            default:
                break;
        }
        // A null intent means no route matched, and nothing is started.
        if (intent != null){
            intent.putExtra("from_location", "operate_coupon");
            startActivity(intent);
        }
    }

    /**
     * Packs the current mCoupon, with any merged rebate fields, as a parcel under "coupon_parcel"
     * and selects the share-coupon screen type. Callers reach it only after mCoupon has been
     * checked as non-null.
     */
    Bundle createShareCouponBundle(){
        CouponParcel couponParcel = new CouponParcel(mCoupon);
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_show_type", YxehtFragmentShowActivity.TYPE_SHARE_COUPON);
        bundle.putString("from_location", ACTION_GRAP_COUPON);
        bundle.putParcelable("coupon_parcel", couponParcel);
        return bundle;
    }

    /**
     * Fills every view from the coupon and hides any row whose value is empty. It also rebuilds
     * the small-image panel from scratch.
     */
    void initData(Coupon coupon){
        Glide.with(YxeApplication.getInstance())
                .load(coupon.getPicture())
                .apply(GlideUtil.createGlideOptions(false))
                .into(mCouponLogoIV);

        mCouponTitleTV.setText(coupon.getCommodityname());

        String merchantName = coupon.getShop();
        if (TextUtils.isEmpty(merchantName)){
            mCouponShopTV.setVisibility(View.GONE);
        }else{
            mCouponShopTV.setText(merchantName);
        }

        // An argument-supplied icon is kept over the coupon's merchant image. The view is hidden
        // only when both are empty.
        mCouponShopIconUrl = TextUtils.isEmpty(mCouponShopIconUrl)? coupon.getMerchantImg(): mCouponShopIconUrl;
        if(TextUtils.isEmpty(mCouponShopIconUrl)){
            mCouponShopIconIV.setVisibility(View.GONE);
        }else{
            mCouponShopIconIV.setVisibility(View.VISIBLE);
            Glide.with(YxeApplication.getInstance())
                    .load(mCouponShopIconUrl)
                    .apply(GlideUtil.createGlideOptions(false))
                    .into(mCouponShopIconIV);
        }

        // For example, "12.5" becomes "预估佣金:12.5", while a value that already contains "佣金" is
        // shown unchanged.
        String yongJin = coupon.getCommission();
        if(!TextUtils.isEmpty(yongJin)){
            if (!yongJin.contains("佣金")) {
                yongJin = "预估佣金:" + yongJin;
            }
            mCouponCommissionTV.setText(yongJin);
        }else{
            mCouponCommissionTV.setVisibility(View.GONE);
        }

        String monthlySales = coupon.getSales();
        // The literal text "null" is treated like a missing value, so the sales row is hidden
        // rather than showing that word.
        if ("null".equals(monthlySales)){
            monthlySales = null;
        }
        if (TextUtils.isEmpty(monthlySales)){
            mCouponSaleCountTV.setVisibility(View.GONE);
        }else{
            String salesText = YxeApplication.getRes().getString(R.string.coupon_sales_count, monthlySales);
            mCouponSaleCountTV.setText(salesText);
        }

        //卷用的价格
        String couponPrice = coupon.getCoupon_use();
        // An empty price shows the no-price tip; otherwise the value is placed into the
        // coupon_item_deno format. The original price below is handled the same way with its own
        // format.
        if (TextUtils.isEmpty(couponPrice)){
            couponPrice = YxeApplication.getRes().getString(R.string.coupon_no_price_info_tip);
        }else{
            couponPrice = YxeApplication.getRes().getString(R.string.coupon_item_deno, couponPrice);
        }
        mCouponUsePriceTV.setText(couponPrice);

        //原价
        String originalPriceText = coupon.getPrice();
        if(TextUtils.isEmpty(originalPriceText)){
            originalPriceText = YxeApplication.getRes().getString(R.string.coupon_no_price_info_tip);
        }else{
            originalPriceText = YxeApplication.getRes().getString(R.string.coupon_item_src_deno, originalPriceText);
        }
        mCouponPriceTV.setText(originalPriceText);

        String couponValDes = coupon.getCouponvalue();
        //优惠信息
        mCouponValTV.setText(TextUtils.isEmpty(couponValDes)? "": couponValDes);

        // Status "已收藏" selects the collected icon and any other status the uncollected one. The
        // numeric codes below then override this choice when they match.
        if ("已收藏".equals(mCoupon.getStatus_sc())){
            mCouponCollectIV.setImageResource(R.mipmap.collect_selected);
        } else{
            mCouponCollectIV.setImageResource(R.mipmap.collect_unselected);
        }
        if("800001".equals(mCoupon.getStatus_sc())){
            mCouponCollectIV.setImageResource(R.mipmap.collect_selected);
        }else if("800002".equals(mCoupon.getStatus_sc())){
            mCouponCollectIV.setImageResource(R.mipmap.collect_unselected);
        }

        // The grab label shows the coupon value text or, if that is empty, the already formatted
        // original-price text (which may be the no-price tip).
        String finalValue = !TextUtils.isEmpty(couponValDes)? couponValDes: originalPriceText;
        mCouponGrabTV.setText(YxeApplication.getRes().getString(R.string.view_coupon_detail_grab, finalValue));

        //图片展示种类
        String[] imgs = coupon.getSmall_images();

        // Clears the views left by a previous load, because onStart reloads the detail each time
        // the fragment starts.
        if (mCouponDetailIconsLL != null && mCouponDetailIconsLL.getChildCount() > 0){
            mCouponDetailIconsLL.removeAllViews();
        }

        // A null array falls back to one view showing the main picture, while an empty array adds
        // no views and leaves the panel blank.
        if (null != imgs){
            List<ImageView> ivList = new ArrayList<>();
            for(int index = 0; index < imgs.length; index++){
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageResource(R.mipmap.ic_loading_default);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                params.gravity = Gravity.CENTER;
                mCouponDetailIconsLL.addView(imageView, params);
                ivList.add(imageView);
            }
            // The second loop pairs each added view with the image at the same index; both loops
            // run over imgs.length entries. Each view shows the loading drawable until Glide
            // replaces it.
            for(int index = 0; index < ivList.size(); index++){
                ImageView imageView = ivList.get(index);
                String img = imgs[index];
                Glide.with(YxeApplication.getInstance())
                        .load(img)
                        .apply(GlideUtil.createGlideOptions(false))
                        .into(imageView);
            }
        }else{
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.mipmap.ic_loading_default);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            params.gravity = Gravity.CENTER;
            mCouponDetailIconsLL.addView(imageView, params);

            Glide.with(YxeApplication.getInstance())
                    .load(coupon.getPicture())
                    .apply(GlideUtil.createGlideOptions(false))
                    .into(imageView);
        }
    }

    /**
     * Reports whether the package is known to the package manager; an unknown package raises
     * NameNotFoundException, which maps to false.
     */
    public static boolean checkPackage(Context context, String packageName) {
        // A null or empty name returns false without querying the package manager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so such
            // a package counts as present.
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
