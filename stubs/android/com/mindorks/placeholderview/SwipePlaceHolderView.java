// Stand-in for PlaceHolderView (com.mindorks.placeholderview), which no registry serves here.
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A stack of swipeable cards. */
public class SwipePlaceHolderView extends FrameLayout {
    public SwipePlaceHolderView(Context context) { super(context); }
    public SwipePlaceHolderView(Context context, AttributeSet attrs) { super(context, attrs); }

    /** The frame one card is shown in. */
    public static class FrameView extends FrameLayout {
        public FrameView(Context context) { super(context); }
    }

    /** How a card may be swiped. */
    public static class SwipeOption { }
}
