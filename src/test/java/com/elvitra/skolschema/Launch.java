package com.elvitra.skolschema;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServers;

/**
 * Start command: runs the app in Robolectric (Skolschema, then MainActivity) against the
 * replacement servers and leaves a screenshot of the first screen in target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Skolschema.class, qualifiers = "w360dp-h640dp-xhdpi") // the app itself, as Android starts it
public class Launch {
    @Test
    public void launch() throws Exception {
        StubServers.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The catalogues load on a worker thread; the first screen is there once the loading
        // indicator is gone or the source dialog is up.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (activity.getSupportFragmentManager().findFragmentByTag("source") != null
                    || activity.findViewById(R.id.main_loading).getVisibility() != View.VISIBLE) {
                break;
            }
            Thread.sleep(100);
        }
        // Let the dialog or the pages finish drawing.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("source");
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            // The dialog has a window of its own: draw it over the activity, centred.
            View dialogDecor = dialog.getDialog().getWindow().getDecorView();
            Bitmap dialogBitmap = Bitmap.createBitmap(dialogDecor.getWidth(), dialogDecor.getHeight(), Bitmap.Config.ARGB_8888);
            dialogDecor.draw(new Canvas(dialogBitmap));
            canvas.drawBitmap(dialogBitmap, (decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f, null);
        }
        File out = new File("target", "screenshot.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
