/*
 * Adapts an array of MenuParent groups to an ExpandableListView: one header row per group and one
 * row per MenuItem in the group's items. Headers and items can carry an optional count badge whose
 * background level tells zero from non-zero, and items also set their own icon. MainActivity
 * expands every group and calls a clicked child's onClick.
 */
package com.melmeren.empowernetworking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.melmeren.empowernetworking.menu.MenuItem;
import com.melmeren.empowernetworking.menu.MenuParent;

public class MenuAdapter extends BaseExpandableListAdapter {

    MenuParent[] menuParents;
    LayoutInflater inflater;
    Context context;
    protected int currentItem = 1;

    public MenuAdapter(MenuParent[] menuParents, Context context) {
        this.menuParents = menuParents;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return menuParents.length;
    }

    /**
     * Counts by walking items, since it is only iterated here; an empty group gives 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        for (MenuItem item : menuParents[groupPosition].items) {
            count++;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return menuParents[groupPosition];
    }

    /**
     * Walks items up to childPosition; returns null when the position is past the end, which
     * getChildView checks.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        int count = 0;
        MenuItem menuItem = null;
        for (MenuItem item : menuParents[groupPosition].items) {
            if (childPosition == count) {
                menuItem = item;
                break;
            }
            count++;
        }
        return menuItem;
    }

    /**
     * All group and child ids are 0, and hasStableIds returns false so the list does not rely on
     * them.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MenuParent menuParent = (MenuParent) getGroup(groupPosition);
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_menu_parent, parent, false);
            holder = new Holder();
            holder.itemName = (TextView) convertView.findViewById(R.id.menu_parent_name);
            holder.itemValue = (TextView) convertView.findViewById(R.id.menu_parent_value);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The group name is a string resource, shown in upper case.
        holder.itemName.setText(context.getString(menuParents[groupPosition].name).toUpperCase());

        // A null count hides the badge; otherwise the background drawable level is 0 for a count
        // of 0 and 1 for any other count, for example 3 gives level 1.
        if (menuParent.getCount() != null) {
            holder.itemValue.setVisibility(View.VISIBLE);
            holder.itemValue.setText("" + menuParent.getCount());
            holder.itemValue.getBackground().setLevel(menuParent.getCount() == 0 ? 0 : 1);
        } else {
            holder.itemValue.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Group and child rows share the Holder type; only child rows fill itemImage.
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_menu, parent, false);
            holder = new Holder();
            holder.itemName = (TextView) convertView.findViewById(R.id.menu_item_name);
            holder.itemValue = (TextView) convertView.findViewById(R.id.menu_item_value);
            holder.itemImage = (ImageView) convertView.findViewById(R.id.menu_item_ico);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        MenuItem item = (MenuItem) getChild(groupPosition, childPosition);

        if (item != null) {
            holder.itemName.setText(item.getName(context));
            if (item.getCount() != null) {
                holder.itemValue.setVisibility(View.VISIBLE);
                holder.itemValue.setText("" + item.getCount());
                holder.itemValue.getBackground().setLevel(item.getCount() == 0 ? 0 : 1);
            } else {
                holder.itemValue.setVisibility(View.GONE);
            }
            // The item sets its own icon on the recycled image view.
            item.setIcon(holder.itemImage);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the row's views in the view tag so recycled rows skip findViewById.
     */
    static class Holder {
        TextView itemName;
        TextView itemValue;
        ImageView itemImage;
    }

}
