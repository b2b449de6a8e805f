/*
 * Sets up the home screen by binding the root layout, the banner pager and its dot indicator, then
 * loading the background image with Glide. It also schedules a promotions prompt shortly after
 * start. The other methods handle the screen's buttons by view id, opening the settings, VIP or
 * template screens. The back key exits only when pressed twice in quick succession.
 */
package com.dorvedor.pintu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lafonapps.alipaycommon.utils.VipUtils;
import com.dorvedor.pintu.adapter.MainPagerAdapter;
import com.dorvedor.pintu.widget.CirclePageIndicator;
import com.dorvedor.pintu.widget.ScaleTransformer;

public class MainActivity extends CZBaseActivity {

    LinearLayout linearLayout;
    ViewPager viewPager;
    CirclePageIndicator indicator;

    /**
     * Banner images, one pager page each, shown in this order.
     */
    int[] mContents = new int[]{
            R.drawable.main_banner_01,
            R.drawable.main_banner_02,
            R.drawable.main_banner_03
    };

    private MainPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    void init() {
        linearLayout = (LinearLayout) findViewById(R.id.ll_root);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);


        // The background is applied only when Glide delivers the decoded drawable, so the root
        // layout shows without it until then. fitCenter scales the image to the target's size.
        Glide.with(this).load(R.drawable.bg_main).fitCenter().into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                linearLayout.setBackground(resource);
            }
        });

        mPagerAdapter = new MainPagerAdapter(this, mContents);
        viewPager.setAdapter(mPagerAdapter);
        // A limit of 3 pages on each side of the current one keeps all three banners alive, so
        // swiping never recreates a page.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(false, new ScaleTransformer());
        indicator.setViewPager(viewPager);




        // Posting through the pager runs the check 300 ms later, after setup has finished. The
        // prompt flag needs both the first start today and a new user, and going ahead from the
        // prompt opens VipActivity.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean showPromotionsDialog= VipUtils.isFirstStartToday()&&VipUtils.isNewUser();
                showPromotionsDialog(showPromotionsDialog, new OnPromotionsGoListener() {
                    @Override
                    public void onPromotionsGo() {
                        startActivity(new Intent(MainActivity.this, VipActivity.class));
                    }
                });
            }
        }, 300);
    }

    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.iv_vip:
                startActivity(new Intent(this, VipActivity.class));
                break;
            case R.id.btn_start_make:
                startActivity(new Intent(this, TemplateActivity.class));
                break;
        }
    }

    private long lastTime=0;
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // For a double-press exit, lastTime starts at 0, so the first press always shows the
        // toast. Example: a press at time T shows the toast and records T. A second press at
        // T+1500 finishes the activity, while one at T+2500 shows the toast again and records the
        // new time. Either way the key is consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            long currentTime=System.currentTimeMillis();
            if(currentTime-lastTime>2000){
                showToast("再按一次退出程序", Toast.LENGTH_SHORT);
                lastTime=currentTime;
                return true;
            }else {
               finish();
            }
            return true;
        }else
        return super.onKeyUp(keyCode, event);
    }
}
