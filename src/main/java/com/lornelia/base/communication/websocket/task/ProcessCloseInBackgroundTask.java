/*
 * Runs a listener's close handling for one integer code on a worker thread and hands the resulting
 * map back to the same listener. AsyncTask fixes the order: onPreNotify(1) on the main thread,
 * onNotifyClseInBackground(code) in the background, then onNotifyAllObserver(1, values) on the
 * main thread.
 */
package com.lornelia.base.communication.websocket.task;

import android.os.AsyncTask;

import java.util.HashMap;

public class ProcessCloseInBackgroundTask extends AsyncTask<Integer, Integer, HashMap<String, Object>> {

    public interface OnProcessCloseInBackgroundListener {
        public void onPreNotify(int msgFlag);

        public void onNotifyAllObserver(int msgFlag, HashMap<String, Object> values);

        public HashMap<String, Object> onNotifyClseInBackground(int code);
    }

    private OnProcessCloseInBackgroundListener mListener;

    public ProcessCloseInBackgroundTask(OnProcessCloseInBackgroundListener listener) {
        super();
        mListener = listener;
    }

    @Override
    protected HashMap<String, Object> doInBackground(Integer... params) {
        if (mListener != null) {
            // Only params[0] is read, so execute() needs at least one code; with no listener the
            // task returns null and sends no notifications.
            return mListener.onNotifyClseInBackground(params[0]);
        }
        return null;
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> values) {
        super.onPostExecute(values);
        if (mListener != null) {
            mListener.onNotifyAllObserver(1, values);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null) {
            mListener.onPreNotify(1);
        }
    }

}
