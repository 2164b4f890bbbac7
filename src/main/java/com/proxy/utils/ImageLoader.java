package com.proxy.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Shows an image from a link in a view, with an optional progress bar that hides once the fetch
 * has started.
 */
public class ImageLoader {

    public void DisplayImage(String url, Activity activity, ImageView imageView, ProgressBar bar) {
        AlphaImageLoader loader = new AlphaImageLoader();
        loader.imagUrl = url;
        loader.imagVIew = imageView;
        loader.activity = activity;
        loader.start();
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }
}
