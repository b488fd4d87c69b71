/*
 * Stand-in for the dou361 update library's update bean (no registry serves it), under the setter
 * names the callers use: b download URL, a(int) version code, c version name, a(String) update
 * notes, a(long) file size, d md5, a(boolean) forced update.
 */
package com.dou361.update.a;

public class a_2 {
    private String downloadUrl;
    private int versionCode;
    private String versionName;
    private String updateContent;
    private long fileSize;
    private String md5;
    private boolean force;

    public void b(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void a(int versionCode) {
        this.versionCode = versionCode;
    }

    public void c(String versionName) {
        this.versionName = versionName;
    }

    public void a(String updateContent) {
        this.updateContent = updateContent;
    }

    public void a(long fileSize) {
        this.fileSize = fileSize;
    }

    public void d(String md5) {
        this.md5 = md5;
    }

    public void a(boolean force) {
        this.force = force;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isForce() {
        return force;
    }
}
