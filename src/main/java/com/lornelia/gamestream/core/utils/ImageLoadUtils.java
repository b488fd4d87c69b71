/*
 * Static helpers that hand an image source (a URL string, a file Uri or a resource id) to a
 * chained request started by Glide.with on a context. The request targets either an ImageView or a
 * width and height with a listener. Every chain sits in a try/catch with an empty handler, so any
 * exception is discarded and the caller is never told of it.
 */
package com.lornelia.gamestream.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.signature.StringSignature;

/**
 * 图片加载工具类
 */


public class ImageLoadUtils {

    /**
     * 从指定url加载图片
     */
    public static void loadAsBitmap(final Context context, final String url, final int width, final int height, final RequestListener<String, Bitmap> listener) {
        // Unlike the other methods, this one has no argument checks, so null or empty arguments go
        // straight into the chain, and anything thrown is swallowed.
        try {
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .override(width, height)
                    .listener(listener)
                    .into(width, height);
        } catch (Exception e) {
        }
    }

    public static void loadImage(ImageView imgView, String url, RequestListener<String, GlideDrawable> listener) {
        // Returns without doing anything when the view is null, the URL is null or empty, or no
        // listener is given.
        if (imgView == null || TextUtils.isEmpty(url) || listener == null) return;
        try {
            Glide.with(imgView.getContext())
                    .load(url)
                    .crossFade()
                    .placeholder(android.R.color.transparent)
                    .listener(listener)
                    .into(imgView);
        } catch (Exception e) {
        }
    }

    public static void loadImageFromFileUri(ImageView imgView, Uri fileUri, RequestListener<Uri, GlideDrawable> listener) {
        if (imgView == null || fileUri == null || listener == null) return;
        try {
            // The string built from System.currentTimeMillis differs on every call, so repeated
            // loads of the same Uri never pass the same value.
            Glide.with(imgView.getContext())
                    .load(fileUri)
                    .crossFade()
                    .placeholder(android.R.color.transparent)
                    .listener(listener)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)		// 不缓存本地
                    .signature(new StringSignature(System.currentTimeMillis() + ""))		// 时间戳作为签名键值
                    .into(imgView);
        } catch (Exception e) {
        }
    }

    public static void loadImageFromResId(ImageView imgView, int imgResId) {
        // A resource id of 0 is treated as absent and ignored.
        if (imgView == null || imgResId == 0) return;
        try {
            Glide.with(imgView.getContext())
                    .load(Integer.valueOf(imgResId))
                    .crossFade()
                    .placeholder(android.R.color.transparent)
                    .into(imgView);
        } catch (Exception e) {
        }
    }
}
