// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.controllers.raw;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class RawRestController {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.PARAMETER)
    public @interface Post {
        String value();
    }

    /**
     * Path template: {name} is the request name, {0}, {1}... the arguments that are neither
     * posted nor the callback.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.METHOD})
    public @interface Rest {
        String value();
    }
}
