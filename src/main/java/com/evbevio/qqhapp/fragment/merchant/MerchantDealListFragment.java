/*
 * Lists a merchant's deals page by page in a single-column RecyclerView and opens a deal's detail
 * screen when one is tapped. Each onStart resets paging, clears the adapter and the backing list,
 * and calls loadMoreData, which either fetches page mPageNo or marks the footer as finished. When
 * scrolling stops on the last item, loadMoreData runs again. loadData fetches pages of 30 on an IO
 * thread and gathers the items; only in onComplete does it append them to both mHaitaoDealList and
 * the adapter, in the same order, so a tap position indexes the backing list. onStop cancels the
 * pending request and resets paging.
 */
package com.evbevio.qqhapp.fragment.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.activities.HaitaoDealDetailActivity;
import com.evbevio.qqhapp.adapter.NormalRecyclerAdapter;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.HaitaoDeal;
import com.evbevio.qqhapp.service.MerchantService;
import com.evbevio.qqhapp.utils.L;
import com.evbevio.qqhapp.view.MixItemDecoration;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MerchantDealListFragment extends BaseFragment implements NormalRecyclerAdapter
        .OnItemClickListener {
    private static  final String TAG = MerchantDealListFragment.class.getSimpleName();
    private View mRootView;
    private String mMerchantId;

    private TextView mNoDealTipTV;
    private NormalRecyclerAdapter mNormalRecyclerAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Backing list kept in the same order as the adapter's items; onItemClick indexes it by
     * position.
     */
    private List<HaitaoDeal> mHaitaoDealList;


    /**
     * Next page to request, starting at 1; it is increased only after a full page of 30 arrives.
     */
    private int mPageNo = 1;
    /**
     * Set once a page comes back shorter than 30; loadMoreData then shows the no-more footer
     * instead of fetching.
     */
    private boolean isNoMore = false;
    /**
     * The page request in flight, if any. It is disposed in onStop, since onStart loads again.
     */
    private Disposable mDisposable;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.merchant_deal_in_detail_layout, container, false);

        mHaitaoDealList = new ArrayList<HaitaoDeal>();

        mNoDealTipTV = (TextView) mRootView.findViewById(R.id.merchant_has_no_deal);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.merchant_deal_in_detail_list);
        // One span, with every item spanning 1, makes the grid lay out as a plain vertical list.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll step so the idle check below knows where scrolling stopped.
            int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // More is loaded only when scrolling comes to rest with the final adapter item
                // visible; for example, an item count of 31 needs last visible position 30.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == mNormalRecyclerAdapter.getItemCount()) {
                    mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.LOADING_MORE);

                    loadMoreData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((GridLayoutManager)mRecyclerView.getLayoutManager())
                        .findLastVisibleItemPosition();
            }
        });

        mNormalRecyclerAdapter = new NormalRecyclerAdapter(getActivity());
        mNormalRecyclerAdapter.setOnItemClickListener(this);
        mRecyclerView.addItemDecoration(new MixItemDecoration());
        mRecyclerView.setAdapter(mNormalRecyclerAdapter);

        // The to-top button jumps straight back to the first deal.
        mRootView.findViewById(R.id.haitao_merchant_deallist_to_top).setOnClickListener(new
                View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerView.scrollToPosition(0);
            }
        });

        return mRootView;
    }

    @Override
    public void refreshUI() {
    }

    /**
     * pageNo is sent as text together with a page size of "30", the same size the full-page check
     * in onComplete tests against.
     */
    private void loadData(final String pageNo) {
        final Bundle arguments = getArguments();
        // The merchant id is read from the Bundle given to newInstance on every request; a null
        // arguments Bundle would throw here.
        mMerchantId = arguments.getString(MerchantFragment.KEY_MERCHANT_ID);
        // Collects only this page's items; they reach the UI in onComplete, so an error before
        // completion leaves the shown list unchanged.
        final List<HaitaoDeal> haitaoDealList = new ArrayList<>();
        HttpMethods.getInstance();
        HttpMethods.createBizService(MerchantService.class)
                .merchantDeals(mMerchantId, pageNo, "30", "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<List<HaitaoDeal>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        L.d(TAG, "onSubscribe#main page get haitaoDeals");
                        // Stored so loadMoreData can skip a second request while this one runs,
                        // and so onStop can cancel it.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(CommonResponse<List<HaitaoDeal>> haitaoDealCommonResponse) {
                        L.d(TAG, "onNext#main page get haitaoDeals");
                        // Only a response with code 200 and non-null data adds items; anything
                        // else leaves this page empty.
                        if (haitaoDealCommonResponse != null &&
                                200 == haitaoDealCommonResponse.getCode().intValue() &&
                                haitaoDealCommonResponse.getData() != null) {
                            haitaoDealList.addAll(haitaoDealCommonResponse.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only logs; the list, the page number and the footer status stay as they
                        // were.
                        L.e(TAG, "onError#main page get haitaoDeals failed, cause by [" +
                                e.getLocalizedMessage() + "]");
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        L.i(TAG, "onComplete#main page get haitaoDeals complete...");
                        mHaitaoDealList.addAll(haitaoDealList);
                        // The size check is on the accumulated list, so a later empty page still
                        // lands here, adds nothing and sets isNoMore.
                        if (haitaoDealList != null && mHaitaoDealList.size() > 0) {
                            mNoDealTipTV.setVisibility(View.GONE);
                            // A page of 30 moves mPageNo from 1 to 2; a page of 12 sets isNoMore
                            // so the next scroll shows the no-more footer.
                            mNormalRecyclerAdapter.addFooterItemList(null, null, haitaoDealList, null, null);
                            // a full page means there may be more to load
                            if (haitaoDealList != null &&
                                    haitaoDealList.size() == 30)
                                mPageNo++;
                            else
                                isNoMore = true;
                        }
                        else {
                            // Reached only when nothing has loaded at all, such as an empty or
                            // rejected first page; the tip then replaces the list.
                            mNoDealTipTV.setVisibility(ViewGroup.VISIBLE);
                            mRecyclerView.setVisibility(ViewGroup.GONE);
                        }
                        // Clears the loading footer that the scroll listener set before calling
                        // loadMoreData.
                        mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.NO_LOAD_MORE);
                    }
                });
    }

    /**
     * The single entry point for requests. It either marks the footer as finished or fetches
     * mPageNo, unless a request is still in flight (it is disposed once it ends).
     */
    private void loadMoreData() {
        if (isNoMore)
            mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.NO_MORE_DATA);
        else if (mDisposable == null || mDisposable.isDisposed())
            loadData(String.valueOf(mPageNo));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a pending page so its callbacks do not append to the list that onStart clears
        // next.
        if (mDisposable != null)
            mDisposable.dispose();
        // Paging is reset here and again in onStart, so the next start fetches from page 1.
        mPageNo = 1;
        isNoMore = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPageNo = 1;
        isNoMore = false;

        // The list is null only before onCreateView; after that, the adapter and the list are both
        // emptied so reloading page 1 does not duplicate items.
        if (mHaitaoDealList != null) {
            mNormalRecyclerAdapter.clear();
            mHaitaoDealList.clear();;
        }

        // With isNoMore just cleared, this fetches page 1 unless a request is still pending.
        loadMoreData();
    }

    @Override
    public void onItemClick(int position, int adapterPosition) {
        // position is used as an index into mHaitaoDealList, which relies on it matching the
        // adapter order.
        HaitaoDeal haitaoDeal = mHaitaoDealList.get(position);
        Intent intent = new Intent(getActivity(), HaitaoDealDetailActivity.class);
        // The detail screen receives the deal's id and name under these extra keys.
        intent.putExtra("haitao_deal_id", haitaoDeal.getId());
        intent.putExtra("haitao_deal_title", haitaoDeal.getName());
        getActivity().startActivity(intent);
    }

    @Override
    public void onItemLongClick(int position, int adapterPosition) {

    }

    /**
     * The Bundle must hold the merchant id under MerchantFragment.KEY_MERCHANT_ID, since loadData
     * reads it from there.
     */
    public static MerchantDealListFragment newInstance(Bundle bundle) {
        MerchantDealListFragment fragment = new MerchantDealListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

}
