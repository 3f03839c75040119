/*
 * Shows cash-withdrawal records in a zoomable table with its headers hidden. Each onStart creates
 * or clears the row list and then calls refreshData. refreshData checks the token inherited from
 * the base fragment and requests page mPageNo with 30 rows on an IO thread. Results are collected
 * on the main thread and, when the stream completes, each record becomes a table row and the whole
 * list goes to the table. Every subscription goes into one CompositeDisposable that onStop clears,
 * which cancels requests still in flight.
 */
package com.evbevio.qqhapp.fragment.personal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bin.david.form.core.SmartTable;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CheckCash;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.service.UserService;
import com.evbevio.qqhapp.tables.CheckCashInTable;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CheckCashFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = CheckCashFragment.class.getSimpleName();
    private SmartTable table;
    /**
     * Rows handed to the table; created on the first onStart and cleared on later ones, so it is
     * null before any start.
     */
    private List<CheckCashInTable> cashInTableList;

    /**
     * Page asked of the server; this class sets it to 1 and never changes it, so every request
     * fetches the first page.
     */
    private int mPageNo = 1;
    /**
     * Collects each in-flight request so that one clear in onStop cancels them all.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public static CheckCashFragment newInstance() {
        CheckCashFragment fragment = new CheckCashFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_cash, container, false);
        table = view.findViewById(R.id.check_cash_table);
        // Hiding the title and both sequence headers leaves only the record columns; zoom lets the
        // user scale the table.
        table.getConfig().setShowTableTitle(false);
        table.getConfig().setShowXSequence(false);
        table.getConfig().setShowYSequence(false);
        table.setZoom(true);
        return view;
    }

    private void refreshData() {
        // No request can be made without a token, so the user is told to log in again and the host
        // activity is closed.
        if (TextUtils.isEmpty(mToken)) {
            Toast.makeText(getApp(), "token失效, 请重新登录!", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        // Filled by onNext, possibly more than once, and turned into rows only in onComplete, so a
        // failed request adds nothing to the table.
        final List<CheckCash> cashList = new ArrayList<>();
        HttpMethods.getInstance()
                .createBizService(UserService.class)
                .checkCash(mToken, String.valueOf(mPageNo), "30", "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<List<CheckCash>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering here lets onStop dispose the request even before it answers.
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(CommonResponse<List<CheckCash>> listCommonResponse) {
                        if (listCommonResponse != null && listCommonResponse.getData() != null) {
                            cashList.addAll(listCommonResponse.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a toast is shown; rows collected before the error are never added.
                        Toast.makeText(getApp(), "提现记录获取失败, 请重试!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        // An empty result leaves the table as it was; with 3 records, 3
                        // CheckCashInTable rows are appended and the full list is set on the
                        // table.
                        if (cashList.size() > 0) {
                            for (int i = 0; i < cashList.size(); i++) {
                                CheckCashInTable row = new CheckCashInTable(cashList.get(i));
                                cashInTableList.add(row);
                            }
                            table.setData(cashInTableList);
                        }
                    }
                });

    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing before refreshData keeps rows from an earlier start from showing twice once the
        // new answer is appended.
        if (cashInTableList == null) {
            cashInTableList = new ArrayList<>();
        } else {
            cashInTableList.clear();
        }
        refreshData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart requests again, so a late answer must not add to the list it clears.
        mDisposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // No view in this fragment registers this listener, so every click falls to the empty
        // default.
        switch (v.getId()) {
            default:
        }
    }
}
