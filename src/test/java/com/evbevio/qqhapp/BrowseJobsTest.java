/*
 * Drives the browsing screens end to end under Robolectric. Each test opens a screen: MainActivity
 * directly, or YxehtFragmentShowActivity through show with a fragment_show_type. It then waits
 * with Host.settle until the backend's data is on screen. Finally it compares the visible text,
 * stored preferences and the next started activity, which describe reduces to a short string. Home
 * rows are located by view type with first, so tests do not depend on how many rows come before a
 * section. Some tests step lifecycles by hand through ActivityController to check behaviour on
 * return to a screen.
 */
package com.evbevio.qqhapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.cs.autolayout.csautomaticlayout.layout.CSLayout;
import com.evbevio.qqhapp.activities.HaitaoDealDetailActivity;
import com.evbevio.qqhapp.activities.WebViewActivity;
import com.evbevio.qqhapp.activities.YxehtFragmentShowActivity;
import com.evbevio.qqhapp.adapter.typeholder.ActivityHolder;
import com.evbevio.qqhapp.fragment.MainFragment;
import com.evbevio.qqhapp.fragment.deal.HaitaoDealListFragment;
import com.evbevio.qqhapp.model.HaitaoActivity;
import com.evbevio.qqhapp.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing jobs: home tab, search with history, deal and activity lists, deal detail, in-app web view. */
public class BrowseJobsTest extends AppTest {

    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    public void homeTabShowsBackendSectionsRefreshesAndOpensEachScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until an item text from the backend appears before reading the whole screen.
        assertTrue(Host.settle(() -> Host.texts(main).contains("家居焕新: 第二件半价"), 10000));
        String home = Host.texts(main);
        // Each expected block is consecutive lines of screen text, so order within a section is
        // checked along with content.
        assertTrue(home.contains("大额券\n海淘活动\n海淘商家\n海淘优惠\nAurora Outfitters\nBellmont Beauty\nCinder Kids\nDotwave Electronics\n"));
        assertTrue(home.contains("热门商家\n更多\n最高返6%\n最高返8%\n最高返4%\n最高返3%\n最高返10%\n最高返5%\n热门优惠券\n更多\n"));
        assertTrue(home.contains("热门海淘\n更多\n全场夏装低至5折, 满100美元再减20\n返6%\nAurora Outfitters\n"));
        assertTrue(home.contains("海淘活动\n更多\n美妆节: 全场满200减50\n返8%\nBellmont Beauty\n"));
        // Only the end of the stored path is checked, since it starts with the backend's base URL.
        assertTrue(stored("home_bottom_img").endsWith("/img/home/banner.png"));

        // Each tile, header and first item opens its screen.
        RecyclerView rv = main.findViewById(R.id.recycler_view);
        List<String> opened = new ArrayList<>();
        // nav is the first type-101 row. The four rows after it are tapped as well, giving five
        // consecutive tiles.
        int nav = first(rv, 101);
        // Tap order: the type-100 row, the five tiles, then one row each of types 109, 103, 110,
        // 104, 111, 105, 112 and 106. That makes fourteen taps.
        for (int row : new int[]{first(rv, 100), nav, nav + 1, nav + 2, nav + 3, nav + 4, first(rv, 109), first(rv, 103),
                first(rv, 110), first(rv, 104), first(rv, 111), first(rv, 105), first(rv, 112), first(rv, 106)}) {
            // The started intent is read right after each tap, and reading removes it, so the list
            // gets exactly one entry per tap.
            rv.findViewHolderForAdapterPosition(row).itemView.performClick();
            opened.add(describe(shadowOf(main).getNextStartedActivity()));
        }
        // The type-102 row holds two panels, tapped separately, which give the last two entries.
        View panel = rv.findViewHolderForAdapterPosition(first(rv, 102)).itemView;
        panel.findViewById(R.id.vip_upgrade_panel).performClick();
        opened.add(describe(shadowOf(main).getNextStartedActivity()));
        panel.findViewById(R.id.invite_user_panel).performClick();
        opened.add(describe(shadowOf(main).getNextStartedActivity()));
        // Sixteen entries: fourteen row taps plus two panels. Each entry is a simple class name
        // followed by the extras that describe picks.
        assertEquals("[YxehtFragmentShowActivity 107, YxehtFragmentShowActivity 101, YxehtFragmentShowActivity 105, "
                + "YxehtFragmentShowActivity 100, YxehtFragmentShowActivity 104, MerchantActivity 101, "
                + "YxehtFragmentShowActivity 100, MerchantActivity 101, YxehtFragmentShowActivity 101, "
                + "YxehtFragmentShowActivity 102 5004, YxehtFragmentShowActivity 104, HaitaoDealDetailActivity 2001, "
                + "YxehtFragmentShowActivity 105, HaitaoDealDetailActivity 3001 1, "
                + "YxehtFragmentShowActivity 103, YxehtFragmentShowActivity 207]", opened.toString());

