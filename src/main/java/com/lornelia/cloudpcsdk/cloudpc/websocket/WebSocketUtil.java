/*
 * Static entry points that own a single WebSocketHandle and drive connecting, disconnecting and
 * teardown of the push websocket. startConnect creates and registers the handle on first use. On
 * every call it restarts keep-alive and connects with a URL built from the stored phone number.
 * disConnect and destroyWebSocket undo these steps, and the getters return defaults when no handle
 * exists.
 */
package com.lornelia.cloudpcsdk.cloudpc.websocket;

import okhttp3.OkHttpClient;

import android.content.Context;
import android.content.Intent;

import com.lornelia.base.communication.websocket.WebSocketClientWrapper;
import com.lornelia.base.communication.websocket.WebSocketHelper;
import com.lornelia.base.service.WebSocketDaemonService;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;

public class WebSocketUtil {

    private static WebSocketHandle mWebSocketHandle;

    public static void startConnect(Context context) {
        // Runs once per handle: the client gets this handle and an OkHttpClient with connection
        // retry turned off, and the daemon service is started.
        if (mWebSocketHandle == null) {
            mWebSocketHandle = new WebSocketHandle(context);
            WebSocketClientWrapper.getInstance().setWebSocketHandleStub(mWebSocketHandle);

            OkHttpClient okHttpClient = new OkHttpClient.Builder().retryOnConnectionFailure(false).build();
            WebSocketClientWrapper.getInstance().initOkhttpClient(okHttpClient);
            //推送通道的守护服务
            context.startService(new Intent(context, WebSocketDaemonService.class));
        }

        //开始接受推送消息并发送心跳检测
        mWebSocketHandle.startKeepAlive();

        String phoneNum = (String) SPUtils.get(context, "UserPhoneNum", "");
        // Keep-alive is enabled just before this, so its first package goes out about 4 seconds
        // after the call.
        WebSocketClientWrapper.getInstance().connect(WebSocketHelper.getWsUrl(phoneNum));
    }

    public static void disConnect() {
        WebSocketClientWrapper.getInstance().disConnect();

        if (mWebSocketHandle != null) {
            //关闭心跳检测，但继续接受推送消息
            mWebSocketHandle.stopKeepAlive();
        }
    }

    public static void sendBra(){
    }

    //中断60、10心跳包检测
    public static void destroyWebSocket() {
        if (mWebSocketHandle != null) {
            mWebSocketHandle.destroyKeepAliveThread();
            // Clearing the handle makes the next startConnect build and register a new one with a
            // fresh keep-alive thread.
            mWebSocketHandle = null;
        }
    }

    public static void checkIsConnect() {
        if (mWebSocketHandle != null) {
            mWebSocketHandle.checkIsConnect();
        }
    }

    public static boolean getWaitSucNofifyFlag() {
        return mWebSocketHandle != null && mWebSocketHandle.getWaitSucNofifyFlag();
    }

    public static DataBean.WaitSucc getWaitSucData() {
        return mWebSocketHandle == null ? null : mWebSocketHandle.getWaitSucData();
    }

    public static int getNowTimeValue() {
        if (mWebSocketHandle == null) {
            // Returns 0 without a handle, while a live handle with no running countdown reports
            // 60.
            return 0;
        }

        return mWebSocketHandle.getNowTimeValue();
    }
}
