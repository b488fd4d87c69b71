/*
 * Passes socket events on to subscribed observers. Text and binary frames are timestamped and
 * posted to a main-looper handler, with a delay that grows with the number of frames that arrived
 * in the last 500 ms. The handler gives each frame to a task wired to one of three listeners.
 * Those listeners call the subclass's preProcessMessage or onClseInBackground, then preNotify and
 * notifyAllObserver, which refresh every observer in a snapshot of the keyed observer map.
 * initListener must run before frames or closes arrive, so that the tasks get non-null listeners.
 */
package com.lornelia.base.communication.websocket;

import okhttp3.Response;
import okhttp3.WebSocket;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;

import okio.ByteString;

import com.lornelia.base.communication.websocket.task.ProcessBinaryOrRawTask;
import com.lornelia.base.communication.websocket.task.ProcessBinaryOrRawTask.OnProcessBinaryOrRawListener;
import com.lornelia.base.communication.websocket.task.ProcessCloseInBackgroundTask;
import com.lornelia.base.communication.websocket.task.ProcessCloseInBackgroundTask.OnProcessCloseInBackgroundListener;
import com.lornelia.base.communication.websocket.task.ProcessTextTask;
import com.lornelia.base.communication.websocket.task.ProcessTextTask.OnProcessTextTaskListener;
import com.lornelia.base.components.AppInfo;
import com.lornelia.base.io.data.BackgroundDataObserver;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.utils.GSLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * WebSocket回調的原型類
 */
public abstract class AbstractWebSocketHandleStub {

    private static final String TAG = "WebSocketHandleStub";

    /**
     * 打开websocket
     */
    public static final int ON_OPEN_REFRESH = 0;
    /**
     * 关闭websocket
     */
    public static final int ON_CLOSE_REFRESH = 1;

    public static final int ON_MESSAGE_REFRESH = 2;

    /**
     * Zero-length array used only as a monitor; being static, it serializes observer-map access
     * across every instance of every subclass.
     */
    private static final byte[] mLock = new byte[0];

    /**
     * websocket关闭码对应的提示文字
     */
    private static final SparseIntArray mCloseCodes = new SparseIntArray();

    static {
        // The keys equal the WebSocketClient.ConnectFailCode values; getCloseCodeDetail treats a
        // stored 0 as absent, which works because Android resource ids are never 0.
        mCloseCodes.put(2, R.string.wss_bad_header);
        mCloseCodes.put(4, R.string.wss_eof_exception);
        mCloseCodes.put(7, R.string.wss_http_status_error);
        mCloseCodes.put(3, R.string.wss_no_header);
        mCloseCodes.put(0, R.string.wss_connect_fail_none);
        mCloseCodes.put(1, R.string.wss_receive_no_response_from_server);
        mCloseCodes.put(6, R.string.wss_socket_time_out);
        mCloseCodes.put(5, R.string.wss_ssl_exception);
        mCloseCodes.put(9, R.string.wss_connect_fail_unknow);
        mCloseCodes.put(8, R.string.wss_connection_close_normal);
        mCloseCodes.put(744, R.string.wss_connection_refused);
        mCloseCodes.put(751, R.string.wss_close_exist_connection);
        mCloseCodes.put(747, R.string.wss_close_exist_connection);
    }

    /**
     * Window and step, in milliseconds, that getProcessDelayTime uses to space out bursts of
     * frames.
     */
    private static final int REASONABLE_INTERVAL = 500;

    /**
     * Message codes telling mHandler which task to start and how to cast msg.obj.
     */
    private static final int MSG_TYPE_BYTE = 0;
    private static final int MSG_TYPE_STRING = 1;

    private final HashMap<String, BackgroundDataObserver> observerHashMap = new HashMap<>();

    /**
     * Arrival times of recent frames, appended by each handleMessage and pruned by
     * getProcessDelayTime, so only entries within 500 ms of the newest stay.
     */
    private ArrayList<Long> lastMsgTime = new ArrayList<>();

    /******************************** Call At subclass *****************************************/
    /**
     * Call At subClass
     *
     * @param msg WebSocket onMessage str
     * @return msg key value
     */
    public abstract HashMap<String, Object> preProcessMessage(String msg);

    /**
     * Call At subClass
     *
     * @param bytes WebSocket onMessage bytes
     * @return msg key value
     */
    public abstract HashMap<String, Object> preProcessMessage(ByteString bytes);

    /**
     * Call At subClass
     *
     * @param code error Code
     * @return close info before notifyObserver
     */
    public abstract HashMap<String, Object> onClseInBackground(int code);

    //Init Listener
    private OnProcessBinaryOrRawListener mOnProcessBinaryOrRawListener;
    private OnProcessTextTaskListener mOnProcesssTextTaskListener;
    private OnProcessCloseInBackgroundListener mOnProcessCloseInBackgroundListener;

