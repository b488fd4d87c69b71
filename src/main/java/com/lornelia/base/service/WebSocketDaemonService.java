/*
 * Occupies an IntentService worker thread: once an intent arrives, onHandleIntent loops endlessly,
 * sleeping 90 seconds per pass and ignoring interrupts, so later intents queued to this service
 * are never handled.
 */
package com.lornelia.base.service;

import android.app.IntentService;
import android.content.Intent;

import com.lornelia.base.components.AppInfo;

public class WebSocketDaemonService extends IntentService {


    public WebSocketDaemonService() {
        super("Ws-Daemon");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        while (true) {
            try {
                if(AppInfo.isDevelopMode()){
                    Thread.sleep(1000 * 90);
                }else{
                    Thread.sleep(1000 * 90);
                }
            } catch (InterruptedException e) {
                // keep looping
            }
        }

    }

}
