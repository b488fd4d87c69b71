package com.lornelia.base.app;

import android.app.Application;

/**
 * Application基类
 */

public class BaseApplication extends Application {

}
