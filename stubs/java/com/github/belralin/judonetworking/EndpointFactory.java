// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking;

import android.content.Context;

import com.github.belralin.judonetworking.controllers.json.simple.JsonSimpleRestController;
import com.github.belralin.judonetworking.transports.HttpTransportLayer;

public class EndpointFactory {

    public static Endpoint createEndpoint(Context context, JsonSimpleRestController controller, HttpTransportLayer transport, String url) {
        return new Endpoint(controller, transport, url);
    }
}
