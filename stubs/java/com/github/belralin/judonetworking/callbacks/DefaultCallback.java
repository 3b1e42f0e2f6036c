// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.callbacks;

import com.github.belralin.judonetworking.AsyncResult;
import com.github.belralin.judonetworking.CacheInfo;
import com.github.belralin.judonetworking.exceptions.JudoException;

public class DefaultCallback<T> implements Callback<T> {

    @Override
    public void onStart(CacheInfo cacheInfo, AsyncResult asyncResult) {
    }

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(JudoException e) {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onFinish() {
    }
}
