/*
 * Closes the given dialog by calling its dismiss method.
 */
package com.fenvora.fragments

import android.app.Dialog

internal fun dismissDialog (dialog: Dialog) {
    dialog.dismiss()
}
