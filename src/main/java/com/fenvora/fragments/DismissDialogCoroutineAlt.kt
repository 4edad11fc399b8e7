package com.fenvora.fragments

import android.app.Dialog

/**
 * Same body as dismissDialogCoroutine: it dismisses the given dialog.
 */
internal fun dismissDialogCoroutineAlt (dialog: Dialog) {
    dialog.dismiss()
}