    protected void initListener() {
        checkNotNullListener();
    }


    /**
     * Builds each listener only while it is still null, so repeated calls keep handing the same
     * instances to later tasks.
     */
    private void checkNotNullListener() {

        if (mOnProcessBinaryOrRawListener == null) {
            mOnProcessBinaryOrRawListener = new OnProcessBinaryOrRawListener() {
                @Override
                public HashMap<String, Object> onPreProcessMessage(ByteString bytes) {
                    return AbstractWebSocketHandleStub.this.preProcessMessage(bytes);
                }

                @Override
                public void onPpreNotify(int refreshCode) {
                    AbstractWebSocketHandleStub.this.preNotify(refreshCode);
                }

                @Override
                public void onNotifyAllObserver(int refreshId, final HashMap<String, Object> values) {
                    AbstractWebSocketHandleStub.this.notifyAllObserver(refreshId, values);
                }
            };
        }

        if (mOnProcesssTextTaskListener == null) {
            mOnProcesssTextTaskListener = new OnProcessTextTaskListener() {
                @Override
                public HashMap<String, Object> onPreProcessMessage(String msg) {
                    return AbstractWebSocketHandleStub.this.preProcessMessage(msg);
                }

                @Override
                public void onPreNotify(int refreshCode) {
                    AbstractWebSocketHandleStub.this.preNotify(refreshCode);
                }

                @Override
                public void onNotifyAllObserver(int refreshId, final HashMap<String, Object> values) {
                    AbstractWebSocketHandleStub.this.notifyAllObserver(refreshId, values);
                }
            };
        }

        if (mOnProcessCloseInBackgroundListener == null) {
            mOnProcessCloseInBackgroundListener = new OnProcessCloseInBackgroundListener() {
                @Override
                public HashMap<String, Object> onNotifyClseInBackground(int errorId) {
                    return AbstractWebSocketHandleStub.this.onClseInBackground(errorId);
                }

                @Override
                public void onPreNotify(int refreshCode) {
                    AbstractWebSocketHandleStub.this.preNotify(refreshCode);
                }

                @Override
                public void onNotifyAllObserver(int refreshId, final HashMap<String, Object> values) {
                    AbstractWebSocketHandleStub.this.notifyAllObserver(refreshId, values);
                }
            };
        }
    }

