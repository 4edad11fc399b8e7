package com.fenvora.fragments;

import android.app.Dialog;

import f.v;

/**
 * Holds no state, so the single INSTANCE serves every caller.
 */
final class DismissDialogListener extends f.b0.d.i implements f.b0.c.l {


    public static final DismissDialogListener INSTANCE;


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
        DismissDialogListener dismissDialogListener = new DismissDialogListener();
        INSTANCE=dismissDialogListener;
    }

    DismissDialogListener() {
        super(1);
    }
}
