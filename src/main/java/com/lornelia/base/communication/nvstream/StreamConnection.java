/*
 * The connection state InputChannel shares with its callers: the controller reads it through
 * getConnContext() (stopped, connListener) and InputSender reports through listener. listener is
 * the one guarded listener: it forwards to connListener only while the connection is not stopped
 * and a listener is set.
 */
package com.lornelia.base.communication.nvstream;

/**
 * The fields are public and volatile, so writes from one thread are seen by the others without
 * locking.
 */
public class StreamConnection {

    /**
     * Starts true, so listener drops every callback until a caller sets it false; setting it true
     * again silences listener at once, while direct calls on connListener still go through.
     */
    public volatile boolean stopped = true;
    /**
     * May be replaced or set to null at any time; target() reads it afresh on each callback.
     */
    public volatile NvConnectionListener connListener;

    public final NvConnectionListener listener = new Guard() {
        @Override
        NvConnectionListener target() {
            // Worked example: if stopped is read as false and a stop follows before the callback
            // runs, that one callback still reaches connListener.
            return stopped ? null : connListener;
        }
    };

    /**
     * A null connListener is allowed; listener then drops every callback until one is set.
     */
    public StreamConnection(NvConnectionListener connListener) {
        this.connListener = connListener;
    }

    /**
     * Forwards each callback to target(), dropping it when target() is null.
     */
    abstract static class Guard implements NvConnectionListener {

        /**
         * Each method calls this once and keeps the result in l, so the null check and the call
         * use the same listener even if connListener changes between them.
         */
        abstract NvConnectionListener target();

        @Override
        public void stageStarting(Stage stage) {
            NvConnectionListener l = target();
            if (l != null) l.stageStarting(stage);
        }

        @Override
        public void stageComplete(Stage stage) {
            NvConnectionListener l = target();
            if (l != null) l.stageComplete(stage);
        }

        @Override
        public void stageFailed(Stage stage, String message) {
            NvConnectionListener l = target();
            if (l != null) l.stageFailed(stage, message);
        }

        @Override
        public void connectionStarted() {
            NvConnectionListener l = target();
            if (l != null) l.connectionStarted();
        }

        @Override
        public void connectionTerminated(Exception e) {
            // Like the other callbacks, this is dropped once stopped is true, so a termination
            // reported after a stop never reaches connListener.
            NvConnectionListener l = target();
            if (l != null) l.connectionTerminated(e);
        }

        @Override
        public void displayMessage(String message) {
            NvConnectionListener l = target();
            if (l != null) l.displayMessage(message);
        }

        @Override
        public void displayTransientMessage(String message) {
            NvConnectionListener l = target();
            if (l != null) l.displayTransientMessage(message);
        }

        @Override
        public void notifyMessage(int msgType, int msgValue) {
            NvConnectionListener l = target();
            if (l != null) l.notifyMessage(msgType, msgValue);
        }

        @Override
        public void notifyDiscountPeriod(String discountTime, boolean isDiscount) {
            NvConnectionListener l = target();
            if (l != null) l.notifyDiscountPeriod(discountTime, isDiscount);
        }

        @Override
        public void notifyMouseMode(boolean relative) {
            NvConnectionListener l = target();
            if (l != null) l.notifyMouseMode(relative);
        }

        @Override
        public void notifyNetworkDelay(int delay) {
            NvConnectionListener l = target();
            if (l != null) l.notifyNetworkDelay(delay);
        }

        @Override
        public void notifyPoorNetworkConnection() {
            NvConnectionListener l = target();
            if (l != null) l.notifyPoorNetworkConnection();
        }
    }
}
