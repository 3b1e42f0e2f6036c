/*
 * Robolectric tests of the account screens. Each test signs in through the real form against the
 * test backend, then drives the drawer, dashboard, profile, rank, commission, bonus and support
 * screens. Tests that need other data change backend.state under its lock before signIn, so the
 * app's first requests already see the change. Screens are opened by taps or through open, and the
 * screen on display is read back with top, which looks only at the main container. waitFor(() ->
 * true) is used after taps to drain the main looper once: the condition holds at once, and the
 * helper then idles the looper.
 */
package com.melmeren.empowernetworking.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.belralin.judonetworking.observers.ObservableWrapper;
import com.melmeren.empowernetworking.JobTestBase;
import com.melmeren.empowernetworking.activities.LoginActivity_;
import com.melmeren.empowernetworking.activities.MainActivity_;
import com.melmeren.empowernetworking.api.models.ActiveReward;
import com.melmeren.empowernetworking.api.models.HotListType;
import com.melmeren.empowernetworking.api.models.Rank;
import com.melmeren.empowernetworking.api.models.RankInfo;
import com.melmeren.empowernetworking.api.models.Reward;
import com.melmeren.empowernetworking.api.models.RewardList;
import com.melmeren.empowernetworking.api.models.StartupInfo;
import com.melmeren.empowernetworking.connection.Connection_;
import com.melmeren.empowernetworking.data.DataContainer_;
import com.melmeren.empowernetworking.fragments.WebViewFragment_;
import com.melmeren.empowernetworking.fragments.grow_my_team.broadcast.SelectCountriesFragment_;
import com.melmeren.empowernetworking.fragments.grow_my_team.prospect.ProspectContactsFragment_;
import com.melmeren.empowernetworking.fragments.grow_my_team.prospect.ProspectFragment_;
import com.melmeren.empowernetworking.fragments.hotlist.HotListFragment_;
import com.melmeren.empowernetworking.fragments.key_info.SupportFragment_;
import com.melmeren.empowernetworking.fragments.my_account.BonusesFragment_;
import com.melmeren.empowernetworking.fragments.my_account.CommisionsFragment_;
import com.melmeren.empowernetworking.fragments.my_account.DashboardFragment;
import com.melmeren.empowernetworking.fragments.my_account.DashboardFragment_;
import com.melmeren.empowernetworking.fragments.my_account.MyProfileFragment_;
import com.melmeren.empowernetworking.fragments.my_account.RankAdvancementFragment_;
import com.melmeren.empowernetworking.fragments.my_account.RanksAndQualifiersFragment_;
import com.melmeren.empowernetworking.fragments.my_account.SponsorInformationFragment_;
import com.melmeren.empowernetworking.ui.SliderView;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountScreensTest extends JobTestBase {

    @Test
    public void drawerMenu_showsGroupsAndBadges_opensEachScreen_logsOut() {
        MainActivity_ main = signIn();
        ExpandableListView drawer = main.findViewById(R.id.drawer_list);
        ExpandableListAdapter menu = drawer.getExpandableListAdapter();
        StringBuilder rows = new StringBuilder();
        // Joins every group header and its children into one string through row, so a single
        // assertEquals checks names, order and badges together.
        for (int g = 0; g < menu.getGroupCount(); g++) {
            rows.append(row(menu.getGroupView(g, true, null, drawer), R.id.menu_parent_name, R.id.menu_parent_value));
            for (int c = 0; c < menu.getChildrenCount(g); c++) {
                rows.append(row(menu.getChildView(g, c, false, null, drawer), R.id.menu_item_name, R.id.menu_item_value));
            }
        }
        // The HOT LIST badge of 5 is the sum of its items' unread counts, 2 + 2 + 1, as
        // MenuHotListParent adds them. Rows without a count show no badge.
        assertEquals("|MY ACCOUNT|Dashboard|My profile|Rank advancement|Commissions|Bonuses|GROW MY TEAM|Prospect|Send broadcast"
                + "|HOT LIST (5)|News (2)|New members (2)|Prospecting (1)|KEY INFO|Support|Log out", rows.toString());

        // Expected fragment class for each drawer row, in adapter order. Group 3 lists only
        // Support here, so the Log out row is tapped separately afterwards.
        Class<?>[][] screens = {{DashboardFragment_.class, MyProfileFragment_.class, RankAdvancementFragment_.class,
                CommisionsFragment_.class, BonusesFragment_.class}, {ProspectFragment_.class, SelectCountriesFragment_.class},
                {HotListFragment_.class, HotListFragment_.class, HotListFragment_.class}, {SupportFragment_.class}};
        for (int g = 0; g < screens.length; g++) {
            for (int c = 0; c < screens[g].length; c++) {
                tap(drawer, g, c);
                assertEquals(screens[g][c], top(main).getClass());
                if (g == 2) {
                    // Hot-list rows pass their type as the hotListType argument. Child 0 maps to
                    // enum position 0, and children 1 and 2 map to positions 2 and 3, so position
                    // 1 is not among the drawer's items.
                    assertEquals(HotListType.values()[c == 0 ? 0 : c + 1], top(main).getArguments().get("hotListType"));
                }
            }
        }
        // Group 3, child 1 is Log out. The test waits until the backend holds no session, then
        // expects the main activity to be finishing and the login activity to be started.
        tap(drawer, 3, 1);
        waitFor(() -> sessions() == 0);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity_.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void dashboard_showsMemberRankCommissionBonus_sharesAndOpensScreens() throws Exception {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setLine1Number("+49 30 5550100");
        MainActivity_ main = signIn();
        // The first fragment is attached after the main activity is set up. Waiting for a top
        // fragment makes the dashboard views findable.
        waitFor(() -> top(main) != null);
        assertEquals("Anna Schmidt", text(main, R.id.dashboard_profile_name));
        assertEquals("Silver", text(main, R.id.dashboard_profile_paid_rank));
        assertEquals("USD 842.35", text(main, R.id.dashboard_ring_value));
        assertEquals("Travel bonus: Barcelona", text(main, R.id.dashboard_travel_bonus));
        // Either minute is accepted because the countdown may cross a minute boundary between the
        // backend's answer and this read.
        assertTrue(text(main, R.id.dashboard_travel_bonus_time).matches("3d 05:(29|30):\\d\\d"));
        assertFalse(shown(main.findViewById(R.id.bonus_empty_view_container)));

        shadowOf(main).clickMenuItem(R.id.action_share);
        // Share goes through a chooser. Its inner intent carries a PNG stream whose file must be
        // non-empty, which shows the picture was actually written.
        Intent share = inner(nextStarted());
        assertEquals("image/png", share.getType());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        tapOpens(main, R.id.dashboard_profile_section, MyProfileFragment_.class);
        tapOpens(main, R.id.dashboard_ring_container, RankAdvancementFragment_.class);
        tapOpens(main, R.id.dashboard_travel_bonus_container, BonusesFragment_.class);
        // tapOpens returns the opened fragment so its arguments can be read. The SMS and e-mail
        // shortcuts open the same fragment, with type TEXT or EMAIL.
        assertEquals("TEXT", tapOpens(main, R.id.dashboard_prospect_sms, ProspectContactsFragment_.class).getArguments().get("type").toString());
        assertEquals("EMAIL", tapOpens(main, R.id.dashboard_prospect_email, ProspectContactsFragment_.class).getArguments().get("type").toString());
        // Tapping the picture opens My profile together with its photo picker. The picker lives in
        // that fragment's child fragment manager under the tag select_photo.
        main.findViewById(R.id.dashboard_profile_image).performClick();
        waitFor(() -> top(main) instanceof MyProfileFragment_);
        assertTrue(top(main).getChildFragmentManager().findFragmentByTag("select_photo") instanceof DialogFragment);
    }

    @Test
    public void myProfile_showsFields_sponsorActions_newPhotoUploadedAndReloaded() throws Exception {
        MainActivity_ main = signIn();
        Fragment profile = open(main, MyProfileFragment_.builder().build());
        assertEquals("EMP-100", text(main, R.id.my_profile_affiliate_id));
        assertEquals("Anna", text(main, R.id.my_profile_first_name));
        assertEquals("Schmidt", text(main, R.id.my_profile_last_name));

        // The sponsor card opens as its own screen, and the action bar takes that fragment's
        // string title.
        main.findViewById(R.id.my_profile_information).performClick();
        waitFor(() -> top(main) instanceof SponsorInformationFragment_);
        assertEquals("Sponsor information", main.getSupportActionBar().getTitle());
        View sponsor = top(main).getView();
        assertEquals("Carla Mendes|Austin, US|+1 555 0190|carla@example.com|EMP-90|carla.mendes", String.join("|",
                text(sponsor, R.id.sponsor_information_first_name) + " " + text(sponsor, R.id.sponsor_information_last_name),
                text(sponsor, R.id.sponsor_place_text), text(sponsor, R.id.sponsor_phone_text), text(sponsor, R.id.sponsor_email_text),
                text(sponsor, R.id.sponsor_empower_name_text), text(sponsor, R.id.sponsor_skype_text)));
        // E-mail goes through a chooser, and the inner intent's data holds the address as its
        // scheme-specific part. Dialing starts ACTION_DIAL directly, and Uri.decode undoes the
        // encoding of the spaces in the number.
        sponsor.findViewById(R.id.sponsor_email_text).performClick();
        assertEquals("carla@example.com", inner(nextStarted()).getData().getSchemeSpecificPart());
        sponsor.findViewById(R.id.sponsor_phone_text).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 555 0190", Uri.decode(dial.getData().toString()));
        // Without the Skype package installed, the tap opens its store page. Once the shadow
        // package manager has the package, the same tap opens a skype: URI with the sponsor's
        // name.
        sponsor.findViewById(R.id.sponsor_skype_text).performClick();
        assertEquals("market://details?id=com.skype.raider", nextStarted().getData().toString());
        PackageInfo skype = new PackageInfo();
        skype.packageName = "com.skype.raider";
        shadowOf(main.getPackageManager()).installPackage(skype);
        sponsor.findViewById(R.id.sponsor_skype_text).performClick();
        assertEquals("skype:carla.mendes", nextStarted().getData().toString());
        // Back must return to the very same profile instance, because pick reaches its dialog
        // through that fragment's child manager.
        main.onBackPressed();
        waitFor(() -> top(main) == profile);

        // camera: the photo lands in the file the app named, then the crop screen writes back to it
        pick(main, profile, 0);
        // Camera entry: the capture intent arrives wrapped in a chooser and names the output file
        // in EXTRA_OUTPUT. The test writes a 400 by 400 JPEG there itself, as a camera app would,
        // before answering OK.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        Intent capture = inner(camera.intent);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // Draining the looper lets the result handler run, and it starts the crop activity on that
        // same file.
        waitFor(() -> true);
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(photo, crop.intent.getData());
        // The crop answers OK with no data, and the app then uploads the file. The profile's
        // picture URL only changes once the reload after the upload is done, so the test waits for
        // it and then checks that the backend stored the upload.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        String picture = backend.url() + "/img/profile-100-0.png";
        waitFor(() -> picture.equals(DataContainer_.getInstance_(main).getProfileResultWrapper().get().picture));
        // backend.state is shared with the server's threads, so every read and write here takes
        // its lock.
        synchronized (backend.state) {
            assertTrue(backend.state.get("uploads").get("profile-100-0.png").asText().length() > 0);
        }

        pick(main, profile, 1);
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        // Gallery entry: the picked image is the camera file from above, so a readable picture
        // exists behind the file: URI.
        Uri picked = Uri.fromFile(new File(photo.getPath()));
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> true);
        crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // For a picked image the crop writes to a separate output file instead of over the gallery
        // file.
        assertFalse(picked.equals(output));
        // the crop screen answered OK but left no picture
        assertTrue(new File(output.getPath()).delete());
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor(() -> true);
        // A missing crop file ends in this toast instead of an upload.
        assertEquals("The profile picture could not be saved", toast());
    }

    @Test
    public void rankAdvancement_showsSalesNextRankProgress_seeMoreListsShownRanks() {
        MainActivity_ main = signIn();
        openRankAdvancement(main);
        // Worked numbers: the next rank needs $5,000.00 and the member has $1,250.50, so $3,749.50
        // is left. The bar reaches 1250.50 / 5000 × 100 = 25.01 percent.
        assertEquals(main.getString(R.string.rank_advancement_text, "$3,749.50"), text(main, R.id.rank_advancement_top_text));
        assertEquals(main.getString(R.string.your_rank, "Silver"), text(main, R.id.rank_advancement_your_rank_text));
        assertEquals("$1,250.50", text(main, R.id.rank_advancement_your_rank_description_value));
        assertEquals(main.getString(R.string.next_rank, "Gold"), text(main, R.id.rank_advancement_next_rank_text));
        assertEquals("$5,000.00", text(main, R.id.rank_advancement_next_rank_description_value));
        assertTrue(shown(main.findViewById(R.id.rank_advancement_next_rank_container)));
        assertEquals(25.01f, progressAfterAnimation(main), 0.01f);

        main.findViewById(R.id.rank_advancement_see_more).performClick();
        waitFor(() -> top(main) instanceof RanksAndQualifiersFragment_);
        ListView ranks = top(main).getView().findViewById(R.id.ranks_and_qualifiers_list);
        ListAdapter rows = ranks.getAdapter();
        StringBuilder shown = new StringBuilder();
        // Starting at the header count skips the list's header rows. Each rank row joins its name
        // text and its range, e.g. Silver qualifiers $1,000.00 - $4,999.99.
        for (int i = ranks.getHeaderViewsCount(); i < rows.getCount(); i++) {
            View row = rows.getView(i, null, ranks);
            shown.append(text(row, R.id.ranks_and_qualifiers_item_text)).append(' ')
                    .append(text(row, R.id.ranks_and_qualifiers_item_description)).append('|');
        }
        assertEquals("Silver qualifiers $1,000.00 - $4,999.99|Gold qualifiers $5,000.00 - $19,999.99|Diamond qualifiers $20,000.00|",
                shown.toString());
    }

    @Test
    public void rankAdvancement_withoutNextRank_fullBarAndNoNextRank() {
        // Raises the second seeded member's sales to 25000, above the $20,000.00 Diamond threshold
        // shown in the ranks list, so no next rank exists.
        synchronized (backend.state) {
            ((ObjectNode) backend.state.get("members").get(1)).put("sales", 25000);
        }
        MainActivity_ main = signIn();
        openRankAdvancement(main);
        // With no next rank, the remaining amount shows as $0, the next-rank block is hidden and
        // the bar fills to 100.
        assertEquals(main.getString(R.string.rank_advancement_text, "$0"), text(main, R.id.rank_advancement_top_text));
        assertEquals(main.getString(R.string.your_rank, "Diamond"), text(main, R.id.rank_advancement_your_rank_text));
        assertFalse(shown(main.findViewById(R.id.rank_advancement_next_rank_container)));
        assertEquals(100f, progressAfterAnimation(main), 0.01f);
    }

    @Test
    public void commissions_showPaidPendingHoldback_withoutZeroLegacy() {
        MainActivity_ main = signIn();
        open(main, CommisionsFragment_.builder().build());
        assertEquals("$842.35", text(main, R.id.commissions_paid));
        assertEquals("$120.00", text(main, R.id.commissions_pending));
        assertEquals("$35.50", text(main, R.id.commissions_holdback));
        // With the seeded data the legacy row stays hidden; the non-zero test below shows it.
        assertFalse(shown(main.findViewById(R.id.commissions_legacy_container)));
    }

    @Test
    public void commissions_withoutEarnedAmount_dashboardAndPaidRowStayEmpty() {
        synchronized (backend.state) {
            ((ObjectNode) backend.state.get("members").get(1).get("commission")).putNull("earned");
        }
        MainActivity_ main = signIn();
        waitFor(() -> top(main) != null);
        assertEquals("", text(main, R.id.dashboard_ring_value));
        open(main, CommisionsFragment_.builder().build());
        assertEquals("", text(main, R.id.commissions_paid));
        assertEquals("$120.00", text(main, R.id.commissions_pending));
    }

    @Test
    public void commissions_nonZeroLegacy_showsRowWithTwoFractionDigits() {
        synchronized (backend.state) {
            ((ObjectNode) backend.state.get("members").get(1).get("commission")).put("legacy", 12.5);
        }
        MainActivity_ main = signIn();
        open(main, CommisionsFragment_.builder().build());
        assertTrue(shown(main.findViewById(R.id.commissions_legacy_container)));
        assertEquals("$12.50", text(main, R.id.commissions_legacy));
    }

    @Test
    public void bonuses_activeRowFirstThenOpenThenDone_rowsOpenTheirPages() {
        MainActivity_ main = signIn();
        open(main, BonusesFragment_.builder().build());
        ListView list = main.findViewById(R.id.bonuses_list);
        assertEquals(3, list.getAdapter().getCount());
        View active = list.getAdapter().getView(0, null, list);
        // Rows come in the order active, open, done. The active row joins its header with
        // acquired/require, here 7 of 25.
        assertEquals("Travel bonus: Barcelona 7/25", text(active, R.id.active_reward_header) + " "
                + text(active, R.id.active_reward_acquired) + "/" + text(active, R.id.active_reward_require));
        assertTrue(text(active, R.id.active_reward_time).matches("3d 05:(29|30):\\d\\d"));
        assertEquals("Caribbean cruise", text(list.getAdapter().getView(1, null, list), R.id.reward_header));
        View done = list.getAdapter().getView(2, null, list);
        assertEquals("Weekend in Rome", text(done, R.id.reward_done_header));
        assertFalse(shown(main.findViewById(R.id.bonus_empty_view_container)));

        String key = Connection_.getInstance_(main).getPlainApiKey();
        active.performClick();
        waitFor(() -> top(main) instanceof WebViewFragment_);
        // Reward pages are built from the backend URL, the reward id, the member's affiliate id
        // and the plain API key.
        assertEquals(backend.url() + "/page/reward?r=2&m=EMP-100&a=" + key, top(main).getArguments().getString("url"));
        done.performClick();
        // The done row opens a different page. Waiting until the top URL no longer contains
        // reward? makes sure the new screen has replaced the previous web view.
        waitFor(() -> !top(main).getArguments().getString("url").contains("reward?"));
        assertEquals(backend.url() + "/page/unlocked?r=1&m=EMP-100&a=" + key, top(main).getArguments().getString("url"));
    }

    @Test
    public void bonuses_activeRewardAfterTheListAndAgain_keepsItsRowFirst() {
        MainActivity_ main = signIn();
        ObservableWrapper<ActiveReward> wrapper = DataContainer_.getInstance_(main).getActiveRewardWrapper();
        ActiveReward active = wrapper.get();
        // Clearing the active reward before the list opens makes its reward a plain first row.
        // Setting it back twice then checks that this row turns into the active row and is not
        // added again, so there are still three rows.
        wrapper.set(null, false);
        open(main, BonusesFragment_.builder().build());
        ListView list = main.findViewById(R.id.bonuses_list);
        assertEquals("Travel bonus: Barcelona", text(list.getAdapter().getView(0, null, list), R.id.reward_header));
        wrapper.set(active);
        wrapper.set(active);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Travel bonus: Barcelona", text(list.getAdapter().getView(0, null, list), R.id.active_reward_header));
        assertEquals("Caribbean cruise", text(list.getAdapter().getView(1, null, list), R.id.reward_header));
    }

    @Test
    public void noActiveReward_dashboardAndBonusesShowTheStamp() {
        synchronized (backend.state) {
            // Every reward gets acquired equal to require, so none is active. The stamp shows on
            // both screens, the dashboard's travel-bonus text stays empty and a done row comes
            // first.
            for (JsonNode reward : backend.state.get("rewards")) {
                ((ObjectNode) reward).put("acquired", reward.get("require").asInt());
            }
        }
        MainActivity_ main = signIn();
        waitFor(() -> top(main) != null);
        assertTrue(shown(main.findViewById(R.id.bonus_empty_view_container)));
        assertEquals("", text(main, R.id.dashboard_travel_bonus));
        open(main, BonusesFragment_.builder().build());
        assertTrue(shown(main.findViewById(R.id.bonus_empty_view_container)));
        ListView list = main.findViewById(R.id.bonuses_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Weekend in Rome", text(list.getAdapter().getView(0, null, list), R.id.reward_done_header));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void bonuses_onTablet_activeRewardInPanel() {
        MainActivity_ main = signIn();
        waitFor(() -> top(main) != null);
        String page = backend.url() + "/page/reward?r=2&m=EMP-100&a=" + Connection_.getInstance_(main).getPlainApiKey();
        assertEquals(page, shadowOf((android.webkit.WebView) main.findViewById(R.id.active_reward_details)).getLastLoadedUrl());
        open(main, BonusesFragment_.builder().build());
        assertTrue(shown(main.findViewById(R.id.item_reward_active_layout)));
        assertEquals("Travel bonus: Barcelona", text(main, R.id.active_reward_header));
        assertEquals("7", text(main, R.id.active_reward_acquired));
        assertEquals("25", text(main, R.id.active_reward_require));
        assertTrue(text(main, R.id.active_reward_time).matches("3d 05:(29|30):\\d\\d"));
        assertEquals(page, shadowOf((android.webkit.WebView) main.findViewById(R.id.active_reward_details)).getLastLoadedUrl());
        ListView list = main.findViewById(R.id.bonuses_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Caribbean cruise", text(list.getAdapter().getView(0, null, list), R.id.reward_header));
    }

    @Test
    public void support_dialsAndMails() {
        MainActivity_ main = signIn();
        open(main, SupportFragment_.builder().build());
        main.findViewById(R.id.support_phone).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 555 0100", Uri.decode(dial.getData().toString()));
        main.findViewById(R.id.support_email).performClick();
        Intent mail = inner(nextStarted());
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.app_name) + " Android Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void travelBonusTimer_countsDownWithTheClock_stopsAtZero() {
        // A deadline 3.5 s ahead: the first read shows 1 to 3 s left, depending on how long
        // sign-in took. One simulated second later it shows 0 to 2 s, and after three more it
        // shows zero.
        synchronized (backend.state) {
            ((ObjectNode) backend.state.get("rewards").get(1)).put("deadline", System.currentTimeMillis() + 3500);
        }
        MainActivity_ main = signIn();
        waitFor(() -> top(main) != null);
        TextView timer = main.findViewById(R.id.dashboard_travel_bonus_time);
        assertTrue(timer.getText().toString().matches("0d 00:00:0[123]"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(timer.getText().toString().matches("0d 00:00:0[012]"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0d 00:00:00", timer.getText().toString());
        // TimerView posts its next tick only while time is left, so after zero nothing overwrites
        // this text during two more seconds.
        timer.setText("stopped");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("stopped", timer.getText().toString());
    }

    @Test
    public void bonusStamp_redUpToTheDash_blueAfter() {
        Context context = RuntimeEnvironment.getApplication();
        String text = context.getString(R.string.bonus_stamp_text);
        // The +1 puts the dash itself into the red part. The spans must split the string exactly
        // there, red first and then blue.
        int dash = text.indexOf('-') + 1;
        Spanned stamp = DashboardFragment.bonusTextSpan(context);
        StringBuilder colours = new StringBuilder();
        for (ForegroundColorSpan span : stamp.getSpans(0, stamp.length(), ForegroundColorSpan.class)) {
            colours.append(span.getForegroundColor() == context.getResources().getColor(R.color.red) ? "red:" : "blue:")
                    .append(stamp.subSequence(stamp.getSpanStart(span), stamp.getSpanEnd(span))).append('|');
        }
        assertEquals("red:" + text.substring(0, dash) + "|blue:" + text.substring(dash) + "|", colours.toString());
    }

    @Test
    public void lookups_withoutMatch_giveEmptyRankAndNoReward() {
        // Lookups with ids that are absent from the lists. Rank 9 matches no rank, yet
        // getCurrentRank and getNextRank return objects whose fields are null instead of null
        // itself. getReward with an unknown id returns null.
        Rank silver = new Rank();
        silver.id = 2;
        silver.name = "Silver";
        StartupInfo startup = new StartupInfo();
        startup.ranks = Arrays.asList(silver);
        RankInfo info = new RankInfo();
        info.rank = 9;
        assertNull(info.getCurrentRank(startup).id);
        assertNull(info.getNextRank(startup).name);

        Reward reward = new Reward();
        reward.id = 2;
        RewardList rewards = new RewardList();
        rewards.reward = Arrays.asList(reward);
        assertNull(rewards.getReward(3));
    }

    private static int sessions() {
        synchronized (backend.state) {
            // Number of open sessions on the backend; logout has finished once it drops to zero.
            return backend.state.get("sessions").size();
        }
    }

    private static void tap(ExpandableListView drawer, int group, int child) {
        // performItemClick needs a flat list position, so the group/child pair is converted first.
        // The looper is then drained so the tap's fragment transaction runs.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        waitFor(() -> true);
    }

    private static Fragment top(MainActivity_ main) {
        // The fragment now in the main container, or null before the first one is attached.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Fragment open(MainActivity_ main, Fragment fragment) {
        main.openFragment(fragment);
        // Waits until the fragment has its view, so its fields can be read right away.
        waitFor(() -> fragment.getView() != null);
        return fragment;
    }

    /** Taps a dashboard view, checks the screen it opened and goes back to the dashboard. */
    private static Fragment tapOpens(MainActivity_ main, int id, Class<?> screen) {
        main.findViewById(id).performClick();
        waitFor(() -> true);
        Fragment opened = top(main);
        assertEquals(screen, opened.getClass());
        // Back must return to the dashboard before the next tap, because the next view is looked
        // up in the activity.
        main.onBackPressed();
        waitFor(() -> top(main) instanceof DashboardFragment_);
        return opened;
    }

    /** Opens the photo picker on the profile and picks the given entry. */
    private static void pick(MainActivity_ main, Fragment profile, int position) {
        main.findViewById(R.id.my_profile_image_container).performClick();
        // The picker is added to the profile's child manager asynchronously, so the test waits for
        // it. Position 0 is the camera entry and 1 the gallery entry, as the intents that follow
        // show.
        waitFor(() -> profile.getChildFragmentManager().findFragmentByTag("select_photo") != null);
        DialogFragment picker = (DialogFragment) profile.getChildFragmentManager().findFragmentByTag("select_photo");
        ((AlertDialog) picker.getDialog()).getListView().performItemClick(null, position, 0);
        waitFor(() -> true);
    }

    /** Unfinished animations that earlier tests left in the animation library would keep this one's frames from being scheduled. */
    private static void openRankAdvancement(MainActivity_ main) {
        ValueAnimator.clearAllAnimations();
        open(main, RankAdvancementFragment_.builder().build());
    }

    /** Lets the 1.2 s animation run frame by frame (idleFor moves the clock before it runs what is due). */
    private static float progressAfterAnimation(MainActivity_ main) {
        // Fifteen steps of 100 ms cover 1.5 s, more than the 1.2 s animation, so the slider ends
        // at its final value.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return ((SliderView) main.findViewById(R.id.rank_advancement_progress)).getProgress();
    }

    private static Intent inner(Intent chooser) {
        // Fails unless the intent is a chooser, then returns the intent it wraps.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String row(View view, int name, int badge) {
        String row = "|" + text(view, name);
        // A row reads |name, with (badge) added only when the badge view is visible, e.g. |HOT
        // LIST (5).
        return shown(view.findViewById(badge)) ? row + " (" + text(view, badge) + ")" : row;
    }
}
