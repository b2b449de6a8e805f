/*
 * Shows the VIP status text and buys VIP through VipUtils. The status is read in onCreate and read
 * again after every purchase attempt.
 */
package com.dorvedor.pintu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lafonapps.alipaycommon.utils.VipUtils;

/**
 * Shows whether the user is VIP and buys VIP through the billing library.
 */
public class VipActivity extends CZBaseActivity {

    TextView tvVipState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        tvVipState = (TextView) findViewById(R.id.tv_vip_state);
        showVipState();
    }

    void showVipState() {
        // Only state 1 counts as VIP; any other value shows the non-VIP text.
        tvVipState.setText(VipUtils.getVipState() == 1 ? "您已是会员" : "您还不是会员");
    }

    public void onVipClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_buy:
                // purchase's boolean result is read at once: false shows a toast. The label is
                // refreshed in both cases.
                if (!VipUtils.purchase()) {
                    showToast("支付未完成，您还不是会员", Toast.LENGTH_SHORT);
                }
                showVipState();
                break;
        }
    }
}
