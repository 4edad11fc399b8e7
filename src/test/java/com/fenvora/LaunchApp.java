package com.fenvora;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (not part of the test run): starts the manifest's launcher activity,
 * follows the screens it opens, prints the one it reaches and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Screens.startProviders();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity reached = Screens.follow(launcher, Long.getLong("launch.wait", 8000));
        System.out.println("Screen reached: " + reached.getClass().getName());
        System.out.print(Screens.texts(reached.getWindow().getDecorView()));
        Screens.savePng(reached, new File("target/screen.png"));
        System.out.println("Saved target/screen.png");
    }
}
