/*
 * Shows one flat list where every row has the single view type given to the constructor, taking
 * its items from one raw list. Rows map one to one onto that list, with no footer row counted. The
 * view type constants here are also the ones NormalRecyclerAdapter uses for its layouts and row
 * blocks. addItemList fills the list and hides the footer state, then refreshes every row.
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
import com.evbevio.qqhapp.adapter.typeholder.CollectCouponHolder;
import com.evbevio.qqhapp.adapter.typeholder.FooterViewHolder;
import com.evbevio.qqhapp.adapter.typeholder.HaitaoDealHolder;
import com.evbevio.qqhapp.adapter.typeholder.InviteRecordHolder;
import com.evbevio.qqhapp.adapter.typeholder.MerchantHolder;
import com.evbevio.qqhapp.adapter.typeholder.NormalHolder;
import com.evbevio.qqhapp.adapter.typeholder.Top8HeadHolder;
import com.evbevio.qqhapp.adapter.typeholder.Top8Holder;
import com.evbevio.qqhapp.model.CollectCoupon;

import java.util.ArrayList;
import java.util.List;

public class SingleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SingleRecyclerAdapter";

    private Context mContext;


    /**
     * One element per row, of any type; only coupon rows check the element's class.
     */
    private List mDataList;
    /**
     * Returned for every position, so all rows share one layout and holder.
     */
    private int mViewType;
    /**
     * View type ids used by both adapters to choose a layout and holder.
     */
    public static final int NORMAL_VIEW_TYPE = 108;
    public static final int TOP_8_VIEW_TYPE = 120;
    public static final int TOP_8_HEADER_VIEW_TYPE = 121;
    public static final int TODAY_HAITAO_DEAL_VIEW_TYPE = 122;
    public static final int MY_INVITE_RECORD_VIEW_TYPE = 123;
    public static final int HOT_MERCHANT_VIEW_TYPE = 103;
    public static final int HOT_COUPON_VIEW_TYPE = 104;
    public static final int FOOTER_VIEW_TYPE = 200;
    public static final int HOT_DEAL_VIEW_TYPE = 105;
    public static final int OVERSEA_BUY_ACTIVIES_VIEW_TYPE = 106;


    /**
     * Only the three constants below are handled when the footer is bound.
     */
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;

    /**
     * 上拉加载更多
     */
    public static final int PULLUP_LOAD_MORE = 0;
    /**
     * 正在加载中
     */
    public static final int LOADING_MORE = 1;
    /**
     * 没有加载更多 隐藏
     */
    public static final int NO_LOAD_MORE = 2;

    public SingleRecyclerAdapter(Context context, int viewType) {
        this.mContext = context;
        this.mViewType = viewType;
        // Created here, so the list is never null.
        mDataList = new ArrayList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same type-to-layout mapping as NormalRecyclerAdapter, except that coupons use the
        // collect-coupon layout and holder and views get no type tag.
        switch (viewType) {
            case FOOTER_VIEW_TYPE:
                View footerView = getView(mContext, parent, R.layout.load_more);
                return new FooterViewHolder(footerView);
            case HOT_MERCHANT_VIEW_TYPE:
                return new MerchantHolder(getView(mContext, parent, R.layout.layout_grid_seller_item));
            case HOT_COUPON_VIEW_TYPE:
                return new CollectCouponHolder(getView(mContext, parent, R.layout.layout_grid_collect_coupon_item));
            case HOT_DEAL_VIEW_TYPE:
                return new HaitaoDealHolder(getView(mContext, parent, R.layout.hot_oversea_buy_item_layout));
            case OVERSEA_BUY_ACTIVIES_VIEW_TYPE:
                return new ActivityHolder(getView(mContext, parent, R.layout.hot_oversea_activity_item_layout));
            case TOP_8_VIEW_TYPE:
                return new Top8Holder(getView(mContext, parent, R.layout.haitao_top8_deal_item_layout));
            case TOP_8_HEADER_VIEW_TYPE:
                View top8HeaderView = getView(mContext, parent, R.layout.top_8_header_layout);
                return new Top8HeadHolder(top8HeaderView);
            case TODAY_HAITAO_DEAL_VIEW_TYPE:
                View todayHaitaoView = getView(mContext, parent, R.layout.top_8_header_layout);
                return new Top8HeadHolder(todayHaitaoView);
            case MY_INVITE_RECORD_VIEW_TYPE:
                View myInviteRecordView = getView(mContext, parent, R.layout.fragment_my_invite_record_item);
                return new InviteRecordHolder(myInviteRecordView);
            default:
                return new NormalHolder(getView(mContext, parent, R.layout.normal_layout));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AbstractViewHolder commonHolder = (AbstractViewHolder) holder;

        int viewType = getItemViewType(position);

        // Reached only if the adapter was built with FOOTER_VIEW_TYPE, since getItemViewType
        // returns mViewType for every row.
        if (viewType == FOOTER_VIEW_TYPE) {
            commonHolder.bindViewHolder("");
            loadMoreUIShow((FooterViewHolder) commonHolder);
            return;
        }

        // There is no extra footer row, so position always indexes mDataList.
        Object data = mDataList.get(position);
        switch (viewType) {
            case HOT_MERCHANT_VIEW_TYPE:
                break;
            case HOT_COUPON_VIEW_TYPE:
                // A coupon row is bound only when its element is a CollectCoupon; otherwise the
                // holder keeps what it showed before.
                if (data != null && data instanceof CollectCoupon) {
                    commonHolder.bindViewHolder((CollectCoupon) data);
                }

                break;
            case HOT_DEAL_VIEW_TYPE:
                break;
            case OVERSEA_BUY_ACTIVIES_VIEW_TYPE:
                break;
            case TOP_8_VIEW_TYPE:
                break;
            case TOP_8_HEADER_VIEW_TYPE:
                break;
            case TODAY_HAITAO_DEAL_VIEW_TYPE:
                break;
            case FOOTER_VIEW_TYPE:
                break;
            case MY_INVITE_RECORD_VIEW_TYPE:
                break;
            default:
                break;
        }

        //点击事件
        if (mOnItemClickListener != null) {
            // The listeners capture the position at bind time, which is both the adapter row and
            // the index in mDataList.
            commonHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(position);
                }
            });
            commonHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(position);
                    // Returning false leaves the long press unconsumed, so the click listener can
                    // also run when the press is released.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count is the data size alone; no footer row is added.
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mViewType;
    }

    /**
     * Unlike the multi-type adapter, this leaves the progress bar untouched and has no end-of-data
     * text.
     */
    private void loadMoreUIShow(FooterViewHolder commonHolder) {
        switch (mLoadMoreStatus) {
            case PULLUP_LOAD_MORE:
                if (commonHolder.loadLayout.getVisibility() != View.VISIBLE) {
                    commonHolder.loadLayout.setVisibility(View.VISIBLE);
                }
                commonHolder.loadText.setText("上拉加载更多...");
                break;
            case LOADING_MORE:
                if (commonHolder.loadLayout.getVisibility() != View.VISIBLE) {
                    commonHolder.loadLayout.setVisibility(View.VISIBLE);
                }
                commonHolder.loadText.setText("正加载更多...");
                break;
            case NO_LOAD_MORE:
                // 隐藏加载更多
                commonHolder.loadLayout.setVisibility(View.GONE);
                break;
        }
    }

    private View getView(Context context, ViewGroup parent, int layoutId) {
        View v = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return v;
    }

    /**
     * 自定义加载更多
     */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        // Every status change refreshes all rows.
        notifyDataSetChanged();
    }

    /**
     * needClean true replaces the contents and false appends; either way the status becomes
     * NO_LOAD_MORE and every row is refreshed.
     */
    public void addItemList(List list, boolean needClean) {
        if (needClean) {
            mDataList.clear();
        }
        mDataList.addAll(list);
        changeMoreStatus(NO_LOAD_MORE);
    }

    /**
     * The footer status is kept.
     */
    public void clear() {
        if (mDataList != null) {
            mDataList.clear();
        }
        notifyDataSetChanged();
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * position is the adapter row, which equals the index in mDataList.
         */
        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
