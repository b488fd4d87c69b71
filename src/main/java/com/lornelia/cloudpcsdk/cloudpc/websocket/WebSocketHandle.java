/*
 * Receives websocket push messages, acknowledges and routes them, and keeps the connection alive.
 * Each text message is parsed twice with Gson, envelope first and then the typed payload, and it
 * resets the idle counter. It is then returned in a map keyed by type, turned into a notification
 * with a 60-second countdown, or rebroadcast locally. An inner KeepAliveThread ticks about once a
 * second. It sends a get_online package once the idle counter passes its limit, and it reconnects
 * through WebSocketUtil after ten ticks without a reply. The counters and flags are shared by the
 * thread calling preProcessMessage, the keep-alive thread and the countdown thread.
 */
package com.lornelia.cloudpcsdk.cloudpc.websocket;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import okio.ByteString;

import com.lornelia.base.communication.websocket.AbstractWebSocketHandleStub;
import com.lornelia.base.communication.websocket.WebSocketClientWrapper;
import com.lornelia.base.components.AppInfo;
import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.activity.ProcessingNotificationActivity;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.websocket.DataBean.BaseBean;
import com.lornelia.cloudpcsdk.cloudpc.websocket.DataBean.NotifyBean;
import com.lornelia.cloudpcsdk.cloudpc.websocket.DataBean.SendBean;
import com.lornelia.cloudpcsdk.cloudpc.websocket.DataBean.UserNum;
import com.lornelia.cloudpcsdk.cloudpc.websocket.DataBean.WaitSucc;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class WebSocketHandle extends AbstractWebSocketHandleStub implements Runnable {
    /**
     * Idle ticks allowed before a keep-alive is sent: a send happens once mKeepAliveCount exceeds
     * 60, so with no traffic one goes out about every 61 ticks.
     */
    private static final int KeepAliveTime = 60;//秒；单位：秒
    /**
     * Ticks after a send with no reply before the thread disconnects and reconnects.
     */
    private static final int NeedReConnectTime = 10;
    /**
     * Seconds in the countdown started by a queue-success message when no listener is registered.
     */
    private static final int Time_Len = 60;
    /**
     * Fixed id, so a later queue-success notification replaces the earlier one instead of adding a
     * second.
     */
    private static final int Notify_ID = 888;

    private Context mContext;
    private KeepAliveThread mKeepAliveThread;
    private SendBean mKeepAliveBean;
    private WaitSucc mWaitSucBean;
    private NotificationManager mNotificationManager;
    /**
     * Ticks since the last parsed message or sent keep-alive; setting it to 59 forces a send about
     * two ticks later.
     */
    private volatile int mKeepAliveCount;
    /**
     * Advanced only while a keep-alive has been sent and not yet answered.
     */
    private volatile int mNotRecPkgCount;
    /**
     * Close-triggered probes since the last keep-alive reply; probing stops at 5.
     */
    private volatile int mReconnectCount;
    private int mTimeCount = Time_Len;
    private volatile boolean mIsSendKeepAlivePkg;
    private volatile boolean mIsRecKeepAlivePkg;

    /**
     * Read and set under the lock, so a repeated queue-success message resets the countdown
     * instead of starting a second thread.
     */
    private volatile boolean mWaitSucNotifyFlag = false;

    public WebSocketHandle(Context context) {
        this.mContext = context;
        mNotificationManager = (NotificationManager) AppInfo.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The thread starts now but idles until startKeepAlive enables it, although its
        // constructor already takes a wake lock.
        mKeepAliveThread = new KeepAliveThread(context);
        mKeepAliveThread.start();
    }

    /**
     * Returns an empty string when there is no context or the id is 0, so notification text may be
     * blank without the call failing.
     */
    private String getStr(int strId) {
        if (mContext == null || strId == 0) {
            return "";
        }

        return mContext.getResources().getString(strId);
    }

    private void sendReceiveConfirmPkg(int msgId) {
        // Gson omits the null uname, so this package carries only the op and the echoed msgid.
        SendBean confirmBean = new SendBean(SendBean.Op_ReceiveConfirm, null, msgId);
        String sendJson = new Gson().toJson(confirmBean);
        WebSocketClientWrapper.getInstance().send(sendJson);
    }

    private void showNotification() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AppInfo.getContext());
        notificationBuilder.setSmallIcon(R.mipmap.dl_dalong_icon); // 设置顶部状态栏的小图标

        Intent intent = new Intent(AppInfo.getContext(), ProcessingNotificationActivity.class);
        intent.putExtra("key_processing_notification", "value_wait_success");
        // Request code 0 with FLAG_UPDATE_CURRENT makes later notifications update the extras of
        // the same pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(AppInfo.getContext(),
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);//点击之后的 intent

        // Empty when never stored; it fills the format placeholder in the notification text.
        String productName = (String) SPUtils.get(mContext, "Wait_ProductName", "");
        notificationBuilder.setContentTitle(getStr(R.string.dl_wait_succ));
        notificationBuilder.setContentText(String.format(getStr(R.string.dl_waiting_have_resource), productName));
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setTicker(getStr(R.string.dl_wait_succ));
        notificationBuilder.setAutoCancel(true);// 设置这个标志当用户单击面板后应该自动取消通知。
        mNotificationManager.notify(Notify_ID, notificationBuilder.build());
    }

    private void vibrator() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            long[] patter = {100, 10, 100, 500};// 停止 开启 停止 开启
            vibrator.vibrate(patter, -1);//-1 不重复，如果是0则一直震动
        }
    }

    @Override
    public HashMap<String, Object> preProcessMessage(String result) {
        LogUtil.debug("ws_log", "websock rec :" + result);
        HashMap<String, Object> messageTypeMap = new HashMap<>();
        if (result == null || result.equals("")) {
            return messageTypeMap;
        }

        try {
            // This first pass only learns type and the common fields; the matching branch parses
            // the same text again with its own payload class.
            DataBean dataBean = new Gson().fromJson(result, new TypeToken<DataBean<BaseBean>>() {
            }.getType());
            if(dataBean==null){
                return messageTypeMap;
            }

            // Any parsed message counts as traffic and pushes back the next keep-alive; the lock
            // matches the keep-alive thread's increment.
            synchronized (this) {
                mKeepAliveCount = 0;
            }
            if (DataBean.Type_Queueing.equals(dataBean.getType())) {
                DataBean dataBeanTmp = new Gson().fromJson(result, new TypeToken<DataBean<UserNum>>() {
                }.getType());

                // Queue updates are only handed back in the map, with no confirm package sent.
                messageTypeMap.put(DataBean.Type_Queueing, dataBeanTmp);
            } else if (DataBean.Type_WaitSuc.equals(dataBean.getType())) {
                DataBean dataBeanTmp = new Gson().fromJson(result, new TypeToken<DataBean<WaitSucc>>() {
                }.getType());
                if (dataBeanTmp == null || dataBeanTmp.getData() == null) {
                    return messageTypeMap;
                }

                //接收到排队成功的时候，主动给发送一次确认
                sendReceiveConfirmPkg(dataBeanTmp.getData().getMsgid());

                //震动一下
                vibrator();

                // With no listener, the data is kept for getWaitSucData and shown as a
                // notification and countdown; otherwise it goes back in the map for the listeners.
                if (getListenerSize() == 0) {
                    mWaitSucBean = (DataBean.WaitSucc) dataBeanTmp.getData();
                    //通知栏临时通知
                    showNotification();
                    synchronized (this) {
                        // Every such message resets this, so a repeat during the countdown
                        // restarts it at 60, while only the first one starts a thread.
                        mTimeCount = Time_Len;
                        if (!mWaitSucNotifyFlag) {
                            mWaitSucNotifyFlag = true;

                            // The countdown runs this handle's run method until mTimeCount reaches
                            // 0.
                            Thread thread = new Thread(this);
                            thread.start();
                        }
                    }
                } else {
                    messageTypeMap.put(DataBean.Type_WaitSuc, dataBeanTmp);
                }
            } else if (DataBean.Type_KeepAlive.equals(dataBean.getType())) {
                // Marks the outstanding keep-alive as answered, which stops mNotRecPkgCount from
                // growing, and re-arms close-triggered probing.
                mIsRecKeepAlivePkg = true;
                mIsSendKeepAlivePkg = false;
                mReconnectCount = 0;
                LogUtil.debug("ws_log", "Websocket RecKeepAlivePkg");
            } else if (DataBean.Type_TimeGone.equals(dataBean.getType())
                    || DataBean.Type_ChangePay.equals(dataBean.getType())
                    || DataBean.Type_Not_Money.equals(dataBean.getType())) {
                // The three notify types share one payload class, and the type string is passed on
                // so sendNotifyToGame can tell them apart.
                DataBean dataBeanTmp = new Gson().fromJson(result, new TypeToken<DataBean<NotifyBean>>() {
                }.getType());
                if (dataBeanTmp == null || dataBeanTmp.getData() == null) {
                    return messageTypeMap;
                }

                NotifyBean baseBean = (NotifyBean) dataBeanTmp.getData();
                //接收到推送通知，主动给发送一次确认
                sendReceiveConfirmPkg(baseBean.getMsgid());

                sendNotifyToGame(dataBeanTmp.getType(), baseBean);
                LogUtil.debug("ws_log", "Websocket notify:" + baseBean.getMsg());
            }
        } catch (Exception e) {
        }

        // Stays empty for keep-alive replies, notify messages, unknown types, unparsable text and
        // anything that threw.
        return messageTypeMap;
    }

    @Override
    public HashMap<String, Object> onClseInBackground(int code) {

        // A close triggers a probe only when fewer than 5 probes have been made since the last
        // reply and no keep-alive is awaiting an answer. At 59 the thread counts 59 → 60 → 61, and
        // the third tick sends if the thread is enabled.
        if (mReconnectCount<5 && !mIsSendKeepAlivePkg){
            //执行发送心跳包操作
            synchronized (this) {
                mKeepAliveCount = KeepAliveTime - 1;
            }
            mReconnectCount++;
            LogUtil.debug("ws_log", "Websocket closed send pkg");
        }

        HashMap<String, Object> messageTypeMap = new HashMap<>();
        messageTypeMap.put("close_code", code);
        return messageTypeMap;
    }

    @Override
    public HashMap<String, Object> preProcessMessage(ByteString message) {
        // Binary messages are ignored, and null is returned rather than an empty map.
        return null;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        // The check and the decrement are separate locked steps, so preProcessMessage can reset
        // mTimeCount between them.
        while (mWaitSucNotifyFlag) {
            synchronized (this) {
                if (mTimeCount <= 0) {
                    //结束倒计时
                    mTimeCount = Time_Len;
                    mWaitSucNotifyFlag = false;
                    break;
                }
            }

            SystemClock.sleep(1000);
            synchronized (this) {
                mTimeCount--;
            }
        }
    }

    public void sendNotifyToGame(String type, NotifyBean baseBean) {
        String msgType;
        // Type_TimeGone gives code 0, Type_ChangePay gives 1, and any other type, including
        // Type_Not_Money, gives 2.
        if (DataBean.Type_TimeGone.equals(type)) {
            msgType = "0";
        } else if (DataBean.Type_ChangePay.equals(type)) {
            msgType = "1";
        } else {
            msgType = "2";
        }
        Intent intent = new Intent("com.lornelia.gamestream.KEY_GAMESTREAM_BROADCAST_ACTION");
        intent.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_CID", baseBean.getCid());
        intent.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_ACT_MSG", baseBean.getMsg());
        intent.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_MSG_TYPE", msgType);
        // A local broadcast, seen only by receivers registered in this app's process.
        LocalBroadcastManager.getInstance(AppInfo.getContext()).sendBroadcast(intent);
    }

    public void checkIsConnect() {
        //主动检测连接有效性
        synchronized (this) {
            // Forces a keep-alive about two ticks later, as a close does, without counting toward
            // mReconnectCount.
            mKeepAliveCount = KeepAliveTime - 1;
        }
    }

    public void startKeepAlive() {
        // Dropping the cached bean makes the next send read the phone number again.
        mKeepAliveBean = null;
        synchronized (this) {
            mKeepAliveCount = 0;
        }
        // Clears any pending reply wait, so a reconnect started by the keep-alive thread does not
        // immediately trigger another.
        mNotRecPkgCount = 0;
        mIsRecKeepAlivePkg = false;
        mIsSendKeepAlivePkg = false;
        // Re-arms the first send, which follows a 4-second sleep on the thread.
        mKeepAliveThread.enable();
        LogUtil.debug("ws_log", "websock startKeepAlive");
    }

    public void stopKeepAlive() {
        // Releases the wake lock; the thread keeps looping but does no work until enabled again.
        mKeepAliveThread.disable();
    }

    public void destroyKeepAliveThread() {
        if (mKeepAliveThread != null) {
            // SystemClock.sleep defers interrupts, so the thread exits at its next loop check,
            // after the current sleep ends.
            mKeepAliveThread.terminate();
        }
    }

    public DataBean.WaitSucc getWaitSucData() {
        return mWaitSucBean;
    }

    public boolean getWaitSucNofifyFlag() {
        return mWaitSucNotifyFlag;
    }

    public int getNowTimeValue() {
        return mTimeCount;
    }

    class KeepAliveThread extends Thread {
        private Context context;
        private PowerManager.WakeLock wakeLock;

        /**
         * enabled gates each tick's work, running ends the loop, and firstSendPending makes the
         * first enabled tick wait 4 seconds and then send.
         */
        private boolean enabled;
        private boolean running;
        private boolean firstSendPending;

        public KeepAliveThread(Context context){
            this.context = context;
            firstSendPending = true;
            running = true;

            acquireWakeLock();
        }

        private synchronized void acquireWakeLock(){
            if (this.wakeLock == null && context != null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running so ticks continue with the screen off;
                // it is held until disable or the end of run.
                this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
                this.wakeLock.acquire();
            }
        }

        private synchronized void releaseWakeLock(){
            if (this.wakeLock != null) {
                if (this.wakeLock.isHeld()) {
                    this.wakeLock.release();
                }
                this.wakeLock = null;
            }
        }

        private void sendKeepAlivePkg() {
            // Built once from the stored phone number and reused until startKeepAlive clears it.
            if (mKeepAliveBean == null) {
                String phoneNum = (String) SPUtils.get(context, "UserPhoneNum", "");
                mKeepAliveBean = new SendBean(SendBean.Op_KeepAlive, phoneNum, 0);
            }

            String sendJson = new Gson().toJson(mKeepAliveBean);
            WebSocketClientWrapper.getInstance().send(sendJson);
            LogUtil.debug("ws_log", "Websocket SendKeepAlivePkg");

            // Marks a package as awaiting a reply and restarts both counters, so the idle count
            // must pass 60 again before the next send.
            mIsSendKeepAlivePkg = true;
            mIsRecKeepAlivePkg = false;
            mNotRecPkgCount = 0;
            mKeepAliveCount = 0;
        }

        public void enable() {
            acquireWakeLock();
            firstSendPending = true;
            enabled = true;
        }

        public void disable() {
            enabled = false;
            releaseWakeLock();
        }

        public void terminate() {
            running = false;

            try {
                interrupt();
            } catch(Exception e) {
                // ignore
            }
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
            while(running){
                if (enabled) {
                    if(firstSendPending){
                        SystemClock.sleep(4000); //指定睡眠4秒。
                        sendKeepAlivePkg();
                        firstSendPending = false;
                        LogUtil.debug("ws_log", "Websocket first enter sendPkg");
                    }

                    // Example: a send leaves the count at 1, then each unanswered tick adds one to
                    // mNotRecPkgCount, and the tenth such tick reconnects.
                    if (mKeepAliveCount <= KeepAliveTime) {
                        if (mIsSendKeepAlivePkg &&
                                !mIsRecKeepAlivePkg) {
                            mNotRecPkgCount++;
                            if (mNotRecPkgCount >= NeedReConnectTime) {
                                LogUtil.debug("ws_log", "Websocket NeedReConnect");

                                //重连
                                WebSocketUtil.disConnect();
                                // startConnect reuses this handle and calls startKeepAlive, which
                                // resets the counters and re-arms the 4-second first send on this
                                // thread.
                                if (this.context != null) {
                                    WebSocketUtil.startConnect(context);
                                }
                            }
                        }
                    } else {
                        sendKeepAlivePkg();
                    }

                    // Uses the outer handle's lock, the same one preProcessMessage and
                    // checkIsConnect use for this counter.
                    synchronized (WebSocketHandle.this) {
                        mKeepAliveCount++;
                    }
                }

                SystemClock.sleep(1000); //指定睡眠1秒。
            }

            // Releases the wake lock even if disable was never called.
            this.context = null;
            releaseWakeLock();
            LogUtil.debug("ws_log", "KeepAliveThread destroy");
        }
    }
}
