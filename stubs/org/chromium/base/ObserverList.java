// Stand-in for Chromium's org.chromium.base.ObserverList (Chromium is the browser host this app is
// built on and is not in the tree).
package org.chromium.base;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObserverList<E> implements Iterable<E> {
    private final CopyOnWriteArrayList<E> mObservers = new CopyOnWriteArrayList<>();

    /** Adds the observer once; returns false if it was null or already there. */
    public boolean addObserver(E obs) {
        return obs != null && mObservers.addIfAbsent(obs);
    }

    public boolean removeObserver(E obs) {
        return mObservers.remove(obs);
    }

    /** Iterates over a snapshot, so observers may add or remove themselves while notified. */
    @Override
    public Iterator<E> iterator() {
        return mObservers.iterator();
    }
}
