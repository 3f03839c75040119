/*
 * Shows the user's order statistics and a table of orders. onStart fires two independent requests.
 * loadOrderData fetches counts and income for today, yesterday, the week and the month and fills
 * the summary panel through fillData. refreshData fetches orders, appends one MyOrderTable row per
 * order to myOrderTableList and hands that list to the SmartTable. Both subscriptions are held in
 * mDisposables and cancelled in onStop, and their results are applied on the main thread.
 */
package com.evbevio.qqhapp.fragment.personal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bin.david.form.core.SmartTable;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.MyOrder;
import com.evbevio.qqhapp.model.OrderIncome;
import com.evbevio.qqhapp.service.UserService;
import com.evbevio.qqhapp.tables.MyOrderTable;
import com.evbevio.qqhapp.utils.SPUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyOrderListFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "MyOrderListFragment";

    /**
     * Renders myOrderTableList; configured once in onCreateView.
     */
    private SmartTable table;
    /**
     * After loadOrderData completes without error, exactly one of this text and mOrderInfoPanel is
     * visible.
     */
    private TextView mNoOrderInfoShowTV;
    private View mOrderInfoPanel;
    private TextView mTodayNumTV;
    private TextView mTodayIncomeTV;
    private TextView mYesterdayNumTV;
    private TextView mYesterdayIncomeTV;
    private TextView mWeekNumTV;
    private TextView mWeekIncomeTV;
    private TextView mMonthNumTV;
    private TextView mMonthIncomeTV;
    
    /**
     * Rows shown in the table; onStart creates or empties it before refreshData appends to it.
     */
    private List<MyOrderTable> myOrderTableList;
    /**
     * Page number sent with the order request.
     */
    private int mPageNo = 1;
    /**
     * Both requests add their Disposable here in onSubscribe; clear() cancels them but leaves the
     * container usable for the next onStart, whereas dispose() would also cancel anything added
     * later.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public static MyOrderListFragment newInstance() {
        MyOrderListFragment fragment = new MyOrderListFragment();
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
        View view = inflater.inflate(R.layout.fragment_check_cash, container, false);

        mTodayNumTV = (TextView) view.findViewById(R.id.today_order_num);
        mTodayIncomeTV = (TextView) view.findViewById(R.id.today_order_income);
        mYesterdayNumTV = (TextView) view.findViewById(R.id.yesterday_order_num);
        mYesterdayIncomeTV = (TextView) view.findViewById(R.id.yesterday_order_income);
        mWeekNumTV = (TextView) view.findViewById(R.id.week_order_num);
        mWeekIncomeTV = (TextView) view.findViewById(R.id.week_order_income);
        mMonthNumTV = (TextView) view.findViewById(R.id.month_order_num);
        mMonthIncomeTV = (TextView) view.findViewById(R.id.month_order_income);
        mOrderInfoPanel = view.findViewById(R.id.order_info_panel);
        mNoOrderInfoShowTV = (TextView) view.findViewById(R.id.order_info_none_show);

        table = (SmartTable) view.findViewById(R.id.check_cash_table);
        // Hides the table title and both sequence bars, and lets the user zoom the table.
        table.getConfig().setShowTableTitle(false);
        table.getConfig().setShowXSequence(false);
        table.getConfig().setShowYSequence(false);
        table.setZoom(true);
        return view;
    }

    private void refreshData() {
        // Without a token the order list is not requested; a toast asks for a new login and the
        // activity is finished.
        if (TextUtils.isEmpty(mToken)) {
            Toast.makeText(getApp(), "token失效, 请重新登录!", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        final List<MyOrder> orderList = new ArrayList<>();
        // Sends the token, mPageNo as a string, the fixed value "30" and "json".
        HttpMethods.getInstance().createBizService(UserService.class)
                .myOrder(mToken, String.valueOf(mPageNo), "30", "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<List<MyOrder>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(CommonResponse<List<MyOrder>> response) {
                        // A null response or null data adds nothing.
                        if (response != null && response.getData() != null) {
                            orderList.addAll(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // With no orders, the table keeps its previous data. Otherwise each order
                        // becomes one row: 3 orders append 3 rows, and setData receives the whole
                        // list.
                        if (orderList.size() > 0) {
                            for (int i = 0; i < orderList.size(); i++) {
                                MyOrderTable row = new MyOrderTable(orderList.get(i));
                                myOrderTableList.add(row);
                            }
                            table.setData(myOrderTableList);
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The summary request does not touch myOrderTableList, so it can start before the list is
        // reset.
        loadOrderData();
        // The list must be empty before refreshData runs, because its onComplete appends; without
        // this reset, each start would add its rows after those of the previous one.
        if (myOrderTableList == null) {
            myOrderTableList = new ArrayList<>();
        } else {
            myOrderTableList.clear();
        }
        refreshData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both requests are sent again by onStart; their answers must not reach a stopped screen.
        mDisposables.clear();
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    private void loadOrderData() {
        // Reads the token stored under "sp_key_token", or null when none is stored.
        final String token = (String) SPUtils.get(YxeApplication.getInstance(), "sp_key_token", null);
        HttpMethods.getInstance().createBizService(UserService.class).orderIncome(token, "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<OrderIncome>>() {
                    CommonResponse<OrderIncome> response;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(CommonResponse<OrderIncome> responseIncome) {
                        this.response = responseIncome;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After an error onComplete is not called, so the panel and the
                        // empty-state text keep their current visibility.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // A missing response and missing data are handled alike: the panel is
                        // hidden and the empty-state text is shown.
                        if (response != null) {
                            OrderIncome orderIncome = response.getData();
                            if (orderIncome != null) {
                                mNoOrderInfoShowTV.setVisibility(View.GONE);
                                mOrderInfoPanel.setVisibility(View.VISIBLE);
                                fillData(orderIncome);
                            } else {
                                mOrderInfoPanel.setVisibility(View.GONE);
                                mNoOrderInfoShowTV.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mOrderInfoPanel.setVisibility(View.GONE);
                            mNoOrderInfoShowTV.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Writes eight values, a count and an income for each of four periods, through their string
     * resources. TextUtils.isEmpty is true for both null and "", so either becomes "0": a null
     * today count is shown as the today_order_num text with "0". Each period object must be
     * non-null, since its getters are called without a check.
     */
    private void fillData(OrderIncome orderIncome) {
        String todayNum = orderIncome.getToday().getNum();
        todayNum = TextUtils.isEmpty(todayNum) ? "0" : todayNum;
        mTodayNumTV.setText(getString(R.string.today_order_num, todayNum));

        String todayIncome = orderIncome.getToday().getIncome();
        todayIncome = TextUtils.isEmpty(todayIncome) ? "0" : todayIncome;
        mTodayIncomeTV.setText(getString(R.string.today_order_income, todayIncome));

        String yesterdayNum = orderIncome.getYesterday().getNum();
        yesterdayNum = TextUtils.isEmpty(yesterdayNum) ? "0" : yesterdayNum;
        mYesterdayNumTV.setText(getString(R.string.yesterday_order_num, yesterdayNum));

        String yesterdayIncome = orderIncome.getYesterday().getIncome();
        yesterdayIncome = TextUtils.isEmpty(yesterdayIncome) ? "0" : yesterdayIncome;
        mYesterdayIncomeTV.setText(getString(R.string.yesterday_order_income, yesterdayIncome));

        String weekNum = orderIncome.getWeek().getNum();
        weekNum = TextUtils.isEmpty(weekNum) ? "0" : weekNum;
        mWeekNumTV.setText(getString(R.string.week_order_num, weekNum));

        String weekIncome = orderIncome.getWeek().getIncome();
        weekIncome = TextUtils.isEmpty(weekIncome) ? "0" : weekIncome;
        mWeekIncomeTV.setText(getString(R.string.week_order_income, weekIncome));

        String monthNum = orderIncome.getMonth().getNum();
        monthNum = TextUtils.isEmpty(monthNum) ? "0" : monthNum;
        mMonthNumTV.setText(getString(R.string.month_order_num, monthNum));

        String monthIncome = orderIncome.getMonth().getIncome();
        monthIncome = TextUtils.isEmpty(monthIncome) ? "0" : monthIncome;
        mMonthIncomeTV.setText(getString(R.string.month_order_income, monthIncome));
    }
}
