/*
 * Runs an API call on a new thread and delivers its results on the Android main thread. Any reply
 * whose error code is not 0 becomes an ApiException.
 */
package com.zallevio.souvenir.api;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RxHelper {
    public static <T extends ApiResponse> Observable<T> observe(Observable<T> observable) {
        return observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<T, T>() {
                    @Override public T call(T response) {
                        if (response.error != 0) //if error != 0 means wrong
                            throw new ApiException(response.error);
                        return response;
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    // Every error, including the ApiException thrown in map, is wrapped in a new
                    // ApiException with code -1 and rethrown. RxJava 1 then passes the original
                    // and the wrapper together to onError as a CompositeException, with the
                    // original first; SimpleObserver unpacks this.
                    @Override public void call(Throwable throwable) {
                        ApiException apiException = new ApiException(throwable);
                        apiException.errorCode = -1;
                        throw apiException;
                    }
                });
    }
}
