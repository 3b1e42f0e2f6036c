/*
 * Shows one kind of hot list (news with broadcasts, new members, or prospecting) chosen by the
 * hotListType argument. start picks the shared data wrapper and type flags, then subscribes an
 * observer that reloads the adapter whenever the wrapper changes. Pull-to-refresh clears the hot
 * list cache and reloads the first page. Scrolling to the bottom appends the next page into the
 * wrapper and notifies it. A tap marks an item read and opens a screen for its type. Long presses
 * build a selection that an action mode can mark as read in bulk. The observer is removed in
 * onDestroyView.
 */
package com.melmeren.empowernetworking.fragments.hotlist;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.AsyncResult;
import com.github.belralin.judonetworking.callbacks.DefaultCallback;
import com.github.belralin.judonetworking.callbacks.SupportFragmentCallback;
import com.github.belralin.judonetworking.observers.HolderView;
import com.github.belralin.judonetworking.observers.ObservableWrapper;
import com.github.belralin.judonetworking.observers.ObservableWrapperCallback;
import com.github.belralin.judonetworking.observers.ObserverAdapter;
import com.github.belralin.judonetworking.observers.WrapObserver;
import com.melmeren.empowernetworking.api.EmpowerApi;
import com.melmeren.empowernetworking.api.models.HotList;
import com.melmeren.empowernetworking.api.models.HotListItem;
import com.melmeren.empowernetworking.api.models.HotListType;
import com.melmeren.empowernetworking.api.models.ProspectInfo;
import com.melmeren.empowernetworking.connection.Connection;
import com.melmeren.empowernetworking.fragments.BaseFragment;
import com.melmeren.empowernetworking.fragments.WebViewFragment_;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment for view news, broadcasts, new members, prospecting notification
 * depend on {@link #hotListType}
 */
@EFragment(R.layout.fragment_hotlist)
public class HotListFragment extends BaseFragment {


    /**
     * Hotlist view
     */
    @ViewById(R.id.hotlist_list)
    protected ListView hotListView;

    /**
     * Empty view for hotlist view
     */
    @ViewById(R.id.hotlist_empty)
    protected TextView emptyView;

    /**
     * Swipe refresh layout for hotlist
     */
    @ViewById(R.id.hotlist_swipe_container)
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Adapter for hotlist
     */
    protected ObserverAdapter<HotListItem> adapter;

    /**
     * Hotlist wrapper
     */
    protected ObservableWrapper<HotList> wrapper;

    /**
     * Selected hotlist items
     */
    protected Set<HotListItem> selectedHotlistItems = new HashSet<>();

    /**
     * Hotlist action mode
     */
    protected ActionMode actionMode;

    /**
     * Async result
     */
    protected AsyncResult asyncResult;

    /**
     * Last page end in hotlist
     */
    protected int lastPageEnd = Connection.HOT_LIST_PAGE_SIZE;

    /**
     * Hotlist type
     */
    @FragmentArg
    protected HotListType hotListType;

    /**
     * Hotlist open title
     */
    protected int title;

    /**
     * Int array of hotlist types
     */
    protected int[] flags;

    /**
     * Observer for update hotlist
     */
    WrapObserver<HotList> wrapObserver = new WrapObserver<HotList>() {

        // Runs whenever the shared wrapper is notified, including the initial delivery on
        // subscribe, a refresh and each appended page.
        @Override
        public void update(HotList hotList) {
            // Ends any selection first, since finishing the action mode clears the selected set
            // before the list contents change.
            if (actionMode != null) {
                actionMode.finish();
            }
            adapter.preHoneycombAddAll(hotList.list, true);
        }
    };

    @Override
    public String getTitle() {
        // title stays 0 until start sets it for the type, so an empty title is returned before
        // then.
        return title == 0 ? "" : getString(title);
    }

    @AfterViews
    protected void start() {
        // The adapter must exist before the wrapper observer is added at the end of this method,
        // because that observer writes into it.
        adapter = new HotListAdapter(getActivity());
        hotListView.setEmptyView(emptyView);
        hotListView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the cached hot list response so the reload below goes to the server
                // instead of returning the old page.
                connection.getEndpoint().getMemoryCache().clearCache(EmpowerApi.HOTLIST_METHOD_ID);
                // Requests the range from 0 to one page; the wrapper callback stores the result in
                // the wrapper, and the observer then reloads the adapter.
                connection.getApi().getHotlist(0, Connection.HOT_LIST_PAGE_SIZE, flags, new ObservableWrapperCallback<HotList>(wrapper) {
                    @Override
                    public void onSuccess(HotList result) {
                        super.onSuccess(result);
                        // Resets the paging marker so scrolling can load page two again after a
                        // refresh.
                        lastPageEnd = Connection.HOT_LIST_PAGE_SIZE;
                    }

                    @Override
                    public void onFinish() {
                        // Runs whether the request succeeds or fails, so the spinner always stops.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        hotListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more only at the bottom, when the list length is a whole number of pages
                // and that next page was not already requested. With a page size of 20: at 20
                // items the marker is 20, not 40, so items 20 to 40 are requested and the marker
                // becomes 40. Further scroll events at 20 items then fail the check. If the server
                // returns 15, the total of 35 is not a multiple of 20, so paging stops.
                if (firstVisibleItem + visibleItemCount == totalItemCount && lastPageEnd != totalItemCount + Connection.HOT_LIST_PAGE_SIZE && totalItemCount % Connection.HOT_LIST_PAGE_SIZE == 0 && totalItemCount != 0) {
                    // Only one page request may be in flight at a time.
                    if (asyncResult == null || asyncResult.isDone()) {
                        lastPageEnd = totalItemCount + Connection.HOT_LIST_PAGE_SIZE;
                        asyncResult = connection.getApi().getHotlist(totalItemCount, totalItemCount + Connection.HOT_LIST_PAGE_SIZE, flags, new DefaultCallback<HotList>() {
                            @Override
                            public void onSuccess(HotList result) {
                                // Appends to the wrapper's existing list instead of replacing it,
                                // then notifies so the observer gives the adapter the grown list.
                                wrapper.get().unread = result.unread;
                                wrapper.get().list.addAll(result.list);
                                wrapper.notifyObservers();
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                    }
                }
                // Pull-to-refresh is enabled only when the list is scrolled to its very top, so an
                // upward scroll in the middle of the list is not taken as a refresh.
                swipeRefreshLayout.setEnabled(hotListView.getFirstVisiblePosition() == 0 && (hotListView.getChildCount() == 0 ||
                        -hotListView.getChildAt(0).getTop() <= hotListView.getPaddingTop()));
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.dashboard_card_background,
                R.color.blue, R.color.dashboard_card_background);

        // hotListType must be one of the three cases below; a BROADCAST argument matches none of
        // them and leaves wrapper null.
        switch (hotListType) {
            case NEWS:
                wrapper = data.getNewsHotlistWrapper();
                emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nomessages_yet_news, 0, 0);
                title = R.string.news;
                // The news screen asks the server for both news and broadcast items.
                flags = new int[]{HotListType.NEWS.getValue(), HotListType.BROADCAST.getValue()};
                break;
            case MEMBERS:
                wrapper = data.getMembersHotlistWrapper();
                emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nomessages_yet_members, 0, 0);
                title = R.string.new_members;
                flags = new int[]{HotListType.MEMBERS.getValue()};
                break;
            case PROSPECTING:
                wrapper = data.getProspectingWrapper();
                emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nomessages_yet_prospect, 0, 0);
                title = R.string.prospecting;
                flags = new int[]{HotListType.PROSPECTING.getValue()};
                break;
        }
        // Subscribing is the last step, after wrapper and flags are set.
        wrapper.addObserver(wrapObserver, true);
        // Rebuilds the activity's options menu now that the type-dependent state is set.
        getMainActivity().supportInvalidateOptionsMenu();
    }

    @ItemClick(R.id.hotlist_list)
    protected void hotListItemClick(HotListItem item) {
        // Only an unread item changes the server state and the unread count, so tapping a read
        // item again does not lower the count twice; the server result is ignored.
        if (!item.read) {
            connection.getApi().itemRead(new int[]{item.id}, null);
            wrapper.get().unread--;
            // Refreshes the menu so its unread figure matches the decremented count.
            data.getMenuAdapter().notifyDataSetChanged();
        }
        item.read = true;

        switch (item.type) {
            case NEWS:
                // Builds the news URL from the description template, putting the item id in place
                // of "[news]" and the user's affiliate id in place of "[member]".
                String url = item.description.replace("[news]", item.id + "").
                        replace("[member]", data.getProfileResultWrapper().get().affiliateId);
                getMainActivity().openFragment(WebViewFragment_.builder().url(url).title(getString(R.string.news)).build(), true, false);
                break;
            case MEMBERS:
                getMainActivity().openFragment(ProspectInformationFragment_.builder().newMember(true).
                        userId(item.userId).build(), true, false);
                break;
            case PROSPECTING:
                getMainActivity().openFragment(ProspectInformationFragment_.builder()
                        .userId(item.userId).build(), true, false);
                break;
            case BROADCAST:
                getMainActivity().openFragment(BroadcastViewerFragment_.builder().hotListItem(item).build(), true, false);
                break;
        }
        // Redraws the rows so the unread marker of the tapped item is hidden.
        adapter.notifyDataSetChanged();
    }

    @ItemLongClick(R.id.hotlist_list)
    protected void hotListItemLongClick(HotListItem item) {
        // Long press toggles the item in the selection. Emptying the set ends the action mode, and
        // the first item added starts it, so the mode is open exactly while something is selected.
        if (selectedHotlistItems.contains(item)) {
            selectedHotlistItems.remove(item);
            if (selectedHotlistItems.size() == 0) {
                actionMode.finish();
            }
        } else {
            selectedHotlistItems.add(item);
            if (selectedHotlistItems.size() == 1) {
                actionMode = getMainActivity().startSupportActionMode(actionModeCallback);
            }
        }

        adapter.notifyDataSetChanged();
    }



    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.hotlist_action_mode, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing in the menu changes after creation, so false tells the framework no update
            // was made.
            return false; // Return false if nothing is done
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.mark_as_read:
                    List<Integer> idsList = new ArrayList<>();
                    for (HotListItem selectedItem : selectedHotlistItems) {
                        idsList.add(selectedItem.id);
                        // Only items that were unread lower the unread count, so mixing read and
                        // unread items keeps the count right.
                        if (!selectedItem.read) {
                            wrapper.get().unread--;
                        }
                        selectedItem.read = true;
                    }
                    // Sends all selected ids in one request and ignores its result; local state
                    // was already updated above.
                    connection.getApi().itemRead(idsList, null);
                    data.getMenuAdapter().notifyDataSetChanged();
                    // Finishing leads to onDestroyActionMode, which clears the selection and
                    // redraws.
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Any way the mode ends, including the back button, empties the selection and removes
            // the highlight.
            selectedHotlistItems.clear();
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The wrapper comes from shared data and outlives this view, so the observer must be
        // detached or it would keep writing into a dead adapter.
        wrapper.deleteObserver(wrapObserver);
    }

    class HotListAdapter extends ObserverAdapter<HotListItem> {

        public HotListAdapter(Context context) {
            // The four layouts follow the view types 0 to 3 that getView handles: news, broadcast,
            // new member, prospecting.
            super(context, R.layout.item_hotlist_news, R.layout.item_hotlist_broadcast, R.layout.item_hotlist_new_member, R.layout.item_hotlist_prospecting);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;
            final HotListItem item = getItem(position);
            // The view type is the item type's ordinal, and each branch binds one holder class
            // whose instance the base adapter stores as the row tag.
            if (getItemViewType(position) == 0) {
                v = super.getView(position, convertView, parent, NewsHolder.class);
                NewsHolder holder = (NewsHolder) v.getTag();
                holder.newsTextView.setText(item.title);
                // Only the text before the first space of the date is shown, so a value of the
                // form "A B" displays as "A".
                holder.newsDateView.setText(item.date.split(" ")[0]);
                holder.newsReadView.setVisibility(!item.read ? View.VISIBLE : View.INVISIBLE);
                ImageLoader.getInstance().displayImage(item.picture, holder.newsIconView);
            } else if (getItemViewType(position) == 1) {
                v = super.getView(position, convertView, parent, BroadcastHolder.class);
                BroadcastHolder holder = (BroadcastHolder) v.getTag();
                holder.broadcastNameView.setText(item.name + ":");
                holder.broadcastTitleView.setText(item.title);
                holder.broadcastDateView.setText(item.date.split(" ")[0]);
                holder.broadcastReadView.setVisibility(!item.read ? View.VISIBLE : View.INVISIBLE);
            } else if (getItemViewType(position) == 2) {
                v = super.getView(position, convertView, parent, NewMemberHolder.class);
                NewMemberHolder holder = (NewMemberHolder) v.getTag();
                holder.newMemberNameView.setText(item.name);
                holder.newMemberTypeView.setText(item.title);
                holder.newMemberDateView.setText(item.date.split(" ")[0]);
                holder.newMemberReadView.setVisibility(!item.read ? View.VISIBLE : View.INVISIBLE);
            } else if (getItemViewType(position) == 3) {
                v = super.getView(position, convertView, parent, ProspectingHolder.class);
                ProspectingHolder holder = (ProspectingHolder) v.getTag();
                holder.prospectingNameView.setText(item.name);
                holder.prospectingTitleView.setText(item.title);
                holder.prospectingDateView.setText(item.date.split(" ")[0]);
                holder.prospectingReadView.setVisibility(!item.read ? View.VISIBLE : View.INVISIBLE);
                ImageLoader.getInstance().displayImage(item.picture, holder.prospectingIconView);

                // The listener is set again on every bind, so a recycled row's menu always acts on
                // the item now shown in it.
                holder.prospectingReadMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(v.getContext(), v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.hotlist_prospecting, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.hotlist_prospecting_call:
                                        callOrTextProspect(true, item.userId);
                                        break;

                                    case R.id.hotlist_prospecting_send_message:
                                        callOrTextProspect(false, item.userId);
                                        break;
                                }
                                return true;
                            }
                        });
                        popup.show();
                    }
                });
            }
            // Selected rows get a different background; v stays null only for a view type outside
            // 0 to 3.
            if (v != null) {
                v.setBackgroundResource(selectedHotlistItems.contains(item) ? R.color.main_activity_background :
                        R.color.dashboard_card_background);
            }

            return v;
        }

        @Override
        public int getItemViewType(int position) {
            HotListItem hotListItem = getItem(position);
            // Relies on the order of HotListType matching the order of layouts given to the
            // constructor.
            return hotListItem.type.ordinal();
        }
    }


    protected void callOrTextProspect(final boolean call, Integer userId) {
        // Fetches the prospect's phone data, then hands a dial or SMS URI to another app.
        connection.getApi().getProspect(userId, new SupportFragmentCallback<ProspectInfo>(this) {
            @Override
            public void onSafeSuccess(ProspectInfo result) {
                String phones = "";
                if (result.phone != null) {
                    for (String phone : result.phone) {
                        phones = phone + " ";
                    }
                }
                // ACTION_DIAL with a tel: URI opens the dialer without placing the call;
                // ACTION_VIEW with an sms: URI opens a messaging app.
                Intent callIntent = new Intent(call ? Intent.ACTION_DIAL : Intent.ACTION_VIEW);
                Uri uri = Uri.parse((call ? "tel:" : "sms:") + Uri.encode(phones).trim());
                callIntent.setData(uri);
                // Starts the target activity as a new task.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(callIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Views of a news row, found by the ids in the annotations when the adapter creates the row.
     */
    static class NewsHolder {

        @HolderView(R.id.hotlist_news_icon)
        ImageView newsIconView;

        @HolderView(R.id.hotlist_news_text)
        TextView newsTextView;

        @HolderView(R.id.hotlist_news_date)
        TextView newsDateView;

        @HolderView(R.id.hotlist_news_read)
        View newsReadView;

    }

    /**
     * Views of a broadcast row: sender name, title, date and unread marker.
     */
    static class BroadcastHolder {

        @HolderView(R.id.hotlist_broadcast_name)
        TextView broadcastNameView;

        @HolderView(R.id.hotlist_broadcast_title)
        TextView broadcastTitleView;

        @HolderView(R.id.hotlist_broadcast_date)
        TextView broadcastDateView;

        @HolderView(R.id.hotlist_broadcast_read)
        View broadcastReadView;

    }

    /**
     * Views of a new member row, where the item title is shown as the member type.
     */
    static class NewMemberHolder {

        @HolderView(R.id.hotlist_new_member_name)
        TextView newMemberNameView;

        @HolderView(R.id.hotlist_new_member_type)
        TextView newMemberTypeView;

        @HolderView(R.id.hotlist_new_member_date)
        TextView newMemberDateView;

        @HolderView(R.id.hotlist_new_member_read)
        View newMemberReadView;

    }

    /**
     * Views of a prospecting row; the read-more view opens the call or message popup.
     */
    static class ProspectingHolder {

        @HolderView(R.id.hotlist_prospecting_program_icon)
        ImageView prospectingIconView;

        @HolderView(R.id.hotlist_prospecting_name)
        TextView prospectingNameView;

        @HolderView(R.id.hotlist_prospecting_title)
        TextView prospectingTitleView;

        @HolderView(R.id.hotlist_prospecting_date)
        TextView prospectingDateView;

        @HolderView(R.id.hotlist_prospecting_read)
        View prospectingReadView;

        @HolderView(R.id.hotlist_prospecting_read_more)
        View prospectingReadMoreView;

    }


}
