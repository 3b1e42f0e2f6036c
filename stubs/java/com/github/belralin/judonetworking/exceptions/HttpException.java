// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.exceptions;

/**
 * An HTTP status outside 2xx.
 */
public class HttpException extends JudoException {

    protected final int code;

    public HttpException(String message, int code) {
        super(message, null);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
