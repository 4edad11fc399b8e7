/*
 * Connects a CreateEventFragment's view fields to views inside a given root view, and clears them
 * again later. The constructor looks up each view by its resource id and writes it straight into
 * the fragment's field, so those fields must be reachable from this package. unbind then sets the
 * same fields to null. Construction must come first, and unbind can succeed only once per binding.
 */
package com.fenvora.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;

public final class CreateEventFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields get filled; unbind sets this to null, which is how a second unbind
   * is detected.
   */
  private CreateEventFragment target;

  public CreateEventFragment_ViewBinding(CreateEventFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class; the quoted field text only labels that error.
    target.editTextTitle = Utils.findRequiredViewAsType(source, R.id.fragment_create_event_edittext_name, "field 'editTextTitle'", android.widget.EditText.class);
    target.editTextDescription = Utils.findRequiredViewAsType(source, R.id.fragment_create_event_edittext_description, "field 'editTextDescription'", android.widget.EditText.class);
    target.textViewDate = Utils.findRequiredViewAsType(source, R.id.fragment_create_event_textview_date, "field 'textViewDate'", android.widget.TextView.class);
    target.textViewTime = Utils.findRequiredViewAsType(source, R.id.fragment_create_event_textview_time, "field 'textViewTime'", android.widget.TextView.class);
    target.buttonCreate = Utils.findRequiredViewAsType(source, R.id.fragment_create_event_button_create, "field 'buttonCreate'", android.widget.Button.class);
    target.checkBoxGender = Utils.findRequiredViewAsType(source, R.id.fragment_create_event_cbeckbox_gender, "field 'checkBoxGender'", android.widget.CheckBox.class);
    target.textViewLocation = Utils.findRequiredViewAsType(source, R.id.fragment_create_event_textview_location, "field 'textViewLocation'", android.widget.TextView.class);
    // Eleven text views, textViewFour through textViewFourteen, are bound to ids four_people
    // through fourteen_people, one view per number in that range.
    target.textViewFour = Utils.findRequiredViewAsType(source, R.id.four_people, "field 'textViewFour'", android.widget.TextView.class);
    target.textViewFive = Utils.findRequiredViewAsType(source, R.id.five_people, "field 'textViewFive'", android.widget.TextView.class);
    target.textViewSix = Utils.findRequiredViewAsType(source, R.id.six_people, "field 'textViewSix'", android.widget.TextView.class);
    target.textViewSeven = Utils.findRequiredViewAsType(source, R.id.seven_people, "field 'textViewSeven'", android.widget.TextView.class);
    target.textViewEight = Utils.findRequiredViewAsType(source, R.id.eight_people, "field 'textViewEight'", android.widget.TextView.class);
    target.textViewNine = Utils.findRequiredViewAsType(source, R.id.nine_people, "field 'textViewNine'", android.widget.TextView.class);
    target.textViewTen = Utils.findRequiredViewAsType(source, R.id.ten_people, "field 'textViewTen'", android.widget.TextView.class);
    target.textViewEleven = Utils.findRequiredViewAsType(source, R.id.eleven_people, "field 'textViewEleven'", android.widget.TextView.class);
    target.textViewTwelve = Utils.findRequiredViewAsType(source, R.id.twelve_people, "field 'textViewTwelve'", android.widget.TextView.class);
    target.textViewThirteen = Utils.findRequiredViewAsType(source, R.id.thirteen_people, "field 'textViewThirteen'", android.widget.TextView.class);
    target.textViewFourteen = Utils.findRequiredViewAsType(source, R.id.fourteen_people, "field 'textViewFourteen'", android.widget.TextView.class);
    target.createEventDateInfo = Utils.findRequiredViewAsType(source, R.id.fragment_create_event_date_info, "field 'createEventDateInfo'", android.widget.LinearLayout.class);
    // The field is the AndroidX appcompat Toolbar, so the cast fails if the layout uses the
    // platform Toolbar under this id instead.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", androidx.appcompat.widget.Toolbar.class);
  }

  @Override
  public void unbind() {
    CreateEventFragment target = this.target;
    // A second unbind on the same binding throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding itself no longer references the fragment once unbind has run.
    this.target = null;

    // Nulling every field lets the fragment drop its references to these views; a field left out
    // here would keep its view referenced.
    target.editTextTitle = null;
    target.editTextDescription = null;
    target.textViewDate = null;
    target.textViewTime = null;
    target.buttonCreate = null;
    target.checkBoxGender = null;
    target.textViewLocation = null;
    target.textViewFour = null;
    target.textViewFive = null;
    target.textViewSix = null;
    target.textViewSeven = null;
    target.textViewEight = null;
    target.textViewNine = null;
    target.textViewTen = null;
    target.textViewEleven = null;
    target.textViewTwelve = null;
    target.textViewThirteen = null;
    target.textViewFourteen = null;
    target.createEventDateInfo = null;
    target.toolbar = null;
  }
}
