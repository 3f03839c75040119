/*
 * Shows a searchable, filterable two-column grid of coupons that is loaded 30 at a time from
 * CouponService and opens a detail screen when a coupon is tapped. Every change of keyword,
 * platform, category or sort order resets paging to page 1 and goes through loadMoreCoupon, which
 * calls searchCoupon unless the last page has been reached. Scrolling to the end of the grid calls
 * loadMoreCoupon again for the next page. mPageNo, isNoMore, mCouponList and the adapter are
 * shared state: searchCoupon clears them on page 1 and appends to them in onComplete, and
 * mSearchDisposable ensures that only the newest request is running.
 */
package com.evbevio.qqhapp.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.activities.YxehtFragmentShowActivity;
import com.evbevio.qqhapp.adapter.NormalRecyclerAdapter;
import com.evbevio.qqhapp.adapter.SingleRecyclerAdapter;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.Coupon;
import com.evbevio.qqhapp.service.CouponService;
import com.evbevio.qqhapp.utils.KeyBoardUtils;
import com.evbevio.qqhapp.utils.SPUtils;
import com.evbevio.qqhapp.view.MixItemDecoration;
import com.evbevio.qqhapp.view.XCDropDownListView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CouponFragment extends BaseFragment implements View.OnClickListener, NormalRecyclerAdapter.OnItemClickListener {
    private static final String TAG = "CouponFragment";

    private View mRootView;
    private EditText mSearchET;
    private Button mSearchBtn;
    private RecyclerView mRecyclerView;
    private NormalRecyclerAdapter mNormalRecyclerAdapter;
    private TextView mNoDataTV;
    /**
     * The keyword sent with each request; it is copied from mSearchET only when the search button
     * is tapped, and it is saved to and restored from the arguments.
     */
    private String mSearchTextStr;
    /**
     * Every coupon loaded so far, in the order the pages arrived; onItemClick indexes into it with
     * the tapped position.
     */
    private List<Coupon> mCouponList;

    public static final String KEY_PLATFORM = "platform_coupon_search";
    /**
     * Platform query value, or null for all platforms; the platform and category filters are
     * mutually exclusive, so at most one of mPlatform and mCategory is non-null after a dropdown
     * choice.
     */
    private String mPlatform;
    /**
     * Category query value, taken as the display name itself, or null for all categories.
     */
    private String mCategory;
    private int mPageNo = 1; // 默认第一页
    /**
     * One of the SORT_TYPE_* values, or null for no sort.
     */
    private String mSortType = null;
    private boolean isNoMore = false;// 是否还有更多了
    private Disposable mSearchDisposable;// 进行中的请求

    private XCDropDownListView mFilterByMerchantLV;//按平台
    private XCDropDownListView mFilterByGoodLV;//按商品类型

    private String[] mFilterTitleArr;
    private String[] mFilterMerchantArr;// 筛选 平台 名称
    private List<String> mFilterMerchantList;
    private String[] mFilterMerchantValArr;// 筛选 平台 对应参数value
    private List<String> mFilterMerchantValList;
    private String[] mFilterGoodArr;// 筛选 商品分类 名称
    private List<String> mFilterGoodList;

    private TextView mFilterByDenoTV; // 面额
    private TextView mFilterByVolTV; // 销量
    private TextView mFilterByPriceTV;// 价格
    private Drawable mSortPinkUpDrawable;// 升序 粉色
    private Drawable mSortPinkDownDrawable;// 降序 粉色
    private Drawable mSortGrayDrawable;// 灰色

    private ImageView mToTopIV;

    /**
     * Static, so it is shared by all instances; the last call to newInstance(boolean) decides it
     * for every CouponFragment.
     */
    private static boolean mNeedLoadOnStart;

    /**
     * Query values for sorting; each sort button cycles only between its own _desc and _asc pair.
     */
    private static final String SORT_TYPE_SALES_DESC = "sales_desc";
    private static final String SORT_TYPE_SALES_ASC = "sales_asc";
    private static final String SORT_TYPE_DISCOUNT_DESC = "discount_desc";
    private static final String SORT_TYPE_DISCOUNT_ASC = "discount_asc";
    private static final String SORT_TYPE_PRICE_DESC = "price_desc";
    private static final String SORT_TYPE_PRICE_ASC = "price_asc";

    public static CouponFragment newInstance() {
        CouponFragment fragment = new CouponFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static CouponFragment newInstance(boolean refresh) {
        CouponFragment fragment = new CouponFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        mNeedLoadOnStart = refresh;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Initialize view
        mRootView = inflater.inflate(R.layout.fragment_coupon, container, false);

        mSearchET = mRootView.findViewById(R.id.coupon_search_word);
        mSearchBtn = mRootView.findViewById(R.id.coupon_search_btn);
        mSearchBtn.setOnClickListener(this);
        mRecyclerView = mRootView.findViewById(R.id.coupon_searcn_result);
        // 创建布局管理
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // The span size makes a footer row fill the grid while coupons sit two per row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanCount = gridLayoutManager.getSpanCount();

                // The footer takes the full row of 2 columns and a coupon takes one column. Any
                // other type falls back to the span count.
                switch (mRecyclerView.getAdapter().getItemViewType(position)) {
                    case SingleRecyclerAdapter.FOOTER_VIEW_TYPE:
                        spanCount = 2;
                        break;
                    case SingleRecyclerAdapter.HOT_COUPON_VIEW_TYPE:
                        spanCount = 1;
                        break;
                }
                return spanCount;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // 为 mRecyclerView 的增加监听
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll, so onScrollStateChanged knows whether the final adapter
            // position is on screen when scrolling stops.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling stops with the last position visible, e.g. with
                // 31 items lastVisibleItem 30 gives 30 + 1 == 31; if isNoMore is set,
                // loadMoreCoupon replaces LOADING_MORE with NO_MORE_DATA.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mNormalRecyclerAdapter.getItemCount()) {
                    mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.LOADING_MORE);
                    loadMoreCoupon();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

        // The adapter is built with the application context rather than the activity.
        mNormalRecyclerAdapter = new NormalRecyclerAdapter(YxeApplication.getInstance());
        mNormalRecyclerAdapter.setOnItemClickListener(this);
        mRecyclerView.addItemDecoration(new MixItemDecoration());
        mRecyclerView.setAdapter(mNormalRecyclerAdapter);
        // 当list为空或者无数据时显示
        mNoDataTV = mRootView.findViewById(R.id.coupon_search_no_result);

        // 初始化筛选选项
        mFilterTitleArr = getResources().getStringArray(R.array.coupon_filter_merchant_headers_array);

        // The merchant name and value arrays are read as parallel arrays: the name at an index is
        // shown and the value at the same index is sent.
        mFilterMerchantArr = getResources().getStringArray(R.array.coupon_filter_merchant_platform_array);
        mFilterMerchantList = Arrays.asList(mFilterMerchantArr);

        mFilterMerchantValArr = getResources().getStringArray(R.array.coupon_filter_merchant_platform_val_array);
        mFilterMerchantValList = Arrays.asList(mFilterMerchantValArr);

        mFilterGoodArr = getResources().getStringArray(R.array.coupon_filter_good_category_array);
        mFilterGoodList = Arrays.asList(mFilterGoodArr);


        mFilterByMerchantLV = (XCDropDownListView) mRootView.findViewById(R.id.coupon_filter_by_merchant);
        // The maximum heights are in pixels as given, and they limit how tall each dropdown list
        // can grow.
        mFilterByMerchantLV.setMaxHeight(450);
        mFilterByMerchantLV.setOnMenuItemClickListener(new XCDropDownListView.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Choosing a platform clears the category filter and shows the category dropdown's
                // first entry; index 0 is the "all" entry and maps to null. The keyword and sort
                // order are kept.
                mFilterByGoodLV.resetTitle(mFilterGoodList.get(0));
                mCategory = null;
                mPlatform = index != 0 ? mFilterMerchantValList.get(index) : null;
                mPageNo = 1;
                isNoMore = false;
                loadMoreCoupon();
            }
        });
        mFilterByMerchantLV.setItemsData(mFilterMerchantList);

        mFilterByGoodLV = (XCDropDownListView) mRootView.findViewById(R.id.coupon_filter_by_good);
        mFilterByGoodLV.setMaxHeight(800);
        mFilterByGoodLV.setOnMenuItemClickListener(new XCDropDownListView.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Mirror of the platform handler: choosing a category clears the platform; the
                // category is sent as its display name.
                mFilterByMerchantLV.resetTitle(mFilterMerchantList.get(0));
                mPlatform = null;
                mCategory = index != 0 ? mFilterGoodList.get(index) : null;
                mPageNo = 1;
                isNoMore = false;
                loadMoreCoupon();
            }
        });
        mFilterByGoodLV.setItemsData(mFilterGoodList);

        /**
         * 按 面额、价格、销量 排序
         */
        mFilterByDenoTV = (TextView) mRootView.findViewById(R.id.coupon_filter_by_deno);
        // The three sort labels share onClick and show an arrow drawable at the end of the text to
        // mark the active direction.
        mFilterByDenoTV.setOnClickListener(this);
        mFilterByVolTV = (TextView) mRootView.findViewById(R.id.coupon_filter_by_vol);
        mFilterByVolTV.setOnClickListener(this);
        mFilterByPriceTV = (TextView) mRootView.findViewById(R.id.coupon_filter_by_price);
        mFilterByPriceTV.setOnClickListener(this);

