/*
 * Callbacks a subscriber receives: a Disposable on subscription, then items, an error or
 * completion.
 */
package rx.core;

import io.reactivex.disposables.Disposable;

public interface Observer {

    void onSubscribe(Disposable subscriber);

    void onNext(Object content);

    void onError(Throwable error);

    void onComplete();
}
