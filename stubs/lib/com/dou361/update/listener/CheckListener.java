/*
 * Stand-in for the dou361 update library's check listener (no registry serves it), under plain
 * descriptive names: noUpdate() when no newer version exists, onCheckError(code, message) when the
 * check failed. Only a "checkupdate" check reports to it.
 */
package com.dou361.update.listener;

public abstract class CheckListener {
    public abstract void noUpdate();

    public abstract void onCheckError(int code, String message);
}
