/*
 * Parcelable description of an app update: file name, download URL and target path, MD5, version,
 * size, changelog and update flags. It carries the data between components. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, which is not their declaration
 * order. The sizes and flags stay as raw strings or a byte, with no parsing here.
 */
package com.lornelia.base.io.appupdate;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateAppBean implements Parcelable{
    private String fileName; //文件名
    /**
     * Kept as a byte so it maps straight to writeByte and readByte, which Parcel offers instead of
     * a boolean.
     */
    private byte forceUpdate;  //是否强制更新
    private String newMd5;  //新内容的MD5值
    private String newVesion; //新的版本号
    private String targetSize; //文件大小
    private String updateLog; //更新内容
    private String apkFileUrl; //文件下载路径
    private String update; //是否更新
    private String targetPath;//下载路径

    public UpdateAppBean(){

    }

    /**
     * Reads back in exactly the order writeToParcel writes: fileName, update, newVesion,
     * apkFileUrl, updateLog, targetSize, then the forceUpdate byte, newMd5 and targetPath. If one
     * step is moved, every later field gets the wrong value.
     */
    protected UpdateAppBean(Parcel in) {
        fileName = in.readString();
        update = in.readString();
        newVesion = in.readString();
        apkFileUrl = in.readString();
        updateLog = in.readString();
        targetSize = in.readString();
        forceUpdate = in.readByte();
        newMd5 = in.readString();
        targetPath = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds the bean from a Parcel,
     * so the name and its modifiers must stay as they are.
     */
    public static final Creator<UpdateAppBean> CREATOR = new Creator<UpdateAppBean>() {
        @Override
        public UpdateAppBean createFromParcel(Parcel in) {
            return new UpdateAppBean(in);
        }

        @Override
        public UpdateAppBean[] newArray(int size) {
            return new UpdateAppBean[size];
        }
    };

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(byte forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getNewMd5() {
        return newMd5;
    }

    public void setNewMd5(String newMd5) {
        this.newMd5 = newMd5;
    }

    public String getNewVesion() {
        return newVesion;
    }

    public void setNewVesion(String newVesion) {
        this.newVesion = newVesion;
    }

    public String getTargetSize() {
        return targetSize;
    }

    public void setTargetSize(String targetSize) {
        this.targetSize = targetSize;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public void setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
    }

    @Override
    public int describeContents() {
        // Returns zero because no field holds a file descriptor.
        return 0;
    }

    /**
     * Any field added here must be added at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(update);
        dest.writeString(newVesion);
        dest.writeString(apkFileUrl);
        dest.writeString(updateLog);
        dest.writeString(targetSize);
        dest.writeByte(forceUpdate);
        dest.writeString(newMd5);
        dest.writeString(targetPath);
    }
}
