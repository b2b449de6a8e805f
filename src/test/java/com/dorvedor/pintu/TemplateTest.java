/*
 * Robolectric tests of the template screen: its category tabs and grid, VIP markers, the tab bar
 * hiding while the grid scrolls, and which screen a template tap opens. The @After hook writes
 * vipState 0 back into VipUtils after every test, because one test sets that static field to 1.
 */
package com.dorvedor.pintu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateTest {

    @After
    public void notVip() throws Exception {
        Flow.setVipState(0);
    }

    /**
     * Returns the visibility of the VIP indicator in the grid row at position; the row must
     * already be laid out, or the lookup throws NullPointerException.
     */
    static int vipMarker(TemplateActivity activity, int position) {
        return activity.mRecyclerView.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.vip_indicator).getVisibility();
    }

    @Test
    public void gridShowsFirstCategoryWithVipMarkersAndTabsSwitchCategory() throws Exception {
        TemplateActivity templates = Flow.templates();
        assertEquals(2, templates.mBottomTabLayout.getTabCount());
        // Tab 0 holds two templates, a free one at 0 and a VIP one at 1; tab 1 holds one.
        assertEquals(2, templates.mRecyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, vipMarker(templates, 0));
        assertEquals(View.VISIBLE, vipMarker(templates, 1));
        templates.mBottomTabLayout.getTabAt(1).select();
        assertEquals(1, templates.mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scrollingHidesTheTabBarUntilTheGridRests() throws Exception {
        TemplateActivity templates = Flow.templates();
        RecyclerView grid = templates.mRecyclerView;
        // Reads RecyclerView's private mScrollListeners list so the grid's first scroll listener
        // can be called directly, with no drag simulated; this depends on that field name in the
        // support library.
        Field field = RecyclerView.class.getDeclaredField("mScrollListeners");
        field.setAccessible(true);
        RecyclerView.OnScrollListener listener = ((List<RecyclerView.OnScrollListener>) field.get(grid)).get(0);
        View tabs = templates.mBottomTabLayout;
        // Dragging fades the tab bar to alpha 0 and slides it down by its own height; 300 ms of
        // looper time lets the animation end. Going idle brings it back.
        listener.onScrollStateChanged(grid, RecyclerView.SCROLL_STATE_DRAGGING);
        Flow.idle(300);
        assertEquals(0f, tabs.getAlpha(), 0.01f);
        assertEquals(tabs.getHeight(), tabs.getTranslationY(), 0.5f);
        listener.onScrollStateChanged(grid, RecyclerView.SCROLL_STATE_IDLE);
        Flow.idle(300);
        assertEquals(1f, tabs.getAlpha(), 0.01f);
        assertEquals(0f, tabs.getTranslationY(), 0.5f);
    }

    @Test
    public void freeTemplateOpensThePickerWithItsPhotoCount() throws Exception {
        Flow.grantStorage();
        PickActivity picker = Flow.picker(0, 0);
        // Free template 0 of tab 0 takes two photos, shown as the remaining count.
        assertEquals("你还可以选择2张照片", Flow.text(picker, R.id.tv_limit_tips));
    }

    @Test
    public void vipTemplatePreviewsForOthersAndPicksForVip() throws Exception {
        TemplateActivity templates = Flow.templates();
        // When the user is not a VIP, tapping VIP template 1 opens the preview with image_id set
        // to tpl_circle instead of the picker.
        Flow.tapTemplate(templates, 0, 1);
        Intent intent = Flow.started(templates, PreviewActivity.class);
        assertEquals(R.drawable.tpl_circle, intent.getIntExtra("image_id", 0));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // The preview's content is a single ImageView with transition name "PHOTO", and tapping it
        // finishes the preview.
        View content = ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("PHOTO", ViewCompat.getTransitionName(content));
        assertNotNull(((ImageView) content).getDrawable());
        content.performClick();
        assertTrue(preview.isFinishing());

        // With vipState 1 the same tap opens PickActivity.
        Flow.setVipState(1);
        Flow.tapTemplate(templates, 0, 1);
        Flow.started(templates, PickActivity.class);
    }

    @Test
    public void titleBarBackClosesAndVipOpensTheVipScreen() throws Exception {
        TemplateActivity templates = Flow.templates();
        // The VIP icon opens VipActivity, and the back icon finishes the template screen.
        templates.findViewById(R.id.iv_vip).performClick();
        Flow.started(templates, VipActivity.class);
        templates.findViewById(R.id.iv_back).performClick();
        assertTrue(templates.isFinishing());
    }
}
