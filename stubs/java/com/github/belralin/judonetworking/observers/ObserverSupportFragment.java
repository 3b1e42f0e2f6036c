// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.observers;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * With @ObserverSettings(dataObservers = true) on its class or a superclass, each public
 * @DataObserver method {@code <wrapper>Changed} is bound to the data object's ObservableWrapper
 * {@code <wrapper>} (see ObserverHelper): called with the current value, if any, and on every
 * change, while the fragment's view exists. Binding happens in onActivityCreated, which comes
 * after onViewCreated (where the generated subclass runs its @AfterViews method) each time the
 * view is made; methods are bound, and first called, in the order of their names. The view's
 * destruction unbinds them.
 */
public class ObserverSupportFragment extends Fragment {

    protected final Map<WrapObserver<Object>, ObservableWrapper<Object>> dataObservers = new LinkedHashMap<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ObserverSettings settings = getClass().getAnnotation(ObserverSettings.class);
        if (settings == null || !settings.dataObservers()) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(DataObserver.class)) {
                methods.add(method);
            }
        }
        Collections.sort(methods, new Comparator<Method>() {
            @Override
            public int compare(Method lhs, Method rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        try {
            for (final Method method : methods) {
                ObservableWrapper<Object> wrapper = ObserverHelper.getWrapper(method.getName().replaceFirst("Changed$", ""));
                WrapObserver<Object> observer = new WrapObserver<Object>() {
                    @Override
                    public void update(Object data) {
                        try {
                            method.invoke(ObserverSupportFragment.this, data);
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e);
                        }
                    }
                };
                dataObservers.put(observer, wrapper);
                wrapper.addObserver(observer, true);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroyView() {
        for (Map.Entry<WrapObserver<Object>, ObservableWrapper<Object>> entry : dataObservers.entrySet()) {
            entry.getValue().deleteObserver(entry.getKey());
        }
        dataObservers.clear();
        super.onDestroyView();
    }
}
