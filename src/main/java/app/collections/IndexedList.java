/*
 * Abstract list that routes List's size() and remove(int) to the abstract itemCount and
 * removeItemAt that subclasses implement.
 */
package app.collections;

import java.util.AbstractList;
import java.util.List;

import markers.SizedCollection;

public abstract class IndexedList extends AbstractList implements List, SizedCollection {
    protected IndexedList() {
    }

    public abstract int itemCount();

    public abstract Object removeItemAt(int i);

    /**
     * Final, so subclasses report size only through itemCount.
     */
    @Override
    public final int size() {
        return itemCount();
    }

    @Override
    public final Object remove(int index) {
        return removeItemAt(index);
    }
}
