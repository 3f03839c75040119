/*
 * Exercises three help jobs of the Personal tab under Robolectric: the customer service screen
 * (type 202), the tutorial screen (201) and the app update check. Each test opens a screen, clicks
 * its views and checks what follows: the intents started, the dialogs shown, or the URL a web view
 * loads. The update tests first set the installed app's versionName in Robolectric's package
 * manager, because whether an update is offered depends on how that version compares with the
 * backend's latest. Any RxJava error handler a test installs is reset in a finally block, so it
 * cannot leak into later tests.
 */
package com.evbevio.qqhapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.evbevio.qqhapp.activities.WebViewActivity;
import com.evbevio.qqhapp.fragment.PersonalFragment;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer service (202), tutorial (201) and the app update of the Personal tab. */
public class HelpJobsTest extends AppTest {

    @Test
    public void customerServiceOpensQqChatOnlyWhereQqIsInstalled() {
        // The screen has two chat entries, customer_ser1 and customer_ser2. The first is tried
        // before QQ is installed and the second after.
        Activity service = show(202, null);
        // Some app handles the chat link, but no QQ is installed: nothing opens.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A fake activity with a VIEW/DEFAULT filter for the mqqwpa scheme means an intent
        // resolver would find a handler. The null at the end of this block therefore shows the app
        // checks for the QQ package itself, not just for any handler.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ChatActivity");
        packages.addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqwpa");
        packages.addIntentFilterForActivity(chat, filter);
        service.findViewById(R.id.customer_ser1).performClick();
        // getNextStartedActivity removes what it returns, so null here means the first click
        // started nothing at all.
        assertNull(shadowOf(service).getNextStartedActivity());

        // Registering a PackageInfo with just the QQ package name is enough for the next click to
        // start the chat.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        packages.installPackage(qq);
        service.findViewById(R.id.customer_ser2).performClick();
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The chat URI carries the number of the second entry as its uin parameter.
        assertEquals(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=1000000002"), started.getData());
    }

    @Test
    public void tutorialOpensEachPageInTheWebView() {
        Activity tutorial = show(201, null);
        // Row i holds the expected page title and URL for entries[i], so the two arrays must stay
        // in the same order.
        String[][] pages = {{"群推广教程", "http://tutorial-portal.example/index.php/port/dc.html"},
                {"优惠券使用教程", "http://tutorial-portal.example/index.php/port/tc.html"}};
        int[] entries = {R.id.qun_tuiguang, R.id.youhuiquan_jiaocheng};
        for (int i = 0; i < 2; i++) {
            tutorial.findViewById(entries[i]).performClick();
            // The activity the click started is returned here and must be the web view screen.
            Activity page = follow(tutorial);
            assertTrue(page instanceof WebViewActivity);
            assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.coustom_tv_title)).getText().toString());
            WebView web = page.findViewById(R.id.normal_webview);
            String url = pages[i][1];
            // url is copied into a local because the lambda can only capture effectively final
            // values, and pages[i] depends on the changing i. The URL is polled for up to 5000 ms
            // because the page may load after the activity is built.
            assertTrue(Host.settle(() -> url.equals(shadowOf(web).getLastLoadedUrl()), 5000));
        }
    }

    @Test
    public void appUpdateOffersNewerVersionDownloadsAndInstalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bottom navigation index 4 is the Personal tab, which holds app_update_panel.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        settle();

        // The backend's latest version is 1.1: a 1.1 app is offered nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        main.findViewById(R.id.app_update_panel).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Host.settle(() -> !loading.isShowing(), 5000));
        // The loading dialog must close and still be the latest dialog. If an offer had been
        // shown, it would have replaced it.
        assertSame(loading, ShadowDialog.getLatestDialog());

        // Dropping the app to 1.0 makes the backend's 1.1 newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        File apk = new File(Environment.getExternalStorageDirectory(), "evbevio/update/evbevio.apk");
        // The APK must be absent before the click, so that reading it later proves the download
        // wrote it.
        assertFalse(apk.exists());
        main.findViewById(R.id.app_update_panel).performClick();
        // Waits until the offer AlertDialog replaces the loading dialog as the latest one.
        assertTrue(Host.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("有新版本, 请下载更新.", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // The positive button starts the download; the installer intent follows once it is done.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent installer = next(main);
        assertNotNull(installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The content URI is the FileProvider authority followed by the file's path under external
        // storage. The read-permission flag lets the package installer open that URI.
        assertEquals(Uri.parse("content://com.evbevio.qqhapp.fileprovider/evbevio/update/evbevio.apk"), installer.getData());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The first ZIP entry must be README.txt. This shows the file holds the archive that was
        // served, not an empty or truncated file.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            assertEquals("README.txt", zip.getNextEntry().getName());
        }
    }

    @Test
    public void appUpdateCheckLeftUnansweredEndsWithTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        // A bare FragmentActivity hosts PersonalFragment on its own, so destroying the host ends
        // the fragment with no other tabs involved. commitNow attaches the fragment at once, so
        // its panel can be found on the next line.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PersonalFragment.newInstance()).commitNow();
        host.get().findViewById(R.id.app_update_panel).performClick();
        // The screen is destroyed right after the click, while the version check is still waiting
        // for its answer.
        host.pause().stop().destroy(); // the screen goes before the answer
        List<Throwable> crashes = new ArrayList<>();
        // Without a handler, RxJava rethrows errors it cannot deliver to a subscriber, which would
        // crash the app. Here they are collected instead.
        RxJavaPlugins.setErrorHandler(crashes::add); // what would end the app
        try {
            settle();
        } finally {
            // reset runs even if settle throws, so the collecting handler never outlives this
            // test.
            RxJavaPlugins.reset();
        }
        // Comparing toString makes a failure print the collected errors.
        assertEquals("[]", crashes.toString());
    }
}
