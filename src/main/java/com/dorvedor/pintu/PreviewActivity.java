/*
 * Full-screen ImageView showing the drawable whose id arrives in the "image_id" extra. It carries
 * the transition name "PHOTO" so a shared-element transition can animate into it, and a tap leaves
 * through supportFinishAfterTransition so the transition runs in reverse.
 */
package com.dorvedor.pintu;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a VIP template's preview image; a tap or Back closes it.
 */
public class PreviewActivity extends CZBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(getIntent().getIntExtra("image_id", 0));
        ViewCompat.setTransitionName(imageView, "PHOTO");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
        setContentView(imageView);
    }
}
