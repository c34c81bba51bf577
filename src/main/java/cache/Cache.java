/*
 * Declares a key-value cache with locking and NoLock accessors, plus lock and unlock for holding
 * the lock across several calls.
 */
package cache;

public interface Cache {
  public void clear();
  public boolean detach(Object key, Object value);
  public Object get(Object key);
  public Object getNoLock(Object key);
  public void lock();
  public void put(Object key, Object value);
  public void putNoLock(Object key, Object value);
  public void remove(Iterable keys);
  public void remove(Object key);
  public void reserveRoom(int size);
  public void unlock();
}
