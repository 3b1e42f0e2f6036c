/*
 * Lists the user's rewards and the active reward, both pushed in through data-observer callbacks.
 * rewardListWrapperChanged sorts the rewards by status and loads them into RewardAdapter.
 * activeRewardWrapperChanged hands the active reward to the adapter, whose notifyDataSetChanged
 * finds the matching reward in the list, removes it and keeps it as currentReward. When the tablet
 * boolean resource is false, that reward is shown as an extra first row. On tablets it goes to a
 * separate panel with a web view of its details. A placeholder stamp view appears when the active
 * reward has no id.
 */
package com.melmeren.empowernetworking.fragments.my_account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.observers.DataObserver;
import com.github.belralin.judonetworking.observers.HolderView;
import com.github.belralin.judonetworking.observers.ObserverAdapter;
import com.github.belralin.judonetworking.observers.ObserverSettings;
import com.melmeren.empowernetworking.api.models.ActiveReward;
import com.melmeren.empowernetworking.api.models.Reward;
import com.melmeren.empowernetworking.api.models.RewardList;
import com.melmeren.empowernetworking.fragments.BaseFragment;
import com.melmeren.empowernetworking.fragments.WebViewFragment_;
import com.melmeren.empowernetworking.fragments.grow_my_team.prospect.ProspectFragment_;
import com.melmeren.empowernetworking.ui.TimerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.Comparator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_bonuses)
@ObserverSettings(dataObservers = true)
@BaseFragment.Title(R.string.bonuses)
public class BonusesFragment extends BaseFragment {

    @ViewById(R.id.active_reward_header)
    protected TextView headerView;

    @ViewById(R.id.item_reward_active_layout)
    protected LinearLayout itemRewardActiveLayout;

    @ViewById(R.id.bonus_empty_view_container)
    protected View bonusStampView;

    @ViewById(R.id.active_reward_acquired)
    protected TextView acquiredView;

    @ViewById(R.id.active_reward_promote_now)
    protected View promoteView;

    @ViewById(R.id.bonus_stamp_text)
    protected TextView bonusStampText;

    @ViewById(R.id.active_reward_require)
    protected TextView requireView;

    @ViewById(R.id.active_reward_time)
    protected TimerView timeView;

    @ViewById(R.id.bonuses_list)
    protected ListView bonusesView;

    @ViewById(R.id.active_reward_details)
    protected WebView activeRewardWebView;


    /**
     * Assigned in start, and dereferenced by both observer callbacks.
     */
    protected RewardAdapter rewardObserverAdapter;

    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    protected void start() {
        rewardObserverAdapter = new RewardAdapter(getActivity());
        bonusesView.setAdapter(rewardObserverAdapter);
        bonusStampText.setText(DashboardFragment.bonusTextSpan(getActivity()));


        // Null-checked because the view may not exist in the inflated layout. The adapter's
        // notifyDataSetChanged uses it only when the tablet resource is true.
        if (activeRewardWebView != null) {
            activeRewardWebView.getSettings().setJavaScriptEnabled(true);
            activeRewardWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            activeRewardWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            activeRewardWebView.getSettings().setAllowFileAccess(true);
            activeRewardWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            activeRewardWebView.setWebChromeClient(new WebChromeClient());
        }

    }

    @DataObserver
    public void rewardListWrapperChanged(RewardList rewardList) {

        // Sorting by the Boolean status puts false before true, so rewards with status true (the
        // done layout) sink to the end. The received list is sorted in place before the adapter
        // gets it.
        Collections.sort(rewardList.reward, new Comparator<Reward>() {
            @Override
            public int compare(Reward lhs, Reward rhs) {
                return lhs.status.compareTo(rhs.status);
            }
        });
        rewardObserverAdapter.preHoneycombAddAll(rewardList.reward, true);
    }

