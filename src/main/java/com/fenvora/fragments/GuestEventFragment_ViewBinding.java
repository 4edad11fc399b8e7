package com.fenvora.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;

/**
 * Fills the bound view fields of GuestEventFragment from source, and nulls them again in unbind().
 * ButterKnife.bind finds this class by name and calls the (target, View) constructor.
 */
public final class GuestEventFragment_ViewBinding implements Unbinder {
  private GuestEventFragment target;

  public GuestEventFragment_ViewBinding(GuestEventFragment target, View source) {
    this.target = target;

    target.recyclerViewEvent = Utils.findRequiredViewAsType(source, R.id.fragment_events_recyclerview_event_container, "field 'recyclerViewEvent'", RecyclerView.class);
    target.buttonCreateGroupEvent = Utils.findRequiredViewAsType(source, R.id.fragment_events_button_create_group_event, "field 'buttonCreateGroupEvent'", Button.class);
    target.textViewCity = Utils.findRequiredViewAsType(source, R.id.fragment_events_textview_user_city, "field 'textViewCity'", TextView.class);
    target.linearLayoutNoData = Utils.findRequiredViewAsType(source, R.id.fragment_events_linearlayout_nodata, "field 'linearLayoutNoData'", LinearLayout.class);
    target.linearLayoutChangeRegion = Utils.findRequiredViewAsType(source, R.id.fragment_events_linearlayout_change_region, "field 'linearLayoutChangeRegion'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GuestEventFragment target = this.target;
    // A second unbind() throws; the binding cannot be reused after clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewEvent = null;
    target.buttonCreateGroupEvent = null;
    target.textViewCity = null;
    target.linearLayoutNoData = null;
    target.linearLayoutChangeRegion = null;
  }
}
