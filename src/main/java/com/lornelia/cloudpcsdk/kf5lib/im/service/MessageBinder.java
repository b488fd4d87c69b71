/*
 * IPC stub that MessageService hands to clients. It forwards connect, start, execute, disconnect
 * and isConnected to the service, and it holds the RemoteCallbackList of client listeners that the
 * service's ListenerBroadcaster reads. execute turns the engine's OperationCallback result into an
 * integer code for the caller's IPCCallBack.
 */
package com.lornelia.cloudpcsdk.kf5lib.im.service;

import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.lornelia.cloudpcsdk.ConnectionCallBack;
import com.lornelia.cloudpcsdk.IPCCallBack;
import com.lornelia.cloudpcsdk.MessageManager;
import com.ixveLor.service.callback.OperationCallback;

public class MessageBinder extends MessageManager.Stub {

    /**
     * Public so that MessageService can pass it to ListenerBroadcaster and kill it on destroy.
     * register and unregister below are the only calls here that change it.
     */
    public RemoteCallbackList<ConnectionCallBack> listeners;

    private MessageService service;

    public MessageBinder(MessageService service) {
        listeners = new RemoteCallbackList<>();
        this.service = service;
    }

    @Override
    public void connect() throws RemoteException {
        service.connect();
    }

    @Override
    public void start(Bundle options) throws RemoteException {
        service.start(options);
    }

    @Override
    public void execute(final String operation, final IPCCallBack callback) throws RemoteException {
        service.execute(new OperationCallback() {
            @Override
            public void onResult(ResultCode code, String msg) {
                // 0 reports success to the remote side, -1 a failure
                int result = 0;
                // Only FAILURE maps to -1; every other ResultCode leaves result at 0.
                switch (code){
                    case FAILURE :
                        result = -1;
                        break;
                    default:
                }

                // Any exception from the remote callback is printed and dropped, so it never
                // propagates back into the engine.
                try {
                    callback.onIpcMessage(result,msg);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, operation);
    }

    @Override
    public void disconnect() throws RemoteException {
        service.disconnect();
    }

    @Override
    public void registerCallback(ConnectionCallBack listener) throws RemoteException {
        listeners.register(listener);
    }

    @Override
    public void unregisterCallback(ConnectionCallBack listener) throws RemoteException {
        listeners.unregister(listener);
    }

    @Override
    public boolean isConnected() throws RemoteException {
        return service.isConnected();
    }
}
