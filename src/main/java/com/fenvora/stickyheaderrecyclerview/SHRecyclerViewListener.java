package com.fenvora.stickyheaderrecyclerview;

import android.view.View;

/**
 * Callbacks the decoration uses. Results are unboxed there, so none may return null.
 */
public interface SHRecyclerViewListener {
    /** Layout resource to inflate for the header at the given position. */
    public Integer getHeaderLayout(Integer headerPosition);

    /** Fills an inflated header view. */
    public void bindHeaderData(View header, Integer headerPosition);

    /** Whether the item at the given adapter position is a header. */
    public Boolean isHeader(Integer itemPosition);

    /** Position of the header that belongs to the given item. */
    public Integer getHeaderPositionForItem(Integer itemPosition);
}