    /************************************* Handle WebSocket *****************************************/
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main looper, so each task is created and started on the main thread,
            // whatever thread posted the frame; a what value other than the two types is ignored.
            switch (msg.what) {
                case MSG_TYPE_STRING:
                    ProcessTextTask mProcessTextTask = new ProcessTextTask(mOnProcesssTextTaskListener);
                    mProcessTextTask.execute((String) msg.obj);
                    break;
                case MSG_TYPE_BYTE:
                    ProcessBinaryOrRawTask mProcessBinaryOrRawTask = new ProcessBinaryOrRawTask(mOnProcessBinaryOrRawListener);
                    mProcessBinaryOrRawTask.execute((ByteString) msg.obj);
                    break;
            }
        }
    };

    /**
     * 借鉴 okhttp onMessage
     *
     * @param siteJsonStr message
     */
    void handleMessage(WebSocket mWebSocket, String siteJsonStr) {
        // Called from the socket callback thread through WebSocketClientWrapper; the timestamp
        // must be added before getProcessDelayTime, which reads the newest entry as the current
        // time.
        GSLog.info(TAG + " onMessage String: " + siteJsonStr);
        lastMsgTime.add(System.currentTimeMillis());
        Message message = new Message();
        message.obj = siteJsonStr;
        message.what = MSG_TYPE_STRING;
        // A burst is spread out: each frame inside the window adds 500 ms, and no frame reaches
        // the main thread sooner than 600 ms after arrival.
        mHandler.sendMessageDelayed(message, getProcessDelayTime());
    }

    /**
     * 借鉴 okhttp onMessage
     *
     * @param bytes message
     */
    void handleMessage(WebSocket mWebSocket, final ByteString bytes) {
        GSLog.info(TAG + " onMessage ByteString: " + bytes);
        lastMsgTime.add(System.currentTimeMillis());
        Message msg = new Message();
        msg.obj = bytes;
        msg.what = MSG_TYPE_BYTE;
        mHandler.sendMessageDelayed(msg, getProcessDelayTime());
    }

    /**
     * 借鉴 okhttp onOpen
     */
    void handleConnect(WebSocket mWebSocket, Response response) {
        GSLog.info(TAG + " onConnect");
        // Unlike frames, the open event is not posted to mHandler: observers get ON_OPEN_REFRESH
        // with null values on the calling thread.
        notifyAllObserver(ON_OPEN_REFRESH, null);
    }

    /**
     * socket 关闭 借鉴 okhttp onClosed
     *
     * @param mWebSocket websocket
     * @param code close code
     * @param reason close reason
     */
    void handleCloseInfo(WebSocket mWebSocket, int code, String reason) {
        GSLog.info(TAG + " onDisConnect: " + String.format("Code = %d, Reason = %s", code, reason));
        // The wrapper routes both its closing and its closed callbacks here, so one close can
        // start two tasks with the same code.
        new ProcessCloseInBackgroundTask(mOnProcessCloseInBackgroundListener).execute(code);
    }

    void handleFailure(WebSocket mWebSocket, Throwable t, Response response) {
        GSLog.warning(TAG + " onConnectFailed: " + t);
        // The throwable and response are only logged; every failure, including a start error
        // reported by WebSocketClient.connect, reaches the subclass as HTTP_STATUS_ERROR, code 7.
        new ProcessCloseInBackgroundTask(mOnProcessCloseInBackgroundListener).execute(WebSocketClient.ConnectFailCode.HTTP_STATUS_ERROR);
    }

    /************************************* Inner Tool Method ******************************************/

    /**
     * 处理开始时间 && 结束时间间隔为500ms
     */
    private long getProcessDelayTime() {

        // Counts the timestamps within 500 ms of the newest, the newest included. Example: for
        // times 0, 600, 700, current is 700; index 2 and index 1 stay in range, and index 0 stops
        // the scan because 700 > 0 + 500. So slot is 3 - 1 - 0 = 2, entry 0 is removed, and the
        // delay is 2 * 500 + 100 = 1100 ms. A lone timestamp ends with index -1, slot 1 and 600
        // ms.
        long delayMillis;
        int size = lastMsgTime.size();
        long current = lastMsgTime.get(size - 1);
        int index = size - 1;

        for (; index >= 0; index--) {
            if (current > lastMsgTime.get(index) + REASONABLE_INTERVAL) {
                break;
            }
        }

        int slot = size - 1 - index;
        // Clears every entry up to and including the first stale index; with index -1 nothing is
        // removed.
        lastMsgTime.subList(0, index + 1).clear();
        delayMillis = slot * REASONABLE_INTERVAL + 100;

        return delayMillis;
    }

    private void notifyAllObserver(int refreshId, final HashMap<String, Object> values) {
        /**
         * 已订阅数据处理
         */
        HashMap<String, BackgroundDataObserver> map;
        // The snapshot is taken under the lock and the refresh runs outside it, so observers may
        // add or remove entries during refresh without a ConcurrentModificationException and
        // without holding mLock.
        synchronized (mLock) {
            map = new HashMap<>(observerHashMap);
        }
        for (String key : map.keySet()) {
            BackgroundDataObserver observer = map.get(key);
            observer.refresh(refreshId, values);
            GSLog.info(TAG + " refresh code: " + refreshId + " ,value: " + values);
        }
    }

    private void preNotify(int refreshId) {
        HashMap<String, BackgroundDataObserver> map;
        // Same snapshot pattern; preRefresh reaches each observer present when the copy was taken.
        synchronized (mLock) {
            map = new HashMap<>(observerHashMap);
        }
        for (String key : map.keySet()) {
            BackgroundDataObserver observer = map.get(key);
            observer.preRefresh(refreshId);
        }
    }

    /************************************* Export Method ******************************************/

    protected int getListenerSize() {
        synchronized (mLock) {
            return observerHashMap.size();
        }
    }

    /**
     * 添加后台监听的数据
     */
    public void addObserver(String key, BackgroundDataObserver observer, int refreshId) {
        synchronized (mLock) {
            // Only the first observer for a key is kept; a later add with the same key is ignored
            // and gets no initial refresh.
            if (observerHashMap.get(key) == null) {
                //初始化，获取初始数据
                observer.refresh(refreshId, null);
                observerHashMap.put(key, observer);
            }
        }
    }

    /**
     * 移除后台监听的数据
     */
    public void removeObserver(String key) {
        synchronized (mLock) {
            // Removing an absent key does nothing; an observer already in a notify snapshot can
            // still get that one refresh.
            observerHashMap.remove(key);
        }
    }

    /**
     * Get Error Code Detail
     *
     * @param closeCode code
     * @return detail
     */
    public static String getCloseCodeDetail(int closeCode) {
        int value;
        // Gives an empty string when no application context is available yet.
        if (AppInfo.getContext() == null)
            return "";
        // SparseIntArray.get gives 0 for a missing key. Example: 744 yields the refused-connection
        // text, while an unmapped 1006 yields the unknown-failure text followed by " : 1006".
        if ((value = mCloseCodes.get(closeCode)) != 0)
            return AppInfo.getContext().getResources().getString(value);
        else
            return AppInfo.getContext().getResources().getString(R.string.wss_connect_fail_unknow) + " : " + closeCode;
    }
}
