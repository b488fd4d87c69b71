/*
 * Fans each engine callback out to every remote ConnectionCallBack held in a shared
 * RemoteCallbackList. Every method follows one pattern: it begins a broadcast to snapshot the
 * registered listeners, calls the matching method on each item by index, then finishes the
 * broadcast. A RemoteException from one listener is printed and skipped, so the remaining
 * listeners still receive the event.
 */
package com.lornelia.cloudpcsdk.kf5lib.im.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.lornelia.cloudpcsdk.ConnectionCallBack;
import com.ixveLor.service.callback.MessageCallback;

/**
 * Forwards every engine callback to all registered remote listeners.
 */
public class ListenerBroadcaster implements MessageCallback {

    /**
     * The list is the one owned by MessageBinder and is stored by reference, so registrations made
     * through the binder after construction are seen by the next broadcast.
     */
    private final RemoteCallbackList<ConnectionCallBack> listeners;

    public ListenerBroadcaster(RemoteCallbackList<ConnectionCallBack> listeners) {
        this.listeners = listeners;

    }

    /**
     * Returns the number of listeners captured for this broadcast. Each call must be paired with
     * endBroadcast before another begins, because RemoteCallbackList allows only one active
     * broadcast at a time.
     */
    private int startBroadcast() {
        return listeners.beginBroadcast();
    }

    /**
     * Releases the snapshot taken by startBroadcast so that the next event can begin its own
     * broadcast.
     */
    private void endBroadcast() {
        listeners.finishBroadcast();
    }

    @Override
    public void onReady() {
        // With no registered listeners n is 0 and the loop body never runs, but the broadcast is
        // still begun and finished.
        int n = startBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    // An index is valid only between beginBroadcast and finishBroadcast. A client
                    // whose process has died surfaces here as a RemoteException, which is only logged.
                    listeners.getBroadcastItem(i).onReady();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            endBroadcast();
        }
    }

    @Override
    public void onStatus(String status) {
        int n = startBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    listeners.getBroadcastItem(i).onStatus(status);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            endBroadcast();
        }
    }

    @Override
    public void onNotify(String msg) {
        int n = startBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    listeners.getBroadcastItem(i).onNotify(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            endBroadcast();
        }
    }

    @Override
    public void onProgress(String msg) {
        int n = startBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    listeners.getBroadcastItem(i).onProgress(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            endBroadcast();
        }
    }

    @Override
    public void onFailed(String msg) {
        int n = startBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    listeners.getBroadcastItem(i).onFailed(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            endBroadcast();
        }
    }

    @Override
    public void onClosed(String msg) {
        int n = startBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    listeners.getBroadcastItem(i).onClosed(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            endBroadcast();
        }
    }

    @Override
    public void onData(String data) {
        int n = startBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    listeners.getBroadcastItem(i).onData(data);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            endBroadcast();
        }
    }

    @Override
    public void onState(String state) {
        int n = startBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    listeners.getBroadcastItem(i).onState(state);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            endBroadcast();
        }
    }

    @Override
    public void onInfo(String data) {
        int n = startBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    listeners.getBroadcastItem(i).onInfo(data);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            endBroadcast();
        }
    }

    @Override
    public void onWarning(String warning) {
        int n = startBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    listeners.getBroadcastItem(i).onWarning(warning);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            endBroadcast();
        }
    }

    /**
     * Uses the same begin, loop and finish pattern as the other callbacks, and forwards the
     * message string unchanged to each listener.
     */
    @Override
    public void onTerminated(String msg) {
        int n = startBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    listeners.getBroadcastItem(i).onTerminated(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            endBroadcast();
        }
    }
}
