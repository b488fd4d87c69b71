/*
 * Chooses usable data centres for the user by probing a server-supplied list and filtering it
 * against thresholds. A check first asks IpRequester for the public IP; if it is already in the
 * cached user IP list the previous result is reused, otherwise the list is fetched with Retrofit,
 * probed by ServerLatencyTester, and selectIdc grades and caches the passing entries. Progress and
 * state codes go to a single IdcSelectListener, which is dropped after a completed delivery. One
 * shared instance keeps state, progress and the pending IP across these asynchronous callbacks.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.lornelia.cloudpcsdk.cloudpc.bean.TestDelayServerData;
import com.lornelia.cloudpcsdk.cloudpc.bean.TestServerInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.UsableIdc;
import com.lornelia.cloudpcsdk.cloudpc.mode.IpRequester;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestNetManager {
    private Timer timer;
    private ServerLatencyTester tester;
    private int state = 1;//1空闲，2正在测速，3完成，4失败
    /**
     * Percentage reported with state 2; raised per finished server in onServerListReceived and set
     * to 100 when all are done.
     */
    private int progress = 0;

    private IdcSelectListener listener;
    /**
     * In-memory copy of the flag that setUserIpChanged also persists.
     */
    private boolean ipChanged = false;
    /**
     * New IP seen by checkIpChange, added to the cached IP list only once selectIdc completes, so
     * a failed test leaves it unrecorded and the next check tests again.
     */
    private String pendingIp;

    private static TestNetManager instance;

    private TestNetManager()
    {
        tester = new ServerLatencyTester();
        timer = new Timer();
    }
    /**
     * Lazily creates the shared instance on first call.
     */
    public static TestNetManager getInstance()
    {
        if(instance == null)
            instance = new TestNetManager();
        return instance;
    }

    /**
     * Each state change is pushed to the current listener; on state 3 it receives the cached
     * usable list and is then cleared, so later changes reach no one until start sets a new
     * listener.
     */
    private void setState(int newSate)
    {
        state = newSate;
        if(listener == null)
            return;
        if(state == 3)
        {
            listener.onIdcSelected(state,progress, CloudPcCache.getUsableIdcs());
            listener = null;
        }
        else
        {
            listener.onIdcSelected(state,progress, null);
        }

    }

    /**
     * Saves the raw results, then picks thresholds: server-sent ones are cached only when both
     * delay and network levels exist, otherwise the cached ones are used. Servers whose delay and
     * fluctuation do not exceed the inferior limits are graded and at most max_idc of them cached.
     */
    private void selectIdc(List<TestServerInfo> ipInfos,TestDelayServerData.Extra testParam)
    {
        TestDelayServerData response = new TestDelayServerData();
        response.setData(ipInfos);
        CloudPcCache.saveTestDelayData(response);

        if(testParam != null && testParam.getDelay_param() != null && testParam.getNetWork_param() != null)
        {
            CloudPcCache.saveDelayThreshold(testParam);
        }
        else
        {
            testParam = CloudPcCache.getDelayThreshold();
        }

        List<UsableIdc> usableIdcs = new ArrayList<>();
        if(testParam != null && testParam.getDelay_param() != null && testParam.getNetWork_param() != null)
        {
            int delayMaxTemp = testParam.getDelay_param().getInferior();
            int netWorkDeylaMaxTemp = testParam.getNetWork_param().getInferior();
            // A zero limit would reject every server, so the run is reported as failed instead.
            if(delayMaxTemp == 0 || netWorkDeylaMaxTemp == 0)
            {
                LogUtil.log("tao-testNetManager", "delayInferior == 0");
                setState(4);
                return;
            }
            for (TestServerInfo ipInfo : ipInfos) {
                if(TextUtils.isEmpty(ipInfo.getDelay()))
                    continue;
                int delay = Integer.parseInt(ipInfo.getDelay());
                int netWorkDelay = (int) ipInfo.getNetFluctuate();
                if(delay > delayMaxTemp || ipInfo.getNetFluctuate() > netWorkDeylaMaxTemp )
                    continue;
                // Grade 1 when delay is at most excellent, 2 when at most medium, else 3; with
                // excellent 30 and medium 40, a 35 ms delay gets 2.
                int level = 3;
                if(delay <= testParam.getDelay_param().getExcellent())
                    level = 1;
                else if(delay <= testParam.getDelay_param().getMedium())
                    level = 2;
                usableIdcs.add(new UsableIdc(ipInfo.getId(),delay,netWorkDelay,level));
            }

        }
        // Order comes from UsableIdc's own compareTo.
        if (usableIdcs.size() > 1)
            Collections.sort(usableIdcs);

        // Without thresholds no server passes and the cap is 5; otherwise max_idc, and subList
        // keeps the first entries after sorting.
        int maxCount = (testParam == null) ? 5 : testParam.getMax_idc();
        if(usableIdcs.size() <= maxCount)
            CloudPcCache.saveUsableIdcs(usableIdcs);
        else
            CloudPcCache.saveUsableIdcs(usableIdcs.subList(0,maxCount));

        if(pendingIp != null)
        {
            CloudPcCache.addUserIp(pendingIp);
            pendingIp = null;
        }
        setState(3);
        LogUtil.log("tao-testNetManager", "selectGoodIdc succ:" + usableIdcs.size());
    }

    /**
     * Seeds thresholds only when none are cached, so values saved by selectIdc are never
     * overwritten here; the default cap is 5 data centres.
     */
    static public void initDefaults()
    {
        if(CloudPcCache.getDelayThreshold() == null)
        {
            TestDelayServerData.Extra param = new TestDelayServerData.Extra();
            TestDelayServerData.Level delayP = new TestDelayServerData.Level(30,40,67);
            TestDelayServerData.Level netWorkP = new TestDelayServerData.Level(0,0,65);
            param.setDelay_param(delayP);
            param.setNetWork_param(netWorkP);
            param.setMax_idc(5);
            CloudPcCache.saveDelayThreshold(param);
        }
    }

    //IP未变化时沿用已有结果，否则重新获取服务器列表并测速
    private void checkIpChange(Context context){
        // Without a connection nothing happens and the state stays as it was.
        if(context == null || !NetworkUtil.isConnected(context))
            return;
        progress = 0;
        setState(2);
        IpRequester.requestIp(context, new IpRequester.IpCallback() {
            @Override
            public void onResult(boolean success, String ip) {
                // A known IP reuses the cached result with state 3; a new IP or a failed lookup
                // both lead to a fresh server list and test.
                if(success)
                {
                    boolean changed = true;
                    List<String> oldIps = CloudPcCache.getUserIpList();
                    if(oldIps != null)
                    {
                        for(String oldIp:oldIps)
                            if(ip.equals(oldIp))
                            {
                                changed = false;
                                break;
                            }
                    }
                    if(changed)
                    {
                        LogUtil.log("tao-testNetManager", "new ip:" + ip);
                        pendingIp = ip;
                        setUserIpChanged(true);
                        fetchServerList(context);
                    }
                    else
                    {
                        setState(3);
                        LogUtil.log("tao-testNetManager", "old ip = new ip");
                    }

                }
                else
                {
                    // When the IP cannot be obtained, the change flag is set and a test runs
                    // anyway.
                    setUserIpChanged(true);
                    fetchServerList(context);
                }
            }
        });
    }

    private int getState()
    {
        return state;
    }

    private void fetchServerList(Context context)
    {
        Map<String, String> params = new HashMap<>();

        // Members also send their stored phone number as uname.
        if("member".equals(UserSettings.getUserType()))
        {
            String phone = (String) SPUtils.get(context,"UserPhoneNum","");
            params.put("uname", phone);
        }
        // auth is computed before it is itself added, so the signature covers only uname when
        // present.
        params.put("auth",  StringCodec.md5(SignUtil.sign(params)));
        Call<TestDelayServerData> call = RetrofitUtil.createApi().getServerList(params);
        call.enqueue(new Callback<TestDelayServerData>() {
            @Override
            public void onResponse(Call<TestDelayServerData> call, Response<TestDelayServerData> response) {
                // All three checks must pass; any other outcome, including a transport failure,
                // ends in state 4.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    LogUtil.log("tao-testNetManager", "get idcList succ");
                    onServerListReceived(response.body());
                } else {
                    LogUtil.log("tao-testNetManager", "get idcList err");
                    setState(4);
                }
            }

            @Override
            public void onFailure(Call<TestDelayServerData> call, Throwable t) {
                LogUtil.log("tao-testNetManager", "get idcList err");
                setState(4);
            }
        });
    }

    /**
     * Defers a check until the calling thread's looper is idle, then one more second via the
     * shared Timer, so the check runs on the Timer's thread. The idle handler returns false and
     * therefore runs once. Looper.myQueue() needs a looper on the calling thread.
     */
    public void scheduleTest(final Context context)
    {
        if(context == null || FastClickUtil.isFastNetChanged())
            return;
        if(!UserSettings.isAutoSelectIdc())
            return;
        MessageQueue queue = Looper.myQueue();
        queue.addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                     timer.schedule(new TimerTask() {
                         public void run(){
                             checkIpChange(context);
                         }
                     }, 1000);
                 return false;
            }
        });
    }

    /**
     * With state 1 or 3 a cached list is delivered at once as (3, 100) and the listener dropped,
     * while no cache starts a check; state 4 retries; during state 2 the current progress is
     * reported and the listener kept for later updates.
     */
    public void start(Context context,IdcSelectListener listener)
    {
        this.listener = listener;
        if(getState() == 1 || getState() == 3)
        {
            List<UsableIdc> usableIdcs = CloudPcCache.getUsableIdcs();
            if(usableIdcs == null)
                checkIpChange(context);
            else {
                if (listener != null)
                    listener.onIdcSelected(3, 100, usableIdcs);
                this.listener = null;
            }
        }
        else if(getState() == 4)
        {
            checkIpChange(context);
        }
        else if(getState() == 2){
            if(listener != null)
                listener.onIdcSelected(2,progress,null);
        }

    }

    /**
     * Cancels earlier probes, then counts results through the tester listener; with 3 servers
     * itemGap is 33, so progress goes 33, 66, then 100 when the third arrives and selectIdc runs.
     * An empty or missing list gives state 4.
     */
    public void onServerListReceived(TestDelayServerData response)
    {
        if (response.getData() != null && response.getData().size() != 0) {
            progress = 0;
            setState(2);
            final int itemGap = 100/response.getData().size();
            tester.cancelAll();
            final List<TestServerInfo> ipInfos = new ArrayList<>(response.getData().size());
            tester.setListener(new ServerLatencyTester.ServerTestListener() {
                @Override
                public void onServerTested(TestServerInfo ipInfo) {
                    ipInfos.add(ipInfo);
                    // Completion needs every probe to report; failed probes still report, with an
                    // empty delay.
                    if(ipInfos.size() == response.getData().size())
                    {
                        LogUtil.log("tao-testNetManager", "test net complete");
                        progress = 100;
                        selectIdc(ipInfos,response.getExtra());
                    }
                    else
                    {
                        progress += itemGap;
                        setState(2);
                    }
                }
            });
            tester.start(response.getData());
        } else {
            setState(4);
        }
    }
    /**
     * Persists the flag as "1" or "0".
     */
    public void setUserIpChanged(boolean changed)
    {
        ipChanged = changed;
        CloudPcCache.putString("UserIpChangedFlag_Key", changed ? "1" : "0");
    }
    /**
     * Receives state, progress and, only for a completed selection, the list of usable data
     * centres.
     */
    public interface IdcSelectListener{
        void onIdcSelected(int state,int progress,List<UsableIdc> idcList);
    }
}
