/*
 * Registers a handler on an EventBus for one event and returns an Unbinder that removes that same
 * handler from that event.
 */
package com.ixveLor.socket;

import com.ixveLor.socket.events.EventBus;

public class ListenerBinding {

    public static Unbinder bind(final EventBus bus, final String event, final EventBus.EventHandler handler) {
        bus.on(event, handler);

        return new Unbinder() {
            @Override
            public void unbind() {
                bus.off(event, handler);
            }
        };
    }

    public interface Unbinder {
        void unbind();
    }
}
