/*
 * Connects an EventCard to a plain, non-swiping view built from the card layout, and also serves
 * as the base of the load-more binder. bindViews copies the image and text views into the card,
 * resolveView fills them, and a click on the info area passes the event and views to the card's
 * callback. No swipe frame is stored here, so onResolved skips its alpha reset for these cards.
 */
package com.fenvora;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mindorks.placeholderview.annotations.Keep;
import com.mindorks.placeholderview.ViewBinder;

@Keep
public class EventCard$ViewBinder extends ViewBinder<EventCard, android.view.View> {

    public EventCard$ViewBinder(EventCard resolver) {
        super(resolver, R.layout.event_swiping_card_view, false);
    }


    protected void resolveView(final EventCard resolver) {
        resolver.onResolved();
    }


    protected void recycleView() {
        EventCard resolver = this.getResolver();
    }


    /**
     * onResolved writes into these fields, so they must be set before resolveView. A missing id
     * leaves its field null, and onResolved then fails when it uses that field.
     */
    protected void bindViews(final EventCard resolver, android.view.View viewHolder) {
        resolver.eventImageView = (ImageView)viewHolder.findViewById(R.id.event_picture_iv);
        resolver.eventNameTV = (TextView)viewHolder.findViewById(R.id.event_name_tv);
        resolver.eventDateTV = (TextView)viewHolder.findViewById(R.id.event_date_tv);
        resolver.eventLocationTV = (TextView)viewHolder.findViewById(R.id.event_location_tv);
    }


    protected void bindClick(final EventCard resolver, android.view.View viewHolder) {
        viewHolder.findViewById(R.id.event_information_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resolver.clickToInfo();
            }
        });
    }


    @SuppressWarnings("all")
    protected void bindLongClick(final EventCard resolver, android.view.View viewHolder) {
    }


    protected void bindViewPosition(final EventCard resolver, int position) {
        resolver.position = position;
    }


    /**
     * Clearing runs only when a resolver is present and isNullable is true. In that case the
     * resolver is detached as well, not just its view fields.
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
