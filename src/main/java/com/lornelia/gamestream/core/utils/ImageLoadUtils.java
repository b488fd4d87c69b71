/*
 * Static helpers that hand an image source (a URL string, a file Uri or a resource id) to a
 * chained request started by g_2.b on a context. The request targets either an ImageView or a
 * width and height with a listener. Every chain sits in a try/catch with an empty handler, so any
 * exception is discarded and the caller is never told of it.
 */
package com.lornelia.gamestream.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.d.d.b.b_2;
import com.bumptech.glide.g.f;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h.c;

/**
 * 图片加载工具类
 */


public class ImageLoadUtils {

    /**
     * 从指定url加载图片
     */
    public static void loadAsBitmap(final Context context, final String url, final int width, final int height, final f<String, Bitmap> listener) {
        // Unlike the other methods, this one has no argument checks, so null or empty arguments go
        // straight into the chain, and anything thrown is swallowed.
        try {
            g_2.b(context)
                    .a(url)
                    .l()
                    .a(width, height)
                    .a(listener)
                    .d(width, height);
        } catch (Exception e) {
        }
    }

    public static void loadImage(ImageView imgView, String url, f<String, b_2> listener) {
        // Returns without doing anything when the view is null, the URL is null or empty, or no
        // listener is given.
        if (imgView == null || TextUtils.isEmpty(url) || listener == null) return;
        try {
            g_2.b(imgView.getContext())
                    .a(url)
                    .e()
                    .a(android.R.color.transparent)
                    .a(listener)
                    .a(imgView);
        } catch (Exception e) {
        }
    }

    public static void loadImageFromFileUri(ImageView imgView, Uri fileUri, f<Uri, b_2> listener) {
        if (imgView == null || fileUri == null || listener == null) return;
        try {
            // The string built from System.currentTimeMillis differs on every call, so repeated
            // loads of the same Uri never pass the same value.
            g_2.b(imgView.getContext())
                    .a(fileUri)
                    .e()
                    .a(android.R.color.transparent)
                    .a(listener)
                    .a(com.bumptech.glide.d.b.b_2.NONE)		// 不缓存本地
                    .a(new c(System.currentTimeMillis() + ""))		// 时间戳作为签名键值
                    .a(imgView);
        } catch (Exception e) {
        }
    }

    public static void loadImageFromResId(ImageView imgView, int imgResId) {
        // A resource id of 0 is treated as absent and ignored.
        if (imgView == null || imgResId == 0) return;
        try {
            g_2.b(imgView.getContext())
                    .a(Integer.valueOf(imgResId))
                    .e()
                    .a(android.R.color.transparent)
                    .a(imgView);
        } catch (Exception e) {
        }
    }
}
