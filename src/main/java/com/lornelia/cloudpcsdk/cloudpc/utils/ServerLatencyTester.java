/*
 * Measures round-trip latency and jitter for a list of servers by running one AsyncTask per server
 * over an ENet connection. setServers then startTests (or start) moves every queued server from
 * pending into a ProbeTask on an executor. Each task sends timestamped probes until it has 55
 * matching replies, then writes a grouped latency and a deviation-based fluctuation figure into
 * its TestServerInfo. Results come back through ServerTestListener from onPostExecute, skipping
 * tasks marked cancelled, while finishedCount, totalCount and startTime are shared by all tasks of
 * one run for a final timing log line.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.lornelia.base.communication.nvstream.enet.EnetConnection;
import com.lornelia.base.communication.nvstream.exception.NvConnException;
import com.lornelia.cloudpcsdk.cloudpc.bean.TestServerInfo;
import com.lornelia.cloudpcsdk.sunmoonlib.util.DateTime;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 对一组服务器测量延时与网络波动系数
 */
public class ServerLatencyTester {

    /**
     * Chooses the executor in startTests; while false, probes for different servers run
     * concurrently on AsyncTask.THREAD_POOL_EXECUTOR.
     */
    private boolean serial = false;
    /**
     * Servers not yet started; startTests drains it completely, so it is empty after each run.
     */
    private LinkedList<TestServerInfo> pending;
    /**
     * Tasks started since the last setServers, kept so cancelAll can reach them; cancelAll does
     * not remove them.
     */
    private List<ProbeTask> running ;
    private ServerTestListener listener;
    /**
     * Wall-clock start of the current run, read by onPostExecute once finishedCount reaches
     * totalCount.
     */
    private Long startTime;
    //已经完成的服务器数量
    private int finishedCount;
    /**
     * Snapshot of pending.size() taken in startTests and compared with finishedCount to detect the
     * end of the run.
     */
    private int totalCount;

    /**
     * Called from onPostExecute, on the main thread, once per finished non-cancelled task, with
     * the same TestServerInfo it was given, now carrying delay and fluctuation, or an empty delay
     * on error.
     */
    public interface ServerTestListener{
        void onServerTested(TestServerInfo ipInfo);
    }
    public ServerLatencyTester() {
        pending = new LinkedList<>();
        running = new ArrayList<>();
    }

    /**
     * Replaces the queue and forgets earlier tasks without cancelling them; call cancelAll first
     * if earlier probes must stop reporting.
     */
    public void setServers(List<TestServerInfo> servers) {
        pending.clear();
        pending.addAll(servers);
        running.clear();
    }

    public void startTests() {
        // Starts a new section in testDelay.txt, to which calcLatency and calcJitter later append
        // per-server lines.
        FileLogger.appendLog("testDelay.txt","\n\n网络测速-时长:---"+new DateTime(System.currentTimeMillis()).toString()+"\n");
        startTime = System.currentTimeMillis();
        finishedCount = 0;
        totalCount = pending.size();
        Executor exec;
        if (serial)
            exec = AsyncTask.SERIAL_EXECUTOR;
        else
            exec = AsyncTask.THREAD_POOL_EXECUTOR;
        TestServerInfo ipInfo;
        // Polls until the queue is empty, submitting one ProbeTask per server; each task is added
        // to running before it executes so cancelAll can reach it.
        while (true) {
            ipInfo = pending.poll();
            if (ipInfo == null)
                break;
            ProbeTask task = new ProbeTask();
            running.add(task);
            task.executeOnExecutor(exec, ipInfo);
        }
    }

    public void setListener(ServerTestListener listener)
    {
        this.listener = listener;
    }

    /**
     * Set the listener before calling this, since results are delivered as soon as tasks finish.
     */
    public void start(List<TestServerInfo> ipInfos)
    {
        setServers(ipInfos);
        startTests();
    }

    /**
     * Both steps are needed: cancel(true) makes AsyncTask run onCancelled and interrupts the
     * worker, while markCancelled lets doInBackground leave its probe loop at the next check and
     * keeps onPostExecute from notifying the listener.
     */
    public void cancelAll()
    {
        for(ProbeTask task:running)
        {
            if(task != null)
            {
                task.cancel(true);
                task.markCancelled();
            }
        }
    }

    /**
     * 单个服务器的测速任务
     */
    class ProbeTask extends AsyncTask<TestServerInfo, Void,TestServerInfo> {
        /**
         * Opened in doInBackground and closed in onPostExecute or onCancelled.
         */
        private EnetConnection connection;
        private long sumDelay = 0;
        private long maxDelay = 0;
        /**
         * Timestamp of the last probe; it doubles as the probe id the server echoes back.
         */
        private long sentTime = 0;
        /**
         * Set from the main thread by markCancelled and checked by doInBackground once per probe.
         */
        private boolean cancelled = false;
        /**
         * Number of accepted replies and the next free index into timeValues.
         */
        private int sampleCount = 0;
        //延时采样次数
        private static final int SAMPLE_NUM = 5*10+5;
        /**
         * 用来存储延时
         */
        private int[] timeValues;

