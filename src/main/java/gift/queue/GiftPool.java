/*
 * Pending gifts are grouped into per-key lists kept in insertion order. add merges a gift into an
 * entry with the same key and type, and poll takes the head of the first non-empty list.
 */
package gift.queue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GiftPool {
  private Map queues = new LinkedHashMap();

  /**
   * Empty lists are removed only here, so after the last gift is polled, isEmpty stays false until
   * the next poll prunes that list.
   */
  private List firstNonEmpty() {
    Iterator<String> keys = ((Set<String>) queues.keySet()).iterator();
    while (keys.hasNext()) {
      String key = keys.next();
      if (queues.get(key) != null && ((List) queues.get(key)).size() > 0) {
        return (List) queues.get(key);
      } else {
        // empty queues are dropped through the iterator so the loop can go on
        keys.remove();
      }
    }
    return null;
  }

  public synchronized void add(GiftModel model) {
    List subQueue = getByKey(model.getKey());
    if (subQueue != null) {
      for (GiftModel element : (List<GiftModel>)subQueue) {
        // The type match is null-safe, so two null types merge. A merge adds the count and skips
        // queuing the new model.
        if (element.getType() == null ? model.getType() == null : element.getType().equals(model.getType())) {
          element.addCount(model.getCount());
          return;
        }
      }
      subQueue.add(model);
    } else {
      List list = new ArrayList();
      list.add(model);
      queues.put(model.getKey(), list);
    }
  }

  public List getByKey(String key) {
    return (List) queues.get(key);
  }

  public boolean isEmpty() {
    return queues.isEmpty();
  }

  public synchronized GiftModel poll() {
    if (queues.size() > 0) {
      List subQueue = firstNonEmpty();
      if (subQueue != null && subQueue.size() > 0) {
        return (GiftModel) subQueue.remove(0);
      } else {
        return null;
      }
    } else {
      return null;
    }
  }
}
