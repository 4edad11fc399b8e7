// Stand-in for PlaceHolderView (com.mindorks.placeholderview), which no registry serves here.
package com.mindorks.placeholderview;

/** A swipe binder that is also told the direction of the swipe and the touch movement. */
public abstract class SwipeDirectionalViewBinder<T, V extends SwipePlaceHolderView.FrameView,
        P extends SwipeDirectionalView.SwipeDirectionalOption, Q extends SwipeDecor> extends SwipeViewBinder<T, V, P, Q> {

    public SwipeDirectionalViewBinder(T resolver, int layoutId, boolean nullable) { super(resolver, layoutId, nullable); }

    protected abstract void bindSwipeInDirectional(SwipeDirection direction);
    protected abstract void bindSwipeOutDirectional(SwipeDirection direction);
    protected abstract void bindSwipingDirection(SwipeDirection direction);
    protected abstract void bindSwipeTouch(float xStart, float yStart, float xCurrent, float yCurrent);
}
