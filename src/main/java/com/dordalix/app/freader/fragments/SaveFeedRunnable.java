/*
 * Validates the edit dialog's fields on the UI thread and saves the feed through the fragment.
 */
package com.dordalix.app.freader.fragments;

final class SaveFeedRunnable implements Runnable
{
    private SaveFeedClickListener holder;

    SaveFeedRunnable(final SaveFeedClickListener holder)
    {
        this.holder = holder;
    }

    @Override
    public final void run()
    {
        // Name and URL must both be non-blank after trimming; otherwise only the invalid toast
        // appears and nothing is written.
        if (holder.nameField.getText() != null && !holder.nameField.getText().toString().trim().equalsIgnoreCase("") && holder.urlField.getText() != null && !holder.urlField.getText().toString().trim().equalsIgnoreCase(""))
        {
            // The saving toast appears only on success; saveFeed shows its own message when the
            // update fails.
            if (holder.fragment.saveFeed(holder.nameField.getText().toString(), holder.urlField.getText().toString(), holder.categorySpinner.getSelectedItemPosition(), holder.originalUrl, holder.originalCategory))
            {
                String msg = "Saving - " + holder.nameField.getText().toString();
                holder.fragment.showToast(msg);
            }
        }
        else
        {
            holder.fragment.showToast("Invalid/Unable to save :(");
        }
    }
}
