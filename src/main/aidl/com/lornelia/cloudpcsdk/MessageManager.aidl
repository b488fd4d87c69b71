// The chat connection that MessageService offers to bound clients.
package com.lornelia.cloudpcsdk;

import android.os.Bundle;
import com.lornelia.cloudpcsdk.IPCCallBack;
import com.lornelia.cloudpcsdk.ConnectionCallBack;

interface MessageManager {
    void connect();
    void start(in Bundle options);
    void execute(String operation, IPCCallBack callback);
    void disconnect();
    void registerCallback(ConnectionCallBack listener);
    void unregisterCallback(ConnectionCallBack listener);
    boolean isConnected();
}
