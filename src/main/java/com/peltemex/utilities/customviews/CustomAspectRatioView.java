package com.peltemex.utilities.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Holds the notification dialog's banner: its height follows its width at the aspect of the image
 * that it holds, so the whole banner shows, uncropped, on any screen width.
 */
public class CustomAspectRatioView extends FrameLayout {

    public CustomAspectRatioView(Context context) {
        super(context);
    }

    public CustomAspectRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable image = getChildAt(0) instanceof ImageView ? ((ImageView) getChildAt(0)).getDrawable() : null;
        if (image != null && image.getIntrinsicWidth() > 0) {
            int height = View.MeasureSpec.getSize(widthMeasureSpec) * image.getIntrinsicHeight() / image.getIntrinsicWidth();
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
