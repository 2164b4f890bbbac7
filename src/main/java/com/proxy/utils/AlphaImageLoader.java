/*
 * Downloads the image at imagUrl, decodes it and, because a view may only be changed on the UI
 * thread, posts the bitmap to imagVIew through activity. All four fields must be set before start;
 * failures are only printed.
 */
package com.proxy.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches one answer image on its own thread and shows it in imagVIew, scaled to displayWidth
 * when it is wider.
 */
public class AlphaImageLoader extends Thread {
    public int displayWidth;
    public String imagUrl;
    public ImageView imagVIew;
    public Activity activity;

    @Override
    public void run() {
        try {
            InputStream input = new URL(imagUrl).openStream();
            Bitmap fetched = BitmapFactory.decodeStream(input);
            input.close();
            // decodeStream gives null when the bytes are not an image, and the view is then left
            // unchanged.
            if (fetched == null) {
                return;
            }
            // With displayWidth 0, as ImageLoader leaves it, nothing is scaled; otherwise a
            // 1600x1200 image with displayWidth 800 becomes 800x600.
            if (displayWidth > 0 && fetched.getWidth() > displayWidth) {
                fetched = Bitmap.createScaledBitmap(fetched, displayWidth,
                        fetched.getHeight() * displayWidth / fetched.getWidth(), true);
            }
            final Bitmap bitmap = fetched;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imagVIew.setImageBitmap(bitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
