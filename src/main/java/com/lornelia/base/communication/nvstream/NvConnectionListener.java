/*
 * Callbacks of one stream connection (InputChannel): the start stages, the start itself, its end,
 * and the notices the stream host sends during a session. They arrive on the connection's own
 * threads, never on the UI thread.
 */
package com.lornelia.base.communication.nvstream;

public interface NvConnectionListener {

    /**
     * The start stages in the order InputChannel runs them; INPUT_START is the last one.
     */
    enum Stage {
        CONTROL_START("control"),
        VIDEO_START("video"),
        AUDIO_START("audio"),
        NETWORK_DELAY_START("network delay"),
        INPUT_START("input");

        private final String name;

        Stage(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    void stageStarting(Stage stage);

    void stageComplete(Stage stage);

    void stageFailed(Stage stage, String message);

    void connectionStarted();

    void connectionTerminated(Exception e);

    void displayMessage(String message);

    void displayTransientMessage(String message);

    /**
     * Server notice: type 1 session ending (value in seconds), 2 recharge, 3 consumption, 4 balance.
     */
    void notifyMessage(int msgType, int msgValue);

    void notifyDiscountPeriod(String discountTime, boolean isDiscount);

    void notifyMouseMode(boolean relative);

    void notifyNetworkDelay(int delay);

    void notifyPoorNetworkConnection();
}
