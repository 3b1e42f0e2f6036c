// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * With the endpoint's cache enabled, a result is kept per method and arguments for lifeTime ms.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LocalCache {
    int lifeTime();
}