        public ProbeTask()
        {
            timeValues = new int[SAMPLE_NUM];
        }

        /**
         * 求s的平均值，ignoreMax为true时去除最大值
         */
        private int average(int[] s,boolean ignoreMax) {
            int sum = 0;
            int average = 0;
            if(s == null || s.length == 0)
                return  0;
            String tips = "";
            if(ignoreMax)
                Arrays.sort(s);//数组排序
            for (int i = 0; i < s.length; i++) {
                tips += s[i]+" ";
                if(ignoreMax && i == s.length -1) //最后一个元素是最大值，丢弃
                    break;
                sum += s[i];
            }
            average = sum/(ignoreMax ? (s.length - 1) : s.length);
            LogUtil.log("tao", "calculateAverage:" + tips + ",Average:" + average);
            return average;
        }

        /**
         * Sends one probe and blocks for one reply, recording a sample only when the echo matches.
         * The 16-byte little-endian payload is int 16, int 0, then the send time as a long;
         * PacketWriter prefixes type 528, so 18 bytes go out. The reply is read with a 128-byte
         * limit and a 2000 ms timeout, and its long at offset 10 must equal sentTime.
         */
        private void sendProbe(ByteBuffer byteBuffer) throws  IOException{
            sentTime = System.currentTimeMillis();
            //回到开头
            byteBuffer.rewind();
            // The same 16-byte buffer is reused for every probe, so without the rewind above the
            // second probe's puts would run past its capacity.
            byteBuffer.putInt(16);
            byteBuffer.putInt(0);
            byteBuffer.putLong(sentTime);
            sendPacket(new PacketWriter((short) 528, (short) 16, byteBuffer.array()));
            ByteBuffer recvBuffer = connection.readPacket(128, 2000);

            //以小端模式读取value
            ByteBuffer valueBuffer = ByteBuffer.wrap(recvBuffer.array()).order(ByteOrder.LITTLE_ENDIAN);
            //从开始处开始读取：
            valueBuffer.rewind();
            //读取short值并前进两个字节byteBuffer position:2
            valueBuffer.getShort();
            //byteBuffer position:6
            valueBuffer.getInt();
            //byteBuffer position:10
            valueBuffer.getInt();
            //long值是否与sentTime一致，否则认为错误
            long receiveId = valueBuffer.getLong();
            // A reply to an older probe carries a different id and adds no sample, so the caller
            // simply sends another probe.
            if(receiveId == sentTime)
            {
                long receivedTime = System.currentTimeMillis();
                // Half the round trip is stored as the one-way delay: sent at 1000 ms and answered
                // at 1046 ms gives 23.
                int avgDelay = (int) (receivedTime - sentTime) / 2;
                timeValues[sampleCount] = avgDelay;
                sampleCount++;
            }
        }

        /**
         * 计算网络波动系数（标准差率）
         */
        private double calcJitter(TestServerInfo response) {
            double delaySum = 0;
            //计算标准差，计算波动系数
            int valueAverage = average(timeValues,true);
            //标准差率越小，波动越小
            for (int i = 0; i < timeValues.length - 1; i++)
                delaySum += (timeValues[i] - valueAverage)*(timeValues[i] - valueAverage);
            //标准差
            double standardDeviation = Math.sqrt(delaySum / (timeValues.length - 1));
            //标准差率=标准差/平均数*100%
            double netWorkFluctuation = valueAverage == 0 ? 0 : 100*standardDeviation/valueAverage;
            //打印波动系数到日志
            String content;
            content = "\n"+response.getTitle()+"("+response.getIp()+") 平均数:"+valueAverage+",sum:"+delaySum+"标准差:"+standardDeviation+",网络波动系数:"+netWorkFluctuation;
            FileLogger.appendLog("testDelay.txt",content);
            return netWorkFluctuation;
        }

