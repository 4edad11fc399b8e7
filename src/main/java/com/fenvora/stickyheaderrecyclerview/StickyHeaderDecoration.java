/*
 * Keeps the header of the section now at the top of a RecyclerView drawn over the list. On each
 * onDrawOver it asks the listener for the first visible child's header, then inflates, binds and
 * measures it, which records headerHeight. It then finds the child under the header's bottom edge.
 * If that child is a header, the sticky one is drawn shifted up by the overlap, so the next header
 * seems to push it away. The touch listener reads headerHeight to claim touches over the drawn
 * header.
 */
package com.fenvora.stickyheaderrecyclerview;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private int headerHeight;
    private SHRecyclerViewListener listener;


    public StickyHeaderDecoration(final SHRecyclerViewListener listener, SHRecyclerView recyclerView) {
        super();
        this.listener = listener;
        // headerHeight stays 0 until the first onDrawOver measures a header, so until then only
        // touches at y 0 or above are claimed. Once a touch is intercepted, the gesture goes to
        // onTouchEvent, which ignores it.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
                // Touches within the sticky header area are intercepted
                return motionEvent.getY() <= headerHeight;
            }

            @Override
            public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
            }
        });
    }

    public StickyHeaderDecoration() {
    }

    private final View createHeaderView(int headerPosition, RecyclerView recyclerView) {
        int layoutRes = this.listener.getHeaderLayout(headerPosition);
        // Passing the RecyclerView as root with attachToRoot false gives the view the layout
        // params that measureAndLayout reads, without adding it as a child, so it appears only
        // when drawn by hand.
        View view = LayoutInflater.from(recyclerView.getContext()).inflate(layoutRes, recyclerView, false);
        this.listener.bindHeaderData(view, headerPosition);
        return view;
    }

    private final View findHeaderViewUnder(RecyclerView recyclerView, int contactPoint, int headerPosition) {
        int childCount = recyclerView.getChildCount();

        for (int index = 0; index < childCount; ++index) {
            View view = recyclerView.getChildAt(index);
            // A header child at an index other than headerPosition has its bottom stretched by
            // headerHeight minus its own height. With headerHeight 100 and a 40-pixel header row,
            // the offset is 60.
            int offset = index == headerPosition ? 0 : (this.listener.isHeader(recyclerView.getChildAdapterPosition(view)) ? this.headerHeight - view.getHeight() : 0);
            int bottom = view.getTop() > 0 ? view.getBottom() + offset : view.getBottom();
            // Returns the first child whose span, from top to adjusted bottom, contains
            // contactPoint. A child with top 60 and bottom 140 matches a contact point of 100, but
            // one whose bottom is exactly 100 does not.
            if (bottom <= contactPoint || view.getTop() > contactPoint) continue;
            return view;
        }
        return null;
    }

    private final void drawHeader(Canvas canvas, View view) {
        canvas.save();
        canvas.translate(0.0f, 0.0f);
        view.draw(canvas);
        canvas.restore();
    }

    private final void drawHeaderWithPush(Canvas canvas, View view, View view2) {
        canvas.save();
        // The matched child's top is at or above contactPoint, so the shift is zero or negative. A
        // next-header top of 80 and a header height of 100 draw the sticky header 20 pixels
        // higher.
        canvas.translate(0.0f, view2.getTop() - view.getHeight());
        view.draw(canvas);
        canvas.restore();
    }

    /**
     * Lays the header out at 0,0, so its bottom equals its measured height and can serve as the
     * contact point. That height is kept as headerHeight for touches and the push offset.
     */
    private final void measureAndLayout(ViewGroup viewGroup, View view) {
        // Exact width of the parent, unspecified height
        int widthSpec = View.MeasureSpec.makeMeasureSpec(viewGroup.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(viewGroup.getHeight(), View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, viewGroup.getPaddingLeft() + viewGroup.getPaddingRight(), layoutParams.width);
        ViewGroup.LayoutParams layoutParams2 = view.getLayoutParams();
        view.measure(childWidthSpec, ViewGroup.getChildMeasureSpec(heightSpec, viewGroup.getPaddingTop() + viewGroup.getPaddingBottom(), layoutParams2.height));
        this.headerHeight = view.getMeasuredHeight();
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        super.onDrawOver(canvas, recyclerView, state);
        View view = recyclerView.getChildAt(0);
        if (view == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = this.listener.getHeaderPositionForItem(position);
        View header = this.createHeaderView(headerPosition, recyclerView);
        this.measureAndLayout(recyclerView, header);
        View nextHeader = this.findHeaderViewUnder(recyclerView, header.getBottom(), headerPosition);
        if (nextHeader != null && this.listener.isHeader(recyclerView.getChildAdapterPosition(nextHeader))) {
            this.drawHeaderWithPush(canvas, header, nextHeader);
            return;
        }
        this.drawHeader(canvas, header);
    }
}
