/*
 * Named events with handlers (on, once, off, emit): the socket.io client's Emitter, whose handler type is
 * EventHandler here.
 */
package com.ixveLor.socket.events;

import io.socket.emitter.Emitter;

public class EventBus extends Emitter {

    public interface EventHandler extends Emitter.Listener {
    }
}
