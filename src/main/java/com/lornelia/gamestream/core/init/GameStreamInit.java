/*
 * Runs the SDK's setup in a fixed sequence from one Context: app info first, then preferences and
 * the game config loaded from them, then the HTTP client, the toast helper and the identity
 * manager. Nothing is returned, and each step is a static or getInstance() call given the same
 * context.
 */
package com.lornelia.gamestream.core.init;

import android.content.Context;

import com.lornelia.base.communication.http.okhttp.OkHttpManager;
import com.lornelia.base.components.AppInfo;
import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.computers.IdentityManager;
import com.lornelia.gamestream.core.utils.ToastUtil;

/**
 * 串流sdk初始化，初始化一些配置
 */
public class GameStreamInit {

    /***
     * 初始化串流配置 必须在这里初始化
     * SharedPreferences 必须在 loadGameConfig() 之前初始化
     * @param context 上下文 建议使用ApplicationContext
     */
    public static void init(Context context) {
        AppInfo.obtainAppInfo(context);
        SPController.getInstance().init(context);
        SPController.getInstance().loadGameConfig();
        OkHttpManager.getInstance().init(context);
        ToastUtil.getInstance().init(context);
        IdentityManager.init(context);
    }

}
