// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an api method: async runs it in the background, name is the request name (else the
 * method's), id groups cache entries for MemoryCache.clearCache(id), allowEmptyResult lets an
 * empty body be a null result.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequestMethod {
    boolean async() default false;

    String name() default "";

    int id() default 0;

    boolean allowEmptyResult() default false;
}
