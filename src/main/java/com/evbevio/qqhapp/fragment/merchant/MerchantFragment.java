/*
 * Shows a merchant detail screen: a header with the logo, name, country and KEY_MERCHANT_PER text,
 * plus a tab bar over a ViewPager that holds a description page and a deal list. onCreateView
 * builds the views and the pager through initMainUI. onStart copies the header strings out of the
 * arguments Bundle and has Glide load the logo from its path. Both child fragments receive this
 * fragment's own arguments Bundle, so keys such as KEY_MERCHANT_ID must be in it before the
 * children read them.
 */
package com.evbevio.qqhapp.fragment.merchant;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.utils.GlideUtil;
import com.evbevio.qqhapp.utils.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MerchantFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = MerchantFragment.class.getSimpleName();

    /**
     * Argument keys read by setInitParam; MerchantDealListFragment also reads KEY_MERCHANT_ID from
     * the shared Bundle.
     */
    public static final String KEY_MERCHANT_ID = "merchant_id";
    public static final String KEY_MERCHANT_NAME = "merchant_name";
    public static final String KEY_MERCHANT_COUNTRY = "merchant_country";
    public static final String KEY_MERCHANT_PER = "merchant_per";
    public static final String KEY_MERCHANT_LOGO_PATH = "merchant_logo_path";

    private String mMerchantIdStr;
    private String mMerchantNameStr;
    private String mMerchantCountryStr;
    private String mMerchantPerStr;
    private String mMerchantLogoPathStr;

    private ImageView mMerchantLogo;
    private TextView mMerchantName;
    private TextView mMerchantCountry;
    private TextView mMerchantPer;
    private Button mGoBuyFanli;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MerchantDescFragment mMerchantDescFragment;
    private MerchantDealListFragment mMerchantDealListFragment;

    /**
     * Attaches an empty Bundle; setInitParam and the child fragments read the merchant keys from
     * it, so they must be added before the fragment starts.
     */
    public static MerchantFragment newInstance() {
        MerchantFragment fragment = new MerchantFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void refreshUI() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.merchant_detail_layout, container, false);
        initMainUI(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the header text and logo are refreshed from the current
        // arguments each time.
        setInitParam();
        // Loads the logo path set just above into the header image, with Glide tied to the
        // application instance rather than this fragment.
        Glide.with(YxeApplication.getInstance()).load(mMerchantLogoPathStr)
                .apply(GlideUtil.createGlideOptions(false)).into(mMerchantLogo);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void initMainUI(View rootView) {

        mMerchantLogo = (ImageView)rootView.findViewById(R.id.merchant_logo);
        mMerchantName = (TextView)rootView.findViewById(R.id.merchant_name);
        mMerchantCountry = (TextView)rootView.findViewById(R.id.merchant_country);
        mMerchantPer = (TextView)rootView.findViewById(R.id.merchant_per);
        mGoBuyFanli = (Button)rootView.findViewById(R.id.merchant_go_buy_fanli);
        mGoBuyFanli.setOnClickListener(this);

        mTabLayout = (TabLayout)rootView.findViewById(R.id.merchant_detail_tab);
        mViewPager = (ViewPager)rootView.findViewById(R.id.merchant_detail_viewpager);
        // The adapter is set before setupWithViewPager below, which builds the tabs from its page
        // titles.
        setupViewPager(mViewPager);

        // Unselected tabs are gray and the selected tab is black; the indicator color is parsed
        // from a hex string.
        mTabLayout.setTabTextColors(Color.GRAY, Color.BLACK);
        mTabLayout.setSelectedTabIndicatorColor(Color.parseColor("#F054A5"));
        mTabLayout.setupWithViewPager(mViewPager);
    }

    void setInitParam() {
        Bundle arguments = getArguments();

        // Logs each argument key with its string value for debugging.
        Iterator<String> iterator = arguments.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            L.d(TAG, "key:" + key + ", val:" + arguments.getString(key));
        }

        if (arguments != null) {
            mMerchantIdStr = arguments.getString(KEY_MERCHANT_ID);
            mMerchantNameStr = arguments.getString(KEY_MERCHANT_NAME);
            mMerchantCountryStr = arguments.getString(KEY_MERCHANT_COUNTRY);
            mMerchantPerStr = arguments.getString(KEY_MERCHANT_PER);
            mMerchantLogoPathStr = arguments.getString(KEY_MERCHANT_LOGO_PATH);

            mMerchantName.setText(mMerchantNameStr);
            mMerchantCountry.setText(mMerchantCountryStr);
            mMerchantPer.setText(mMerchantPerStr);

        }
    }

    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getChildFragmentManager());

        Bundle arguments = getArguments();
        // Puts a null intro URL into the shared Bundle, so here MerchantDescFragment shows its
        // text placeholder.
        arguments.putString(MerchantDescFragment.KEY_MERCHANT_INTRO_URL, null);
        // The same Bundle object goes to both children, which is how the deal list gets
        // KEY_MERCHANT_ID.
        mMerchantDescFragment = MerchantDescFragment.newInstance(arguments);
        // The add order sets the tab order: index 0 is the description and index 1 the deals.
        adapter.addFragment(mMerchantDescFragment, "详情");

        mMerchantDealListFragment = MerchantDealListFragment.newInstance(arguments);
        adapter.addFragment(mMerchantDealListFragment, "优惠");

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Pager adapter over fragments built up front; addFragment fills mFragments and
     * mFragmentTitles together, so one position indexes both lists.
     */
    static class Adapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance instead of creating a new fragment.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

}
