/*
 * Starts MainActivity on a fresh install and follows it through the first-run wizard into home,
 * using Robolectric controllers and the main looper shadow to drive both activities by hand. The
 * wizard is built from the intent home queued for a result, skipped, and its result is handed back
 * to home before home is resumed and its desktop and taskbar are checked.
 */
package com.torridex.wxlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.ui.InitLauncherActivity;
import com.torridex.wxlauncher.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher starts through MainActivity: the wizard on a fresh install, then home. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void freshInstallOpensWizardThenHomeShowsDesktopAndTaskbar() {
        // No wizard flag is stored here, unlike Launcher.startHome, so home sees a fresh install.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        Intent wizardIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(InitLauncherActivity.class.getName(), wizardIntent.getComponent().getClassName());

        InitLauncherActivity wizard = Robolectric.buildActivity(InitLauncherActivity.class, wizardIntent).setup().get();
        wizard.findViewById(R.id.btn1).performClick(); // SKIP on the first page
        // Gives the main looper 1.6 s so work the skip tap posted can run before the wizard is
        // checked for finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(wizard.isFinishing());
        assertTrue(LauncherPrefs.getBoolean(main, "isDemoShown", false));

        // The result is delivered as cancelled; home is still expected to fill its desktop after
        // resuming.
        shadowOf(main).receiveResult(wizardIntent, Activity.RESULT_CANCELED, null);
        home.resume();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView desktop = main.findViewById(R.id.MyPCRecyclerView);
        // Both counts are checked: the adapter must hold items and the RecyclerView must have laid
        // out rows for them.
        assertTrue(desktop.getAdapter().getItemCount() > 0);
        assertTrue(desktop.getChildCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottombar).getVisibility());
    }
}
