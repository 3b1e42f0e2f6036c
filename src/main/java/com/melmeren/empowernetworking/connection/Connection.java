/*
 * Singleton that holds the app's networking setup: three endpoints for the main, access and login
 * APIs, each with its own transport, request headers and error handling, plus the image loader and
 * its display options. After the context, data container and placeholder drawables are injected,
 * the after-inject methods build the image options, transports and endpoints. setApiKey stores a
 * key that the main transport then sends as a Login header on each request. downloadAll runs one
 * batch on the main endpoint that routes every result into data-container wrappers under a single
 * ObservableTransaction, which is committed in the batch's onSuccess.
 */
package com.melmeren.empowernetworking.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.AsyncResult;
import com.github.belralin.judonetworking.CacheInfo;
import com.github.belralin.judonetworking.Endpoint;
import com.github.belralin.judonetworking.EndpointFactory;
import com.github.belralin.judonetworking.Request;
import com.github.belralin.judonetworking.batches.DefaultBatch;
import com.github.belralin.judonetworking.callbacks.Callback;
import com.github.belralin.judonetworking.callbacks.DefaultCallback;
import com.github.belralin.judonetworking.controllers.json.simple.JsonSimpleRestController;
import com.github.belralin.judonetworking.exceptions.HttpException;
import com.github.belralin.judonetworking.exceptions.JudoException;
import com.github.belralin.judonetworking.exceptions.ParseException;
import com.github.belralin.judonetworking.logs.ErrorLogger;
import com.github.belralin.judonetworking.observers.ObservableTransaction;
import com.github.belralin.judonetworking.observers.ObservableWrapperCallback;
import com.github.belralin.judonetworking.transports.HttpUrlConnectionTransportLayer;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.melmeren.empowernetworking.Configuration;
import com.melmeren.empowernetworking.activities.LoginActivity;
import com.melmeren.empowernetworking.api.AccessApi;
import com.melmeren.empowernetworking.api.EmpowerApi;
import com.melmeren.empowernetworking.api.EmpowerLoginApi;
import com.melmeren.empowernetworking.api.models.HotListType;
import com.melmeren.empowernetworking.api.models.Material;
import com.melmeren.empowernetworking.api.models.PromotionMaterial;
import com.melmeren.empowernetworking.api.models.Reward;
import com.melmeren.empowernetworking.api.models.RewardList;
import com.melmeren.empowernetworking.data.DataContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.DrawableRes;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;

/**
 * Singleton scope: one instance per app, handed out through the subclass's getInstance_.
 */
@EBean(scope = EBean.Scope.Singleton)
public class Connection {

    /**
     * Item count requested for each hot list, always starting from 0, so only that first block is
     * fetched.
     */
    public static final int HOT_LIST_PAGE_SIZE = 100;

    protected EmpowerApi api;
    protected AccessApi accessApi;
    protected EmpowerLoginApi loginApi;
    protected Endpoint endpoint;
    protected Endpoint accessEndpoint;
    protected DisplayImageOptions profileThumbDisplayOptions;
    protected DisplayImageOptions newsDisplayOptions;
    protected DisplayImageOptions rankDisplayOptions;
    @DrawableRes(R.drawable.rank_placeholder)
    protected Drawable rankPlaceholderDrawable;
    @DrawableRes(R.drawable.profile_photo_placeholder)
    protected Drawable profilePlaceholderDrawable;
    @DrawableRes(R.drawable.image_placeholder)
    protected Drawable imagePlaceholderDrawable;
    @Bean
    protected DataContainer data;
    @RootContext
    protected Context context;
    /**
     * Base64 form of the key that the main transport sends as the Login header; it stays null
     * until setApiKey is called.
     */
    protected String apiKey;
    /**
     * The key exactly as passed to setApiKey, kept for callers that need it unencoded.
     */
    protected String plainApiKey;


