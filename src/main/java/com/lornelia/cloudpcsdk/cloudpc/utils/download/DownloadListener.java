/*
 * Progress callback: downloadState gets bytes so far, the total length and one State_ code.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils.download;

public interface DownloadListener {
    int State_Nothing = -1; // 未下载

    int State_Ready = 1; // 准备下载

    int State_Downloading = 2; // 正在下载

    int State_Complete = 3; // 下载成功

    int State_Error = 4; // 下载失败

    void downloadState(long progress, long total, int state);
}
