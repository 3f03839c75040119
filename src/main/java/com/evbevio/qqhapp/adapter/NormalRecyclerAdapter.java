/*
 * Shows several kinds of rows (merchants, coupons, deals, activities, TOP8 items, invite records
 * and two header rows) as blocks in one list, with a footer row at the end. mTypes holds each
 * row's view type and mPositions holds where each type's block starts. onBindViewHolder subtracts
 * a block's start from the row position to index that type's data list. The add methods first
 * append to a data list, then call addListByType to insert the matching rows. changeMoreStatus
 * sets the footer's state and refreshes every row.
 */
package com.evbevio.qqhapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.adapter.typeholder.AbstractViewHolder;
import com.evbevio.qqhapp.adapter.typeholder.ActivityHolder;
import com.evbevio.qqhapp.adapter.typeholder.CouponHolder;
import com.evbevio.qqhapp.adapter.typeholder.FooterViewHolder;
import com.evbevio.qqhapp.adapter.typeholder.HaitaoDealHolder;
import com.evbevio.qqhapp.adapter.typeholder.InviteRecordHolder;
import com.evbevio.qqhapp.adapter.typeholder.MerchantHolder;
import com.evbevio.qqhapp.adapter.typeholder.NormalHolder;
import com.evbevio.qqhapp.adapter.typeholder.Top8HeadHolder;
import com.evbevio.qqhapp.adapter.typeholder.Top8Holder;
import com.evbevio.qqhapp.model.Coupon;
import com.evbevio.qqhapp.model.HaitaoActivity;
import com.evbevio.qqhapp.model.HaitaoDeal;
import com.evbevio.qqhapp.model.InvitedPeople;
import com.evbevio.qqhapp.model.Merchant;
import com.evbevio.qqhapp.model.TopEight;
import com.evbevio.qqhapp.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NormalRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = NormalRecyclerAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * The data lists are created by the add methods, so each may be null until its first add;
     * whether the merchant list is empty also picks the footer's end text.
     */
    private List<Merchant> mMerchantList;
    private List<Coupon> mCouponList;
    private List<HaitaoDeal> mHaitaoDealList;
    private List<HaitaoActivity> mHaitaoActivityList;
    private List<TopEight> mTopEightList;
    private List<InvitedPeople> mInvitedPeopleList;

    /**
     * One entry per non-footer row, holding that row's view type; rows of one type are always
     * inserted next to each other, so each type forms a single block.
     */
    private List<Integer> mTypes = new ArrayList<>();
    /**
     * Maps a view type to the index in mTypes where its block starts; a type gets an entry only
     * once rows of it are added.
     */
    private Map<Integer, Integer> mPositions = new HashMap<>();

    private String dealCountToday;//今日海淘优惠数量


    /**
     * Read only when the footer is bound, so a new value shows through the full refresh in
     * changeMoreStatus.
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

    /**
     * 数据已经达到最后一条
     */
    public static final int NO_MORE_DATA = 3;

    public NormalRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type maps to one layout and holder; the two header types share one layout and
        // holder, and any other type gets the plain holder.
        switch (viewType) {
            case SingleRecyclerAdapter.FOOTER_VIEW_TYPE:
                View footerView = getView(mContext, parent, R.layout.load_more, SingleRecyclerAdapter.FOOTER_VIEW_TYPE);
                return new FooterViewHolder(footerView);
            case SingleRecyclerAdapter.HOT_MERCHANT_VIEW_TYPE:
                View merchantView = getView(mContext, parent, R.layout.layout_grid_seller_item, SingleRecyclerAdapter.HOT_MERCHANT_VIEW_TYPE);
                return new MerchantHolder(merchantView);
            case SingleRecyclerAdapter.HOT_COUPON_VIEW_TYPE:
                View couponView = getView(mContext, parent, R.layout.layout_grid_coupon_item, SingleRecyclerAdapter.HOT_COUPON_VIEW_TYPE);
                return new CouponHolder(couponView);
            case SingleRecyclerAdapter.HOT_DEAL_VIEW_TYPE:
                View itemView = getView(mContext, parent, R.layout.hot_oversea_buy_item_layout, SingleRecyclerAdapter.HOT_DEAL_VIEW_TYPE);
                return new HaitaoDealHolder(itemView);
            case SingleRecyclerAdapter.OVERSEA_BUY_ACTIVIES_VIEW_TYPE:
                View activityView = getView(mContext, parent,
                        R.layout.hot_oversea_activity_item_layout, SingleRecyclerAdapter.OVERSEA_BUY_ACTIVIES_VIEW_TYPE);
                return new ActivityHolder(activityView);
            case SingleRecyclerAdapter.TOP_8_VIEW_TYPE:
                View top8View = getView(mContext, parent, R.layout.haitao_top8_deal_item_layout, SingleRecyclerAdapter.TOP_8_VIEW_TYPE);
                return new Top8Holder(top8View);
            case SingleRecyclerAdapter.TOP_8_HEADER_VIEW_TYPE:
                View top8HeaderView = getView(mContext, parent, R.layout.top_8_header_layout, SingleRecyclerAdapter.TOP_8_HEADER_VIEW_TYPE);
                return new Top8HeadHolder(top8HeaderView);
            case SingleRecyclerAdapter.TODAY_HAITAO_DEAL_VIEW_TYPE:
                View todayHaitaoView = getView(mContext, parent,
                        R.layout.top_8_header_layout, SingleRecyclerAdapter.TODAY_HAITAO_DEAL_VIEW_TYPE);
                return new Top8HeadHolder(todayHaitaoView);
            case SingleRecyclerAdapter.MY_INVITE_RECORD_VIEW_TYPE:
                View myInviteRecordView = getView(mContext, parent,
                        R.layout.fragment_my_invite_record_item, SingleRecyclerAdapter.MY_INVITE_RECORD_VIEW_TYPE);
                return new InviteRecordHolder(myInviteRecordView);
            default:
                return new NormalHolder(getView(mContext, parent, R.layout.normal_layout, MainRecyclerAdapter.NORMAL_VIEW_TYPE));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast needs every holder made by onCreateViewHolder to extend AbstractViewHolder, so
        // a new holder type must too.
        AbstractViewHolder commonHolder = (AbstractViewHolder) holder;
        int viewType = getItemViewType(position);

        // The footer has no mPositions entry and no data, so it is handled before dataPos is
        // computed; it also never gets click listeners.
        if (viewType == SingleRecyclerAdapter.FOOTER_VIEW_TYPE) {
            commonHolder.bindViewHolder("");
            loadMoreUIShow((FooterViewHolder) commonHolder);
            return;
        }
        // Example: merchants at rows 0-3 and coupons starting at row 4; row 6 gives dataPos 6 - 4
        // = 2, the third coupon. Header types have one row each, so their dataPos is 0.
        int dataPos = position - mPositions.get(viewType);

        switch (viewType) {
            case SingleRecyclerAdapter.HOT_MERCHANT_VIEW_TYPE:
                Merchant merchant = mMerchantList.get(dataPos);
                commonHolder.bindViewHolder(merchant);
                break;
            case SingleRecyclerAdapter.HOT_COUPON_VIEW_TYPE:
                Coupon coupon = mCouponList.get(dataPos);
                commonHolder.bindViewHolder(coupon);
                break;
            case SingleRecyclerAdapter.HOT_DEAL_VIEW_TYPE:
                HaitaoDeal deal = mHaitaoDealList.get(dataPos);
                commonHolder.bindViewHolder(deal);
                break;
            case SingleRecyclerAdapter.OVERSEA_BUY_ACTIVIES_VIEW_TYPE:
                HaitaoActivity activity = mHaitaoActivityList.get(dataPos);
                commonHolder.bindViewHolder(activity);
                break;
            case SingleRecyclerAdapter.TOP_8_VIEW_TYPE:
                commonHolder.bindViewHolder(mTopEightList.get(dataPos));
                break;
            case SingleRecyclerAdapter.TOP_8_HEADER_VIEW_TYPE:
                commonHolder.bindViewHolder("12小时最热#TOP8");
                break;
            case SingleRecyclerAdapter.TODAY_HAITAO_DEAL_VIEW_TYPE:
                // The count is read from setDealCountToday at bind time, not from the text stored
                // when the header row was added.
                commonHolder.bindViewHolder("今日海淘优惠#" + dealCountToday + "条");
                break;
            case SingleRecyclerAdapter.FOOTER_VIEW_TYPE:
                commonHolder.bindViewHolder("");
                loadMoreUIShow((FooterViewHolder) commonHolder);
                break;
            case SingleRecyclerAdapter.MY_INVITE_RECORD_VIEW_TYPE:
                // an index one past the end falls back to the last item
                if (dataPos == mInvitedPeopleList.size()) {
                    dataPos--;
                }
                commonHolder.bindViewHolder(mInvitedPeopleList.get(dataPos));
                break;
            default:
                commonHolder.bindViewHolder("");
                break;
        }

        // Listeners are attached only if one is registered when the row is bound; a listener set
        // later reaches a row only after it is bound again.
        if (mOnItemClickListener != null) {
            // Copied to a final local so the anonymous listeners can capture it; callbacks get
            // both the index in the type's own data list and the adapter row.
            final int tmpRealPos = dataPos;
            commonHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(tmpRealPos, position);
                }
            });
            commonHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(tmpRealPos, position);
                    // Returning false leaves the long press unconsumed, so the click listener can
                    // also run when the press is released.
                    return false;
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // One more than mTypes for the footer, so the count is 1 even with no data.
        return mTypes.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        // 最后一个item设置为footerView
        if (position + 1 == getItemCount()) {
            viewType = SingleRecyclerAdapter.FOOTER_VIEW_TYPE;
        } else {
            viewType = mTypes.get(position);
        }
        return viewType;
    }

    /**
     * Any status other than the four constants leaves the footer views as they were.
     */
    private void loadMoreUIShow(FooterViewHolder commonHolder) {
        switch (mLoadMoreStatus) {
            case PULLUP_LOAD_MORE:
                if (commonHolder.loadLayout.getVisibility() != View.VISIBLE) {
                    commonHolder.loadLayout.setVisibility(View.VISIBLE);
                }
                commonHolder.pbLoad.setVisibility(View.VISIBLE);
                commonHolder.loadText.setText("上拉加载更多...");
                break;
            case LOADING_MORE:
                if (commonHolder.loadLayout.getVisibility() != View.VISIBLE) {
                    commonHolder.loadLayout.setVisibility(View.VISIBLE);
                }
                commonHolder.pbLoad.setVisibility(View.VISIBLE);
                commonHolder.loadText.setText("正加载更多...");
                break;
            case NO_LOAD_MORE:
                // 隐藏加载更多
                commonHolder.loadLayout.setVisibility(View.GONE);
                break;
            case NO_MORE_DATA:
                //显示加载到底的提示语
                if (commonHolder.loadLayout.getVisibility() != View.VISIBLE) {
                    commonHolder.loadLayout.setVisibility(View.VISIBLE);
                }
                commonHolder.pbLoad.setVisibility(View.INVISIBLE);
                String needShowStr;
                // The end text depends only on whether any merchants are held, not on which block
                // ends the list.
                if (mMerchantList == null || mMerchantList.size() <= 0) {
                    needShowStr = "暂无更多数据...";
                } else {
                    needShowStr = "暂无更多商家...";
                }
                commonHolder.loadText.setText(needShowStr);
                break;
        }
        L.d("shopCount", "loadMoreUIShow#------------->:" + mTypes.size());
    }

    /**
     * Inflates without attaching to parent, and tags the view with its type under the view_type
     * string id.
     */
    private View getView(Context context, ViewGroup parent, int layoutId, int viewType) {
        View v = LayoutInflater.from(context).inflate(layoutId, parent, false);
        v.setTag(R.string.view_type, viewType);
        return v;
    }

    /**
     * Only the size of list is used, so any element type works. A null or empty list adds no rows
     * and switches the footer to NO_MORE_DATA, which also triggers a refresh. A block's start row
     * is recorded the first time its type is added; later rows of that type go right after its
     * block, and the blocks after it move down.
     */
    private void addListByType(int viewType, List list) {
        if (list == null || list.isEmpty()) {
            changeMoreStatus(NO_MORE_DATA);
        } else {
            // Example: mTypes [103,103,104] with starts {103:0, 104:2}; adding two merchants gives
            // end = 1 + 1 = 2, the coupon start moves to 4, and mTypes becomes
            // [103,103,103,103,104]. A new type starts at the current end of the rows.
            int end = mPositions.containsKey(viewType) ? mTypes.lastIndexOf(viewType) + 1 : mTypes.size();
            moveBlocks(viewType, end, list.size());
            if (!mPositions.containsKey(viewType)) {
                mPositions.put(viewType, end);
            }
            for (int i = 0; i < list.size(); i++) {
                // Inserting repeatedly at one index is fine because every inserted value is the
                // same type.
                mTypes.add(end, viewType);
            }
        }
    }

    /**
     * Moves the start row of every other type's block starting at or after row from by count rows.
     */
    private void moveBlocks(int viewType, int from, int count) {
        for (Map.Entry<Integer, Integer> entry : mPositions.entrySet()) {
            if (entry.getKey() != viewType && entry.getValue() >= from) {
                entry.setValue(entry.getValue() + count);
            }
        }
    }

    /**
     * 自定义加载更多
     */
    public void changeMoreStatus(int status) {
        // Every status change refreshes all rows, not only the footer.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }


    /**
     * Adds merchants before or after those shown, with one merchant row each.
     */
    public void addHeaderItem(List<Merchant> items) {
        if (mMerchantList == null) {
            mMerchantList = new ArrayList<>();
        }
        // Merchants go to the front of the data list while their rows go at the end of the
        // merchant block; since those rows all share one type, the existing merchants just move to
        // higher data indices.
        mMerchantList.addAll(0, items);
        addListByType(SingleRecyclerAdapter.HOT_MERCHANT_VIEW_TYPE, items);
        notifyDataSetChanged();
    }

    public void addFooterItem(List<Merchant> items) {
        if (mMerchantList == null) {
            mMerchantList = new ArrayList<>();
        }
        // Appended, so new merchants take the data indices of the rows added at the end of their
        // block.
        mMerchantList.addAll(items);
        addListByType(SingleRecyclerAdapter.HOT_MERCHANT_VIEW_TYPE, items);
        notifyDataSetChanged();
    }

    /**
     * needClean drops every row of every type, not only invite rows, so the invite block starts
     * again at row 0. Rows are added for the new items only.
     */
    public void addInvitePeople(List<InvitedPeople> list, boolean needClean) {
        if (mInvitedPeopleList == null) {
            mInvitedPeopleList = new ArrayList<>();
        }
        if (needClean) {
            mInvitedPeopleList.clear();
            mTypes.clear();
            mPositions.clear();
        }
        if (list != null) {
            mInvitedPeopleList.addAll(list);
        }
        // A null or empty list adds no rows; the NO_MORE_DATA it sets is replaced at once by
        // NO_LOAD_MORE below, so the footer ends hidden either way.
        addListByType(SingleRecyclerAdapter.MY_INVITE_RECORD_VIEW_TYPE, list);
        changeMoreStatus(NO_LOAD_MORE);
    }

    public void setDealCountToday(String dealCountToday) {
        // Null and empty become 0, so the header shows a number once this has been called.
        this.dealCountToday = TextUtils.isEmpty(dealCountToday) ? "0" : dealCountToday;
    }

    /**
     * New blocks go at the end of mTypes, so a first call with every list non-empty orders them
     * merchants, coupons, TOP8 header, TOP8, today header, deals, activities; later calls grow or
     * replace blocks in place. Each null or empty list sets NO_MORE_DATA and refreshes along the
     * way.
     */
    public void addFooterItemList(List<Merchant> merchantList, List<Coupon> couponList,
                                  List<HaitaoDeal> haitaoDealList, List<TopEight> topEightList,
                                  List<HaitaoActivity> haitaoActivityList) {
        if (mMerchantList == null) {
            mMerchantList = new ArrayList<>();
        }
        if (merchantList != null) {
            mMerchantList.addAll(merchantList);
        }
        addListByType(SingleRecyclerAdapter.HOT_MERCHANT_VIEW_TYPE, merchantList);

        if (mCouponList == null) {
            mCouponList = new ArrayList<>();
        }
        if (couponList != null) {
            mCouponList.addAll(couponList);
        }
        addListByType(SingleRecyclerAdapter.HOT_COUPON_VIEW_TYPE, couponList);

        //TOP8头部 12小时最热TOP8
        if (topEightList != null && !mPositions.containsKey(SingleRecyclerAdapter.TOP_8_HEADER_VIEW_TYPE)) {
            if (topEightList != null && topEightList.size() > 0 && needShowTitle) {
                List<String> top8HeaderList = new ArrayList<>();
                top8HeaderList.add("12小时最热#TOP8");
                addListByType(SingleRecyclerAdapter.TOP_8_HEADER_VIEW_TYPE, top8HeaderList);
            }
        }
        if (mTopEightList == null) {
            mTopEightList = new ArrayList<>();
        }
        // TOP8 data is replaced rather than appended, matching the row replacement below; a null
        // list keeps the old data.
        if (topEightList != null) {
            if (mTopEightList != null) {
                mTopEightList.clear();
            }
            mTopEightList.addAll(topEightList);
        }

        // The first call creates the TOP8 block; a later non-null list replaces its rows in place,
        // so the row count follows that list's size.
        if (!mPositions.containsKey(SingleRecyclerAdapter.TOP_8_VIEW_TYPE)) {
            addListByType(SingleRecyclerAdapter.TOP_8_VIEW_TYPE, topEightList);
        } else if (topEightList != null) {
            // Example: TOP8 starting at row 5 with 8 rows and a new list of 6; rows 5-12 are
            // removed, six TOP8 rows are inserted at 5, and every later block start moves by 6 - 8
            // = -2.
            int start = mPositions.get(SingleRecyclerAdapter.TOP_8_VIEW_TYPE);
            int rows = Collections.frequency(mTypes, SingleRecyclerAdapter.TOP_8_VIEW_TYPE);
            mTypes.subList(start, start + rows).clear();
            mTypes.addAll(start, Collections.nCopies(topEightList.size(), SingleRecyclerAdapter.TOP_8_VIEW_TYPE));
            moveBlocks(SingleRecyclerAdapter.TOP_8_VIEW_TYPE, start, topEightList.size() - rows);
        }

        //下面事海淘部分

        if (haitaoDealList != null && !mPositions.containsKey(SingleRecyclerAdapter.TODAY_HAITAO_DEAL_VIEW_TYPE) && needShowTitle) {
            int size = haitaoDealList == null ? 0 : haitaoDealList.size();
            List<String> todayHaitaoList = new ArrayList<>();
            todayHaitaoList.add("今日海淘优惠#" + size + "条");
            addListByType(SingleRecyclerAdapter.TODAY_HAITAO_DEAL_VIEW_TYPE, todayHaitaoList);
        }
        if (mHaitaoDealList == null) {
            mHaitaoDealList = new ArrayList<>();
        }
        if (haitaoDealList != null) {
            // Deals and activities are appended, unlike TOP8 data.
            mHaitaoDealList.addAll(haitaoDealList);
        }
        addListByType(SingleRecyclerAdapter.HOT_DEAL_VIEW_TYPE, haitaoDealList);

        if (mHaitaoActivityList == null) {
            mHaitaoActivityList = new ArrayList<>();
        }
        if (haitaoActivityList != null) {
            mHaitaoActivityList.addAll(haitaoActivityList);
        }
        addListByType(SingleRecyclerAdapter.OVERSEA_BUY_ACTIVIES_VIEW_TYPE, haitaoActivityList);

        L.d(TAG, "addFooterItemList#mTypes.size():" + mTypes.size());
        // Runs last so the footer ends hidden whatever the empty lists above set.
        changeMoreStatus(NO_LOAD_MORE);
    }

    /**
     * Empties every data list and the row maps, leaving only the footer row; the footer status and
     * needShowTitle are kept.
     */
    public void clear() {
        if (mMerchantList != null) {
            mMerchantList.clear();
        }
        if (mCouponList != null) {
            mCouponList.clear();
        }
        if (mHaitaoDealList != null) {
            mHaitaoDealList.clear();
        }
        if (mHaitaoActivityList != null) {
            mHaitaoActivityList.clear();
        }
        if (mTopEightList != null) {
            mTopEightList.clear();
        }

        if (mInvitedPeopleList != null) {
            mInvitedPeopleList.clear();
        }

        mTypes.clear();
        mPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Read only by addFooterItemList when deciding whether to add the two header rows, so it must
     * be set before that call.
     */
    private boolean needShowTitle = false;

    public void needShowTitle(boolean needShowTitle) {
        this.needShowTitle = needShowTitle;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * realPos is the index in the clicked row's own data list and position is the adapter row;
         * for header rows realPos is 0.
         */
        void onItemClick(int realPos, int position);

        void onItemLongClick(int realPos, int position);
    }
}
