/*
 * An InterruptedException tagged with a code naming which stream worker thread was interrupted.
 * Codes 1 to 7 form a range separate from NvConnException's, and no message is passed up, so
 * getMessage stays null.
 */
package com.lornelia.base.communication.nvstream.exception;

public class NvInterruptedException extends InterruptedException {

    private int errorCode;

    public NvInterruptedException(int errorCode) {
        this.errorCode = errorCode;
    }

    public static final int ERROR_CODE_AUDIO_STREAM_DECODE_THREAD = 1;

    public static final int ERROR_CODE_AUDIO_STREAM_UDP_PING_THREAD = 2;

    public static final int ERROR_CODE_CONTROL_STREAM_SEND_LOSS_STATE= 3;

    public static final int ERROR_CODE_CONTROL_STREAM_RESYNC_THREAD = 4;

    public static final int ERROR_CODE_CONTROL_STREAM_TEST_NETWORK_DELAY_THREAD = 5;

    public static final int ERROR_CODE_INPUT_STREAM_THREAD = 6;

    public static final int ERROR_CODE_VIDEO_UDP_PING_THREAD = 7;

    public int getErrorCode() {
        return errorCode;
    }
}
