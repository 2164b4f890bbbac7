package com.peltemex.utilities.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the notification dialog's banner: its height always follows its width at the banner's
 * 2:1 ratio, so the image keeps its aspect on any screen width.
 */
public class CustomAspectRatioView extends FrameLayout {

    private static final float RATIO = 2f;

    public CustomAspectRatioView(Context context) {
        super(context);
    }

    public CustomAspectRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (View.MeasureSpec.getSize(widthMeasureSpec) / RATIO);
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
