/*
 * Static helpers that load a URL or a resource into an ImageView through Glide, optionally passing
 * it through RoundTransform. The rounded and circular loaders share that transformation, using a
 * non-negative radius for corners and -1 for a full circle.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 图片加载(Glide)
 */
public class GlideUtil {

    public static void loadUrl(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    /** 加载圆角图片，radius为圆角半径(px) */
    public static void loadUrl(Context context, ImageView imageView, String url, int radius) {
        Glide.with(context).load(url).transform(new RoundTransform(context, radius)).into(imageView);
    }

    /** 加载圆形图片 */
    public static void loadCicleUrl(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).transform(new RoundTransform(context, -1)).into(imageView);
    }

    public static void loadRes(Context context, ImageView imageView, int resId) {
        Glide.with(context).load(resId).into(imageView);
    }

    /** 圆角(radius >= 0)或圆形(radius < 0)裁剪 */
    private static class RoundTransform extends BitmapTransformation {
        private final int radius;

        RoundTransform(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int width = source.getWidth();
            int height = source.getHeight();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The CLAMP shader paints the source pixels inside the rounded shape, leaving the
            // corners transparent in the ARGB_8888 result.
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            // A negative radius becomes half the shorter side, e.g. 200x120 gives 60; that draws a
            // circle only for a square bitmap, and other shapes get fully rounded ends.
            float r = radius < 0 ? Math.min(width, height) / 2f : radius;
            new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache key; including the radius keeps copies with
            // different rounding apart.
            return "GlideUtil.RoundTransform" + radius;
        }
    }
}
