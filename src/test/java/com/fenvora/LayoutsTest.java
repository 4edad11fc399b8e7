/*
 * Inflates each layout file found in the resource folder on a plain AppCompatActivity, turning the
 * file name into its R.layout id by reflection. Failures are collected rather than thrown, so one
 * broken layout does not hide the rest, and a single assertion lists them all at the end.
 */
package com.fenvora;

import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates on the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        Screens.startProviders();
        List<String> failed = new ArrayList<>();
        for (String file : new File("../src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            // a fresh activity each: the map layouts add their fragment under one id
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            FrameLayout parent = new FrameLayout(activity);
            try {
                activity.getLayoutInflater().inflate(R.layout.class.getField(name).getInt(null), parent, false);
            } catch (RuntimeException e) {
                // Follows the cause chain to its innermost throwable, so the report shows the
                // underlying error for the layout instead of only the outer wrapper exception.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(name + ": " + cause);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
