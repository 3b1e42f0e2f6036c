// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking;

import android.util.Base64;

import com.github.belralin.judonetworking.annotations.Base64Param;
import com.github.belralin.judonetworking.annotations.LocalCache;
import com.github.belralin.judonetworking.annotations.RequestMethod;
import com.github.belralin.judonetworking.annotations.SingleCall;
import com.github.belralin.judonetworking.callbacks.Callback;
import com.github.belralin.judonetworking.controllers.json.simple.JsonSimpleRestController.JsonPost;
import com.github.belralin.judonetworking.controllers.raw.RawRestController.Post;
import com.github.belralin.judonetworking.controllers.raw.RawRestController.Rest;
import com.github.belralin.judonetworking.exceptions.JudoException;
import com.github.belralin.judonetworking.transports.HttpTransportLayer.HttpMethod;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One call of an api method, and its AsyncResult. Name: @RequestMethod's name, else the method's.
 * Path: @Rest's template (the method's, else the interface's), joined to the endpoint URL by one
 * '/'. HTTP method: @HttpMethod, else POST with @JsonPost, else GET. The result is parsed into the
 * callback's type argument. Callbacks and error loggers are called on the main thread.
 */
public class Request implements AsyncResult {

    final Endpoint endpoint;
    final Endpoint.BatchCall batch;
    final List<Request> followers = new ArrayList<>();
    final RequestMethod requestMethod;
    final String name, key, url, httpMethod, body;
    final int cacheLifeTime;
    final boolean singleCall;
    Callback<Object> callback;
    Type resultType;
    volatile boolean done, cancelled;
    volatile Map<String, List<String>> headers;

    @SuppressWarnings("unchecked")
    Request(Endpoint endpoint, Class<?> api, Method method, Object[] args, Endpoint.BatchCall batch) {
        this.endpoint = endpoint;
        this.batch = batch;
        requestMethod = method.getAnnotation(RequestMethod.class);
        name = requestMethod.name().isEmpty() ? method.getName() : requestMethod.name();
        LocalCache localCache = method.getAnnotation(LocalCache.class);
        cacheLifeTime = localCache != null ? localCache.lifeTime() : 0;
        SingleCall single = method.getAnnotation(SingleCall.class);
        if (single == null) {
            single = api.getAnnotation(SingleCall.class);
        }
        singleCall = requestMethod.async() && single != null && single.enabled();

        // Arguments: the callback, @Post ones for the body, the rest ({0}, {1}...) for the path.
        resultType = method.getGenericReturnType();
        Map<String, Object> posts = new LinkedHashMap<>();
        List<Object> plain = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            if (Callback.class.isAssignableFrom(types[i])) {
                callback = (Callback<Object>) args[i];
                resultType = ((ParameterizedType) method.getGenericParameterTypes()[i]).getActualTypeArguments()[0];
                continue;
            }
            values.add(args[i]);
            String post = null;
            boolean base64 = false;
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Post) {
                    post = ((Post) annotation).value();
                } else if (annotation instanceof Base64Param) {
                    base64 = true;
                }
            }
            if (post == null) {
                plain.add(args[i]);
            } else {
                posts.put(post, base64 ? Base64.encodeToString((byte[]) args[i], Base64.NO_WRAP) : args[i]);
            }
        }
        key = method + Arrays.deepToString(values.toArray());

        Rest rest = method.getAnnotation(Rest.class);
        if (rest == null) {
            rest = api.getAnnotation(Rest.class);
        }
        String path = rest.value().replace("{name}", name);
        for (int i = 0; i < plain.size(); i++) {
            path = path.replace("{" + i + "}", String.valueOf(plain.get(i)));
        }
        url = endpoint.url.endsWith("/") ? endpoint.url + path : endpoint.url + "/" + path;

        JsonPost jsonPost = method.getAnnotation(JsonPost.class);
        HttpMethod http = method.getAnnotation(HttpMethod.class);
        httpMethod = http != null ? http.value() : jsonPost != null ? "POST" : "GET";
        try {
            body = jsonPost == null ? null : endpoint.controller.write(jsonPost.singleFlat() ? plain.get(0) : posts);
        } catch (IOException e) {
            throw new JudoException(e.toString(), e);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * A blocking method runs here and throws on failure; an async one returns this at once and
     * runs in the background, unless the cache has its result or an equal single call is running.
     */
    Object call() {
        if (!requestMethod.async()) {
            Endpoint.RUNNING.incrementAndGet();
            try {
                return perform();
            } catch (Exception e) {
                final JudoException error = wrap(e);
                Endpoint.post(new Runnable() {
                    @Override
                    public void run() {
                        endpoint.logError(error, Request.this);
                    }
                });
                throw error;
            } finally {
                Endpoint.RUNNING.decrementAndGet();
            }
        }
        if (batch != null) {
            batch.calls.add(this);
        }
        if (cacheLifeTime > 0 && endpoint.cacheEnabled) {
            final MemoryCache.Entry entry = endpoint.memoryCache.get(key, cacheLifeTime);
            if (entry != null) {
                final Object result = endpoint.copy(entry.value);
                Endpoint.post(new Runnable() {
                    @Override
                    public void run() {
                        start(new CacheInfo(true, entry.time));
                        deliver(result, null);
                    }
                });
                return this;
            }
        }
        Endpoint.post(new Runnable() {
            @Override
            public void run() {
                start(new CacheInfo(false, System.currentTimeMillis()));
            }
        });
        if (!singleCall || !endpoint.joinSingleCall(this)) {
            Endpoint.RUNNING.incrementAndGet();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    execute();
                }
            }, name).start();
        }
        return this;
    }

    Object perform() throws IOException {
        Map<String, List<String>> responseHeaders = new HashMap<>();
        String response = endpoint.transport.send(url, httpMethod, body, endpoint.connectTimeout, endpoint.readTimeout, responseHeaders);
        headers = responseHeaders;
        return endpoint.controller.read(response, resultType, requestMethod.allowEmptyResult());
    }

    /**
     * Background part of an async call: send, cache, then deliver to this call and those that
     * joined it on the main thread.
     */
    void execute() {
        Object result = null;
        JudoException error = null;
        try {
            result = perform();
            if (cacheLifeTime > 0 && endpoint.cacheEnabled) {
                endpoint.memoryCache.put(key, requestMethod.id(), endpoint.copy(result));
            }
        } catch (Exception e) {
            error = wrap(e);
        }
        final List<Request> joined = singleCall ? endpoint.leaveSingleCall(this) : Collections.<Request>emptyList();
        final Object finalResult = result;
        final JudoException finalError = error;
        Endpoint.post(new Runnable() {
            @Override
            public void run() {
                if (finalError != null) {
                    endpoint.logError(finalError, Request.this);
                }
                deliver(finalResult, finalError);
                for (Request follower : joined) {
                    follower.headers = headers;
                    follower.deliver(endpoint.copy(finalResult), finalError);
                }
            }
        });
        Endpoint.RUNNING.decrementAndGet();
    }

    void start(CacheInfo cacheInfo) {
        if (!cancelled && callback != null) {
            callback.onStart(cacheInfo, this);
        }
    }

    void deliver(Object result, JudoException error) {
        done = true;
        if (!cancelled && callback != null) {
            if (error == null) {
                callback.onSuccess(result);
            } else {
                callback.onError(error);
            }
            callback.onFinish();
        }
        if (batch != null) {
            batch.finished(this, result, error);
        }
    }

    static JudoException wrap(Exception e) {
        return e instanceof JudoException ? (JudoException) e : new JudoException(e.toString(), e);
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
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        return headers;
    }
}
