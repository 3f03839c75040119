/*
 * Hosts a single fragment chosen by an integer show type from the launching intent, falling back
 * to the merchant list when the extra is absent. On each onStart it maps the type to a fragment
 * and header title. It hands the whole set of intent extras to that fragment as arguments. It adds
 * the fragment only if none with the same class-name tag is already present. A type with no
 * matching case ends the activity. The header's left button acts as back, and refreshFragment lets
 * other code ask a shown MyCollectFragment to redraw.
 */
package com.evbevio.qqhapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.fragment.CouponFragment;
import com.evbevio.qqhapp.fragment.InviteForRegistFragment;
import com.evbevio.qqhapp.fragment.OverseaShopFragment;
import com.evbevio.qqhapp.fragment.SearchFragment;
import com.evbevio.qqhapp.fragment.VIPFragment;
import com.evbevio.qqhapp.fragment.coupon.CouponDetailFragment;
import com.evbevio.qqhapp.fragment.coupon.ShareCouponFragment;
import com.evbevio.qqhapp.fragment.deal.HaitaoDealListFragment;
import com.evbevio.qqhapp.fragment.haitao_activities.HaitaoActivityFragment;
import com.evbevio.qqhapp.fragment.personal.CheckCashFragment;
import com.evbevio.qqhapp.fragment.personal.CustomerServiceFragment;
import com.evbevio.qqhapp.fragment.personal.MyCollectFragment;
import com.evbevio.qqhapp.fragment.personal.MyInviteRecordFragment;
import com.evbevio.qqhapp.fragment.personal.MyOrderListFragment;
import com.evbevio.qqhapp.fragment.personal.TutorialFragment;

/**
 * 显示各种fragment的activity
 */

public class YxehtFragmentShowActivity extends BaseFragmentWithHeaderActivity implements View.OnClickListener{
    private static final String TAG = YxehtFragmentShowActivity.class.getSimpleName();
    /**
     * Intent extra keys. KEY_FRAGMENT_TITLE and KEY_MERCHANT_ID are also read by
     * WebViewActivity.
     */
    public static final String KEY_FRAGMENT_SHOW_TYPE = "fragment_show_type";
    public static final String KEY_FRAGMENT_TITLE = "fragment_title";
    public static final String KEY_FRAGMENT_WEBVIEW_URL = "fragment_web_view_url";
    public static final String KEY_MERCHANT_ID = "merchant_id";
    public static final String KEY_SEARCH_KEY_WORD = "search_keyword";

    /**
     * Codes 100 to 107 select general screens and 200 to 207 personal-account screens.
     * TYPE_WEB_VIEW_SHOW has no case in onStart, so that type reaches the finish branch.
     */
    public static final int TYPE_MERCHANT_LIST = 100;
    public static final int TYPE_COUPON_SEARCH = 101;
    public static final int TYPE_COUPON_DETAIL = 102;
    public static final int TYPE_VIP_UPGRADE = 103;
    public static final int TYPE_HAITAO_DEAL_LIST = 104;
    public static final int TYPE_HAITAO_ACTIVITY_LIST = 105;
    public static final int TYPE_WEB_VIEW_SHOW = 106;
    public static final int TYPE_SEARCH_VIEW = 107;

    //我的相关
    public static final int TYPE_MY_INVITATION = 200;//我的邀请
    public static final int TYPE_TUTORIAL = 201;//新手教程
    public static final int TYPE_CUSTOMER_SERVICE = 202;//联系客服
    public static final int TYPE_MY_CHECK_CASH = 203;//查看提现
    public static final int TYPE_MY_ORDER = 204;//我的订单
    public static final int TYPE_MY_COLLECT = 205;//我的收藏
    public static final int TYPE_SHARE_COUPON = 206;//创建分享
    public static final int TYPE_INVITE_FOR_REGIST =207;//邀请注册


    /**
     * Used when the intent carries no show type.
     */
    private int mShowType = TYPE_MERCHANT_LIST;

