package com.fenvora.fragments;

import android.app.Dialog;

import f.v;

/**
 * Holds no state, so the single INSTANCE serves every caller.
 */
final class DismissDialogHandler extends f.b0.d.i implements f.b0.c.l {


    public static final DismissDialogHandler INSTANCE;


    public void dismissDialog( Dialog it) {
        it.dismiss();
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
        DismissDialogHandler dismissDialogHandler = new DismissDialogHandler();
        INSTANCE=dismissDialogHandler;
    }

    DismissDialogHandler() {
        super(1);
    }
}
