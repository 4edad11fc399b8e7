// Stand-in for PlaceHolderView (com.mindorks.placeholderview), which no registry serves here.
package com.mindorks.placeholderview;

import android.view.View;

/** A binder for a row that is a parent (expands to show its children) or a child of one. */
public abstract class ExpandableViewBinder<T, V extends View> extends ViewBinder<T, V> {
    private final boolean isParent;
    private boolean expanded;

    public ExpandableViewBinder(T resolver, int layoutId, boolean nullable, boolean isParent, boolean isSingleTop) {
        super(resolver, layoutId, nullable);
        this.isParent = isParent;
    }

    protected abstract void bindChildPosition(int childPosition);
    protected abstract void bindParentPosition(int parentPosition);
    protected abstract void bindExpand(T resolver);
    protected abstract void bindCollapse(T resolver);
    protected abstract void bindToggle(T resolver, V view);

    public boolean isParent() { return isParent; }
    protected boolean isExpanded() { return expanded; }

    protected void expand() {
        if (expanded) return;
        expanded = true;
        bindExpand(getResolver());
    }

    protected void collapse() {
        if (!expanded) return;
        expanded = false;
        bindCollapse(getResolver());
    }
}
