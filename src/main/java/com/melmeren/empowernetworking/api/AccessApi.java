/*
 * Declares one asynchronous call that fetches empower.json and delivers it as a Block through the
 * callback, while the returned AsyncResult tracks the pending request.
 */
package com.melmeren.empowernetworking.api;

import com.github.belralin.judonetworking.AsyncResult;
import com.github.belralin.judonetworking.annotations.RequestMethod;
import com.github.belralin.judonetworking.callbacks.Callback;
import com.github.belralin.judonetworking.controllers.raw.RawRestController.Rest;
import com.melmeren.empowernetworking.api.models.Block;

public interface AccessApi {

    @RequestMethod(async = true)
    @Rest("empower.json")
    AsyncResult isBlocked(Callback<Block> callback);

}
