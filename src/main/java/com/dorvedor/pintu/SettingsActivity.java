/*
 * Settings screen that routes each tapped row, by view id, to another screen, an app-store rating
 * page, a chat link or a toast message. Failures to open the external store or chat app are caught
 * rather than crashing the screen.
 */
package com.dorvedor.pintu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lafonapps.alipaycommon.activity.PurchaseDescriptionActivity;

public class SettingsActivity extends CZBaseActivity {
    /**
     * Account number placed into the chat link that gotoQQ builds.
     */
    private static final String QQ_NUMBER="123456789";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }

    public void onSettingsClick(View view) {
        switch (view.getId()) {
            case R.id.iv_settings_back:
                finish();
                break;
            case R.id.fl_vip:
                startActivity(new Intent(this, VipActivity.class));
                break;
            case R.id.fl_qq:
                gotoQQ();
                break;
            case R.id.fl_purchase_desc:
                startActivity(new Intent(this, PurchaseDescriptionActivity.class));
                break;
            case R.id.fl_wenjuan:
                // The survey row opens no screen. It shows a large, white, centred "no survey yet"
                // message through showToast(View).
                TextView tv = new TextView(this);
                tv.setText("暂时还没有问卷调查哦！");
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(10, 10, 10, 10);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                tv.setTextColor(Color.WHITE);
                showToast(tv);
                break;
            case R.id.fl_pinfen:
                gotoRate();
                break;
            case R.id.fl_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            default:
                break;
        }
    }

    void gotoRate() {
        try {
            String packageName = getPackageName();
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // no app store installed
        }
    }
    void gotoQQ(){
        try{
            // Any exception while starting the chat intent, such as no app handling this link
            // scheme, is caught and shows the not-installed message instead.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin="+QQ_NUMBER+"&version=1";
            Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            startActivity(intent);
        }catch (Exception e){
            TextView tv = new TextView(this);
            tv.setText("您手机未安装QQ哦");
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(10, 10, 10, 10);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            tv.setTextColor(Color.WHITE);
            showToast(tv);
        }
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // The banner view is looked up once and kept in mBannerContainer for later calls.
        if(mBannerContainer==null){
            mBannerContainer=(LinearLayout)findViewById(R.id.banner);
        }
        return mBannerContainer;
    }
}
