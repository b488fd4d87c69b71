// Result of one MessageManager.execute call: code 0 on success, -1 on failure.
package com.lornelia.cloudpcsdk;

interface IPCCallBack {
    void onIpcMessage(int code, String msg);
}
