/*
 * Click listener that forces the Lazy holding the password-reset confirmation MessageDialog and
 * dismisses that cached dialog.
 */
package com.fenvora.activities

import android.view.View
import com.fenvora.dialog.MessageDialog

internal class PasswordResetMessageDismissListener(private val lazyDialog: Lazy<MessageDialog?>) : View.OnClickListener {

    override fun onClick(view: View) {
        lazyDialog.value!!.dialog.dismiss()
    }
}
