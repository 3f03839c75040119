/*
 * Hosts five tab pages in a ViewPager under a bottom navigation bar and keeps the two in step: a
 * tap enters onTabSelected, which moves the pager, and a swipe enters onPageSelected, which
 * selects the matching tab so the tab's work runs in onTabSelected. SectionsPagerAdapter creates
 * each page fragment once, or hands back one the fragment manager already holds under the pager's
 * tag, and each tab's handling refreshes or loads that fragment, sets the head bar and sets the
 * title. The selected tab survives stop and start in a static field. jump switches tabs and then
 * overrides the head, title and footer, and back returns to the first tab before going to the home
 * screen.
 */
package com.evbevio.qqhapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.evbevio.qqhapp.base.BaseActivity;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.fragment.CouponFragment;
import com.evbevio.qqhapp.fragment.MainFragment;
import com.evbevio.qqhapp.fragment.OverseaShopFragment;
import com.evbevio.qqhapp.fragment.PersonalFragment;
import com.evbevio.qqhapp.fragment.VIPFragment;
import com.evbevio.qqhapp.utils.L;

public class MainActivity extends BaseActivity implements AHBottomNavigation.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    /**
     * Passed as the first argument of every L.d call in this class.
     */
    private final static String TAG = MainActivity.class.getSimpleName();
    private AHBottomNavigation mAHBottomNavigation;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Static, set in onStart and never cleared, so getInstance returns the most recently started
     * activity, or null before any onStart.
     */
    private static MainActivity mInstance;
    /**
     * Used as the adapter's page count, the pager's offscreen limit and the length of the
     * adapter's flags, so the tab constants below must stay in 0 to PAGE_COUNT - 1.
     */
    private final static int PAGE_COUNT = 5;
    /**
     * Each index selects both the pager page and the bottom tab built from the bottom_nav menu, so
     * the menu items must come in this order.
     */
    public static final int TAB_MAIN_PAGE = 0;
    public static final int TAB_OVERSEA_SHOP = 1;
    public static final int TAB_HIGH_RANK_VIP = 2;
    public static final int TAB_COUPON_PAGE = 3;
    public static final int TAB_PERSONAL = 4;
    /**
     * Static so the tab outlives the activity: saved in onStop and restored in onStart; it starts
     * at 0, the main tab.
     */
    private static int mCurrentPage;
    /**
     * The tab shown before the last jump; the head's back button returns to it.
     */
    private int mPastPosition;
    /**
     * Makes initLoadData run only on the first visit to the oversea shop tab in this activity
     * instance.
     */
    private boolean mIsMerchantListInitLoad = false;


    /**
     * 设置状态栏颜色
     *
     * @param color
     */
    private void setStatusBarColor(int color) {
        Window window = getWindow();
        // 清除透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The window draws its status bar background only with this flag and without the
        // translucent flag cleared above, so the color set next would not show otherwise.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        setStatusBarColor(0xff4b78eb);

        // The first tab shows no head, matching what TAB_MAIN_PAGE sets in onTabSelected.
        setHeadVisibility(View.GONE);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        mAHBottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        mAHBottomNavigation.setAccentColor(0xFFFD7690);
        mAHBottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // The tabs are built from the bottom_nav menu items.
        AHBottomNavigationAdapter navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.bottom_nav);
        navigationAdapter.setupWithBottomNavigation(mAHBottomNavigation);
        mAHBottomNavigation.setOnTabSelectedListener(this);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        // A limit of 5 is at least the 4 other pages, so once created every page stays alive and
        // the refresh calls made on tab changes reach fragments that still have their views.
        mViewPager.setOffscreenPageLimit(PAGE_COUNT);
    }




    @Override
    protected void onStart() {
        super.onStart();

        mInstance = this;

        // A new activity builds its pages at the pager's first layout, so the saved tab is selected
        // after it. Otherwise the saved page, which is showing, is refreshed and gets its title.
        if (mAHBottomNavigation.getCurrentItem() != mCurrentPage) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mAHBottomNavigation.setCurrentItem(mCurrentPage);
                }
            });
        } else {
            onPageSelected(mCurrentPage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.d(TAG, "onStop");
        // Saved so that a new activity, or this one after onStart, selects the same tab again.
        mCurrentPage = mAHBottomNavigation.getCurrentItem();
    }

    /**
     * This method will be invoked when the current page is scrolled, either as part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        L.d(TAG, "onPageScrolled");
    }

    @Override
    public void onPageSelected(int position) {
        L.d(TAG, "onPageSelected");
        // A swipe moves the pager alone: selecting the tab in the bottom navigation then does the
        // tab's work in onTabSelected, as a tap does.
        if (mViewPager.getCurrentItem() == position && mAHBottomNavigation.getCurrentItem() != position) {
            mAHBottomNavigation.setCurrentItem(position);
            return;
        }
        // The oversea shop and personal tabs have no case here; for them only the menu and title
        // are updated.
        switch (position) {
            case TAB_MAIN_PAGE:
                setHeadVisibility(View.GONE);
                // getItem returns the fragment restored under the pager's tag, the cached one, or
                // a newly created one.
                Fragment page = mSectionsPagerAdapter.getItem(TAB_MAIN_PAGE);
                if (null != page && page instanceof MainFragment) {
                    ((MainFragment) page).refreshPartUI();
                }
                break;
            case TAB_HIGH_RANK_VIP:
                page = mSectionsPagerAdapter.getItem(TAB_HIGH_RANK_VIP);
                if (null != page && page instanceof VIPFragment) {
                    ((VIPFragment) page).refreshUI();
                }
                break;
            case TAB_COUPON_PAGE:
                page = mSectionsPagerAdapter.getItem(TAB_COUPON_PAGE);
                if (null != page && page instanceof CouponFragment) {
                    ((CouponFragment) page).refreshUI();
                }
                break;
        }
        // Rebuilds the options menu, since its content may depend on the tab shown.
        invalidateOptionsMenu();
        setTitle(mSectionsPagerAdapter.getPageTitle(position));
    }

    /**
     * Called when the scroll state changes. Useful for discovering when the user
     * begins dragging, when a fake drag is started, when the pager
     * is automatically settling to the current page, or when it is fully stopped/idle.
     *
     * @param state The new scroll state.
     * @see ViewPager#SCROLL_STATE_IDLE
     * @see ViewPager#SCROLL_STATE_DRAGGING
     * @see ViewPager#SCROLL_STATE_SETTLING
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        L.d(TAG, "onPageScrollStateChanged");
    }


    @Override
    public boolean onTabSelected(int position, boolean wasSelected) {
        L.d(TAG, "onTabSelected");
        // When the position differs from the pager's current page, this triggers onPageSelected
        // before returning.
        mViewPager.setCurrentItem(position);
        // A tap's pager move comes back through onPageSelected, which has already selected the tab.
        if (!wasSelected && mAHBottomNavigation.getCurrentItem() == position) {
            return true;
        }
        invalidateOptionsMenu();
        Fragment firstLevelPageFragment = mSectionsPagerAdapter.getItem(position);

        switch (position) {
            case TAB_MAIN_PAGE:
                setHeadVisibility(View.GONE);
                // jump may have hidden the footer, so selecting the main tab shows it again.
                if (mAHBottomNavigation.getVisibility() != View.VISIBLE) {
                    mAHBottomNavigation.setVisibility(View.VISIBLE);
                }
                if (firstLevelPageFragment instanceof MainFragment) {
                    ((MainFragment) firstLevelPageFragment).refreshPartUI();
                }
                break;
            case TAB_OVERSEA_SHOP:
                // Guarded by the flag so the merchant list loads only on the first visit; later
                // visits get only the BaseFragment refresh below.
                if (firstLevelPageFragment instanceof OverseaShopFragment && !mIsMerchantListInitLoad) {
                    ((OverseaShopFragment) firstLevelPageFragment).initLoadData();
                    mIsMerchantListInitLoad = true;
                }
                setHeadVisibility(View.VISIBLE);
                // jump may have shown this button with a back handler; the tab's own head has no
                // left button.
                getHeadLeftButton().setVisibility(View.GONE);
                break;
            case TAB_HIGH_RANK_VIP:
                if (firstLevelPageFragment instanceof VIPFragment) {
                    ((VIPFragment) firstLevelPageFragment).refreshUI();
                }
                break;
            case TAB_COUPON_PAGE:
                if (firstLevelPageFragment instanceof CouponFragment) {
                    ((CouponFragment) firstLevelPageFragment).load();
                }
                setHeadVisibility(View.VISIBLE);
                getHeadLeftButton().setVisibility(View.GONE);
                break;
            case TAB_PERSONAL:
                setHeadVisibility(View.GONE);
                break;
        }
        // After the tab's own work, every BaseFragment page except MainFragment gets refreshUI;
        // MainFragment is left out because its case already called refreshPartUI.
        Fragment fragment = mSectionsPagerAdapter.getItem(position);
        boolean isMainFragment = fragment instanceof MainFragment;

        if (fragment instanceof BaseFragment) {
            if (!isMainFragment) {
                ((BaseFragment) fragment).refreshUI();
            }
        }
        setTitle(mSectionsPagerAdapter.getPageTitle(position));
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Returns the last started activity, or null before any activity has reached onStart.
     */
    public static MainActivity getInstance() {
        return mInstance;
    }

    /**
     * 跳转到指定的底部标签页
     *
     * @param isHeadVisible
     * @param isHeadLeftButtonVisible
     * @param isFooterVisible
     * @param position
     */
    public void jump(boolean isHeadVisible, boolean isHeadLeftButtonVisible, boolean isHeadRightButtonVisible, boolean isFooterVisible, int position, String title) {
        // Read before the switch, so the back button below returns to the tab the user came from.
        mPastPosition = mAHBottomNavigation.getCurrentItem();
        // The tab switch comes first: onTabSelected sets the tab's own head and title, and the
        // caller's head, title and footer below then take their place.
        mAHBottomNavigation.setCurrentItem(position);
        invalidateOptionsMenu();
        if (isHeadVisible) {
            mInstance.setHeadVisibility(View.VISIBLE);
        }else{
            mInstance.setHeadVisibility(View.GONE);
        }
        if (isHeadLeftButtonVisible) {
            getHeadLeftButton().setVisibility(View.VISIBLE);
            // The listener reads mPastPosition when clicked, so a later jump changes the tab it
            // returns to.
            getHeadLeftButton().setBackgroundResource(R.mipmap.ac_back_icon);
            getHeadLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mAHBottomNavigation.getVisibility() != View.VISIBLE) {
                        mAHBottomNavigation.setVisibility(View.VISIBLE);
                    }
                    // Shows the footer first, since jump may have hidden it, then selects the
                    // earlier tab through onTabSelected.
                    mAHBottomNavigation.setCurrentItem(mPastPosition);
                }
            });
        } else {
        getHeadLeftButton().setVisibility(View.GONE);
        }
        if (isHeadRightButtonVisible) {
            getHeadRightButton().setVisibility(View.VISIBLE);
        } else {
            getHeadRightButton().setVisibility(View.GONE);
        }

        // A null or empty title keeps the title onTabSelected set for the tab.
        if(!TextUtils.isEmpty(title)){
            setTitle(title);
        }

        if (isFooterVisible) {
            if (mAHBottomNavigation.getVisibility() != View.VISIBLE) {
                mAHBottomNavigation.setVisibility(View.VISIBLE);
            }
        } else {
            // With the footer gone, the user can leave only by the head's back button or the
            // system back key.
            mAHBottomNavigation.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never finishes this activity: from any other tab it goes to
        // the main tab, and from the main tab it starts the home screen and leaves this activity
        // in place.
        int currentTab = mAHBottomNavigation.getCurrentItem();
        if (currentTab != TAB_MAIN_PAGE) {
            mAHBottomNavigation.setCurrentItem(TAB_MAIN_PAGE);
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            this.startActivity(home);
        }
    }

    /**
     * Caches one fragment per page and can rebuild chosen pages on demand through refresh.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {
        private MainFragment mainFragment;
        private OverseaShopFragment overseaShopFragment;
        private VIPFragment vipFragment;
        private CouponFragment couponFragment;
        private PersonalFragment personalFragment;
        /**
         * One flag per page, so the length must equal PAGE_COUNT (5).
         */
        private boolean[] flags = new boolean[PAGE_COUNT];

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            // Kept for the replace transaction in instantiateItem and for the tag lookup in
            // getItem.
            mFragmentManager = fm;
        }

        private final FragmentManager mFragmentManager;

        /**
         * Marks each given page for rebuilding; indexes of 5 or more are skipped, so refresh(1, 7)
         * marks only page 1, while a negative index throws ArrayIndexOutOfBoundsException.
         */
        public void refresh(int... index) {
            for (int i = 0; i < index.length; i++) {
                if (index[i] < flags.length) {
                    flags[index[i]] = true;
                }
            }
            // Because getItemPosition returns POSITION_NONE, this makes the pager drop and
            // re-instantiate every page, which runs instantiateItem for the flagged ones.
            notifyDataSetChanged();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already in the manager under the pager's tag, or attaches
            // the one getItem gives.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            String tag = f.getTag();
            // A flagged page has its fragment removed and the getItem result added under the same
            // tag, so later tag lookups find it.
            if (flags[position % flags.length]) {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                ft.remove(f);
                f = getItem(position);
                ft.add(container.getId(), f, tag);
                ft.attach(f);
                ft.commitAllowingStateLoss();
                // Cleared so the page is rebuilt once per refresh call, not on every later
                // instantiation.
                flags[position % flags.length] = false;
            }
            return f;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed on notifyDataSetChanged, which is what lets refresh
            // rebuild pages.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // After the activity is recreated the pager shows the fragments restored under the tag
            // FragmentPagerAdapter gave them, so those are the ones to refresh.
            Fragment restored = mFragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
            if (restored != null) {
                return restored;
            }
            switch (position) {
                case TAB_MAIN_PAGE:
                    // Each page is created on first request and the same instance is returned
                    // afterwards.
                    if (mainFragment == null) {
                        mainFragment = MainFragment.newInstance(false);
                    }
                    return mainFragment;
                case TAB_OVERSEA_SHOP:
                    if (overseaShopFragment == null) {
                        overseaShopFragment = OverseaShopFragment.newInstance(false);
                    }
                    return overseaShopFragment;
                case TAB_HIGH_RANK_VIP:
                    if (vipFragment == null) {
                        vipFragment = VIPFragment.newInstance(false);
                        // The VIP page is given an empty arguments bundle when first created.
                        vipFragment.setArguments(new Bundle());
                    }
                    return vipFragment;
                case TAB_COUPON_PAGE:
                    if (couponFragment == null) {
                        couponFragment = CouponFragment.newInstance(false);
                    }
                    return couponFragment;
                case TAB_PERSONAL:
                    if (personalFragment == null) {
                        personalFragment = PersonalFragment.newInstance();
                    }
                    return personalFragment;
                default:
                    // Only positions 0 to 4 have pages; anything else yields null.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_MAIN_PAGE:
                    return getString(R.string.main_tab);
                case TAB_OVERSEA_SHOP:
                    return getString(R.string.global_merchant);
                case TAB_HIGH_RANK_VIP:
                    return getString(R.string.vip_tab);
                case TAB_COUPON_PAGE:
                    return getString(R.string.coupon_tab);
                case TAB_PERSONAL:
                    return getString(R.string.personal_tab);
            }
            // Positions outside 0 to 4 have no title and return null.
            return null;
        }
    }

    /**
     * This repeats the onCreate setup with a new adapter and then refreshes the saved page. The
     * new adapter starts with empty fragment fields, so getItem returns the fragments already
     * added under the pager's tags and creates the others anew.
     */
    private Runnable mOnCreateRunnable = new Runnable() {
        @Override
        public void run() {
            setHeadVisibility(View.GONE);

            mViewPager = (ViewPager) findViewById(R.id.viewpager);

            mAHBottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
            mAHBottomNavigation.setAccentColor(0xFFFD7690);
            mAHBottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
            AHBottomNavigationAdapter navigationAdapter = new AHBottomNavigationAdapter(MainActivity.this, R.menu.bottom_nav);
            navigationAdapter.setupWithBottomNavigation(mAHBottomNavigation);
            mAHBottomNavigation.setOnTabSelectedListener(MainActivity.this);
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

            mViewPager.setAdapter(mSectionsPagerAdapter);
            mViewPager.addOnPageChangeListener(MainActivity.this);
            mViewPager.setOffscreenPageLimit(PAGE_COUNT);
            // Runs the saved page's handling once the new adapter is in place, as onStart does
            // when the tab is unchanged.
            onPageSelected(mCurrentPage);
        }
    };

}
