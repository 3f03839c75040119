/*
 * Sets the spacing around each child of a RecyclerView laid out by a GridLayoutManager, based on a
 * view-type tag stored on the child view. getItemOffsets reads the child's adapter position and
 * tag, and passes the tag to setRectByViewType to fill in the margins. It then overrides the
 * bottom margin of the final adapter item. setRectByViewType resets all four sides on every call,
 * so offsets from one child never carry over to the next.
 */
package com.evbevio.qqhapp.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.adapter.MainRecyclerAdapter;
import com.evbevio.qqhapp.utils.L;

public class MixItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "MixItemDecoration";
    public static final int PAGE_TYPE_MAIN = 100;
    public static final int PAGE_TYPE_LIST_SINGLE_ITEM = 101;
    public static final int PAGE_TYPE_GRID_DOUBLE_ITEM = 102;

    private int spanCount;
    private int totalCount;
    private int pageType;

    public MixItemDecoration() {
    }

    public MixItemDecoration(int pageType){
        this.pageType = pageType;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The parent must use a GridLayoutManager; any other layout manager makes this cast throw.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        // The item count and span count are re-read on every call, so these fields hold the values
        // from the most recently measured child.
        totalCount = layoutManager.getItemCount();
        spanCount = layoutManager.getSpanCount();
        int surplusCount = totalCount % spanCount;
        int position = parent.getChildAdapterPosition(view);

        Object viewTypeTag = view.getTag(R.string.view_type);
        // A child with no tag gets -1; a tag that is not an Integer makes this unboxing cast
        // throw.
        int childViewType = viewTypeTag == null ? -1 : (int) viewTypeTag;
        L.d(TAG, "child["+ position + "]:{totalCount:" + totalCount + ", spanCount:" + spanCount + ", surplusCount:" + surplusCount + ", childViewType:" + childViewType+ "}");

        // The per-type margins are set first so the last-item check below can still replace the
        // bottom; for example, with 10 items, position 9 ends with a bottom of 5 whatever its
        // type.
        setRectByViewType(childViewType, outRect, view);
        // The last item's bottom is forced back to 5, overriding larger bottoms such as 16 for
        // MERCHANT_AND_GOOD_NAV_VIEW_TYPE.
        if(position == totalCount - 1){
            outRect.bottom = 5;
        }
    }

    // Applies per-view-type spacing on top of the default margins
    private void setRectByViewType(int viewType, Rect outRect, View view){
        // The defaults are written first because outRect may still hold values from a previous
        // child, and the cases below change only the sides they set; for example,
        // VIP_INVITE_VIEW_TYPE keeps left and right at 10 and bottom at 5, with top 60.
        outRect.left = 10;
        outRect.right = 10;
        outRect.top = 0;
        outRect.bottom = 5;
        switch (viewType){
            case MainRecyclerAdapter.MERCHANT_AND_GOOD_NAV_VIEW_TYPE:
            case MainRecyclerAdapter.HEAD_HOT_MERCHANT_VIEW_TYPE:
            case MainRecyclerAdapter.HEAD_HOT_COUPON_VIEW_TYPE:
            case MainRecyclerAdapter.HEAD_HOT_DEAL_VIEW_TYPE:
            case MainRecyclerAdapter.HEAD_OVERSEA_ACTIVITY_VIEW_TYPE:
            case MainRecyclerAdapter.TOP_8_HEADER_VIEW_TYPE:
            case MainRecyclerAdapter.TODAY_HAITAO_DEAL_VIEW_TYPE:
            case MainRecyclerAdapter.HEAD_VIEW_TYPE:
                outRect.top = 16;
                outRect.bottom = 16;
                break;
            case MainRecyclerAdapter.VIP_INVITE_VIEW_TYPE:
                outRect.top = 60;
                break;
            case MainRecyclerAdapter.HOT_MERCHANT_VIEW_TYPE:
            case MainRecyclerAdapter.HOT_DEAL_VIEW_TYPE:
            case MainRecyclerAdapter.OVERSEA_BUY_ACTIVIES_VIEW_TYPE:
                outRect.top = 8;
                outRect.bottom = 8;
                break;
            case MainRecyclerAdapter.HOT_COUPON_VIEW_TYPE:
                outRect.left = 12;
                outRect.right = 12;
                outRect.top = 12;
                outRect.bottom = 12;
                break;
        }
    }


}
