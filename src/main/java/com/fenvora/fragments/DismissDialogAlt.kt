package com.fenvora.fragments

import android.app.Dialog

/**
 * Same body as dismissDialog: it dismisses the given dialog.
 */
internal fun dismissDialogAlt (dialog: Dialog) {
    dialog.dismiss()
}
