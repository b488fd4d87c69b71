/*
 * Stand-in for the dou361 update library's download listener (no registry serves it), under the
 * name the callers use: a(true) when the offered APK has been downloaded, a(false) when the user
 * declined it or the download failed.
 */
package com.dou361.update.c;

public abstract class a_2 {
    public abstract void a(boolean isDownload);
}