        /**
         * Splits the samples, in arrival order, into 11 groups of 5, averages each group without
         * its maximum, then averages the 11 group results without their maximum. The loop runs to
         * j == length so the last group is flushed on the extra pass; at each nonzero multiple of
         * 5 the previous five values are averaged before the new one is stored. Example: group
         * {20,22,21,40,23} gives (20+21+22+23)/4 = 21.
         */
        private int calcLatency(TestServerInfo response) {
            //以5个为一组求平均值（去掉组内最大值），
            //再对各组平均值去掉最大值后求平均，即平均延时
            int[] slotValues = new int[11];
            int[] smallSlot = new int[5];

            int valueAverage,slotAverage = 0;
            int slotCount = 0;
            String extra = "\n"+response.getTitle()+"("+response.getIp()+") 延时数据("+timeValues.length+"):";
            String average = "平均数:";
            for (int j = 0; j <= timeValues.length; j++) {
                int slotIndex = j % smallSlot.length;
                if (j != 0 && slotIndex == 0) {
                    slotAverage = average(smallSlot,true);
                    slotValues[slotCount++] = slotAverage;
                    average += "  "+slotAverage;
                }
                if (j < timeValues.length) {

                    extra += "  "+timeValues[j];
                    smallSlot[slotIndex] = timeValues[j];
                }
            }
            valueAverage = average(slotValues,true);
            String content = extra+average+"平均延时："+valueAverage;
            FileLogger.appendLog("testDelay.txt",content);
            return valueAverage;
        }

        @Override
        protected TestServerInfo doInBackground(TestServerInfo... params) {
            // The same object is returned on every path: filled in on success, with an empty delay
            // after any exception, or untouched when cancelled.
            TestServerInfo succ_response = params[0];
            try {
                // Allocated once and reused by every sendProbe call.
                ByteBuffer byteBuffer = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
                LogUtil.log("tao", "testDelay:" + succ_response.getIp() + "," + succ_response.getPort());
                // The port string is parsed here, so a non-numeric port also ends in the catch
                // below.
                connection = EnetConnection.connection(succ_response.getIp(), Integer.valueOf(succ_response.getPort()), 2000);
                while (true) {
                    if (cancelled)
                        return succ_response;
                    sendProbe(byteBuffer);
                    // 50 ms between probes, so a full run takes at least 55 × 50 ms = 2.75 s plus
                    // reply times.
                    SystemClock.sleep(50);
                    if(sampleCount >= SAMPLE_NUM)
                        break;
                }
                // calcLatency must run before calcJitter, because calcJitter sorts timeValues and
                // would change the arrival-order groups.
                succ_response.setDelay(calcLatency(succ_response) + "");
                succ_response.setNetFluctuate(calcJitter(succ_response));
            }catch (Exception e)
            {
                // An empty delay marks a failed probe; TestNetManager.selectIdc skips such
                // servers.
                succ_response.setDelay("");
                LogUtil.log("tao","testDelay:"
                +succ_response.getTitle()+succ_response.getIp()+","+succ_response.getPort()+","+e.getMessage());

            }
            return succ_response;
        }

        public void markCancelled()
        {
            cancelled = true;
        }

        @Override
        protected void onPostExecute(TestServerInfo response) {
            // The close is wrapped because connection is still null when connecting failed; the
            // resulting exception is swallowed.
            sampleCount = 0;
            try {
                connection.close();
            }catch (Exception e)
            {
            }
            if(listener != null && !cancelled)
                listener.onServerTested(response);
            // Counted for cancelled tasks too; the timing line is logged only when the last task
            // of a non-cancelled run finishes.
            finishedCount++;
            if(!cancelled && finishedCount == totalCount)
                LogUtil.log("tao","testNet used :"+(System.currentTimeMillis() - startTime)+" time,availableCpuCount:"+Runtime.getRuntime().availableProcessors());
        }

        /**
         * Runs instead of onPostExecute after cancel(true), so it only releases the connection and
         * never notifies the listener.
         */
        @Override
        protected void onCancelled(TestServerInfo response) {
            try {
                if (connection != null)
                    connection.close();
            }catch (Exception e)
            {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Throws NvConnException before a connection exists; the task's monitor keeps the socket
         * pump and the write from interleaving with another call on the same task.
         */
        public void sendPacket(PacketWriter writer) throws IOException{
            if (connection == null)
                throw new NvConnException(103);
            synchronized (this) { //To trigger any pending socket exceptions
                connection.pumpSocket();
                writer.send(connection);
            }
        }
    }
    /**
     * ENet sending code
     */
    class PacketWriter {
        private final ByteBuffer realBuffer = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        private short packetType, length;
        private byte[] payload;

        PacketWriter(short packetType, short length, byte[] payload) {
            this.packetType = packetType;
            this.length = length;
            this.payload = payload;
        }

        public void send(EnetConnection conn) throws IOException{
            synchronized (realBuffer) {
                realBuffer.rewind();
                // The limit is opened to full capacity before writing, then cut to the written
                // position so writePacket sends only 2 + length bytes, 18 for a probe.
                realBuffer.limit(realBuffer.capacity());

                realBuffer.putShort(packetType);
                realBuffer.put(payload, 0, length);

                realBuffer.limit(realBuffer.position());

                conn.writePacket(realBuffer);
            }
        }
    }
}
