/*
 * Binds the view fields of an EventDetailsFragment to views found under a root view and later
 * releases them. The constructor resolves twenty-four views by resource id and casts each to its
 * declared widget class, among them a project SquareImageView and Material app bar classes. It
 * stores each view directly in the matching fragment field. unbind reverses this by nulling the
 * same twenty-four fields, and it can succeed only once per binding, because the first call drops
 * the stored fragment.
 */
package com.fenvora.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;

public final class EventDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment between construction and unbind, and is null afterwards.
   */
  private EventDetailsFragment target;

  public EventDetailsFragment_ViewBinding(EventDetailsFragment target, View source) {
    this.target = target;

    // Each lookup fails fast with an exception when the view is missing or of the wrong class, so
    // a layout lacking any of these ids breaks construction, not later use.
    target.textViewDescription = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_textview_description, "field 'textViewDescription'", android.widget.TextView.class);
    target.textViewAddress = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_textview_address, "field 'textViewAddress'", android.widget.TextView.class);
    target.textViewTime = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_textview_time, "field 'textViewTime'", android.widget.TextView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_textview_title, "field 'textViewTitle'", android.widget.TextView.class);
    target.textViewHostedBy = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_textview_hosted_by, "field 'textViewHostedBy'", android.widget.TextView.class);
    target.textViewDate = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_day_month, "field 'textViewDate'", android.widget.TextView.class);
    target.textViewAttendeeInformation = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_textview_attendee_information, "field 'textViewAttendeeInformation'", android.widget.TextView.class);
    target.textViewDiscussion = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_textview_discussion, "field 'textViewDiscussion'", android.widget.TextView.class);
    // Typed as the AndroidX RecyclerView, which the layout must use for this cast to succeed.
    target.recyclerViewParticipants = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_recyclerview_participants, "field 'recyclerViewParticipants'", androidx.recyclerview.widget.RecyclerView.class);
    // Cast to the project's SquareImageView, so a plain ImageView under this id would fail the
    // lookup.
    target.imageViewEventPhoto = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_picture, "field 'imageViewEventPhoto'", com.fenvora.customviews.SquareImageView.class);
    // The app bar and collapsing toolbar are cast to Material component classes, so the layout
    // must use those classes or subclasses of them.
    target.appbar = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_appbar, "field 'appbar'", com.google.android.material.appbar.AppBarLayout.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", com.google.android.material.appbar.CollapsingToolbarLayout.class);
    target.buttonShareEvents = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_button_share, "field 'buttonShareEvents'", android.widget.Button.class);
    target.buttonJoinEvent = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_button_join_event, "field 'buttonJoinEvent'", android.widget.Button.class);
    target.textViewReservationStatus = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_textview_reservation_text, "field 'textViewReservationStatus'", android.widget.TextView.class);
    // The field names and resource ids of these advantage views differ; the id, not the field
    // name, decides which view is bound.
    target.textViewEventAdvantage = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_textview_foodysadvantage_bodyrest, "field 'textViewEventAdvantage'", android.widget.TextView.class);
    target.textViewEventAdvantageHardcodedTitle = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_textview_foodysadvantage_title, "field 'textViewEventAdvantageHardcodedTitle'", android.widget.TextView.class);
    target.imageViewEventAdvantage = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_imageview_foodysadvantage, "field 'imageViewEventAdvantage'", android.widget.ImageView.class);
    target.textViewEventAdvantageHardcodedBodyFirstLine = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_textview_bodyfirst, "field 'textViewEventAdvantageHardcodedBodyFirstLine'", android.widget.TextView.class);
    target.imageViewReservationStatus = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_reservation_icon, "field 'imageViewReservationStatus'", android.widget.ImageView.class);
    target.imageViewInfo = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_imageview_info, "field 'imageViewInfo'", android.widget.ImageView.class);
    target.imageViewAddress = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_locationmarker, "field 'imageViewAddress'", android.widget.ImageView.class);
    target.textViewAddToCalendar = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_textview_calendar, "field 'textViewAddToCalendar'", android.widget.TextView.class);
    target.imageViewCalendarIcon = Utils.findRequiredViewAsType(source, R.id.fragment_event_details_calendar_icon, "field 'imageViewCalendarIcon'", android.widget.ImageView.class);
  }

  @Override
  public void unbind() {
    EventDetailsFragment target = this.target;
    // A repeated unbind throws IllegalStateException instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here; a field added above must also be nulled
    // here, or the fragment keeps referencing its view.
    target.textViewDescription = null;
    target.textViewAddress = null;
    target.textViewTime = null;
    target.textViewTitle = null;
    target.textViewHostedBy = null;
    target.textViewDate = null;
    target.textViewAttendeeInformation = null;
    target.textViewDiscussion = null;
    target.recyclerViewParticipants = null;
    target.imageViewEventPhoto = null;
    target.appbar = null;
    target.collapsingToolbarLayout = null;
    target.buttonShareEvents = null;
    target.buttonJoinEvent = null;
    target.textViewReservationStatus = null;
    target.textViewEventAdvantage = null;
    target.textViewEventAdvantageHardcodedTitle = null;
    target.imageViewEventAdvantage = null;
    target.textViewEventAdvantageHardcodedBodyFirstLine = null;
    target.imageViewReservationStatus = null;
    target.imageViewInfo = null;
    target.imageViewAddress = null;
    target.textViewAddToCalendar = null;
    target.imageViewCalendarIcon = null;
  }
}
