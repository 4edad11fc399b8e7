/*
 * Kotlin function object of one argument that dismisses the Dialog handed to it; all callers share
 * the single INSTANCE.
 */
package com.fenvora.fragments;

import android.app.Dialog;

import kotlin.Unit;

final class DismissDialogListener extends kotlin.jvm.internal.FunctionReference implements kotlin.jvm.functions.Function1 {


    public static final DismissDialogListener INSTANCE;


    public void dismissDialog( Dialog dialog) {
        dialog.dismiss();
    }


    /**
     * Casts to Dialog, so any other argument throws ClassCastException; always returns Unit.INSTANCE.
     */
    @Override
    public Object invoke(Object obj) {
        dismissDialog((Dialog)obj);
        return Unit.INSTANCE;
    }


    static {
        // The instance is created once at class load, so INSTANCE is set before any caller reads
        // it.
        DismissDialogListener dismissDialogListener = new DismissDialogListener();
        INSTANCE=dismissDialogListener;
    }

    DismissDialogListener() {
        // Arity 1 tells the Kotlin runtime this function reference takes one argument.
        super(1);
    }
}
