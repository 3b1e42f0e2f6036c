/*
 * Drives the login screen and the main screen through sign-in and its variants against the shared
 * fake backend, checking both the UI and the backend's JSON state (sessions, members,
 * lost_password). The helpers reach a signed-in main screen by submitting the form, capturing the
 * intent the login activity starts and setting up MainActivity_ from that intent with Robolectric.
 * Other helpers store a key the backend accepts, clear the memory cache, or edit the member
 * record. Every backend read or write is synchronized on backend.state, and the "block" flag is
 * used to make backend calls fail so that error paths can be checked.
 */
package com.melmeren.empowernetworking.jobs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.branoza.prospectus.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.belralin.judonetworking.Endpoint;
import com.github.belralin.judonetworking.exceptions.HttpException;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.melmeren.empowernetworking.JobTestBase;
import com.melmeren.empowernetworking.activities.LoginActivity;
import com.melmeren.empowernetworking.activities.LoginActivity_;
import com.melmeren.empowernetworking.activities.MainActivity_;
import com.melmeren.empowernetworking.api.models.HotListType;
import com.melmeren.empowernetworking.connection.Connection_;
import com.melmeren.empowernetworking.data.DataContainer_;
import com.melmeren.empowernetworking.data.Settings_;
import com.melmeren.empowernetworking.fragments.hotlist.HotListFragment_;
import com.melmeren.empowernetworking.fragments.my_account.BonusesFragment_;
import com.melmeren.empowernetworking.fragments.my_account.RankAdvancementFragment_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4 and 16-19: sign-in, its remembered and forgotten variants, push, type routing, logout, refresh, analytics. */
public class SignInTest extends JobTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Settings_ settings() {
        // A new Settings_ is built on each call, so it reads whatever the app has stored by then.
        return new Settings_(app());
    }

    private static String s(int id) {
        return app().getString(id);
    }

    private static JsonNode anna() {
        synchronized (backend.state) {
            // Index 1 of the members array is the record whose name the dashboard shows after the
            // test login, so rename() and the push-token checks go through it.
            return backend.state.get("members").get(1);
        }
    }

    private static int sessions() {
        synchronized (backend.state) {
            // Signing in adds a session on the backend and logging out removes it.
            return backend.state.get("sessions").size();
        }
    }

    /** Signs Anna in through the form and waits for her dashboard. */
    private static ActivityController<MainActivity_> signedIn() {
        LoginActivity_ login = login(new Intent()).get();
        submit(login, "anna@example.com", "secret1");
        ActivityController<MainActivity_> main = main(login);
        // The dashboard's name view exists only once the dashboard has been built, so its presence
        // marks the sign-in as finished.
        waitFor(() -> main.get().findViewById(R.id.dashboard_profile_name) != null);
        return main;
    }

    /** Opens the main screen that the login screen starts. */
    private static ActivityController<MainActivity_> main(LoginActivity_ login) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        // The login screen must start MainActivity_ and finish itself in the same step.
        assertEquals(MainActivity_.class.getName(), started[0].getComponent().getClassName());
        assertTrue(login.isFinishing());
        // setup() takes the activity through create, start and resume with the captured intent, as
        // the system would.
        return Robolectric.buildActivity(MainActivity_.class, started[0]).setup();
    }

    /** A key left by an earlier sign-in, valid on the backend. */
    private static void remember() {
        synchronized (backend.state) {
            ((ObjectNode) backend.state.get("sessions")).putObject("k1").put("member", 100);
        }
        settings().apiKey().put("k1");
    }

    /** As when the cached results have aged out (8 minutes). */
    private static void cacheAgedOut() {
        // Clearing the memory cache has the same effect as the entries expiring, without waiting.
        Connection_.getInstance_(app()).getEndpoint().getMemoryCache().clearCache();
    }

    private static void rename(String firstname) {
        synchronized (backend.state) {
            ((ObjectNode) anna()).put("firstname", firstname);
        }
    }

    @Test
    public void signIn_opensDashboardWithName() {
        MainActivity_ main = signedIn().get();
        assertEquals("Anna Schmidt", text(main, R.id.dashboard_profile_name));
        // A successful sign-in leaves exactly one session and stores the login name.
        assertEquals(1, sessions());
        assertEquals("anna@example.com", settings().login().get());
    }

    @Test
    public void signIn_rules() {
        LoginActivity_ login = login(new Intent()).get();
        submit(login, "anna@example.com", "");
        // An empty password is rejected locally, so the toast is there at once without waiting.
        assertEquals(s(R.string.please_type_user_name_and_password), toast());

        submit(login, "anna@example.com", "wrong");
        // A wrong password is rejected by the backend, so the toast is awaited; the form stays
        // visible for another try.
        waitFor(() -> s(R.string.wrong_login_or_password).equals(toast()));
        assertTrue(shown(login.findViewById(R.id.login_container)));

        submit(login, "ben@example.com", "secret2");
        // This account is expired, so the backend's answer shows a dialog whose neutral button
        // opens the renew page in a browser.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your membership has expired.\nRenew it to sign in again.", shadowOf(dialog).getMessage().toString());
        assertEquals("Renew now", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> true);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(backend.url() + "/page/renew"), browser.getData());

        synchronized (backend.state) {
            // With the backend blocking requests, the app shows the try-later toast, restores the
            // form, hides the progress view and starts nothing.
            backend.state.put("block", true);
        }
        submit(login, "anna@example.com", "secret1");
        waitFor(() -> s(R.string.please_try_later).equals(toast()));
        assertTrue(shown(login.findViewById(R.id.login_container)));
        assertFalse(shown(login.findViewById(R.id.login_progress)));
        assertNull(nextStarted());
        assertFalse(login.isFinishing());
    }

    @Test
    public void rememberedSignIn_skipsForm() {
        remember();
        // With a remembered key the login screen starts the main screen without any form
        // submission.
        MainActivity_ main = main(login(new Intent()).get()).get();
        waitFor(() -> main.findViewById(R.id.dashboard_profile_name) != null);
        assertEquals("Anna Schmidt", text(main, R.id.dashboard_profile_name));
    }

    @Test
    public void forgotPassword_sendsRequest() {
        LoginActivity_ login = login(new Intent()).get();
        ((EditText) login.findViewById(R.id.login_user)).setText("anna@example.com");
        login.findViewById(R.id.login_forgot).performClick();
        waitFor(() -> s(R.string.forgot_password_success).equals(toast()));
        synchronized (backend.state) {
            // The backend records each address it was sent in the lost_password array.
            assertEquals("[\"anna@example.com\"]", backend.state.get("lost_password").toString());
        }
    }

    @Test
    public void forgotPassword_rules() {
        LoginActivity_ login = login(new Intent()).get();
        login.findViewById(R.id.login_forgot).performClick();
        // An empty user name is caught locally; an unknown address is rejected only after the
        // backend answers.
        assertEquals(s(R.string.please_type_your_user_name), toast());
        ((EditText) login.findViewById(R.id.login_user)).setText("nobody@example.com");
        login.findViewById(R.id.login_forgot).performClick();
        waitFor(() -> s(R.string.please_type_correct_user_name).equals(toast()));
    }

    @Test
    public void pushRegistration_reachesBackend() {
        // Registration data is kept in preferences named after LoginActivity's simple class name:
        // the registration id and the app version it was made for.
        SharedPreferences prefs = app().getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        // A fresh install registers at once; the first download sends the token (setAsyncToken).
        LoginActivity_ login = login(new Intent()).get();
        waitFor(() -> prefs.contains("reg_id"));
        assertEquals(5, prefs.getInt("app_version", 0));
        String first = prefs.getString("reg_id", null);
        submit(login, "anna@example.com", "secret1");
        main(login);
        // The token from the first registration reaches the backend with the first download after
        // sign-in.
        assertEquals(first, anna().path("push_token").asText());

        // After an app update with a login stored, the new token goes out at once (setToken), even
        // when the download is blocked.
        prefs.edit().putInt("app_version", 4).commit();
        synchronized (backend.state) {
            backend.state.put("block", true);
        }
        login(new Intent());
        waitFor(() -> !first.equals(prefs.getString("reg_id", null)));
        // The newly obtained token is on the backend even though downloads are blocked.
        assertEquals(prefs.getString("reg_id", null), anna().path("push_token").asText());
    }

    @Test
    public void typeExtra_opensItsScreen() {
        remember();
        // Parallel arrays: each type extra, the screen it must open, and the list type for hot
        // lists, or null where no argument is checked.
        String[] types = {"news", "member", "prospecting", "rank", "bonus"};
        Class<?>[] screens = {HotListFragment_.class, HotListFragment_.class, HotListFragment_.class,
                RankAdvancementFragment_.class, BonusesFragment_.class};
        HotListType[] lists = {HotListType.NEWS, HotListType.MEMBERS, HotListType.PROSPECTING, null, null};
        for (int i = 0; i < types.length; i++) {
            MainActivity_ main = main(login(new Intent().putExtra("type", types[i])).get()).get();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            // The type string is the assertion message, so a failure names the extra that routed
            // wrongly.
            assertEquals(types[i], screens[i], shown.getClass());
            if (lists[i] != null) {
                assertEquals(lists[i], shown.getArguments().getSerializable("hotListType"));
            }
        }
    }

    @Test
    public void logout_fromMenu() {
        MainActivity_ main = signedIn().get();
        ExpandableListView drawer = main.findViewById(R.id.drawer_list);
        // Logout is the last child of the last drawer group.
        int group = drawer.getExpandableListAdapter().getGroupCount() - 1;
        int child = drawer.getExpandableListAdapter().getChildrenCount(group) - 1;
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);

        assertEquals(LoginActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logout empties the stored key and the cached profile; the backend session is removed
        // asynchronously, so its count is polled.
        assertEquals("", settings().apiKey().get());
        assertNull(DataContainer_.getInstance_(app()).getProfileResultWrapper().get());
        waitFor(() -> sessions() == 0);

        // The cache went too: signing in again shows what the backend has now.
        rename("Annika");
        assertEquals("Annika Schmidt", text(signedIn().get(), R.id.dashboard_profile_name));
    }

    @Test
    public void logout_onAny401_once() {
        ActivityController<MainActivity_> main = signedIn();
        synchronized (backend.state) {
            ((ObjectNode) backend.state.get("sessions")).removeAll();
        }
        cacheAgedOut();
        // Stopping and starting the activity mimics returning to it, which starts a download now
        // that the cache is empty.
        main.stop().start();
        // Every call of the download gets 401; only the first logs out.
        waitFor(() -> main.get().isFinishing() && Endpoint.getRunningCalls() == 0);
        assertEquals(LoginActivity_.class.getName(), nextStarted().getComponent().getClassName());
        // Only one login screen is started, however many calls got 401.
        assertNull(nextStarted());
        assertEquals("", settings().apiKey().get());
    }

    @Test
    public void refreshOnReturn_downloadsAgain() {
        ActivityController<MainActivity_> main = signedIn();
        // The backend name changes after sign-in; only returning with an empty cache downloads it
        // again.
        rename("Annabel");
        cacheAgedOut();
        main.stop().start();
        waitFor(() -> "Annabel Schmidt".equals(text(main.get(), R.id.dashboard_profile_name)));
    }

    @Test
    public void analyticsAndCrashReports() {
        LoginActivity_ login = login(new Intent()).get();
        submit(login, "anna@example.com", "wrong");
        waitFor(() -> s(R.string.wrong_login_or_password).equals(toast()));
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            // The rejected sign-in must be logged under the Crashlytics tag as an HttpException
            // with code 412; any one matching entry is enough.
            reported |= item.throwable instanceof HttpException && ((HttpException) item.throwable).getCode() == 412;
        }
        assertTrue(reported);

        submit(login, "anna@example.com", "secret1");
        main(login);
        // Hits wait in the queue until the next request dispatches them to the log.
        List<String> hits = new ArrayList<>();
        // Hits still queued locally and hits already written to the log are combined, so the check
        // holds whether or not dispatch has happened yet.
        for (Map<String, String> hit : GoogleAnalytics.getInstance(app()).getLocalHits()) {
            hits.add(hit.toString());
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            hits.add(item.msg);
        }
        boolean view = false, event = false;
        for (String hit : hits) {
            // A dashboard screen view and an event labelled with the login name must each appear
            // among the collected hits.
            view |= hit.contains("&t=screenview") && hit.contains("&cd=android_DashboardFragment");
            event |= hit.contains("&t=event") && hit.contains("&el=anna@example.com");
        }
        assertTrue(view);
        assertTrue(event);
    }
}
