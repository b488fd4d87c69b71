/*
 * Describes one test server with its address, queue counts, delay and fluctuation, and orders
 * servers by paid queue count, then by delay. The numeric values arrive as Strings and are parsed
 * only inside compareTo, so a list sorts with Collections.sort only while those strings are null,
 * empty or whole numbers.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

import android.text.TextUtils;

public class TestServerInfo implements Comparable {

    /**
     * Held as text. compareTo parses it with Integer.parseInt, so "35" works, but "35.2" or "35ms"
     * throws NumberFormatException during sorting.
     */
    private String delay;
    private boolean is_default;
    private String expqueue_num;
    private String feequeue_num;
    private String id;
    private String ip;
    private String mark;
    private String port;
    private String queue_num;
    private String title;
    /**
     * A double here, whereas UsableIdc keeps netFluctuate as an int, and compareTo does not look
     * at it.
     */
    private double netFluctuate;


    /**
     * 先按付费排队人数升序，相同时按延时升序；空值排在最后
     */
    @Override
    public int compareTo(Object o) {
        // The raw Comparable accepts any Object, so this cast throws ClassCastException if the
        // argument is not a TestServerInfo.
        String otherQueueNum = ((TestServerInfo) o).getFeequeue_num();
        // TextUtils.isEmpty is true for both null and "", so a missing count becomes
        // Integer.MAX_VALUE and sorts after any real count.
        int otherQueue = !TextUtils.isEmpty(otherQueueNum) ? Integer.parseInt(otherQueueNum) : Integer.MAX_VALUE;
        int ownQueue = !TextUtils.isEmpty(getFeequeue_num()) ? Integer.parseInt(getFeequeue_num()) : Integer.MAX_VALUE;
        // Delay decides only when both paid counts match, including when both are missing. For
        // example, if A has count "2" and delay "40" and B has "2" and "25", the result is 40 - 25
        // = 15 and B comes first.
        if (ownQueue == otherQueue) {
            String otherDelayText = ((TestServerInfo) o).getDelay();
            int otherDelay = !TextUtils.isEmpty(otherDelayText) ? Integer.parseInt(otherDelayText) : Integer.MAX_VALUE;
            int ownDelay = !TextUtils.isEmpty(getDelay()) ? Integer.parseInt(getDelay()) : Integer.MAX_VALUE;
            return ownDelay - otherDelay;
        }
        // For example, an own count of "3" against an empty other count gives 3 - 2147483647, a
        // large negative number, so this server comes first.
        return ownQueue - otherQueue;
    }

    public String getDelay() {
        return delay;
    }

    public String getExpqueue_num() {
        return expqueue_num;
    }

    public String getFeequeue_num() {
        return feequeue_num;
    }

    public String getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    /**
     * is_default is returned here but plays no part in ordering, and neither do queue_num and
     * expqueue_num.
     */
    public boolean is_default() {
        return is_default;
    }

    public String getMark() {
        return mark;
    }

    public String getPort() {
        return port;
    }

    public String getQueue_num() {
        return queue_num;
    }

    public String getTitle() {
        return title;
    }

    public double getNetFluctuate() {
        return netFluctuate;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public void setExpqueue_num(String expqueue_num) {
        this.expqueue_num = expqueue_num;
    }

    public void setFeequeue_num(String feequeue_num) {
        this.feequeue_num = feequeue_num;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setNetFluctuate(double netFluctuate) {
        this.netFluctuate = netFluctuate;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setQueue_num(String queue_num) {
        this.queue_num = queue_num;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
