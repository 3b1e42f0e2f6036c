/*
 * Tracks an asynchronous request's state, allows cancelling it, and exposes response headers.
 */
package com.github.belralin.judonetworking;

import java.util.List;
import java.util.Map;

public interface AsyncResult {

    boolean isDone();

    boolean isRunning();

    void cancel();

    boolean isCancelled();

    Map<String, List<String>> getHeaders();

}
