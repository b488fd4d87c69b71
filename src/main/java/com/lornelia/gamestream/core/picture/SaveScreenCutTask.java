/*
 * Turns a captured android.media.Image into a Bitmap, saves it as a PNG in DCIM/DLPicture, and has
 * the media scanner index it. onPreExecute fires onStartSave, doInBackground runs saveImage, and
 * onPostExecute stores the result through setBitmap. onSavePic reports the outcome along with the
 * bitmap field. Failures are reported from the worker thread, and success from onScanCompleted.
 */
package com.lornelia.gamestream.core.picture;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.lornelia.gamestream.core.utils.CommonUtils;
import com.lornelia.gamestream.core.utils.GSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * 保存截图异步任务处理
 *
 */
@TargetApi(19)
public class SaveScreenCutTask extends AsyncTask<Image, Void, Bitmap> implements MediaScannerConnection.OnScanCompletedListener {
    private WeakReference<Context> contextRef;
    private SaveCallback callback;
    /**
     * The cropped screenshot handed to the callbacks. saveImage sets it, and onPostExecute later
     * overwrites it with saveImage's return value.
     */
    private Bitmap bitmap;

    public SaveScreenCutTask(Context context, SaveCallback callback) {
        contextRef = new WeakReference<>(context);
        this.callback = callback;
    }

    /**
     * 保存截图
     */
    protected Bitmap saveImage(Image... images) {
        Bitmap bitmap = null;
        // With no image there is nothing to save. A fresh task's bitmap field is still null at
        // this point, so the callback receives null.
        if (images == null || images.length < 1 || images[0] == null) {
            if (callback != null) {
                callback.onSavePic(false,null,null,this.bitmap);
            }
            return bitmap;
        }

        // 获取手机相册文件夹地址
        File fileCreate = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "DLPicture");

        // mkdirs also returns false when the folder already exists, so a logged false does not by
        // itself mean failure.
        boolean isMkDirs = fileCreate.mkdirs();
        GSLog.info("SaveScreenCutTask isMkDirs: " + isMkDirs);

        Image image = images[0];
        int width = image.getWidth();
        int height = image.getHeight();


        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        //每个像素的间距
        int pixelStride = planes[0].getPixelStride();
        //总的间距
        int rowStride = planes[0].getRowStride();
        // These are the extra bytes each row carries beyond the visible pixels. Example: width
        // 1080, pixelStride 4 and rowStride 4352 give 32 bytes, so the bitmap is made 1088 pixels
        // wide and each bitmap row matches one buffer row for copyPixelsFromBuffer.
        int rowPadding = rowStride - pixelStride * width;
        //到这里仍然有可能因为间距的问题导致截屏左边有间隙
        Bitmap fullBitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        //把屏幕数据转换成图片

        fullBitmap.copyPixelsFromBuffer(buffer);

        //去除imageReader多余的宽度，这样就可以避免左侧出现空隙。
        Bitmap pic = Bitmap.createBitmap(fullBitmap, 0, 0, width, height);
        this.bitmap = pic;
        // The pixels already live in fullBitmap, so the image can be closed here. Its plane buffer
        // must not be read after this point.
        image.close();

        // 获取文件名称
        File fileSave = null;
        if (pic != null) {
            try {
                fileSave = new File(fileCreate, "DLPicture_" + CommonUtils.getDate() + ".png");
                if (!fileSave.exists()) {
                    boolean isCreateNewFile = fileSave.createNewFile();

                    GSLog.info("SaveScreenCutTask isCreateNewFile: " + isCreateNewFile);

                }
                FileOutputStream fos = new FileOutputStream(fileSave);
                try {

                    // PNG is lossless, so Android ignores the quality value of 100.
                    pic.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                if (callback != null) {
                    callback.onSavePic(false,null,null,this.bitmap);
                }
                // The local bitmap is still null here, so onPostExecute receives null and
                // setBitmap clears the field.
                return bitmap;
            }
        }
        Context context = contextRef.get();
        if (context != null && fileSave != null) {
            // 扫描手机
            MediaScannerConnection.scanFile(context, new String[]{fileSave.toString()}, null, this);
        } else {
            if(callback!=null) {
                callback.onSavePic(false,null,null,this.bitmap);
            }
        }
        return pic;
    }

    /**
     * AsyncTask's own onPostExecute is empty, so the real effect here is storing the result on the
     * UI thread.
     */
    protected void setBitmap(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        this.bitmap = bitmap;
    }

    @Override
    protected Bitmap doInBackground(Image... images) {
        return saveImage(images);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback!=null){
            callback.onStartSave();
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Unlike the failure reports in saveImage, a failed scan passes on whatever path and URI
        // the scanner returned.
        if (uri == null||TextUtils.isEmpty(path)) {
            if (callback!=null) {
                callback.onSavePic(false,path,uri,this.bitmap);
            }
        } else {
            if(callback!=null) {
                callback.onSavePic(true, path, uri, this.bitmap);
            }
        }
    }

    public interface SaveCallback {

        //开始保存回调
        void onStartSave();

        // 截屏返回参数 参数0: 是否成功 参数1: 保存后的图片地址  参数2: 图片URI
        void onSavePic(boolean isSuccess, String imagePath, Uri Uri, Bitmap bitmap);
    }
}
