/*
 * Sets up process-wide services when the application starts: crash reporting tagged with the
 * stored login, an analytics tracker built from an XML configuration, and a default font. The
 * tracker is created once in onCreate and shared through getTracker. The settings field is
 * injected by the annotation framework and read only by the crash-reporting setup.
 */
package com.melmeren.empowernetworking;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.branoza.prospectus.BuildConfig;
import com.branoza.prospectus.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.melmeren.empowernetworking.data.Settings_;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

@EApplication
public class EmpowerApp extends Application {

    @Pref
    protected Settings_ settings;

    protected GoogleAnalytics analytics;

    protected Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();

        initCrashlytics();

        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(R.xml.global_tracker);
        // In debug builds analytics runs in dry-run mode, so hits are not sent.
        analytics.setDryRun(BuildConfig.DEBUG);

        CalligraphyConfig.initDefault("fonts/Roboto-Light.ttf", R.attr.fontPath);
    }

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * Runs on a background thread through the generated subclass, so onCreate does not wait for
     * crash reporting to start.
     */
    @Background
    protected void initCrashlytics() {
        Crashlytics.start(this);
        Crashlytics.setUserName(settings.login().get());
    }

}
