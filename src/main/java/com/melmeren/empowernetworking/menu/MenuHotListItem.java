package com.melmeren.empowernetworking.menu;

import android.content.Context;

import com.github.belralin.judonetworking.observers.ObservableWrapper;
import com.melmeren.empowernetworking.activities.MainActivity;
import com.melmeren.empowernetworking.api.models.HotList;
import com.melmeren.empowernetworking.api.models.HotListType;
import com.melmeren.empowernetworking.data.DataContainer;
import com.melmeren.empowernetworking.data.DataContainer_;
import com.melmeren.empowernetworking.fragments.hotlist.HotListFragment_;

/**
 * Opens the hot list of its type as a root screen; its badge is that list's unread count.
 */
public class MenuHotListItem extends MenuItem {

    protected Context context;
    protected HotListType type;

    public MenuHotListItem(int name, int icon, Context context, HotListType type) {
        super(name, icon);
        this.context = context;
        this.type = type;
    }

    /**
     * Null until the list is loaded. HotListFragment lowers the unread count as items are read.
     */
    @Override
    public Integer getCount() {
        HotList hotList = getWrapper().get();
        return hotList != null ? hotList.unread : null;
    }

    /**
     * The same wrappers HotListFragment uses: news (with broadcasts), members and prospecting.
     */
    protected ObservableWrapper<HotList> getWrapper() {
        DataContainer data = DataContainer_.getInstance_(context);
        switch (type) {
            case MEMBERS:
                return data.getMembersHotlistWrapper();
            case PROSPECTING:
                return data.getProspectingWrapper();
            default:
                return data.getNewsHotlistWrapper();
        }
    }

    @Override
    public void onClick(MainActivity activity) {
        activity.openFragment(HotListFragment_.builder().hotListType(type).build());
    }

}
