// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.observers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field of a row holder class, filled with the row's view of this id (see ObserverAdapter).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface HolderView {
    int value();
}
