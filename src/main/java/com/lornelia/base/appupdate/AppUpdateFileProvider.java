package com.lornelia.base.appupdate;

import android.support.v4.content.FileProvider;

/**
    Extended FileProvider
 **/
public class AppUpdateFileProvider extends FileProvider {
}
