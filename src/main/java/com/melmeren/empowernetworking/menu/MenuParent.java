package com.melmeren.empowernetworking.menu;

/**
 * A drawer group: a string resource name and its items, both read directly by MenuAdapter.
 */
public class MenuParent {

    public int name;
    public MenuItem[] items;

    public MenuParent(int name, MenuItem[] items) {
        this.name = name;
        this.items = items;
    }

    /**
     * Null shows no badge.
     */
    public Integer getCount() {
        return null;
    }

}
