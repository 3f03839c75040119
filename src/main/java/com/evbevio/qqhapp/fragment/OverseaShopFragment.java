/*
 * Shows a three-column grid of merchants fetched page by page, 30 at a time, filtered by one of
 * three dropdown tabs whose option lists come from string arrays. onCreateView wires
 * swipe-to-refresh, the grid, a scroll listener that asks for the next page at the footer, and the
 * dropdown menu. A dropdown selection, a refresh, a scroll to the end or onStart calls loadData.
 * loadData sends one request through MerchantService on an IO thread and, on the main thread,
 * appends the result to both mMerchantList and the adapter. mPageNo, isNoMore, mIsLoading,
 * mLoadDisposable and mFilterTypeArr are shared by all of these paths, so each path resets or
 * advances them before it calls loadData.
 */
package com.evbevio.qqhapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.activities.MerchantActivity;
import com.evbevio.qqhapp.adapter.NormalRecyclerAdapter;
import com.evbevio.qqhapp.adapter.SingleRecyclerAdapter;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.Merchant;
import com.evbevio.qqhapp.service.MerchantService;
import com.evbevio.qqhapp.utils.L;
import com.evbevio.qqhapp.view.MixItemDecoration;
import com.zxl.library.DropDownMenu;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Listens both for swipe-to-refresh and for adapter item clicks, so both paths share the same
 * paging state.
 */
public class OverseaShopFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, NormalRecyclerAdapter.OnItemClickListener {
    public static final String TAG = "OverseaShopFragment";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NormalRecyclerAdapter mNormalRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private String mSearchWord;

    // filter type of each dropdown menu tab
    private int[] types = {3, 3, 3};

    /**
     * Holds the same merchants, in the same order, that were appended to the adapter; onItemClick
     * uses the adapter position as an index into this list, so the two must always be cleared and
     * appended together.
     */
    private List<Merchant> mMerchantList;

    /**
     * 页码
     */
    private int mPageNo = 1;

    /**
     * 是否加载完全部
     */
    private boolean isNoMore = false;


    /**
     * Index of the tab chosen last; only that tab's slot in mFilterTypeArr keeps a value, so two
     * filters are never sent together.
     */
    private int mFilterTabIndex = 0;
    private DropDownMenu mDropDownMenu;
    /**
     * One slot per tab, each holding null, "no_condition" or an option word; loadData turns the
     * first two into null before the request.
     */
    private String[] mFilterTypeArr = new String[3];
    //当前过滤的条件
    private String mCurrentFilterType = null;
    // pulldown down items array from client side
    private String[] mFilterTitleArr;      //标题文字
    private String[] mCountryFilterWords; //各个标题下选项文字
    private String[] mCategoryFilterWords;
    private String[] mLetterFilterWords;
    private List<HashMap<String, Object>> mViewDatas = new ArrayList<>(); //转换数据以传给DrapdownMenu
    /**
     * Static, so it is shared by every instance in the process; whichever newInstance(boolean) ran
     * last decides whether onStart loads.
     */
    private static boolean mNeedLoadOnStart;

