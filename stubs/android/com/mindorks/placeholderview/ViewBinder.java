// Stand-in for PlaceHolderView (com.mindorks.placeholderview), which no registry serves here.
package com.mindorks.placeholderview;

import android.view.View;

/** Binds one resolver object (an annotated view class) to the views of its layout. */
public abstract class ViewBinder<T, V extends View> {
    private final int layoutId;
    private final boolean nullable;
    private T resolver;
    private T animationResolver;

    public ViewBinder(T resolver, int layoutId, boolean nullable) {
        this.resolver = resolver;
        this.animationResolver = resolver;
        this.layoutId = layoutId;
        this.nullable = nullable;
    }

    protected abstract void resolveView(T resolver);
    protected abstract void recycleView();
    protected abstract void bindViews(T resolver, V view);
    protected abstract void bindClick(T resolver, V view);
    protected abstract void bindLongClick(T resolver, V view);
    protected abstract void bindViewPosition(T resolver, int position);
    protected abstract void unbind();
    protected void bindAnimation(int position, int parentPosition, V view) { }

    protected T getResolver() { return resolver; }
    protected void setResolver(T resolver) { this.resolver = resolver; }
    protected void setAnimationResolver(T animationResolver) { this.animationResolver = animationResolver; }
    protected boolean isNullable() { return nullable; }
}
