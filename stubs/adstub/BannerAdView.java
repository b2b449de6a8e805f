package adstub;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the banner ad service: a plain grey strip where the ad would show.
 */
public class BannerAdView extends TextView {

    public BannerAdView(Context context) {
        super(context);
        setText("广告");
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFBDBDBD);
        setHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }
}
