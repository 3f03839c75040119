/*
 * Shows a home screen as a swipe-to-refresh grid of navigation shortcuts, merchants, coupons,
 * deals and activities, and opens detail or list screens when items are tapped. On first start, on
 * a swipe and on refreshUI, it resets the section lists and runs one RxJava chain of seven
 * requests in a fixed order. Each stage copies its response into a field list before returning the
 * next request, and some stages also save values to shared preferences. The chain runs on an io
 * thread and reports on the main thread, where the filled lists go to MainRecyclerAdapter. Click
 * handling later reads the same lists by the adapter's child position.
 */
package com.evbevio.qqhapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.activities.HaitaoDealDetailActivity;
import com.evbevio.qqhapp.activities.MerchantActivity;
import com.evbevio.qqhapp.activities.YxehtFragmentShowActivity;
import com.evbevio.qqhapp.adapter.MainRecyclerAdapter;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.Coupon;
import com.evbevio.qqhapp.model.HaitaoActivity;
import com.evbevio.qqhapp.model.HaitaoDeal;
import com.evbevio.qqhapp.model.HomeImg;
import com.evbevio.qqhapp.model.IndexMerchant;
import com.evbevio.qqhapp.model.Merchant;
import com.evbevio.qqhapp.model.NavItemOption;
import com.evbevio.qqhapp.service.CouponService;
import com.evbevio.qqhapp.service.MerchantService;
import com.evbevio.qqhapp.service.OverseaGoodService;
import com.evbevio.qqhapp.service.UserService;
import com.evbevio.qqhapp.utils.SPUtils;
import com.evbevio.qqhapp.utils.T;
import com.evbevio.qqhapp.view.MixItemDecoration;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own pull-to-refresh listener and as the adapter's click listener, so both the
 * refresh gesture and item taps come back into this class.
 */
