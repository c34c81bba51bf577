/*
 * Source that accepts an Observer and delivers its events to it.
 */
package rx.core;

public interface ObservableSource {

    void subscribe(Observer observer);
}
