// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.observers;

import com.github.belralin.judonetworking.callbacks.DefaultCallback;

/**
 * A callback whose success sets the wrapper, through the transaction when one is given.
 */
public class ObservableWrapperCallback<T> extends DefaultCallback<T> {

    protected final ObservableWrapper<T> wrapper;
    protected final ObservableTransaction transaction;

    public ObservableWrapperCallback(ObservableWrapper<T> wrapper) {
        this(wrapper, null);
    }

    public ObservableWrapperCallback(ObservableWrapper<T> wrapper, ObservableTransaction transaction) {
        this.wrapper = wrapper;
        this.transaction = transaction;
    }

    @Override
    public void onSuccess(T result) {
        if (transaction != null) {
            wrapper.set(result, transaction);
        } else {
            wrapper.set(result);
        }
    }
}
