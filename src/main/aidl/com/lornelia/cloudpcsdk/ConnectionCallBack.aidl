// Events of the chat connection that MessageService sends to its bound clients.
package com.lornelia.cloudpcsdk;

interface ConnectionCallBack {
    void onReady();
    void onStatus(String status);
    void onNotify(String msg);
    void onProgress(String msg);
    void onFailed(String msg);
    void onClosed(String msg);
    void onData(String data);
    void onState(String state);
    void onInfo(String data);
    void onWarning(String warning);
    void onTerminated(String msg);
}
