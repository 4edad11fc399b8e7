/*
 * Supplies the four onboarding pages to a ViewPager, creating a new fragment each time the pager
 * asks for a position.
 */
package com.fenvora.onboarding;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class OnboardingPagerAdapter extends FragmentPagerAdapter {

    private final int pageCount;

    public OnboardingPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");

        this.pageCount = 4;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 1 to 3 map to the second through fourth pages. Position 0, and any other
        // value, falls to the default and gets the first page; for example, position 7 returns a
        // FirstOnboardingFragment.
        switch (position) {
            case 1:
                return SecondOnboardingFragment.factory.create();
            case 2:
                return ThirdOnboardingFragment.factory.create();
            case 3:
                return FourthOnboardingFragment.factory.create();
            default:
                return FirstOnboardingFragment.factory.create();
        }
    }
}