    @DataObserver
    public void activeRewardWrapperChanged(ActiveReward activeReward) {
        // The setter re-runs the adapter's notifyDataSetChanged, which matches this reward against
        // the stored list and, on tablets, fills the header and the detail web view.
        rewardObserverAdapter.setActiveReward(activeReward);
        // The stamp is hidden first and shown again below only when the active reward has no id.
        bonusStampView.setVisibility(View.GONE);

        // On tablets, the acquired and required counts, the promote button and the countdown go
        // into the fragment's own panel rather than into a list row.
        if (getResources().getBoolean(R.bool.tablet)) {
            if (activeReward.id != null) {
                itemRewardActiveLayout.setVisibility(View.VISIBLE);
                acquiredView.setText("" + activeReward.acquired);
                promoteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMainActivity().openFragment(ProspectFragment_.builder().fromBonus(true).build(), true, false);
                    }
                });
                requireView.setText("" + activeReward.require);
                if (activeReward.unlock != null) {
                    // The unlock offset is passed along with the active-reward wrapper's data-set
                    // time.
                    timeView.setFinalDate(activeReward.unlock.days, activeReward.unlock.hours, activeReward.unlock.minutes, activeReward.unlock.seconds, data.getActiveRewardWrapper().getDataSetTime());
                }
            } else {
                itemRewardActiveLayout.setVisibility(View.GONE);
                bonusStampView.setVisibility(View.VISIBLE);
            }
        } else if (activeReward.id == null) {
            bonusStampView.setVisibility(View.VISIBLE);
        }


    }

    static class RewardHolder {
        @HolderView(R.id.active_reward_acquired)
        TextView acquiredView;

        @HolderView(R.id.reward_header)
        TextView headerView;

        @HolderView(R.id.reward_background)
        ImageView rewardBackground;

        @HolderView(R.id.reward_unlock)
        View unlockView;

        @HolderView(R.id.active_reward_require)
        TextView requireView;
    }

    /**
     * Bindings for item_reward_done rows, which show only a header.
     */
    static class DoneRewardHolder {
        @HolderView(R.id.reward_done_header)
        TextView headerView;
    }

    /**
     * Bindings for the item_reward_active row shown at position 0 on phones.
     */
    static class ActiveRewardHolder {
        @HolderView(R.id.active_reward_acquired)
        TextView acquiredView;

        @HolderView(R.id.active_reward_promote_now)
        View promoteView;

        @HolderView(R.id.active_reward_header)
        TextView headerView;

        @HolderView(R.id.active_reward_time)
        TimerView timeView;

        @HolderView(R.id.active_reward_require)
        TextView requireView;

    }

    /**
     * On phones, inserts the active reward as an extra row at position 0 and picks one of three
     * layouts per row: 0 for active, 1 for an open reward, 2 for a done reward.
     */
    public class RewardAdapter extends ObserverAdapter<Reward> {

        /**
         * The stored list entry whose id matches activeReward. It is removed from the underlying
         * list so it never appears twice.
         */
        Reward currentReward;

        ActiveReward activeReward;

        public RewardAdapter(Context context) {
            super(context);
        }

        /**
         * Storing the reward alone is not enough, because the match against the list happens only
         * inside notifyDataSetChanged.
         */
        public void setActiveReward(ActiveReward activeReward) {
            this.activeReward = activeReward;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (getItemViewType(position) == 0) {
                view = adapterHelper.getView(R.layout.item_reward_active, convertView, parent, ActiveRewardHolder.class);
                ActiveRewardHolder holder = (ActiveRewardHolder) view.getTag();
                // The counts and countdown come from the ActiveReward, while the header and click
                // target come from the matched list entry.
                holder.acquiredView.setText("" + activeReward.acquired);
                holder.promoteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMainActivity().openFragment(ProspectFragment_.builder().fromBonus(true).build(), true, false);
                    }
                });

                holder.requireView.setText("" + activeReward.require);
                if (activeReward.unlock != null) {
                    holder.timeView.setFinalDate(activeReward.unlock.days, activeReward.unlock.hours, activeReward.unlock.minutes, activeReward.unlock.seconds, data.getActiveRewardWrapper().getDataSetTime());
                }
                if (currentReward != null) {
                    holder.headerView.setText(currentReward.name);
                    final String url = rewardUrl(currentReward.description, currentReward.id);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getMainActivity().openFragment(WebViewFragment_.builder().url(url).title(getString(R.string.bonuses)).build(), true, false);
                        }
                    });
                }
            } else if (getItemViewType(position) == 1) {
                view = adapterHelper.getView(R.layout.item_reward, convertView, parent, RewardHolder.class);

                final Reward reward = getItem(position);
                RewardHolder holder = (RewardHolder) view.getTag();
                holder.acquiredView.setText("" + reward.acquired);
                holder.requireView.setText("" + reward.require);
                holder.headerView.setText(reward.name);
                ImageLoader.getInstance().displayImage(reward.background, holder.rewardBackground);

                // Open rewards pass their description to rewardUrl, while done rewards (below)
                // pass their unlocked field, each together with the reward id.
                final String url = rewardUrl(reward.description, reward.id);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMainActivity().openFragment(WebViewFragment_.builder().url(url).title(getString(R.string.bonuses)).build(), true, false);
                    }
                });
            } else {
                view = adapterHelper.getView(R.layout.item_reward_done, convertView, parent, DoneRewardHolder.class);

                final Reward reward = getItem(position);
                DoneRewardHolder holder = (DoneRewardHolder) view.getTag();
                holder.headerView.setText(reward.name);
                final String url = rewardUrl(reward.unlocked, reward.id);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMainActivity().openFragment(WebViewFragment_.builder().url(url).title(getString(R.string.bonuses)).build(), true, false);
                    }
                });
            }
            return view;
        }

        @Override
        public int getCount() {
            // With 4 stored rewards and the active row shown, the count is 5.
            return showActive() ? super.getCount() + 1 : super.getCount();
        }

        @Override
        public int getViewTypeCount() {
            // Three layouts: active, open and done.
            return 3;
        }

        @Override
        public Reward getItem(int position) {
            // When the active row is shown, list positions shift back by one, so position 3 reads
            // stored item 2. Position 0 must not reach this method in that state, which
            // getItemViewType guarantees by testing position 0 first.
            return super.getItem(showActive() ? position - 1 : position);
        }

        @Override
        public void notifyDataSetChanged() {
            // Clearing currentReward first makes showActive() false, so the loop walks the stored
            // list unshifted. Before the active reward arrives, no row is taken out.
            Reward previous = currentReward;
            currentReward = null;
            for (int i = 0; i < getCount(); i++) {
                Reward reward = getItem(i);
                // A later match overwrites an earlier one, so with duplicate ids the last match
                // wins.
                if (activeReward != null && reward.id.equals(activeReward.id)) {
                    currentReward = reward;
                }
            }
            // A reward taken out by an earlier call is no longer in the list, and stays the active one.
            if (currentReward == null && previous != null && previous.id.equals(activeReward.id)) {
                currentReward = previous;
            }
            // Only tablets show the active reward outside the list, in the header and web view.
            if (currentReward != null && getResources().getBoolean(R.bool.tablet)) {
                headerView.setText(currentReward.name);
                activeRewardWebView.loadUrl(rewardUrl(currentReward.description, currentReward.id));
            }
            // Notify-on-change is switched off before removal so that remove does not fire its own
            // notification. The single super call then refreshes the list once.
            setNotifyOnChange(false);
            remove(currentReward);
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the active row while showActive() is true. Any other row is type 2
            // when its reward's status is true and type 1 otherwise.
            return position == 0 && showActive() ? 0 : getItem(position).status ? 2 : 1;
        }

        public boolean showActive() {
            // Always false on tablets, where the active reward lives outside the list.
            return !getResources().getBoolean(R.bool.tablet) && currentReward != null;
        }


    }

}
