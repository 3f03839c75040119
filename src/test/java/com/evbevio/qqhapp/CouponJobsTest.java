/*
 * Robolectric tests that drive the app's coupon screens as a user would: the coupons tab of
 * MainActivity with its search, filter dropdowns, sort buttons and paging, then the coupon detail,
 * the favourites list, the share screen and the permission screen. Each test builds an activity,
 * taps views, lets queued work finish, then checks views, toasts and the intents that
 * Robolectric's shadows record as started. Several tests depend on backend state they set up
 * earlier in the same test, such as logging in or collecting a coupon before opening a screen.
 * Tests that install RxJavaPlugins hooks reset them before returning.
 */
package com.evbevio.qqhapp;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.evbevio.qqhapp.activities.LoginActivity;
import com.evbevio.qqhapp.activities.RequestPermissionActivity;
import com.evbevio.qqhapp.activities.WebViewActivity;
import com.evbevio.qqhapp.activities.YxehtFragmentShowActivity;
import com.evbevio.qqhapp.adapter.typeholder.CollectCouponHolder;
import com.evbevio.qqhapp.adapter.typeholder.CouponHolder;
import com.evbevio.qqhapp.model.CollectCoupon;
import com.evbevio.qqhapp.model.Coupon;
import com.evbevio.qqhapp.model.parcel.CouponParcel;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The unqualified helpers used below (settle, show, logInDemo, get, follow) and the backend field
 * come from AppTest or its ancestors, since nothing here declares or imports them.
 */
public class CouponJobsTest extends AppTest {

