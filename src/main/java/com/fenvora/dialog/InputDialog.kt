/*
 * Builds and immediately shows an alert dialog with a title, a message, a hinted text input and a
 * right-aligned Cancel/OK pair. The input field, both buttons and the dialog handle are public
 * lateinit fields filled during construction, so code holding the instance can read the entered
 * text or attach behaviour to the buttons afterwards. Cancel only dismisses the dialog, and OK is
 * given no click action here.
 */
package com.fenvora.dialog

import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.fenvora.R
import com.google.android.material.textfield.TextInputEditText

import org.jetbrains.anko.*
import org.jetbrains.anko.design.textInputEditText
import org.jetbrains.anko.design.textInputLayout
import org.jetbrains.anko.sdk27.coroutines.onClick

class InputDialog(title: String, message: String, inputHint: String, ui: AnkoContext<View>) {
    /**
     * Set while the builder runs, before show(), so it is initialized as soon as the constructor
     * returns.
     */
    lateinit var textEdit: TextInputEditText
    lateinit var cancelButton: TextView
    lateinit var okButton: TextView
    lateinit var dialog: DialogInterface

    init {

        // The Cancel click lambda reads this field, which is assigned only after show() returns; a
        // press always happens later, so it is set by then.
        dialog =
            ui.ctx.alert {
                customView {
                    verticalLayout {
                        padding = dip(16)
                        // Title
                        textView{
                            // The title is told apart from the message only by this black text
                            // colour; both use the default text size.
                            textColor = ContextCompat.getColor(context, R.color.black)
                            this.text = title
                        }
                        // Message
                        textView{
                            this.text = message
                        }
                        // Input
                        textInputLayout {
                            margin = dip(10)
                            hint = inputHint
                            textEdit = textInputEditText {
                                textSize = 16f
                            }
                        }

                        // Buttons
                        linearLayout {
                            margin = dip(24)
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.END

                            // Anko's lparams returns the view it is called on, so this field holds
                            // the Cancel TextView itself.
                            cancelButton = textView {
                                textSize = 14f
                                isClickable = true
                                textColor = ContextCompat.getColor(context, R.color.colorAccent)
                                onClick {
                                    // No callback follows, so the caller gets no signal that the
                                    // dialog was cancelled.
                                    dialog.dismiss()
                                }
                                this.text = context.resources.getString(R.string.cancel_button)
                            }.lparams(width = wrapContent, height = wrapContent){
                                marginEnd = context.dip(10)
                            }
                            // Ok-Button
                            okButton = textView {
                                textSize = 14f
                                textColor = ContextCompat.getColor(context, R.color.colorAccent)
                                this.text = context.resources.getString(R.string.ok_button)
                            }
                        }
                    }
                }
            }.show()

    }
}
