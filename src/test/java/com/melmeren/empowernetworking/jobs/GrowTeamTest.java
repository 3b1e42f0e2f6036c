/*
 * Drives the grow-my-team screens of the app under Robolectric: prospecting by e-mail and by SMS,
 * the member broadcast, the select-all list, the editors' protected link, and the model and static
 * rules those flows rely on. Each screen test signs in, shows a fragment in the main activity,
 * then taps list rows, menu items and the toolbar's next action through small helpers. Before any
 * lookup, those helpers let the main looper run, and they search only the fragment currently in
 * the container. DeviceContacts serves the contact lists from fixed rows, and outcomes are checked
 * on screen and in the backend state, read under that object's lock.
 */
package com.melmeren.empowernetworking.jobs;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.android.internal.telephony.ISms;
import com.branoza.prospectus.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.melmeren.empowernetworking.JobTestBase;
import com.melmeren.empowernetworking.activities.MainActivity_;
import com.melmeren.empowernetworking.api.models.Contact;
import com.melmeren.empowernetworking.api.models.Material;
import com.melmeren.empowernetworking.api.models.ProspectInfo;
import com.melmeren.empowernetworking.data.DataContainer_;
import com.melmeren.empowernetworking.fragments.grow_my_team.broadcast.SelectCountriesFragment_;
import com.melmeren.empowernetworking.fragments.grow_my_team.prospect.ProspectEmailPrepareFragment_;
import com.melmeren.empowernetworking.fragments.grow_my_team.prospect.ProspectFragment_;
import com.melmeren.empowernetworking.fragments.grow_my_team.prospect.ProspectSelectLanguageFragment;
import com.melmeren.empowernetworking.fragments.grow_my_team.prospect.ProspectSmsPrepareFragment_;
import com.melmeren.empowernetworking.fragments.my_account.DashboardFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11-13: prospecting by e-mail and by SMS, and the broadcast, with the rules they rest on. */
public class GrowTeamTest extends JobTestBase {

