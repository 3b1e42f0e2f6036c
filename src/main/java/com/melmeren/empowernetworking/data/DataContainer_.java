/*
 * Lazily creates the single DataContainer from the application context and runs its setup in
 * order: assign the context, build the menu and adapter, then register with ObserverHelper.
 */
package com.melmeren.empowernetworking.data;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataContainer_ extends com.melmeren.empowernetworking.data.DataContainer {

    private Context context_;

    private static DataContainer_ instance_;

    private DataContainer_(Context context) {
        context_ = context;
    }

    public static DataContainer_ getInstance_(Context context) {
        // Only the first call creates and initialises the instance; later calls return it and
        // ignore their context argument.
        if (instance_ == null) {
            // The current view-change notifier is swapped out while the instance is set up and put
            // back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DataContainer_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        prepareAdapters();
        prepareObservers();
    }

}
