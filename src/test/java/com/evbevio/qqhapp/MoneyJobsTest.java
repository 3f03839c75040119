/*
 * Tests the apply-cash jobs: the balances shown, withdrawals by Alipay, bank card or WeChat with
 * the backend's refusals, binding accounts through EditDialogFragment, and the cash records (type
 * 203) and my orders (type 204) screens. apply types an amount, clicks apply and returns the
 * screen opened on the backend's answer. editDialog finds the shown dialog fragment by its tag,
 * and tableRows reads the rows out of the SmartTable's private tableData field by reflection. One
 * test swaps HttpMethods' static mRetrofit for one whose calls cannot connect and restores it in a
 * finally block. Another collects RxJava's undeliverable errors while a screen is destroyed
 * mid-load.
 */
package com.evbevio.qqhapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.TableData;
import com.evbevio.qqhapp.activities.YxehtFragmentShowActivity;
import com.evbevio.qqhapp.activities.personal.ApplyCashActivity;
import com.evbevio.qqhapp.fragment.personal.EditDialogFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.google.gson.Gson;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Apply for cash, bind a withdrawal account, cash records (203), my orders and income (204). */
public class MoneyJobsTest extends AppTest {

    @Test
    public void applyCashRecordsWithdrawalAndShowsItInCashRecords() {
        logInDemo();
        // Reached as a user does: Personal tab, 申请提现.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        // Bottom tab 4 is the Personal tab, where apply_cash_panel is.
        settle();
        main.findViewById(R.id.apply_cash_panel).performClick();
        ApplyCashActivity cash = (ApplyCashActivity) follow(main);
        // The balances come from the backend, so the test waits until the total is filled.
        assertTrue(Host.settle(() -> !text(cash, R.id.full_apply_cash_show).isEmpty(), 5000));
        assertEquals("128.50", text(cash, R.id.spread_apply_cash_show));
        assertEquals("30.00", text(cash, R.id.invite_apply_cash_show));
        // The total is the two balances added: 128.50 + 30.00 = 158.50.
        assertEquals("158.50", text(cash, R.id.full_apply_cash_show));
        assertEquals("张三", text(cash, R.id.user_alipay_owner));
        assertEquals("demo@pay.example", text(cash, R.id.user_alipay_id));
        assertEquals("demo_wx", text(cash, R.id.user_wechat_id));

        cash.findViewById(R.id.alipay_btn).performClick();
        Activity records = apply(cash, "50");
        // The toast shows the backend's code and message.
        assertEquals("200, 提现申请已提交", ShadowToast.getTextOfLatestToast());
        // Once the withdrawal is accepted, the app opens the cash records screen, type 203.
        assertEquals(203, records.getIntent().getIntExtra("fragment_show_type", 0));
        assertTrue(Host.settle(() -> !tableRows(records).isEmpty(), 5000));
        assertEquals(1, tableRows(records).size());
        // 支付时间 is the raw time; then amount, actually paid (5% tax withheld), tax and status.
        assertTrue(tableRows(records).get(0).endsWith(" | 50.0 | 47.5 | 2.5 | 审核中"));

        // A fresh screen shows the balance less the withdrawal: 158.50 - 50 = 108.50.
        assertEquals("108.50", text(openApplyCash(), R.id.full_apply_cash_show));
    }

