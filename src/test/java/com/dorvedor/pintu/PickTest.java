/*
 * Robolectric tests of the photo picker, reached through Flow.picker: permission gating,
 * newest-first listing, folder switching, and a selection strip capped at the template's photo
 * count. photos() writes image files with set modification times so the expected order is known in
 * advance. Most tests call Flow.grantStorage before opening the picker; the first test calls it
 * after opening, to show nothing loads until the permission result comes in.
 */
package com.dorvedor.pintu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;

import com.dorvedor.pintu.bean.TemplateBean;
import com.dorvedor.pintu.model.photo.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickTest {

    /** Newest first: b.png, c.jpg, a.jpg; the GIF is left out. */
    static List<String> photos() throws Exception {
        // Ages of 30, 10 and 20 seconds give the order b, c, a. d.gif is the newest file yet is
        // absent from the expected list, so the test requires GIFs to be filtered out.
        File a = Flow.photo("DCIM/a.jpg", Color.RED, 30);
        File b = Flow.photo("Camera/b.png", Color.GREEN, 10);
        File c = Flow.photo("Camera/c.jpg", Color.BLUE, 20);
        Flow.photo("DCIM/d.gif", Color.BLACK, 0);
        return Arrays.asList(b.getPath(), c.getPath(), a.getPath());
    }

    /**
     * Collects the grid adapter's current photo paths in display order.
     */
    static List<String> shown(PickActivity picker) {
        List<String> paths = new ArrayList<>();
        for (Photo photo : picker.centerPhotoGridAdapter.getCurrentPhotos()) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    @Test
    public void nothingLoadsUntilStorageIsGrantedThenJpegAndPngShowNewestFirst() throws Exception {
        List<String> expected = photos();
        final PickActivity picker = Flow.picker(0, 0);
        // Storage was not granted, so no grid adapter exists and both storage permissions have
        // been requested.
        assertNull(picker.centerPhotoGridAdapter);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(picker).getLastRequestedPermission().requestedPermissions);
        // Empty result arrays count as not granted, so the grid stays null.
        picker.onRequestPermissionsResult(PickActivity.REQUEST_WRITE_CODE, new String[0], new int[0]);
        assertNull(picker.centerPhotoGridAdapter);
        // The clear and folder buttons are tapped while nothing is loaded; the test only requires
        // that neither throws.
        picker.findViewById(R.id.tv_clear_selected).performClick();
        picker.findViewById(R.id.ll_dir_switcher).performClick();
        Flow.grantStorage();
        int granted = PackageManager.PERMISSION_GRANTED;
        // Two granted results, after the grant, start the load; the permission-name array holds
        // only nulls.
        picker.onRequestPermissionsResult(PickActivity.REQUEST_WRITE_CODE, new String[2], new int[]{granted, granted});
        Flow.waitUntil(() -> picker.centerPhotoGridAdapter != null);
        assertEquals(expected, shown(picker));
    }

    @Test
    public void noImagesOnStorageGivesAnEmptyGrid() throws Exception {
        Flow.grantStorage();
        // Granted before opening, with no files written, so the grid loads with zero items.
        assertEquals(0, Flow.picker(0, 0).centerPhotoGridAdapter.getItemCount());
    }

    @Test
    public void folderSwitcherShowsOneFolderAndTurnsTheArrow() throws Exception {
        List<String> expected = photos();
        Flow.grantStorage();
        PickActivity picker = Flow.picker(0, 0);
        picker.findViewById(R.id.ll_dir_switcher).performClick();
        // Opening the folder list turns the arrow to 180 degrees, and the list has three entries
        // for the two folders written.
        assertTrue(picker.listPopupWindow.isShowing());
        assertEquals(180f, picker.ivArrow.getRotation(), 0);
        assertEquals(3, picker.popupListAdapter.getCount());
        // Entry 1 is Camera, which holds b and c, the first two of the newest-first list; choosing
        // it closes the popup and turns the arrow back to 0.
        picker.listPopupWindow.performItemClick(1);
        assertEquals("Camera", Flow.text(picker, R.id.tv_dir_name));
        assertEquals(expected.subList(0, 2), shown(picker));
        assertEquals(0f, picker.ivArrow.getRotation(), 0);
    }

    @Test
    public void tapsFillTheStripUpToTheTemplatesCountThenNextHandsThemOn() throws Exception {
        List<String> expected = photos();
        Flow.grantStorage();
        PickActivity picker = Flow.picker(0, 0);
        // Template 0 of tab 0 allows 2 photos. Taps on positions 2 (a) and 0 (b) fill the strip in
        // tap order, and the third tap (c) is refused with the limit toast.
        Flow.tapPhotos(picker, 2, 0, 1);
        assertEquals("你最多可以选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(expected.get(2), expected.get(0)), picker.selectedPhotosPath);
        assertEquals("2", Flow.text(picker, R.id.tv_count));
        assertEquals("你还可以选择0张照片", Flow.text(picker, R.id.tv_limit_tips));
        assertTrue(picker.tvNext.isEnabled());

        // Closing strip item 0 removes a, leaving b and one free slot.
        picker.bottomRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_close).performClick();
        assertEquals(Arrays.asList(expected.get(0)), picker.selectedPhotosPath);
        assertEquals("你还可以选择1张照片", Flow.text(picker, R.id.tv_limit_tips));

        // Next posts a sticky TemplateBean holding the template's layout, image and chosen paths
        // on the default EventBus, where getStickyEvent reads it back, and starts EditActivity.
        picker.findViewById(R.id.tv_next).performClick();
        TemplateBean bean = EventBus.getDefault().getStickyEvent(TemplateBean.class);
        assertEquals(R.layout.template_auto, bean.getLayoutID());
        assertEquals(R.drawable.tpl_auto, bean.getImageID());
        assertEquals(Arrays.asList(expected.get(0)), bean.getPaths());
        Flow.started(picker, EditActivity.class);

        // Clearing empties the selection, sets the count to 0 and disables Next.
        picker.findViewById(R.id.tv_clear_selected).performClick();
        assertTrue(picker.selectedPhotosPath.isEmpty());
        assertEquals("0", Flow.text(picker, R.id.tv_count));
        assertFalse(picker.tvNext.isEnabled());
    }
}
