// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.observers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values for several wrappers, set together by commit: all are set first, then all notify.
 */
public class ObservableTransaction {

    protected final Map<ObservableWrapper<Object>, Object> values = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    <T> void add(ObservableWrapper<T> wrapper, T value) {
        values.put((ObservableWrapper<Object>) wrapper, value);
    }

    public void commit() {
        for (Map.Entry<ObservableWrapper<Object>, Object> entry : values.entrySet()) {
            entry.getKey().set(entry.getValue(), false);
        }
        for (ObservableWrapper<Object> wrapper : values.keySet()) {
            wrapper.notifyObservers();
        }
    }
}
