/*
 * Android bound service that hands clients a MessageBinder and exposes the engine's start,
 * execute, connect, disconnect and isConnected operations by delegating to BaseService's internal
 * methods. The binder is built in onCreate and owns the remote listener list. createCallback wraps
 * that list in a ListenerBroadcaster, and onDestroy kills the list so no further broadcasts reach
 * clients.
 */
package com.lornelia.cloudpcsdk.kf5lib.im.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.ixveLor.service.BaseService;
import com.ixveLor.service.callback.MessageCallback;
import com.ixveLor.service.callback.OperationCallback;

public class MessageService extends BaseService{

    private MessageBinder binder;

    @Override
    protected MessageCallback createCallback() {
        return new ListenerBroadcaster(binder.listeners);
    }

    public void start(Bundle bundle){
        startInternal(bundle);
    }

    public void execute(OperationCallback callback, Object... objects) {
        executeInternal(callback, objects);
    }

    public void connect() {
        connectInternal();
    }

    public boolean isConnected() {
        return isConnectedInternal();
    }

    public void disconnect() {
        disconnectInternal();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        binder = new MessageBinder(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binder.listeners.kill();
    }

}
