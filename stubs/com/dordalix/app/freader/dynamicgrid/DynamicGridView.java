package com.dordalix.app.freader.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.util.Collections;

/**
 * Stand-in for the DynamicGrid library's grid, written from its callers (FreaderMain,
 * CategoryController and their long-click listeners). A GridView with an edit mode: startEditMode
 * picks up a cell, which then follows the finger; dropped on another cell, the two swap places in
 * the DynamicGridAdapter's items. While in edit mode any cell can be dragged, and taps open nothing.
 * The column count follows the adapter's.
 */
public class DynamicGridView extends GridView {

    private boolean editMode;
    private int dragPosition = INVALID_POSITION;
    private View dragView;
    private float downX, downY;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Accepted: the app's drag listeners (CategoryDragListener, MainGridCallback) take no callbacks. */
    public void setOnDragListener(DynamicGridDragListener listener) {
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void startEditMode(int position) {
        editMode = true;
        startDrag(position);
    }

    public void stopEditMode() {
        endDrag();
        editMode = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX(), y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(pointToPosition(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragView != null) {
                    dragView.setTranslationX(x - downX);
                    dragView.setTranslationY(y - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                drop(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return true;
    }

    private void startDrag(int position) {
        endDrag();
        if (position == INVALID_POSITION) {
            return;
        }
        dragPosition = position;
        dragView = getChildAt(position - getFirstVisiblePosition());
        if (dragView != null) {
            dragView.setAlpha(0.6f);
            dragView.setTranslationZ(8f);
        }
    }

    private void drop(int x, int y) {
        int from = dragPosition;
        endDrag(); // the cell goes back first, so the point hits the cell under it
        int target = pointToPosition(x, y);
        if (from == INVALID_POSITION || target == INVALID_POSITION || target == from
                || !(getAdapter() instanceof DynamicGridAdapter)) {
            return;
        }
        DynamicGridAdapter adapter = (DynamicGridAdapter) getAdapter();
        Collections.swap(adapter.getItems(), from, target);
        adapter.notifyDataSetChanged();
    }

    private void endDrag() {
        if (dragView != null) {
            dragView.setTranslationX(0);
            dragView.setTranslationY(0);
            dragView.setTranslationZ(0f);
            dragView.setAlpha(1f);
        }
        dragView = null;
        dragPosition = INVALID_POSITION;
    }
}
