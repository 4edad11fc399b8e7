/*
 * Holds one event and the views of its card, fills those views from the event, and reports swipes
 * and info clicks to a callback. Binders put the image view, three text views and, for swipe
 * cards, the swipe frame into the public fields. onResolved then loads the image with Picasso and
 * sets the name, the formatted date and the location's state. During a drag, onSwipeTouch fades
 * the frame according to how far the finger has moved, and a cancelled swipe restores it. The
 * event, context, holder size and callback are fixed at construction.
 */
package com.fenvora;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvora.model.Event;
import com.fenvora.model.Location2;
import com.fenvora.util.DateUtils2;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.SwipeDirection;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Date;

@Layout(R.layout.event_swiping_card_view)
public final class EventCard {

    public int position;
    public ImageView eventImageView;
    public TextView eventNameTV;
    public TextView eventDateTV;
    public TextView eventLocationTV;
    public android.view.View swipeView;

    private final Context context;
    private final Event event;
    /**
     * Size of the area that holds the cards; its x and y give the diagonal that a drag distance is
     * measured against.
     */
    private final Point cardViewHolderSize;
    private final EventCardCallback callback;


    public EventCard(Context context, Event event, Point cardViewHolderSize, EventCardCallback callback) {
        this.context = context;
        this.event = event;
        this.cardViewHolderSize = cardViewHolderSize;
        this.callback = callback;
    }

    public final ImageView getEventImageView() {
        return eventImageView;
    }

    public final void setEventImageView(ImageView eventImageView) {
        this.eventImageView = eventImageView;
    }

    public final TextView getEventNameTV() {
        return eventNameTV;
    }

    public final void setEventNameTV(TextView eventNameTV) {
        this.eventNameTV = eventNameTV;
    }

    public final TextView getEventDateTV() {
        return eventDateTV;
    }

    public final void setEventDateTV(TextView eventDateTV) {
        this.eventDateTV = eventDateTV;
    }

    public final TextView getEventLocationTV() {
        return eventLocationTV;
    }

    public final void setEventLocationTV(TextView eventLocationTV) {
        this.eventLocationTV = eventLocationTV;
    }

    public final View getSwipeView() {
        return swipeView;
    }

    public final void setSwipeView(View swipeView) {
        this.swipeView = swipeView;
    }

    /**
     * Needs eventImageView, eventNameTV, eventDateTV and eventLocationTV to be bound already. An
     * event with no image shows the bundled no_image drawable instead.
     */
    public final void onResolved() {
        final RequestCreator requestCreator;
        final ImageView target;
        if (event.getImage() == null){
            requestCreator = Picasso.get().load(R.drawable.no_image);
            target = eventImageView;
        } else {
            requestCreator = Picasso.get().load(event.getImage());
            // Asks Picasso to fetch the remote image as well, before into() loads it into the
            // card's image view.
            requestCreator.fetch();
            target = eventImageView;
        }
        requestCreator.into(target);
        eventNameTV.setText(event.getName());
        Date date = event.getDate();
        // A missing date, application context or location throws NullPointerException, and the
        // views set before that point stay filled.
        if (date == null) {
            throw new NullPointerException();
        }
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            throw new NullPointerException();
        }
        eventDateTV.setText(DateUtils2.Companion.formatDate(date, applicationContext));
        Location2 location = event.getLocation();
        if (location == null) {
            throw new NullPointerException();
        }
        // The card shows only the location's state.
        eventLocationTV.setText(location.getState());
        android.view.View view = swipeView;
        // Full opacity, so a card left faded by an earlier drag is shown fully. The plain and
        // expandable binders set no swipe view, and their cards are never faded.
        if (view != null) {
            view.setAlpha(1);
        }
    }

    public final void onSwipedOut() {
        callback.onEventSwipedOut(event);
    }

    public final void onSwipeCancelState() {
        // Undoes the fading done by onSwipeTouch. swipeView must already be set, which only the
        // binders that store the frame do.
        swipeView.setAlpha(1);
    }

    public final void onSwipeIn() {
        callback.onEventSwipedIn(event);
    }

    public final void onSwipeInDirectional(SwipeDirection direction) {
    }

    public final void onSwipeOutDirectional(SwipeDirection direction) {
    }

    public final void onSwipeTouch(float xStart, float yStart, float xCurrent, float yCurrent) {
        // Fade the card as it moves away from its start, relative to the holder's diagonal
        final double thresholdDist = Math.sqrt(Math.pow(cardViewHolderSize.x, 2) + Math.pow(cardViewHolderSize.y, 2));
        // Example: a 300 by 400 holder has a diagonal of 500. A drag from (100,100) to (250,300)
        // covers 250, so the ratio is 1 - 250/500 = 0.5 and the card shows at half opacity. Drags
        // longer than 500 give a ratio below 0.
        final double swipeDist = Math.sqrt(Math.pow((double) xCurrent - xStart, 2) + Math.pow((double) yCurrent - yStart, 2));
        final double swipeRatio = 1 - (swipeDist / thresholdDist);
        swipeView.setAlpha((float) swipeRatio);
    }

    public final void onSwipingDirection(SwipeDirection direction) {
    }

    public final void clickToInfo() {
        // Passes the four bound views along with the event, so the receiver gets the card's actual
        // image and text views.
        callback.onInfoRequested(event, eventImageView, eventNameTV, eventDateTV, eventLocationTV);
    }

    /**
     * Implemented by whoever owns the cards, to learn which events were swiped in or out and which
     * event's details were asked for.
     */
    public interface EventCardCallback {

        /**
         * Called when this card is swiped in.
         */
        void onEventSwipedIn(Event event);

        /**
         * Called when this card is swiped out.
         */
        void onEventSwipedOut(Event event);

        /**
         * Receives the event together with the card's image and text views as they are at click
         * time.
         */
        void onInfoRequested(Event event, ImageView imageView, TextView eventNameTV, TextView eventDateTV,
                             TextView eventLocationTV);

    }

}
