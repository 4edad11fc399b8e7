/*
 * Shows one Event passed as a serializable "EVENT" extra. Its layout is inflated into the base
 * container, and the toolbar, image, name, date and time, location and a linkified description are
 * bound from the event. Three views send their clicks to onClick. Location clicks try Google Maps
 * with a geo query and otherwise open EventLocationActivity. Share sends the event's share URL as
 * plain text. An app bar offset listener shows the title only when the bar is fully collapsed.
 */
package com.fenvora.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.fenvora.R;
import com.fenvora.ResourceIds;
import com.fenvora.customviews.SquareImageView;
import com.fenvora.model.Event;
import com.fenvora.model.Location2;
import com.fenvora.util.DateUtils2;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class BaseEventDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read through isCollapsed by the offset listener; while it is true, a fully expanded bar
     * triggers back navigation.
     */
    private boolean collapsed;

    /**
     * Stays null when the intent has no "EVENT" extra. In that case bindEvent is skipped, and both
     * openLocation and the share click throw NullPointerException.
     */
    private Event event;

    private HashMap viewCache;

    /**
     * No chooser is used. If no installed app accepts ACTION_SEND for text/plain, startActivity
     * throws ActivityNotFoundException.
     */
    private final void shareText(String str) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, str);
        intent.setType("text/plain");
        startActivity(intent);
    }

    private final void openLocation() {
        Event event2 = this.event;
        if (event2 == null) {
            throw new NullPointerException();
        }
        // Builds a geo query from the encoded location text, so '&', '#' and '+' stay part of it.
        // For example, "City Hall" becomes geo:0,0?q=City%20Hall.
        Uri geoUri = Uri.parse("geo:0,0?q=" + Uri.encode(String.valueOf(event2.getLocation())));
        Intent intent = new Intent(Intent.ACTION_VIEW, geoUri);
        intent.setPackage("com.google.android.apps.maps");
        // resolveActivity returns null when the maps package is missing or cannot take the geo
        // URI, so the code falls through to the in-app screen.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            return;
        }
        // Google Maps is not available, so the location is shown in the app's own screen.
        Intent locationIntent = new Intent(this, EventLocationActivity.class);
        Event event3 = this.event;
        if (event3 == null) {
            throw new NullPointerException();
        }
        // The fallback screen gets the Location2 object itself under "LOCATION", not the encoded
        // query text.
        locationIntent.putExtra("LOCATION", event3.getLocation());
        startActivity(locationIntent);
    }

    /**
     * Overrides the base lookup, so BaseActivity's own calls such as showConnected also go through
     * this class's map by dynamic dispatch.
     */
    @Override
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    protected final void bindEvent(Event event) {
        Picasso picasso = Picasso.get();
        RequestCreator request = picasso.load(event.getImage());
        // Both callbacks release a postponed enter transition, so a failed image load still lets
        // the screen appear.
        request.noFade();
        request.into((SquareImageView) findCachedViewById(ResourceIds.event_picture_iv), new Callback() {
            @Override
            public void onError(Exception e) {
                BaseEventDetailsActivity.this.supportStartPostponedEnterTransition();
            }

            @Override
            public void onSuccess() {
                BaseEventDetailsActivity.this.supportStartPostponedEnterTransition();
            }
        });
        TextView nameView = (TextView) findCachedViewById(ResourceIds.event_name_tv);
        nameView.setText(event.getName());
        TextView dateView = (TextView) findCachedViewById(ResourceIds.event_date_tv);
        StringBuilder sb = new StringBuilder();
        DateUtils2.Companion dateUtils = DateUtils2.Companion;
        Date date = event.getDate();
        // Date and location are required. A null from either getter throws NullPointerException
        // after the earlier views have already been filled in, for example the name is set but the
        // date is not.
        if (date != null) {
            sb.append(dateUtils.formatDate(date, this));
            sb.append(" ");
            Date date2 = event.getDate();
            if (date2 != null) {
                sb.append(dateUtils.formatTime(date2));
                dateView.setText(sb.toString());
                TextView locationView = (TextView) findCachedViewById(ResourceIds.event_location_tv);
                Location2 location = event.getLocation();
                if (location != null) {
                    locationView.setText(location.toString());
                    TextView descriptionView = (TextView) findCachedViewById(ResourceIds.event_description_tv);
                    descriptionView.setText(event.getDescription());
                    // ALL is web, email, phone and map addresses combined (1|2|4|8).
                    Linkify.addLinks((TextView) findCachedViewById(ResourceIds.event_description_tv), Linkify.ALL);
                    return;
                }
                throw new NullPointerException();
            }
            throw new NullPointerException();
        }
        throw new NullPointerException();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the cached lookups, and a click from any other
        // view does nothing.
        if (view == findCachedViewById(ResourceIds.event_location_tv) || view == findCachedViewById(ResourceIds.show_location_tv)) {
            openLocation();
        } else if (view == findCachedViewById(ResourceIds.share_button)) {
            Event event2 = this.event;
            if (event2 != null) {
                String shareUrl = event2.getShareUrl();
                if (shareUrl != null) {
                    shareText(shareUrl);
                    return;
                }
                throw new NullPointerException();
            }
            throw new NullPointerException();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The container supplies layout params for inflation, but the view is not attached there;
        // it goes into base_container_layout on the next line.
        View view = inflater.inflate(R.layout.activity_base_event_details, (LinearLayout) findCachedViewById(ResourceIds.container), false);
        setViewActivity(view);
        ((FrameLayout) findCachedViewById(ResourceIds.base_container_layout)).addView(getViewActivity());
        // The toolbar lives in the inflated view, so findViewById only finds it after the view has
        // been added to the window's hierarchy.
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setDisplayShowHomeEnabled(true);
        }
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // An extra of another serializable type under "EVENT" would make the cast throw
        // ClassCastException.
        Serializable serializable = extras != null ? extras.getSerializable("EVENT") : null;
        if (serializable != null) {
            this.event = (Event) serializable;
        }
        ((AppBarLayout) findCachedViewById(ResourceIds.app_bar_layout)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts as true, so the first offset that is not fully collapsed blanks the title.
            private boolean titleShown = true;
            // A value of -1 means not yet measured. The range is read on the first callback, once
            // layout has happened.
            private int scrollRange = -1;

            // The title is only shown while the toolbar is fully collapsed.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // An offset of 0 means the bar is fully expanded.
                if (verticalOffset == 0 && BaseEventDetailsActivity.this.isCollapsed()) {
                    BaseEventDetailsActivity.this.onBackPressed();
                }
                boolean shown;
                // Offsets run from 0 down to minus the scroll range. With a range of 300, an
                // offset of -300 sums to 0 and the title is set. An offset of -120 blanks the
                // title once and then returns early until the bar collapses again.
                if (scrollRange + verticalOffset == 0) {
                    CollapsingToolbarLayout layout = (CollapsingToolbarLayout) BaseEventDetailsActivity.this.findCachedViewById(ResourceIds.collapsing_toolbar);
                    layout.setTitle(BaseEventDetailsActivity.this.getResources().getString(R.string.label_event_details));
                    shown = true;
                } else {
                    if (!titleShown) {
                        return;
                    }
                    CollapsingToolbarLayout layout = (CollapsingToolbarLayout) BaseEventDetailsActivity.this.findCachedViewById(ResourceIds.collapsing_toolbar);
                    layout.setTitle(" ");
                    shown = false;
                }
                titleShown = shown;
            }
        });
        // Without an event, the views keep the values from the layout.
        Event event2 = this.event;
        if (event2 != null) {
            bindEvent(event2);
        }
        findCachedViewById(ResourceIds.event_location_tv).setOnClickListener(this);
        findCachedViewById(ResourceIds.show_location_tv).setOnClickListener(this);
        findCachedViewById(ResourceIds.share_button).setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Exposes the collapsed flag to the anonymous offset listener.
     */
    public final boolean isCollapsed() {
        return this.collapsed;
    }
}
