/*
 * Click listener that dismisses the lazily held InputDialog when clicked; the !! throws if the
 * Lazy yields null.
 */
package com.fenvora.activities

import android.view.View
import com.fenvora.dialog.InputDialog

internal class ResetDialogDismissListener(private val lazyDialog: Lazy<InputDialog?>) : View.OnClickListener {

    override fun onClick(view: View) {
        lazyDialog.value!!.dialog.dismiss()
    }
}
