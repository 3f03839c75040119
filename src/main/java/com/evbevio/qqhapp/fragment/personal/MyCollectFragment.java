/*
 * Shows the signed-in user's collected coupons in a two-column grid and opens a coupon's detail
 * screen when one is tapped. onStart, refreshUI and the end-of-list scroll each empty the local
 * state and then call refreshData. refreshData fetches the whole collection on an IO thread and
 * applies it on the main thread. mCollectCouponList and the adapter are both filled from the same
 * fetched list, so a click position from the adapter is looked up in mCollectCouponList. When
 * nothing comes back, the grid is hidden and the empty-state text is shown instead.
 */
package com.evbevio.qqhapp.fragment.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.activities.YxehtFragmentShowActivity;
import com.evbevio.qqhapp.adapter.SingleRecyclerAdapter;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CollectCoupon;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.service.UserService;
import com.evbevio.qqhapp.view.MixItemDecoration;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyCollectFragment extends BaseFragment implements SingleRecyclerAdapter.OnItemClickListener {
    public static final String TAG = "MyCollectFragment";

    private RecyclerView mRecyclerView;
    private SingleRecyclerAdapter mSingleRecyclerAdapter;
    /**
     * Text shown in place of the grid when there is no collected coupon or the fetch gave no
     * response.
     */
    private TextView mNoCollectTV;
    /**
     * Holds the same coupons, in the same order, as the adapter; onItemClick reads coupon ids from
     * it by position.
     */
    private List<CollectCoupon> mCollectCouponList;

    /**
     * An empty argument Bundle is attached, so getArguments() returns a bundle instead of null.
     */
    public static MyCollectFragment newInstance() {
        MyCollectFragment fragment = new MyCollectFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_collect_list, container, false);
        mCollectCouponList = new ArrayList<>();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_collect_recycler_view);
        // Two columns with every item one span wide, so items fill rows left to right: position 3
        // is the second cell of the second row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll event, so the idle check can tell whether the last item is
            // on screen.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires once scrolling stops with the last item visible: with 10 items the last
                // visible position must be 9, since 9 + 1 == 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == mSingleRecyclerAdapter.getItemCount()) {
                    mSingleRecyclerAdapter.changeMoreStatus(SingleRecyclerAdapter.LOADING_MORE);
                    // refreshData requests the full list rather than a next page, so the adapter
                    // and the list are emptied first; otherwise every coupon would be held twice.
                    mSingleRecyclerAdapter.clear();
                    mCollectCouponList.clear();
                    refreshData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager =
                        (GridLayoutManager) mRecyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

        // The listener above reads this field only when a scroll event arrives, and no scroll can
        // happen before the adapter is set here.
        mSingleRecyclerAdapter = new SingleRecyclerAdapter(getActivity(), SingleRecyclerAdapter.HOT_COUPON_VIEW_TYPE);
        mSingleRecyclerAdapter.setOnItemClickListener(this);
        mRecyclerView.addItemDecoration(new MixItemDecoration());

        mRecyclerView.setAdapter(mSingleRecyclerAdapter);

        mNoCollectTV = (TextView) view.findViewById(R.id.my_collect_has_no_deal);

        return view;
    }

    private void refreshData() {
        // Without a token no request is made: a toast asks the user to log in again and the
        // hosting activity is finished.
        if (TextUtils.isEmpty(mToken)) {
            Toast.makeText(getApp(), "token失效, 请重新登录!", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        final List<CollectCoupon> collectCouponList = new ArrayList<>();
        HttpMethods.getInstance().createBizService(UserService.class)
                .collect(mToken, null, "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<List<CollectCoupon>>>() {
                    // Keeps the last onNext value; onComplete decides what to show from it, so a
                    // stream that ends with no item takes the failure branch.
                    CommonResponse<List<CollectCoupon>> response;
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CommonResponse<List<CollectCoupon>> response) {
                        this.response = response;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // RxJava calls onComplete only when no error happened, so after a failure
                        // the grid and empty-state visibility stay as they were.
                        Toast.makeText(YxeApplication.getInstance(), "收藏列表获取失败, 请重试!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        if (response != null) {
                            // A null or empty data list counts as "no collections" rather than as
                            // a failure, so no toast is shown.
                            if (response.getData() != null && response.getData().size() != 0) {
                                collectCouponList.addAll(response.getData());
                                mCollectCouponList.addAll(collectCouponList);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mNoCollectTV.setVisibility(View.GONE);
                                mSingleRecyclerAdapter.addItemList(collectCouponList, true);
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                mNoCollectTV.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(YxeApplication.getInstance(), "收藏列表获取失败!", Toast.LENGTH_SHORT).show();
                            mRecyclerView.setVisibility(View.GONE);
                            mNoCollectTV.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * The list is emptied before the new fetch, so the fetched coupons do not follow the ones from
     * a previous start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mCollectCouponList == null) {
            mCollectCouponList = new ArrayList<>();
        } else {
            mCollectCouponList.clear();
        }
        refreshData();
    }

    /**
     * Unlike onStart, this also empties the adapter, so the grid and the list are rebuilt together
     * from the next response.
     */
    @Override
    public void refreshUI() {
        if (mCollectCouponList == null) {
            mCollectCouponList = new ArrayList<>();
        } else {
            mCollectCouponList.clear();
        }
        mSingleRecyclerAdapter.clear();
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(int index) {
        // index is an adapter position used directly on mCollectCouponList, which relies on both
        // holding the same coupons in the same order.
        String couponGoodId = mCollectCouponList.get(index).getId();
        if (TextUtils.isEmpty(couponGoodId)) {
            // An empty id shows a toast with the id in brackets and opens nothing.
            Toast.makeText(getContext(), "无效的商品id[" + couponGoodId + "]", Toast.LENGTH_SHORT).show();
        } else {
            // Opens the coupon detail screen, passing the show type and the coupon id as extras.
            Intent intent = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class);
            intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_COUPON_DETAIL);
            intent.putExtra("coupon_good_id", couponGoodId);
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(int index) {

    }
}
