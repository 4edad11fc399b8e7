// Stand-in for PlaceHolderView (com.mindorks.placeholderview), which no registry serves here.
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;

/** A SwipePlaceHolderView that tells its cards the swipe direction. */
public class SwipeDirectionalView extends SwipePlaceHolderView {
    public SwipeDirectionalView(Context context) { super(context); }
    public SwipeDirectionalView(Context context, AttributeSet attrs) { super(context, attrs); }

    public static class SwipeDirectionalOption extends SwipePlaceHolderView.SwipeOption { }
}
