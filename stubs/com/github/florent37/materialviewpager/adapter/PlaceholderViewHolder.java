package com.github.florent37.materialviewpager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Part of the MaterialViewPager stand-in: holds an empty cell under the header. */
final class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    PlaceholderViewHolder(View cell) {
        super(cell);
    }
}
