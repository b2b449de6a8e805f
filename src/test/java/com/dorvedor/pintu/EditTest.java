/*
 * Robolectric tests that drive the editor through the picker, using three photos the assertions
 * expect to read as red, green and blue. They check the cells' pixels, cell selection, the filter
 * bar, the swap of photos by drag and drop, pinch and turn gestures, dragging a cell, and saving.
 * Each test resets the VIP state afterwards.
 */
package com.dorvedor.pintu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorvedor.pintu.widget.AutoPhotoView;
import com.dorvedor.pintu.widget.DragFrameLayout;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes Canvas, Bitmap and colour filters produce real pixel values, which
 * the colour assertions need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTest {

    static final int RED = Color.RED;
    static final int GREEN = Color.GREEN;
    static final int BLUE = Color.BLUE;

    @Before
    public void photos() throws Exception {
        Flow.photo("DCIM/red.png", RED, 10);
        Flow.photo("DCIM/green.png", GREEN, 20);
        Flow.photo("DCIM/blue.png", BLUE, 30);
        Flow.grantStorage();
    }

    @After
    public void notVip() throws Exception {
        Flow.setVipState(0);
    }

    /**
     * Opens the picker for a tab and template, taps the given photo indices in order, then presses
     * tv_next and returns the resulting editor.
     */
    static EditActivity editor(int tab, int template, int... photos) throws Exception {
        PickActivity picker = Flow.picker(tab, template);
        Flow.tapPhotos(picker, photos);
        return Flow.click(picker, R.id.tv_next, EditActivity.class);
    }

    static int pixel(ImageView cell) {
        return Flow.bitmap(cell).getPixel(20, 20);
    }

    /**
     * Renders the view as it appears, borders included, unlike pixel, which reads the cell's own
     * bitmap.
     */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void tap(View view, float x, float y) {
        Flow.touch(view, MotionEvent.ACTION_DOWN, x, y);
        Flow.touch(view, MotionEvent.ACTION_UP, x, y);
        Flow.idle(400);
    }

    @Test
    public void eachTemplateKindShowsTheChosenPhotosInItsCells() throws Exception {
        EditActivity auto = editor(0, 0, 0, 1);
        // The auto template's root is a DragFrameLayout, which the drag test below depends on.
        assertTrue(auto.flTemplate.getChildAt(0) instanceof DragFrameLayout);
        assertEquals(RED, pixel(auto.mCells.get(0)));
        assertEquals(GREEN, pixel(auto.mCells.get(1)));

        EditActivity model = editor(1, 0, 1, 2);
        View cell = (View) model.mCells.get(0).getParent();
        Bitmap shown = draw(cell);
        assertEquals(0xFF6D4C41, shown.getPixel(2, cell.getHeight() / 2));
        assertEquals(GREEN, shown.getPixel(cell.getWidth() / 2, cell.getHeight() / 2));
        assertEquals(BLUE, pixel(model.mCells.get(1)));

        // The circle template is marked VIP in TemplateConfig, so VIP state 1 is set before
        // opening it.
        Flow.setVipState(1);
        EditActivity circle = editor(0, 1, 2, 0);
        // The circle template has 3 cells but only two photos were chosen, so EditActivity reuses
        // paths cyclically: the cells get photos 2, 0, 2, giving blue, red, blue.
        assertEquals(3, circle.mCells.size());
        assertEquals(BLUE, pixel(circle.mCells.get(0)));
        assertEquals(RED, pixel(circle.mCells.get(1)));
        assertEquals(BLUE, pixel(circle.mCells.get(2)));
    }

    @Test
    public void tappingAPhotoSelectsItsCellAndFiltersOnlyThatCell() throws Exception {
        // Two editors with the same template are open at once; the assertions concern only the
        // second editor's cells.
        EditActivity old = editor(0, 0, 0, 1);
        EditActivity editor = editor(0, 0, 0, 1);
        // the earlier editor's cells leave the window after this one's were made
        old.flTemplate.removeAllViews();
        ImageView first = editor.mCells.get(0);
        ImageView second = editor.mCells.get(1);
        // Tapping second and then first checks that selecting one cell clears the other's
        // selection.
        tap(second, 100, 100);
        tap(first, 100, 100);
        AutoPhotoView cell = (AutoPhotoView) first.getParent();
        assertTrue(cell.isSelected() && cell.leftBorder.isSelected());
        assertFalse(((View) second.getParent()).isSelected());
        assertEquals(View.VISIBLE, editor.llFilter.getVisibility());
        editor.findViewById(R.id.btn_gray).performClick();
        int grey = pixel(first);
        // Equal R, G and B values that differ from red are what saturation 0 in onFilterClick
        // produces.
        assertTrue(grey != RED && Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        assertEquals(GREEN, pixel(second));
        // btn_original is not a case in onFilterClick's switch, so the identity matrix redraws
        // mOriginal and red comes back.
        editor.findViewById(R.id.btn_original).performClick();
        assertEquals(RED, pixel(first));
    }

    @Test
    public void filterBarWaitsForATapInsideThisEditorsImage() throws Exception {
        // A tap in an earlier editor leaves a FilterEvent behind. The new editor's onCreate
        // removes that sticky event before registering, so its bar stays GONE.
        tap(editor(0, 0, 0, 1).mCells.get(0), 100, 100);
        EditActivity editor = editor(1, 0, 0, 1);
        assertEquals(View.GONE, editor.llFilter.getVisibility());
        ImageView photo = editor.mCells.get(0);
        // A tap 2 px in from the photo's left edge must not show the bar; only the later centre
        // tap does.
        tap(photo, 2, photo.getHeight() / 2);
        assertEquals(View.GONE, editor.llFilter.getVisibility());
        tap(photo, photo.getWidth() / 2, photo.getHeight() / 2);
        assertEquals(View.VISIBLE, editor.llFilter.getVisibility());
    }

    @Test
    public void droppingOnePhotoOnAnotherSwapsThemAndTheNextTapFiltersTheSwappedPhoto() throws Exception {
        Flow.setVipState(1);
        // Covers the three template kinds: auto {0, 0}, model {1, 0} and circle {0, 1}. Circle
        // needs the VIP state set above.
        for (int[] kind : new int[][]{{0, 0}, {1, 0}, {0, 1}}) {
            EditActivity editor = editor(kind[0], kind[1], 0, 1);
            ImageView first = editor.mCells.get(0);
            ImageView second = editor.mCells.get(1);
            tap(second, second.getWidth() / 2, second.getHeight() / 2);
            tap(first, first.getWidth() / 2, first.getHeight() / 2);
            ClipDescription clip = new ClipDescription("drag", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
            // Simulates dragging first onto second: STARTED and ENDED go to both cells' parents,
            // and DROP goes only to second's. The local state is first. Each cell's parent must
            // implement View.OnDragListener for the cast.
            for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
                for (ImageView cell : action == DragEvent.ACTION_DROP ? new ImageView[]{second} : new ImageView[]{first, second}) {
                    ((View.OnDragListener) cell.getParent()).onDrag(cell,
                            DragEvent.obtain(action, 0, 0, 0, 0, 0, first, clip, null, null, null, true));
                }
            }
            assertEquals(GREEN, pixel(first));
            assertEquals(RED, pixel(second));
            tap(second, second.getWidth() / 2, second.getHeight() / 2);
            // Red after btn_original shows that a tap on the swapped cell reports the swapped
            // photo as its original, not the one the cell started with.
            editor.findViewById(R.id.btn_original).performClick();
            assertEquals(RED, pixel(second));
            tap(first, first.getWidth() / 2, first.getHeight() / 2);
            editor.findViewById(R.id.btn_original).performClick();
            assertEquals(GREEN, pixel(first));
        }
    }

    @Test
    public void pinchAndTurnChangeTheMatrixAndDragMovesACellUntilAPhotoIsTapped() throws Exception {
        EditActivity editor = editor(0, 0, 0, 1);
        ImageView photo = editor.mCells.get(0);
        // Pointer index 1 shifted into the action's index bits, so POINTER_DOWN and POINTER_UP
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        Flow.touch(photo, MotionEvent.ACTION_DOWN, 50, 100);
        Flow.touch(photo, MotionEvent.ACTION_POINTER_DOWN | second, 50, 100, 150, 100);
        // The fingers start 100 apart horizontally and spread to 200 apart, a scale of 2. They
        // then turn into a vertical line still 200 apart, a rotation of 90° with no further
        // scaling.
        Flow.touch(photo, MotionEvent.ACTION_MOVE, 0, 100, 200, 100);
        Flow.touch(photo, MotionEvent.ACTION_MOVE, 100, 0, 100, 200);
        Flow.touch(photo, MotionEvent.ACTION_POINTER_UP | second, 100, 0, 100, 200);
        Flow.touch(photo, MotionEvent.ACTION_UP, 100, 0);
        float[] m = new float[9];
        photo.getImageMatrix().getValues(m);
        float scale = photo.getWidth() / 40f;
        // For a matrix that only scales and rotates, the hypot of MSCALE_X and MSKEW_Y gives the
        // scale whatever the angle, and their atan2 gives the angle.
        assertEquals(2 * scale, Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]), 0.01);
        assertEquals(90, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.5);

        View root = editor.flTemplate.getChildAt(0);
        View cell = (View) photo.getParent();
        float x = cell.getLeft() + 100;
        float y = cell.getTop() + 100;
        // On the first pass the drag moves the cell 60 px. The tap that follows sets
        // isDisableDrag, so on the second pass down() sets no drag target. The translation then
        // stays at 60 instead of reaching 120.
        for (int i = 0; i < 2; i++) {
            Flow.touch(root, MotionEvent.ACTION_DOWN, x, y);
            Flow.touch(root, MotionEvent.ACTION_MOVE, x + 30, y);
            Flow.touch(root, MotionEvent.ACTION_MOVE, x + 60, y);
            Flow.touch(root, MotionEvent.ACTION_UP, x + 60, y);
            assertEquals(60, cell.getTranslationX(), 0.5);
            Flow.idle(400);
            tap(root, x + 60, y);
            assertTrue(DragFrameLayout.isDisableDrag);
        }
        // A tap 2 px in from the top-right corner hits no child. On ACTION_UP, DragFrameLayout
        // then clears every child's selection and re-enables dragging.
        tap(root, root.getWidth() - 2, 2);
        assertFalse(DragFrameLayout.isDisableDrag || cell.isSelected());
    }

    @Test
    public void saveWritesTheCollageAsAJpegThatThePickerListsNext() throws Exception {
        EditActivity editor = editor(0, 0, 0, 1);
        // A cell is selected before saving; the saved pixels just inside its left edge and at its
        // centre must still be red.
        tap(editor.mCells.get(0), 100, 100);
        editor.findViewById(R.id.tv_save).performClick();
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pintu").listFiles();
        // Exactly one file is expected, so the Pictures/Pintu folder must be empty when the test
        // starts.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));
        Bitmap collage = BitmapFactory.decodeFile(saved[0].getPath());
        View cell = (View) editor.mCells.get(0).getParent();
        for (int x : new int[]{cell.getLeft() + 1, cell.getLeft() + cell.getWidth() / 2}) {
            int color = collage.getPixel(x, cell.getTop() + cell.getHeight() / 2);
            // JPEG is lossy, so the check accepts a range around pure red instead of exact
            // equality.
            assertTrue(Color.red(color) > 220 && Color.green(color) < 40);
        }
        // After save's media scan, the picker must list the new file first.
        assertEquals(saved[0].getPath(), PickTest.shown(Flow.picker(0, 0)).get(0));
    }
}