// 设置图片的位置和宽高
        mSortPinkUpDrawable = getResources().getDrawable(R.drawable.sort_pink_up);
        // setCompoundDrawables draws with each drawable's bounds, so bounds must be set first; all
        // three arrows take the up arrow's minimum size so they line up.
        mSortPinkUpDrawable.setBounds(0, 0, mSortPinkUpDrawable.getMinimumWidth(), mSortPinkUpDrawable.getMinimumHeight());
        mSortPinkDownDrawable = getResources().getDrawable(R.drawable.sort_pink_down);
        mSortPinkDownDrawable.setBounds(0, 0, mSortPinkUpDrawable.getMinimumWidth(), mSortPinkUpDrawable.getMinimumHeight());
        mSortGrayDrawable = getResources().getDrawable(R.drawable.sort_gray);
        mSortGrayDrawable.setBounds(0, 0, mSortPinkUpDrawable.getMinimumWidth(), mSortPinkUpDrawable.getMinimumHeight());

        // The to-top button only scrolls and does not reload; onClick skips loadMoreCoupon for it.
        mToTopIV = (ImageView) mRootView.findViewById(R.id.haitao_couponlist_to_top);
        mToTopIV.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The hint is read from SharedPreferences on each start, with a string resource as
        // default, so a stored hint shows without recreating the view.
        String searchKeyWord = (String) SPUtils.get(getActivity()
                , "search_coupon_character"
                , getResources().getString(R.string.input_key_word_or_good_title));
        mSearchET.setHint(searchKeyWord);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A platform already picked from the dropdown wins over the one passed in the
            // arguments.
            if (TextUtils.isEmpty(mPlatform))
                mPlatform = bundle.getString(KEY_PLATFORM);
            // onSaveState also writes the keyword into the arguments, so it is restored here when
            // the fragment starts again.
            mSearchTextStr = bundle.getString("search_keyword");
            mSearchET.setText(mSearchTextStr);
        }

        if (null == mCouponList) {
            mCouponList = new ArrayList<Coupon>();
        }
            // Reloads when the static flag asks for it or when nothing has been loaded yet;
            // otherwise the kept list and page number stay as they are.
            if(mNeedLoadOnStart ||
                    mCouponList == null || mCouponList.size() == 0)
        load();
    }

    @Override
    public void refreshUI() {
        String searchKeyWord = (String) SPUtils.get(getActivity()
                , "search_coupon_character"
                , getResources().getString(R.string.input_key_word_or_good_title));
        mSearchET.setHint(searchKeyWord);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Paging restarts from page 1 only when the next onStart reloads the list; a kept list
        // keeps its page number, so scrolling on loads the next page.
        if (mNeedLoadOnStart || mCouponList.isEmpty()) {
            mPageNo = 1;
            isNoMore = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * Only starts a load when paging is at page 1, so a list that is already partly loaded is not
     * fetched again from its current page.
     */
    public void load() {
        // 载入第一页数据
        if (mPageNo == 1) {
            loadMoreCoupon();
        }
    }


    private void searchCoupon(String pageSize, String pageNo) {
        // 如果第一次搜索时需要初始化
        if ("1".equals(pageNo)) {
            // Page 1 starts a new result set: the old list and the adapter rows are cleared, and
            // the footer goes back to "pull up to load more".
            mCouponList.clear();
            mNormalRecyclerAdapter.clear();
            // 表示有更多数据
            mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.PULLUP_LOAD_MORE);
            //重新搜索时 必须把显示全部显示出来
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoDataTV.setVisibility(View.GONE);
        }

        // Results are gathered here and merged only in onComplete, so a failed request adds
        // nothing.
        final List<Coupon> couponList = new ArrayList<Coupon>();

        // The token is read again for each request, and null is passed on when none is stored.
        mToken = (String) SPUtils.get(getActivity(), "sp_key_token", null);
        // A request still running belongs to an earlier search or page, so it is cancelled.
        if (mSearchDisposable != null) mSearchDisposable.dispose();

        HttpMethods.getInstance();
        // The request runs on the io scheduler and its callbacks run on the main thread, where
        // they touch the views and the shared list.
        HttpMethods.createBizService(CouponService.class)
                .searchCoupon(
                        mToken,
                        mPlatform,
                        mSearchTextStr, // 关键词
                        pageSize,
                        pageNo,
                        mSortType,
                        mCategory,
                        "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<List<Coupon>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        mSearchDisposable = d;
                    }

                    @Override
                    public void onNext(CommonResponse<List<Coupon>> response) {
                        // A response with a code other than 200, or with null data, adds nothing,
                        // so that page counts as empty.
                        if (response != null && 200 == response.getCode() &&
                                response.getData() != null) {
                            couponList.addAll(response.getData());
                        }
                    }

                    // RxJava does not call onComplete after onError, so on failure the list and page
                    // number stay as they were; the footer offers the page again, and an empty list
                    // shows the no-data view.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.PULLUP_LOAD_MORE);
                        if (mCouponList.isEmpty()) {
                            mRecyclerView.setVisibility(View.GONE);
                            mNoDataTV.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(YxeApplication.getInstance(), "优惠券加载失败!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        mCouponList.addAll(couponList);
                        // The new page goes into the adapter in the same order as into
                        // mCouponList, which keeps onItemClick positions aligned.
                        mNormalRecyclerAdapter.addFooterItemList(null, couponList, null, null, null);

                        if (couponList != null) {
                            // A full page of 30 means another page may exist, so mPageNo advances
                            // (page 1 with 30 results → next request asks for page 2); fewer, e.g.
                            // 12, sets isNoMore. A last page of exactly 30 costs one more request
                            // that returns 0 items and then sets isNoMore.
                            if (couponList.size() == 30) {
                                mPageNo++;
                            } else {
                                isNoMore = true;// 全部加载完毕
                            }
                        }

                        // The no-data view is chosen from the total list, not this page, so an
                        // empty later page keeps the grid visible.
                        if (mCouponList != null && mCouponList.size() != 0) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mNoDataTV.setVisibility(View.GONE);
                        } else {
                            // 无检索结果
                            mRecyclerView.setVisibility(View.GONE);
                            mNoDataTV.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The keyboard is closed on every click, including the sort and to-top buttons.
        KeyBoardUtils.closeKeybord(mSearchET, YxeApplication.getInstance());
        switch (id) {
            // Search starts from no filters and no sort, and uses the current text; an empty text
            // is sent as an empty keyword.
            case R.id.coupon_search_btn:
                // 重置面额、销量、价格排序的箭头
                mCouponList.clear();
                // resetFilterCondition grays the three arrows but does not change the dropdown
                // titles.
                resetFilterCondition();
                mSearchTextStr = mSearchET.getText().toString();
                break;
            case R.id.coupon_filter_by_deno:
                // Sort cycle: no sort → descending; descending → ascending; ascending, or another
                // field's order → descending. For example, tapping price while sales_asc is set
                // gives price_desc, and the other two arrows turn gray.
                if (null == mSortType) {
                    mSortType = SORT_TYPE_DISCOUNT_DESC;
                    mFilterByDenoTV.setCompoundDrawables(null, null, mSortPinkDownDrawable, null);
                } else if (SORT_TYPE_DISCOUNT_DESC.equals(mSortType)) {
                    mSortType = SORT_TYPE_DISCOUNT_ASC;
                    mFilterByDenoTV.setCompoundDrawables(null, null, mSortPinkUpDrawable, null);
                } else {
                    mSortType = SORT_TYPE_DISCOUNT_DESC;
                    mFilterByDenoTV.setCompoundDrawables(null, null, mSortPinkDownDrawable, null);
                }
                mFilterByVolTV.setCompoundDrawables(null, null, mSortGrayDrawable, null);
                mFilterByPriceTV.setCompoundDrawables(null, null, mSortGrayDrawable, null);
                break;
            case R.id.coupon_filter_by_vol:
                if (null == mSortType) {
                    mSortType = SORT_TYPE_SALES_DESC;
                    mFilterByVolTV.setCompoundDrawables(null, null, mSortPinkDownDrawable, null);
                } else if (SORT_TYPE_SALES_DESC.equals(mSortType)) {
                    mSortType = SORT_TYPE_SALES_ASC;
                    mFilterByVolTV.setCompoundDrawables(null, null, mSortPinkUpDrawable, null);
                } else {
                    mSortType = SORT_TYPE_SALES_DESC;
                    mFilterByVolTV.setCompoundDrawables(null, null, mSortPinkDownDrawable, null);
                }
                mFilterByDenoTV.setCompoundDrawables(null, null, mSortGrayDrawable, null);
                mFilterByPriceTV.setCompoundDrawables(null, null, mSortGrayDrawable, null);
                break;
            case R.id.coupon_filter_by_price:
                if (null == mSortType) {
                    mSortType = SORT_TYPE_PRICE_DESC;
                    mFilterByPriceTV.setCompoundDrawables(null, null, mSortPinkDownDrawable, null);
                } else if (SORT_TYPE_PRICE_DESC.equals(mSortType)) {
                    mSortType = SORT_TYPE_PRICE_ASC;
                    mFilterByPriceTV.setCompoundDrawables(null, null, mSortPinkUpDrawable, null);
                } else {
                    mSortType = SORT_TYPE_PRICE_DESC;
                    mFilterByPriceTV.setCompoundDrawables(null, null, mSortPinkDownDrawable, null);
                }
                mFilterByDenoTV.setCompoundDrawables(null, null, mSortGrayDrawable, null);
                mFilterByVolTV.setCompoundDrawables(null, null, mSortGrayDrawable, null);
                break;
            case R.id.haitao_couponlist_to_top:
                mRecyclerView.scrollToPosition(0);
                break;
        }
        // Every click except to-top reloads from page 1 with the current filters; searchCoupon
        // then clears the old list.
        mPageNo = 1;
        isNoMore = false;
        if (R.id.haitao_couponlist_to_top != id)
            loadMoreCoupon();
    }

    /**
     * 加载更多
     */
    private void loadMoreCoupon() {
        // When isNoMore is set, the request is skipped and the footer switches to the no-more-data
        // state.
        if (isNoMore) {
            Log.d(TAG, "没有更多数据了");
            // 已全部加载
            mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.NO_MORE_DATA);
        } else {
            // The page size must match the 30 that onComplete compares against to decide whether
            // more pages exist.
            searchCoupon("30", String.valueOf(mPageNo));
        }
    }

    /**
     * 重置筛选条件
     */
    private void resetFilterCondition() {
        // Clears platform, category, sort and paging together, so the next request is an
        // unfiltered page 1.
        mPlatform = null;
        mSortType = null;
        mCategory = null;
        mPageNo = 1;
        isNoMore = false;
        // 重置箭头方向
        mFilterByDenoTV.setCompoundDrawables(null, null, mSortGrayDrawable, null);
        mFilterByVolTV.setCompoundDrawables(null, null, mSortGrayDrawable, null);
        mFilterByPriceTV.setCompoundDrawables(null, null, mSortGrayDrawable, null);
    }

    @Override
    public void onItemClick(int position, int adapterPosition) {
        // The position indexes mCouponList directly; the detail screen receives the coupon id and
        // the merchant image URL as extras.
        Coupon coupon = mCouponList.get(position);
        Intent intent = new Intent(
                YxeApplication.getInstance(),
                YxehtFragmentShowActivity.class);
        intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_COUPON_DETAIL);
        intent.putExtra("coupon_good_id", coupon.getId());
        // 商品界面跳转使用
        intent.putExtra("coupon_shop_icon_url",
                coupon.getMerchantImg());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int position, int adapterPosition) {
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // The keyword is stored in both the saved state and the arguments; onStart reads it back
        // from the arguments.
        if (!TextUtils.isEmpty(mSearchTextStr)) {
            outState.putString("search_keyword", mSearchTextStr);
            getArguments().putString("search_keyword", mSearchTextStr);
        }
    }

    /**
     * 下次进入时候恢复关键词
     */
    @Override
    protected void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);
        if (savedState != null) {
            mSearchTextStr = savedState.getString("search_keyword");
        }
        // If there is no saved state, the keyword already in the field (for example from the
        // arguments) is set again.
        if (!TextUtils.isEmpty(mSearchTextStr)) {
            mSearchET.setText(mSearchTextStr);
        }
    }
}
