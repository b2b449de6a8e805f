/*
 * Robolectric tests of the home screen and the screens its buttons open: the banner pager, the
 * daily promotion dialog, back-to-exit, the settings rows, sending feedback and the VIP screen.
 * Every test starts from Flow.home() and checks outcomes through what Robolectric records: started
 * intents, toasts and dialogs.
 */
package com.dorvedor.pintu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lafonapps.alipaycommon.activity.PurchaseDescriptionActivity;

import adstub.BannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics makes Bitmap and Canvas draw real pixels, which the indicator pixel checks read
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    @Test
    public void bannersPageWithScaledSidesAndIndicatorAndBackgroundArrives() throws Exception {
        final MainActivity home = Flow.home();
        // The background is set asynchronously; the test uses its arrival as the sign that the
        // banner load has finished.
        Flow.waitUntil(() -> home.linearLayout.getBackground() != null);
        ViewPager pager = home.viewPager;
        assertEquals(3, pager.getAdapter().getCount());
        // Jumping to page 1 without a smooth scroll leaves pages on both sides. The page whose
        // left edge equals the scroll offset is the centred one and must be at full scale; every
        // other page must be at 0.85.
        pager.setCurrentItem(1, false);
        Flow.idle(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            assertEquals(page.getLeft() == pager.getScrollX() ? 1f : 0.85f, page.getScaleX(), 0.01f);
        }
        View indicator = home.indicator;
        Bitmap dots = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(dots));
        float spacing = 16 * indicator.getResources().getDisplayMetrics().density;
        // x is the first dot's centre when three dots, spacing apart, are centred in the view. For
        // example, width 100 and spacing 16 give x = (100 - 32) / 2 = 34, and the next dot is at
        // 50.
        int x = (int) ((indicator.getWidth() - 2 * spacing) / 2);
        int y = indicator.getHeight() / 2;
        int color = indicator.getResources().getColor(R.color.default_circle_indicator_stroke_color);
        // The first dot's centre must be transparent, and the second dot's centre, one spacing
        // further on, must have the stroke colour.
        assertEquals(0, dots.getPixel(x, y));
        assertEquals(color, dots.getPixel((int) (x + spacing), y));
    }

    @Test
    public void promotionsShowOnTheFirstStartOfTheDayOnly() throws Exception {
        // Clearing both days makes the next isFirstStartToday call return true, so the first home
        // shows the promotion dialog.
        Flow.set("lastStartDay", null);
        Flow.set("firstStartDay", null);
        MainActivity home = Flow.home();
        Flow.idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.idle(10);
        Flow.started(home, VipActivity.class);
        // Resetting forgets the last dialog. lastStartDay now holds today, so the second home must
        // not show one.
        ShadowDialog.reset();
        Flow.home();
        Flow.idle(300);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void buttonsOpenScreensAndBackTwiceWithinTwoSecondsCloses() throws Exception {
        MainActivity home = Flow.home();
        int[] ids = {R.id.iv_settings, R.id.iv_vip, R.id.btn_start_make};
        Class<?>[] screens = {SettingsActivity.class, VipActivity.class, TemplateActivity.class};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            Flow.started(home, screens[i]);
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit hint toast.
        home.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The two-second window is crossed with a real sleep rather than looper time, so this
        // passes only if the activity times presses by the wall clock; the next press then counts
        // as a first press again.
        Thread.sleep(2100);
        ShadowToast.reset();
        home.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        // A press right after the previous one is inside the window, so the activity finishes.
        home.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsRowsDoWhatTheySay() {
        SettingsActivity settings = Flow.click(Flow.home(), R.id.iv_settings, SettingsActivity.class);
        assertTrue(((ViewGroup) settings.findViewById(R.id.banner)).getChildAt(0) instanceof BannerAdView);
        int[] ids = {R.id.fl_vip, R.id.fl_purchase_desc, R.id.fl_feedback};
        Class<?>[] screens = {VipActivity.class, PurchaseDescriptionActivity.class, FeedbackActivity.class};
        for (int i = 0; i < ids.length; i++) {
            settings.findViewById(ids[i]).performClick();
            Flow.started(settings, screens[i]);
        }
        settings.findViewById(R.id.fl_pinfen).performClick();
        // The rating row opens the market details URI for the app's package.
        assertEquals("market://details?id=com.dorvedor.pintu", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.fl_qq).performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().contains("uin=123456789"));
        settings.findViewById(R.id.fl_wenjuan).performClick();
        assertEquals("暂时还没有问卷调查哦！", ((TextView) ShadowToast.getLatestToast().getView()).getText());
        // With checkActivities(true), Robolectric fails to resolve any intent that has no
        // registered handler, so the same row now reaches its not-installed branch and shows a
        // toast instead of starting an activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.fl_qq).performClick();
        assertEquals("您手机未安装QQ哦", ((TextView) ShadowToast.getLatestToast().getView()).getText());
        settings.findViewById(R.id.iv_settings_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsText() {
        SettingsActivity settings = Flow.click(Flow.home(), R.id.iv_settings, SettingsActivity.class);
        FeedbackActivity feedback = Flow.click(settings, R.id.fl_feedback, FeedbackActivity.class);
        // Sending with empty text shows only a toast and records no intent.
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals("请先写下您的意见", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("很好用");
        // With resolution checks on and no handler registered for ACTION_SEND, sending falls back
        // to the no-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals("您手机没有可以发送反馈的应用", ShadowToast.getTextOfLatestToast());
        // With checks off again, sending starts a text/plain ACTION_SEND intent that carries the
        // typed text and closes the feedback screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        feedback.findViewById(R.id.btn_send).performClick();
        Intent sent = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("很好用", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void vipScreenShowsNotVipAndBuyingAnswersUnpaid() {
        VipActivity vip = Flow.click(Flow.home(), R.id.iv_vip, VipActivity.class);
        assertEquals("您还不是会员", Flow.text(vip, R.id.tv_vip_state));
        // VipUtils.purchase always returns false, so buying shows the unpaid toast and leaves the
        // state text as it was.
        vip.findViewById(R.id.btn_buy).performClick();
        assertEquals("支付未完成，您还不是会员", ShadowToast.getTextOfLatestToast());
        assertEquals("您还不是会员", Flow.text(vip, R.id.tv_vip_state));
    }
}
