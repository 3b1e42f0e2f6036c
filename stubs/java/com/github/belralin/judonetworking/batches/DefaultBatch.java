// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.batches;

import com.github.belralin.judonetworking.AsyncResult;
import com.github.belralin.judonetworking.exceptions.JudoException;

/**
 * A group of async calls (see Endpoint.callInBatch): run(api) makes them; onProgress reports the
 * share finished, then onSuccess gets every result in call order, or onError the first error, then
 * onFinish. All but run are called on the main thread.
 */
public abstract class DefaultBatch<T> {

    public void onStart(AsyncResult asyncResult) {
    }

    public abstract void run(T api);

    public void onProgress(int progress) {
    }

    public void onSuccess(Object[] results) {
    }

    public void onError(JudoException e) {
    }

    public void onFinish() {
    }
}
