// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.observers;

import com.github.belralin.judonetworking.callbacks.DefaultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a value and tells its observers (never of null). Used on the main thread. It is also a
 * callback whose success sets it.
 */
public class ObservableWrapper<T> extends DefaultCallback<T> {

    protected T object;
    protected long dataSetTime;
    protected final List<WrapObserver<T>> observers = new ArrayList<>();

    public T get() {
        return object;
    }

    public void set(T object) {
        set(object, true);
    }

    public void set(T object, boolean notify) {
        this.object = object;
        dataSetTime = System.currentTimeMillis();
        if (notify) {
            notifyObservers();
        }
    }

    public void set(T object, ObservableTransaction transaction) {
        transaction.add(this, object);
    }

    public long getDataSetTime() {
        return dataSetTime;
    }

    public void addObserver(WrapObserver<T> observer, boolean notifyNow) {
        observers.add(observer);
        if (notifyNow && object != null) {
            observer.update(object);
        }
    }

    public void deleteObserver(WrapObserver<T> observer) {
        observers.remove(observer);
    }

    public void notifyObservers() {
        if (object != null) {
            for (WrapObserver<T> observer : new ArrayList<>(observers)) {
                observer.update(object);
            }
        }
    }

    @Override
    public void onSuccess(T result) {
        set(result);
    }
}
