/*
 * Drives the app through Robolectric the way a user would. Each screen-opening helper clicks a
 * view on the current activity, takes the intent Robolectric recorded for that click, and builds
 * the next activity from it, so templates() builds on home() and picker() builds on templates().
 * Waits mix short real sleeps with advances of the paused main looper's clock, so work on other
 * threads can post back and then run. grantStorage, photo and set prepare the permissions, files
 * and VipUtils static fields a test needs before it opens a screen.
 */
package com.dorvedor.pintu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lafonapps.alipaycommon.utils.VipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mediastub.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Walks the app from its start to the screen under test, as a user would.
 */
class Flow {

    /**
     * Moves the paused main looper's clock forward by millis and runs every task due in that span,
     * so posted callbacks and delayed animations fire without real waiting.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work (Glide, Rx, loaders) finish and its results reach the main thread. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, each a 10 ms real sleep plus 20 ms of looper time, so it gives
        // up after about 2 s of real time and 4 s of looper time. The real sleep gives other
        // threads time to post their results, and idling then runs them.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        // Checks once more after the loop, so a condition that never came true fails the test here
        // instead of at a later step.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not found.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent started(Activity from, Class<?> type) {
        // Pops the oldest recorded start from the activity's queue, so each call uses up one
        // intent and calls must follow the clicks in order. If nothing was started the intent is
        // null and the next line throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T click(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        // setup() takes the activity through create, start, resume and visible, so the returned
        // screen is laid out and its views can be looked up.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static TemplateActivity templates() throws InterruptedException {
        // Waits for mAdapter because the template list fills asynchronously. The extra 100 ms lets
        // the RecyclerView lay out its rows so that view holders exist.
        final TemplateActivity activity = click(home(), R.id.btn_start_make, TemplateActivity.class);
        waitUntil(() -> activity.mAdapter != null);
        idle(100);
        return activity;
    }

    static void tapTemplate(TemplateActivity activity, int tab, int position) {
        // Selecting the tab swaps the grid's category. Idling lets the grid lay out before the
        // holder lookup, which returns null for a position that is not laid out.
        activity.mBottomTabLayout.getTabAt(tab).select();
        idle(100);
        activity.mRecyclerView.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.iv_template_preview).performClick();
    }

    static PickActivity picker(int tab, int position) throws InterruptedException {
        TemplateActivity templates = templates();
        tapTemplate(templates, tab, position);
        final PickActivity activity = Robolectric.buildActivity(PickActivity.class,
                started(templates, PickActivity.class)).setup().get();
        // Waits for the photo grid only when tvNext is set; otherwise the activity is returned as
        // built, with no wait.
        if (activity.tvNext != null) {
            waitUntil(() -> activity.centerPhotoGridAdapter != null);
            idle(100);
        }
        return activity;
    }

    static void tapPhotos(PickActivity activity, int... positions) {
        for (int position : positions) {
            // After each tap, 100 ms of looper time lets the strip and counters update before the
            // next tap.
            activity.centerRecyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
            idle(100);
        }
    }

    /** Storage permission granted, and the media store stand-in answering. */
    static void grantStorage() {
        // Grants both storage permissions on the application shadow and registers
        // MediaStoreProvider under the "media" authority that MediaStore URIs use. Call it before
        // the picker opens if its query must get an answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A solid-colour image on external storage, modified the given seconds ago. */
    static File photo(String path, int color, int secondsAgo) throws Exception {
        // The path is relative to the emulated external storage root, and mkdirs creates any
        // missing folders; for example "DCIM/a.jpg" lands in a DCIM folder.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension picks the encoder: ".png" writes PNG, and any other name, ".gif"
            // included, gets JPEG bytes at quality 100.
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        // secondsAgo * 1000L is computed as a long so it cannot overflow int. For example, 30 sets
        // the time 30 000 ms before now, which lets tests fix a newest-first order.
        file.setLastModified(System.currentTimeMillis() - secondsAgo * 1000L);
        return file;
    }

    static Bitmap bitmap(ImageView view) {
        // Throws ClassCastException if the drawable is not a BitmapDrawable, and
        // NullPointerException if the view has none.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static void touch(View view, int action, float... xy) {
        // xy holds x,y pairs, one per pointer, and an odd trailing value is dropped. For example,
        // (10,20,30,40) gives two pointers, at (10,20) and (30,40).
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with metaState, buttonState, deviceId, edgeFlags,
        // source and flags all 0 and precision 1. action is passed unchanged, so for multi-pointer
        // actions the caller must supply the pointer index bits.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Sets the billing stand-in's state; only tests may make a user VIP. */
    static void setVipState(int state) throws Exception {
        set("vipState", state);
    }

    /**
     * Writes a private static field of VipUtils by reflection, with null as the target because the
     * field is static. An unknown name throws NoSuchFieldException, and a value of the wrong type
     * throws IllegalArgumentException.
     */
    static void set(String field, Object value) throws Exception {
        Field f = VipUtils.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
