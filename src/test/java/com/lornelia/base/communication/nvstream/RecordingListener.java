/*
 * Records each NvConnectionListener callback as one text line in a list guarded by this object's
 * monitor, so a test can wait for or count events that the connection under test reports from its
 * own threads. add appends a line and wakes every waiter, and await rescans the list on each wake
 * until a line with the wanted prefix shows up or the deadline passes. connectionTerminated also
 * keeps the exception for later inspection, and connectionStarted runs the optional onStarted hook
 * right after recording its line.
 */
package com.lornelia.base.communication.nvstream;

import com.lornelia.base.communication.nvstream.exception.NvConnException;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.fail;

/**
 * Records each callback as a line ("stageStarting:control", "terminated:201", ...), and runs onStarted
 * inside connectionStarted.
 */
public class RecordingListener implements NvConnectionListener {
    private final List<String> events = new ArrayList<>();
    /**
     * Set by a test and read on whatever thread calls connectionStarted, hence volatile; null
     * means no hook.
     */
    public volatile Runnable onStarted;
    public volatile Exception lastTermination;

    /**
     * notifyAll wakes any thread blocked in await so it can rescan the list for its prefix.
     */
    private synchronized void add(String event) {
        events.add(event);
        notifyAll();
    }

    public synchronized List<String> events() {
        // A copy is returned so the caller can iterate it while callbacks keep appending to the
        // original.
        return new ArrayList<>(events);
    }

    /** Waits for an event starting with prefix and returns it. */
    public synchronized String await(String prefix, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
            // The remaining time is recomputed after each wake, since add wakes waiters for any
            // event; checking left <= 0 first also keeps wait from getting 0, which would mean
            // waiting with no limit.
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                fail("no " + prefix + " in " + events);
            }
            wait(left);
        }
    }

    public synchronized int count(String prefix) {
        int n = 0;
        for (String event : events) {
            if (event.startsWith(prefix)) n++;
        }
        return n;
    }

    @Override
    public void stageStarting(Stage stage) {
        add("stageStarting:" + stage.getName());
    }

    @Override
    public void stageComplete(Stage stage) {
        add("stageComplete:" + stage.getName());
    }

    @Override
    public void stageFailed(Stage stage, String message) {
        add("stageFailed:" + stage.getName() + ":" + message);
    }

    @Override
    public void connectionStarted() {
        add("connectionStarted");
        // The hook is read into a local once and run after the line is recorded and outside the
        // monitor, so a test awaiting "connectionStarted" already sees it when the hook runs.
        Runnable r = onStarted;
        if (r != null) r.run();
    }

    @Override
    public void connectionTerminated(Exception e) {
        lastTermination = e;
        // An NvConnException is recorded by its error code, e.g. "terminated:601"; any other
        // exception by its simple class name.
        add("terminated:" + (e instanceof NvConnException ? ((NvConnException) e).getErrorCode() : e.getClass().getSimpleName()));
    }

    @Override
    public void displayMessage(String message) {
        add("displayMessage:" + message);
    }

    @Override
    public void displayTransientMessage(String message) {
        add("displayTransientMessage:" + message);
    }

    @Override
    public void notifyMessage(int msgType, int msgValue) {
        add("notifyMessage:" + msgType + "," + msgValue);
    }

    @Override
    public void notifyDiscountPeriod(String discountTime, boolean isDiscount) {
        add("discount:" + discountTime + "," + isDiscount);
    }

    @Override
    public void notifyMouseMode(boolean relative) {
        add("mouseMode:" + relative);
    }

    @Override
    public void notifyNetworkDelay(int delay) {
        add("delay:" + delay);
    }

    @Override
    public void notifyPoorNetworkConnection() {
        add("poorNetwork");
    }
}
