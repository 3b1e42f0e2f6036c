/*
 * Hosts the app's single fragment container and its navigation drawer, and guards entry so that
 * only a session with a loaded profile stays here. onCreate sends the user to login and finishes
 * when no profile is cached; otherwise it registers an error logger that logs out on any HTTP 401.
 * After views are injected, start() fills the drawer from the DataContainer menu adapter, opens
 * the dashboard as the root fragment, and then checkOpen() may switch to a section named by the
 * "type" extra. openFragment either replaces the root and clears the back stack, or stacks the new
 * fragment over a hidden old one. Back and home presses go first to the current fragment's
 * onBack(), then to the back stack, then fall back to the dashboard before the activity closes.
 */
package com.melmeren.empowernetworking.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.Request;
import com.github.belralin.judonetworking.callbacks.DefaultCallback;
import com.github.belralin.judonetworking.exceptions.HttpException;
import com.github.belralin.judonetworking.exceptions.JudoException;
import com.github.belralin.judonetworking.logs.ErrorLogger;
import com.melmeren.empowernetworking.api.models.HotListType;
import com.melmeren.empowernetworking.connection.Connection;
import com.melmeren.empowernetworking.data.DataContainer;
import com.melmeren.empowernetworking.data.DataContainer_;
import com.melmeren.empowernetworking.data.Settings_;
import com.melmeren.empowernetworking.fragments.BaseFragment;
import com.melmeren.empowernetworking.fragments.hotlist.HotListFragment_;
import com.melmeren.empowernetworking.fragments.my_account.BonusesFragment_;
import com.melmeren.empowernetworking.fragments.my_account.DashboardFragment;
import com.melmeren.empowernetworking.fragments.my_account.DashboardFragment_;
import com.melmeren.empowernetworking.fragments.my_account.RankAdvancementFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_main)
public class MainActivity extends ActionBarActivity {

    @ViewById(R.id.drawer_layout)
    protected DrawerLayout drawerLayout;
    @ViewById(R.id.drawer_list)
    protected ExpandableListView drawerList;
    @Pref
    protected Settings_ settings;
    @Bean
    protected Connection connection;
    protected ActionBarDrawerToggle drawerToggle;
    @Bean
    protected DataContainer data;
    protected ActionMode actionMode;
    /**
     * Makes the first onStart skip the refresh, so downloadAll runs only when the activity returns
     * to the foreground.
     */
    protected boolean first = true;

    /**
     * Added to the endpoint in onCreate and removed in onDestroy; only an HttpException with code
     * 401 triggers logout, and every other error is ignored here.
     */
    protected ErrorLogger errorLogger = new ErrorLogger() {

        @Override
        public void onError(JudoException e, Request requestInterface) {
            if (e instanceof HttpException) {
                if (((HttpException) e).getCode() == 401) {
                    logout();
                }
            }
        }
    };

