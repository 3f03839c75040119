/*
 * Lets the user type a keyword and start either a merchant search or a coupon search in
 * YxehtFragmentShowActivity. It also keeps a search history in preferences under
 * "sp_key_search_history", stored as one comma-separated string of "keyword_type" entries. onStart
 * sets the input hint, opens the keyboard and calls loadHistory. loadHistory rebuilds two parallel
 * lists from the stored string and hands the bare keywords to csLayout as tappable items. A tapped
 * item is mapped back to its typed entry by position to choose the search type. The search buttons
 * append the typed keyword to the stored string before starting the search, and the clear button
 * wipes the string and reloads.
 */
package com.evbevio.qqhapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.autolayout.csautomaticlayout.layout.CSLayout;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.activities.YxehtFragmentShowActivity;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.utils.KeyBoardUtils;
import com.evbevio.qqhapp.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Type codes written after the last "_" of each history entry and read back when an item is
     * tapped; any other code starts nothing.
     */
    private static final int SEARCH_MERCHANT = 1;
    private static final int SEARCH_COUPON = 2;

    private TextView mSearchMerchantBtn;
    private TextView mSearchCouponBtn;
    private EditText mSearchET;
    private View mSearchHistoryPanel;
    private ImageView mClearHistoryBtn;
    /**
     * Holds only the keywords, in the same order as mSearchHistoryWithTypeList, so one index from
     * csLayout refers to the same entry in both lists.
     */
    private List<String> mSearchHistoryList;
    private List<String> mSearchHistoryWithTypeList;
    public CSLayout csLayout;

    public SearchFragment() {}

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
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
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        mSearchMerchantBtn = (TextView) view.findViewById(R.id.search_merchant);
        mSearchMerchantBtn.setOnClickListener(this);
        mSearchCouponBtn = (TextView) view.findViewById(R.id.search_coupon);
        mSearchCouponBtn.setOnClickListener(this);
        mSearchET = (EditText) view.findViewById(R.id.search_edittext);
        mClearHistoryBtn = (ImageView) view.findViewById(R.id.clear_search_history);
        mClearHistoryBtn.setOnClickListener(this);
        mSearchHistoryPanel = view.findViewById(R.id.search_history_panel);

        csLayout = (CSLayout) view.findViewById(R.id.csLayout);
        csLayout.addItemListener(new CSLayout.ItemListener() {

            @Override
            public void registerListener(int position, TextView txt) {
                // The position is used against the typed list, which relies on it matching the
                // keyword list passed to csLayout.loadView in loadHistory.
                String item = mSearchHistoryWithTypeList.get(position);
                // the keyword may itself contain "_", so split at the last one
                int separator = item.lastIndexOf("_");
                // For example, "red_shoes_2" gives keyword "red_shoes" and type "2", which opens a
                // coupon search.
                String[] data = {item.substring(0, separator), item.substring(separator + 1)};
                Intent searchIntent = null;
                switch (Integer.valueOf(data[1])) {
                    case SEARCH_MERCHANT:
                        searchIntent = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class);
                        searchIntent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_MERCHANT_LIST);
                        break;

                    case SEARCH_COUPON:
                        searchIntent = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class);
                        searchIntent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_COUPON_SEARCH);
                        break;

                }
                if (searchIntent != null) {
                    searchIntent.putExtra("search_keyword", data[0]);
                    SearchFragment.this.startActivity(searchIntent);
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Falls back to a built-in hint when nothing is stored under "search_coupon_character".
        String search_coupon_character = (String) SPUtils.get(YxeApplication.getInstance(), "search_coupon_character", "输入商品标题搜索");
        mSearchET.setHint(search_coupon_character);

        // Asks the window to show the soft keyboard, together with the explicit open call below.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        KeyBoardUtils.openKeybord(mSearchET, getActivity());

        // Runs on every start, so entries saved by onClick before leaving the screen are shown on
        // return.
        loadHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void loadHistory() {
        // stored as comma-separated "keyword_type" entries; a piece without "_" (left by a keyword
        // that held a comma) is skipped
        String search_history = (String) SPUtils.get(YxeApplication.getInstance(), "sp_key_search_history", null);
        // When nothing is stored, neither list is rebuilt and both keep whatever they held before,
        // which is null on first use.
        if (!TextUtils.isEmpty(search_history)) {
            String[] searchhistory_item = search_history.split(",");
            mSearchHistoryWithTypeList = new ArrayList<>();
            for (String search_item : searchhistory_item) {
                if (search_item.contains("_")) {
                    mSearchHistoryWithTypeList.add(search_item);
                }
            }

            mSearchHistoryList = new ArrayList<>();
            for(int i = 0; i < mSearchHistoryWithTypeList.size(); i++) {
                String item_with_type = mSearchHistoryWithTypeList.get(i);
                // Cuts at the last "_", the same way the item listener does, so "a_b_1" is shown
                // as "a_b".
                String itemKeyword = item_with_type.substring(0, item_with_type.lastIndexOf("_"));
                mSearchHistoryList.add(itemKeyword);
            }
        }

        // Removes the old item views first so that reloading does not show entries twice.
        if (csLayout.getChildCount() > 0) {
            csLayout.removeAllViews();
        }
        csLayout.loadView(mSearchHistoryList);
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent searchIntent = null;
        int searchType = -1;
        String keyword = mSearchET.getText().toString();
        // The stored string is read before the switch and used below only when a search button was
        // pressed.
        String search_history = (String) SPUtils.get(YxeApplication.getInstance(), "sp_key_search_history", null);
        switch (id) {
            case R.id.search_coupon:
                searchType = SEARCH_COUPON;
                searchIntent = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class);
                searchIntent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_COUPON_SEARCH);
                break;

            case R.id.search_merchant:
                searchType = SEARCH_MERCHANT;
                searchIntent = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class);
                searchIntent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_MERCHANT_LIST);
                break;

            case R.id.clear_search_history:
                if (csLayout.getChildCount() > 0) {
                    csLayout.removeAllViews();
                }
                SPUtils.put(YxeApplication.getInstance(), "sp_key_search_history", null);
                if (null != mSearchHistoryWithTypeList)
                    mSearchHistoryWithTypeList.clear();
                if (null != mSearchHistoryList)
                    mSearchHistoryList.clear();
                loadHistory();
                break;

        }

        // Runs for every click, including the clear button.
        KeyBoardUtils.closeKeybord(mSearchET, YxeApplication.getInstance());

        if (searchIntent != null) {
            // An empty keyword still starts the search, but with no "search_keyword" extra and
            // nothing saved.
            if (!TextUtils.isEmpty(keyword)) {
                if (keyword.contains(",")) {
                    // history entries are comma-separated, so such a keyword is searched but not kept
                } else if (TextUtils.isEmpty(search_history)) {
                    // For example, "tea" searched as a coupon is stored as "tea_2".
                    String newHistory = keyword + "_" + searchType;
                    SPUtils.put(YxeApplication.getInstance(), "sp_key_search_history", newHistory);
                } else {
                    // Checked against keywords from the last loadHistory, ignoring the type. After
                    // "tea_1" is saved, a later coupon search for "tea" adds nothing. Keywords
                    // saved since that load are not in this list yet.
                    if (!mSearchHistoryList.contains(keyword)) {
                        // A trailing comma is reused rather than doubled: "tea_1," plus "milk_2"
                        // gives "tea_1,milk_2".
                        if (search_history.endsWith(",")) {
                            search_history += (keyword + "_" + searchType);
                            SPUtils.put(YxeApplication.getInstance(), "sp_key_search_history", search_history);
                        } else {
                            search_history += ("," + keyword + "_" + searchType);
                            SPUtils.put(YxeApplication.getInstance(), "sp_key_search_history", search_history);
                        }
                    }
                }

                searchIntent.putExtra("search_keyword", keyword);
            }
            startActivity(searchIntent);
        }
    }


}