    private String mTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header's left button comes from the base class and is wired to this class's onClick,
        // which performs a back press.
        getHeadLeftButton().setVisibility(View.VISIBLE);
        getHeadLeftButton().setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields TYPE_MERCHANT_LIST rather than zero.
            mShowType = intent.getIntExtra(KEY_FRAGMENT_SHOW_TYPE, TYPE_MERCHANT_LIST);
        }
        Fragment fragment = null;
        String title = null;
        // This empty bundle is only given to the VIP fragment. When the intent is non-null it is
        // replaced below by the intent's extras.
        Bundle bundle = new Bundle();
        switch (mShowType) {
            case TYPE_MERCHANT_LIST:
                fragment = OverseaShopFragment.newInstance(true);
                title = getString(R.string.global_merchant);
                break;
            case TYPE_COUPON_SEARCH:
                fragment = CouponFragment.newInstance();
                title = getString(R.string.daequan);
                break;
            case TYPE_COUPON_DETAIL:
                fragment = CouponDetailFragment.newInstance();
                // The coupon detail screen hides the title area and leaves title null.
                setTitleVisibility(View.GONE);
                break;
            case TYPE_VIP_UPGRADE:
                fragment = VIPFragment.newInstance(true);
                fragment.setArguments(bundle);
                title = "高级VIP";
                break;
            case TYPE_HAITAO_ACTIVITY_LIST:
                fragment = HaitaoActivityFragment.newInstance();
                title = getString(R.string.oversea_buy_activies);
                break;
            case TYPE_HAITAO_DEAL_LIST:
                fragment = HaitaoDealListFragment.newInstance();
                title = getString(R.string.global_discount);
                break;
            case TYPE_MY_INVITATION:
                fragment = MyInviteRecordFragment.newInstance();
                title = "我的邀请";
                break;
            case TYPE_TUTORIAL:
                fragment = TutorialFragment.newInstance();
                title = "新手教程";
                break;
            case TYPE_CUSTOMER_SERVICE:
                fragment = CustomerServiceFragment.newInstance();
                title = "联系客服";
                break;
            case TYPE_MY_CHECK_CASH:
                fragment = CheckCashFragment.newInstance();
                title = "查看提现";
                break;
            case TYPE_MY_ORDER:
                fragment = MyOrderListFragment.newInstance();
                title  = "我的订单";
                break;
            case TYPE_MY_COLLECT:
                fragment = MyCollectFragment.newInstance();
                title = "我的收藏";
                break;
            case TYPE_SHARE_COUPON:
                fragment = ShareCouponFragment.newInstance();
                title = "创建分享";
                break;
            case TYPE_INVITE_FOR_REGIST:
                fragment = InviteForRegistFragment.newInstance();
                title = "邀请注册";
                break;
            case TYPE_SEARCH_VIEW:
                fragment = SearchFragment.newInstance();
                title = "搜索";
                break;

        }
        if(fragment != null){
            if (intent != null) {
                // Every extra, not just the show type, becomes the fragment's arguments. Keys such
                // as the search keyword or merchant id therefore have to be put on the same intent
                // that launches this activity.
                fragment.setArguments(intent.getExtras());
            }
            String tag = fragment.getClass().getSimpleName();
            // The tag is the fragment's simple class name. A second onStart, say after returning
            // from another screen, finds the earlier CouponFragment and skips adding a duplicate;
            // the fresh instance is just dropped.
            if (mFragmentManager.findFragmentByTag(tag) == null){
                mFragmentManager.
                        beginTransaction().
                        add(R.id.base_fragment_container,fragment,fragment.getClass().getSimpleName()).
                        commit();
            }
        }else {
            // Reached for any type without a case, for example 106 or 999.
            finish();
        }
        // Runs in every case, including the ones that leave title null.
        setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.coustom_btn_left:
                // Left header button follows the same path as the system back key.
                onBackPressed();
                break;
        }
    }

    /**
     * Looks up the fragment by tag and calls refreshUI only when it is a MyCollectFragment. A
     * missing fragment or any other type does nothing.
     */
    public void refreshFragment(String tag) {
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment instanceof MyCollectFragment) {
            ((MyCollectFragment)fragment).refreshUI();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