    @Test
    public void applyCashRefusesEmptyAmountUnboundAccountAndOverdraft() {
        logInDemo();
        ApplyCashActivity cash = openApplyCash();
        cash.findViewById(R.id.apply_cash_execute_btn).performClick();
        assertEquals("请输入提现金额!", ShadowToast.getTextOfLatestToast());
        // An empty amount only shows a toast; no request is made and no screen is opened.
        assertNull(shadowOf(cash).getNextStartedActivity());

        // The demo user has no bank card bound; the app shows the backend's refusal.
        cash.findViewById(R.id.bank_card_btn).performClick();
        apply(cash, "10");
        assertEquals("400, 请先绑定银行卡", ShadowToast.getTextOfLatestToast());
        // WeChat is the default method; the amount is above the balance.
        apply(openApplyCash(), "158.51");
        assertEquals("400, 余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals("158.50", text(openApplyCash(), R.id.full_apply_cash_show));
    }

    @Test
    public void bindBankAndAlipayWechatShownOnNextStart() {
        logInDemo();
        ApplyCashActivity cash = openApplyCash();
        cash.findViewById(R.id.a_edit_bank).performClick();
        Dialog bank = editDialog(cash);
        type(bank, R.id.edit_bank_account, "李四");
        type(bank, R.id.edit_bank_card_no, "6222000011112222");
        type(bank, R.id.edit_bank_province, "广东");
        type(bank, R.id.edit_bank_name, "招商银行");
        type(bank, R.id.edit_bank_site_name, "深圳分行");
        bank.findViewById(R.id.edit_button).performClick();
        // The city is left empty, so saving is refused with a toast and the dialog stays open.
        assertEquals("信息填写不完整, 请重新填写!", ShadowToast.getTextOfLatestToast());
        type(bank, R.id.edit_bank_city, "深圳");
        bank.findViewById(R.id.edit_button).performClick();
        // With all six fields filled, the save succeeds and the dialog closes.
        assertTrue(Host.settle(() -> !bank.isShowing(), 5000));
        assertEquals("200,银行卡信息已保存", ShadowToast.getTextOfLatestToast());

        cash.findViewById(R.id.a_edit_wechat).performClick();
        Dialog wallet = editDialog(cash);
        // The wallet dialog opens with the account owner already bound.
        assertEquals("张三", ((EditText) wallet.findViewById(R.id.edit_username)).getText().toString());
        type(wallet, R.id.edit_alipay, "lisi@pay.example");
        // Clearing a required field gives the same incomplete-form toast.
        type(wallet, R.id.edit_username, "");
        wallet.findViewById(R.id.edit_button).performClick();
        assertEquals("信息填写不完整, 请重新填写!", ShadowToast.getTextOfLatestToast());
        type(wallet, R.id.edit_username, "李四");
        wallet.findViewById(R.id.edit_button).performClick();
        assertTrue(Host.settle(() -> !wallet.isShowing(), 5000));
        assertEquals("200,支付宝/微信信息已保存", ShadowToast.getTextOfLatestToast());

        // A fresh screen reads back what was saved in both dialogs.
        ApplyCashActivity again = openApplyCash();
        assertEquals("李四", text(again, R.id.user_bank_card_owner));
        assertEquals("6222000011112222", text(again, R.id.user_bank_card_no));
        assertEquals("招商银行", text(again, R.id.user_bank_name));
        assertEquals("李四", text(again, R.id.user_alipay_owner));
        assertEquals("lisi@pay.example", text(again, R.id.user_alipay_id));
        // With the card bound, a bank withdrawal is accepted.
        again.findViewById(R.id.bank_card_btn).performClick();
        // With the card bound, the same bank withdrawal that was refused before is now accepted.
        apply(again, "8");
        assertEquals("200, 提现申请已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myOrdersShowIncomeOfEachPeriodAndOrderTable() throws Exception {
        String token = logInDemo();
        YxehtFragmentShowActivity orders = show(204, null);
        // Waits for both the 8 order rows and the month figures, since they arrive from separate
        // answers.
        assertTrue(Host.settle(() -> tableRows(orders).size() == 8 && !text(orders, R.id.month_order_num).isEmpty(), 5000));
        // The expected figures come from the backend's own income JSON, under data, keyed by
        // period with num and income.
        Map<?, ?> income = (Map<?, ?>) new Gson().fromJson(get("port/orderIncome?format=json&token=" + token), Map.class).get("data");
        String[] periods = {"today", "yesterday", "week", "month"};
        String[] names = {"今日", "昨日", "本周", "本月"};
        int[][] ids = {{R.id.today_order_num, R.id.today_order_income}, {R.id.yesterday_order_num, R.id.yesterday_order_income},
                {R.id.week_order_num, R.id.week_order_income}, {R.id.month_order_num, R.id.month_order_income}};
        for (int i = 0; i < 4; i++) {
            Map<?, ?> period = (Map<?, ?>) income.get(periods[i]);
            assertEquals(names[i] + "订单: " + period.get("num") + "单", text(orders, ids[i][0]));
            assertEquals(names[i] + "收入: ¥" + period.get("income"), text(orders, ids[i][1]));
        }
        // The seed's orders of the last 30 days: 7, with 50.60 of rebate.
        assertEquals("本月订单: 7单", text(orders, R.id.month_order_num));
        assertEquals("本月收入: ¥50.60", text(orders, R.id.month_order_income));
        String newest = tableRows(orders).get(0);
        // The newest row's cells are a non-blank first cell, a full timestamp, the order number,
        // the amount, the status and a last cell of 2.
        assertTrue(newest, newest.matches("\\S.* \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\| A202400001 \\| 89.90 \\| 已确认 \\| 2"));
    }

    @Test
    public void cashRecordsAndOrdersCloseWithoutToken() {
        // Without logging in, both screens show the token-expired toast and finish.
        for (int type : new int[]{203, 204}) {
            YxehtFragmentShowActivity screen = show(type, null);
            assertEquals("token失效, 请重新登录!", ShadowToast.getTextOfLatestToast());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void bankEditPrefillsOnlyTheBoundFields() throws Exception {
        String token = logInDemo();
        get("port/bankEditor?format=json&account=Li&bankCard=6222000011112222&bankName=CMB&siteName=SZ&province=GD&city=SZ&token=" + token);
        ApplyCashActivity cash = openApplyCash();
        cash.findViewById(R.id.a_edit_bank).performClick();
        Dialog bank = editDialog(cash);
        int[] ids = {R.id.edit_bank_account, R.id.edit_bank_card_no, R.id.edit_bank_name, R.id.edit_bank_province, R.id.edit_bank_city, R.id.edit_bank_site_name};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) shown.append(((EditText) bank.findViewById(id)).getText()).append('|');
        // ids list account, card number, bank name, province, city and site. Only the first three
        // are prefilled, though the backend was given all six.
        assertEquals("Li|6222000011112222|CMB||||", shown.toString());
    }

    @Test
    public void cashRecordsSayWhenTheyCannotLoad() throws Exception {
        logInDemo();
        Field retrofit = HttpMethods.class.getDeclaredField("mRetrofit");
        retrofit.setAccessible(true);
        // mRetrofit is static, so it is read and written with a null instance.
        Retrofit saved = (Retrofit) retrofit.get(null);
        // The network is down: nothing answers on port 1.
        retrofit.set(null, saved.newBuilder().baseUrl("http://127.0.0.1:1/").build());
        try {
            show(203, null);
            assertTrue(Host.settle(() -> "提现记录获取失败, 请重试!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            // Restores the saved client so later tests reach the backend again.
            retrofit.set(null, saved);
        }
    }

    @Test
    public void ordersLeftWhileLoadingAnswerNobody() {
        logInDemo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YxehtFragmentShowActivity.class)
                .putExtra(YxehtFragmentShowActivity.KEY_FRAGMENT_SHOW_TYPE, 204);
        // What RxJava cannot deliver, the app's main thread would crash on.
        List<Throwable> crashes = new ArrayList<>();
        // RxJava hands undeliverable errors to this handler instead of throwing them.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            synchronized (backend) {
                // The screen is built and destroyed while the backend is held, so the orders
                // answer comes only after the destroy.
                Robolectric.buildActivity(YxehtFragmentShowActivity.class, intent).setup().pause().stop().destroy();
            }
            settle();
        } finally {
            // Passing null removes the collecting handler again, even if settle throws.
            RxJavaPlugins.setErrorHandler(null);
        }
        assertEquals("[]", crashes.toString());
    }

    private ApplyCashActivity openApplyCash() {
        // The screen loads its balances on start; the returned screen already shows the total.
        ApplyCashActivity cash = Robolectric.buildActivity(ApplyCashActivity.class).setup().get();
        assertTrue(Host.settle(() -> !text(cash, R.id.full_apply_cash_show).isEmpty(), 5000));
        return cash;
    }

    /** Types the amount, taps apply and follows to the screen the app opens on the backend's answer. */
    private static Activity apply(ApplyCashActivity cash, String amount) {
        ((EditText) cash.findViewById(R.id.apply_cash_value)).setText(amount);
        cash.findViewById(R.id.apply_cash_execute_btn).performClick();
        return follow(cash);
    }

    private static Dialog editDialog(ApplyCashActivity cash) {
        // settle lets the dialog fragment's show transaction run, so findFragmentByTag finds it.
        settle();
        DialogFragment fragment = (DialogFragment) cash.getSupportFragmentManager().findFragmentByTag(EditDialogFragment.TAG);
        return fragment.getDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The rows the screen's SmartTable shows, each as its cell texts joined by " | ". */
    @SuppressWarnings("unchecked")
    private static List<String> tableRows(Activity activity) {
        // Uses reflection to read SmartTable's tableData field. A table that has no data yet
        // yields an empty list, which lets callers poll until rows appear.
        List<String> rows = new ArrayList<>();
        try {
            Field field = SmartTable.class.getDeclaredField("tableData");
            field.setAccessible(true);
            TableData<Object> data = (TableData<Object>) field.get(activity.findViewById(R.id.check_cash_table));
            for (Object row : data == null ? new ArrayList<>() : data.getT()) {
                StringBuilder line = new StringBuilder();
                for (Column column : data.getColumns()) {
                    // Cells follow the table's column order, joined by " | " with no separator
                    // before the first.
                    line.append(line.length() == 0 ? "" : " | ").append(column.getData(row));
                }
                rows.add(line.toString());
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so a test using this helper fails at
            // once.
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
