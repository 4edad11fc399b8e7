package com.fenvora.fragments;

import android.app.Dialog;

import f.v;

/**
 * Holds no state, so the single INSTANCE serves every caller.
 */
final class DismissDialogCallback extends f.b0.d.i implements f.b0.c.l {


    public static final DismissDialogCallback INSTANCE;


    public void dismissDialog( Dialog dialog) {
        dialog.dismiss();
    }


    /**
     * Casts to Dialog, so any other argument throws ClassCastException; always returns v.a.
     */
    @Override
    public Object b(Object obj) {
        dismissDialog((Dialog)obj);
        return v.a;
    }


    static {
        DismissDialogCallback dismissDialogCallback = new DismissDialogCallback();
        INSTANCE=dismissDialogCallback;
    }

    DismissDialogCallback() {
        super(1);
    }
}
