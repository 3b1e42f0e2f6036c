package com.melmeren.empowernetworking.menu;

import android.content.Context;
import android.widget.ImageView;

import com.melmeren.empowernetworking.activities.MainActivity;

/**
 * One drawer row: its name, an optional count badge, its icon and what a tap on it does.
 */
public abstract class MenuItem {

    protected int name;
    protected int icon;

    public MenuItem(int name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName(Context context) {
        return context.getString(name);
    }

    /**
     * Null shows no badge.
     */
    public Integer getCount() {
        return null;
    }

    public void setIcon(ImageView imageView) {
        imageView.setImageResource(icon);
    }

    public abstract void onClick(MainActivity activity);

}
