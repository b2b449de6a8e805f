/*
 * Takes the typed feedback and hands it to any app that accepts a plain-text ACTION_SEND intent.
 * onFeedbackClick dispatches on the clicked view's id, for both back and send. The screen closes
 * only once another app has taken the text.
 */
package com.dorvedor.pintu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Sends the user's feedback text to whatever app takes a plain-text send intent.
 */
public class FeedbackActivity extends CZBaseActivity {

    EditText etFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        etFeedback = (EditText) findViewById(R.id.et_feedback);
    }

    public void onFeedbackClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_send:
                // Trimmed, so input that is only whitespace counts as empty and shows a toast
                // instead of sending.
                String text = etFeedback.getText().toString().trim();
                if (text.isEmpty()) {
                    showToast("请先写下您的意见", Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                try {
                    startActivity(intent);
                    // Runs only after startActivity returned without throwing. If no app handles
                    // the intent, the catch shows a toast and the screen stays open with the text
                    // kept.
                    finish();
                } catch (ActivityNotFoundException e) {
                    showToast("您手机没有可以发送反馈的应用", Toast.LENGTH_SHORT);
                }
                break;
        }
    }
}
