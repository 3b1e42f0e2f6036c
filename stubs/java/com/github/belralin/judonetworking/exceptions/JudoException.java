// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.exceptions;

/**
 * Any failed call: connection refused, timeout and the like; the subclasses tell HTTP status and
 * parse failures apart.
 */
public class JudoException extends RuntimeException {

    public JudoException(String message, Throwable cause) {
        super(message, cause);
    }
}
