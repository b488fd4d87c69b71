package com.lornelia.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the open activities of the app in the order they were created.
 */
public class ActivityMgr {

    private final List<Activity> mActivities = new ArrayList<>();

    private static final class ActivityMgrHolder {
        private static final ActivityMgr INSTANCE = new ActivityMgr();
    }

    private ActivityMgr() {
    }

    public static ActivityMgr getInstance() {
        return ActivityMgrHolder.INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    /**
     * Drops every activity of the given class from the list and finishes those still running.
     */
    public synchronized void finishActivity(Class<?> cls) {
        Iterator<Activity> iterator = mActivities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass().equals(cls)) {
                iterator.remove();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }
}
