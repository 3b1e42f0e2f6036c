/*
 * Handles sign-in. Submitting the form sends the name, password and device id to the login API. On
 * success it stores the name and access hash, asks the access API whether the service is blocked,
 * then downloads all data and opens the main screen, passing on the type extra. A saved API key
 * skips the form and enters the same block-check path directly. On start it also makes sure a
 * cloud-messaging registration id exists; the id is cached in private preferences together with
 * the app version code, so a version change forces a new registration.
 */
package com.melmeren.empowernetworking.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.callbacks.ActivityCallback;
import com.github.belralin.judonetworking.callbacks.DefaultCallback;
import com.github.belralin.judonetworking.exceptions.HttpException;
import com.github.belralin.judonetworking.exceptions.JudoException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melmeren.empowernetworking.Configuration;
import com.melmeren.empowernetworking.api.models.Block;
import com.melmeren.empowernetworking.api.models.LoginResult;
import com.melmeren.empowernetworking.api.models.Result;
import com.melmeren.empowernetworking.connection.Connection;
import com.melmeren.empowernetworking.data.Settings_;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_login)
public class LoginActivity extends FragmentActivity {

    @Bean
    protected Connection connection;

    @Pref
    protected Settings_ settings;

    @Extra
    protected String type;

    @ViewById(R.id.login_user)
    protected EditText loginView;

    @ViewById(R.id.login_password)
    protected EditText passwordView;

    @ViewById(R.id.login_progress)
    protected View progressView;

    @ViewById(R.id.login_container)
    protected View progressContainerView;

    @ViewById(R.id.login_forgot)
    protected TextView forgotView;

    @SystemService
    protected InputMethodManager imm;

