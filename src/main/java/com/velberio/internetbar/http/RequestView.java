/*
 * Screen contract the request callbacks use for loading, errors and context.
 */
package com.velberio.internetbar.http;

import android.app.Activity;

public interface RequestView {
    void onError(Throwable throwable);

    void showLoading();

    void hideLoading();

    Activity getHostActivity();
}
