/*
 * Ties ProfileFragment to its layout: the constructor looks up thirteen views by id under the root
 * view it is given and assigns them to the fragment's fields, and unbind() later resets the same
 * thirteen fields. Reading those fields is only valid between the two calls, and unbind() may be
 * called once. The target field is the sole state kept between them.
 */
package com.fenvora.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;

/**
 * Fills the bound view fields of ProfileFragment from source, and nulls them again in unbind().
 * ButterKnife.bind finds this class by name and calls the (target, View) constructor.
 */
public final class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Refers to the fragment until unbind() sets it to null, which is what the repeated-unbind check
   * tests.
   */
  private ProfileFragment target;

  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    // If source lacks a view with this id, or the view has the wrong type, the lookup throws with
    // a message quoting the field name, so the profile layout must contain all thirteen views.
    target.imageViewCrown = Utils.findRequiredViewAsType(source, R.id.fragment_profile_crown_image, "field 'imageViewCrown'", ImageView.class);
    target.buttonUpdateProfile = Utils.findRequiredViewAsType(source, R.id.fragment_profile_button_update_profile, "field 'buttonUpdateProfile'", Button.class);
    target.imageViewUser = Utils.findRequiredViewAsType(source, R.id.fragment_profile_user_image, "field 'imageViewUser'", ImageView.class);
    target.textViewNameAge = Utils.findRequiredViewAsType(source, R.id.fragment_profile_name_plus_age, "field 'textViewNameAge'", TextView.class);
    target.textViewLocation = Utils.findRequiredViewAsType(source, R.id.fragment_profile_city_plus_country, "field 'textViewLocation'", TextView.class);
    target.textViewOrganizedCount = Utils.findRequiredViewAsType(source, R.id.fragment_profile_textview_organized_event_count, "field 'textViewOrganizedCount'", TextView.class);
    target.textViewJoinedCount = Utils.findRequiredViewAsType(source, R.id.fragment_profile_textview_joined_event_count, "field 'textViewJoinedCount'", TextView.class);
    target.textViewFreeCoupon = Utils.findRequiredViewAsType(source, R.id.fragment_profile_textview_free_coupon, "field 'textViewFreeCoupon'", TextView.class);
    target.textViewSuperfoodyExplanation = Utils.findRequiredViewAsType(source, R.id.fragment_profile_superfoody_text, "field 'textViewSuperfoodyExplanation'", TextView.class);
    target.buttonDetails = Utils.findRequiredViewAsType(source, R.id.fragment_profile_button_superfoody, "field 'buttonDetails'", Button.class);
    target.buttonSettings = Utils.findRequiredViewAsType(source, R.id.fragment_profile_button_settings, "field 'buttonSettings'", Button.class);
    target.buttonLogout = Utils.findRequiredViewAsType(source, R.id.fragment_profile_button_logout, "field 'buttonLogout'", Button.class);
    target.myFriendsButton = Utils.findRequiredViewAsType(source, R.id.fragment_profile_button_my_friends, "field 'myFriendsButton'", Button.class);
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // A second unbind() throws; the binding cannot be reused after clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping target first means a later unbind() fails at the check above and never reaches the
    // fragment's fields.
    this.target = null;

    // Nulls the same fields in the same order as the constructor, so the fragment holds no views
    // after unbind(). A field bound above but not cleared here would keep its old view.
    target.imageViewCrown = null;
    target.buttonUpdateProfile = null;
    target.imageViewUser = null;
    target.textViewNameAge = null;
    target.textViewLocation = null;
    target.textViewOrganizedCount = null;
    target.textViewJoinedCount = null;
    target.textViewFreeCoupon = null;
    target.textViewSuperfoodyExplanation = null;
    target.buttonDetails = null;
    target.buttonSettings = null;
    target.buttonLogout = null;
    target.myFriendsButton = null;
  }
}
