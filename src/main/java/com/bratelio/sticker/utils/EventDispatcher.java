package com.bratelio.sticker.utils;

import java.util.LinkedList;
import java.util.List;

import events.Event;
import events.EventListener;
import events.EventSource;

public class EventDispatcher implements EventSource {
    private final List listeners = new LinkedList<>();

    @Override
    public void addListener(EventListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }

    }

    /**
     * Listeners run on the caller's thread in registration order while the list lock is held. An
     * addListener call from another thread waits until dispatch finishes.
     */
    public synchronized void notifyListeners(Event event) {
        synchronized (this.listeners) {
            for (EventListener l : (List<EventListener>) this.listeners) {
                l.onEvent(event);
            }
        }

    }
}
