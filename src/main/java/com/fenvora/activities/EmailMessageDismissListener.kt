/*
 * Click listener that reads the lazily held MessageDialog when clicked and dismisses it; a null
 * dialog makes the !! throw.
 */
package com.fenvora.activities

import android.view.View
import com.fenvora.dialog.MessageDialog

internal class EmailMessageDismissListener(private val lazyDialog: Lazy<MessageDialog?>) : View.OnClickListener {

    override fun onClick(view: View) {
        lazyDialog.value!!.dialog.dismiss()
    }
}
