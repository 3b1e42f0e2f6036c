/*
 * Declares the two account calls needed around signing in: login posts email, password and device
 * id as JSON and returns a LoginResult, and lostPassword sends a PUT carrying the email. Both are
 * asynchronous, share the {name} path and fall under the interface-wide @SingleCall.
 */
package com.melmeren.empowernetworking.api;

import com.github.belralin.judonetworking.AsyncResult;
import com.github.belralin.judonetworking.annotations.RequestMethod;
import com.github.belralin.judonetworking.annotations.SingleCall;
import com.github.belralin.judonetworking.callbacks.Callback;
import com.github.belralin.judonetworking.controllers.json.simple.JsonSimpleRestController.JsonPost;
import com.github.belralin.judonetworking.controllers.raw.RawRestController.Post;
import com.github.belralin.judonetworking.controllers.raw.RawRestController.Rest;
import com.github.belralin.judonetworking.transports.HttpTransportLayer.HttpMethod;
import com.melmeren.empowernetworking.api.models.LoginResult;
import com.melmeren.empowernetworking.api.models.Result;

@SingleCall
@Rest("{name}")
public interface EmpowerLoginApi {

    /**
     * The username parameter is sent under the email key, not under a username key.
     */
    @RequestMethod(async = true, name = "Account/login")
    @JsonPost
    AsyncResult login(@Post("email") String username, @Post("password") String password, @Post("device_id") String deviceId, Callback<LoginResult> callback);

    /**
     * allowEmptyResult is set for this call, unlike login.
     */
    @RequestMethod(async = true, name = "Account/lostPassword", allowEmptyResult = true)
    @JsonPost
    @HttpMethod("PUT")
    AsyncResult lostPassword(@Post("email") String email, Callback<Result> callback);

}
