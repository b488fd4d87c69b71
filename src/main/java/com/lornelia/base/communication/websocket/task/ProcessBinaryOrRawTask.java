/*
 * Hands one binary frame to a listener for parsing on a worker thread and reports the parsed map
 * back through the same listener. AsyncTask fixes the order: onPpreNotify(2) runs on the main
 * thread first, then onPreProcessMessage in the background, then onNotifyAllObserver(2, result) on
 * the main thread.
 */
package com.lornelia.base.communication.websocket.task;

import android.os.AsyncTask;

import okio.ByteString;

import java.util.HashMap;

public class ProcessBinaryOrRawTask extends
        AsyncTask<ByteString, Integer, HashMap<String, Object>> {

    public interface OnProcessBinaryOrRawListener {
        public void onPpreNotify(int messageFlag);

        public void onNotifyAllObserver(int messageFlag, HashMap<String, Object> messages);

        public HashMap<String, Object> onPreProcessMessage(ByteString rawFrame);
    }

    private OnProcessBinaryOrRawListener mListener;

    public ProcessBinaryOrRawTask(OnProcessBinaryOrRawListener listener) {
        super();
        mListener = listener;
    }

    @Override
    protected HashMap<String, Object> doInBackground(ByteString... params) {
        HashMap<String, Object> retMessages = null;
        if (mListener != null) {
            // Only the first argument is read, so execute() with no arguments throws here; with no
            // listener the task yields null and makes no callbacks at all.
            retMessages = mListener.onPreProcessMessage(params[0]);
        }
        return retMessages;
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> result) {
        super.onPostExecute(result);
        if (mListener != null) {
            mListener.onNotifyAllObserver(2, result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null) {
            mListener.onPpreNotify(2);
        }
    }

}