        // Pulling the list down (the SwipeRefreshLayout hands the gesture to the fragment) loads every section again.
        SPUtils.remove(main, "home_bottom_img");
        // Calls onRefresh on the home fragment as a pull would. The removed banner key comes back
        // only when the reload has stored it again.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) ((MainFragment) f).onRefresh();
        }
        // After the banner key returns, one more settle lets the other sections draw. The screen
        // text must then equal the first load exactly, so a refresh neither duplicates nor drops a
        // section.
        assertTrue(Host.settle(() -> stored("home_bottom_img") != null, 10000));
        settle();
        assertEquals(home, Host.texts(main));
    }

    @Test
    public void searchOpensFilteredListsAndKeepsHistory() {
        // Screen type 107 is the search screen with the keyword field.
        Activity search = show(107, null);
        ((EditText) search.findViewById(R.id.search_edittext)).setText("Aurora");
        search.findViewById(R.id.search_merchant).performClick();
        Activity merchants = follow(search);
        // The merchant search opens type 100 with the keyword as its search_keyword extra.
        assertEquals("YxehtFragmentShowActivity 100 Aurora", describe(merchants.getIntent()));
        settle();
        // Only the matching merchant's card is left in the filtered list.
        assertEquals("最高返6%\n美国商家\n", texts(merchants.findViewById(R.id.screening_oversea_shop)));

        search = show(107, null);
        ((EditText) search.findViewById(R.id.search_edittext)).setText("面膜");
        search.findViewById(R.id.search_coupon).performClick();
        Activity coupons = follow(search);
        settle();
        String found = Host.texts(coupons);
        assertTrue(found.contains("保湿补水面膜 20片") && !found.contains("每日坚果混合装"));
        // History is saved as entries joined by commas, each a keyword followed by an underscore
        // and a number, in search order.
        assertEquals("Aurora_1,面膜_2", stored("sp_key_search_history"));

        // A new search screen shows the history; a chip repeats its search.
        search = show(107, null);
        CSLayout chips = search.findViewById(R.id.csLayout);
        // A new search screen builds one chip per history entry, in saved order.
        assertEquals("Aurora\n面膜\n", texts(chips));
        // The second chip is the coupon keyword, so the search repeats as type 101 with it.
        chips.getChildAt(1).performClick();
        assertEquals("YxehtFragmentShowActivity 101 面膜", describe(shadowOf(search).getNextStartedActivity()));

        // An empty keyword lists everything and is not kept.
        search.findViewById(R.id.search_coupon).performClick();
        // Without a keyword the intent has no search_keyword, so describe adds nothing after 101.
        // History keeps its two entries.
        assertEquals("YxehtFragmentShowActivity 101", describe(shadowOf(search).getNextStartedActivity()));
        assertEquals("Aurora_1,面膜_2", stored("sp_key_search_history"));

        search.findViewById(R.id.clear_search_history).performClick();
        // Clearing removes both the chips and the preference key itself.
        assertEquals(0, chips.getChildCount());
        assertNull(stored("sp_key_search_history"));
    }

    @Test
    public void dealListShowsTopEightTodayCountAndPagesThenOpensADeal() throws Exception {
        Activity list = show(104, null);
        RecyclerView rv = list.findViewById(R.id.haitao_deallist_recyclerview);
        // Waits for more than the single initial row, then settles so the rest of the first page
        // is bound.
        assertTrue(Host.settle(() -> rv.getAdapter().getItemCount() > 1, 10000));
        settle();
        String top = texts(rv);
        assertTrue(top.startsWith("12小时最热\nTOP8\n降噪耳机直降80美元\nDotwave Electronics\n返3%\n护肤套装第二件半价\n"));
        // 1 header + 8 top deals + 1 header + 30 deals + footer
        assertEquals(41, rv.getAdapter().getItemCount());
        // Position 12 lies past the top-eight block, so the second header, with today's count, is
        // laid out.
        rv.scrollToPosition(12);
        settle();
        // Reads the count from the backend's JSON with a regex that keeps the digits after
        // "count":, so the check follows whatever the backend reports.
        String count = get("port/countToday").replaceAll(".*\"count\":(\\d+).*", "$1");
        assertTrue(texts(rv).contains("今日海淘优惠\n" + count + "条\n全场夏装低至5折, 满100美元再减20\n"));

        // Scrolling to the footer at 40 asks for more. A count of 45 shows that four more rows
        // were appended.
        rv.smoothScrollToPosition(40);
        assertTrue(Host.settle(() -> rv.getAdapter().getItemCount() == 45, 10000));

        rv.scrollToPosition(10);
        settle();
        // Row 10 is the first deal of the second list (0 header, 1 to 8 top eight, 9 header). It
        // opens deal 2001.
        rv.findViewHolderForAdapterPosition(10).itemView.performClick();
        assertEquals("HaitaoDealDetailActivity 2001", describe(shadowOf(list).getNextStartedActivity()));
    }

    @Test
    public void activityListOpensActivityPage() {
        Activity list = show(105, null);
        RecyclerView rv = list.findViewById(R.id.haitao_activity_listview);
        // Waits for the activity list to reach its six rows.
        assertTrue(Host.settle(() -> rv.getAdapter().getItemCount() == 6, 10000));
        settle();
        String shown = texts(rv);
        assertTrue(shown.startsWith("美妆节: 全场满200减50\n返8%\n"));
        // Row 1 opens activity 3002 as a deal detail with is_activity 1.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity detail = follow(list);
        assertEquals("HaitaoDealDetailActivity 3002 1", describe(detail.getIntent()));
        // The detail screen's WebView ends up on the backend's deal page for that id.
        assertTrue(Host.settle(() -> shadowOf((WebView) detail.findViewById(R.id.haitao_deal_detail_webview)).getLastLoadedUrl() != null, 10000));
        assertEquals(backend.baseUrl() + "page/deal/3002",
                shadowOf((WebView) detail.findViewById(R.id.haitao_deal_detail_webview)).getLastLoadedUrl());
    }

    @Test
    public void dealDetailShowsDealAndGoBuyNeedsLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HaitaoDealDetailActivity.class);
        // Without haitao_deal_id, the screen shows the invalid-goods toast and finishes at once.
        Activity empty = Robolectric.buildActivity(HaitaoDealDetailActivity.class, intent).setup().get();
        assertEquals("无效商品", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());

        intent.putExtra("haitao_deal_id", "2001").putExtra("haitao_deal_title", "全场夏装");
        Activity detail = Robolectric.buildActivity(HaitaoDealDetailActivity.class, intent).setup().get();
        assertTrue(Host.settle(() -> Host.texts(detail).contains("Aurora Outfitters"), 10000));
        assertTrue(Host.texts(detail).contains("全场夏装低至5折, 满100美元再减20\n返6%\n"));
        detail.findViewById(R.id.deal_good_go_buy).performClick();
        // Without a login, go-buy opens LoginActivity marked deal_detail, with the deal's go link
        // as jump_url.
        Intent login = next(detail);
        assertEquals("LoginActivity deal_detail " + backend.baseUrl() + "page/go/deal/2001",
                describe(login) + " " + login.getStringExtra("jump_url"));

        // After logInDemo the same intent builds a fresh screen. Go-buy now opens WebViewActivity
        // with u=10001 appended and url_need_jump 0.
        logInDemo();
        Activity again = Robolectric.buildActivity(HaitaoDealDetailActivity.class, intent).setup().get();
        settle();
        again.findViewById(R.id.deal_good_go_buy).performClick();
        Intent web = next(again);
        assertEquals("WebViewActivity " + backend.baseUrl() + "page/go/deal/2001?u=10001 0",
                describe(web) + " " + web.getStringExtra("url_need_load") + " " + web.getStringExtra("url_need_jump"));
    }

    @Test
    public void webViewLoadsUrlOffersOutsideOpeningAndHandsAppLinksOn() {
        String url = backend.baseUrl() + "page/merchant/104";
        // url_need_jump 1 makes the screen show its right-hand jump button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("fragment_title", "Dotwave").putExtra("url_need_load", url).putExtra("url_need_jump", "1");
        Activity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.normal_webview);
        assertTrue(Host.settle(() -> url.equals(shadowOf(view).getLastLoadedUrl()), 10000));
        assertTrue(Host.texts(web).startsWith("Dotwave\n跳转\n如页面无法正常购买"));
        // The jump button hands the same URL out as an ACTION_VIEW intent.
        web.findViewById(R.id.coustom_btn_right).performClick();
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + url, outside.getAction() + " " + outside.getDataString());

        // App-scheme links go to other apps, other links stay inside.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://dl/business"));
        assertEquals("weixin://dl/business", shadowOf(web).getNextStartedActivity().getDataString());
        String link = backend.baseUrl() + "page/deal/2003";
        // An http link is also taken over (true), but it is loaded in this WebView and no activity
        // starts.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());

        // With url_need_jump 0 the jump button is hidden.
        Activity plain = Robolectric.buildActivity(WebViewActivity.class, intent.putExtra("url_need_jump", "0")).setup().get();
        assertEquals(View.GONE, plain.findViewById(R.id.coustom_btn_right).getVisibility());

        // Without url_need_load, the screen shows the invalid-link toast and finishes.
        intent.removeExtra("url_need_load");
        Activity empty = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("无效的商品链接!", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void dealListKeepsOneCopyOfEachRowAndEveryTapOpensTheDeal() {
        // The controller is kept so the lifecycle can be stepped by hand later.
        ActivityController<YxehtFragmentShowActivity> screen = Robolectric.buildActivity(YxehtFragmentShowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YxehtFragmentShowActivity.class).putExtra("fragment_show_type", 104)).setup();
        RecyclerView rv = screen.get().findViewById(R.id.haitao_deallist_recyclerview);
        // Pulling down twice while the list loads gives one copy of page 1.
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof HaitaoDealListFragment) {
                ((HaitaoDealListFragment) f).onRefresh();
                ((HaitaoDealListFragment) f).onRefresh();
            }
        }
        assertTrue(Host.settle(() -> rv.getAdapter().getItemCount() > 1, 10000));
        settle();
        // Two refreshes still end at 41 rows, the count for a single first page.
        assertEquals(41, rv.getAdapter().getItemCount());

        rv.scrollToPosition(10);
        settle();
        int opened = 0;
        // One hundred taps on the same row must each start the deal screen. Reading the next
        // started intent empties it before the next tap.
        for (int i = 0; i < 100; i++) {
            rv.findViewHolderForAdapterPosition(10).itemView.performClick();
            if (shadowOf(screen.get()).getNextStartedActivity() != null) opened++;
        }
        assertEquals(100, opened);

        // Back from the deal, the list shows page 1 once.
        screen.pause().stop().restart().start().resume();
        assertTrue(Host.settle(() -> rv.getAdapter().getItemCount() > 1, 10000));
        settle();
        assertEquals(41, rv.getAdapter().getItemCount());
    }

    @Test
    public void activityListPagesOnAfterReturnAndStopsAtItsEnd() {
        // With 40 activities, the first load shows 31 rows and the second page brings 41: 30 then
        // 10 activities, plus one more row.
        backend.activities(40);
        ActivityController<YxehtFragmentShowActivity> screen = Robolectric.buildActivity(YxehtFragmentShowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YxehtFragmentShowActivity.class).putExtra("fragment_show_type", 105)).setup();
        RecyclerView rv = screen.get().findViewById(R.id.haitao_activity_listview);
        assertTrue(Host.settle(() -> rv.getAdapter().getItemCount() == 31, 10000));
        // Back from an activity, the list reloads page 1; scrolling to its end brings page 2.
        screen.pause().stop().restart().start().resume();
        assertTrue(Host.settle(() -> rv.getAdapter().getItemCount() == 31, 10000));
        rv.smoothScrollToPosition(30);
        assertTrue(Host.settle(() -> rv.getAdapter().getItemCount() == 41, 10000));
        // Page 2 was the last; reaching the end again adds nothing.
        rv.smoothScrollToPosition(40);
        settle();
        assertEquals(41, rv.getAdapter().getItemCount());
    }

    @Test
    public void reusedActivityRowShowsItsOwnDateMerchantAndIcon() {
        Activity list = show(105, null);
        RecyclerView rv = list.findViewById(R.id.haitao_activity_listview);
        assertTrue(Host.settle(() -> rv.getAdapter().getItemCount() == 6, 10000));
        settle();
        // Creates a spare holder of type 106 and first binds it to a bare activity: no date, no
        // merchant, and an icon URL still loading. It is then rebound to row 0.
        ActivityHolder row = (ActivityHolder) rv.getAdapter().createViewHolder(rv, 106);
        HaitaoActivity bare = new HaitaoActivity(); // no date or merchant, and an icon still loading
        bare.setPath(backend.baseUrl() + "img/deal/other.png");
        row.bindViewHolder(bare);
        rv.getAdapter().bindViewHolder(row, 0);
        settle();
        // After rebinding, the date and merchant views must be visible again.
        assertEquals(View.VISIBLE, row.durationTime.getVisibility());
        assertEquals(View.VISIBLE, row.merchantname.getVisibility());
        // The icons are compared by their top-left pixel, which must match the one row 0 shows.
        assertEquals(pixel(((ActivityHolder) rv.findViewHolderForAdapterPosition(0)).goodIcon), pixel(row.goodIcon));
    }

    private static int pixel(ImageView icon) {
        // Assumes the icon holds a BitmapDrawable and reads its pixel at (0, 0).
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void dealDetailGoBuySurvivesFailedDetailAndEmptyLink() {
        // Go buy after the detail failed still leads to login with the link.
        backend.answerNext("dealsDetail", 500, "服务器错误", null);
        // Only the next dealsDetail call fails with 500. Later calls get normal answers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HaitaoDealDetailActivity.class).putExtra("haitao_deal_id", "2001");
        Activity failed = Robolectric.buildActivity(HaitaoDealDetailActivity.class, intent).setup().get();
        settle();
        failed.findViewById(R.id.deal_good_go_buy).performClick();
        // Even with no detail loaded, go-buy still leads to login with the deal's go link.
        assertEquals(backend.baseUrl() + "page/go/deal/2001", next(failed).getStringExtra("jump_url"));

        // A link answer without data opens nothing and closes the loading dialog.
        backend.answerNext("dealsDetailUrl", 200, "获取成功", null);
        failed.findViewById(R.id.deal_good_go_buy).performClick();
        settle();
        // After a data-less link answer, the loading dialog must be closed and no screen started.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() && shadowOf(failed).getNextStartedActivity() == null);
    }

    @Test
    public void searchWithACommaRunsButKeepsNoBrokenHistory() {
        Activity search = show(107, null);
        ((EditText) search.findViewById(R.id.search_edittext)).setText("裙,衬衫");
        search.findViewById(R.id.search_coupon).performClick();
        // A keyword containing a comma still starts the coupon search with the whole keyword.
        assertEquals("YxehtFragmentShowActivity 101 裙,衬衫", describe(shadowOf(search).getNextStartedActivity()));
        search = show(107, null);
        // Such a keyword is not written to history, so a new search screen shows no chips.
        assertEquals("", texts(search.findViewById(R.id.csLayout)));
    }

    @Test
    public void mainTabsFollowJumpSwipeAndRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // A jump shows the caller's title and back button on the new tab.
        main.jump(true, true, false, true, MainActivity.TAB_COUPON_PAGE, "我的优惠券");
        assertEquals(3, pager.getCurrentItem());
        assertEquals("我的优惠券", text(main, R.id.tv_title));
        assertEquals(View.VISIBLE, main.getHeadLeftButton().getVisibility());
        main.getHeadLeftButton().performClick();
        // The back button returns the pager to item 0.
        assertEquals(0, pager.getCurrentItem());

        // A swipe to the merchants tab selects it and loads the list; Back returns to the home tab.
        pager.setCurrentItem(MainActivity.TAB_OVERSEA_SHOP);
        RecyclerView merchants = main.findViewById(R.id.screening_oversea_shop);
        assertTrue(Host.settle(() -> merchants.getAdapter().getItemCount() > 1, 10000));
        assertEquals(MainActivity.TAB_OVERSEA_SHOP, ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_head).getVisibility());
        // Back from a non-home tab returns to tab 0.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());

        // Turning the screen on the VIP tab keeps that tab; a new main screen opens on it too.
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(MainActivity.TAB_HIGH_RANK_VIP);
        settle();
        // recreate imitates a configuration change. The VIP tab and its title must survive it.
        controller.recreate();
        settle();
        assertEquals(MainActivity.TAB_HIGH_RANK_VIP, ((ViewPager) controller.get().findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("高级VIP", text(controller.get(), R.id.tv_title));
        controller.pause().stop();
        // A brand-new MainActivity opens on the saved VIP tab too.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertEquals(MainActivity.TAB_HIGH_RANK_VIP, ((AHBottomNavigation) again.get().findViewById(R.id.bottom_navigation)).getCurrentItem());
        assertEquals(MainActivity.TAB_HIGH_RANK_VIP, ((ViewPager) again.get().findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("高级VIP", text(again.get(), R.id.tv_title));
        // The saved tab is kept for the whole process: leave on the home tab for the next tests.
        again.get().onBackPressed();
        // Back has moved this screen to the home tab, so later tests start there.
        again.pause().stop();
    }

    // ---- helpers

    private static int first(RecyclerView rv, int viewType) {
        // Linear scan for the first adapter position with this view type. The test fails if there
        // is none.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (rv.getAdapter().getItemViewType(i) == viewType) return i;
        }
        throw new AssertionError("no row of type " + viewType);
    }

    /** The started screen and the extras that tell what it shows. */
    private static String describe(Intent intent) {
        // Missing extras count as an empty bundle, so the result is still the class name.
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        // Keeps only the simple class name by removing everything up to the last dot.
        StringBuilder s = new StringBuilder(intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        // Appends the values of the keys present, in this fixed order. For example, a deal opened
        // from the activity list gives HaitaoDealDetailActivity 3002 1.
        for (String key : new String[]{"fragment_show_type", "from_location", "merchant_id", "coupon_good_id",
                "haitao_deal_id", "is_activity", "search_keyword"}) {
            if (extras.get(key) != null) s.append(' ').append(extras.get(key));
        }
        return s.toString();
    }
}
