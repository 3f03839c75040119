/*
 * Builds a bar of a title and an arrow that opens or closes a popup list below itself on each tap.
 * setItemsData stores the entries and shows the first one as the title. On a tap, the click
 * listener either dismisses the open popup or calls showList. showList rebuilds every row from
 * mItems, wraps them in a ScrollView limited by mMaxHeight, and shows a new PopupWindow anchored
 * to this view. Tapping a row sets the title, dismisses the popup and passes the row's index to
 * the listener.
 */
package com.evbevio.qqhapp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * A dropdown: a title showing the chosen entry and an arrow. A tap opens, below it, a list of the
 * entries given to {@link #setItemsData(List)}, at most {@link #setMaxHeight(int)} px high.
 * Choosing an entry shows it as the title, closes the list and calls the listener with its index.
 */
public class XCDropDownListView extends LinearLayout {

    private final TextView mTitleTV;
    private List<String> mItems;
    /**
     * Upper bound in pixels for the list's height. Zero or less leaves the list unbounded; see the
     * ScrollView's onMeasure.
     */
    private int mMaxHeight;
    /**
     * Null until the first tap. Each showList call replaces it with a fresh popup, which the
     * toggle and the row handlers then share.
     */
    private PopupWindow mPopupWindow;
    private OnMenuItemClickListener mListener;

    public XCDropDownListView(Context context) {
        this(context, null);
    }

    public XCDropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        mTitleTV = new TextView(context);
        mTitleTV.setSingleLine(true);
        mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitleTV.setTextColor(Color.DKGRAY);
        addView(mTitleTV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView arrow = new TextView(context);
        arrow.setText("▼");
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        arrow.setTextColor(Color.GRAY);
        arrow.setPadding(dp(4), 0, 0, 0);
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the bar while the list is open closes it instead of stacking a second
                // popup.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    showList();
                }
            }
        });
    }

    /** Caps the height (px) of the opened list. */
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    /** Sets the entries; the title shows the first one. */
    public void setItemsData(List<String> items) {
        mItems = items;
        // An empty list clears the title. The argument must not be null, since isEmpty is called
        // on it directly.
        mTitleTV.setText(items.isEmpty() ? "" : items.get(0));
    }

    public void resetTitle(String title) {
        mTitleTV.setText(title);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    private void showList() {
        // Before setItemsData is called there is nothing to list, so a tap does nothing.
        if (mItems == null) {
            return;
        }
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(VERTICAL);
        for (int i = 0; i < mItems.size(); i++) {
            // Copied into a final local so that each row's handler keeps its own position.
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(mItems.get(i));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setTextColor(Color.DKGRAY);
            item.setGravity(Gravity.CENTER);
            item.setPadding(dp(8), dp(10), dp(8), dp(10));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title changes before the listener runs, so the listener already sees the
                    // new title.
                    mTitleTV.setText(mItems.get(index));
                    mPopupWindow.dismiss();
                    if (mListener != null) {
                        mListener.onItemClick(index);
                    }
                }
            });
            list.addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        ScrollView scroll = new ScrollView(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (mMaxHeight > 0) {
                    // AT_MOST keeps short lists at their natural height and makes longer ones stop
                    // at mMaxHeight and scroll. For example, 10 rows of 40px with mMaxHeight 200
                    // give a popup 200px tall.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        scroll.addView(list);

        // The popup matches the bar's width once the bar is laid out. Before the first layout
        // getWidth is 0, so the popup sizes to its content. The last argument makes the popup
        // focusable.
        mPopupWindow = new PopupWindow(scroll, getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // White background behind the rows. Together with setOutsideTouchable, a tap outside the
        // popup closes it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(this);
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels for the current display, truncating. For
        // example, 10dp at density 2.0 gives 20px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public interface OnMenuItemClickListener {
        void onItemClick(int index);
    }
}
