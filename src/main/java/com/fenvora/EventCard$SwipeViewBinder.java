/*
 * Connects an EventCard to a swipeable card frame that has plain swipe-in, swipe-out and cancel
 * events, without the direction and touch hooks of the directional binder. The view fields and the
 * frame are copied into the card, and onResolved fills them. Swipe-in and swipe-out reach the
 * card's callback with its event, and a cancelled swipe restores full opacity. unbind clears the
 * references under the same conditions as the other binders.
 */
package com.fenvora;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipeViewBinder;
import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class EventCard$SwipeViewBinder extends SwipeViewBinder<EventCard, SwipePlaceHolderView.FrameView, SwipePlaceHolderView.SwipeOption, SwipeDecor> {

    public EventCard$SwipeViewBinder(EventCard resolver) {
        super(resolver, R.layout.event_swiping_card_view, false);
    }


    protected void resolveView(final EventCard resolver) {
        resolver.onResolved();
    }


    protected void recycleView() {
        EventCard resolver = this.getResolver();
    }


    protected void bindViews(final EventCard resolver, SwipePlaceHolderView.FrameView viewHolder) {
        resolver.eventImageView = (ImageView)viewHolder.findViewById(R.id.event_picture_iv);
        resolver.eventNameTV = (TextView)viewHolder.findViewById(R.id.event_name_tv);
        resolver.eventDateTV = (TextView)viewHolder.findViewById(R.id.event_date_tv);
        resolver.eventLocationTV = (TextView)viewHolder.findViewById(R.id.event_location_tv);
    }


    protected void bindClick(final EventCard resolver, SwipePlaceHolderView.FrameView viewHolder) {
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
     * Stored so that onSwipeCancelState can reset the frame's alpha. This binder has no touch
     * hook, so it never fades the frame itself.
     */
    protected void bindSwipeView(SwipePlaceHolderView.FrameView viewHolder) {
        ((EventCard)this.getResolver()).swipeView = viewHolder;
    }


    /**
     * Hands the card's event to the callback's onEventSwipedIn, using the callback supplied when
     * the EventCard was built.
     */
    protected void bindSwipeIn(final EventCard resolver) {
        resolver.onSwipeIn();
    }


    protected void bindSwipeInState() {
    }


    /**
     * Hands the card's event to onEventSwipedOut. The binder itself keeps no record of which cards
     * were swiped out.
     */
    protected void bindSwipeOut(final EventCard resolver) {
        resolver.onSwipedOut();
    }


    protected void bindSwipeOutState() {
    }


    /**
     * Calls setAlpha on the stored frame, so bindSwipeView must have run first or a
     * NullPointerException follows.
     */
    protected void bindSwipeCancelState() {
        this.getResolver().onSwipeCancelState();
    }

    /**
     * The four view fields, the frame and the resolver are dropped only when a resolver is
     * attached and isNullable is true.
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
