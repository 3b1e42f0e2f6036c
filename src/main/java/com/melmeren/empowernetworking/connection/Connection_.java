/*
 * Subclass that supplies the single Connection instance. On the first getInstance_ it builds the
 * object with the application context, fills the injected fields by hand, then runs the
 * after-inject methods in a fixed order. Later calls return the same instance.
 */
package com.melmeren.empowernetworking.connection;

import android.content.Context;
import android.content.res.Resources;

import com.branoza.prospectus.R;
import com.melmeren.empowernetworking.data.DataContainer_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Connection_
    extends Connection
{

    private Context context_;

    private Connection_(Context context) {
        context_ = context;
    }

    private static Connection_ instance_;

    /**
     * Creates the instance on the first call and returns it afterwards. The view-change notifier
     * is set to null during construction and restored afterwards.
     */
    public static Connection_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holding the application context rather than the caller's context keeps the singleton
            // from referencing a short-lived component.
            instance_ = new Connection_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Drawables, context and data are assigned before any after-inject method, because
     * createImageLoader reads the drawables and each endpoint needs the context. The main endpoint
     * is created before prepareHttpTransportLayer adds the header modifier to its transport.
     */
    private void init_() {
        Resources resources_ = context_.getResources();
        rankPlaceholderDrawable = resources_.getDrawable(R.drawable.rank_placeholder);
        profilePlaceholderDrawable = resources_.getDrawable(R.drawable.profile_photo_placeholder);
        imagePlaceholderDrawable = resources_.getDrawable(R.drawable.image_placeholder);
        context = context_;
        data = DataContainer_.getInstance_(context_);
        createLoginEndpointAndApi();
        createAccessEndpointAndApi();
        createEndpointAndApi();
        createImageLoader();
        prepareHttpTransportLayer();
    }

}
