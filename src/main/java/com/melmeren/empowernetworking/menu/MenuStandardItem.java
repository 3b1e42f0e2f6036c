package com.melmeren.empowernetworking.menu;

import android.support.v4.app.Fragment;

import com.melmeren.empowernetworking.activities.MainActivity;

/**
 * Opens a new instance of the fragment class as a root screen (the back stack is cleared).
 */
public class MenuStandardItem extends MenuItem {

    protected Class<?> fragmentClass;

    public MenuStandardItem(int name, int icon, Class<?> fragmentClass) {
        super(name, icon);
        this.fragmentClass = fragmentClass;
    }

    @Override
    public void onClick(MainActivity activity) {
        try {
            activity.openFragment((Fragment) fragmentClass.newInstance());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
