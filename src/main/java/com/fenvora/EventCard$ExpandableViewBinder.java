/*
 * Connects an EventCard to a row of an expandable list that uses the same card layout. bindViews
 * copies the child views into the card's public fields, resolveView then fills them, and a click
 * on the info area asks for event details. bindToggle makes a given view switch the row between
 * expanded and collapsed. The expand and collapse hooks do nothing, and unbind leaves the card's
 * fields in place.
 */
package com.fenvora;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mindorks.placeholderview.ExpandableViewBinder;
import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class EventCard$ExpandableViewBinder extends ExpandableViewBinder<EventCard, android.view.View> {

    public EventCard$ExpandableViewBinder(EventCard resolver) {
        super(resolver, R.layout.event_swiping_card_view, false, false, false);
    }


    protected void bindChildPosition(int childPosition) {
    }


    protected void bindParentPosition(int parentPosition) {
    }


    protected void resolveView(final EventCard resolver) {
        resolver.onResolved();
    }


    protected void recycleView() {
        EventCard resolver = this.getResolver();
    }


    /**
     * onResolved writes into these fields, so this binding has to come before resolveView.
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


    @Deprecated
    @SuppressWarnings("all")
    protected void bindAnimation(int position, int parentPosition, android.view.View view) {
    }


    protected void bindExpand(final EventCard resolver) {
    }


    protected void bindCollapse(final EventCard resolver) {
    }


    /**
     * isExpanded is read at click time, so each tap flips the current state: an expanded row
     * collapses and a collapsed one expands.
     */
    protected void bindToggle(final EventCard resolver, android.view.View view) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(EventCard$ExpandableViewBinder.this.isExpanded()) {
                    EventCard$ExpandableViewBinder.this.collapse();
                } else {
                    EventCard$ExpandableViewBinder.this.expand();
                }
            }
        });
    }


    /**
     * Stores the list position on the card itself, overwriting the value each time the row is
     * bound.
     */
    protected void bindViewPosition(final EventCard resolver, int position) {
        resolver.position = position;
    }

    @Deprecated
    protected void unbind() {
    }
}
