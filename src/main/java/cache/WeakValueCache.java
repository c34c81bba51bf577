/*
 * Maps long ids to values held through weak references, so an entry reads as null once its value
 * has been garbage-collected. Locked methods take the ReentrantLock around each map access. The
 * NoLock and peek variants touch the map directly, so a caller should bracket them with lock and
 * unlock. Interface keys are cast to Long, so any other key type throws ClassCastException.
 */
package cache;

import collection.LongKeyMap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Cache keyed by long ids that holds its values through weak references.
 */
public class WeakValueCache implements Cache {

    private final LongKeyMap mapStore;
    private final ReentrantLock mutex;

    public WeakValueCache() {
        mapStore = new LongKeyMap();
        mutex = new ReentrantLock();
    }

    @Override
    public void remove(Object key) {
        removeValue((Long) key);
    }

    @Override
    public void remove(Iterable keys) {
        mutex.lock();
        try {
            // Each key is cast to Long while the loop iterates, so a non-Long element throws. The
            // finally block still releases the lock.
            for (Long iSSID : (Iterable<Long>) keys) {
                mapStore.remove(iSSID);
            }
        } finally {
            mutex.unlock();
        }
    }

    public boolean removeIfMatch(Long iSSID, Object value) {
        mutex.lock();
        try {
            // Compares by identity, and a null value never matches. A collected referent reads as
            // null, so detach then returns false. Because the lock is reentrant, removeValue can
            // lock again while this lock is held.
            if (getValue(iSSID) != value || value == null) return false;
            removeValue(iSSID);
            return true;
        } finally {
            mutex.unlock();
        }
    }

    @Override
    public Object get(Object key) {
        return getValue((Long) key);
    }

    @Override
    public Object getNoLock(Object key) {
        return getValueUnlocked((Long) key);
    }

    public Object getValue(Long iSSID) {
        return getValueLocked(iSSID);
    }

    public Object getValueLocked(long iSSID) {
        mutex.lock();
        Reference r;
        try {
            // Only the map lookup runs under the lock. The reference is dereferenced after
            // release, which is harmless because the referent can vanish at any time anyway.
            r = (Reference) mapStore.get(iSSID);
        } finally {
            mutex.unlock();
        }
        // Returns null both for a missing key and for a value that has been collected.
        return r == null ? null : r.get();
    }

    @Override
    public void lock() {
        mutex.lock();
    }

    public Object getValueUnlocked(Long iSSID) {
        return peekValue(iSSID);
    }

    public Object peekValue(long iSSID) {
        // Takes no lock, so the caller should hold it through lock.
        Reference r = (Reference) mapStore.get(iSSID);
        return r == null ? null : r.get();
    }

    @Override
    public boolean detach(Object key, Object value) {
        return removeIfMatch((Long) key, value);
    }

    @Override
    public void clear() {
        mutex.lock();
        try {
            mapStore.clear();
        } finally {
            mutex.unlock();
        }
    }

    public void putValue(Long iSSID, Object value) {
        putValueLocked(iSSID, value);
    }

    public void putValueLocked(long iSSID, Object value) {
        mutex.lock();
        try {
            // Each put wraps the value in a new WeakReference and replaces any earlier entry. The
            // cache alone does not keep the value alive.
            mapStore.put(iSSID, new WeakReference<Object>(value));
        } finally {
            mutex.unlock();
        }
    }

    @Override
    public void put(Object key, Object value) {
        putValue((Long) key, value);
    }

    @Override
    public void putNoLock(Object key, Object value) {
        putValueUnlocked((Long) key, value);
    }

    public void putValueNoLock(long iSSID, Object value) {
        mapStore.put(iSSID, new WeakReference<Object>(value));
    }

    public void putValueUnlocked(Long iSSID, Object value) {
        putValueNoLock(iSSID, value);
    }

    public void removeValue(Long iSSID) {
        mutex.lock();
        try {
            mapStore.remove(iSSID);
        } finally {
            mutex.unlock();
        }
    }

    @Override
    public void reserveRoom(int i) {
        // Resizing runs under the lock, like other access to the map.
        mutex.lock();
        try {
            mapStore.reserveRoom(i);
        } finally {
            mutex.unlock();
        }
    }

    @Override
    public void unlock() {
        // Must pair with an earlier lock by the same thread. ReentrantLock throws
        // IllegalMonitorStateException otherwise.
        mutex.unlock();
    }

}
