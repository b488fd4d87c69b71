/*
 * Callback interface that receives an event's variable arguments.
 */
package com.ixveLor.socket;

public interface EventListener {
    void onEvent(Object... args);
}
