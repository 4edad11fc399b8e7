/*
 * Connects an EventCard to a swipeable card frame that also reports swipe direction and touch
 * movement. bindViews copies the card's child views into the EventCard's public fields, and
 * bindSwipeView stores the frame itself there. onResolved, onSwipeTouch and onSwipeCancelState
 * read those fields. Each swipe hook forwards to the matching EventCard method, and unbind clears
 * the same fields again. Every method works on the one EventCard held as resolver.
 */
package com.fenvora;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipeDirection;
import com.mindorks.placeholderview.SwipeDirectionalView;
import com.mindorks.placeholderview.SwipeDirectionalViewBinder;
import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class EventCard$DirectionalViewBinder extends SwipeDirectionalViewBinder<EventCard, SwipePlaceHolderView.FrameView, SwipeDirectionalView.SwipeDirectionalOption, SwipeDecor> {

    public EventCard$DirectionalViewBinder(EventCard resolver) {
        // Inflates the same card layout as the other EventCard binders, so each view id looked up
        // below must exist in it.
        super(resolver,R.layout.event_swiping_card_view, false);
    }


    /**
     * Fills in the card's image, name, date and location, so the fields set in bindViews must
     * already hold views when this runs.
     */
    protected void resolveView(final EventCard resolver) {
        resolver.onResolved();
    }


    protected void recycleView() {
        EventCard resolver = this.getResolver();
    }


    /**
     * Each lookup is cast straight to ImageView or TextView, so a layout whose view under one of
     * these ids has another type throws ClassCastException here.
     */
    protected void bindViews(final EventCard resolver, SwipePlaceHolderView.FrameView viewHolder) {
        resolver.eventImageView = (ImageView)viewHolder.findViewById(R.id.event_picture_iv);
        resolver.eventNameTV = (TextView)viewHolder.findViewById(R.id.event_name_tv);
        resolver.eventDateTV = (TextView)viewHolder.findViewById(R.id.event_date_tv);
        resolver.eventLocationTV = (TextView)viewHolder.findViewById(R.id.event_location_tv);
    }


    protected void bindClick(final EventCard resolver, SwipePlaceHolderView.FrameView viewHolder) {
        // Only the info area is clickable. The listener captures this resolver, which hands the
        // event and its four views to the callback.
        viewHolder.findViewById(R.id.event_information_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resolver.clickToInfo();
            }
        });
    }


    @SuppressWarnings("all")
    protected void bindLongClick(final EventCard resolver, SwipePlaceHolderView.FrameView viewHolder) {
    }


    protected void bindViewPosition(final EventCard resolver, int position) {
        resolver.position = position;
    }


    protected void bindSwipeHead(final EventCard resolver) {
    }


    /**
     * onSwipeTouch and onSwipeCancelState call setAlpha on this frame, so it has to be stored
     * before any touch or cancel event arrives.
     */
    protected void bindSwipeView(SwipePlaceHolderView.FrameView viewHolder) {
        ((EventCard)this.getResolver()).swipeView = viewHolder;
    }


    protected void bindSwipeIn(final EventCard resolver) {
        resolver.onSwipeIn();
    }


    protected void bindSwipeInState() {
    }


    protected void bindSwipeInDirectional(SwipeDirection direction) {
        this.getResolver().onSwipeInDirectional(direction);
    }


    protected void bindSwipeOut(final EventCard resolver) {
        resolver.onSwipedOut();
    }


    protected void bindSwipeOutState() {
    }


    protected void bindSwipeOutDirectional(SwipeDirection direction) {
        this.getResolver().onSwipeOutDirectional(direction);
    }


    protected void bindSwipeCancelState() {
        this.getResolver().onSwipeCancelState();
    }


    /**
     * Passes the raw start and current touch points on, and EventCard turns their distance into
     * the card's opacity.
     */
    protected void bindSwipeTouch(float xStart, float yStart, float xCurrent, float yCurrent) {
        this.getResolver().onSwipeTouch(xStart, yStart, xCurrent, yCurrent);
    }


    protected void bindSwipingDirection(SwipeDirection direction) {
        this.getResolver().onSwipingDirection(direction);
    }


    /**
     * Clearing happens only when a resolver is still attached and isNullable is true; otherwise
     * the card keeps its view references.
     */
    protected void unbind() {
        EventCard resolver = this.getResolver();
        boolean nullable = this.isNullable();
        if (resolver != null && nullable) {
            resolver.eventImageView = null;
            resolver.eventNameTV = null;
            resolver.eventDateTV = null;
            resolver.eventLocationTV = null;
            resolver.swipeView = null;
            this.setResolver(null);
            this.setAnimationResolver(null);
        }

    }
}