    /**
     * Reads the injected placeholder drawables, so they must be set before this runs; the subclass
     * assigns them first in init_.
     */
    @AfterInject
    public void createImageLoader() {

        profileThumbDisplayOptions = buildWithPlaceholder(new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer()), profilePlaceholderDrawable);
        rankDisplayOptions = buildWithPlaceholder(new DisplayImageOptions.Builder(), rankPlaceholderDrawable);
        newsDisplayOptions = buildWithPlaceholder(new DisplayImageOptions.Builder(), imagePlaceholderDrawable);


        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // Global defaults have no placeholders. RGB_565 stores 2 bytes per pixel instead of 4, so
        // a 1000x1000 image takes about 2 MB instead of 4 MB, and IN_SAMPLE_INT downsamples by
        // whole-number factors.
        builder.defaultDisplayImageOptions(new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).build());
        ImageLoader.getInstance().init(builder.build());
        ImageLoader.getInstance().handleSlowNetwork(true);
    }

    /**
     * The same drawable is shown while loading, on failure and for an empty URI, so the view never
     * stays blank.
     */
    protected DisplayImageOptions buildWithPlaceholder(DisplayImageOptions.Builder builder, Drawable placeholder){
        return builder.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .showImageOnLoading(placeholder)
                .build();
    }

    /**
     * Transport for the main endpoint only; it is passed to the endpoint in createEndpointAndApi
     * and gets its header modifier in prepareHttpTransportLayer.
     */
    protected HttpUrlConnectionTransportLayer httpTransportLayer = new HttpUrlConnectionTransportLayer();

    @AfterInject
    protected void prepareHttpTransportLayer() {
        httpTransportLayer.setHttpURLConnectionModifier(new HttpUrlConnectionTransportLayer.HttpURLConnectionModifier() {
            @Override
            public void modify(HttpURLConnection httpURLConnection) {
                // Before setApiKey has been called the key is null, and requests go out without
                // the Login header.
                if(apiKey!=null)
                    httpURLConnection.addRequestProperty("Login", apiKey);
                // Asks the server to close the connection after each response rather than keep it
                // alive.
                httpURLConnection.addRequestProperty("Connection", "close");
                httpURLConnection.addRequestProperty("Version", Configuration.API_VERSION);
                // Each outgoing request also flushes queued Google Analytics hits.
                GoogleAnalytics.getInstance(context).dispatchLocalHits();
            }
        });
    }

    private static void disableSSLCertificateChecking() {
        TrustManager[] trustAllCerts = new TrustManager[]{ new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                // Not implemented
            }

            public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                // Not implemented
            }
        }
        };

        try {
            SSLContext sc = SSLContext.getInstance("TLS");

            sc.init(null, trustAllCerts, new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            HttpsURLConnection.setDefaultHostnameVerifier(new AllowAllHostnameVerifier());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Error handling for the main endpoint. A 412 from the downline-info request is dropped
     * silently, without even a Crashlytics log. Any other HTTP error except 401, and any parse
     * error, shows server_error, e.g. a 500. A non-HTTP failure such as a timeout shows
     * connection_error. A 401 shows no toast. Everything that reaches the end is logged to
     * Crashlytics.
     */
    protected ErrorLogger errorLogger = new ErrorLogger() {
        @Override
        public void onError(JudoException e, Request request) {
            if (e instanceof HttpException && ((HttpException) e).getCode() == 412 && request.getName().equals(EmpowerApi.DOWNLINE_INFO_NAME))
                return;
            if (((e instanceof HttpException && ((HttpException) e).getCode() != 401) || e instanceof ParseException)){
                Toast.makeText(context.getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
            }
            else if (!(e instanceof HttpException) || ((HttpException) e).getCode() != 401)
                Toast.makeText(context.getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();

            Crashlytics.logException(e);
        }
    };


    /**
     * Main API endpoint; it uses the shared transport, so the Login and Version headers apply to
     * it, and responses may be served from its cache.
     */
    @AfterInject
    protected void createEndpointAndApi() {
        endpoint = EndpointFactory.createEndpoint(context, new JsonSimpleRestController(),
                httpTransportLayer,
                Configuration.API_URL);
        endpoint.setDebugFlags(0);
        endpoint.addErrorLogger(errorLogger);
        endpoint.setCacheEnabled(true);
        endpoint.setCacheMode(Endpoint.CacheMode.CLONE);
        // The other two endpoints use the same timeouts.
        endpoint.setTimeouts(Configuration.CONNECTION_TIMEOUT, Configuration.METHOD_TIMEOUT);
        api = endpoint.getService(EmpowerApi.class);
    }

    /**
     * Access API endpoint with its own transport, so none of the main endpoint's headers are
     * added; errors are only logged, never shown to the user.
     */
    @AfterInject
    protected void createAccessEndpointAndApi() {
        // Local variable that shadows the httpTransportLayer field, keeping this endpoint's header
        // modifier separate from the main one.
        HttpUrlConnectionTransportLayer httpTransportLayer = new HttpUrlConnectionTransportLayer();
        accessEndpoint = EndpointFactory.createEndpoint(context, new JsonSimpleRestController(),
                httpTransportLayer,
                Configuration.ACCESS_API_URL);
        accessEndpoint.setDebugFlags(0);
        accessEndpoint.addErrorLogger(new ErrorLogger() {

            @Override
            public void onError(JudoException ex, Request requestInterface) {
                Crashlytics.logException(ex);
            }
        });
        httpTransportLayer.setHttpURLConnectionModifier(new HttpUrlConnectionTransportLayer.HttpURLConnectionModifier() {
            @Override
            public void modify(HttpURLConnection httpURLConnection) {
                // Turns off HTTP response caching for this connection and sets the default for
                // later ones, so access calls always reach the server.
                httpURLConnection.setDefaultUseCaches(false);
                httpURLConnection.setUseCaches(false);
            }
        });
        accessEndpoint.setTimeouts(Configuration.CONNECTION_TIMEOUT, Configuration.METHOD_TIMEOUT);
        accessApi = accessEndpoint.getService(AccessApi.class);
    }

    /**
     * Login endpoint: it sends Version and Connection headers but no Login key, and only loginApi
     * is kept because the endpoint is a local variable.
     */
    @AfterInject
    protected void createLoginEndpointAndApi(){
        HttpUrlConnectionTransportLayer httpTransportLayer = new HttpUrlConnectionTransportLayer();

        httpTransportLayer.setHttpURLConnectionModifier(new HttpUrlConnectionTransportLayer.HttpURLConnectionModifier() {
            @Override
            public void modify(HttpURLConnection httpURLConnection) {
                httpURLConnection.addRequestProperty("Connection", "close");
                httpURLConnection.addRequestProperty("Version", Configuration.API_VERSION);
            }
        });
        Endpoint endpoint = EndpointFactory.createEndpoint(context,
                new JsonSimpleRestController(), httpTransportLayer,
                Configuration.LOGIN_URL);

        endpoint.setDebugFlags(0);

        endpoint.addErrorLogger(new ErrorLogger() {

            @Override
            public void onError(JudoException ex, Request request) {
                // 401 and 412 produce no toast. A parse error or another HTTP code shows
                // server_error, a non-HTTP failure shows connection_error, and every error is
                // logged to Crashlytics.
                if(!(ex instanceof HttpException) || ((HttpException) ex).getCode() != 401) {
                    if (((ex instanceof HttpException && ((HttpException) ex).getCode() != 412) || ex instanceof ParseException)){
                        Toast.makeText(context.getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                    else if (!(ex instanceof HttpException) || ((HttpException) ex).getCode() != 412)
                        Toast.makeText(context.getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                }

                Crashlytics.logException(ex);
            }
        });
        endpoint.setTimeouts(Configuration.CONNECTION_TIMEOUT, Configuration.METHOD_TIMEOUT);

        loginApi = endpoint.getService(EmpowerLoginApi.class);
    }

    /**
     * apiKey must be non-null, since getBytes is called on it. The key is encoded without padding
     * or line breaks, e.g. "abcd" becomes "YWJjZA" rather than "YWJjZA==".
     */
    public void setApiKey(String apiKey){
        byte[] data = apiKey.getBytes();
        this.plainApiKey = apiKey;
        this.apiKey = Base64.encodeToString(data, 0, data.length, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public EmpowerApi getApi() {
        return api;
    }

    public EmpowerLoginApi getLoginApi() {
        return loginApi;
    }

    /**
     * Loads all startup data in one batch on the main endpoint. Each response is written to its
     * data-container wrapper through the shared transaction, which is committed only in onSuccess.
     * On error nothing here commits, and the failure is forwarded to callback.
     */
    public void downloadAll(final Callback<Void> callback) {
        final ObservableTransaction transaction = new ObservableTransaction();
        endpoint.callInBatch(EmpowerApi.class, new DefaultBatch<EmpowerApi>() {
            @Override
            public void onStart(AsyncResult asyncResult) {
                // CacheInfo(false, now) tells the caller the data is fresh, not from the cache.
                callback.onStart(new CacheInfo(false, System.currentTimeMillis()), asyncResult);
            }

            @Override
            public void run(EmpowerApi api) {
                // The registration id is sent only when one is stored; the null callback means its
                // response is ignored.
                String regId = LoginActivity.getRegistrationId(context);
                if(regId != null && !regId.equals(""))
                    api.setAsyncToken(regId, null);

                api.getProfile(new ObservableWrapperCallback<>(data.getProfileResultWrapper(), transaction));
                api.getActiveReward(new ObservableWrapperCallback<>(data.getActiveRewardWrapper(), transaction));
                api.getCommission(new ObservableWrapperCallback<>(data.getCommissionWrapper(), transaction));
                api.getPromotionMaterial(new DefaultCallback<PromotionMaterial>(){

                    @Override
                    public void onSuccess(PromotionMaterial promotionMaterial) {
                        // Attaches each material to the group whose id equals its group field by
                        // linear search. With group ids [3, 7], a material with group 7 gets
                        // idGroup 1 and goes into the second group. A material with no matching
                        // group is left out of every group list.
                        for (Material m : promotionMaterial.material) {
                            int idGroup = -1;
                            for (int i = 0; i < promotionMaterial.group.size(); i++)
                                if (promotionMaterial.group.get(i).id.equals(m.group)) {
                                    idGroup = i;
                                    break;
                                }

                            if (idGroup != -1)
                                promotionMaterial.group.get(idGroup).materials.add(m);
                        }

                        // Stored by hand instead of through ObservableWrapperCallback because the
                        // groups are filled in first.
                        data.getPromotionMaterialWrapper().set(promotionMaterial, transaction);
                    }
                });
                api.getRank(new ObservableWrapperCallback<>(data.getRankInfoWrapper(), transaction));
                // After storing the list, prefetches each reward's background image into the
                // ImageLoader cache; the null listener ignores the load result.
                api.getRewards(new ObservableWrapperCallback<RewardList>(data.getRewardListWrapper(), transaction) {
                    @Override
                    public void onSuccess(RewardList result) {
                        super.onSuccess(result);
                        for (Reward r : result.reward)
                            ImageLoader.getInstance().loadImage(r.background, null);
                    }
                });
                api.getStartupInfo(new ObservableWrapperCallback<>(data.getStartupInfoWrapper(), transaction));

                // The hot-list requests join this batch and transaction, so they are committed
                // together with the rest.
                downloadHotList(api, transaction);
            }

            @Override
            public void onSuccess(Object[] results) {
                // Publishes every staged wrapper value at once, then refreshes the menu adapter so
                // it shows the new data.
                transaction.commit();
                data.getMenuAdapter().notifyDataSetChanged();
                callback.onSuccess(null);
            }

            @Override
            public void onError(JudoException e) {
                callback.onError(e);
            }

            @Override
            public void onProgress(int value) {
                callback.onProgress(value);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });

    }

    /**
     * Issues three hot-list requests on the given api: news and broadcast merged into one list,
     * members, and prospecting. Each result is staged into its wrapper under the given transaction
     * and only becomes visible once that transaction is committed.
     */
    public void downloadHotList(EmpowerApi api, ObservableTransaction transaction) {
        api.getHotlist(0, HOT_LIST_PAGE_SIZE, new int[]{HotListType.NEWS.getValue(), HotListType.BROADCAST.getValue()}, new ObservableWrapperCallback<>(data.getNewsHotlistWrapper(), transaction));
        api.getHotlist(0, HOT_LIST_PAGE_SIZE, new int[]{HotListType.MEMBERS.getValue()}, new ObservableWrapperCallback<>(data.getMembersHotlistWrapper(), transaction));
        api.getHotlist(0, HOT_LIST_PAGE_SIZE, new int[]{HotListType.PROSPECTING.getValue()}, new ObservableWrapperCallback<>(data.getProspectingWrapper(), transaction));
    }

    public DisplayImageOptions getProfileThumbDisplayOptions() {
        return profileThumbDisplayOptions;
    }

    public DisplayImageOptions getRankDisplayOptions() {
        return rankDisplayOptions;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public String getPlainApiKey() {
        return plainApiKey;
    }

    public AccessApi getAccessApi() {
        return accessApi;
    }
}
