/*
 * Base activity that the app's screens extend for toast helpers, a promotions dialog and an
 * optional banner ad. After a subclass sets its content, onContentChanged asks
 * getBannerViewContainer for a container and adds a BannerAdView to it when the container is
 * empty. A subclass opts in to the banner by overriding that method to return one of its views.
 */
package com.dorvedor.pintu;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import adstub.BannerAdView;

/**
 * Base of the app's screens: toasts, the promotions dialog and the banner ad, which is put into
 * the container a screen names once its content is set.
 */
public class CZBaseActivity extends AppCompatActivity {

    protected ViewGroup mBannerContainer;

    public interface OnPromotionsGoListener {
        void onPromotionsGo();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ViewGroup container = getBannerViewContainer();
        // A null container means the screen has no banner. The empty check keeps a second
        // setContentView from stacking a second banner in the same container.
        if (container != null && container.getChildCount() == 0) {
            container.addView(new BannerAdView(this), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Screens with a banner return its container; the others have none.
     */
    protected ViewGroup getBannerViewContainer() {
        return null;
    }

    public void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    public void showToast(View view) {
        // Changes the caller's view: its background becomes ARGB 0xCC000000, a mostly opaque
        // black. The view is then wrapped in a short toast.
        view.setBackgroundColor(0xCC000000);
        Toast toast = new Toast(this);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showPromotionsDialog(boolean show, final OnPromotionsGoListener listener) {
        // When show is false, nothing is displayed and the listener is never called, so callers
        // can pass a condition straight in.
        if (!show) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("会员限时优惠")
                .setMessage("新用户今日开通会员，所有模板随意用！")
                .setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button calls the listener; the negative button has a
                        // null listener and just dismisses. The listener must therefore be
                        // non-null whenever show is true.
                        listener.onPromotionsGo();
                    }
                })
                .setNegativeButton("关闭", null)
                .show();
    }
}