    /**
     * Intent extra naming a section to open; it is forwarded to LoginActivity when no profile is
     * loaded, and is read by checkOpen.
     */
    @Extra
    protected String type;
    protected Handler handler;
    @SystemService
    protected InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tablet resource boolean locks phones to portrait and tablets to landscape.
        setRequestedOrientation(!getResources().getBoolean(R.bool.tablet) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        try {
            // With a null name and flags 0 this pops only the top back stack entry; failures, such
            // as a state that is already saved, are only printed.
            getSupportFragmentManager().popBackStackImmediate(null, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no cached profile, any restored fragment is removed at once and login is started
        // with the same type before this activity finishes; start() then sees isFinishing() and
        // stops.
        if (DataContainer_.getInstance_(this).getProfileResultWrapper().get() == null) {
            try {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (currentFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
                    getSupportFragmentManager().executePendingTransactions();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LoginActivity_.intent(this).type(type).start();
            finish();
        } else {
            // Registered only on this branch, to pair with the removal in onDestroy.
            connection.getEndpoint().addErrorLogger(errorLogger);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(first){
            first = false;
        }else {
            connection.downloadAll(new DefaultCallback<>());
        }
    }

    public void logout() {
        // An empty API key means logout has already run, so a burst of 401 responses logs out
        // once: the first call clears the key and later calls return.
        if (!settings.apiKey().get().equals("")) {
            // Order: drop cached data and the key, send the logout request with a null callback,
            // clear the endpoint's memory cache, then close this screen and open login.
            data.clearWrappers();
            settings.apiKey().put("");
            connection.getApi().logout(null);
            connection.getEndpoint().getMemoryCache().clearCache();
            finish();
            LoginActivity_.intent(this).start();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with addErrorLogger in onCreate so the endpoint stops calling back into this
        // activity.
        connection.getEndpoint().removeErrorLogger(errorLogger);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so that Calligraphy can apply its custom fonts to views inflated here.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @AfterViews
    protected void start() {
        // Created once; restoreActionBar posts its drawer indicator update to this handler, and
        // callers reach it through getHandler().
        if (handler == null) {
            handler = new Handler();
        }
        // onCreate has already finished this activity and started login when no profile is loaded.
        if (isFinishing()) {
            return;
        }
        // Only a layout with a drawer gets the toggle and menu; every group is expanded, and a
        // child click runs that item's onClick with this activity, closes the drawer and returns
        // true to consume the click.
        if (drawerLayout != null) {
            setUp(drawerLayout);
            drawerList.setAdapter(data.getMenuAdapter());
            for (int i = 0; i < data.getMenuAdapter().getGroupCount(); i++) {
                drawerList.expandGroup(i);
            }
            drawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    ((com.melmeren.empowernetworking.menu.MenuItem) data.getMenuAdapter().getChild(groupPosition, childPosition)).onClick(MainActivity.this);
                    closeDrawer();
                    return true;
                }
            });
        }
        // The dashboard always becomes the root first; checkOpen may replace it right after when a
        // type is set.
        openFragment(DashboardFragment_.builder().build());
        checkOpen();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // AndroidAnnotations' generated subclass re-reads @Extra fields in setIntent, so checkOpen
        // sees the new intent's type.
        setIntent(intent);
        checkOpen();
    }

    /**
     * Maps type to a fragment: "news", "member" and "prospecting" open the matching hot list,
     * "rank" and "bonus" open their screens, and any other value keeps the current fragment; the
     * chosen one replaces the root with no back stack entry.
     */
    protected void checkOpen() {
        if (type != null) {
            BaseFragment fragment = null;
            switch (type) {
                case "news":
                    fragment = HotListFragment_.builder().hotListType(HotListType.NEWS).build();
                    break;
                case "member":
                    fragment = HotListFragment_.builder().hotListType(HotListType.MEMBERS).build();
                    break;
                case "prospecting":
                    fragment = HotListFragment_.builder().hotListType(HotListType.PROSPECTING).build();
                    break;
                case "rank":
                    fragment = RankAdvancementFragment_.builder().build();
                    break;
                case "bonus":
                    fragment = BonusesFragment_.builder().build();
                    break;
            }
            if (fragment != null) {
                openFragment(fragment);
            }
        }
    }

    /**
     * Stores the layout, enables the home button as the drawer control and makes the toggle the
     * drawer listener; drawerToggle stays null when no drawer exists, which the later null checks
     * rely on.
     */
    public void setUp(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Expects drawerLayout to be set; unlike hideMenu it does not check for null.
     */
    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    public Handler getHandler() {
        return handler;
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        String title = "";
        BaseFragment fragment = ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container));
        if (fragment != null) {
            BaseFragment.Title t = fragment.getClass().getSuperclass().getAnnotation(BaseFragment.Title.class);
            if (t != null) {
                title = getString(t.value());
            } else if (fragment.getTitle() != null) {
                title = fragment.getTitle();
            }
        }
        actionBar.setTitle(title);
        // Deferred to a later pass of the message loop; the drawer icon shows only at the root
        // (empty back stack), and deeper screens get the up arrow.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (drawerToggle != null) {
                    drawerToggle.setDrawerIndicatorEnabled(getSupportFragmentManager().getBackStackEntryCount() == 0);
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's restored open or closed state.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home press while its drawer indicator is enabled, that is, at
        // the root.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // With a back stack, a home press is first offered to the fragment's onBack(); if it is
        // not consumed, the keyboard is hidden and the top entry popped, and any other case goes
        // to the default handling.
        if (item.getItemId() == android.R.id.home || item.getItemId() == android.support.v7.appcompat.R.id.home) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if (!((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container)).onBack()) {
                    View v = getCurrentFocus();
                    if (v != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    getSupportFragmentManager().popBackStack();
                    return true;
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rebuilds title and indicator each time the menu is created; returning true keeps the
        // menu shown.
        restoreActionBar();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Unlike closeDrawer, this acts only when the start drawer is open.
     */
    public void hideMenu() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Pops every back stack entry inclusively, then removes the root fragment and runs that
     * removal at once, leaving the container empty.
     */
    public void removeAllFragments() {
        getSupportFragmentManager().popBackStackImmediate(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (oldFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(oldFragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Default navigation: replaces the root with no back stack entry and no animation.
     */
    public void openFragment(Fragment fragment) {
        openFragment(fragment, false, false);
    }

    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        // Kept so that openFragment can end an open action mode before switching screens.
        actionMode = super.startSupportActionMode(callback);
        return actionMode;
    }

    public void openFragment(Fragment fragment, boolean addToBackStack, boolean withAnim) {
        if(actionMode!=null) {
            actionMode.finish();
        }
        try {
            // Flushes queued transactions so that findFragmentById below sees the fragment
            // actually shown; failures are ignored.
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {

        }
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (withAnim) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        // The tag is the runtime class name, for example "DashboardFragment_" for fragments made
        // by an AndroidAnnotations builder.
        String tag = fragment.getClass().getSimpleName();
        // Stacked mode hides the old fragment instead of removing it, so popping this entry shows
        // it again in its old state.
        if(addToBackStack) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            transaction.addToBackStack(tag);
            if (oldFragment != null) {
                transaction.hide(oldFragment);
            }
            transaction.add(R.id.container, fragment, tag);
        }else{
            // Root mode clears the whole back stack before the replace, so the new fragment is the
            // only one left.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            transaction.replace(R.id.container, fragment, tag);
        }
        try {
            // Allowing state loss lets a commit made after the state is saved go through instead
            // of throwing, at the cost of that change not being saved.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Order: the fragment's own onBack(), then the back stack, then a return to the dashboard
        // from any other root, and only at the dashboard does back leave the activity.
        BaseFragment fragment = ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container));
        if (fragment != null && fragment.onBack()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment)) {
            openFragment(DashboardFragment_.builder().build());
        } else {
            super.onBackPressed();
        }
    }
}
