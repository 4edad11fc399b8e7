/*
 * Binds the seven view fields of a SmallEventHolder to their views by id and later clears them.
 * The constructor looks up each view with findRequiredViewAsType, which fails if a view is missing
 * or has another type, and unbind sets the same fields back to null.
 */
package com.fenvora

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import butterknife.Unbinder
import butterknife.internal.Utils

class `SmallEventsAdapter$SmallEventHolder_ViewBinding`(target: SmallEventsAdapter.SmallEventHolder, view: View) : Unbinder {
  /**
   * Holds the target until unbind; null afterward marks the bindings as cleared.
   */
  private var bound: SmallEventsAdapter.SmallEventHolder? = target

  init {
    target.textViewTime = Utils.findRequiredViewAsType(view, R.id.layout_item_smallevent_time,
        "field 'textViewTime'", TextView::class.java)
    target.textViewAdress = Utils.findRequiredViewAsType(view, R.id.layout_item_smallevent_address,
        "field 'textViewAdress'", TextView::class.java)
    target.textViewCategory = Utils.findRequiredViewAsType(view, R.id.layout_item_smallevent_textview_category,
        "field 'textViewCategory'", TextView::class.java)
    target.textViewPlaceName = Utils.findRequiredViewAsType(view, R.id.layout_item_smallevent_textview_placename,
        "field 'textViewPlaceName'", TextView::class.java)
    target.textViewRemainingSeat = Utils.findRequiredViewAsType(view, R.id.layout_item_smallevent_textview_remaining_seat,
        "field 'textViewRemainingSeat'", TextView::class.java)
    target.eventPhoto = Utils.findRequiredViewAsType(view, R.id.layout_item_smallevent_imageview_event_photo,
        "field 'eventPhoto'", ImageView::class.java)
    target.cardView = Utils.findRequiredViewAsType(view, R.id.layout_item_smallevent_cardview_container,
        "field 'cardView'", CardView::class.java)
  }

  override fun unbind() {
    val target = bound
    // A second call to unbind throws instead of clearing the fields again.
    if (target == null) throw IllegalStateException("Bindings already cleared.")
    bound = null

    // The fields are nulled so the holder no longer references the views.
    target.textViewTime = null
    target.textViewAdress = null
    target.textViewCategory = null
    target.textViewPlaceName = null
    target.textViewRemainingSeat = null
    target.eventPhoto = null
    target.cardView = null
  }
}
