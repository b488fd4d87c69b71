/*
 * Stand-in for the dou361 update library's update bean (no registry serves it), with setters for
 * the download URL, version code, version name, update notes, file size, md5 and forced update.
 */
package com.dou361.update.bean;

public class Update {
    private String downloadUrl;
    private int versionCode;
    private String versionName;
    private String updateContent;
    private long fileSize;
    private String md5;
    private boolean force;

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setForce(boolean force) {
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
