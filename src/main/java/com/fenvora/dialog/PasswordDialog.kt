/*
 * Shows a password prompt as soon as it is constructed: a black title, a message, a masked input
 * field with a visibility toggle, and a right-aligned row with Cancel and OK labels. Cancel closes
 * the dialog, but OK gets no click handler here, so a caller must attach one through okButton and
 * read the entered text from passwordText. Both views are assigned while the alert builder lays
 * out the content, before init returns. dialog holds the shown instance so it can be closed.
 */
package com.fenvora.dialog

import android.content.DialogInterface
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.fenvora.R

import com.google.android.material.textfield.TextInputEditText

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.customView
import org.jetbrains.anko.design.textInputEditText
import org.jetbrains.anko.design.textInputLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout

class PasswordDialog(title: String, message: String, ui: AnkoContext<View>) {

    lateinit var passwordText: TextInputEditText

    lateinit var okButton: TextView

    /**
     * Holds the shown dialog, and a caller's OK handler can use it to close the dialog. Only the
     * Cancel click reads it here, and a click can only happen after show() has assigned it.
     */
    lateinit var dialog: DialogInterface

    init {

        dialog = ui.ctx.alert {

            customView {

                verticalLayout {

                    padding = dip(16)

                    textView(title) { textColor = ContextCompat.getColor(context, R.color.black) }

                    textView(message)

                    textInputLayout {

                        topPadding = dip(10)

                        hint = context.resources.getString(R.string.hint_password)

                        isPasswordVisibilityToggleEnabled = true

                        textInputEditText {

                            // Combining the text class with the password variation masks the typed
                            // characters, and the toggle set above lets the user reveal them.
                            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

                            textSize = 16f

                        }.also { passwordText = it }

                    }

                    linearLayout {

                        topPadding = dip(24)
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.END

                        textView(context.resources.getString(R.string.cancel_button)) {

                            textSize = 14f
                            textColor = ContextCompat.getColor(context, R.color.colorAccent)
                            isClickable = true
                            onClick { dialog.dismiss() }

                        }.lparams {
                            // Keeps a 10dp gap between Cancel and the OK label that follows it in
                            // the row.
                            marginEnd = dip(10)
                        }.also { setCancelButton(it) }

                        textView(context.resources.getString(R.string.ok_button)) {

                            textSize = 14f
                            textColor = ContextCompat.getColor(context, R.color.colorAccent)

                        }.also { okButton = it }

                    }

                }

            }

        }.show()

    }

    fun setCancelButton(view: TextView) {
    }

}
