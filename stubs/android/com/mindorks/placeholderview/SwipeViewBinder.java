// Stand-in for PlaceHolderView (com.mindorks.placeholderview), which no registry serves here.
package com.mindorks.placeholderview;

/** A binder for a card in a SwipePlaceHolderView; the bindSwipe* hooks follow the card's swipe. */
public abstract class SwipeViewBinder<T, V extends SwipePlaceHolderView.FrameView,
        P extends SwipePlaceHolderView.SwipeOption, Q extends SwipeDecor> extends ViewBinder<T, V> {

    public SwipeViewBinder(T resolver, int layoutId, boolean nullable) { super(resolver, layoutId, nullable); }

    protected abstract void bindSwipeView(V view);
    protected abstract void bindSwipeHead(T resolver);
    protected abstract void bindSwipeIn(T resolver);
    protected abstract void bindSwipeOut(T resolver);
    protected abstract void bindSwipeInState();
    protected abstract void bindSwipeOutState();
    protected abstract void bindSwipeCancelState();
}
