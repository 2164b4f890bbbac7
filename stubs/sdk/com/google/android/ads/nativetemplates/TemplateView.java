// Stand-in for the Google native-ad TemplateView: shows the native ad's headline as plain text.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout {
    private TextView headline;

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        if (headline == null) {
            headline = new TextView(getContext());
            headline.setTextColor(Color.BLACK);
            headline.setBackgroundColor(0xFFFFE082);
            addView(headline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Unlike the real template, this stub does not show the body, icon or call to action.
        headline.setText(nativeAd.getHeadline());
    }
}
