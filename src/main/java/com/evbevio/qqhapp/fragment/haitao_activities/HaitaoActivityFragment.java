/*
 * Shows a one-item-per-row list of overseas activities, loaded 30 at a time from the activites
 * service call and extended as the user scrolls to the end. loadData is the single entry point. A
 * page "1" load from onStart cancels any request in flight and clears everything, while later
 * pages come from the scroll listener using mPageNo. Each response is gathered into a per-request
 * list and, on completion, appended to mHaitaoActivityList and to the adapter together, so click
 * positions index the same items. Clicking an item opens the detail screen with its id and title.
 */
package com.evbevio.qqhapp.fragment.haitao_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.activities.HaitaoDealDetailActivity;
import com.evbevio.qqhapp.adapter.NormalRecyclerAdapter;
import com.evbevio.qqhapp.adapter.SingleRecyclerAdapter;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.HaitaoActivity;
import com.evbevio.qqhapp.service.OverseaGoodService;
import com.evbevio.qqhapp.utils.L;
import com.evbevio.qqhapp.utils.SPUtils;
import com.evbevio.qqhapp.view.MixItemDecoration;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HaitaoActivityFragment extends BaseFragment implements NormalRecyclerAdapter.OnItemClickListener {
    public static final String TAG = "HaitaoActivityFragment";
    private RecyclerView mRecyclerView;
    private NormalRecyclerAdapter mNormalRecyclerAdapter;
    /**
     * Next page for scroll loading. It only advances after a full page of 30, and a page "1" load
     * sets it back to 1.
     */
    private int mPageNo = 1;
    /**
     * Set when a page returns fewer than 30 items, so scrolling to the end asks for nothing more.
     */
    private boolean isNoMore = false;
    /**
     * The page request in flight, if any. No scroll load starts while it runs, and a page "1" load
     * cancels it.
     */
    private Disposable mDisposable;
    /**
     * Every activity loaded since the last page "1" load, in order. onItemClick reads from it by
     * position.
     */
    private List<HaitaoActivity> mHaitaoActivityList;

    public static HaitaoActivityFragment newInstance() {
        HaitaoActivityFragment f = new HaitaoActivityFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.haitao_activitylist_layout, container, false);

        mHaitaoActivityList = new ArrayList<>();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.haitao_activity_listview);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // Both branches return the full span count, so each item fills a whole row of the 2-column
        // grid.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanCount = gridLayoutManager.getSpanCount();
                int itemViewType = mRecyclerView.getAdapter().getItemViewType(position);
                switch (itemViewType) {
                    case SingleRecyclerAdapter.FOOTER_VIEW_TYPE:
                        return gridLayoutManager.getSpanCount();
                    default:
                        return spanCount;
                }
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // Requests mPageNo when scrolling stops with the last item visible, unless a short page
        // has ended paging.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mNormalRecyclerAdapter.getItemCount() && !isNoMore) {
                    mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.LOADING_MORE);
                    loadData(null, String.valueOf(mPageNo));
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((GridLayoutManager)mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        mNormalRecyclerAdapter = new NormalRecyclerAdapter(getActivity());
        mNormalRecyclerAdapter.setOnItemClickListener(this);
        mRecyclerView.addItemDecoration(new MixItemDecoration());
        mRecyclerView.setAdapter(mNormalRecyclerAdapter);
        view.findViewById(R.id.haitao_activitylist_to_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.scrollToPosition(0);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        L.d(TAG, "------------->onStart");
        // Each start reloads from the first page, dropping whatever was shown before.
        loadData(null, "1");
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d(TAG, "-------------->onResume");
    }

    @Override
    public void refreshUI() {
    }

    /**
     * Page "1" resets state first, and any other page returns at once while an earlier request is
     * still running. The request runs on an IO thread, and the Observer handles results on the
     * main thread.
     */
    private void loadData(String categoryId, final String pageNo) {
        String token = (String) SPUtils.get(getActivity(), "sp_key_token", null);
        if ("1".equals(pageNo)) {
            if (mDisposable != null) {
                mDisposable.dispose();
            }
            mPageNo = 1;
            mHaitaoActivityList.clear();
            mNormalRecyclerAdapter.clear();
            mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.PULLUP_LOAD_MORE);
        } else if (mDisposable != null && !mDisposable.isDisposed()) {
            return;
        }

        // Collects this request's items apart from the shared list, so only the new page is added
        // to the adapter.
        final List<HaitaoActivity> haitaoActivityList = new ArrayList<>();
        HttpMethods.getInstance()
                .createBizService(OverseaGoodService.class)
                .activites(token, pageNo, "30", "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<List<HaitaoActivity>>>() {
            private Disposable disposable;
            @Override
            public void onSubscribe(Disposable d) {
                L.d(TAG, "onSubscribe#main page get haitaoActivities");
                disposable = d;
                // Kept as the in-flight request, so a later page "1" load can cancel it and scroll
                // loads can wait for it.
                mDisposable = d;
            }

            @Override
            public void onNext(CommonResponse<List<HaitaoActivity>> response) {
                L.d(TAG, "onNext#main page get haitaoActivities");
                // A null response, a code other than 200 or null data adds nothing. onComplete
                // then sees an empty page, which ends paging.
                if (response != null && 200 == response.getCode()) {
                    if (response.getData() != null) {
                        haitaoActivityList.addAll(response.getData());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only logs, so mPageNo, isNoMore and the footer status are left unchanged.
                L.e(TAG, "onError#main page get haitaoActivities failed, cause by ["
                        + e.getLocalizedMessage() + "]");
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                L.i(TAG, "onComplete#main page get haitaoActivities complete...");
                mHaitaoActivityList.addAll(haitaoActivityList);
                // The activity list goes in the adapter's last argument, and the other item lists
                // are passed as null.
                mNormalRecyclerAdapter.addFooterItemList(null, null, null, null, haitaoActivityList);
                // Only exactly 30 items advance the page. A page of 29 keeps mPageNo as it is and
                // ends paging.
                isNoMore = haitaoActivityList.size() != 30;
                if (haitaoActivityList != null && haitaoActivityList.size() == 30) {
                    mPageNo += 1;
                }
            }
        });
    }

    @Override
    public void onItemClick(int position, int adapterPosition) {
        // position indexes mHaitaoActivityList directly, which matches the adapter because both
        // receive each page in the same order.
        HaitaoActivity haitaoActivity = mHaitaoActivityList.get(position);
        Intent intent = new Intent(YxeApplication.getInstance(), HaitaoDealDetailActivity.class);
        intent.putExtra("haitao_deal_id", haitaoActivity.getId());
        intent.putExtra("haitao_deal_title", haitaoActivity.getTitle());
        // Uses the same extras as a deal, plus is_activity set to 1.
        intent.putExtra("is_activity", 1);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int position, int adapterPosition) {

    }
}
