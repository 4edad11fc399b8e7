/*
 * Runs the first-launch screen: a pager of onboarding pages plus two exits. Signup marks first
 * launch as done and opens the welcome screen. The guest exit opens region selection for a result,
 * and only a successful pick marks first launch and opens the guest home with the returned region.
 * Back moves the task to the background instead of leaving this screen.
 */
package com.fenvora.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.viewpager.widget.ViewPager

import butterknife.BindView

import com.fenvora.PreferencesStore
import com.fenvora.R
import com.fenvora.activities.BaseBindingActivity
import com.fenvora.activities.GuestCentralActivity
import com.fenvora.activities.SelectRegionActivity
import com.fenvora.activities.WelcomeActivity
import com.fenvora.model.Region

import org.jetbrains.anko.sdk27.coroutines.onClick

class OnboardingActivity : BaseBindingActivity() {

    @BindView(R.id.activity_onboarding_viewpager) lateinit var viewPager: ViewPager

    @BindView(R.id.activity_onboarding_button_signup) lateinit var signupButton: Button

    @BindView(R.id.activity_onboarding_button_as_guest) lateinit var guestButton: Button

    override fun getLayoutId() = R.layout.activity_onboarding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView uses the bound views, so it must stay after super.onCreate.
        initView()
    }

    private fun goToWelcome() {
        // The same key and value are written on the guest path, so either exit records that the
        // first launch is done.
        PreferencesStore(this).putString("keyFirstLaunch", "launched")
        startActivity(WelcomeActivity.Companion.createIntent(this, true))
    }

    private fun initView() {
        viewPager.adapter = OnboardingPagerAdapter(supportFragmentManager)
        guestButton.onClick {
            // Request code 100 is the one onActivityResult matches.
            startActivityForResult(SelectRegionActivity.createIntent(applicationContext, false),
                100)
        }
        signupButton.onClick {
            goToWelcome()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled region pick leaves the user on onboarding. When data is null or holds no
        // region, the cast to Region throws.
        if (resultCode == RESULT_OK && requestCode == 100) {
            PreferencesStore(this).putString("keyFirstLaunch", "launched")
            startActivity(GuestCentralActivity.Companion.createIntent(this, data?.extras?.getSerializable("keyRegion") as Region))
        }
    }

    override fun onBackPressed() {
        moveTaskToBack(true)
    }


    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, OnboardingActivity::class.java)
        }

    }

}
