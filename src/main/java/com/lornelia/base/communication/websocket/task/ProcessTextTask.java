/*
 * Passes one text frame to a listener for parsing on a worker thread and delivers the parsed map
 * back through that listener. AsyncTask fixes the order: onPreNotify(2) on the main thread,
 * onPreProcessMessage in the background, then onNotifyAllObserver(2, result) on the main thread.
 */
package com.lornelia.base.communication.websocket.task;

import android.os.AsyncTask;

import java.util.HashMap;

public class ProcessTextTask extends
        AsyncTask<String, Integer, HashMap<String, Object>> {

    public interface OnProcessTextTaskListener {
        public void onPreNotify(int messageFlag);

        public void onNotifyAllObserver(int messageFlag, HashMap<String, Object> values);

        public HashMap<String, Object> onPreProcessMessage(String rawFrame);
    }

    private OnProcessTextTaskListener mListener;

    public ProcessTextTask(OnProcessTextTaskListener listener) {
        super();
        mListener = listener;
    }

    @Override
    protected HashMap<String, Object> doInBackground(String... params) {
        HashMap<String, Object> retMessages = null;
        if (mListener != null) {
            // Only the first string is used, so execute() needs at least one argument; a null
            // listener gives a null result and skips both notifications.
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
            mListener.onPreNotify(2);
        }
    }

}
