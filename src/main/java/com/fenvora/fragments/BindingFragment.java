/*
 * Base fragment that inflates the layout a subclass names and binds its views with ButterKnife. It
 * also gives subclasses one hook right after inflation and binding, and another after teardown.
 */
package com.fenvora.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BindingFragment extends Fragment {

    public Unbinder unbinder;

    @LayoutRes
    public abstract int getLayoutResId();

    public void onViewInflated(@NonNull LayoutInflater inflater, @NonNull View view) {
        // Hook for subclasses; does nothing by default.
    }

    public void onViewDestroyed() {
        // Hook for subclasses; does nothing by default.
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutResId(), container, false);
        unbinder = ButterKnife.bind(this, view);

        // The hook gets the fragment's own layout inflater rather than the inflater argument. It
        // runs after binding, so bound fields are already set.
        onViewInflated(getLayoutInflater(), view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding first clears the bound view fields, and onViewDestroyed runs last, after
        // super, so it must not use them. unbinder is null if onCreateView never ran.
        unbinder.unbind();

        super.onDestroyView();

        onViewDestroyed();
    }
}
