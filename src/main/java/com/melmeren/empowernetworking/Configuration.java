/*
 * Gathers the network endpoints, API version and timing constants. The system property override
 * replaces all three URLs with one server; the access URL gets a trailing slash appended in that
 * case.
 */
package com.melmeren.empowernetworking;

import com.branoza.prospectus.BuildConfig;

public class Configuration {
    /**
     * The system property empower.server, when set, points all three endpoints at one server.
     */
    public static final String SERVER = System.getProperty("empower.server");
    public static final String API_URL = SERVER != null ? SERVER : BuildConfig.API_URL;
    public static final String LOGIN_URL = SERVER != null ? SERVER : BuildConfig.LOGIN_URL;
    public static final String ACCESS_API_URL = SERVER != null ? SERVER + "/" : "https://status.vendor-host.example/status/app/";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String API_VERSION = "1.1";

    /**
     * Timeouts and cache lifetime are in milliseconds: 15 s, 25 s, and 1000 * 60 * 8 = 480000 ms,
     * or eight minutes.
     */
    public static final int CONNECTION_TIMEOUT = 15 * 1000;
    public static final int METHOD_TIMEOUT = 25 * 1000;
    public static final int CACHE_LIFE_TIME = 1000 * 60 * 8;
}
