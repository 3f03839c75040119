/*
 * Lists the people the user has invited in a single-column list, and opens the
 * invite-for-registration screen when the logo is tapped. refreshData fetches the full invitation
 * list on an IO thread. On the main thread, that list then replaces both mInvitedPeopleList and
 * the adapter's items. The fetch runs on every onStart and again whenever scrolling stops at the
 * last item. A failed request only marks the adapter as having nothing more to load and leaves the
 * current items in place.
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
import android.widget.Toast;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.activities.YxehtFragmentShowActivity;
import com.evbevio.qqhapp.adapter.NormalRecyclerAdapter;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.InvitedPeople;
import com.evbevio.qqhapp.service.UserService;
import com.evbevio.qqhapp.view.MixItemDecoration;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyInviteRecordFragment extends BaseFragment implements NormalRecyclerAdapter.OnItemClickListener {
    public static final String TAG = "MyInviteRecordFragment";

    private RecyclerView mRecyclerView;
    private NormalRecyclerAdapter mNormalRecyclerAdapter;
    /**
     * Holds the same items that the last completed request gave to the adapter.
     */
    private List<InvitedPeople> mInvitedPeopleList;

    public static MyInviteRecordFragment newInstance() {
        MyInviteRecordFragment fragment = new MyInviteRecordFragment();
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_invite_record_list, container, false);
        // Tapping the logo opens the invite-for-registration screen in the shared fragment host
        // activity.
        view.findViewById(R.id.my_invite_record_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), YxehtFragmentShowActivity.class);
                intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_INVITE_FOR_REGIST);
                startActivity(intent);
            }
        });
        mInvitedPeopleList = new ArrayList<>();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_invite_record_recycler_view);

        // One column, with every item one span wide, gives a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Last visible adapter position, kept current by onScrolled for the idle check below.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // At the end of the list the whole list is fetched again and replaces the items
                // already shown. Status 1 is set before the request and status 2 on failure.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == mNormalRecyclerAdapter.getItemCount()) {
                    mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.LOADING_MORE);
                    refreshData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager =
                        (GridLayoutManager) mRecyclerView.getLayoutManager();
                // With 8 items, position 7 here makes the idle check true, since 7 + 1 == 8.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

        mNormalRecyclerAdapter = new NormalRecyclerAdapter(getActivity());
        mNormalRecyclerAdapter.setOnItemClickListener(this);
        mNormalRecyclerAdapter.needShowTitle(true);
        mRecyclerView.addItemDecoration(new MixItemDecoration());
        mRecyclerView.setAdapter(mNormalRecyclerAdapter);

        return view;
    }

    private void refreshData() {
        // Without a token nothing is requested; a toast asks for a new login and the hosting
        // activity is closed.
        if (TextUtils.isEmpty(mToken)) {
            Toast.makeText(getApp(), "token失效, 请重新登录!", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        // Collects only this request's items, so each call shows just its own result.
        final List<InvitedPeople> invitedPeopleList = new ArrayList<>();
        HttpMethods.getInstance().createBizService(UserService.class)
                .myInvitation(mToken, "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<List<InvitedPeople>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CommonResponse<List<InvitedPeople>> response) {
                        // Only a response with code 200 and non-null data adds items; any other
                        // response leaves the list empty, so onComplete then empties what was
                        // shown.
                        if (response != null && 200 == response.getCode() && response.getData() != null) {
                            invitedPeopleList.addAll(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After onError, RxJava does not call onComplete, so the previous items
                        // remain on screen.
                        mNormalRecyclerAdapter.changeMoreStatus(NormalRecyclerAdapter.NO_LOAD_MORE);
                    }

                    @Override
                    public void onComplete() {
                        // The field list and the adapter are both replaced by the same items, in
                        // the same order.
                        mInvitedPeopleList.clear();
                        mInvitedPeopleList.addAll(invitedPeopleList);
                        mNormalRecyclerAdapter.addInvitePeople(invitedPeopleList, true);
                    }
                });
    }

    /**
     * Fetches again on every start, so returning to this screen reloads the invitations.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshData();
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(int index, int childIndex) {

    }

    @Override
    public void onItemLongClick(int index, int childIndex) {

    }
}