    /**
     * The device's contacts as the contacts provider serves them: id, display name, given, family, e-mails, phones.
     * Rita's address comes from two linked accounts, so it is served twice.
     */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Each row is {id, display name, given, family, e-mails, phones}; a null given name means
         * the person gets no name row. The list is mutable so a test can add someone before the
         * app re-queries, as the add-contact step does.
         */
        final List<Object[]> people = new ArrayList<>(Arrays.asList(
                new Object[]{1L, "Anna Berg", "Anna", "Berg", new String[]{"anna@home.net", "anna@work.net"}, new String[0]},
                new Object[]{40233L, "Rita Hayes", "Rita", "Hayes", new String[]{"rita@mail.net", "rita@mail.net"}, new String[]{"+49 171 5551002"}},
                new Object[]{3L, "Tom Lee", null, null, new String[0], new String[]{"+1 555 0003"}}));

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, but every row below has exactly three
            // values. MatrixCursor rejects rows of another length, so only a three-column
            // projection in id, name, value order fits.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] p : people) {
                // The Data URI answers the structured-name query with one row per person who has a
                // given name. Anna yields {1, "Anna", "Berg"}, and Tom, with null names, yields
                // nothing.
                if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
                    if (p[2] != null) {
                        cursor.addRow(new Object[]{p[0], p[2], p[3]});
                    }
                } else {
                    // Any other URI counts as a per-value lookup: the Email URI reads index 4 and
                    // every other URI reads the phones at index 5. One row is added per value, so
                    // Rita's repeated address gives two rows with id 40233, and Tom gives one
                    // phone row and no e-mail row.
                    for (String value : (String[]) p[uri.equals(Email.CONTENT_URI) ? 4 : 5]) {
                        cursor.addRow(new Object[]{p[0], p[1], value});
                    }
                }
            }
            return cursor;
        }

        /**
         * Reporting a successful create lets the provider be registered; the methods below change
         * nothing, with insert returning null and delete and update reporting zero rows.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void prospectByEmail_sendsToPickedAddresses() {
        // Registering under the contacts authority routes the app's contacts queries here. The
        // returned instance is kept so its people list can be grown later in the test.
        DeviceContacts device = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        MainActivity_ main = open(ProspectFragment_.builder().build());
        main.findViewById(R.id.prospecting_email_card).performClick();
        ListView list = view(main, R.id.prospect_contacts_list);
        // Tom has no e-mail; Rita was prospected before with a material of the second group.
        waitFor(() -> shown(row(list, 1).findViewById(R.id.prospect_contact_program2)));
        // Only Anna and Rita have e-mails, and Rita's two identical rows show as one entry, so the
        // count is 2.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Rita Hayes", ((TextView) row(list, 1).findViewById(R.id.prospect_contacts_name)).getText().toString());
        // Rita's earlier material belongs to the second group, so only the second marker shows.
        assertFalse(shown(row(list, 1).findViewById(R.id.prospect_contact_program1)));

        MenuItemCompat.expandActionView(menu(main).findItem(R.id.newsletters_search));
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu(main).findItem(R.id.newsletters_search));
        // "RIT" in capitals still narrows the list to Rita alone, and clearing the query brings
        // both rows back.
        search.setQuery("RIT", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Next stays disabled until at least one contact is selected.
        assertFalse(next(main).isEnabled());
        tap(list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        tap(list, 1);
        assertTrue(shown(row(list, 0).findViewById(R.id.prospect_contact_selected)));
        assertTrue(next(main).isEnabled());

        // The add-contact action must start an insert-contact activity for a result. Zoe is added
        // to the provider before the result is delivered, so the reload that follows sees her and
        // the count becomes 3.
        menu(main).performIdentifierAction(R.id.context_action_add_contact, 0);
        Intent insert = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, insert.getType());
        // With no given name Zoe has no name row, only her single e-mail row.
        device.people.add(new Object[]{4L, "Zoe", null, null, new String[]{"zoe@new.net"}, new String[0]});
        shadowOf(main).receiveResult(insert, Activity.RESULT_OK, null);
        assertEquals(3, list.getAdapter().getCount());

        next(main).performClick();
        // The title counts the selected contacts, Anna and Rita, not the unselected Zoe.
        assertEquals("Choose a video for 2 people", read(main, R.id.prospecting_programs_title));
        tap(view(main, R.id.prospect_programs_list), 1);
        tap(view(main, R.id.prospect_language_select_list), 0);
        // The subject fills in after the second program and first language are chosen, so the test
        // waits for text before checking it.
        waitFor(() -> read(main, R.id.prospect_email_subject).length() > 0);
        assertEquals("An opportunity for you", read(main, R.id.prospect_email_subject));
        // Before sending, the body links with the "[hash]" placeholder rather than a real hash.
        assertTrue(read(main, R.id.prospect_email_body).contains("/v/[hash]"));

        assertPreview(main, R.id.prospect_email_body);
        ((EditText) view(main, R.id.prospect_email_subject)).setText("Watch this");
        // The subject is edited before sending, and the result screen then shows 2 sent.
        main.findViewById(R.id.prospect_email_send_button).performClick();
        waitFor(() -> main.findViewById(R.id.prospect_number) != null);
        assertEquals("2", read(main, R.id.prospect_number));
        // The backend state is read while holding its own monitor.
        synchronized (backend.state) {
            assertEquals("anna@work.net", find("id", "1").get("email_send").asText());
            assertEquals("rita@mail.net", find("id", "40233").get("email_send").asText());
            // The track at index 3 carries the edited subject, not the generated one, and is
            // marked sent.
            JsonNode track = backend.state.get("tracks").get(3);
            assertEquals("Watch this", track.get("subject").asText());
            assertTrue(track.get("sent").asBoolean());
        }
    }

    @Test
    public void prospectBySms_sendsOneTextPerContactAndMarksThem() {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        MainActivity_ main = signIn();
        // Gives the telephony shadow a line-1 number before the SMS screen is used.
        shadowOf(main.getSystemService(TelephonyManager.class)).setLine1Number("+49 30 5550100");
        // The phone's SMS service, which the emulated device lacks; splitting a text asks it for the default SIM.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
        main.openFragment(ProspectFragment_.builder().build());
        current(main);
        main.findViewById(R.id.prospecting_text_card).performClick();
        ListView list = view(main, R.id.prospect_contacts_list);
        // Text mode lists contacts with phones: Rita and Tom, while Anna has none.
        assertEquals(2, list.getAdapter().getCount());
        tap(list, 0);
        tap(list, 1);
        next(main).performClick();
        tap(view(main, R.id.prospect_programs_list), 1);
        tap(view(main, R.id.prospect_language_select_list), 0);
        waitFor(() -> read(main, R.id.prospect_sms_body).length() > 0);

        assertPreview(main, R.id.prospect_sms_body);
        // Longer than one SMS: it goes out in parts.
        String more = " It shows how our members built their business step by step, and what the first month looked like for them.";
        ((TextView) view(main, R.id.prospect_sms_body)).append(more);
        main.findViewById(R.id.prospect_sms_send_button).performClick();
        waitFor(() -> main.findViewById(R.id.prospect_number) != null);
        // Both texts went out, so 2 contacts are reported.
        assertEquals("2", read(main, R.id.prospect_number));
        // Only the contacts whose SMS went out are marked, and the count shown is theirs.
        ShadowSmsManager.TextMultipartParams last = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        String to = last.getDestinationAddress(), hash = null;
        synchronized (backend.state) {
            // The tracks at indexes 2 and 3 are both marked sent.
            assertTrue(backend.state.get("tracks").get(2).get("sent").asBoolean() && backend.state.get("tracks").get(3).get("sent").asBoolean());
            for (JsonNode track : backend.state.get("tracks")) {
                // Keeps the hash of the last track whose "to" equals the last recipient. path()
                // gives tracks without "to" empty text, so they never match a real number.
                hash = to.equals(track.path("to").asText()) ? track.get("hash").asText() : hash;
            }
        }
        // The appended text pushes the body past one SMS, so it is split into parts. Joined back,
        // they must give the whole message with the real hash in place of the placeholder.
        assertTrue(last.getParts().size() > 1);
        // For example, if Tom went last, the expected text is "Hi Tom Lee, watch this: " followed
        // by the backend URL, "/v/", the hash and the appended sentence.
        assertEquals("Hi " + (to.equals("+1 555 0003") ? "Tom Lee" : "Rita Hayes") + ", watch this: " + backend.url() + "/v/" + hash + more,
                String.join("", last.getParts()));
    }

    @Test
    public void broadcast_sendsToPickedMembers() {
        // The broadcast walks four steps: country, then ranks, then programs, then the message.
        MainActivity_ main = open(SelectCountriesFragment_.builder().build());
        tap(view(main, R.id.select_list), 0); // United States
        next(main).performClick();
        tap(view(main, R.id.select_list), 0); // Member
        tap(view(main, R.id.select_list), 3); // Diamond
        next(main).performClick();
        ((CompoundButton) view(main, R.id.program_status)).setChecked(true);
        tap(view(main, R.id.select_list), 0); // Starter
        tap(view(main, R.id.select_list), 1); // Business Builder
        next(main).performClick();

        // An empty message keeps next disabled, and typing one enables it.
        assertFalse(next(main).isEnabled());
        ((EditText) view(main, R.id.broadcast_message)).setText("Team call tonight");
        assertTrue(next(main).isEnabled());
        next(main).performClick();
        waitFor(() -> main.findViewById(R.id.broadcast_count) != null);
        // Dan and Mia: paid US members of those ranks and programs.
        assertEquals("2", read(main, R.id.broadcast_count));
        synchronized (backend.state) {
            JsonNode sent = backend.state.get("broadcasts").get(0);
            assertEquals("Team call tonight", sent.get("message").asText());
            // The recipients are stored as the ids 102 and 106, in that order.
            assertEquals("[102,106]", sent.get("recipients").toString());
        }
        main.findViewById(R.id.broadcast_dismiss).performClick();
        // Dismissing the result returns to the dashboard.
        assertTrue(current(main) instanceof DashboardFragment);
    }

    @Test
    public void selectAll_selectsAllThenClears_andNextNeedsAPick() {
        MainActivity_ main = open(SelectCountriesFragment_.builder().build());
        ListView list = view(main, R.id.select_list);
        TextView selectAll = view(main, R.id.select_list_select_all);
        assertFalse(next(main).isEnabled());
        // A row is tapped first, so select-all is checked both over an existing pick and when
        // clearing it.
        tap(list, 1);
        selectAll.performClick();
        // Select-all checks all 4 rows and relabels itself; pressing it again clears every row,
        // including the one tapped by hand, and disables next.
        assertEquals("4 4 Deselect all", checked(list) + " " + list.getCount() + " " + selectAll.getText());
        assertTrue(next(main).isEnabled());
        selectAll.performClick();
        assertEquals("0 Select all", checked(list) + " " + selectAll.getText());
        assertFalse(next(main).isEnabled());
    }

    @Test
    public void messageEditors_keepTheirLink() {
        MainActivity_ main = signIn();
        ArrayList<Contact> contacts = new ArrayList<>(Arrays.asList(contact(null, "a@b.c")));
        // Uses the first promotion material loaded after sign-in.
        Material material = DataContainer_.getInstance_(main).getPromotionMaterialWrapper().get().material.get(0);
        main.openFragment(ProspectEmailPrepareFragment_.builder().contacts(contacts).material(material).languageCode("en").build());
        // Runs the same checks on the e-mail editor, then opens the SMS editor over it; view()
        // searches only the shown screen.
        for (int editor : new int[]{R.id.prospect_email_body, R.id.prospect_sms_body}) {
            if (editor == R.id.prospect_sms_body) {
                main.openFragment(ProspectSmsPrepareFragment_.builder().contacts(contacts).material(material).languageCode("en").build());
            }
            EditText body = view(main, editor);
            waitFor(() -> body.length() > 0);
            String original = body.getText().toString();
            int link = original.indexOf("http");
            // Deleting characters 4 to 8 after "http" falls inside the link and is undone, so the
            // text is unchanged. Deleting the first three characters, outside the link, goes
            // through.
            body.getText().delete(link + 4, link + 8);
            assertEquals(original, body.getText().toString());
            body.getText().delete(0, 3);
            assertEquals(original.substring(3), body.getText().toString());
        }
    }

    @Test
    public void linkFromText_isTheFirstLinkUpToWhitespace() {
        // The link runs to the first space, tab or newline, only the first link is returned, and
        // text with no link gives null.
        assertEquals("http://a.b/v/x?y=1", ProspectSelectLanguageFragment.linkFromText("see http://a.b/v/x?y=1 now https://c"));
        assertEquals("https://c.d", ProspectSelectLanguageFragment.linkFromText("Hi,\nhttps://c.d"));
        assertEquals("http://e", ProspectSelectLanguageFragment.linkFromText("x http://e\ty"));
        assertNull(ProspectSelectLanguageFragment.linkFromText("no link here"));
    }

    @Test
    public void prospectInfo_sendsToPickedOrFirstAddress_andNamesFallBack() {
        // The helper ties the family name to the given name: a null given name gives a null family
        // name.
        Contact picked = contact("Anna", "a@home.net", "a@work.net");
        picked.setSelectedContact("a@work.net");
        // A picked address wins over the first one in the list.
        ProspectInfo info = new ProspectInfo(picked, true);
        assertEquals("a@work.net Anna Berg", info.emailSend + " " + info.firstname + " " + info.lastname);
        // An empty given name falls back to the whole display name "Anna Berg", and with no pick
        // the first address is used.
        info = new ProspectInfo(contact("", "a@home.net", "a@work.net"), true);
        assertEquals("a@home.net Anna Berg", info.emailSend + " " + info.firstname);
        // The fifth argument holds phones and the sixth e-mails. With no names and false passed,
        // the display name becomes the first name, the last name is empty and there is no e-mail.
        ProspectInfo unnamed = new ProspectInfo(new Contact(7, "Tom Lee", null, null, new ArrayList<>(Arrays.asList("+1")), null), false);
        assertEquals("Tom Lee", unnamed.firstname);
        assertEquals("", unnamed.lastname);
        assertNull(unnamed.emailSend);
    }

    private static Contact contact(String firstName, String... emails) {
        return new Contact(9, "Anna Berg", firstName, firstName == null ? null : "Berg", null, new ArrayList<>(Arrays.asList(emails)));
    }

    /**
     * Signs in, shows the fragment, then runs the looper so it is attached before any lookup.
     */
    private static MainActivity_ open(Fragment fragment) {
        MainActivity_ main = signIn();
        main.openFragment(fragment);
        current(main);
        return main;
    }

    /** Lets posted work run, the action bar's menu rebuild included; returns the shown screen. */
    private static Fragment current(MainActivity_ main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Menu menu(MainActivity_ main) {
        // Running the looper first lets an invalidated menu rebuild before it is read.
        current(main);
        return ((Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    private static View next(MainActivity_ main) {
        // Next is an action view, so enabled state is checked on that view, not on the menu item.
        return MenuItemCompat.getActionView(menu(main).findItem(R.id.next));
    }

    /** The preview menu item opens the material's video; back returns to the editor. */
    private static void assertPreview(MainActivity_ main, int editor) {
        menu(main).performIdentifierAction(R.id.prospect_prepare_preview, 0);
        current(main);
        // The preview loads the backend URL plus "/page/video-11" into the web view.
        assertEquals(backend.url() + "/page/video-11", shadowOf((WebView) view(main, R.id.web_view)).getLastLoadedUrl());
        main.onBackPressed();
        assertTrue(shown(current(main).getView().findViewById(editor)));
    }

    private static String read(MainActivity_ main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V view(MainActivity_ main, int id) {
        // Screens left behind stay in the container, hidden: look in the shown one.
        return (V) current(main).getView().findViewById(id);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row each time, reflecting its current
        // data rather than a laid-out child.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(ListView list, int position) {
        // The click goes through the list's item-click path with a fresh row, then idles so
        // dialogs and list updates appear.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        idle();
    }

    private static void idle() {
        // Advances the main looper by 100 ms, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int checked(ListView list) {
        int count = 0;
        for (int i = 0; i < list.getCount(); i++) {
            // A row counts as checked when it shows a right-hand compound drawable, the one at
            // index 2.
            count += ((TextView) row(list, i)).getCompoundDrawables()[2] != null ? 1 : 0;
        }
        return count;
    }

    private static JsonNode find(String field, String value) {
        // Returns the first prospect whose field text matches, or null if none does; callers hold
        // the backend state's lock around it.
        for (JsonNode p : backend.state.get("prospects")) {
            if (p.get(field).asText().equals(value)) {
                return p;
            }
        }
        return null;
    }
}
