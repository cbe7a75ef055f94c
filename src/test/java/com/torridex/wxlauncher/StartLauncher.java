/*
 * Runs a fresh install's first launch in Robolectric and saves a picture of each screen. It
 * installs four apps, starts MainActivity through a HOME intent, and builds InitLauncherActivity
 * from the intent that MainActivity started for a result. The test steps through the wizard page
 * by page, saving a PNG of each page. It then hands the wizard's result back to the home activity
 * and pictures it before and after the start button is pressed. The helpers share only the main
 * looper, whose paused clock they move forward.
 */
package com.torridex.wxlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torridex.wxlauncher.ui.InitLauncherActivity;
import com.torridex.wxlauncher.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The README's start command: the system starts the HOME activity on a fresh install on a phone with a few apps, the user goes
 * through the first-run wizard, and a picture of each screen is written under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartLauncher {

    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.install("com.google.android.gm", "Gmail");
        Launcher.install("com.android.chrome", "Chrome");
        Launcher.install("com.android.vending", "Play Store");
        Launcher.install("com.example.notes", "Notes");
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
        MainActivity main = controller.get();
        // Setting up MainActivity starts the wizard for a result; this one intent both starts the
        // wizard and is the key that receiveResult matches later.
        Intent wizardIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        InitLauncherActivity wizard = Robolectric.buildActivity(InitLauncherActivity.class, wizardIntent).setup().get();

        // There is one entry for each of the six wizard pages: 0 means the page is only pictured,
        // and any other value is the id clicked on that page, e.g. index 3 clicks layout2 and
        // index 4 the storage permission button.
        int[] choices = {0, R.id.layout1, R.id.layout1, R.id.layout2, R.id.askStoragePermission, 0};
        for (int page = 0; page < choices.length; page++) {
            idle();
            if (choices[page] != 0) {
                // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager
                // id>:<position>", so this finds the fragment at index page of the initVP pager.
                wizard.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.initVP + ":" + page)
                        .getView().findViewById(choices[page]).performClick();
                // The permission is granted after every click, so the page that asks for it, and
                // every later page, find it granted.
                shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                idle();
            }
            picture(wizard, "wizard-" + (page + 1));
            wizard.findViewById(R.id.btn2).performClick(); // NEXT, then START on the last page
        }
        // Moves the clock 1600 ms past the last press, longer than one idle(), so delayed work
        // posted by START runs before the result arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        // Delivers RESULT_OK for the wizard intent, then resumes the home activity, as when the
        // wizard finishes.
        shadowOf(main).receiveResult(wizardIntent, Activity.RESULT_OK, null);
        controller.resume();
        Launcher.waitForApps();
        picture(main, "home");
        main.findViewById(R.id.startBtn).performClick();
        idle();
        picture(main, "home-start-menu");
    }

    /**
     * Runs main-looper work that falls due within the next 500 ms of the paused clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Clears the animation of this view and, depth first, of every descendant.
     */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void picture(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Robolectric draws no frames, so a view animation never moves on: the first draw starts
        // the layout animations, which are then ended so that the picture shows the views at rest.
        decor.draw(new Canvas(bitmap));
        endAnimations(decor);
        decor.draw(new Canvas(bitmap));
        // Files go under target/screens in the working directory, named after the step, e.g.
        // wizard-1.png to wizard-6.png, then home.png.
        File out = new File(System.getProperty("user.dir"), "target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written: " + out);
    }
}
