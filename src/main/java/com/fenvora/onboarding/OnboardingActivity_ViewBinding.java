/*
 * Connects an OnboardingActivity to the pager and two buttons in its view tree, and later detaches
 * them. The constructor fills the activity's fields, and unbind clears them; unbind succeeds only
 * once.
 */
package com.fenvora.onboarding;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvora.R;

public final class OnboardingActivity_ViewBinding implements Unbinder {

    private OnboardingActivity target;

    public OnboardingActivity_ViewBinding(OnboardingActivity target, View view) {
        this.target = target;
        // Each lookup finds a view by id and casts it to the given class. The quoted field name
        // identifies the field in the error raised when the view is missing.
        target.viewPager = Utils.findRequiredViewAsType(
                view, R.id.activity_onboarding_viewpager, "field 'viewPager'", ViewPager.class);
        target.guestButton = Utils.findRequiredViewAsType(
                view, R.id.activity_onboarding_button_as_guest, "field 'guestButton'", Button.class);
        target.signupButton = Utils.findRequiredViewAsType(
                view, R.id.activity_onboarding_button_signup, "field 'signupButton'", Button.class);
    }

    @Override
    public void unbind() {
        OnboardingActivity target = this.target;
        if (target == null) {
            // A second unbind lands here, because the first one nulled target.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.viewPager = null;
            target.guestButton = null;
            target.signupButton = null;
        }
    }
}
