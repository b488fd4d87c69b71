/*
 * Lets SimpleBanner load each banner image through Glide, using one shared, lazily created
 * instance.
 */
package com.velberio.internetbar.constant;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velberio.internetbar.widget.SimpleBanner;

public class GlideBannerLoader implements SimpleBanner.ImageLoader {
    /**
     * The holder class, and with it INSTANCE, is initialised only on the first getInstance call,
     * and JVM class initialisation makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final GlideBannerLoader INSTANCE = new GlideBannerLoader();
    }

    public static GlideBannerLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void displayImage(Context context, String imagePath, ImageView imageView) {
        Glide.with(context).load(imagePath).into(imageView);
    }
}