	protected GoogleCloudMessaging gcm;
	protected String regid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed by the tablet boolean resource: landscape on tablets, portrait
        // otherwise.
        setRequestedOrientation(getResources().getBoolean(R.bool.tablet) ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @AfterViews
    protected void start() {
        // Runs after view injection, so the injected views are usable here. An empty id means
        // either none was stored or it belongs to another app version, and both cases trigger a
        // new registration.
        if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(this);
			if (regid.isEmpty()) {
				registerInBackground();
			}
		} else {
			Log.i("branoza", "No valid Google Play Services APK found.");
		}

        // Prefills the user name saved by the last successful login.
        loginView.setText(settings.login().get());
        forgotView.setPaintFlags(forgotView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The Done or Search keyboard action, or an Enter key-down, submits the form and
                // consumes the event. An Enter key-up returns false.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_ACTION_SEARCH ||
                        (keyEvent != null &&
                                keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    login();
                    return true;
                }
                return false;
            }
        });
        // A non-empty stored key comes from an earlier successful login, so the form is bypassed
        // and the block check and download start immediately.
        if (!settings.apiKey().get().equals("")) {
            startDownload(settings.apiKey().get());
        }
    }

    @Click(R.id.login_forgot)
    protected void forgot() {
        // A password reset needs a user name. Only HTTP errors report a wrong name; other failures
        // are silently dropped.
        if (loginView.getText().toString().equals("")) {
            Toast.makeText(this, R.string.please_type_your_user_name, Toast.LENGTH_SHORT).show();
        } else {
            connection.getLoginApi().lostPassword(loginView.getText().toString(), new DefaultCallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    Toast.makeText(LoginActivity.this, R.string.forgot_password_success, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(JudoException e) {
                    if (e instanceof HttpException) {
                        Toast.makeText(LoginActivity.this, R.string.please_type_correct_user_name, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Click(R.id.login_go)
    protected void login() {
        // Hides the soft keyboard and clears focus before validating the form.
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }
        // Both fields must be non-empty; otherwise the user sees a toast and no request is made.
        if (loginView.getText().toString().equals("") || passwordView.getText().toString().equals("")) {
            Toast.makeText(this, R.string.please_type_user_name_and_password, Toast.LENGTH_SHORT).show();
        } else {
            showProgress();
            final String login = loginView.getText().toString();
            String password = passwordView.getText().toString();
            startLogin(login, password);
        }
    }

    protected void startLogin(final String login, String password) {
        // The device's ANDROID_ID is sent together with the credentials.
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        connection.getLoginApi().login(login, password, androidId, new DefaultCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A response with success false still arrives here and shows the server's error in
                // a dialog instead of continuing.
                if (!loginResult.success) {
                    hideProgress();
                    LoginActivity_.NotActiveDialogFragment_.builder().
                            error(loginResult.error).build()
                            .show(getSupportFragmentManager(), "access_now");
                } else {
                    // The name and hash are saved before downloading, so a later start skips the
                    // form even if this download fails.
                    settings.login().put(login);
                    Crashlytics.setUserName(login);
                    settings.apiKey().put(loginResult.accessHash);
                    startDownload(loginResult.accessHash);
                }
            }

            @Override
            public void onError(JudoException e) {
                hideProgress();
                // Only HTTP 412 is reported as wrong credentials; any other error just restores
                // the form.
                if (e instanceof HttpException && ((HttpException) e).getCode() == 412) {
                    Toast.makeText(LoginActivity.this, R.string.wrong_login_or_password, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected void startDownload(final String key) {
        connection.getAccessApi().isBlocked(new ActivityCallback<Block>(this) {

            @Override
            public void onSafeSuccess(Block result) {
                // Proceeds when the block flag is absent or false. A true flag shows a retry-later
                // toast and restores the form.
                if (result.getBlock() == null || result.getBlock().equals(false)) {
                    startRealDownload(key);
                } else {
                    Toast.makeText(LoginActivity.this, R.string.please_try_later, Toast.LENGTH_SHORT).show();
                    hideProgress();
                }
            }

            @Override
            public void onSafeError(JudoException e) {
                // A failed block check does not stop the user; the download goes ahead anyway.
                startRealDownload(key);
            }

        });
    }

    protected void startRealDownload(String key) {
        // The key must be set on the connection before downloadAll, which shows progress again
        // because the saved-key path never called showProgress.
        connection.setApiKey(key);
        showProgress();
        connection.downloadAll(new DefaultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Opens the main screen with the transition animation disabled, then finishes this
                // activity so Back does not return to the login.
                MainActivity_.intent(LoginActivity.this).type(type).start();
                overridePendingTransition(0, 0);
                LoginActivity.this.finish();
            }

            @Override
            public void onError(JudoException e) {
                hideProgress();
            }
        });
    }

    /**
     * Progress and form visibility are toggled as a pair. The container may be missing from a
     * layout, hence the null check.
     */
    protected void hideProgress() {
        progressView.setVisibility(View.INVISIBLE);
        if (progressContainerView != null) {
            progressContainerView.setVisibility(View.VISIBLE);
        }
    }

    protected void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        if (progressContainerView != null) {
            progressContainerView.setVisibility(View.INVISIBLE);
        }
    }


	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// Saves the id together with the current version code so getRegistrationId can discard it
		// after an upgrade. commit writes synchronously, which is acceptable on this background
		// thread.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i("", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("reg_id", regId);
		editor.putInt("app_version", appVersion);
		editor.commit();
	}

	@Background
	protected void registerInBackground() {
		try {
			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(this);
			}
			regid = gcm.register(Configuration.GCM_SENDER_ID);
			// The token goes to the API only when a login has been saved. A failure there is
			// logged, and the id is still stored locally.
			if(!settings.login().get().equals("")) {
				try {
					connection.getApi().setToken(regid);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			storeRegistrationId(this, regid);

		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// Returns false for any result other than SUCCESS, but shows the resolution dialog only
		// for user-recoverable errors.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 69).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public static String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString("reg_id", "");
		if (registrationId.isEmpty()) {
			Log.i("", "Registration not found.");
			return "";
		}
		// A registration stored by another app version is discarded.
		int registeredVersion = prefs.getInt("app_version", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("", "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private static SharedPreferences getGCMPreferences(Context context) {
		// The preference file is named after this class and is private to the app.
		return context.getSharedPreferences(LoginActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up the app's own package should not fail, so a failure is rethrown
			// unchecked.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

    /**
     * Shows the server-supplied error passed in by the builder in startLogin. Carriage returns in
     * the message become newlines, and the neutral button, labelled by the server, opens the error
     * URL in a browser.
     */
    @EFragment
    public static class NotActiveDialogFragment extends DialogFragment {

        @FragmentArg
        LoginResult.Error error;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(error.message.replaceAll("\r","\n"));
            builder.setNeutralButton(error.button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(error.url));
                    startActivity(browserIntent);
                }
            });
            return builder.create();
        }
    }
}
