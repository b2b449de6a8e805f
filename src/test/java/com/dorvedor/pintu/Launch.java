/*
 * Renders the start screen to a file. The test registers the media provider, starts MainActivity
 * with a launcher intent, and gives asynchronous work about a second of real time and two seconds
 * of looper time. It then measures, lays out and draws the decor view at 1080x1920 pixels into
 * target/launch.png. The xxhdpi qualifier means a density of 3, so the 360x640 dp screen matches
 * the pixel size drawn.
 */
package com.dorvedor.pintu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mediastub.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine: starts MainActivity as the launcher does, at a 1080x1920 phone
 * size, and writes a PNG of the screen. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Twenty rounds of a 50 ms real sleep plus 100 ms of looper time let background loads post
        // back and run before drawing.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View screen = activity.getWindow().getDecorView();
        // Exact measure specs force the decor view to the full bitmap size whatever it would ask
        // for; without the measure and layout calls the draw would have no size to fill.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/launch.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
