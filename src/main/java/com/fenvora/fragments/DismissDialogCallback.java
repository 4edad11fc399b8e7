/*
 * Kotlin function object of one argument that dismisses whatever Dialog is passed in; every caller
 * uses the one shared INSTANCE.
 */
package com.fenvora.fragments;

import android.app.Dialog;

import kotlin.Unit;

final class DismissDialogCallback extends kotlin.jvm.internal.FunctionReference implements kotlin.jvm.functions.Function1 {


    public static final DismissDialogCallback INSTANCE;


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
        // The single instance is built when the class loads, so INSTANCE is already set whenever
        // it is read.
        DismissDialogCallback dismissDialogCallback = new DismissDialogCallback();
        INSTANCE=dismissDialogCallback;
    }

    DismissDialogCallback() {
        // Arity 1 tells the Kotlin runtime that this reference takes one argument.
        super(1);
    }
}
