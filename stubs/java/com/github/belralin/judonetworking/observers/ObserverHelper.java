// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.observers;

import java.lang.reflect.Field;

/**
 * Knows the data object whose ObservableWrapper fields the fragments' @DataObserver methods watch.
 */
public class ObserverHelper {

    protected static Object dataObject;

    public static void setDataObject(Object dataObject) {
        ObserverHelper.dataObject = dataObject;
    }

    @SuppressWarnings("unchecked")
    static ObservableWrapper<Object> getWrapper(String name) throws ReflectiveOperationException {
        for (Class<?> c = dataObject.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (ObservableWrapper<Object>) field.get(dataObject);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
