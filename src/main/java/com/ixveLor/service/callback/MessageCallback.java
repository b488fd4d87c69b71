/*
 * What the chat engine (BaseService) reports about its connection and the data it receives.
 */
package com.ixveLor.service.callback;

public interface MessageCallback {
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
