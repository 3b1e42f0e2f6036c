/*
 * Declares the account, hot list, commission, reward, downline, prospect and broadcast endpoints
 * as annotated methods that the networking library turns into requests. Each method's name is put
 * into the interface's {name} path, @Post arguments become JSON fields, and the reply is delivered
 * to the Callback while the AsyncResult tracks the call. Many read calls keep their reply in a
 * local cache for Configuration.CACHE_LIFE_TIME, so repeat calls within that time get the cached
 * result. The interface-wide @SingleCall applies to every method here except getHotlist, which
 * turns it off.
 */
package com.melmeren.empowernetworking.api;

import com.github.belralin.judonetworking.AsyncResult;
import com.github.belralin.judonetworking.annotations.Base64Param;
import com.github.belralin.judonetworking.annotations.LocalCache;
import com.github.belralin.judonetworking.annotations.RequestMethod;
import com.github.belralin.judonetworking.annotations.SingleCall;
import com.github.belralin.judonetworking.callbacks.Callback;
import com.github.belralin.judonetworking.controllers.json.simple.JsonSimpleRestController.JsonPost;
import com.github.belralin.judonetworking.controllers.raw.RawRestController.Post;
import com.github.belralin.judonetworking.controllers.raw.RawRestController.Rest;
import com.github.belralin.judonetworking.transports.HttpTransportLayer.HttpMethod;
import com.melmeren.empowernetworking.Configuration;
import com.melmeren.empowernetworking.api.models.ActiveReward;
import com.melmeren.empowernetworking.api.models.Broadcast;
import com.melmeren.empowernetworking.api.models.Commission;
import com.melmeren.empowernetworking.api.models.DownlineInfo;
import com.melmeren.empowernetworking.api.models.HotList;
import com.melmeren.empowernetworking.api.models.Powerline;
import com.melmeren.empowernetworking.api.models.ProfileResult;
import com.melmeren.empowernetworking.api.models.PromotedResult;
import com.melmeren.empowernetworking.api.models.PromotionMaterial;
import com.melmeren.empowernetworking.api.models.PromotionMessage;
import com.melmeren.empowernetworking.api.models.ProspectInfo;
import com.melmeren.empowernetworking.api.models.RankInfo;
import com.melmeren.empowernetworking.api.models.Result;
import com.melmeren.empowernetworking.api.models.RewardList;
import com.melmeren.empowernetworking.api.models.SentResult;
import com.melmeren.empowernetworking.api.models.StartupInfo;
import com.melmeren.empowernetworking.api.models.Track;

import java.util.Collection;
import java.util.List;

@SingleCall
@Rest("{name}")
public interface EmpowerApi {

    /**
     * getDownline's name, which Connection's error logger also checks.
     */
    String DOWNLINE_INFO_NAME = "Downline/getDownlineInfo";

    int GET_PROFILE_METHOD_ID = 2;

    @RequestMethod(async = true, name = "Account/logout")
    AsyncResult logout(Callback<Void> callback);

    /**
     * Same endpoint and PUT body as setToken, but asynchronous: the caller is not blocked and
     * learns the outcome from the callback.
     */
    @RequestMethod(async = true, name = "Account/setToken")
    @JsonPost
    @HttpMethod("PUT")
    AsyncResult setAsyncToken(@Post("token") String token, Callback<Void> callback);

    /**
     * Blocking form of setAsyncToken; it has no callback and no AsyncResult, so it returns only
     * after the request completes.
     */
    @RequestMethod(name = "Account/setToken")
    @JsonPost
    @HttpMethod("PUT")
    void setToken(@Post("token") String token);

    /**
     * Id attached to getHotlist's request; distinct from GET_PROFILE_METHOD_ID.
     */
    int HOTLIST_METHOD_ID = 1;

    /**
     * from, limit and type are posted as JSON fields of those names; single-call is turned off
     * here so overlapping page requests are not merged, and each reply is cached for
     * CACHE_LIFE_TIME.
     */
    @RequestMethod(async = true, name = "Hotlist/getHotlist", id = HOTLIST_METHOD_ID)
    @SingleCall(enabled = false)
    @LocalCache(lifeTime = Configuration.CACHE_LIFE_TIME)
    @JsonPost
    AsyncResult getHotlist(@Post("from") int from, @Post("limit") int limit, @Post("type") int[] type, Callback<HotList> callback);

    /**
     * Both overloads send a PUT with the item field to Hotlist/itemRead, one taking an int array
     * and one a Collection, so callers can pass whichever they hold.
     */
    @RequestMethod(async = true, name = "Hotlist/itemRead")
    @JsonPost
    @HttpMethod("PUT")
    AsyncResult itemRead(@Post("item") int[] positions, Callback<Result> callback);

