package com.lafonapps.alipaycommon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the billing library's purchase description page, which is not served.
 */
public class PurchaseDescriptionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setPadding(48, 48, 48, 48);
        textView.setText("购买说明\n\n会员开通后可使用全部模板。会员费用一次支付，不自动续费。");
        setContentView(textView);
    }
}
