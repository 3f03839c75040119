package com.evbevio.qqhapp;

import android.Manifest;
import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensHomeFilledFromBackend() {
        // Granted before the splash activity is built, like a user tapping Allow, so the app
        // starts with these permissions already held.
        Host.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity main = follow(splash);
        assertTrue(main instanceof MainActivity);
        // The recommended merchants of the backend follow the four fixed tiles.
        assertTrue(Host.settle(() -> Host.texts(main).contains("大额券\n海淘活动\n海淘商家\n海淘优惠\nAurora Outfitters"), 10000));
        assertEquals(5, ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).getItemsCount());
        // The pager must still be on index 0 after the launch.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
