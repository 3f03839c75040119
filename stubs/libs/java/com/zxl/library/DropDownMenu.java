// Stand-in for the DropDownMenu library (com.zxl.library), which no package registry serves.
// Written from its callers in this app only.
package com.zxl.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * A vertical LinearLayout: a row of tabs, and below it the content view. A tap on a tab opens, over
 * the content view, a grid of the options in its map's "type_value" (String[]); choosing one sets
 * the tab's text, keeps the index in the map's "type_position", closes the grid and calls
 * {@link OnDefultMenuSelectListener#onSelectDefaultMenu(int, int, String)}.
 */
public class DropDownMenu extends LinearLayout {

    private static final int GRID_COLUMNS = 4;
    private static final int COLOR_SELECTED = 0xFFFF4081;

    private final LinearLayout mTabRow;
    private final FrameLayout mContainer;
    private final ScrollView mPopup;
    private List<HashMap<String, Object>> mViewDatas;
    private OnDefultMenuSelectListener mListener;
    private int mOpenTab = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mTabRow = new LinearLayout(context);
        mTabRow.setOrientation(HORIZONTAL);
        mTabRow.setBackgroundColor(Color.WHITE);
        addView(mTabRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));

        View divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        mContainer = new FrameLayout(context);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        mPopup = new ScrollView(context);
        mPopup.setBackgroundColor(Color.WHITE);
        mPopup.setVisibility(GONE);
    }

    public void setDropDownMenu(List<String> tabTexts, List<HashMap<String, Object>> viewDatas, View contentView) {
        mViewDatas = viewDatas;
        mTabRow.removeAllViews();
        for (int i = 0; i < tabTexts.size(); i++) {
            final int tab = i;
            TextView tv = new TextView(getContext());
            tv.setText(tabTexts.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(Color.DKGRAY);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOpenTab == tab) {
                        closeMenu();
                    } else {
                        openMenu(tab);
                    }
                }
            });
            mTabRow.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        mContainer.removeAllViews();
        if (contentView != null) {
            mContainer.addView(contentView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        mContainer.addView(mPopup, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setTabText(int tabIndex, String text) {
        ((TextView) mTabRow.getChildAt(tabIndex)).setText(text);
    }

    public void addMenuSelectListener(OnDefultMenuSelectListener listener) {
        mListener = listener;
    }

    private void openMenu(final int tab) {
        final HashMap<String, Object> data = mViewDatas.get(tab);
        final String[] options = (String[]) data.get("type_value");
        Object checked = data.get("type_position");
        int checkedIndex = checked instanceof Integer ? (Integer) checked : 0;

        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(VERTICAL);
        grid.setPadding(dp(8), dp(8), dp(8), dp(8));
        LinearLayout row = null;
        for (int i = 0; i < options.length; i++) {
            if (i % GRID_COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final int position = i;
            TextView option = new TextView(getContext());
            option.setText(options[i]);
            option.setGravity(Gravity.CENTER);
            option.setSingleLine(true);
            option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            option.setPadding(dp(4), dp(10), dp(4), dp(10));
            option.setTextColor(i == checkedIndex ? COLOR_SELECTED : Color.DKGRAY);
            option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.put("type_position", position);
                    setTabText(tab, options[position]);
                    closeMenu();
                    if (mListener != null) {
                        mListener.onSelectDefaultMenu(tab, position, options[position]);
                    }
                }
            });
            row.addView(option, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Pads the last row so its cells keep the grid's width.
        for (int i = options.length; i % GRID_COLUMNS != 0; i++) {
            row.addView(new View(getContext()), new LayoutParams(0, 1, 1));
        }

        mPopup.removeAllViews();
        mPopup.addView(grid);
        mPopup.setVisibility(VISIBLE);
        mOpenTab = tab;
        for (int i = 0; i < mTabRow.getChildCount(); i++) {
            ((TextView) mTabRow.getChildAt(i)).setTextColor(i == tab ? COLOR_SELECTED : Color.DKGRAY);
        }
    }

    private void closeMenu() {
        mPopup.setVisibility(GONE);
        mPopup.removeAllViews();
        mOpenTab = -1;
        for (int i = 0; i < mTabRow.getChildCount(); i++) {
            ((TextView) mTabRow.getChildAt(i)).setTextColor(Color.DKGRAY);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public interface OnDefultMenuSelectListener {
        void onSelectDefaultMenu(int posTitle, int posType, String type);
    }
}
