/*
 * Shows a cancelable message dialog as soon as it is constructed, with the text above a
 * right-aligned OK label. Tapping the OK label or anywhere on the content area closes the dialog
 * through the shared dialog field. The OK view is kept in okButton so callers can restyle it or
 * replace its click handler after construction.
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

class MessageDialog(text: String, ui: AnkoContext<View>) {

    /**
     * Assigned while the alert builder lays out the view, so it is set before the constructor
     * returns.
     */
    lateinit var okButton: TextView

    /**
     * Assigned from show() at the end of init; both click handlers read it only on a click, after
     * init has finished.
     */
    lateinit var dialog: DialogInterface

    init {

        dialog = ui.ctx.alert {

            customView {

                verticalLayout {

                    // Makes the whole padded content area a dismiss target, not just the OK label.
                    onClick { dialog.dismiss() }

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
                            onClick { dialog.dismiss() }

                        }.also {
                            okButton = it
                        }

                    }

                }

            }

        }.show()

    }

}
