/*
 * Tests the merchant jobs: the merchant tab's list with its dropdown filters, paging and pull to
 * refresh; the MerchantActivity detail with its web page, deals tab and go-buy link; and creating
 * and annotating rebate links in CreateFanliLinkActivity's SmartTable. Several tests drive
 * activity lifecycles through ActivityController to check that answers arriving late, failing or
 * arriving twice leave the screens right. In synchronized (backend) blocks the test holds the
 * backend's monitor, so the backend answers only after the block ends. The helpers at the bottom
 * open screens, choose filter options and synthesize views' touches and measurements.
 */
package com.evbevio.qqhapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.bin.david.form.core.SmartTable;
import com.evbevio.qqhapp.activities.CreateFanliLinkActivity;
import com.evbevio.qqhapp.activities.MerchantActivity;
import com.evbevio.qqhapp.activities.YxehtFragmentShowActivity;
import com.evbevio.qqhapp.fragment.DropdownMenuFragment;
import com.evbevio.qqhapp.fragment.OverseaShopFragment;
import com.zxl.library.DropDownMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Merchant jobs: the merchant list with its filters, the merchant detail and the rebate links. */
public class MerchantJobsTest extends AppTest {

    @Test
    public void merchantTabFiltersPagesAndOpensAMerchant() {
        MainActivity main = merchantTab();
        RecyclerView rv = main.findViewById(R.id.screening_oversea_shop);
        DropDownMenu menu = main.findViewById(R.id.dropdown_menu);

        // Each filter narrows the list alone; the other tabs go back to their titles; entry 0 clears it.
        assertEquals("7 [美国商家]", choose(menu, rv, 0, "美国"));
        assertEquals("4 [美国商家, 英国商家, 韩国商家]", choose(menu, rv, 1, "美妆个护"));
        // After a category is chosen, the country tab shows its title again, and the category tab
        // shows the chosen option.
        assertEquals("国家\n美妆个护\n首字母\n", texts(menu.getChildAt(0)));
        assertEquals("1 [德国商家]", choose(menu, rv, 2, "N"));
        assertEquals("国家\n分类\nN\n", texts(menu.getChildAt(0)));
        // Choosing the "all" entry clears the filter. The 31 items are 30 merchants plus one extra
        // item, the one choose subtracts.
        choose(menu, rv, 2, "全部");
        assertEquals(31, rv.getAdapter().getItemCount());

        // Scrolling to the end loads the next page.
        rv.smoothScrollToPosition(30);
        assertTrue(Host.settle(() -> rv.getAdapter().getItemCount() == 35, 10000));

        rv.scrollToPosition(0);
        settle();
        // Position 1 is the list's second merchant; its id, name, country and rebate text are
        // checked in the started intent.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MerchantActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("102 Bellmont Beauty 英国 最高返8%", detail.getStringExtra("merchant_id") + " "
                + detail.getStringExtra("merchant_name") + " " + detail.getStringExtra("merchant_country") + " "
                + detail.getStringExtra("merchant_per"));
    }

    @Test
    public void merchantDetailShowsPageDealsAndGoBuyNeedsLogin() {
        // Logged out: a merchant without one-key links has no create button, and go buy leads to login with the link.
        Activity nordlys = open("114").get();
        assertTrue(Host.settle(() -> Host.texts(nordlys).contains("Nordlys Audio"), 10000));
        assertEquals(View.GONE, nordlys.findViewById(R.id.merchant_create_fanli_link).getVisibility());
        nordlys.findViewById(R.id.merchant_go_buy_fanli).performClick();
        Intent login = next(nordlys);
        // The regex strips the package so only the simple class name remains. jump_url holds the
        // go-buy link that login should continue to.
        assertEquals("LoginActivity merchant_detail " + backend.baseUrl() + "page/go/merchant/114",
                login.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                        + login.getStringExtra("from_location") + " " + login.getStringExtra("jump_url"));

        logInDemo();
        Activity aurora = open("101").get();
        assertTrue(Host.settle(() -> Host.texts(aurora).contains("Aurora Outfitters"), 10000));
        // The extra settle lets the rest of the page bind before all its texts are read at once.
        settle();
        String shown = Host.texts(aurora);
        assertTrue(Host.settle(() -> ((ImageView) aurora.findViewById(R.id.merchant_logo)).getDrawable() != null, 10000));
        assertTrue(shown.contains("Aurora Outfitters\n美国\n最高返6%\n去购买,拿返利\n创建返利链接\n详情\n优惠\n"));
        // The detail tab's web view loads the merchant's page from the backend.
        assertEquals(backend.baseUrl() + "page/merchant/101",
                shadowOf((WebView) aurora.findViewById(R.id.merchant_detail_webview)).getLastLoadedUrl());

        ((TabLayout) aurora.findViewById(R.id.merchant_detail_tab)).getTabAt(1).select();
        settle();
        RecyclerView deals = aurora.findViewById(R.id.merchant_deal_in_detail_list);
        assertTrue(texts(deals).startsWith("全场夏装低至5折, 满100美元再减20\n返6%\nAurora Outfitters\n"));
        assertTrue(texts(deals).contains("牛仔系列满150减30"));
        deals.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking the second deal starts a screen with that deal's id as an extra.
        assertEquals("2010", shadowOf(aurora).getNextStartedActivity().getStringExtra("haitao_deal_id"));

        aurora.findViewById(R.id.merchant_go_buy_fanli).performClick();
        Intent web = next(aurora);
        // Logged in, go buy opens the web view directly, and the link gains a u parameter.
        assertEquals("WebViewActivity " + backend.baseUrl() + "page/go/merchant/101?u=10001 0",
                web.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                        + web.getStringExtra("url_need_load") + " " + web.getStringExtra("url_need_jump"));
    }

    @Test
    public void rebateLinksAreListedCreatedAndNoted() throws Exception {
        // The returned token is used at the end to read the rebate list straight from the backend.
        String token = logInDemo();
        Activity merchant = open("101").get();
        assertTrue(Host.settle(() -> Host.texts(merchant).contains("创建返利链接"), 10000));
        merchant.findViewById(R.id.merchant_create_fanli_link).performClick();
        // The create screen is built from the intent the merchant screen started, through a
        // controller so it can be restarted later.
        ActivityController<CreateFanliLinkActivity> links = Robolectric.buildActivity(CreateFanliLinkActivity.class,
                shadowOf(merchant).getNextStartedActivity()).setup();
        CreateFanliLinkActivity page = links.get();
        SmartTable table = page.findViewById(R.id.create_fanli_link_table);
        settle();
        // With no links yet, the table measures one title row. That height is the unit used for
        // the checks below.
        int titleHeight = tableHeight(table);

        page.findViewById(R.id.create_fanli_link_btn).performClick();
        // An empty link gives a toast and starts nothing.
        assertEquals("请输入链接信息", ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.create_fanli_et)).setText("https://shop.example/p/42");
        page.findViewById(R.id.create_fanli_link_btn).performClick();
        Intent web = next(page);
        // The first link created gets id 1 in its go link.
        assertEquals(backend.baseUrl() + "page/go/link/1 0", web.getStringExtra("url_need_load") + " " + web.getStringExtra("url_need_jump"));

        // Back from the web page, the list has the new link.
        links.pause().stop().restart().resume();
        settle();
        // Twice the title height means one data row has been added.
        assertEquals(2 * titleHeight, tableHeight(table));

        // Tapping its note cell edits the note on the backend.
        tap(table, (int) (table.getWidth() * 0.42f) + 5, titleHeight * 3 / 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("送妈妈");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.settle(() -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The backend's rebate list must hold the link with the new note, not just the screen.
        assertTrue(get("port/rebateList?merchantId=101&format=json&token=" + token).contains("\"pname\":\"https://shop.example/p/42\",\"note\":\"送妈妈\""));
    }

    @Test
    public void merchantDealsScrolledWhileLoadingAreListedOnce() {
        ActivityController<MerchantActivity> controller = open("101");
        Activity aurora = controller.get();
        assertTrue(Host.settle(() -> Host.texts(aurora).contains("Aurora Outfitters"), 10000));
        ((TabLayout) aurora.findViewById(R.id.merchant_detail_tab)).getTabAt(1).select();
        settle();
        RecyclerView deals = aurora.findViewById(R.id.merchant_deal_in_detail_list);
        assertEquals(3, deals.getAdapter().getItemCount());
        // Back on the screen, the user scrolls the list while its deals are still loading.
        controller.pause().stop();
        // The restart's reload request waits on the backend's lock while the list is dragged, so
        // the scroll and the load overlap.
        synchronized (backend) {
            controller.restart().resume();
            Host.settle(300);
            drag(deals);
            Host.settle(300);
        }
        settle();
        assertEquals(3, deals.getAdapter().getItemCount());
    }

    private static void drag(View view) {
        // Presses at the view's centre, moves 100 px up after 100 ms and lifts at the new point, a
        // swipe that scrolls the list toward its end.
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 100, 0));
    }

    @Test
    public void merchantDetailSurvivesFailedAndEmptyAnswersAndLeaving() {
        // Go buy after the detail failed still leads to login with the link.
        backend.answerNext("detail", 500, "服务器错误", null);
        Activity failed = open("101").get();
        settle();
        failed.findViewById(R.id.merchant_go_buy_fanli).performClick();
        assertEquals(backend.baseUrl() + "page/go/merchant/101", next(failed).getStringExtra("jump_url"));

        // A link answer without data opens nothing and closes the loading dialog.
        backend.answerNext("detailUrl", 200, "获取成功", null);
        failed.findViewById(R.id.merchant_go_buy_fanli).performClick();
        settle();
        // A null data answer must still close the loading dialog and start nothing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() && shadowOf(failed).getNextStartedActivity() == null);

        // Logged in, a restart after a failed load loads the detail again.
        logInDemo();
        backend.answerNext("detail", 500, "服务器错误", null);
        ActivityController<MerchantActivity> again = open("101");
        settle();
        // The failed first load leaves the screen empty; the restart must request the detail
        // again.
        again.pause().stop().restart().resume();
        assertTrue(Host.settle(() -> Host.texts(again.get()).contains("Aurora Outfitters"), 10000));

        // Leaving while the detail loads (the backend answers once the test lets go of it): the
        // answer no longer reaches the destroyed screen.
        ActivityController<MerchantActivity> left;
        synchronized (backend) {
            // The screen is opened and destroyed while the backend is held, so the detail answer
            // arrives only after the destroy.
            left = open("114").pause().stop().destroy();
        }
        settle();
        // The button stays visible: for 114 the loaded detail would hide it, so the late answer
        // was not applied.
        assertEquals(View.VISIBLE, left.get().findViewById(R.id.merchant_create_fanli_link).getVisibility());
    }

    @Test
    public void merchantListFollowsTheLastFilterAndRefreshAndPagesOnAfterARestart() {
        MainActivity main = merchantTab();
        RecyclerView rv = main.findViewById(R.id.screening_oversea_shop);
        DropDownMenu menu = main.findViewById(R.id.dropdown_menu);

        // A second filter chosen before the first one's page came in.
        ((ViewGroup) menu.getChildAt(0)).getChildAt(0).performClick();
        find(menu.getChildAt(2), "美国").performClick();
        assertEquals("4 [美国商家, 英国商家, 韩国商家]", choose(menu, rv, 1, "美妆个护"));
        choose(menu, rv, 2, "全部");

        // Pull to refresh while the next page is loading: page 1 alone.
        rv.scrollToPosition(30);
        settle();
        rv.fling(0, -5000);
        rv.stopScroll(); // the scroll stops with the footer in view
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OverseaShopFragment) ((OverseaShopFragment) f).onRefresh();
        }
        settle();
        // 31 items: after the refresh, only page 1 and the extra item are listed.
        assertEquals(31, rv.getAdapter().getItemCount());

        // Back from a merchant, the list pages on.
        ActivityController<YxehtFragmentShowActivity> list = Robolectric.buildActivity(YxehtFragmentShowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YxehtFragmentShowActivity.class)
                        .putExtra(YxehtFragmentShowActivity.KEY_FRAGMENT_SHOW_TYPE, 100)).setup();
        RecyclerView shops = list.get().findViewById(R.id.screening_oversea_shop);
        assertTrue(Host.settle(() -> shops.getAdapter().getItemCount() == 31, 10000));
        // After a full restart, scrolling to the end must still load page 2: 34 merchants plus the
        // extra item.
        list.pause().stop().restart().start().resume();
        shops.smoothScrollToPosition(30);
        assertTrue(Host.settle(() -> shops.getAdapter().getItemCount() > 31, 10000));
        settle();
        assertEquals(34 + 1, shops.getAdapter().getItemCount());
    }

    @Test
    public void dropdownMenuGridShowsTheArrayItIsGiven() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DropdownMenuFragment menu = DropdownMenuFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        menu.setStrArr(new String[]{"美国", "英国"});
        assertEquals(2, ((GridView) menu.getView()).getAdapter().getCount());
        menu.setStrArr(new String[]{"A", "B", "C"});
        assertEquals("C", ((GridView) menu.getView()).getAdapter().getItem(2));
    }

    // ---- helpers

    /** Starts the main screen and taps the merchant tab; returns once its first page of 30 is shown. */
    private static MainActivity merchantTab() {
        // Bottom navigation index 1 is the merchant tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        RecyclerView rv = main.findViewById(R.id.screening_oversea_shop);
        assertTrue(Host.settle(() -> rv.getAdapter().getItemCount() == 31, 10000));
        return main;
    }

    /**
     * setup runs create, start and resume. The controller is returned so tests can drive the rest
     * of the lifecycle.
     */
    private static ActivityController<MerchantActivity> open(String id) {
        return Robolectric.buildActivity(MerchantActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MerchantActivity.class).putExtra("merchant_id", id)).setup();
    }

    /** Chooses an option of a filter tab; returns how many merchants it lists and their countries. */
    private static String choose(DropDownMenu menu, RecyclerView rv, int tab, String option) {
        ((ViewGroup) menu.getChildAt(0)).getChildAt(tab).performClick();
        // Child 0 of the menu is its tab strip and child 2 holds the option views. The tab is
        // clicked first to show the options.
        find(menu.getChildAt(2), option).performClick();
        // Waits for more than the one extra item, then settles so the rest of the page binds.
        Host.settle(() -> rv.getAdapter().getItemCount() > 1, 10000);
        settle();
        Set<String> countries = new TreeSet<>();
        for (String line : texts(rv).split("\n")) {
            // Lines ending in 商家 are the country labels. The TreeSet sorts them and drops
            // duplicates, so the result reads like "4 [A, B, C]".
            if (line.endsWith("商家")) countries.add(line);
        }
        // One is subtracted for the extra item at the end of the list.
        return (rv.getAdapter().getItemCount() - 1) + " " + countries;
    }

    /** The first view under this one that shows this text, or is of this class. */
    private static View find(View view, Object what) {
        // what is either a Class, matched exactly with no subclasses, or a String matched against
        // a TextView's text. The search is depth first, checking a view before its children, and
        // returns null when nothing matches.
        if (what.equals(view.getClass()) || view instanceof TextView && what.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The height the table needs for its title row and its rows. */
    private static int tableHeight(View table) {
        // The width is kept exact and the height unspecified, so the measured height is the full
        // content height, not what the layout gives the table.
        table.measure(View.MeasureSpec.makeMeasureSpec(table.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        return table.getMeasuredHeight();
    }

    private static void tap(View view, int x, int y) {
        // A down and an up at the same point, 50 ms apart, which the view takes as a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
