/*
 * A drawer row with no badge whose tap hands over to the main activity's logout.
 */
package com.melmeren.empowernetworking.menu;

import com.melmeren.empowernetworking.activities.MainActivity;

public class MenuLogoutItem extends MenuItem {

    public MenuLogoutItem(int name, int icon) {
        super(name, icon);
    }

    @Override
    public void onClick(MainActivity activity) {
        activity.logout();
    }

}
