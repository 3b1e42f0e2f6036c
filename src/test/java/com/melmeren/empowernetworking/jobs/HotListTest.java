/*
 * Exercises the hot-list screens against the shared fake backend from JobTestBase: each test signs
 * in, opens a list by type, reads rows through the adapter and drives taps, long presses,
 * pull-to-refresh and scrolling. It then checks the drawer badges and the backend's stored hotlist
 * items. The helpers at the bottom turn drawer and adapter access into strings and views, and each
 * UI action idles the main looper so posted work has run before the next assertion. Every read or
 * write of backend.state is done while synchronized on it. Results that arrive over the network
 * are awaited with waitFor, either on a backend flag or on Endpoint.getRunningCalls() reaching
 * zero.
 */
package com.melmeren.empowernetworking.jobs;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.belralin.judonetworking.Endpoint;
import com.melmeren.empowernetworking.JobTestBase;
import com.melmeren.empowernetworking.activities.MainActivity_;
import com.melmeren.empowernetworking.api.models.HotListType;
import com.melmeren.empowernetworking.connection.Connection_;
import com.melmeren.empowernetworking.fragments.hotlist.HotListFragment_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HotListTest extends JobTestBase {

    @Test
    public void news_badgesRowsPageAndBroadcastMember() {
        MainActivity_ main = signIn();
        // Badges are read before any list is opened; each is the drawer's count of unread items
        // for that entry.
        assertEquals("2", badge(main, "News"));
        assertEquals("2", badge(main, "New members"));
        assertEquals("1", badge(main, "Prospecting"));
        // News is opened through the drawer entry, the other types through openFragment, as open()
        // shows.
        ListView list = open(main, HotListType.NEWS);
        // Newest first: news 2 (unread), broadcasts 3 (unread) and 4 (read), news 1 (read).
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Spring convention announced", rowText(list, 0, R.id.hotlist_news_text));
        assertEquals("2024-04-12", rowText(list, 0, R.id.hotlist_news_date));
        // The view named _read is shown while an item is still unread; after the item is read it
        // is hidden, as the check after returning shows.
        assertTrue(shown(row(list, 0).findViewById(R.id.hotlist_news_read)));
        assertEquals("Eva Keller:", rowText(list, 2, R.id.hotlist_broadcast_name));
        // Row 2 is the broadcast that is already read, so its marker is hidden.
        assertFalse(shown(row(list, 2).findViewById(R.id.hotlist_broadcast_read)));

        // Tapping a news row loads a page in the web view whose query carries the news id and the
        // member number.
        tap(list, 0);
        WebView web = (WebView) main.findViewById(R.id.web_view);
        assertEquals(backend.url() + "/page/news?n=2&m=EMP-100", shadowOf(web).getLastLoadedUrl());
        // Marking as read happens on the backend after the tap, so the test polls item 2's read
        // flag instead of checking at once.
        waitFor(() -> read(2));
        // One unread news item is left, so the badge drops from 2 to 1.
        assertEquals("1", badge(main, "News"));
        back(main);
        // row() builds a fresh view, so it reflects the item now being read.
        assertFalse(shown(row(list, 0).findViewById(R.id.hotlist_news_read)));
        // Tapping an item that is already read must not lower the badge again; it stays at 1.
        tap(list, 0);
        back(main);
        assertEquals("1", badge(main, "News"));

        // A broadcast row opens the broadcast viewer with the sender's name and message instead of
        // a web page.
        tap(list, 2);
        assertEquals("Eva Keller", text(main, R.id.broadcast_viewer_userName));
        assertEquals("I reached Gold! Thank you all for the help.", text(main, R.id.broadcast_viewer_message));
        // The button works once the sender's downline info has come.
        waitFor(() -> Endpoint.getRunningCalls() == 0);
        main.findViewById(R.id.broadcast_viewer_open_prospect_button).performClick();
        // Idling runs the click's posted work so the information screen is in place before polling
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "Eva".equals(text(main, R.id.sponsor_information_first_name)));
        assertEquals("+49 89 5550103", text(main, R.id.sponsor_phone_text));
    }

    @Test
    public void membersAndProspects_openInformation_callOrText() {
        MainActivity_ main = signIn();
        ListView list = open(main, HotListType.MEMBERS);
        // Member rows show the name and a type label under separate ids.
        assertEquals("Lucía García", rowText(list, 0, R.id.hotlist_new_member_name));
        assertEquals("Wellness Club", rowText(list, 0, R.id.hotlist_new_member_type));
        tap(list, 0);
        // The information screen fills in after a backend call, so the first name is polled.
        waitFor(() -> "Lucía".equals(text(main, R.id.sponsor_information_first_name)));
        assertEquals("+34 91 5550104", text(main, R.id.sponsor_phone_text));

        list = open(main, HotListType.PROSPECTING);
        assertEquals("Rita Hayes", rowText(list, 1, R.id.hotlist_prospecting_name));
        tap(list, 1);
        waitFor(() -> "Rita".equals(text(main, R.id.sponsor_information_first_name)));
        // The phone field holds both of the prospect's numbers separated by a space; trim() drops
        // any surrounding whitespace.
        assertEquals("+49 171 5551002 +49 30 5551002", text(main, R.id.sponsor_phone_text).trim());

        // The list is reopened because the tap above navigated away to the information screen.
        list = open(main, HotListType.PROSPECTING);
        // Entry 0 of the row's popup dials the number; entry 1 opens a text message.
        Intent call = more(list, 0, 0);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals("+49 170 5551001", call.getData().getSchemeSpecificPart().trim());
        Intent sms = more(list, 0, 1);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The text message reuses the same encoded number as the dial intent, so both entries
        // target one phone.
        assertEquals("sms:" + call.getData().getEncodedSchemeSpecificPart(), sms.getDataString());
    }

    @Test
    public void longPressSelection_marksOnlyUnreadOnce() {
        MainActivity_ main = signIn();
        assertEquals("2", badge(main, "New members"));
        ListView list = open(main, HotListType.MEMBERS);
        // Lucía (unread), Eva (unread), Dan (read): select all three, then deselect Eva.
        for (int position : new int[]{0, 1, 2, 1}) {
            // The listener is called directly with a null view, passing the position as the id
            // too.
            list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        }
        main.findViewById(R.id.mark_as_read).performClick();
        // Item 5 must become read on the backend, and item 7 must still be unread.
        waitFor(() -> read(5));
        assertFalse(read(7));
        assertEquals("1", badge(main, "New members"));
        assertFalse(shown(row(list, 0).findViewById(R.id.hotlist_new_member_read)));
        // Row 1 was deselected, so its unread marker is still shown.
        assertTrue(shown(row(list, 1).findViewById(R.id.hotlist_new_member_read)));
    }

    @Test
    public void pullToRefresh_reloadsPastTheCache() throws Exception {
        MainActivity_ main = signIn();
        ListView list = open(main, HotListType.PROSPECTING);
        synchronized (backend.state) {
            // The added item is dated later than any other, so once reloaded it sorts to the top
            // of the prospecting list.
            item(1000, "4", "2030-01-01 00:00:00").put("name", "Zoe Quinn");
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.hotlist_swipe_container);
        // SwipeRefreshLayout keeps its listener in the private field mListener;
        // setRefreshing(true) alone does not call it, so the test fetches it by reflection and
        // fires onRefresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The spinner turns off when the reload, which bypasses the cache, has finished.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("Zoe Quinn", rowText(list, 0, R.id.hotlist_prospecting_name));
        // The new unread item raises the prospecting badge from 1 to 2.
        assertEquals("2", badge(main, "Prospecting"));
    }

    @Test
    public void nextPage_onlyAtNonzeroHundreds_oncePerPage() {
        synchronized (backend.state) {
            // Together with the rows already seeded (four, per the first test), these 196 give 200
            // news rows.
            for (int i = 0; i < 196; i++) {
                item(1000 + i, "1", "2023-06-01 00:00:00");
            }
        }
        MainActivity_ main = signIn();
        ListView list = open(main, HotListType.NEWS);
        // The first page holds 100 rows.
        assertEquals(100, list.getCount());
        // Reaching the last row at 100 asks for the next hundred, giving 200.
        assertEquals(200, scrollToEnd(list));
        assertEquals("T1000", rowText(list, 199, R.id.hotlist_news_text));
        // A full page of 200 asks for 200 to 300 once; the empty answer leaves 200, and scrolling
        // again asks nothing.
        assertEquals(200, scrollToEnd(list));
        // Ten older items arrive and the cache has expired: page 200..300 was asked for already.
        older(10);
        Connection_.getInstance_(main).getEndpoint().getMemoryCache().clearCache();
        // Even with the cache cleared, the same screen does not ask for the 200 page a second
        // time, so the ten older items stay unseen.
        assertEquals(200, scrollToEnd(list));
        // A new screen pages afresh from the shared rows; 210 is no multiple of 100.
        list = open(main, HotListType.NEWS);
        assertEquals(210, scrollToEnd(list));
        older(5);
        // Paging asks only at nonzero multiples of 100, so at 210 no request is made and the five
        // new items stay unseen.
        assertEquals(210, scrollToEnd(list));
    }

    @Test
    public void hotListTypeCodes_matchJsonAndGetValue() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        for (HotListType type : HotListType.values()) {
            // Each HotListType serializes to its getValue() string wrapped in quotes, and reading
            // the string code "2" gives BROADCAST.
            assertEquals("\"" + type.getValue() + "\"", mapper.writeValueAsString(type));
        }
        assertEquals(HotListType.BROADCAST, mapper.readValue("\"2\"", HotListType.class));
    }

    /** Opens news from the drawer, the others as MainActivity.checkOpen does. */
    private static ListView open(MainActivity_ main, HotListType type) {
        if (type == HotListType.NEWS) {
            ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.drawer_list);
            // find() returns a packed child position; the drawer's click needs the flat position,
            // so it is converted first.
            long child = find(main, "News");
            drawer.performItemClick(null, drawer.getFlatListPosition(child), 0);
        } else {
            main.openFragment(HotListFragment_.builder().hotListType(type).build());
        }
        // Idling lets the fragment transaction finish, so the list found is the one in the screen
        // just opened.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.findViewById(R.id.hotlist_list);
    }

    private static long find(MainActivity_ main, String name) {
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.drawer_list);
        ExpandableListAdapter menu = drawer.getExpandableListAdapter();
        // Walks every group and child, building each child view fresh and matching its
        // menu_item_name text; the first match wins, and a missing name fails the test with that
        // name.
        for (int g = 0; g < menu.getGroupCount(); g++) {
            for (int c = 0; c < menu.getChildrenCount(g); c++) {
                View v = menu.getChildView(g, c, false, null, drawer);
                if (name.equals(((TextView) v.findViewById(R.id.menu_item_name)).getText().toString())) {
                    return ExpandableListView.getPackedPositionForChild(g, c);
                }
            }
        }
        throw new AssertionError(name);
    }

    /** The badge that the drawer, scrolled to the item, shows next to it. */
    private static String badge(MainActivity_ main, String name) {
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.drawer_list);
        int flat = drawer.getFlatListPosition(find(main, name));
        // Selecting the row scrolls it into the visible range, and layout() then creates its view.
        drawer.setSelection(flat);
        layout(drawer);
        // getChildAt counts only visible children, so the flat position is offset by the first
        // visible one: flat 7 with first visible 5 gives child 2.
        View row = drawer.getChildAt(flat - drawer.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.menu_item_value)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // Passing null as convertView builds a new row from the adapter's current data rather than
        // reusing an on-screen view.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(MainActivity_ main) {
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the row's "More" and picks the popup's entry; returns the intent started. */
    private static Intent more(ListView list, int position, int entry) {
        // Lays the list out so that getChildAt finds the row's view.
        layout(list);
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.hotlist_prospecting_read_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, entry, entry);
        Intent[] started = new Intent[1];
        // A one-element array carries the result out of the lambda, which cannot assign a local;
        // polling continues until an intent has been started.
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** Scrolls to the last row, lets any page request finish and returns the rows then shown. */
    private static int scrollToEnd(ListView list) {
        // Selecting the last row and laying out lets the list's scroll handling decide whether to
        // request another page.
        list.setSelection(list.getCount() - 1);
        layout(list);
        waitFor(() -> Endpoint.getRunningCalls() == 0);
        return list.getCount();
    }

    /** The layout pass that the next frame would do. */
    private static void layout(View view) {
        // Measures at the current width and height exactly and lays out at the current bounds, so
        // the children are laid out again without the size changing.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private static ObjectNode item(int id, String type, String date) {
        // Appends an unread item for member 100 whose name and title are N and T followed by its
        // id; callers must hold the backend.state lock.
        return ((ArrayNode) backend.state.get("hotlist")).addObject().put("id", id).put("member", 100).put("type", type)
                .put("read", false).put("user_id", 1).put("name", "N" + id).put("title", "T" + id)
                .put("description", "").put("date", date);
    }

    private static void older(int count) {
        synchronized (backend.state) {
            // Ids start at 5000 plus the current item count, so ids from repeated calls do not
            // collide: with 300 items present, ids 5300 to 5309 are added.
            int first = backend.state.get("hotlist").size();
            for (int i = 0; i < count; i++) {
                item(5000 + first + i, "1", "2020-01-01 00:00:00");
            }
        }
    }

    private static boolean read(int id) {
        synchronized (backend.state) {
            for (JsonNode item : backend.state.get("hotlist")) {
                if (item.get("id").asInt() == id) {
                    return item.get("read").asBoolean();
                }
            }
        }
        // An id that is not in the hotlist fails the test with that id.
        throw new AssertionError(id);
    }
}
