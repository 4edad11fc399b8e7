/*
 * Builds and immediately shows an alert dialog whose custom view holds a message and a
 * right-aligned pair of text buttons, Cancel then a caller-labelled OK. Each button first
 * dismisses the dialog and then runs its callback, actionNo for Cancel and actionYes for OK.
 * Everything happens in the constructor, so creating an instance is what puts the dialog on
 * screen.
 */
package com.fenvora.dialog

import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.fenvora.R

import org.jetbrains.anko.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * A Dialog with Yes/No Buttons.
 */

class ConfirmCancelDialog(text: String, textButtonOkay:String, ui: AnkoContext<View>, actionYes: () -> Unit, actionNo:()->Unit) {
    /**
     * Assigned only once show() returns; the click lambdas read it later, when a button is
     * pressed, so it is set by then.
     */
    lateinit var dialog: DialogInterface

    init {
        this.dialog =
            ui.ctx.alert {
                customView {

                    verticalLayout {
                        padding = dip(16)
                        textView {
                            // The left side is the TextView's own text property, and the right
                            // side is the constructor parameter it shadows.
                            this.text = text
                        }
                        linearLayout {
                            margin = dip(24)
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.END

                            textView {
                                textSize = 14f
                                isClickable = true
                                textColor = ContextCompat.getColor(context, R.color.colorAccent)
                                onClick {
                                    // Dismissal runs before the callback, so the callback runs
                                    // with the dialog already closing.
                                    dialog.dismiss()
                                    actionNo()
                                }
                                this.text = context.resources.getString(R.string.cancel_button)
                            }.also {
                                it.lparams(width = wrapContent, height = wrapContent) {
                                    // The 10dp end margin on Cancel is the only spacing between
                                    // the two buttons.
                                    marginEnd = context.dip(10)
                                }
                                setCancelButton(it)
                            }
                            textView {
                                textSize = 14f
                                textColor = ContextCompat.getColor(context, R.color.colorAccent)
                                onClick {
                                    dialog.dismiss()
                                    actionYes()
                                }
                                this.text = textButtonOkay
                            }.also {
                                setOkButton(it)
                            }
                        }

                    }

                }
            }.show()
    }

    /**
     * Both functions ignore the view and return Unit, so the calls in init change nothing.
     */
    fun setOkButton(view: TextView) = Unit

    fun setCancelButton(view: TextView) = Unit
}
