/*
 * Static helpers for image work: downloadImage and saveScreenCut each wrap one input in a new
 * callback task run on the shared GameStreamExecutor pool, while preLoadImage only warms Glide's
 * cache for a URL.
 */
package com.lornelia.gamestream.core.tools;

import android.content.Context;
import android.media.Image;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.lornelia.gamestream.core.picture.DownloadPicTask;
import com.lornelia.gamestream.core.picture.SaveScreenCutTask;
import com.lornelia.gamestream.core.utils.GameStreamExecutor;

public class ImageUtils {

    /**
     * 下载图片
     * @param downloadCallback 回调下载结果
     */
    public static void downloadImage(Context context, String url, DownloadPicTask.DownloadCallback downloadCallback){
        DownloadPicTask task = new DownloadPicTask(context, downloadCallback);
        task.executeOnExecutor(GameStreamExecutor.getInstance().getExecutor(), new String[]{url});
    }

    /**
     * 预加载图片
     */
    public static void preLoadImage(Context context, String url){
        // A null context or a null or empty URL returns early; the two task methods have no such
        // check.
        if(context == null || TextUtils.isEmpty(url)){
            return;
        }
        // Both sizes are Integer.MIN_VALUE, which Glide reads as the original size, so the source
        // is fetched whole into the cache and not decoded.
        Glide.with(context).load(url).downloadOnly(Integer.MIN_VALUE,Integer.MIN_VALUE);
    }

    /**
     * 保存屏幕截图
     */
    public static void saveScreenCut(Context context, Image image, SaveScreenCutTask.SaveCallback callback){
        SaveScreenCutTask task =  new SaveScreenCutTask(context,callback);
        task.executeOnExecutor(GameStreamExecutor.getInstance().getExecutor(), new Image[]{image});
    }
}