    @RequestMethod(async = true, name = "Hotlist/itemRead")
    @JsonPost
    @HttpMethod("PUT")
    AsyncResult itemRead(@Post("item") Collection<Integer> positions, Callback<Result> callback);

    @RequestMethod(async = true, name = "Account/updateProfilePicture")
    @JsonPost
    @HttpMethod("PUT")
    AsyncResult uploadProfilePicture(@Post("picture") @Base64Param byte[] bytes, @Post("extension") String extension, Callback<Result> callback);

    /**
     * Cached for CACHE_LIFE_TIME, so a profile change may not show through this call until the
     * cached entry expires.
     */
    @RequestMethod(async = true, name = "Account/getProfile", id = GET_PROFILE_METHOD_ID)
    @LocalCache(lifeTime = Configuration.CACHE_LIFE_TIME)
    AsyncResult getProfile(Callback<ProfileResult> callback);

    @RequestMethod(async = true, name = "Globals/getStartupInfo")
    @LocalCache(lifeTime = Configuration.CACHE_LIFE_TIME)
    AsyncResult getStartupInfo(Callback<StartupInfo> callback);

    @RequestMethod(async = true, name = "Commission/getCommission")
    @LocalCache(lifeTime = Configuration.CACHE_LIFE_TIME)
    AsyncResult getCommission(Callback<Commission> callback);

    @RequestMethod(async = true, name = "Commission/getRank")
    @LocalCache(lifeTime = Configuration.CACHE_LIFE_TIME)
    AsyncResult getRank(Callback<RankInfo> callback);

    @RequestMethod(async = true, name = "Reward/getActiveReward")
    @LocalCache(lifeTime = Configuration.CACHE_LIFE_TIME)
    AsyncResult getActiveReward(Callback<ActiveReward> callback);

    @RequestMethod(async = true, name = "Reward/getRewards")
    @LocalCache(lifeTime = Configuration.CACHE_LIFE_TIME)
    AsyncResult getRewards(Callback<RewardList> callback);

    @RequestMethod(async = true, name = "Downline/getPowerline")
    @LocalCache(lifeTime = Configuration.CACHE_LIFE_TIME)
    AsyncResult getPowerline(Callback<Powerline> callback);

    /**
     * Overrides the path to {name}/member/{0}, so memberId 42 requests
     * Downline/getDownlineInfo/member/42; allowEmptyResult is set for this call, and Connection's
     * error logger matches it by DOWNLINE_INFO_NAME.
     */
    @RequestMethod(async = true, name = DOWNLINE_INFO_NAME, allowEmptyResult = true)
    @Rest("{name}/member/{0}")
    AsyncResult getDownline(Integer memberId, Callback<DownlineInfo> callback);

    /**
     * Not cached, unlike getPromotionMaterial and getProspect, so each id, method and language
     * combination is fetched again on every call.
     */
    @RequestMethod(async = true, name = "Prospect/getPromotionMessage")
    @JsonPost
    AsyncResult getPromotionMessage(@Post("id") Integer id, @Post("method") Integer method, @Post("language") String language, Callback<PromotionMessage> callback);

    @RequestMethod(async = true, name = "Prospect/getPromotionMaterial")
    @LocalCache(lifeTime = Configuration.CACHE_LIFE_TIME)
    AsyncResult getPromotionMaterial(Callback<PromotionMaterial> callback);

    /**
     * Posts the whole PromotionMessage under message and the prospect list under prospect; the
     * reply comes back as a Track.
     */
    @RequestMethod(async = true, name = "Prospect/addProspect")
    @JsonPost
    AsyncResult addProspect(@Post("message") PromotionMessage message, @Post("prospect") List<ProspectInfo> prospectInfos, Callback<Track> callback);

    /**
     * The id goes into the path, so id 7 requests Prospect/getProspect/prospect/7, and the reply
     * is cached for CACHE_LIFE_TIME.
     */
    @RequestMethod(async = true, name = "Prospect/getProspect")
    @Rest("{name}/prospect/{0}")
    @LocalCache(lifeTime = Configuration.CACHE_LIFE_TIME)
    AsyncResult getProspect(Integer id, Callback<ProspectInfo> callback);

    @RequestMethod(async = true, name = "Prospect/markProspected")
    @JsonPost(singleFlat = true)
    AsyncResult markProspected(Track track, Callback<Void> callback);

    /**
     * Takes no arguments and is not cached, so each call fetches the prospected map again.
     */
    @RequestMethod(async = true, name = "Prospect/massGetProspected")
    AsyncResult massGetProspected(Callback<PromotedResult> callback);

    /**
     * Posts the Broadcast with singleFlat set, as markProspected does; the SentResult reply
     * carries the sent count.
     */
    @RequestMethod(async = true, name = "Broadcast/sendBroadcast")
    @JsonPost(singleFlat = true)
    AsyncResult sendBroadcast(Broadcast broadcast, Callback<SentResult> callback);

}
