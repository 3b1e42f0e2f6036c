// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.observers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter with ArrayAdapter's list calls. Each view type has a layout (type i: layouts[i]);
 * a row's holder class gets its @HolderView fields filled from the row's views and is kept as the
 * row's tag. With a FilterInterface, getFilter() shows the rows it accepts.
 */
public class ObserverAdapter<T> extends BaseAdapter implements Filterable {

    public interface FilterInterface<T> {
        boolean filter(CharSequence constraint, T item);
    }

    public class AdapterHelper {
        public View getView(int layout, View convertView, ViewGroup parent, Class<?> holderClass) {
            if (convertView != null) {
                return convertView;
            }
            View view = LayoutInflater.from(context).inflate(layout, parent, false);
            if (holderClass != null) {
                try {
                    Constructor<?> constructor = holderClass.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    Object holder = constructor.newInstance();
                    for (Field field : holderClass.getDeclaredFields()) {
                        HolderView holderView = field.getAnnotation(HolderView.class);
                        if (holderView != null) {
                            field.setAccessible(true);
                            field.set(holder, view.findViewById(holderView.value()));
                        }
                    }
                    view.setTag(holder);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
            return view;
        }
    }

    protected final AdapterHelper adapterHelper = new AdapterHelper();
    protected final Context context;
    protected final int[] layouts;
    protected final List<T> objects;
    protected List<T> shown;
    protected boolean notifyOnChange = true;
    protected FilterInterface<T> filterInterface;
    protected CharSequence constraint;
    protected Filter filter;

    public ObserverAdapter(Context context) {
        this(context, new ArrayList<T>(), new int[0]);
    }

    public ObserverAdapter(Context context, int... layouts) {
        this(context, new ArrayList<T>(), layouts);
    }

    public ObserverAdapter(Context context, List<T> objects, int[] layouts) {
        this.context = context;
        this.objects = objects;
        this.shown = objects;
        this.layouts = layouts;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public T getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return layouts.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, null);
    }

    public View getView(int position, View convertView, ViewGroup parent, Class<?> holderClass) {
        return adapterHelper.getView(layouts[getItemViewType(position)], convertView, parent, holderClass);
    }

    public void add(T object) {
        objects.add(object);
        changed();
    }

    public void addAll(Collection<? extends T> collection) {
        objects.addAll(collection);
        changed();
    }

    public void remove(T object) {
        objects.remove(object);
        changed();
    }

    public void clear() {
        objects.clear();
        changed();
    }

    /**
     * Replaces (clear) or extends the rows, then notifies once.
     */
    public void preHoneycombAddAll(Collection<? extends T> collection, boolean clear) {
        if (clear) {
            objects.clear();
        }
        objects.addAll(collection);
        applyFilter();
        notifyDataSetChanged();
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    @Override
    public void notifyDataSetChanged() {
        notifyOnChange = true;
        super.notifyDataSetChanged();
    }

    public void setFilterInterface(FilterInterface<T> filterInterface) {
        this.filterInterface = filterInterface;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    return new FilterResults();
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    ObserverAdapter.this.constraint = constraint;
                    applyFilter();
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    protected void changed() {
        applyFilter();
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    protected void applyFilter() {
        shown = objects;
        if (constraint != null && filterInterface != null) {
            shown = new ArrayList<>();
            for (T object : objects) {
                if (filterInterface.filter(constraint, object)) {
                    shown.add(object);
                }
            }
        }
    }
}
