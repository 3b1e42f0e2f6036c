// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.observers;

public interface WrapObserver<T> {
    void update(T data);
}
