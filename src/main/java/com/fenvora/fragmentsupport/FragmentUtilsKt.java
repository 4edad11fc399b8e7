/*
 * Adds a fragment to a container view of an activity in one transaction, and optionally records it
 * on the back stack. The seven-argument overload fills in defaults chosen by bits of mask, then
 * passes everything to the five-argument overload, which does the work.
 */
package com.fenvora.fragmentsupport;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.internal.Intrinsics;

/**
 * A utility function to make fragment transactions in activities easier
 */
public final class FragmentUtilsKt {

    public static final void addFragment(AppCompatActivity activity, Fragment fragment, int containerViewId, boolean addToBackStack, String tag) {
        // Each check throws before a transaction begins if activity, fragment or tag is null.
        Intrinsics.checkParameterIsNotNull(activity, "$this$addFragment");
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "supportFragmentManager");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerViewId, fragment, tag);
        if (addToBackStack) {
            // The same tag names both the added fragment and its back-stack entry.
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    // Fills in the default values for the arguments flagged in mask.
    public static void addFragment(AppCompatActivity activity, Fragment fragment, int containerViewId, boolean addToBackStack, String tag, int mask, Object marker) {
        // Bit 4 resets addToBackStack to false and bit 8 replaces tag with the fragment class's
        // simple name. For example, mask 12 does both: a fragment of class Foo gets tag "Foo" and
        // no back-stack entry.
        if ((mask & 4) != 0) {
            addToBackStack = false;
        }
        if ((mask & 8) != 0) {
            String simpleName = fragment.getClass().getSimpleName();
            Intrinsics.checkExpressionValueIsNotNull(simpleName, "fragment.javaClass.simpleName");
            tag = simpleName;
        }
        addFragment(activity, fragment, containerViewId, addToBackStack, tag);
    }
}
