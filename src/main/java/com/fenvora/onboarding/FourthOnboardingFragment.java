/*
 * Builds the last of four onboarding pages. It inflates that page's layout and sets the page's
 * indicator to four dots with the fourth selected. The selected index is fixed here, so it must
 * agree with OnboardingPagerAdapter, which returns this fragment for position 3. Instances come
 * from the static factory.
 */
package com.fenvora.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenvora.R;
import com.rd.PageIndicatorView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class FourthOnboardingFragment extends Fragment {

    public static final Companion factory = new Companion(null);

    public PageIndicatorView pageIndicator;

    private HashMap viewCache;

    /**
     * Empties the view cache when one exists and does nothing when it is null. onDestroyView calls
     * it after the base teardown.
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Passing false keeps the inflated view out of viewGroup, because the fragment framework
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_fourth_onboarding, viewGroup, false);
        View indicatorView = view.findViewById(R.id.fragment_fourth_onboarding_page_indicator);
        Intrinsics.checkExpressionValueIsNotNull(indicatorView,
                "view.findViewById(R.id.f\u2026nboarding_page_indicator)");
        PageIndicatorView pageIndicatorView = (PageIndicatorView) indicatorView;
        this.pageIndicator = pageIndicatorView;
        if (pageIndicatorView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pageIndicator");
            throw null;
        }
        pageIndicatorView.setCount(4);
        // setSelection is zero-based, so 3 marks the last of the 4 dots. Changing the page count
        // means updating both numbers here.
        pageIndicatorView.setSelection(3);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Each call returns a new fragment, so no page instance is shared between callers.
         */
        public final FourthOnboardingFragment create() {
            return new FourthOnboardingFragment();
        }
    }
}
