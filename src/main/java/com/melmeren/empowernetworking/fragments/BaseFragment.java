/*
 * Base for the app's fragments: it injects the connection, the shared DataContainer and the
 * application object. It reports a screen view to the analytics tracker on start and whenever the
 * fragment is shown again after being hidden. It also offers helpers for events, reward URLs and
 * the host MainActivity. Subclasses may override getTitle and onBack, whose defaults return null
 * and false.
 */
package com.melmeren.empowernetworking.fragments;

import android.os.Bundle;

import com.github.belralin.judonetworking.observers.ObserverSupportFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melmeren.empowernetworking.EmpowerApp;
import com.melmeren.empowernetworking.activities.MainActivity;
import com.melmeren.empowernetworking.connection.Connection;
import com.melmeren.empowernetworking.data.DataContainer;
import com.melmeren.empowernetworking.ga.GAAction;
import com.melmeren.empowernetworking.ga.GACategory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class BaseFragment extends ObserverSupportFragment {

    public String getTitle() {
        return null;
    }

    @Bean
    protected Connection connection;

    @Bean
    protected DataContainer data;

    @App
    protected EmpowerApp app;

    @Override
    public void onStart() {
        super.onStart();
        sendView(getScreenName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing a hidden fragment does not call onStart again, so the view is reported here when
        // it becomes visible.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            sendView(getScreenName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the framework does not call this fragment's options menu callbacks.
        setHasOptionsMenu(true);
    }

    protected void sendView(String screenName) {
        Tracker t = app.getTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public void sendEvent(GACategory category, GAAction action, String label) {
        Tracker t = app.getTracker();
        // The screen name is set before sending, so the event is attributed to this screen.
        t.setScreenName(getScreenName());
        t.send(new HitBuilders.EventBuilder().setCategory(category.toString()).setAction(action.toString()).setLabel(label).build());
    }

    protected String getScreenName() {
        // Underscores are stripped, so ContactInformationFragment_ reports
        // "android_ContactInformationFragment", the same name as its base class; an underscore
        // inside a class name is removed too.
        return "android_" + getClass().getSimpleName().replaceAll("_", "");
    }

    /**
     * Fills a reward's URL template: [reward], [member] and [access] become the reward id, the
     * profile's affiliate id and the plain API key.
     */
    protected String rewardUrl(String template, Integer rewardId) {
        // Reads the profile wrapper at call time, so a profile must already be loaded; a null
        // rewardId becomes the text "null" through string concatenation.
        return template.replace("[reward]", "" + rewardId).replace("[member]", data.getProfileResultWrapper().get().affiliateId).replace("[access]", connection.getPlainApiKey());
    }

    protected MainActivity getMainActivity() {
        // Throws ClassCastException if the hosting activity is not a MainActivity.
        return (MainActivity) getActivity();
    }

    public boolean onBack() {
        return false;
    }

    /**
     * Runtime retention lets a fragment class's annotation be read while the app runs; it can be
     * placed only on types.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Title {
        int value();
    }
}
