/*
 * Acts as a memory-trim registry: it keeps the registered MemoryTrimmable objects in a list and
 * hands each trim type to all of them. Registering, unregistering and notifying all lock the same
 * list.
 */
package com.bratelio.sticker.utils;

import java.util.LinkedList;
import java.util.List;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;

public class EventDispatcher implements MemoryTrimmableRegistry {
    /**
     * The list is raw-typed and is itself the lock for every method here.
     */
    private final List listeners = new LinkedList<>();

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }

    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Listeners are trimmed in order of registration. A trim callback must not register or
     * unregister on this dispatcher, because that thread already holds the lock and the LinkedList
     * iterator would fail.
     */
    public synchronized void notifyListeners(MemoryTrimType event) {
        synchronized (this.listeners) {
            for (MemoryTrimmable l : (List<MemoryTrimmable>) this.listeners) {
                l.trim(event);
            }
        }

    }
}
