/*
 * Shows a two-column grid of overseas deals with eight top items above them, filled page by page
 * from three chained service calls and reset on pull-to-refresh and on stop. Each load runs
 * refreshData, which fetches the top eight, then today's deal count, then one page of 30 deals on
 * an IO thread, and hands the results to NormalRecyclerAdapter on the main thread. mPageNo,
 * isNoMore and mDisposable are shared by the scroll listener, onStart, onRefresh and onStop, and a
 * load only starts when no request is in flight and paging has not ended. Clicks map an adapter
 * position back to the top-eight or deal list to open the detail screen.
 */
package com.evbevio.qqhapp.fragment.deal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.activities.HaitaoDealDetailActivity;
import com.evbevio.qqhapp.adapter.NormalRecyclerAdapter;
import com.evbevio.qqhapp.adapter.SingleRecyclerAdapter;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.CountToday;
import com.evbevio.qqhapp.model.HaitaoDeal;
import com.evbevio.qqhapp.model.TopEight;
import com.evbevio.qqhapp.service.OverseaGoodService;
import com.evbevio.qqhapp.utils.L;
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
import java.util.Random;

public class HaitaoDealListFragment extends BaseFragment implements
		NormalRecyclerAdapter.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	public static final String TAG = "HaitaoDealListFragment";
	private RecyclerView mRecyclerView;
	private NormalRecyclerAdapter mNormalRecyclerAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Next deals page to request. It starts at 1 and advances only after a page of exactly 30, and
	 * onStop and onRefresh set it back to 1.
	 */
	private int mPageNo = 1;
	/**
	 * Every deal loaded since the last reset, in page order. onItemClick reads from it by
	 * position.
	 */
	private List<HaitaoDeal> mHaitaoDealList;
	private List<TopEight> mTopEightList;
	/**
	 * Set once a page returns other than 30 deals. loadMoreData then only marks the footer as
	 * having no more data.
	 */
	private boolean isNoMore = false;
	/**
	 * Text given to the adapter: today's count, "0" if the count response has no data, or "-1" if
	 * that response is null or not code 200.
	 */
	private String dealCountToday;
	/**
	 * The page request in flight, if any. No second one starts while it runs, and onRefresh and
	 * onStop cancel it.
	 */
	private Disposable mDisposable;

	public static HaitaoDealListFragment newInstance() {
		HaitaoDealListFragment f = new HaitaoDealListFragment();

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
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_haitao_deallist,
				container, false);
		mTopEightList = new ArrayList<>();
		mHaitaoDealList = new ArrayList<>();
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.haitaodeal_swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mRecyclerView = (RecyclerView) view
				.findViewById(R.id.haitao_deallist_recyclerview);

		final GridLayoutManager gridLayoutManager = new GridLayoutManager(
				getActivity(), 2);
		gridLayoutManager
				.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						// Deals and the footer take both columns and a top-eight item takes one, so
						// top-eight items sit two per row. Any other type takes the full span count.
						int spanCount = gridLayoutManager.getSpanCount();
						int itemViewType = mRecyclerView.getAdapter()
								.getItemViewType(position);
						switch (itemViewType) {
						case SingleRecyclerAdapter.HOT_DEAL_VIEW_TYPE:
						case SingleRecyclerAdapter.FOOTER_VIEW_TYPE:
							return 2;
						case SingleRecyclerAdapter.TOP_8_VIEW_TYPE:
							return 1;
						default:
							return spanCount;
						}
					}
				});
		mRecyclerView.setLayoutManager(gridLayoutManager);
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			int lastVisibleItem;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Loads the next page when scrolling stops with the last adapter item in view.
				// lastVisibleItem comes from onScrolled below, and loadMoreData itself skips the
				// request if one is still running.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& lastVisibleItem + 1 == mNormalRecyclerAdapter
								.getItemCount()) {
					mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.LOADING_MORE);
					loadMoreData();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastVisibleItem = ((GridLayoutManager) mRecyclerView
						.getLayoutManager()).findLastVisibleItemPosition();
			}
		});
		mNormalRecyclerAdapter = new NormalRecyclerAdapter(getActivity());
		mNormalRecyclerAdapter.setOnItemClickListener(this);
		mNormalRecyclerAdapter.needShowTitle(true);
		mRecyclerView.addItemDecoration(new MixItemDecoration());
		mRecyclerView.setAdapter(mNormalRecyclerAdapter);

		view.findViewById(R.id.haitao_deallist_to_top).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mRecyclerView.scrollToPosition(0);
					}
				});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		L.d(TAG, "-------------->onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		L.d(TAG, "------------->onStart");
		// Posted to the layout's queue, so the spinner is switched on after this method returns
		// rather than during it.
		mSwipeRefreshLayout.post(
				new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(true);
					}
				}
		);
		// Each start fetches from mPageNo, which onStop has set back to 1 after clearing the rows.
		mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.NO_LOAD_MORE);
		loadMoreData();
	}

	@Override
	public void refreshUI() {
	}

	/**
	 * Runs one page load as a chain: topEightGood for 8 items, then countToday, then deals for
	 * page mPageNo with 30 per page, each started after the previous one responds, all on an IO
	 * thread. This page's deals are collected in haitaoDealList for the adapter and also appended
	 * to mHaitaoDealList. The Observer on the main thread only updates the UI in onComplete, so a
	 * failure anywhere in the chain just stops the spinner.
	 */
	private void refreshData() {
		final List<HaitaoDeal> haitaoDealList = new ArrayList<>();
		final String token = (String) SPUtils.get(getActivity(), "sp_key_token", null);
		HttpMethods.getInstance()
				.createBizService(OverseaGoodService.class)
				.topEightGood(token, "8", "json")
				.flatMap(new Function<CommonResponse<List<TopEight>>, ObservableSource<CommonResponse<CountToday>>>() {
					@Override
					public ObservableSource<CommonResponse<CountToday>> apply(CommonResponse<List<TopEight>> commonResponse) throws Exception {
						// The top-eight list is replaced on each page load, not appended to, so it
						// holds the latest response. A null data field leaves it empty.
						mTopEightList.clear();
						if (commonResponse.getData() != null) {
							mTopEightList.addAll(commonResponse.getData());
						}
						return HttpMethods.getInstance().createBizService(OverseaGoodService.class).countToday("json");
					}
				})
				.flatMap(new Function<CommonResponse<CountToday>, ObservableSource<CommonResponse<List<HaitaoDeal>>>>() {
					@Override
					public ObservableSource<CommonResponse<List<HaitaoDeal>>> apply(CommonResponse<CountToday> commonResponse) throws Exception {
						// A non-200 count response does not stop the chain. The deals request
						// still runs, with the count marked as "-1".
						if (commonResponse != null && commonResponse.getCode() == 200) {
							if (commonResponse.getData() != null) {
								dealCountToday = String.valueOf(commonResponse.getData().getCount());
							} else {
								dealCountToday = "0";
							}
						} else {
							dealCountToday = "-1";
						}
						// The token is read again here, at the moment the deals request is built.
						final String extraToken = (String) SPUtils.get(getActivity(), "sp_key_token", null);
						return HttpMethods.getInstance()
							.createBizService(OverseaGoodService.class)
							.deals(extraToken, String.valueOf(mPageNo), "30", "json");
					}
				})
				.map(new Function<CommonResponse<List<HaitaoDeal>>, String>() {
					@Override
					public String apply(CommonResponse<List<HaitaoDeal>> listCommonResponse) throws Exception {
						String successStr = "failed";
						// A null or non-200 deals response adds nothing, so onComplete sees an
						// empty page.
						if (listCommonResponse != null && listCommonResponse.getCode() == 200) {
							mHaitaoDealList.addAll(listCommonResponse.getData());
							haitaoDealList.addAll(listCommonResponse.getData());
							successStr = "success";
						}
						return successStr;
					}
				}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>() {
					@Override
					public void onSubscribe(Disposable d) {
						mDisposable = d;
					}

					@Override
					public void onNext(String successStr) {
						L.d(TAG, "onNext, result is [" + successStr + "]");
					}

					@Override
					public void onError(Throwable e) {
						// On error the rows, mPageNo and isNoMore stay as they were, so the next
						// load asks for the same page.
						mSwipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onComplete() {
						mSwipeRefreshLayout.setRefreshing(false);
						mNormalRecyclerAdapter.setDealCountToday(dealCountToday);
						// Only this page's deals go to the adapter, together with the whole
						// top-eight list.
						mNormalRecyclerAdapter.addFooterItemList(null, null, haitaoDealList, mTopEightList, null);
						// An empty page marks the footer as having no more data.
						if (haitaoDealList == null || haitaoDealList.size() == 0) {
							mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.NO_MORE_DATA);
						}
						if (haitaoDealList != null) {
							// Example: 30 deals move mPageNo from 1 to 2. 12 deals leave it at 1
							// and set isNoMore, which stops later loads until a reset.
							if (haitaoDealList.size() == 30) {
								mPageNo++;
							} else {
								isNoMore = true;
							}
						}
					}
				});
	}

	private void loadMoreData() {
		// Entry point for every page load. Once paging has ended it only updates the footer.
		// Otherwise it starts refreshData unless an earlier request has not yet been disposed.
		if (isNoMore) {
			mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.NO_MORE_DATA);
		} else if (mDisposable == null || mDisposable.isDisposed()) {
			refreshData();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the page in flight, drops the loaded rows and resets paging, so the next onStart
		// begins again at page 1.
		if (mDisposable != null) {
			mDisposable.dispose();
		}
		mHaitaoDealList.clear();
		mNormalRecyclerAdapter.clear();
		mPageNo = 1;
		isNoMore = false;
	}

	@Override
	public void onItemClick(int position, int adapterPosition) {
		// position indexes mTopEightList or mHaitaoDealList, picked by the view type at
		// adapterPosition. Other types leave id null.
		int itemViewType = mNormalRecyclerAdapter.getItemViewType(adapterPosition);
		String id = null, title = null;
		try {
			switch (itemViewType) {
				case SingleRecyclerAdapter.TOP_8_VIEW_TYPE: {
					TopEight topEight = mTopEightList.get(position);
					id = topEight.getId();
					title = topEight.getName();
					break;
				}
				case SingleRecyclerAdapter.HOT_DEAL_VIEW_TYPE:
					HaitaoDeal haitaoDeal = mHaitaoDealList.get(position);
					id = haitaoDeal.getId();
					title = haitaoDeal.getName();
					break;

			}
			// A null or empty id opens nothing and shows a short toast instead.
			if (!TextUtils.isEmpty(id)) {
				Intent intent = new Intent(getActivity(), HaitaoDealDetailActivity.class);
				intent.putExtra("haitao_deal_id", id);
				intent.putExtra("haitao_deal_title", title);

				getActivity().startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "无效商品!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any exception here, such as a position outside its list, is caught and shown as a
			// toast with the position and both list sizes.
			e.printStackTrace();
			T.showShort(getActivity(),
				"position:" + position + ", haitaoDeal:" + mHaitaoDealList.size() + ", top8:" + mTopEightList.size());
		}
	}

	@Override
	public void onItemLongClick(int position, int adapterPosition) {

	}

	// True when a random number in [0, 99) falls below weight.
	private boolean getChance(int weight) {
		Random random = new Random();
		int number = random.nextInt(99);
		return number < weight && number >= 0;
	}

	@Override
	public void onRefresh() {
		// Cancels the page in flight and clears both lists and the adapter before reloading, so
		// page 1 is not added after the old rows.
		if (mDisposable != null) {
			mDisposable.dispose();
		}
		mHaitaoDealList.clear();
		mTopEightList.clear();
		mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.NO_LOAD_MORE);
		mNormalRecyclerAdapter.clear();
		mPageNo = 1;
		isNoMore = false;
		loadMoreData();
	}
}
