package com.dordalix.app.freader.fragments;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ShareActionProvider;

import com.dordalix.app.freader.R;

/**
 * Callback class that hooks up to the Context Action Bar(CAB) and reacts to various actions the user opts to take.
 */
final class CabCallback
        implements ActionMode.Callback {
    /**
     * Held for the life of the action mode; every callback acts on this fragment's list.
     */
    private InteractiveFragment fragment;

    CabCallback(InteractiveFragment fragment) {

        this.fragment = fragment;
    }

    /**
     * Listener for all CAB clicks.
     *
     * @param mode ActionMode object that represents CAB.
     * @param item MenuItem user clicked.
     * @return Whether the click was consumed or not.
     */
    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Stays true for handled items; false lets the system handle unknown item ids.
        boolean ret = true;

        switch (item.getItemId()) {
            case R.id.action_remove_favorite:
                InteractiveFragment.updateFavorite(fragment, false);
                mode.finish();
                break;
            case R.id.action_favorite:
                // Passes the current isNotFavorite result straight into updateFavorite, then closes the
                // action mode.
                InteractiveFragment.updateFavorite(fragment, InteractiveFragment.isNotFavorite(fragment));
                mode.finish();
                break;
            // Sharing itself goes through the ShareActionProvider set in onCreateActionMode, so
            // the click only closes the mode.
            case R.id.action_share:
                mode.finish();
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    /**
     * Called when user first clicked on an onscreen item and spawns a CAB.
     *
     * @param mode ActionMode object that represents CAB.
     * @param menu Menu containing our custom menu items.
     * @return Whether menu was created or not.
     */
    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.freader_interactive_frag_cab_menu, menu);

        // The share item in the inflated menu must declare a ShareActionProvider, or this cast
        // fails.
        fragment.shareProvider = (ShareActionProvider) menu.findItem(R.id.action_share)
                .getActionProvider();
        InteractiveFragment.attachActionMode(fragment, mode);

        return true;
    }

    /**
     * Called when user blows away CAB.
     *
     * @param mode ActionMode object that represents CAB.
     */
    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // Clears the shared static action mode reference so a new one can be started.
        InteractiveFragment.actionMode = null;
        fragment.listView.clearChoices();
        // Re-lays out the list so rows drop their checked state.
        fragment.listView.requestLayout();
    }

    /**
     * Called when modifications need to be done to the menu before it is displayed.
     *
     * @param mode ActionMode object that represents CAB.
     * @param menu Menu containing our custom menu items.
     * @return Whether the menu was prepared or not.
     */
    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        MenuItem favoriteItem = menu.findItem(R.id.action_favorite);

        // findItem returns null when the menu has no such item.
        if (favoriteItem != null) {
            if (!InteractiveFragment.isNotFavorite(fragment)) {
                favoriteItem.setIcon(android.R.drawable.btn_star_big_on);
            }
        }

        // List type 11 keeps only the remove item; every other list type keeps only the add item.
        if (this.fragment.listType == 11) {
            menu.removeItem(R.id.action_favorite);
        } else {
            menu.removeItem(R.id.action_remove_favorite);
        }

        return true;
    }
}
