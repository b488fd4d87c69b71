/*
 * Defines the connection-failure exception for the stream layer: an IOException that carries a
 * numeric code and a display message chosen when it is built. The three-argument constructor does
 * all the work, and the shorter ones pass empty strings into it. When an app context is available,
 * a code that has a string-resource branch replaces the caller's message with that resource.
 * Without a context, the message is just the code. getMessage then returns this stored text
 * instead of anything held by IOException.
 */
package com.lornelia.base.communication.nvstream.exception;

import android.text.TextUtils;

import com.lornelia.base.components.AppInfo;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.utils.CommonUtils;

import java.io.IOException;

public class NvConnException extends IOException {

    private int mErrorCode = 0;
    private String mErrorMessage = "";

    /**
     * Starts with an empty message, so a code with no resource branch ends up with an empty
     * message when a context exists.
     */
    public NvConnException(int errorCode) {
        this("", errorCode, "");
    }

    public NvConnException(String extraError, int errorCode) {
        this(extraError, errorCode, "");
    }

    /**
     * The message is resolved in this order: the caller's text, then the resource string for a
     * mapped code, then the develop-mode suffix. For example, code 104 with a context gives the
     * packet-too-large resource, while code 501 keeps errorMessage because it has no branch. With
     * no context, code 104 gives "Code: 104".
     */
    public NvConnException(String errorMessage, int errorCode, String developMsg) {
        mErrorMessage = errorMessage == null ? "" : errorMessage;
        mErrorCode = errorCode;
        if (AppInfo.getContext() != null) {
            if(NV_CONN_EXCEPTION_UNABLE_CREATE_ENET_CLIENT == errorCode) {
                mErrorMessage = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_unable_create_enet_client);
            }else if(NV_CONN_EXCEPTION_UNABLE_TO_CONNECT_TO_UDP_PORT == errorCode) {
                // Only this code adds extra text: a line break, the CommonUtils.getDate() result
                // at construction time, and a trailing space.
                mErrorMessage = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_unable_to_connection_udp_port)+"\n"+CommonUtils.getDate()+" ";
            }else if(NV_CONN_EXCEPTION_ENET_CONNECTION_FAILED == errorCode) {
                mErrorMessage = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_enet_connection_failed);
            }else if(NV_CONN_EXCEPTION_RECEIVE_ENET_PACKET_TOO_LARGE == errorCode) {
                mErrorMessage = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_receive_enet_packet_too_large);
            }else if(NV_CONN_EXCEPTION_FAILED_TO_RECEIVE_ENET_PACKET == errorCode) {
                mErrorMessage = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_failed_to_recieve_enet_packet);
            }else if(NV_CONN_EXCEPTION_FAILED_TO_SEND_ENET_PACKET == errorCode) {
                mErrorMessage = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_failed_to_send_enet_packet);
            }else if(NV_CONN_EXCEPTION_VERIFICATION_FAILED == errorCode) {
                mErrorMessage = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_verification_failed);
            }else if(NV_CONN_VIDEO_DECODER_FAILED_TO_INITIALIZE == errorCode) {
                mErrorMessage = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_video_decoder_failed_to_initialize_tip);
            }else if(NV_CONN_AUDIO_STREAM_RECEIVE == errorCode) {
                mErrorMessage = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_audio_recive_failed);
            }else if(NV_CONN_VIDEO_STREAM_RECEIVE == errorCode) {
                mErrorMessage = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_video_recive_failed);
            }

        }else{
            // Replaces any caller text, even for codes that have no resource branch.
            mErrorMessage="Code: "+errorCode;
        }
        // The suffix is appended with no separator, so "Code: 104" plus "abc" reads "Code:
        // 104abc".
        if(AppInfo.isDevelopMode() && !TextUtils.isEmpty(developMsg)) {
            mErrorMessage += developMsg;
        }
    }

    // nv conn exception code
    public static final int NV_CONN_EXCEPTION_UNABLE_CREATE_ENET_CLIENT = 101;
    /**
     * Codes 402, 501 to 503, 601 and 702 below have no branch in the constructor, so the caller's
     * message is kept for them.
     */
    public static final int NV_CONN_EXCEPTION_UNABLE_TO_CONNECT_TO_UDP_PORT = 102;
    public static final int NV_CONN_EXCEPTION_ENET_CONNECTION_FAILED = 103;
    public static final int NV_CONN_EXCEPTION_RECEIVE_ENET_PACKET_TOO_LARGE = 104;
    public static final int NV_CONN_EXCEPTION_FAILED_TO_RECEIVE_ENET_PACKET = 105;
    public static final int NV_CONN_EXCEPTION_FAILED_TO_SEND_ENET_PACKET = 106;
    public static final int NV_CONN_EXCEPTION_VERIFICATION_FAILED = 201;
    public static final int NV_CONN_VIDEO_DECODER_FAILED_TO_INITIALIZE = 301;
    public static final int NV_CONN_AUDIO_STREAM_RECEIVE = 401;
    public static final int NV_CONN_AUDIO_STREAM_SEND = 402;
    public static final int NV_CONN_CONTROL_STREAM_SEND_LOSS_STATE = 501;
    public static final int NV_CONN_CONTROL_STREAM_RESYNC = 502;
    public static final int NV_CONN_CONTROL_STREAM_TEST_NETWORK_DELAY = 503;
    public static final int NV_CONN_INPUT_STREAM_SEND = 601;
    public static final int NV_CONN_VIDEO_STREAM_RECEIVE = 701;
    public static final int NV_CONN_VIDEO_STREAM_SEND = 702;

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Used instead of the superclass message, which these constructors never set; Throwable's
     * getLocalizedMessage and toString read through this method.
     */
    @Override
    public String getMessage() {
        return mErrorMessage;
    }
}
