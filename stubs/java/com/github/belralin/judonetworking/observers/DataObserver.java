// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.observers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A public method named {@code <wrapper>Changed} of an ObserverSupportFragment, called with the
 * values of the data object's ObservableWrapper field {@code <wrapper>}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DataObserver {
}
