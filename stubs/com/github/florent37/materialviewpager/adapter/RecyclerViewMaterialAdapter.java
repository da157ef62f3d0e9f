package com.github.florent37.materialviewpager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.github.florent37.materialviewpager.MaterialViewPager;

/**
 * Stand-in for MaterialViewPager's RecyclerView adapter wrapper: puts placeholder cells as high as
 * the pager's header (image and tabs) before the wrapped adapter's rows, so a list starts below the
 * header. setPlaceholderSize sets their count (the grid's span count, so that they fill one row).
 * Positions passed to the wrapped adapter are its own.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerViewMaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int PLACEHOLDER = Integer.MIN_VALUE;
    private final RecyclerView.Adapter adapter;
    private int placeholders;

    public RecyclerViewMaterialAdapter(RecyclerView.Adapter adapter, int placeholders) {
        this.adapter = adapter;
        this.placeholders = placeholders;
    }

    public void setPlaceholderSize(int placeholders) {
        this.placeholders = placeholders;
    }

    @Override
    public int getItemCount() {
        return placeholders + adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < placeholders ? PLACEHOLDER : adapter.getItemViewType(position - placeholders);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != PLACEHOLDER) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        View cell = new View(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round((MaterialViewPager.HEADER_IMAGE_DP + MaterialViewPager.TABS_DP) * density)));
        return new PlaceholderViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= placeholders) {
            adapter.onBindViewHolder(holder, position - placeholders);
        }
    }
}