    @Test
    public void couponTabSearchesFiltersSortsPagesAndOpensDetail() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AHBottomNavigation) screen.findViewById(R.id.bottom_navigation)).setCurrentItem(3); // the coupons tab
        settle();
        RecyclerView list = screen.findViewById(R.id.coupon_searcn_result);
        assertEquals(30 + 1, list.getAdapter().getItemCount()); // a full page and the footer
        // Position 30 is the footer, the last of the 31 items, so scrolling to it asks for the
        // next page; the backend then adds 6 more coupons, giving 36 plus the footer.
        list.smoothScrollToPosition(30);
        settle();
        assertEquals(36 + 1, list.getAdapter().getItemCount()); // the next page came in

        // titles() leaves the footer out, so these counts are coupons only: the merchant filter
        // keeps 13, and switching to the goods filter keeps 4 and resets the merchant dropdown.
        choose(screen, R.id.coupon_filter_by_merchant, "天猫");
        assertEquals(13, titles(list).size());
        choose(screen, R.id.coupon_filter_by_good, "数码");
        assertEquals(4, titles(list).size());
        assertEquals("全部平台", dropdownTitle(screen, R.id.coupon_filter_by_merchant)); // one filter at a time

        // An empty search word brings back the unfiltered first page of 30.
        search(screen, "");
        assertEquals(30, titles(list).size());
        // The first tap on a sort button sorts descending (pink down arrow) and the second tap
        // sorts ascending (pink up arrow); sortBy checks both the arrow and the first title after
        // each tap.
        sortBy(screen, R.id.coupon_filter_by_deno, R.drawable.sort_pink_down, "无线蓝牙耳机 降噪版");
        sortBy(screen, R.id.coupon_filter_by_deno, R.drawable.sort_pink_up, "冷萃速溶咖啡 24颗");
        sortBy(screen, R.id.coupon_filter_by_vol, R.drawable.sort_pink_down, "每日坚果混合装 30袋");
        // Choosing the volume sort turns the denomination button's arrow back to gray, so only one
        // sort shows as active.
        assertEquals(R.drawable.sort_gray, arrow(screen, R.id.coupon_filter_by_deno));
        sortBy(screen, R.id.coupon_filter_by_vol, R.drawable.sort_pink_up, "全棉四件套 1.8米床");
        sortBy(screen, R.id.coupon_filter_by_price, R.drawable.sort_pink_down, "全棉四件套 1.8米床");
        sortBy(screen, R.id.coupon_filter_by_price, R.drawable.sort_pink_up, "纯棉宽松短袖T恤 男"); // 59.00, tied with the coffee

        // With no match, the list is hidden and the empty-result view is shown in its place.
        search(screen, "没有这种商品");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.coupon_search_no_result).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        search(screen, "毛衣");
        assertEquals("[纯色圆领毛衣]", titles(list).toString());
        // Tapping the only match opens the detail as type 102, and the coupon id travels as a
        // string extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(102, detail.getIntExtra("fragment_show_type", 0));
        assertEquals("5034", detail.getStringExtra("coupon_good_id"));
    }

    @Test
    public void couponDetailShowsCouponAndGrabOpensRebateLink() {
        // Logging in first is what adds the u=10001 user parameter to the grab link checked below.
        logInDemo();
        YxehtFragmentShowActivity detail = openDetail("5001");
        String shown = Host.texts(detail);
        Context app = RuntimeEnvironment.getApplication();
        // The expected texts for sales and prices are built from the screen's own string
        // resources, so the check follows those formats instead of copying them.
        for (String text : new String[]{"春季新款碎花连衣裙", "花间衣橱", "预估佣金:23.80", app.getString(R.string.coupon_sales_count, "8210"),
                app.getString(R.string.coupon_item_deno, "119.00"), app.getString(R.string.coupon_item_src_deno, "159.00"),
                app.getString(R.string.view_coupon_detail_grab, "40元券")}) {
            assertTrue(text, shown.contains(text));
        }
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.coupon_detail_panel)).getChildCount());

        // Without the Taobao package installed, grabbing opens the in-app web view on the backend
        // link.
        detail.findViewById(R.id.coupon_detail_grab).performClick();
        settle();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(backend.baseUrl() + "page/go/coupon/5001?u=10001", web.getStringExtra(WebViewActivity.KEY_LOAD_URL));

        // With the Taobao app installed a Taobao coupon opens in it.
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        // Registering a package with that name in the shadow package manager is enough to make the
        // next grab target Taobao's detail activity, with the same link passed as the intent data.
        shadowOf(app.getPackageManager()).installPackage(taobao);
        detail.findViewById(R.id.coupon_detail_grab).performClick();
        settle();
        Intent inApp = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.taobao.tao.detail.activity.DetailActivity", inApp.getComponent().getClassName());
        assertEquals(Uri.parse(backend.baseUrl() + "page/go/coupon/5001?u=10001"), inApp.getData());
    }

    @Test
    public void loggedOutGrabAndCollectLeadToLogin() {
        YxehtFragmentShowActivity detail = openDetail("5002");
        // Logged out, grabbing goes to login instead. The target action and the coupon parcel let
        // login continue the grab afterwards, and the parcel's link has no u parameter yet.
        detail.findViewById(R.id.coupon_detail_grab).performClick();
        settle();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("grap_coupon", login.getStringExtra(LoginActivity.KEY_TARGET_ACTION));
        CouponParcel coupon = login.getParcelableExtra("coupon_parcel");
        assertEquals("5002", coupon.id);
        assertEquals(backend.baseUrl() + "page/go/coupon/5002", coupon.commissionUrl);

        // Collecting while logged out also goes to login; it starts at once, so no settle is
        // needed before reading the intent.
        detail.findViewById(R.id.coupon_detail_collect_panel).performClick();
        login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("collect_coupon", login.getStringExtra(LoginActivity.KEY_TARGET_ACTION));
    }

    @Test
    public void couponDetailRefusesEmptyId() {
        // With no coupon id, the detail shows the id as "[null]" in a toast and closes.
        YxehtFragmentShowActivity detail = show(YxehtFragmentShowActivity.TYPE_COUPON_DETAIL, null);
        assertTrue(ShadowToast.showedToast("无效的商品id[null]"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void collectFromDetailFollowsBackend() {
        // Collected state is kept by the backend, so the second detail of the same coupon starts
        // from the state the first one left.
        logInDemo();
        YxehtFragmentShowActivity detail = openDetail("5003");
        assertEquals(R.mipmap.collect_unselected, collectIcon(detail));
        detail.findViewById(R.id.coupon_detail_collect_panel).performClick();
        settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.collect_selected, collectIcon(detail));

        YxehtFragmentShowActivity again = openDetail("5003"); // the backend's status_sc now says collected
        assertEquals(R.mipmap.collect_selected, collectIcon(again));
        again.findViewById(R.id.coupon_detail_collect_panel).performClick();
        settle();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.collect_unselected, collectIcon(again));
    }

    @Test
    public void favouritesListAndUncollect() {
        logInDemo();
        // Collecting 5004 through its detail is what puts that coupon in the favourites list.
        openDetail("5004").findViewById(R.id.coupon_detail_collect_panel).performClick();
        settle();
        YxehtFragmentShowActivity favourites = show(YxehtFragmentShowActivity.TYPE_MY_COLLECT, null);
        settle();
        assertTrue(Host.texts(favourites).contains("每日坚果混合装 30袋"));
        RecyclerView list = favourites.findViewById(R.id.my_collect_recycler_view);
        TextView button = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.collect_good_cancel_coupon);
        assertEquals("取消收藏", button.getText().toString());
        // Uncollecting the only favourite empties the list, so the empty view replaces it.
        button.performClick();
        settle();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.my_collect_has_no_deal).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void favouritesLoggedOutSayTokenInvalidAndClose() {
        // Favourites need a login token; without one the screen tells the user to log in again and
        // closes.
        YxehtFragmentShowActivity favourites = show(YxehtFragmentShowActivity.TYPE_MY_COLLECT, null);
        assertEquals("token失效, 请重新登录!", ShadowToast.getTextOfLatestToast());
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void shareCouponCopiesTextAndSharesSavedPicture() throws Exception {
        // Storage and phone permissions are granted up front so that no system dialog interrupts
        // the share flow.
        Host.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        logInDemo();
        YxehtFragmentShowActivity detail = openDetail("5001");
        detail.findViewById(R.id.coupon_detail_share).performClick();
        // follow(detail) returns the share screen that the tap started.
        Activity share = follow(detail);
        settle();
        String shown = Host.texts(share);
        assertTrue(shown.contains("春季新款碎花连衣裙"));
        assertTrue(shown, shown.contains("口令: ￥"));
        assertNotNull(((ImageView) share.findViewById(R.id.share_image_qrcode_icon)).getDrawable());

        // The clipboard text is kept in copied and compared later with the text sent along with
        // the picture.
        share.findViewById(R.id.share_coupon_by_clickboard).performClick();
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("春季新款碎花连衣裙") && copied.contains("￥"));

        // Sharing the picture first goes through RequestPermissionActivity for a result; feeding
        // RESULT_OK back lets the screen save the picture and open the chooser.
        share.findViewById(R.id.share_coupon_by_pic).performClick();
        Intent ask = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(share).receiveResult(ask, Activity.RESULT_OK, null);
        settle();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpg", sent.getType());
        assertEquals("春季新款碎花连衣裙", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(copied, sent.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream is a file under evbevio/images on external storage, and it must be
        // non-empty.
        File picture = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "evbevio/images"), picture.getParentFile());
        assertTrue(picture.length() > 0);
    }

    @Test
    public void shareRefusesMissingCoupon() {
        // Opening the share screen with no coupon shows a toast and closes it.
        YxehtFragmentShowActivity share = show(YxehtFragmentShowActivity.TYPE_SHARE_COUPON, null);
        assertEquals("商品信息为空, 分享失败!", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void collectWaitsForTheCouponAndLeavingWhileItLoadsIsQuiet() {
        logInDemo();
        // Coupon 5999 does not exist on the backend, so the detail shows one toast; tapping
        // collect afterwards must add no second toast, since the coupon never loaded.
        YxehtFragmentShowActivity missing = openDetail("5999");
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
        missing.findViewById(R.id.coupon_detail_collect_panel).performClick();
        settle();
        assertEquals(1, ShadowToast.shownToastCount());

        // The user leaves before the detail has answered; a late answer would crash the app.
        List<Throwable> crashes = new ArrayList<>();
        // Errors that RxJava cannot deliver are gathered here instead of being thrown, so any late
        // answer reaching a destroyed screen shows up as an entry.
        RxJavaPlugins.setErrorHandler(crashes::add);
        ActivityController<YxehtFragmentShowActivity> leaving = Robolectric.buildActivity(YxehtFragmentShowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YxehtFragmentShowActivity.class)
                        .putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_COUPON_DETAIL).putExtra("coupon_good_id", "5999"))
                .create().start();
        // One idle of the main looper shows the detail and sends its request; stopping and
        // destroying it before settle means the answer arrives after the user has left.
        shadowOf(Looper.getMainLooper()).idle(); // the detail screen is shown and asks for the coupon
        leaving.stop().destroy();
        settle();
        // Resetting restores RxJava's default error handling, so later tests are not affected by
        // this handler.
        RxJavaPlugins.reset();
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void reusedCouponRowsShowShopAndSalesAgain() throws Exception {
        get("port/collect?format=json&id=5004&token=" + logInDemo());
        Activity coupons = show(YxehtFragmentShowActivity.TYPE_COUPON_SEARCH, null);
        settle();
        RecyclerView list = coupons.findViewById(R.id.coupon_searcn_result);
        // View type 104 gives a coupon row. Binding an empty Coupon first and then a real item
        // checks that the reused row makes shop name and sales visible again.
        CouponHolder row = (CouponHolder) list.getAdapter().createViewHolder(list, 104);
        row.bindViewHolder(new Coupon()); // a coupon without shop name or sales, then a full one
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.shopName.getVisibility());
        assertEquals(View.VISIBLE, row.saleVol.getVisibility());

        Activity favourites = show(YxehtFragmentShowActivity.TYPE_MY_COLLECT, null);
        settle();
        RecyclerView collected = favourites.findViewById(R.id.my_collect_recycler_view);
        // The same check for a favourites row, using an empty CollectCoupon before item 0.
        CollectCouponHolder item = (CollectCouponHolder) collected.getAdapter().createViewHolder(collected, 104);
        item.bindViewHolder(new CollectCoupon());
        collected.getAdapter().bindViewHolder(item, 0);
        assertEquals(View.VISIBLE, item.shopName.getVisibility());
        assertEquals(View.VISIBLE, item.saleVol.getVisibility());
    }

    @Test
    public void favouritesReloadedAtTheEndOpenTheTappedCoupon() throws Exception {
        String token = logInDemo();
        get("port/collect?format=json&id=5004&token=" + token);
        YxehtFragmentShowActivity favourites = show(YxehtFragmentShowActivity.TYPE_MY_COLLECT, null);
        settle();
        // Another coupon is collected elsewhere; scrolling to the end reloads the list.
        get("port/collect?format=json&id=5001&token=" + token);
        RecyclerView list = favourites.findViewById(R.id.my_collect_recycler_view);
        long t = SystemClock.uptimeMillis();
        // A drag from y=300 to y=200 scrolls the list toward its end, which makes it reload; after
        // that, position 1 holds the newly collected 5001.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 200, 0));
        settle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("5001", shadowOf(favourites).getNextStartedActivity().getStringExtra("coupon_good_id"));
    }

    @Test
    public void couponListPagesOnAfterADetailShowsOnlyTheLastChoiceAndTellsFailures() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity screen = main.get();
        ((AHBottomNavigation) screen.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        settle();
        RecyclerView list = screen.findViewById(R.id.coupon_searcn_result);
        // Going through the restart lifecycle is the state of returning from a coupon detail;
        // paging must still work from here.
        main.pause().stop().restart().start().resume(); // back from a coupon detail
        list.smoothScrollToPosition(30);
        // Waits, up to a limit of 10000, until the count moves away from the first page's 31
        // items.
        Host.settle(() -> list.getAdapter().getItemCount() != 31, 10000);
        settle();
        assertEquals(36 + 1, list.getAdapter().getItemCount());

        // tapEntry does not settle, so both choices are made before either answer arrives; only
        // the last choice, 4 coupons, must be shown.
        tapEntry(screen, R.id.coupon_filter_by_merchant, "天猫"); // and at once another choice
        tapEntry(screen, R.id.coupon_filter_by_good, "数码");
        settle();
        assertEquals(4, titles(list).size());

        Observable<Object> offline = Observable.error(new IOException("offline"));
        // Every Observable assembled from here on is swapped for one that fails with an
        // IOException; the finally block removes the hook even when the search throws.
        RxJavaPlugins.setOnObservableAssembly(o -> offline); // the network is gone
        try {
            search(screen, "毛衣");
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.coupon_search_no_result).getVisibility());
        assertEquals("优惠券加载失败!", ShadowToast.getTextOfLatestToast());
        ((AHBottomNavigation) screen.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        main.pause().stop(); // MainActivity starts every later instance on the tab it stopped on
    }

    /**
     * Like choose, but without settle or the title check, so that another tap can follow before
     * the list has answered.
     */
    private static void tapEntry(Activity screen, int dropdown, String entry) {
        screen.findViewById(dropdown).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> found = new ArrayList<>();
        popup.findViewsWithText(found, entry, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void sharePermissionScreenRefusesWhenALaterPermissionIsDenied() {
        // The permission screen is started with the splash screen's permission list.
        Intent ask = RequestPermissionActivity.getIntent(Robolectric.buildActivity(Activity.class).get(),
                SplashActivity.PERMISSIONS_NEEDED, "请允许");
        Activity screen = Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup().get();
        // The answer grants the first permission and denies the later ones; any denial must make
        // the screen close with RESULT_CANCELED.
        screen.onRequestPermissionsResult(1, SplashActivity.PERMISSIONS_NEEDED, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    // ---- the user's steps on these screens

    private static YxehtFragmentShowActivity openDetail(String id) {
        // The coupon id goes in as a string extra, and the settle lets the detail finish loading
        // before the caller checks it.
        YxehtFragmentShowActivity detail = show(YxehtFragmentShowActivity.TYPE_COUPON_DETAIL,
                new Intent().putExtra("coupon_good_id", id));
        settle();
        return detail;
    }

    /**
     * An empty word is a valid search and lists every coupon.
     */
    private static void search(Activity screen, String word) {
        ((EditText) screen.findViewById(R.id.coupon_search_word)).setText(word);
        screen.findViewById(R.id.coupon_search_btn).performClick();
        settle();
    }

    /** Opens a dropdown and taps one of its entries. */
    private static void choose(Activity screen, int dropdown, String entry) {
        screen.findViewById(dropdown).performClick();
        // The dropdown entries live in the popup window it opened last, found through the shadow
        // application.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> found = new ArrayList<>();
        popup.findViewsWithText(found, entry, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text matches is tapped; if no entry matches, get(0) throws and the
        // test fails there.
        found.get(0).performClick();
        settle();
        assertEquals(entry, dropdownTitle(screen, dropdown));
    }

    private static String dropdownTitle(Activity screen, int dropdown) {
        // Each dropdown is a ViewGroup whose first child is the TextView holding its current
        // title.
        return ((TextView) ((ViewGroup) screen.findViewById(dropdown)).getChildAt(0)).getText().toString();
    }

    /**
     * Taps a sort button, then checks that it shows the expected arrow and that the given title
     * comes first in the list.
     */
    private static void sortBy(Activity screen, int button, int arrow, String first) {
        screen.findViewById(button).performClick();
        settle();
        assertEquals(arrow, arrow(screen, button));
        assertEquals(first, titles(screen.findViewById(R.id.coupon_searcn_result)).get(0));
    }

    private static int arrow(Activity screen, int button) {
        // Compound drawables come in left, top, right, bottom order, so index 2 is the arrow on
        // the right.
        Drawable right = ((TextView) screen.findViewById(button)).getCompoundDrawables()[2];
        return shadowOf(right).getCreatedFromResId();
    }

    private static int collectIcon(Activity detail) {
        // Reads which mipmap the collect icon was created from, which shows the collected state.
        return shadowOf(((ImageView) detail.findViewById(R.id.coupon_detail_collect_iv)).getDrawable()).getCreatedFromResId();
    }

    /** The coupon titles the list holds, in order (bound one by one, as a scroll would). */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // The loop stops one short because the last position is the footer. Binding fresh holders
        // for every position counts coupons that are off screen too.
        for (int i = 0; i < adapter.getItemCount() - 1; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.good_title)).getText().toString());
        }
        return titles;
    }
}
