/*
 * Observer base whose callbacks do nothing until a subclass overrides them. onError prints the
 * stack trace and searches a CompositeException for an ApiException to hand to onApiException.
 */
package com.zallevio.souvenir.api;

import java.util.Iterator;
import java.util.List;

import rx.Observer;
import rx.exceptions.CompositeException;

public class SimpleObserver<T> implements Observer<T> {
    @Override public void onCompleted() {
    }

    @Override public void onError(Throwable e) {
        e.printStackTrace();

        if (e instanceof CompositeException) {
            List<Throwable> exceptions = ((CompositeException) e).getExceptions();
            Iterator<Throwable> iterator = exceptions.iterator();
            // Only the first ApiException in the list is reported. A plain, non-composite error
            // reaches no callback beyond the printed trace.
            while (iterator.hasNext()) {
                Throwable ex = iterator.next();
                if (ex instanceof ApiException) {
                    onApiException((ApiException) ex);
                    return;
                }
            }
        }
    }

    @Override public void onNext(T t) {
    }

    public void onApiException(ApiException e) {
    }
}
