/*
 * Stand-in for the dou361 update library's download listener (no registry serves it), under plain
 * descriptive names: onDownloadResult(true) when the offered APK has been downloaded,
 * onDownloadResult(false) when the user declined it or the download failed.
 */
package com.dou361.update.listener;

public abstract class DownloadListener {
    public abstract void onDownloadResult(boolean isDownload);
}