public class MainFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MainRecyclerAdapter.OnItemClickListener{
    private static final String TAG = "MainFragment";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * Navigation shortcuts: four local entries at indices 0 to 3, followed by any merchants from
     * the index request. topNavBarClick relies on this order.
     */
    private List<NavItemOption> mNavItemOptionList;
    private List<String> mNormalList;
    /**
     * The section lists below are cleared and refilled by each refreshData run, then handed to the
     * adapter. onItemClick reads them by child position, so their order must match what the
     * adapter shows.
     */
    private List<Coupon> mCouponList;
    private List<HaitaoDeal> mHaitaoDealList;
    private List<HaitaoActivity> mHaitaoActivityList;
    private List<Merchant> mMerchantList;
    private MainRecyclerAdapter mMainRecyclerAdapter;
    /**
     * Becomes true only when a whole request chain completes, which stops load from fetching again
     * on later onStart calls. An error leaves it false, so the next start retries.
     */
    private boolean mIsInitData = false;
    private Disposable mRefreshDisposable;// the chain of requests in flight
    private static boolean mNeedLoadOnStart = false;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public static MainFragment newInstance(boolean needLoadOnStart) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        mNeedLoadOnStart = needLoadOnStart;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated unattached (false) because the fragment manager attaches it to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // The adapter and layout manager get the application context rather than the activity.
        mMainRecyclerAdapter = new MainRecyclerAdapter(YxeApplication.getInstance());
        mMainRecyclerAdapter.setOnItemClickListener(this);
        // Twelve spans are used so the row sizes below divide evenly. A span of 3 puts four items
        // in a row, 4 puts three, 6 puts two, and 12 fills the row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(YxeApplication.getInstance(), 12);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Starts at the full span count, so any view type not listed in the switch,
                // including the default branch, takes a whole row.
                int spanSize = gridLayoutManager.getSpanCount();
                // item view types of MainRecyclerAdapter
                switch (mRecyclerView.getAdapter().getItemViewType(position)) {
                    case MainRecyclerAdapter.SEARCH_VIEW_TYPE:
                    case MainRecyclerAdapter.VIP_INVITE_VIEW_TYPE:
                    case MainRecyclerAdapter.BIZ_COOPERATION_VIEW_TYPE:
                    case MainRecyclerAdapter.HEAD_HOT_MERCHANT_VIEW_TYPE:
                    case MainRecyclerAdapter.HEAD_HOT_COUPON_VIEW_TYPE:
                    case MainRecyclerAdapter.HEAD_HOT_DEAL_VIEW_TYPE:
                    case MainRecyclerAdapter.HEAD_OVERSEA_ACTIVITY_VIEW_TYPE:
                        spanSize = gridLayoutManager.getSpanCount();
                        break;
                    case MainRecyclerAdapter.MERCHANT_AND_GOOD_NAV_VIEW_TYPE:
                        // With a span size of 3, the navigation shortcuts lay out four per row, so
                        // the four local entries fill exactly the first row.
                        spanSize = 3;
                        break;
                    case MainRecyclerAdapter.HOT_MERCHANT_VIEW_TYPE:
                        // With a span size of 4, hot merchants show three per row, matching the
                        // page size of "6" (two rows) requested in refreshData.
                        spanSize = 4;
                        break;
                    case MainRecyclerAdapter.HOT_COUPON_VIEW_TYPE:
                        // With a span size of 6, hot coupons show two per row.
                        spanSize = 6;
                        break;
                    case MainRecyclerAdapter.HOT_DEAL_VIEW_TYPE:
                        spanSize = gridLayoutManager.getSpanCount();
                        break;
                    case MainRecyclerAdapter.OVERSEA_BUY_ACTIVIES_VIEW_TYPE:
                        spanSize = gridLayoutManager.getSpanCount();
                        break;
                    default:
                        break;
                }
                return spanSize;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new MixItemDecoration());
        mRecyclerView.setAdapter(mMainRecyclerAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading is tied to onStart rather than onCreateView, but load skips the work once a
        // chain has completed.
        load();
    }

    @Override
    public void refreshUI() {
        // setRefreshing is posted to the view's message queue rather than called directly, so it
        // runs after pending layout work and the spinner can show even on a freshly created view.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        initDataArr();
        refreshData();
    }

    @Override
    public void refreshPartUI() {
        if (mMainRecyclerAdapter != null) {
            mMainRecyclerAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Fetches only while mIsInitData is false, so returning to a fragment that already loaded
     * shows the existing data without a network round trip.
     */
    public void load() {
        if (!mIsInitData) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
            initDataArr();
            refreshData();
        }
    }

    /**
     * Resets the navigation list to exactly the four local shortcuts. Clearing instead of
     * appending keeps repeated refreshes from stacking duplicate entries.
     */
    void initNavMenuList() {
        if (mNavItemOptionList == null)
            mNavItemOptionList = new ArrayList<>();
        else
            mNavItemOptionList.clear();

        // The order of these four entries matches cases 0 to 3 in topNavBarClick. Reordering them
        // here without changing that switch would open the wrong screens.
        NavItemOption largeCoupon = new NavItemOption(R.mipmap.ic_large_ticket, R.string.daequan, "", true);
        NavItemOption allHaitaoActivities = new NavItemOption(R.mipmap.ic_activites, R.string.hthuodong, "", true);
        NavItemOption allHaitaoMerchant = new NavItemOption(R.mipmap.ic_oversea_merchant, R.string.htshangjia, "", true);
        NavItemOption allHaitaoDeal = new NavItemOption(R.mipmap.ic_oversea_coupon, R.string.htyouhui, "", true);
        mNavItemOptionList.add(largeCoupon);
        mNavItemOptionList.add(allHaitaoActivities);
        mNavItemOptionList.add(allHaitaoMerchant);
        mNavItemOptionList.add(allHaitaoDeal);
    }

    /**
     * Creates each list on first use and clears it on later calls, so the same list objects are
     * kept across refreshes. It also rebuilds the navigation list, which clearData does not touch.
     */
    void initDataArr() {
        initNavMenuList();

        if (mMerchantList == null)
            mMerchantList = new ArrayList<>();
        else
            mMerchantList.clear();

        if (mCouponList == null)
            mCouponList = new ArrayList<>();
        else
            mCouponList.clear();

        if (mHaitaoDealList == null)
            mHaitaoDealList = new ArrayList<>();
        else
            mHaitaoDealList.clear();

        if (mHaitaoActivityList == null)
            mHaitaoActivityList = new ArrayList<>();
        else
            mHaitaoActivityList.clear();

        if (mNormalList == null)
            mNormalList = new ArrayList<>();
        else
            mNormalList.clear();
    }

    /**
     * Empties the data lists without resetting the navigation shortcuts. As a result, a failure
     * before the first stage finishes leaves whatever navigation entries were already there.
     */
    void clearData() {
        if (mMerchantList == null)
            mMerchantList = new ArrayList<>();
        mMerchantList.clear();

        if (mCouponList == null)
            mCouponList = new ArrayList<>();
        mCouponList.clear();

        if (mHaitaoDealList == null)
            mHaitaoDealList = new ArrayList<>();
        mHaitaoDealList.clear();

        if (mHaitaoActivityList == null)
            mHaitaoActivityList = new ArrayList<>();
        mHaitaoActivityList.clear();

        if (mNormalList == null)
            mNormalList = new ArrayList<>();
        mNormalList.clear();
    }

    void refreshData() {
        // Clearing first means that if a later request fails, the sections after it stay empty
        // instead of showing data from the previous run.
        clearData();
        // The token is read once here and used by most requests below. The deals stage reads it
        // from preferences again.
        mToken = (String) SPUtils.get(getActivity(), "sp_key_token", null);

        // Each flatMap waits for the previous request to emit before issuing the next one, so the
        // seven calls run one after another, never in parallel. A failure at any step skips the
        // rest and goes to onError.
        HttpMethods.getInstance().createBizService(MerchantService.class).indexMerchants("json")
                .flatMap(new Function<CommonResponse<List<IndexMerchant>>, ObservableSource<CommonResponse<List<Merchant>>>>() {
                    @Override
                    public ObservableSource<CommonResponse<List<Merchant>>> apply(CommonResponse<List<IndexMerchant>> listCommonResponse) throws Exception {
                        // Custom navigation entries are added only on code 200 with data. When
                        // they are, the list is first reset to the four local entries so the
                        // remote merchants land at index 4 and above.
                        if (listCommonResponse != null
                                && 200 == listCommonResponse.getCode()
                                && listCommonResponse.getData() != null) {
                            initNavMenuList();
                            for(IndexMerchant item : listCommonResponse.getData()) {
                                NavItemOption navItemOption = new NavItemOption();
                                navItemOption.setTitle(item.getShowName());
                                navItemOption.setImagePath(item.getPath());
                                navItemOption.setId(item.getId());
                                navItemOption.setLocal(false);
                                mNavItemOptionList.add(navItemOption);
                            }
                        }
                        // Requests page "1" with "6" merchants. The three nulls leave the other
                        // filters unset.
                        return HttpMethods.getInstance().createBizService(MerchantService.class).merchants(null, mToken, null, null, null, "1", "6", "json");
                    }
                })
                .flatMap(new Function<CommonResponse<List<Merchant>>, ObservableSource<CommonResponse<List<Coupon>>>>() {
                    @Override
                    public ObservableSource<CommonResponse<List<Coupon>>> apply(CommonResponse<List<Merchant>> commonResponse) throws Exception {
                        // Merchant, coupon and deal results are copied whenever data is present,
                        // whatever the response code. Only the activity stage below checks for
                        // code 200.
                        if (!mMerchantList.isEmpty()) mMerchantList.clear();
                        if (commonResponse != null && commonResponse.getData() != null)
                            mMerchantList.addAll(commonResponse.getData());
                        return HttpMethods.createBizService(CouponService.class).recommandCoupon("json");
                    }
                })
                .flatMap(new Function<CommonResponse<List<Coupon>>, ObservableSource<CommonResponse<List<HaitaoDeal>>>>() {
                    @Override
                    public ObservableSource<CommonResponse<List<HaitaoDeal>>> apply(CommonResponse<List<Coupon>> commonResponse) throws Exception {
                        if (!mCouponList.isEmpty()) mCouponList.clear();
                        if (commonResponse != null && commonResponse.getData() != null)
                            mCouponList.addAll(commonResponse.getData());
                        String token = (String) SPUtils.get(getActivity(), "sp_key_token", null);
                        // Deals and activities are each requested as page "1" with "5" items.
                        return HttpMethods.getInstance().createBizService(OverseaGoodService.class).deals(token, "1", "5", "json");
                    }
                })
                .flatMap(new Function<CommonResponse<List<HaitaoDeal>>, ObservableSource<CommonResponse<List<HaitaoActivity>>>>() {
                    @Override
                    public ObservableSource<CommonResponse<List<HaitaoActivity>>> apply(CommonResponse<List<HaitaoDeal>> listCommonResponse) throws Exception {
                        if (!mHaitaoDealList.isEmpty()) mHaitaoDealList.clear();
                        if (listCommonResponse != null && listCommonResponse.getData() != null)
                            mHaitaoDealList.addAll(listCommonResponse.getData());
                        return HttpMethods.getInstance().createBizService(OverseaGoodService.class).activites(mToken, "1", "5", "json");
                    }
                })
                .flatMap(new Function<CommonResponse<List<HaitaoActivity>>, ObservableSource<CommonResponse<HomeImg>>>() {
                    @Override
                    public ObservableSource<CommonResponse<HomeImg>> apply(CommonResponse<List<HaitaoActivity>> commonResponse) throws Exception {
                        // On any code other than 200, the activity list keeps what it held before,
                        // which is empty after clearData.
                        if (commonResponse != null && commonResponse.getCode() == 200) {
                            if (!mHaitaoActivityList.isEmpty()) mHaitaoActivityList.clear();
                            if (commonResponse != null
                                    && commonResponse.getData() != null)
                                mHaitaoActivityList.addAll(commonResponse.getData());
                        }
                        return HttpMethods.getInstance().createBizService(UserService.class).homeImg(mToken, "json");
                    }
                })
                .flatMap(new Function<CommonResponse<HomeImg>, ObservableSource<CommonResponse<Map<String, String>>>>() {
                    @Override
                    public ObservableSource<CommonResponse<Map<String, String>>> apply(CommonResponse<HomeImg> homeImgResponse) throws Exception {
                        // The three home image values are saved under separate preference keys,
                        // where other screens can read them without a request.
                        HomeImg homeImgData = homeImgResponse.getData();
                        if (homeImgData != null) {
                            SPUtils.put(MainFragment.this.getActivity(), "home_left_img", homeImgData.getMpicLeft());
                            SPUtils.put(MainFragment.this.getActivity(), "home_right_img", homeImgData.getMpicRight());
                            SPUtils.put(MainFragment.this.getActivity(), "home_bottom_img", homeImgData.getMpicBottom());
                        }
                        return HttpMethods.getInstance().createBizService(UserService.class).couponCharacter(mToken, "json");
                    }
                })
                .map(new Function<CommonResponse<Map<String, String>>, String>() {
                    @Override
                    public String apply(CommonResponse<Map<String, String>> characterResponse) throws Exception {
                        // Reduces the last response to "success" or "failed". onNext ignores this
                        // value, so either result ends in onComplete. Only a thrown error reaches
                        // onError.
                        if (characterResponse != null && characterResponse.getCode() == 200) {
                            if (characterResponse.getData() != null
                                    && characterResponse.getData().containsKey("character"))
                                SPUtils.put(MainFragment.this.getActivity(), "search_coupon_character", characterResponse.getData().get("character"));
                            return "success";
                        } else
                            return "failed";
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeping the Disposable lets onDestroy cancel the chain so callbacks do
                        // not fire after the fragment is gone.
                        mRefreshDisposable = d;
                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, the adapter still gets the lists filled so far. For example,
                        // if the deals request fails, merchants and coupons show while deals and
                        // activities stay empty.
                        e.printStackTrace();
                        mSwipeRefreshLayout.setRefreshing(false);
                        mMainRecyclerAdapter.addList(mNavItemOptionList, mMerchantList, mCouponList, mHaitaoDealList, mHaitaoActivityList);
                        mMainRecyclerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete() {
                        // The lists are passed to the adapter and mIsInitData is set, so later
                        // onStart calls skip loading.
                        mSwipeRefreshLayout.setRefreshing(false);
                        mMainRecyclerAdapter.addList(mNavItemOptionList, mMerchantList, mCouponList, mHaitaoDealList, mHaitaoActivityList);
                        mIsInitData = true;
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the flag and cancelling the chain happen together, so a pending load cannot
        // mark data as loaded after destruction.
        this.mIsInitData = false;
        if (mRefreshDisposable != null) mRefreshDisposable.dispose();
    }

    @Override
    public void onRefresh() {
        // SwipeRefreshLayout already shows its own spinner for the gesture that triggered this, so
        // no posted setRefreshing is needed before refetching.
        initDataArr();
        refreshData();
    }

    @Override
    public void onItemClick(int groupPosition, int childPosition) {
        Intent intent = null;
        // item view types of MainRecyclerAdapter
        switch (mMainRecyclerAdapter.getItemViewType(groupPosition)) {
            case MainRecyclerAdapter.SEARCH_VIEW_TYPE:
                Intent searchIntent = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class);
                // Every YxehtFragmentShowActivity launch passes "fragment_show_type" to choose
                // which screen that activity shows.
                searchIntent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_SEARCH_VIEW);
                startActivity(searchIntent);
                break;
            case MainRecyclerAdapter.MERCHANT_AND_GOOD_NAV_VIEW_TYPE:
                // Within the navigation row, childPosition is the index into mNavItemOptionList.
                topNavBarClick(childPosition);
                break;
            case MainRecyclerAdapter.HOT_DEAL_VIEW_TYPE:
                HaitaoDeal haitaoDeal = mHaitaoDealList.get(childPosition);
                Intent haitaoDealIntent = new Intent(YxeApplication.getInstance(), HaitaoDealDetailActivity.class);
                haitaoDealIntent.putExtra("haitao_deal_id", haitaoDeal.getId());
                haitaoDealIntent.putExtra("haitao_deal_title", haitaoDeal.getName());
                startActivity(haitaoDealIntent);
                break;
            case MainRecyclerAdapter.HOT_COUPON_VIEW_TYPE:
                Coupon coupon = mCouponList.get(childPosition);
                Intent couponIntent = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class);
                couponIntent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_COUPON_DETAIL);
                couponIntent.putExtra("coupon_good_id", coupon.getId());
                couponIntent.putExtra("coupon_shop_icon_url", coupon.getMerchantImg());
                startActivity(couponIntent);
                break;
            case MainRecyclerAdapter.HOT_MERCHANT_VIEW_TYPE:
                Merchant merchant = mMerchantList.get(childPosition);
                Bundle bundle = new Bundle();
                // The merchant id is converted to a string because MerchantActivity reads these
                // details from a bundle of strings.
                bundle.putString("merchant_id", String.valueOf(merchant.getId()));
                bundle.putString("merchant_name", merchant.getShowName());
                bundle.putString("merchant_country", merchant.getCountry());
                bundle.putString("merchant_per", merchant.getPer());
                bundle.putString("merchant_logo_path", merchant.getPath());
                intent = new Intent(YxeApplication.getInstance(), MerchantActivity.class);
                intent.putExtras(bundle);
                break;
            case MainRecyclerAdapter.HEAD_HOT_MERCHANT_VIEW_TYPE:
                Intent merchantListShow = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class);
                merchantListShow.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_MERCHANT_LIST);
                startActivity(merchantListShow);
                break;
            case MainRecyclerAdapter.HEAD_HOT_COUPON_VIEW_TYPE:
                Intent couponSearchShow = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class);
                couponSearchShow.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_COUPON_SEARCH);
                startActivity(couponSearchShow);
                break;
            case MainRecyclerAdapter.HEAD_HOT_DEAL_VIEW_TYPE:
                Intent haitaoDealShow = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class);
                haitaoDealShow.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_HAITAO_DEAL_LIST);
                startActivity(haitaoDealShow);
                break;
            case MainRecyclerAdapter.HEAD_OVERSEA_ACTIVITY_VIEW_TYPE:
                Intent activityShow = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class);
                activityShow.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_HAITAO_ACTIVITY_LIST);
                startActivity(activityShow);
                break;
            case MainRecyclerAdapter.BIZ_COOPERATION_VIEW_TYPE:
                // Taps on this section are accepted but do nothing.
                break;
            case MainRecyclerAdapter.OVERSEA_BUY_ACTIVIES_VIEW_TYPE:
                // Activities open the same detail screen as deals, reusing the deal id and title
                // keys. The extra "is_activity" of 1 is the only thing that sets this launch apart
                // from a deal launch.
                HaitaoActivity haitaoActivity = mHaitaoActivityList.get(childPosition);
                Intent haitaoActivityIntent = new Intent(YxeApplication.getInstance(), HaitaoDealDetailActivity.class);
                haitaoActivityIntent.putExtra("haitao_deal_id", haitaoActivity.getId());
                haitaoActivityIntent.putExtra("haitao_deal_title", haitaoActivity.getTitle());
                haitaoActivityIntent.putExtra("is_activity", 1);
                startActivity(haitaoActivityIntent);
                break;
            default:
                // Any view type not handled above shows a short toast instead of navigating.
                T.showShort(getApp(), "未知操作...");
                break;
        }
        // Launches only the intent set by the hot merchant branch. Every other branch either
        // started its own activity already or left intent null.
        if (intent != null) startActivity(intent);
    }

    @Override
    public void onItemLongClick(int groupPosition, int childPosition) {

    }

    /**
     * Indices 0 to 3 are the local shortcuts added by initNavMenuList, and each opens a list
     * screen. Any higher index is a merchant taken from the index request. For example, which = 5
     * is the second remote entry, and it opens MerchantActivity with that entry's id and image
     * path.
     */
    void topNavBarClick(int which) {
        Intent intent = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class);
        switch (which) {
            case 0:
                intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_COUPON_SEARCH);
                break;
            case 1:
                intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_HAITAO_ACTIVITY_LIST);
                break;
            case 2:
                intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_MERCHANT_LIST);
                break;
            case 3:
                intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_HAITAO_DEAL_LIST);
                break;
            default:
                Bundle bundle = new Bundle();
                bundle.putString("merchant_id", mNavItemOptionList.get(which).getId());
                bundle.putString("merchant_logo_path", mNavItemOptionList.get(which).getImagePath());
                // This replaces the intent created above, so a merchant shortcut opens
                // MerchantActivity instead of YxehtFragmentShowActivity.
                intent = new Intent(YxeApplication.getInstance(), MerchantActivity.class);
                intent.putExtras(bundle);
                break;
        }
        if (intent != null) startActivity(intent);
    }
}
