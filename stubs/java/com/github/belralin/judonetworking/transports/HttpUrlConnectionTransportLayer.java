// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.transports;

import com.github.belralin.judonetworking.exceptions.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpUrlConnectionTransportLayer extends HttpTransportLayer {

    /**
     * Runs on every connection before it is sent (headers and the like).
     */
    public interface HttpURLConnectionModifier {
        void modify(HttpURLConnection httpURLConnection);
    }

    protected HttpURLConnectionModifier modifier;

    public void setHttpURLConnectionModifier(HttpURLConnectionModifier modifier) {
        this.modifier = modifier;
    }

    @Override
    public String send(String url, String method, String body, int connectTimeout, int readTimeout, Map<String, List<String>> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            }
            if (modifier != null) {
                modifier.modify(connection);
            }
            if (body != null) {
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            headers.putAll(connection.getHeaderFields());
            if (code < 200 || code > 299) {
                throw new HttpException("HTTP " + code + " from " + url, code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
