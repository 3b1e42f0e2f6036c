// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On an interface or method: an async call equal to one still running (same method, same
 * arguments) sends no second request and gets the running call's result.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface SingleCall {
    boolean enabled() default true;
}
