/*
 * Holds the app-wide navigation menu adapter and eleven observable slots for API results such as
 * the profile, rewards, commissions, rank data and three hot lists. After injection, the menu tree
 * is built and wrapped in a MenuAdapter, and the container registers itself with ObserverHelper.
 * Fragments reach the slots through the getters, which hand out the same wrapper objects, so every
 * reader shares them. clearWrappers empties all slots at once. The context must be set before
 * prepareMenu runs, because several menu item constructors receive it.
 */
package com.melmeren.empowernetworking.data;

import android.content.Context;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.observers.ObservableWrapper;
import com.github.belralin.judonetworking.observers.ObserverHelper;
import com.melmeren.empowernetworking.adapters.MenuAdapter;
import com.melmeren.empowernetworking.api.models.ActiveReward;
import com.melmeren.empowernetworking.api.models.Commission;
import com.melmeren.empowernetworking.api.models.HotList;
import com.melmeren.empowernetworking.api.models.HotListType;
import com.melmeren.empowernetworking.api.models.ProfileResult;
import com.melmeren.empowernetworking.api.models.PromotedResult;
import com.melmeren.empowernetworking.api.models.PromotionMaterial;
import com.melmeren.empowernetworking.api.models.RankInfo;
import com.melmeren.empowernetworking.api.models.RewardList;
import com.melmeren.empowernetworking.api.models.StartupInfo;
import com.melmeren.empowernetworking.fragments.grow_my_team.broadcast.SelectCountriesFragment_;
import com.melmeren.empowernetworking.fragments.grow_my_team.prospect.ProspectFragment_;
import com.melmeren.empowernetworking.fragments.key_info.SupportFragment_;
import com.melmeren.empowernetworking.fragments.my_account.BonusesFragment_;
import com.melmeren.empowernetworking.fragments.my_account.CommisionsFragment_;
import com.melmeren.empowernetworking.fragments.my_account.DashboardFragment_;
import com.melmeren.empowernetworking.fragments.my_account.MyProfileFragment_;
import com.melmeren.empowernetworking.fragments.my_account.RankAdvancementFragment_;
import com.melmeren.empowernetworking.menu.MenuHotListItem;
import com.melmeren.empowernetworking.menu.MenuHotListParent;
import com.melmeren.empowernetworking.menu.MenuItem;
import com.melmeren.empowernetworking.menu.MenuLogoutItem;
import com.melmeren.empowernetworking.menu.MenuMyProfileItem;
import com.melmeren.empowernetworking.menu.MenuParent;
import com.melmeren.empowernetworking.menu.MenuStandardItem;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Singleton scope gives one instance for the whole process, shared by every bean that injects it,
 * so wrapper contents and the menu adapter persist across screens until clearWrappers is called.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DataContainer {

    @RootContext
    protected Context context;
    /**
     * Stays null until prepareMenu runs, and MenuAdapter is constructed from this array in
     * prepareAdapters.
     */
    protected MenuParent[] menuParents = null;
    protected MenuAdapter menuAdapter;
    /**
     * Each wrapper is one result slot created with the container and never replaced, so a getter
     * returns the same object on each call and a consumer holding it keeps seeing later updates to
     * that slot.
     */
    protected ObservableWrapper<ProfileResult> profileResultWrapper = new ObservableWrapper<ProfileResult>();
    protected ObservableWrapper<ActiveReward> activeRewardWrapper = new ObservableWrapper<ActiveReward>();
    protected ObservableWrapper<Commission> commissionWrapper = new ObservableWrapper<Commission>();
    protected ObservableWrapper<PromotionMaterial> promotionMaterialWrapper = new ObservableWrapper<PromotionMaterial>();
    protected ObservableWrapper<RankInfo> rankInfoWrapper = new ObservableWrapper<RankInfo>();
    protected ObservableWrapper<RewardList> rewardListWrapper = new ObservableWrapper<RewardList>();
    protected ObservableWrapper<StartupInfo> startupInfoWrapper = new ObservableWrapper<StartupInfo>();
    /**
     * Three separate HotList slots keep news, new-member and prospecting lists apart even though
     * they share one model type.
     */
    protected ObservableWrapper<HotList> newsHotlistWrapper = new ObservableWrapper<HotList>();
    protected ObservableWrapper<HotList> membersHotlistWrapper = new ObservableWrapper<HotList>();
    protected ObservableWrapper<HotList> prospectingWrapper = new ObservableWrapper<HotList>();
    protected ObservableWrapper<PromotedResult> promotedWrapper = new ObservableWrapper<PromotedResult>();

    /**
     * Registers this container with ObserverHelper; in DataContainer_.init_ this runs after
     * prepareAdapters, so the menu adapter already exists at that point.
     */
    @AfterInject
    protected void prepareObservers() {
        ObserverHelper.setDataObject(this);
    }

    /**
     * prepareMenu has to come first: menuParents is null before it runs, and the adapter is built
     * from that array.
     */
    @AfterInject
    protected void prepareAdapters() {
        prepareMenu();
        menuAdapter = new MenuAdapter(menuParents, context);

    }


    /**
     * Builds four groups: account, team growth, hot lists and key info. Standard items pair a
     * title string, an icon and a fragment class. The profile item takes the context instead of an
     * icon, the hot list entries carry a HotListType and the context, and the logout item takes no
     * fragment class. The hot list group uses its own parent type, which also receives the
     * context.
     */
    protected void prepareMenu() {
        menuParents = new MenuParent[]{
                new MenuParent(R.string.my_account,
                        new MenuItem[]{
                                new MenuStandardItem(R.string.dashboard, R.drawable.dashboard_icon, DashboardFragment_.class),
                                new MenuMyProfileItem(R.string.my_profile, MyProfileFragment_.class, context),
                                new MenuStandardItem(R.string.rank_advancement, R.drawable.ra_icon, RankAdvancementFragment_.class),
                                new MenuStandardItem(R.string.commissions, R.drawable.commisions_icon, CommisionsFragment_.class),
                                new MenuStandardItem(R.string.bonuses, R.drawable.bonuses_icon, BonusesFragment_.class),
                        }),
                new MenuParent(R.string.grow_my_team,
                        new MenuItem[]{
                                new MenuStandardItem(R.string.prospect, R.drawable.prospect_icon, ProspectFragment_.class),
                                new MenuStandardItem(R.string.send_broadcast, R.drawable.broadcast_icon, SelectCountriesFragment_.class),
                        }),
                new MenuHotListParent(context, R.string.hotlist,
                        new MenuItem[]{
                                new MenuHotListItem(R.string.news, R.drawable.news_icon, context, HotListType.NEWS),
                                new MenuHotListItem(R.string.new_members, R.drawable.new_members_icon, context, HotListType.MEMBERS),
                                new MenuHotListItem(R.string.prospecting, R.drawable.prospect_icon, context, HotListType.PROSPECTING),
                        }),
                new MenuParent(R.string.key_info,
                        new MenuItem[]{
                                new MenuStandardItem(R.string.support, R.drawable.support_icon, SupportFragment_.class),
                                new MenuLogoutItem(R.string.logout, R.drawable.logout_icon),
                        }),
        };
    }

    /**
     * Returns null if called before prepareAdapters has run; through DataContainer_.getInstance_
     * it is always set already.
     */
    public MenuAdapter getMenuAdapter() {
        return menuAdapter;
    }

    public ObservableWrapper<ProfileResult> getProfileResultWrapper() {
        return profileResultWrapper;
    }

    public ObservableWrapper<PromotedResult> getPromotedWrapper() {
        return promotedWrapper;
    }

    public ObservableWrapper<ActiveReward> getActiveRewardWrapper() {
        return activeRewardWrapper;
    }

    public ObservableWrapper<Commission> getCommissionWrapper() {
        return commissionWrapper;
    }

    public ObservableWrapper<PromotionMaterial> getPromotionMaterialWrapper() {
        return promotionMaterialWrapper;
    }

    public ObservableWrapper<RankInfo> getRankInfoWrapper() {
        return rankInfoWrapper;
    }

    public ObservableWrapper<RewardList> getRewardListWrapper() {
        return rewardListWrapper;
    }

    public ObservableWrapper<StartupInfo> getStartupInfoWrapper() {
        return startupInfoWrapper;
    }

    public ObservableWrapper<HotList> getNewsHotlistWrapper() {
        return newsHotlistWrapper;
    }

    public ObservableWrapper<HotList> getMembersHotlistWrapper() {
        return membersHotlistWrapper;
    }

    public ObservableWrapper<HotList> getProspectingWrapper() {
        return prospectingWrapper;
    }

    /**
     * Covers all eleven wrapper fields; a new wrapper has to be added here as well, or its value
     * survives the clear. Each slot receives null with false as the second argument of set.
     */
    public void clearWrappers() {
        profileResultWrapper.set(null, false);
        activeRewardWrapper.set(null, false);
        commissionWrapper.set(null, false);
        promotionMaterialWrapper.set(null, false);
        rankInfoWrapper.set(null, false);
        rewardListWrapper.set(null, false);
        startupInfoWrapper.set(null, false);
        newsHotlistWrapper.set(null, false);
        membersHotlistWrapper.set(null, false);
        prospectingWrapper.set(null, false);
        promotedWrapper.set(null, false);
    }
}
