/*
 * Builds a popup from the popup_generic layout with a title, a body and two text buttons. Each
 * button passes the dialog to its caller-supplied action. showUserNeededDialog fills that popup
 * with strings resolved for the default locale and dismisses it after either button.
 */
package com.fenvora.util

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.TextView
import com.fenvora.R
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.Locale

object DialogHelper {

    fun showDialog(context: Context,
                   title: String,
                   body: String,
                   textPositive: String,
                   textNegative: String,
                   positiveAction: (Dialog) -> Unit,
                   negativeAction: (Dialog) -> Unit) {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.popup_generic)

        (dialog.findViewById<View>(R.id.popup_generic_textview_title) as TextView).text = title
        (dialog.findViewById<View>(R.id.popup_generic_textview_body) as TextView).text = body
        (dialog.findViewById<View>(R.id.popup_generic_textview_positive) as TextView).let {
            it.text = textPositive
            // showDialog itself never dismisses, so each action must call dismiss to close the
            // popup.
            it.onClick {
                positiveAction(dialog)
            }
        }
        (dialog.findViewById<View>(R.id.popup_generic_textview_negative) as TextView).let {
            it.text = textNegative
            it.onClick {
                negativeAction(dialog)
            }
        }

        dialog.show()
    }

    fun showUserNeededDialog(resources: Resources, context: Context, positiveAction: (Context) -> Unit) {
        var configuration = context.resources.configuration
        val locale = Locale.getDefault()
        configuration.setLocale(locale)

        // Strings come from a context built with the default locale, so the text follows
        // Locale.getDefault() rather than the incoming context's configuration.
        var localizedContext = context.createConfigurationContext(configuration)
        var localizedResources = localizedContext.resources

        val title = localizedResources.getString(R.string.popup_user_needed_title)
        val body = localizedResources.getString(R.string.popup_user_needed_body)
        val positiveBtn = localizedResources.getString(R.string.popup_user_needed_positive_button)
        val negativeBtn = localizedResources.getString(R.string.not_now)

        // The positive action gets the original context, not the localized one, and runs before
        // the dialog is dismissed.
        showDialog(context, title, body, positiveBtn, negativeBtn, positiveAction = {
            positiveAction(context)
            it.dismiss()
        }, negativeAction = {
            it.dismiss()
        })
    }
}
