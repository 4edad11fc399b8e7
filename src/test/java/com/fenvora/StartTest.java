/*
 * Checks the bare launcher path with no login: the launched MainActivity must hold its cyclic
 * progress bar and then start WelcomeActivity within 60 seconds.
 */
package com.fenvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fenvora.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher: MainActivity shows its spinner and, with no server to answer, routes to WelcomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherRoutesToWelcomeWhenNoServerAnswers() {
        // This class has no @Before, so the providers are started here, before any activity.
        Screens.startProviders();
        Application app = RuntimeEnvironment.getApplication();
        Activity main = Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertNotNull(main.findViewById(R.id.progress_bar_cyclic));
        Intent next = Screens.nextStarted(60000);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
