/*
 * Lazily created singleton that keeps open activities in an ArrayList in the order they were
 * added. BaseActivity adds itself in onCreate and removes itself in onDestroy, and adding an
 * activity already present is ignored. finishAll and finishActivity only call finish, so entries
 * are removed as each activity is destroyed. getActivities returns the live list itself.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.util;

import android.app.Activity;

import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理Activity的类从0开始记录(activities.size):0-->end
 */
public class ActivityStack {
    private static ActivityStack instance;
    private List<Activity> activities = new ArrayList<Activity>();

    private ActivityStack() {

    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 将Activity加入到集合
     *
     * @param activity 当前的Activity
     */
    public void addActivity(Activity activity) {
        if (!containsActivity(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 根据Activity名关闭Activity
     */
    public void finishActivity(String name) {

        // Every entry must be a BaseActivity, or the cast throws. The scan stops at the first null
        // entry, and every entry with a matching name is finished.
        for (Activity activity : activities) {
            if (activity == null) {
                break;
            }
            BaseActivity baseActivity = (BaseActivity) activity;
            if (baseActivity.ActName.equals(name)) {
                baseActivity.finish();
                LogUtil.log("ming", "closed:" + name);
            }
        }
    }

    public List<Activity> getActivities() {
        return activities;
    }

    /**
     * 将Activity从集合中移除
     */
    public void removeActivity(Activity activity) {
        if (containsActivity(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * 关闭所有打开的Activity
     */
    public void finishAll() {
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public boolean containsActivity(Activity activity) {
        return activities.contains(activity);
    }
}
