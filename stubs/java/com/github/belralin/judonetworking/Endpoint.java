// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking;

import android.os.Handler;
import android.os.Looper;

import com.github.belralin.judonetworking.batches.DefaultBatch;
import com.github.belralin.judonetworking.controllers.json.simple.JsonSimpleRestController;
import com.github.belralin.judonetworking.exceptions.JudoException;
import com.github.belralin.judonetworking.logs.ErrorLogger;
import com.github.belralin.judonetworking.transports.HttpTransportLayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One server: its URL, timeouts, error loggers and memory cache, and the api proxies that call it
 * (see Request for how a call is made).
 */
public class Endpoint {

    public enum CacheMode {
        NORMAL,
        /**
         * The cache keeps and hands out copies (serialized and read back), so callers may change
         * what they get.
         */
        CLONE
    }

    /**
     * Calls whose request is being sent. A test waits for the app's calls by idling the main
     * looper until this is 0 and the looper is idle.
     */
    static final AtomicInteger RUNNING = new AtomicInteger();

    protected final JsonSimpleRestController controller;
    protected final HttpTransportLayer transport;
    protected final String url;
    protected final List<ErrorLogger> errorLoggers = new CopyOnWriteArrayList<>();
    protected final MemoryCache memoryCache = new MemoryCache();
    protected final Map<String, Request> singleCalls = new HashMap<>();
    protected boolean cacheEnabled;
    protected CacheMode cacheMode = CacheMode.NORMAL;
    protected int connectTimeout = 15000;
    protected int readTimeout = 30000;

    public Endpoint(JsonSimpleRestController controller, HttpTransportLayer transport, String url) {
        this.controller = controller;
        this.transport = transport;
        this.url = url;
    }

    public static int getRunningCalls() {
        return RUNNING.get();
    }

    /**
     * The flags are ignored in this stub, so setting them logs nothing more, whereas
     * judonetworking uses these flags to choose which details of its requests and responses it
     * writes to the log.
     */
    public void setDebugFlags(int flags) {
    }

    public void addErrorLogger(ErrorLogger logger) {
        errorLoggers.add(logger);
    }

    public void removeErrorLogger(ErrorLogger logger) {
        errorLoggers.remove(logger);
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    public void setTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }

    public <T> T getService(Class<T> api) {
        return service(api, null);
    }

    /**
     * Calls batch.onStart, then batch.run with a proxy whose calls all belong to the batch; see
     * DefaultBatch for the rest.
     */
    public <T> AsyncResult callInBatch(Class<T> api, final DefaultBatch<T> batch) {
        final BatchCall call = new BatchCall(batch);
        post(new Runnable() {
            @Override
            public void run() {
                if (!call.cancelled) {
                    batch.onStart(call);
                }
            }
        });
        batch.run(service(api, call));
        call.results = new Object[call.calls.size()];
        return call;
    }

    @SuppressWarnings("unchecked")
    protected <T> T service(final Class<T> api, final BatchCall batch) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return new Request(Endpoint.this, api, method, args == null ? new Object[0] : args, batch).call();
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    void logError(JudoException e, Request request) {
        for (ErrorLogger logger : errorLoggers) {
            logger.onError(e, request);
        }
    }

    /**
     * In CLONE mode a copy made by serializing (the models are Serializable), else o itself.
     */
    Object copy(Object o) {
        if (cacheMode != CacheMode.CLONE || o == null) {
            return o;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True when an equal call is running: request then waits for its result.
     */
    synchronized boolean joinSingleCall(Request request) {
        Request first = singleCalls.get(request.key);
        if (first == null) {
            singleCalls.put(request.key, request);
            return false;
        }
        first.followers.add(request);
        return true;
    }

    synchronized List<Request> leaveSingleCall(Request request) {
        singleCalls.remove(request.key);
        return new ArrayList<>(request.followers);
    }

    static class BatchCall implements AsyncResult {
        final DefaultBatch<?> batch;
        final List<Request> calls = new ArrayList<>();
        Object[] results;
        int finished;
        JudoException error;
        boolean done, cancelled;

        BatchCall(DefaultBatch<?> batch) {
            this.batch = batch;
        }

        void finished(Request request, Object result, JudoException e) {
            results[calls.indexOf(request)] = result;
            if (error == null) {
                error = e;
            }
            finished++;
            if (cancelled) {
                return;
            }
            batch.onProgress(finished * 100 / calls.size());
            if (finished == calls.size()) {
                done = true;
                if (error != null) {
                    batch.onError(error);
                } else {
                    batch.onSuccess(results);
                }
                batch.onFinish();
            }
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public boolean isRunning() {
            return !done;
        }

        @Override
        public void cancel() {
            cancelled = done = true;
            for (Request request : calls) {
                request.cancel();
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public Map<String, List<String>> getHeaders() {
            return null;
        }
    }
}
