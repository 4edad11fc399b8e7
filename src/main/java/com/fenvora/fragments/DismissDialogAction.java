package com.fenvora.fragments;

import android.app.Dialog;

import f.v;

/**
 * Holds no state, so the single INSTANCE serves every caller.
 */
final class DismissDialogAction extends f.b0.d.i implements f.b0.c.l {


    public static final DismissDialogAction INSTANCE;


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
        DismissDialogAction dismissDialogAction = new DismissDialogAction();
        INSTANCE=dismissDialogAction;
    }

    DismissDialogAction() {
        super(1);
    }
}
