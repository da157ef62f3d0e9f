package com.dordalix.app.freader.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DynamicGrid library's adapter, written from its callers (CategoryAdapter,
 * FreaderMain, CategoryController): a BaseAdapter over a list that DynamicGridView reorders, so
 * getItems() returns the items in their current grid order.
 */
public abstract class DynamicGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items;
    private int columnCount;

    protected DynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        this.items = new ArrayList<Object>(items);
        this.columnCount = columnCount;
    }

    public List<Object> getItems() {
        return items;
    }

    public Context getContext() {
        return context;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
