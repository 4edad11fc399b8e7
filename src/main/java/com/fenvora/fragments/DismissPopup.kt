/*
 * Closes the given dialog; the reservation popup's OK button calls it.
 */
package com.fenvora.fragments

import android.app.Dialog

internal fun dismissPopup (dialog: Dialog) {
    dialog.dismiss()
}
