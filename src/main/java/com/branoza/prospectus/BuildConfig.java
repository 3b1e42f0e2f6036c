package com.branoza.prospectus;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.branoza.prospectus";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "1.0.3";
    public static final boolean REMEMBER_PASSWORD = false;
    public static final String API_URL = "https://mobile.app-host.example";
    public static final String LOGIN_URL = "https://open.app-host.example";
}
