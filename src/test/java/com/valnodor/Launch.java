/*
 * Launches the app's start screen for the tests and saves a picture of it. launch() looks up the
 * launcher activity the manifest declares, builds it through Robolectric's setup (create, start,
 * resume) and idles the main looper so sign-in and database callbacks run. It returns the
 * controller so callers can tear the activity down. The start test draws the decor view into a
 * bitmap in native graphics mode, so the drawing gives real pixels, and writes it to
 * target/launch.png.
 */
package com.valnodor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host here: Robolectric launches the manifest's launcher activity on the
 * stand-in database's data file, and the window is written to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    static ActivityController<? extends Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The class name is read from the manifest rather than written here, so whichever activity
        // is the launcher gets started.
        String launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class)).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void start() throws Exception {
        View window = launch().get().getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; a width or height of 0 would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app's window: " + png.getAbsolutePath());
    }
}
