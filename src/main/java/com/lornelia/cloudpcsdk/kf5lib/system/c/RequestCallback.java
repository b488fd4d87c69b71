/*
 * Answer of one help-desk request: onSuccess(body) when the platform answered, onFailure(error)
 * when it could not be reached.
 */
package com.lornelia.cloudpcsdk.kf5lib.system.c;

public interface RequestCallback {
    void onSuccess(String result);

    void onFailure(String error);
}
