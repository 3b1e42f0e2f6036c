// Stand-in for Google Play services' GoogleCloudMessaging (push registration), which no reachable
// registry serves. Each registration gives a new token of its own making.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * Declares IOException as the real call does (it goes over the network); this one never fails.
     */
    public String register(String senderId) throws IOException {
        return context.getPackageName() + ":" + senderId + ":" + UUID.randomUUID();
    }
}
