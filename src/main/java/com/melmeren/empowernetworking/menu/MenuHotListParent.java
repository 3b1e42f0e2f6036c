package com.melmeren.empowernetworking.menu;

import android.content.Context;

/**
 * The hot-list group, whose badge is the unread total of its items' hot lists.
 */
public class MenuHotListParent extends MenuParent {

    /**
     * The context is not kept: the items read the hot lists themselves.
     */
    public MenuHotListParent(Context context, int name, MenuItem[] items) {
        super(name, items);
    }

    /**
     * Null while none of the hot lists is loaded.
     */
    @Override
    public Integer getCount() {
        Integer total = null;
        for (MenuItem item : items) {
            Integer count = item.getCount();
            if (count != null) {
                total = (total == null ? 0 : total) + count;
            }
        }
        return total;
    }

}