    /**
     * Leaves mNeedLoadOnStart as the previous call set it, and supplies no "search_keyword", so
     * onStart sets mSearchWord to null.
     */
    public static OverseaShopFragment newInstance() {
        OverseaShopFragment fragment = new OverseaShopFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    public static OverseaShopFragment newInstance(boolean needLoadOnStart) {
        OverseaShopFragment fragment = new OverseaShopFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        OverseaShopFragment.mNeedLoadOnStart = needLoadOnStart;
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_oversea_shop, container, false);

        // Forgets the last filter so that the first selection in a newly created view always
        // counts as a change and resets paging.
        mCurrentFilterType = null;

        //Initial
        mMerchantList = new ArrayList<Merchant>();

        //Initial components for swipe to refresh.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.oversea_shop_swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        //Initial Recycler view
        mRecyclerView = (RecyclerView)view.findViewById(R.id.screening_oversea_shop);
        mRecyclerView.setHasFixedSize(true);
        // Built with the application context rather than the activity.
        mNormalRecyclerAdapter = new NormalRecyclerAdapter(YxeApplication.getInstance());
        mNormalRecyclerAdapter.setOnItemClickListener(this);
        // Three columns; the lookup below decides how many of them each item takes.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(YxeApplication.getInstance(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Any view type not listed below keeps this default, the full span count of 3.
                int spanCount = gridLayoutManager.getSpanCount();
                int viewType = mRecyclerView.getAdapter().getItemViewType(position);
                switch (viewType) {
                    // merchant item takes one cell
                    case SingleRecyclerAdapter.HOT_MERCHANT_VIEW_TYPE:
                        // A merchant cell takes one column, so three merchants share a row, while
                        // the footer takes all 3.
                        spanCount = 1;
                        break;
                    // footer spans the whole row
                    case SingleRecyclerAdapter.FOOTER_VIEW_TYPE:
                        spanCount = gridLayoutManager.getSpanCount();
                        break;
                }
                return spanCount;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new MixItemDecoration());
        mRecyclerView.setAdapter(mNormalRecyclerAdapter);
        // Asks for the next page once scrolling stops with the last item, the footer, in view. For
        // example, with 30 merchants plus the footer the count is 31, and lastVisibleItem 30 gives
        // 30 + 1 == 31.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll step and read when the scroll settles.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mNormalRecyclerAdapter.getItemCount()) {
                    Log.i("shopCount", "--shopCount in onScrollStateChanged-->" + mPageNo + ", isNoMore:" + isNoMore + ", mIsLoading:" + mIsLoading + ", lastVisibleItem:" + lastVisibleItem + ", itemCount:" + mNormalRecyclerAdapter.getItemCount());
                    // 设置正在加载更多
                    mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.LOADING_MORE);
                    // Once a short page has arrived, the footer shows the end-of-data state and no
                    // request is sent.
                    if (isNoMore) {
                        mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.NO_MORE_DATA);
                    } else {
                        // loadData returns at once while a request is pending, so repeated idle
                        // events at the footer do not stack up requests.
                        loadData(String.valueOf(mPageNo));
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((GridLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });

        // The option arrays must follow the tab order 0, 1, 2. Entry 0 of each array is never sent
        // to the server, because posType 0 always maps to "no_condition".
        mFilterTitleArr = getResources().getStringArray(R.array.filter_merchant_headers_array);
        mDropDownMenu = (DropDownMenu) view.findViewById(R.id.dropdown_menu);
        mCountryFilterWords = getResources().getStringArray(R.array.filter_merchant_country_array);

        mCategoryFilterWords = getResources().getStringArray(R.array.filter_category_name_array);

        mLetterFilterWords = getResources().getStringArray(R.array.filter_letter_array);

        View contentView = getActivity().getLayoutInflater().inflate(R.layout.contentview, null);
        //init dropdown menu
        // add item click event
        mViewDatas = initDropViewData();
        // Registers one dropdown tab per title, each built from the matching map in mViewDatas.
        mDropDownMenu.setDropDownMenu(Arrays.asList(mFilterTitleArr), mViewDatas, contentView);
        mDropDownMenu.addMenuSelectListener(new DropDownMenu.OnDefultMenuSelectListener() {
            @Override
            public void onSelectDefaultMenu(int posTitle, int posType, String type) {

                String filterType = null;

                switch(posTitle){
                    case 0:
                        // posTitle is the tab and posType the chosen option. Option 0 clears the
                        // filter, and any other option sends its own word as the filter value.
                        if(posType == 0) {
                            filterType = "no_condition";
                        }else {
                            filterType = mCountryFilterWords[posType];
                        }

                        // Resets the other two tabs' titles and their selected option to 0, so the
                        // menu shows only the filter that is now in effect.
                        mDropDownMenu.setTabText(1, getString(R.string.merchant_filter_category_title));
                        mDropDownMenu.setTabText(2, getString(R.string.merchant_filter_letter_title));

                        mViewDatas.get(1).put("type_position", 0);
                        mViewDatas.get(2).put("type_position", 0);

                        mFilterTabIndex = posTitle;
                        break;

                    case 1:
                        if(posType == 0) {
                            filterType = "no_condition";
                        }else {
                            filterType = mCategoryFilterWords[posType];
                        }
                        mDropDownMenu.setTabText(0, getString(R.string.merchant_filter_country_title));
                        mDropDownMenu.setTabText(2, getString(R.string.merchant_filter_letter_title));

                        mViewDatas.get(0).put("type_position", 0);
                        mViewDatas.get(2).put("type_position", 0);

                        mFilterTabIndex = posTitle;
                        break;

                    case 2:
                        if(posType == 0) {
                            filterType = "no_condition";
                        }else {
                            filterType = mLetterFilterWords[posType];
                        }
                        mDropDownMenu.setTabText(0, getString(R.string.merchant_filter_country_title));
                        mDropDownMenu.setTabText(1, getString(R.string.merchant_filter_category_title));

                        mViewDatas.get(0).put("type_position", 0);
                        mViewDatas.get(1).put("type_position", 0);

                        mFilterTabIndex = posTitle;
                        break;

                    default:
                        break;
                }

                L.d(TAG, "-------->filterType[" + mFilterTabIndex + "] filterStr[" + filterType + "]");

                // Keeps a value only in the slot of the chosen tab. For example, option 2 on tab 1
                // gives [null, word, null].
                mFilterTypeArr[0] = mFilterTabIndex == 0 ? filterType : null;
                mFilterTypeArr[1] = mFilterTabIndex == 1 ? filterType : null;
                mFilterTypeArr[2] = mFilterTabIndex == 2 ? filterType : null;

                // A new filter value starts paging again from the first page with more data
                // allowed.
                if(!filterType.equals(mCurrentFilterType)) {
                    isNoMore = false;
                    mPageNo = 1;
                }

                mCurrentFilterType = filterType;

                for(int index=0; index<mFilterTypeArr.length; index++) {
                    L.d(TAG, "mFilterTypeArr[" + index + "]:" + mFilterTypeArr[index]);
                }

                Log.i("shopCount", "--shopCount in onSelectDefaultMenu-->" + mPageNo + ", isNoMore:" + isNoMore + ", mIsLoading:" + mIsLoading);
                mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.NO_LOAD_MORE);
                // isNoMore can still be true here only when the same filter is chosen again after
                // its last page arrived; then nothing reloads. In every other case the list is
                // rebuilt from page 1, even for a repeated filter.
                if (isNoMore) {
                    mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.NO_MORE_DATA);
                } else {
                    isNoMore = false;
                    mPageNo = 1;
                    //clear the footitem list before add the new filter result
                    mMerchantList.clear();
                    mNormalRecyclerAdapter.clear();
                    loadData(String.valueOf(mPageNo));
                }
            }
        });

        // A new view starts with no filter, so the first request fetches every merchant.
        mFilterTypeArr[0] = null;
        mFilterTypeArr[1] = null;
        mFilterTypeArr[2] = null;

        //add go to top list button click
        view.findViewById(R.id.haitao_merchantlist_to_top)
        .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the first item without a scroll animation.
                mRecyclerView.scrollToPosition(0);
            }
        });
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Arguments are read on every start, so the keyword used by the next request follows the
        // current arguments.
        Bundle arguments = this.getArguments();
        if(null != arguments) {
            mSearchWord = arguments.getString("search_keyword");
        }

        // A count of 1 with the footer view type means only the footer is present, i.e. no merchants have
        // been loaded yet.
        if(mNeedLoadOnStart && mNormalRecyclerAdapter.getItemCount() == 1
             && mNormalRecyclerAdapter.getItemViewType(0) == SingleRecyclerAdapter.FOOTER_VIEW_TYPE) {
            // Loads only when asked to at creation and when the adapter holds nothing but its
            // footer, so returning to a filled list does not fetch it again.
            initLoadData();
        }
    }


    /**
     * init Dropmenu data
     */
    private List<HashMap<String, Object>> initDropViewData() {
        // Builds one map per tab, with "type_key" taken from types and "type_value" set to that
        // tab's option array; only indexes 0 to 2 get options.
        List<HashMap<String, Object>> newDatas = new ArrayList<HashMap<String, Object>>();

        //init title info
        for (int index = 0; index < mFilterTitleArr.length; index++) {

            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("type_key", types[index]);

            if (index == 0) {
                item.put("type_value", mCountryFilterWords);
            }
            if (index == 1) {
                item.put("type_value", mCategoryFilterWords);
            }
            if (index == 2) {
                item.put("type_value", mLetterFilterWords);
            }

            newDatas.add(item);
        }
        // Also fills the existing mViewDatas; the caller then assigns the returned list, so
        // mViewDatas ends up as newDatas itself.
        mViewDatas.clear();
        mViewDatas.addAll(newDatas);
        return newDatas;
    }

    public void initLoadData() {
            // Public entry point for a full reload. It shows the refresh spinner and, unless the
            // data is already exhausted, restarts at page 1.
            mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.NO_LOAD_MORE);
            // Posted to the view's queue, so the spinner is turned on after the current UI pass
            // instead of during it.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });

            Log.i("shopCount", "--shopCount in initLoadData-->" + mPageNo + ", isNoMore:" + isNoMore + ", mIsLoading:" + mIsLoading);
            if (isNoMore) {
                mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.NO_MORE_DATA);
            } else {
                isNoMore = false;
                // Clears the busy flag so that the page-1 request goes out even when no earlier
                // request handle was stored.
                mIsLoading = false;
                mPageNo = 1;
                mMerchantList.clear();
                mNormalRecyclerAdapter.clear();
                loadData(String.valueOf(mPageNo));
            }
    }

    /**
     * Set while a request is pending and cleared only by that request's onError or onComplete;
     * loadData checks it to drop calls that overlap.
     */
    private boolean mIsLoading = false;
    private Disposable mLoadDisposable;// the request in flight
    /**
     * Static, so the block it guards is shared by every instance of this fragment.
     */
    private static final Object lock = new Object();//锁 ，是一个静态常量  静态锁


    /**
     * Page 1 starts a new list, so a request still in flight for the old one is cancelled. Any
     * other call made while a request is in flight is dropped, not queued; mIsLoading is cleared
     * only in onError and onComplete.
     */
    private void loadData(final String pageNo){
        if("1".equals(pageNo) && mLoadDisposable != null) {
            mLoadDisposable.dispose();
            mIsLoading = false;
        }
        if(mIsLoading) {
            return;
        }
        // Marks the request as pending before any work, so a call that arrives before onSubscribe
        // sees the flag and returns.
        synchronized (lock){
            mIsLoading = true;
            String valCountry = mFilterTypeArr[0];
            // An empty value or "no_condition" becomes null, so the request carries no value for
            // that filter; the same rule applies to the other two slots.
            final String filterCountry = (TextUtils.isEmpty(valCountry) || "no_condition".equals(valCountry))
                    ? null : valCountry;
            String valCategory = mFilterTypeArr[1];
            final String filterCategory = (TextUtils.isEmpty(valCategory) || "no_condition".equals(valCategory))
                    ? null : valCategory;
            String valLetter = mFilterTypeArr[2];
            final String filterLetter = (TextUtils.isEmpty(valLetter) || "no_condition".equals(valLetter))
                    ? null : valLetter;

            // Collects every onNext payload of this one request and is handed to the adapter only
            // in onComplete.
            final List<Merchant> merchants = new ArrayList<Merchant>();
            HttpMethods.getInstance();
            // Sends the keyword, token, three filters, page number, page size "30" and format
            // "json"; the work runs on an IO thread and the callbacks on the main thread, so they
            // can touch views directly.
            HttpMethods.createBizService(MerchantService.class)
              .merchants(mSearchWord, mToken, filterCountry, filterCategory, filterLetter, pageNo, "30", "json")
              .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Observer<CommonResponse<List<Merchant>>>() {

                  private Disposable disposable;

                  @Override
                  public void onSubscribe(Disposable disposable) {
                      L.d(TAG,"onSubscribe#main page get merchants");
                      this.disposable = disposable;
                      // Stored on the fragment so that a later page-1 call can cancel this
                      // request.
                      mLoadDisposable = disposable;
                  }

                  @Override
                  public void onNext(CommonResponse<List<Merchant>> responseData) {
                      L.i(TAG,"onNext#main page get merchants");
                      // Only a code of 200 with non-null data is appended; any other response
                      // leaves merchants empty, and onComplete then treats it as the last page.
                      if(null != responseData
                             && 200 == responseData.getCode().intValue()
                             && null != responseData.getData()) {
                          merchants.addAll(responseData.getData());
                      }
                  }

                  @Override
                  public void onError(Throwable throwable) {
                      L.e(TAG, "onError#main page get merchants failed, cause by [" + throwable.getLocalizedMessage() + "]");
                      throwable.printStackTrace();
                      // mPageNo and isNoMore stay as they were, so the next scroll to the footer
                      // asks for the same page again.
                      if(mSwipeRefreshLayout.isRefreshing()) {
                          mSwipeRefreshLayout.setRefreshing(false);
                      }
                      mIsLoading = false;
                  }

                  @Override
                  public void onComplete() {
                      L.i(TAG, "onComplete#main page get merchants complete..." + String.valueOf(merchants));

                      if(mSwipeRefreshLayout.isRefreshing()) {
                          mSwipeRefreshLayout.setRefreshing(false);
                      }

                      if(null != merchants) {
                          // a full page means there may be more data
                          if(merchants.size() == 30) {
                              mPageNo++;
                          } else {
                              isNoMore = true;
                          }
                          L.i("shopCount", "onComplete#shopCount:" + merchants.size());
                      }

                      L.i("shopCount", "onComplete#beforeMerge#shopCount:" + mMerchantList.size());
                      // The list and the adapter get the same merchants in the same order, which
                      // keeps onItemClick positions matching the list.
                      mMerchantList.addAll(merchants);
                      L.i("shopCount","onComplete#afterMerge#shopCount:" + mMerchantList.size());

                      mNormalRecyclerAdapter.addFooterItemList(merchants, null, null, null, null);
                      // Set no more status for no data.
                      if(null == merchants || 0 == merchants.size()) {
                          mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.NO_MORE_DATA);
                      }

                      mIsLoading = false;
                  }
              });
        }
    }

    @Override
    public void refreshUI() {

    }
    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Resets paging before loading, so even an exhausted list is fetched again from the first
        // page.
        mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.NO_LOAD_MORE);
        mPageNo = 1;
        isNoMore = false;

        Log.i("shopCount", "--shopCount in onRefresh-->" + mPageNo + ", isNoMore:" + isNoMore + ", mIsLoading:" + mIsLoading);
        // A load still running is cancelled by loadData, so the list is always rebuilt from page 1.
        mMerchantList.clear();
        mNormalRecyclerAdapter.clear();
        loadData(String.valueOf(mPageNo));
    }

    @Override
    public void onItemClick(int position, int subPosition) {
        // Looks up the merchant by adapter position, which relies on mMerchantList keeping the
        // adapter's order.
        Merchant merchant = mMerchantList.get(position);
        Bundle bundle = new Bundle();
        // Passes the merchant's id, name, country, per value and logo path to MerchantActivity as
        // string extras.
        bundle.putString("merchant_id", String.valueOf(merchant.getId()));
        bundle.putString("merchant_name", merchant.getShowName()) ;
        bundle.putString("merchant_country", merchant.getCountry());
        bundle.putString("merchant_per", merchant.getPer());
        bundle.putString("merchant_logo_path", merchant.getPath());

        Intent intent = new Intent(YxeApplication.getInstance(), MerchantActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int position, int subPosition) {
    }

    @Override
    public void onStop() {
        super.onStop();

        // Forgetting the filter makes the next selection after a restart reset paging and reload.
        // The loaded list itself is kept with its page number, so the footer loads the next page;
        // only an empty list starts again from page 1.
        mCurrentFilterType = null;
        // An empty list goes back to page 1 with more data allowed, so the next load starts from
        // the beginning.
        if (mMerchantList.isEmpty()) {
            mPageNo = 1;
            isNoMore = false;
        }
    }

}
