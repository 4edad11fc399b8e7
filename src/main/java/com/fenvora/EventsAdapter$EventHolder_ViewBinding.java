/*
 * Binds the views of one event list row. The constructor looks up seven views by id in the row
 * view and stores each in a field of the holder. unbind drops the holder reference and then nulls
 * those same seven fields. The holder's fields are usable once the constructor returns, and each
 * binding can be unbound only once.
 */
package com.fenvora;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;

/**
 * Fills the bound view fields of EventsAdapter.EventHolder from source, and nulls them again in unbind().
 * ButterKnife.bind finds this class by name and calls the (target, View) constructor.
 */
public final class EventsAdapter$EventHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, so the null check in unbind can tell
   * whether unbind has already run.
   */
  private EventsAdapter.EventHolder target;

  public EventsAdapter$EventHolder_ViewBinding(EventsAdapter.EventHolder target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the id or the view there has a different class, and the
    // quoted string names the field in that error.
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.layout_item_event_title, "field 'textViewTitle'", TextView.class);
    target.textViewAdress = Utils.findRequiredViewAsType(source, R.id.layout_item_event_address, "field 'textViewAdress'", TextView.class);
    target.textViewDate = Utils.findRequiredViewAsType(source, R.id.layout_item_event_date_month, "field 'textViewDate'", TextView.class);
    target.textViewRemainingSeat = Utils.findRequiredViewAsType(source, R.id.layout_item_event_textview_remaining_seat, "field 'textViewRemainingSeat'", TextView.class);
    target.textViewTime = Utils.findRequiredViewAsType(source, R.id.layout_item_event_time, "field 'textViewTime'", TextView.class);
    target.eventPhoto = Utils.findRequiredViewAsType(source, R.id.layout_item_event_imageview_event_photo, "field 'eventPhoto'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.layout_item_event_cardview_container, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    EventsAdapter.EventHolder target = this.target;
    // A second unbind() throws; the binding cannot be reused after clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference also means this binding no longer keeps the holder reachable.
    this.target = null;

    // Once nulled, the holder no longer points at the row's old views.
    target.textViewTitle = null;
    target.textViewAdress = null;
    target.textViewDate = null;
    target.textViewRemainingSeat = null;
    target.textViewTime = null;
    target.eventPhoto = null;
    target.cardView = null;
  }
}
