// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.logs;

import com.github.belralin.judonetworking.Request;
import com.github.belralin.judonetworking.exceptions.JudoException;

/**
 * Told of every failed call of its endpoint, on the main thread.
 */
public interface ErrorLogger {
    void onError(JudoException e, Request request);
}
