package com.lornelia.base;

import android.os.Bundle;

/**
 * A presenter that follows the lifecycle of the activity it belongs to.
 */
public interface IActivityPresenter {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onStop();

    void onPause();

    void onDestory();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);
}
