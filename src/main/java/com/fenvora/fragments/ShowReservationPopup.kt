/*
 * Shows the reservation info popup in a plain Dialog whose OK button closes it; nothing happens if
 * the view has no context.
 */
package com.fenvora.fragments

import android.app.Dialog
import android.view.View
import android.widget.Button
import com.fenvora.R
import org.jetbrains.anko.sdk27.coroutines.onClick

internal fun showReservationPopup(view: View) {

    view.context?.let { context ->
        val dialog: Dialog = Dialog(context)
        dialog.setContentView(R.layout.popup_reservation_info)
        // The cast assumes the layout's OK view is a Button.
        val mButtonClose: Button = dialog.findViewById<View>(R.id.popup_reservation_info_button_ok) as Button
        mButtonClose.onClick { dismissPopup(dialog) }
        dialog.show()
    }

}
