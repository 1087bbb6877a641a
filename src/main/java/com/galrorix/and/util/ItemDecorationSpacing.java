package com.galrorix.and.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import utils.BBUtils;

/**
 * Adds an outer margin at the list ends and along the cross axis. It splits the spacing in half on
 * each side of neighbouring items, so the gap between two items equals the full spacing.
 */
public class ItemDecorationSpacing extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private int mOrientation;
    private int mMargin;

    private int mSpacing;
    private int mHalfSpacing;

    private int mItemCount;

    private OnGetItemOffsets mOnGetItemOffsets;

    public ItemDecorationSpacing(@Orientation int orientation, int margin, int spacing, int itemCount, OnGetItemOffsets onGetItemOffsets) {
        this.mOrientation = orientation;
        this.mMargin = margin;

        this.mSpacing = spacing;
        // Integer division: an odd spacing loses a pixel. For example, 15 gives 7 per side, so the
        // gap is 14.
        this.mHalfSpacing = spacing / 2;

        // The item count is fixed when the decoration is built. If the adapter grows or shrinks,
        // the last item is no longer detected.
        this.mItemCount = itemCount;

        this.mOnGetItemOffsets = onGetItemOffsets;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This is NO_POSITION (-1) for a view being removed, which then counts as neither first
        // nor last.
        final int itemPos = parent.getChildAdapterPosition(view);
        final boolean isFirstItem = (itemPos == 0);
        final boolean isLastItem = (itemPos == (mItemCount - 1));

        // Fall back to the default spacing unless a listener is set and has applied its own offsets.
        if (BBUtils.isEmpty(mOnGetItemOffsets) || !mOnGetItemOffsets.setItemOffsets(itemPos, isFirstItem, isLastItem, outRect)) {
            switch (mOrientation) {
                case VERTICAL:
                    // Vertical scrolling list spacing: margin on the sides and at the ends, half spacing between items
                    outRect.set(mMargin, isFirstItem ? mMargin : mHalfSpacing, mMargin, isLastItem ? mMargin : mHalfSpacing);
                    break;
                case HORIZONTAL:
                    // Horizontal scrolling list spacing: margin on top/bottom and at the ends, half spacing between items
                    outRect.set(isFirstItem ? mMargin : mHalfSpacing, mMargin, isLastItem ? mMargin : mHalfSpacing, mMargin);
                    break;
            }
        }
    }

    public int getMargin() {
        return mMargin;
    }

    public int getSpacing() {
        return mSpacing;
    }

    @IntDef({VERTICAL, HORIZONTAL})
    @Retention(RetentionPolicy.SOURCE)
    @interface Orientation {

    }

    public interface OnGetItemOffsets {
        /**
         * Return true when outRect has been filled. Returning false applies the default
         * orientation spacing.
         */
        boolean setItemOffsets(int itemPos, boolean isFirstItem, boolean isLastItem, Rect outRect);
    }
}
