/*
 * Extends the plain event-card binder with a load-more hook that does nothing. The Object overload
 * casts its argument to EventCard and forwards to the typed one.
 */
package com.fenvora;

import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class EventCard$LoadMoreViewBinder extends EventCard$ViewBinder {

    public EventCard$LoadMoreViewBinder(EventCard resolver) {
        super(resolver);
    }


    public void bindLoadMore(final EventCard resolver) {
    }


    /**
     * An argument that is not an EventCard throws ClassCastException at this cast.
     */
    public void bindLoadMore(Object resolver) {
        this.bindLoadMore((EventCard)resolver);
    }
}
