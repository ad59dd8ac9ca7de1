// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdView, used because the real
// SDK is not available here. loadAd does no network work: it shows a plain placeholder banner, a
// single centred grey TextView reading "Ad", added once however often loadAd is called.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private TextView placeholder;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        if (placeholder != null) {
            return;
        }
        placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setPadding(16, 16, 16, 16);
        addView(placeholder, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
