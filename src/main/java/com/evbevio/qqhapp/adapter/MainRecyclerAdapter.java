/*
 * Builds a multi-section home list by flattening every section into one row-per-item list of view
 * types. addList rebuilds the local placeholder and header lists, copies the given data lists,
 * then appends the sections in a fixed order through addListByType, which records in mPositions
 * the adapter position of each section's first row. getItemViewType reads mTypes, and
 * onBindViewHolder subtracts the section start from the position to index into that section's
 * list. For this to hold, mTypes, mPositions and the lists must all come from the same addList
 * call. Click callbacks receive both the adapter position and that in-section index.
 */
package com.evbevio.qqhapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.adapter.typeholder.AbstractViewHolder;
import com.evbevio.qqhapp.adapter.typeholder.ActivityHolder;
import com.evbevio.qqhapp.adapter.typeholder.BannerHolder;
import com.evbevio.qqhapp.adapter.typeholder.CouponHolder;
import com.evbevio.qqhapp.adapter.typeholder.HaitaoDealHolder;
import com.evbevio.qqhapp.adapter.typeholder.HeadViewHolder;
import com.evbevio.qqhapp.adapter.typeholder.InviteHolder;
import com.evbevio.qqhapp.adapter.typeholder.MerchantHolder;
import com.evbevio.qqhapp.adapter.typeholder.NormalHolder;
import com.evbevio.qqhapp.adapter.typeholder.SearchHolder;
import com.evbevio.qqhapp.model.Coupon;
import com.evbevio.qqhapp.model.HaitaoActivity;
import com.evbevio.qqhapp.model.HaitaoDeal;
import com.evbevio.qqhapp.model.Merchant;
import com.evbevio.qqhapp.model.NavItemOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nothing shows until addList is called; before that mTypes is empty and the item count is zero.
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final String TAG = "MainRecyclerAdapter";
    /**
     * Section view types; they must stay distinct because each one is a key in mPositions and a
     * case in both switches.
     */
    public static final int SEARCH_VIEW_TYPE = 100;
    public static final int MERCHANT_AND_GOOD_NAV_VIEW_TYPE = 101;
    public static final int VIP_INVITE_VIEW_TYPE = 102;
    public static final int HOT_MERCHANT_VIEW_TYPE = 103;
    public static final int HOT_COUPON_VIEW_TYPE = 104;
    public static final int HOT_DEAL_VIEW_TYPE = 105;
    public static final int OVERSEA_BUY_ACTIVIES_VIEW_TYPE = 106;
    public static final int BIZ_COOPERATION_VIEW_TYPE = 107;


    /**
     * Section title rows; all four inflate the same head layout through HeadViewHolder.
     */
    public static final int HEAD_HOT_MERCHANT_VIEW_TYPE = 109;
    public static final int HEAD_HOT_COUPON_VIEW_TYPE = 110;
    public static final int HEAD_HOT_DEAL_VIEW_TYPE = 111;
    public static final int HEAD_OVERSEA_ACTIVITY_VIEW_TYPE = 112;


    public static final int TOP_8_VIEW_TYPE = 120;
    public static final int TOP_8_HEADER_VIEW_TYPE = 121;
    public static final int TODAY_HAITAO_DEAL_VIEW_TYPE = 122;

    public static final int MY_INVITE_RECORD_VIEW_TYPE = 123;



    public static final int FOOTER_VIEW_TYPE = 200;

    /**
     * HEAD_VIEW_TYPE is only the tag stored on header views and is never put into mTypes;
     * NORMAL_VIEW_TYPE is the fallback layout and tag.
     */
    public static final int HEAD_VIEW_TYPE = 1001;
    public static final int NORMAL_VIEW_TYPE = 1002;
    /**
     * One entry per row holding that row's section type, so its size is the item count.
     */
    private List<Integer> mTypes = new ArrayList<>();
    /**
     * Maps each section type to the adapter position of its first row, set by addListByType.
     */
    private Map<Integer, Integer> mPositions = new HashMap<>();

    private Context mContext;
    private List<NavItemOption> mNavItemOptionList;
    private List<Merchant> mMerchantList;
    private List<Coupon> mCouponList;
    private List<HaitaoDeal> mHaitaoDealList;
    private List<HaitaoActivity> mHaitaoActivityList;

    private List<NavItemOption> mMerchantTitleBarList;
    private List<NavItemOption> mCouponTitleBarList;
    private List<NavItemOption> mHaitaoDealTitleBarList;
    private List<NavItemOption> mHaitaoActivityTitleBarList;

    /**
     * One-string placeholder lists that give the search, invite and cooperation sections exactly
     * one row each.
     */
    private List<String> mTmpBizList;
    private List<String> mTmpSearchList;
    private List<String> mTmpInviteList;
    private List<String> mNormalList;

    private OnItemClickListener mOnItemClickListener;


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public MainRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Runs on every addList, so each load starts from fresh lists; each title bar list gets one
     * NavItemOption with a localized title and a "more" action, giving each header one row.
     */
    private void initLocalData() {
        mTmpSearchList = new ArrayList<>();
        mTmpSearchList.add("seach_view_type");
        mTmpInviteList = new ArrayList<>();
        mTmpInviteList.add("vip_invite_view_type");
        mTmpBizList = new ArrayList<>();
        mTmpBizList.add("biz_view_type");

        mMerchantTitleBarList = new ArrayList<>();
        NavItemOption navItemOption = new NavItemOption();
        navItemOption.setTitle(mContext.getString(R.string.hot_merchant));
        navItemOption.setActionName(mContext.getString(R.string.more));
        mMerchantTitleBarList.add(navItemOption);

        mCouponTitleBarList = new ArrayList<>();
        NavItemOption navItemOption2 = new NavItemOption();
        navItemOption2.setTitle(mContext.getString(R.string.hot_coupon));
        navItemOption2.setActionName(mContext.getString(R.string.more));
        mCouponTitleBarList.add(navItemOption2);

        mHaitaoDealTitleBarList = new ArrayList<>();
        NavItemOption navItemOption3 = new NavItemOption();
        navItemOption3.setTitle(mContext.getString(R.string.hot_oversea_buy));
        navItemOption3.setActionName(mContext.getString(R.string.more));
        mHaitaoDealTitleBarList.add(navItemOption3);

        mHaitaoActivityTitleBarList = new ArrayList<>();
        NavItemOption navItemOption4 = new NavItemOption();
        navItemOption4.setTitle(mContext.getString(R.string.oversea_buy_activies));
        navItemOption4.setActionName(mContext.getString(R.string.more));
        mHaitaoActivityTitleBarList.add(navItemOption4);

        mNavItemOptionList = new ArrayList<>();
        mMerchantList = new ArrayList<>();
        mCouponList = new ArrayList<>();
        mHaitaoDealList = new ArrayList<>();
        mHaitaoActivityList = new ArrayList<>();
    }

    /**
     * Replaces all content on each call; every argument must be non-null, since addAll on a null
     * list throws NullPointerException.
     */
    public void addList(List<NavItemOption> navItemOptionList, List<Merchant> merchantList, List<Coupon> couponList, List<HaitaoDeal> haitaoDealList, List<HaitaoActivity> haitaoActivityList) {
        initLocalData();
        // initLocalData has just created these lists empty, so each clear only precedes the copy.
        mNavItemOptionList.clear();;
        mNavItemOptionList.addAll(navItemOptionList);
        mMerchantList.clear();;
        mMerchantList.addAll(merchantList);
        mCouponList.clear();
        mCouponList.addAll(couponList);
        mHaitaoDealList.clear();;
        mHaitaoDealList.addAll(haitaoDealList);
        mHaitaoActivityList.clear();;
        mHaitaoActivityList.addAll(haitaoActivityList);


        if (null == mTypes) {
            mTypes = new ArrayList<>();
        }else {
            mTypes.clear();
        }
        if(null == mPositions){
            mPositions = new HashMap<>();
        }else {
            mPositions.clear();
        }

        // Worked example with 3 nav items, 4 merchants, 2 coupons, 0 deals and 1 activity: search
        // 0, nav 1–3, invite 4, merchant head 5, merchants 6–9, coupon head 10, coupons 11–12,
        // deal head 13, activity head 14, activity 15, cooperation 16, giving 17 rows.
        addListByType(SEARCH_VIEW_TYPE, mTmpSearchList);

        addListByType(MERCHANT_AND_GOOD_NAV_VIEW_TYPE, mNavItemOptionList);

        addListByType(VIP_INVITE_VIEW_TYPE, mTmpInviteList);
        addListByType(HEAD_HOT_MERCHANT_VIEW_TYPE, mMerchantTitleBarList);
        addListByType(HOT_MERCHANT_VIEW_TYPE, mMerchantList);
        addListByType(HEAD_HOT_COUPON_VIEW_TYPE, mCouponTitleBarList);
        addListByType(HOT_COUPON_VIEW_TYPE, mCouponList);
        addListByType(HEAD_HOT_DEAL_VIEW_TYPE, mHaitaoDealTitleBarList);
        // An empty deal list still records its start position (14 in the example) but adds no row,
        // so no position ever maps to it.
        addListByType(HOT_DEAL_VIEW_TYPE, mHaitaoDealList);
        addListByType(HEAD_OVERSEA_ACTIVITY_VIEW_TYPE, mHaitaoActivityTitleBarList);
        addListByType(OVERSEA_BUY_ACTIVIES_VIEW_TYPE, mHaitaoActivityList);


        addListByType(BIZ_COOPERATION_VIEW_TYPE, mTmpBizList);
        // A full refresh rebinds every row, which also renews the positions captured by the click
        // listeners.
        notifyDataSetChanged();
    }


    /**
     * Only the list's size is used; adding the same type twice would overwrite its start with the
     * later one, and addList adds each type once.
     */
    private void addListByType(int type, List itemList){
        // Records the start before appending, so the first row of this section sits exactly at the
        // current size.
        mPositions.put(type, mTypes.size());// mTypes.size() 总是表示该新增的list 第一项 所在的位置
        for (int i = 0; i < itemList.size(); i ++){
            mTypes.add(type);
        }
    }


    @Override
    public int getItemViewType(int position) {
        return mTypes.get(position);
    }

    /**
     * Each view holder is built around a layout whose tag is its view type; the holder class and
     * layout are chosen by section.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case SEARCH_VIEW_TYPE:
                viewHolder = new SearchHolder(getView(mContext, parent, R.layout.search_layout, SEARCH_VIEW_TYPE));
                break;
            case MERCHANT_AND_GOOD_NAV_VIEW_TYPE:
                viewHolder = new BannerHolder(getView(mContext, parent, R.layout.demo_layout, MERCHANT_AND_GOOD_NAV_VIEW_TYPE));
                break;

            case VIP_INVITE_VIEW_TYPE:
                viewHolder = new InviteHolder(getView(mContext, parent, R.layout.main_recommend_layout, VIP_INVITE_VIEW_TYPE));
                break;
            case HOT_MERCHANT_VIEW_TYPE:
                viewHolder = new MerchantHolder(getView(mContext, parent, R.layout.layout_grid_seller_item, HOT_MERCHANT_VIEW_TYPE));
                break;
            case HOT_COUPON_VIEW_TYPE:
                viewHolder = new CouponHolder(getView(mContext, parent, R.layout.layout_grid_coupon_item, HOT_COUPON_VIEW_TYPE));
                break;
            case HOT_DEAL_VIEW_TYPE:
                viewHolder = new HaitaoDealHolder(getView(mContext, parent, R.layout.hot_oversea_buy_item_layout, HOT_DEAL_VIEW_TYPE));
                break;
            case OVERSEA_BUY_ACTIVIES_VIEW_TYPE:
                viewHolder = new ActivityHolder(getView(mContext, parent, R.layout.hot_oversea_activity_item_layout, OVERSEA_BUY_ACTIVIES_VIEW_TYPE));
                break;
            case BIZ_COOPERATION_VIEW_TYPE:
                viewHolder = new NormalHolder(getView(mContext, parent, R.layout.normal_layout, BIZ_COOPERATION_VIEW_TYPE));
                break;


            case HEAD_HOT_MERCHANT_VIEW_TYPE:
            case HEAD_HOT_COUPON_VIEW_TYPE:
            case HEAD_HOT_DEAL_VIEW_TYPE:
            case HEAD_OVERSEA_ACTIVITY_VIEW_TYPE:
                // The four header types share one holder class and layout, and all are tagged
                // HEAD_VIEW_TYPE.
                viewHolder = new HeadViewHolder(getView(mContext, parent, R.layout.main_item_head_layout, HEAD_VIEW_TYPE));
                break;
            case HEAD_VIEW_TYPE:
            case NORMAL_VIEW_TYPE:
            default:
                // Any type not listed, including the two generic ones, gets a NormalHolder on the
                // normal layout.
                viewHolder = new NormalHolder(getView(mContext, parent, R.layout.normal_layout, NORMAL_VIEW_TYPE));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        // For example, position 8 has type HOT_MERCHANT_VIEW_TYPE starting at 6, so realPosition
        // is 2, the third merchant; every type in mTypes has an entry because addListByType stores
        // the key before adding rows.
        final int realPosition = position - mPositions.get(itemViewType);

        // The cast assumes every holder made in onCreateViewHolder is an AbstractViewHolder.
        AbstractViewHolder abstractViewHolder = (AbstractViewHolder) holder;
        switch (itemViewType) {
            case SEARCH_VIEW_TYPE:
                abstractViewHolder.bindViewHolder(mTmpSearchList.get(realPosition));
                break;
            case MERCHANT_AND_GOOD_NAV_VIEW_TYPE:
                abstractViewHolder.bindViewHolder(mNavItemOptionList.get(realPosition));
                break;

            case VIP_INVITE_VIEW_TYPE:
                abstractViewHolder.bindViewHolder(mTmpInviteList.get(realPosition));
                break;
            case HOT_MERCHANT_VIEW_TYPE:
                Merchant merchant = mMerchantList.get(realPosition);
                // Sets the flag on the stored Merchant object itself, so it stays set on that
                // object after binding.
                merchant.setShowPer(true);
                abstractViewHolder.bindViewHolder(merchant);
                break;

            case HOT_COUPON_VIEW_TYPE:
                abstractViewHolder.bindViewHolder(mCouponList.get(realPosition));
                break;
            case HOT_DEAL_VIEW_TYPE:
                abstractViewHolder.bindViewHolder(mHaitaoDealList.get(realPosition));
                break;
            case OVERSEA_BUY_ACTIVIES_VIEW_TYPE:
                abstractViewHolder.bindViewHolder(mHaitaoActivityList.get(realPosition));
                break;
            case BIZ_COOPERATION_VIEW_TYPE:
                abstractViewHolder.bindViewHolder(mTmpBizList.get(realPosition));
                break;

            case HEAD_HOT_MERCHANT_VIEW_TYPE:
                abstractViewHolder.bindViewHolder(mMerchantTitleBarList.get(realPosition));
                break;
            case HEAD_HOT_COUPON_VIEW_TYPE:
                abstractViewHolder.bindViewHolder(mCouponTitleBarList.get(realPosition));
                break;
            case HEAD_HOT_DEAL_VIEW_TYPE:
                abstractViewHolder.bindViewHolder(mHaitaoDealTitleBarList.get(realPosition));
                break;
            case HEAD_OVERSEA_ACTIVITY_VIEW_TYPE:
                abstractViewHolder.bindViewHolder(mHaitaoActivityTitleBarList.get(realPosition));
                break;


            case HEAD_VIEW_TYPE:
            case NORMAL_VIEW_TYPE:
            default:
                // Only types not handled above reach this branch; addList adds none of them.
                abstractViewHolder.bindViewHolder("");
                break;
        }

        // Listeners are attached only if one was set before this bind; rows bound earlier get none
        // until they are bound again.
        if (mOnItemClickListener != null) {
            abstractViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both positions were captured when the row was bound, so they are correct
                    // only until the next data change rebinds it.
                    mOnItemClickListener.onItemClick(position, realPosition);
                }
            });

            abstractViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mOnItemClickListener.onItemLongClick(position, realPosition);
                    // Returning false leaves the long press unconsumed, so Android may still
                    // deliver the normal click when the finger lifts.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mTypes.size();
    }

    /**
     * 获取布局view,并以view type作为tag
     */
    private View getView(Context context, ViewGroup parent, int layout, int viewType) {
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // Keys the tag by the view_type resource id so it does not clash with the view's plain
        // tag.
        view.setTag(R.string.view_type, viewType);
        return view;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * 暴露一个点击item的借口，
     */
    public interface OnItemClickListener {
        /**
         * position is the adapter position; realPosition is the index inside that row's section
         * list, which is 0 for one-row sections such as headers.
         */
        void onItemClick(int position, int realPosition);

        void onItemLongClick(int position, int realPosition);
    }
}
