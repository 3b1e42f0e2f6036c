// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.callbacks;

import com.github.belralin.judonetworking.AsyncResult;
import com.github.belralin.judonetworking.CacheInfo;
import com.github.belralin.judonetworking.exceptions.JudoException;

/**
 * Result of an async call, all on the main thread: onStart, then onSuccess or onError, then
 * onFinish.
 */
public interface Callback<T> {

    void onStart(CacheInfo cacheInfo, AsyncResult asyncResult);

    void onSuccess(T result);

    void onError(JudoException e);

    void onProgress(int progress);

    void onFinish();
}
