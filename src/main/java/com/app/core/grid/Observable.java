/*
 * Keeps a lazily created listener list and calls each listener's onChanged when notifyListeners
 * runs. It iterates over a copy, so listeners can change the list meanwhile. beginUpdate and
 * endUpdate nest through lockDepth.
 */
package com.app.core.grid;

import java.util.ArrayList;
import java.util.NoSuchElementException;

public abstract class Observable {
    private transient ArrayList<Listener> listeners;
    transient int lockDepth;

    public final synchronized void addListener(Listener l) {
        ensureListeners();
        listeners.add(l);
    }

    public final synchronized void removeListener(Listener l) {
        ensureListeners();
        listeners.remove(l);
    }

    public final synchronized void notifyListeners() {
        ensureListeners();
        // While any update batch is open, notifications are dropped rather than queued, so a batch
        // should end with endUpdate(true) to report once.
        if (lockDepth != 0) return;
        try {
            // a copy: a listener may add or remove listeners while it is notified
            for (Listener l : new ArrayList<Listener>(listeners)) {
                l.onChanged();
            }
        } catch (NoSuchElementException e) {
        }
    }

    public final synchronized void beginUpdate() {
        lockDepth++;
    }

    public final synchronized void endUpdate(boolean notify) {
        lockDepth--;
        if (notify) {
            notifyListeners();
        }
    }

    private synchronized void ensureListeners() {
        if (listeners == null) {
            lockDepth = 0;
            listeners = new ArrayList<Listener>();
        }
    }
}
