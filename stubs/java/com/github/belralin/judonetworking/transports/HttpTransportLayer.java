// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.transports;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;
import java.util.Map;

public abstract class HttpTransportLayer {

    /**
     * The HTTP method of an api method; without it POST for a JsonPost method, else GET.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface HttpMethod {
        String value();
    }

    /**
     * Sends one request (body null for none) and returns the response body; puts the response
     * headers into headers. A status outside 2xx throws HttpException.
     */
    public abstract String send(String url, String method, String body, int connectTimeout, int readTimeout, Map<String, List<String>> headers) throws IOException;
}
