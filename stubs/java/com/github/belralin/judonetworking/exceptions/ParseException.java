// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.exceptions;

/**
 * A response body that doesn't parse into the result type (or is empty where that isn't allowed).
 */
public class ParseException extends JudoException {

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
