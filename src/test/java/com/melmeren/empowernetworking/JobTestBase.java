package com.melmeren.empowernetworking;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.melmeren.empowernetworking.activities.LoginActivity_;
import com.melmeren.empowernetworking.activities.MainActivity_;
import com.melmeren.empowernetworking.connection.Connection_;
import com.melmeren.empowernetworking.data.DataContainer_;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once and points the app at it; each test gets fresh app singletons,
 * as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected static final BackendServer backend = BackendServer.start();

    static {
        System.setProperty("empower.server", backend.url());
    }

    /**
     * After each test, not before: the next test's EmpowerApp is created before any @Before runs,
     * and must already take fresh singletons.
     */
    @After
    public void freshProcess() throws Exception {
        backend.reset();
        for (Field instance : new Field[]{Connection_.class.getDeclaredField("instance_"),
                DataContainer_.class.getDeclaredField("instance_"), GoogleAnalytics.class.getDeclaredField("instance")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main looper while background calls finish, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static ActivityController<LoginActivity_> login(Intent intent) {
        return Robolectric.buildActivity(LoginActivity_.class, intent).setup();
    }

    /** Types the credentials into the sign-in form and presses the button, as a user would. */
    protected static void submit(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_go).performClick();
    }

    /** Signs the seeded active member in and opens the main screen that sign-in starts. */
    protected static MainActivity_ signIn() {
        LoginActivity_ login = login(new Intent()).get();
        submit(login, "anna@example.com", "secret1");
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        return Robolectric.buildActivity(MainActivity_.class, started[0]).setup().get();
    }

    protected static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
