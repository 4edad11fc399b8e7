/*
 * Wires an EventsFragment's six view fields to views found by id under a root view, and unbind
 * nulls the same six fields so the fragment lets go of them. Each lookup throws when its view is
 * missing or of another class, and unbind throws if called a second time.
 */
package com.fenvora.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;

public final class EventsFragment_ViewBinding implements Unbinder {
  private EventsFragment target;

  public EventsFragment_ViewBinding(EventsFragment target, View source) {
    this.target = target;

    // Because each lookup is required, the layout must contain both the no-data container and the
    // events list.
    target.linearLayoutNoData = Utils.findRequiredViewAsType(source, R.id.fragment_events_linearlayout_nodata, "field 'linearLayoutNoData'", android.widget.LinearLayout.class);
    target.eventsRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_events_recyclerview_event_container, "field 'eventsRecyclerView'", androidx.recyclerview.widget.RecyclerView.class);
    target.textViewUserCity = Utils.findRequiredViewAsType(source, R.id.fragment_events_textview_user_city, "field 'textViewUserCity'", android.widget.TextView.class);
    target.linearLayoutContainer = Utils.findRequiredViewAsType(source, R.id.fragment_events_linearlayout_change_region, "field 'linearLayoutContainer'", android.widget.LinearLayout.class);
    target.buttonCreateGroupEvent = Utils.findRequiredViewAsType(source, R.id.fragment_events_button_create_group_event, "field 'buttonCreateGroupEvent'", android.widget.Button.class);
    target.imageViewBack = Utils.findRequiredViewAsType(source, R.id.fragment_events_imageview_back, "field 'imageViewBack'", android.widget.ImageView.class);
  }

  @Override
  public void unbind() {
    EventsFragment target = this.target;
    // target doubles as the bound flag, so clearing it makes a second call fail at the check
    // above.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearLayoutNoData = null;
    target.eventsRecyclerView = null;
    target.textViewUserCity = null;
    target.linearLayoutContainer = null;
    target.buttonCreateGroupEvent = null;
    target.imageViewBack = null;
  }
}
