/*
 * Stand-in for ShareSDK's Platform (a third-party sign-in service, not rebuilt; no registry serves
 * it): showUser "signs in" with the user id configured for this platform in the system property
 * sharesdk.<NAME>.userId and reports onComplete on a background thread, as the real service does.
 * Without that setting the platform's client app counts as not installed and onError reports it.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public static final int ACTION_USER_INFOR = 8;

    public abstract String getName();

    /** The exception this platform reports when its client app is missing. */
    protected abstract Throwable clientMissing();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.userId = null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    public void showUser(String account) {
        final String userId = System.getProperty("sharesdk." + getName() + ".userId");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (userId == null) {
                    listener.onError(Platform.this, ACTION_USER_INFOR, clientMissing());
                } else {
                    db.userId = userId;
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
                }
            }
        }, "sharesdk-" + getName()).start();
    }
}
