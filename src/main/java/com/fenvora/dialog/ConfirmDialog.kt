/*
 * Shows a non-cancelable confirmation dialog as soon as it is constructed, with the message above
 * a right-aligned OK label. Tapping that label closes the dialog and then invokes the caller's
 * action. The whole layout is built inside Anko's alert builder during init. show() returns the
 * dialog that is stored in the field the click handler later reads.
 */
package com.fenvora.dialog

import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.fenvora.R

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout

class ConfirmDialog(text: String, ui: AnkoContext<View>, action: () -> Unit) {

    /**
     * Assigned from show() at the end of init; the OK handler reads it only on a click, by which
     * point init has finished.
     */
    lateinit var dialog: DialogInterface

    init {

        dialog = ui.ctx.alert {

            // With cancel disabled, Back presses and outside touches leave the dialog open, so OK
            // is the only way to close it.
            isCancelable = false

            customView {

                verticalLayout {

                    padding = dip(16)

                    textView(text)

                    linearLayout {
                        topPadding = dip(24)
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.END

                        textView(context.resources.getString(R.string.ok_button)) {
                            textSize = 14f
                            textColor = ContextCompat.getColor(context, R.color.colorAccent)
                            isClickable = true
                            onClick {

                                // Dismissing first means action runs after the dialog has started
                                // closing, and the dialog is already gone even if action throws.
                                dialog.dismiss()

                                action()
                            }

                        }.also { setOkButton(it) }

                    }

                }

            }

        }.show()

    }

    fun setOkButton(view: TextView) {
    }

}
