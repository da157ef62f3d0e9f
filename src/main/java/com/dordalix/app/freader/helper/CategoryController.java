/*
 * Drives the category grid screen through one controller that is kept across activities and
 * re-bound to each new activity by attachTo. attachTo wires the floating action buttons, reloads
 * settings into AppSettings and rebuilds the grid from the saved category order. When the
 * controller is first created it runs VersionCheckTask to load the default feeds, and that task
 * finishes the setup: it reloads the categories, marks the data as loaded and handles the launch
 * intent. Menu clicks start other screens with request codes that handleActivityResult later
 * checks to decide on a restart. A reordered grid is saved as Properties text under
 * category_positions and read back by loadCategories.
 */
package com.dordalix.app.freader.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.activities.FreaderAbout;
import com.dordalix.app.freader.activities.FreaderFeedCatalog;
import com.dordalix.app.freader.activities.FreaderFeedManager;
import com.dordalix.app.freader.activities.FreaderSettings;
import com.dordalix.app.freader.activities.FreaderTopic;
import com.dordalix.app.freader.activities.FreaderTopicMaterial;
import com.dordalix.app.freader.activities.FreaderWebBrowser;
import com.dordalix.app.freader.adapter.CategoryAdapter;
import com.dordalix.app.freader.adapter.CategoryViewHolder;
import com.dordalix.app.freader.dynamicgrid.DynamicGridView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.getbase.floatingactionbutton.FloatingActionsMenu.OnFloatingActionsMenuUpdateListener;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

public final class CategoryController implements View.OnClickListener, AdapterView.OnItemClickListener, OnFloatingActionsMenuUpdateListener {
    /**
     * The single controller; it is static so it outlives the activity that created it.
     */
    private static CategoryController             instance;

    private FloatingActionsMenu                   actionsMenu;
    private FloatingActionButton                  catalogButton;
    private FloatingActionButton                  infoButton;
    private FloatingActionButton                  feedManagerButton;
    private FloatingActionButton                  settingsButton;
    private FloatingActionButton                  addFeedButton;
    private ImageButton                           headerButton;
    private CategoryAdapter                       categoryAdapter;

    /*******************************************************************************************/
    // FIELDS
    /*******************************************************************************************/

    public static boolean                         dataLoaded = false;
    /**
     * The current host activity, replaced on every attachTo. The helper classes in this package
     * read it too, so it must be set before any of them run.
     */
    static Activity                               activity;
    /**
     * Set by VersionInfoFetcher on a worker thread and read when the user taps the update snackbar
     * action.
     */
    String                                        downloadLink = null;
    /**
     * Package-private so CategoryLongClickListener can start edit mode on it.
     */
    DynamicGridView                               categoryGrid;
    /**
     * VersionCheckTask uses it to load the default feeds; handleIntent and the add button use it
     * to show the add-feed dialog.
     */
    FeedManager                 feedManager;
    /**
     * True while the action menu is expanded; onItemClick ignores grid taps then.
     */
    private boolean                               gridLocked = false;

    /*******************************************************************************************/
    // METHODS
    /*******************************************************************************************/
    private CategoryController(Activity thisActivity) {
        CategoryController.activity = thisActivity;
        feedManager = new FeedManager(CategoryController.activity);
        // Default feeds load only once per process. dataLoaded stays true after VersionCheckTask
        // finishes, so any later controller goes straight to the intent.
        if (!dataLoaded) {
            try {
                // get() blocks the caller until doInBackground finishes. onPostExecute then loads
                // the categories, sets dataLoaded and handles the intent, so attachTo does not
                // handle it on this first attach. An interrupted or failed load is only printed,
                // and construction carries on.
                new VersionCheckTask(this).execute().get();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            catch (ExecutionException e) {
                e.printStackTrace();
            }
        } else {
            // Reached when data is already loaded in this process but the controller is new, so no
            // task will handle the intent.
            handleIntent();
        }
    }

    /**
     * Binds the controller to thisActivity and returns it. The activity's layout must contain
     * every view id looked up below, since each result is used without a null check.
     */
    public static CategoryController attachTo(Activity thisActivity) {
        // An existing controller handles each new activity's launch intent below, as a new one does.
        boolean attached = instance != null;
        if (instance == null) {
            instance = new CategoryController(thisActivity);
        }

        CategoryController.activity = thisActivity;
        // The FeedManager was built with the first activity, so it is pointed at the new one for
        // its dialogs.
        if (instance.feedManager != null) {
            instance.feedManager.activity = CategoryController.activity;
        }

        Typeface tf;
        // Null until some FontSpan has loaded the regular font into the shared cache; the labels
        // then keep their default typeface.
        tf = FontSpan.typefaceCache.get(AppSettings.fontRegular);
        instance.addFeedButton = (FloatingActionButton) activity.findViewById(R.id.action_add_feed_button);
        instance.addFeedButton.setOnClickListener(instance);
        instance.catalogButton = (FloatingActionButton) activity.findViewById(R.id.action_show_catalog_button);
        instance.catalogButton.setOnClickListener(instance);
        instance.feedManagerButton = (FloatingActionButton) activity.findViewById(R.id.action_show_feed_manager_button);
        instance.feedManagerButton.setOnClickListener(instance);
        instance.settingsButton = (FloatingActionButton) activity.findViewById(R.id.action_show_settings_button);
        instance.settingsButton.setOnClickListener(instance);
        instance.infoButton = (FloatingActionButton) activity.findViewById(R.id.action_show_info_button);
        instance.infoButton.setOnClickListener(instance);

        // Each label TextView is stored as a tag on its button under fab_label; the info button's
        // label is not changed.
        if (AppSettings.useAppFont && (tf != null)) {
            ((TextView) instance.addFeedButton.getTag(R.id.fab_label)).setTypeface(tf);
            ((TextView) instance.catalogButton.getTag(R.id.fab_label)).setTypeface(tf);
            ((TextView) instance.feedManagerButton.getTag(R.id.fab_label)).setTypeface(tf);
            ((TextView) instance.settingsButton.getTag(R.id.fab_label)).setTypeface(tf);
        }

        // Hidden until the menu expands, when animateInfoButton shows it.
        instance.infoButton.setVisibility(View.GONE);
        instance.headerButton = (ImageButton) activity.findViewById(R.id.headerImageButton);
        instance.headerButton.setOnClickListener(instance);
        instance.actionsMenu = (FloatingActionsMenu) activity.findViewById(R.id.main_floating_actions_menu);
        instance.actionsMenu.setOnFloatingActionsMenuUpdateListener(instance);
        // Settings must load before loadCategories, which reads AppSettings.categoryPositions.
        loadSettings();
        instance.loadCategories();
        SharedPreferences preferences = null;
        if (CategoryController.activity != null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(CategoryController.activity);
        }

        if (CategoryController.activity != null) {
            PackageInfo pInfo = null;
            try {
                pInfo = CategoryController.activity.getPackageManager().getPackageInfo(CategoryController.activity.getPackageName(), 0);
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            int thisVersionCode = 0;
            if (pInfo != null) {
                thisVersionCode = pInfo.versionCode;
            }

            // Get saved version code
            int savedVersionCode = preferences.getInt("saved_version_code", 0);
            // Records the installed version code whenever it is newer than the saved one. For
            // example, saved 0 on a first run with installed 12 stores 12; a lower installed code
            // leaves the saved value alone.
            if (savedVersionCode < thisVersionCode) {
                preferences.edit().putInt("saved_version_code", thisVersionCode).apply();
            }
        }
        if (attached && dataLoaded) {
            instance.handleIntent();
        }
        return instance;
    }

    /**
     * Does nothing before any activity is attached.
     */
    public static void setHeaderColor(int color) {
        if (activity != null) {
            activity.findViewById(R.id.header_and_shadow).setBackgroundColor(color);
        }
    }

    /**
     * Showing slides the info button to translationX 0 and fades it in. Hiding slides it right by
     * its right-edge coordinate and fades it out. Both take 150 ms, and the button is enabled only
     * while shown.
     */
    private void animateInfoButton(boolean show, boolean animate) {
        if (show) {
            // Inline display infoButton
            if (infoButton != null) {
                if (infoButton.getVisibility() != View.VISIBLE) {
                    infoButton.setVisibility(View.VISIBLE);
                }
                infoButton.animate().translationXBy(-infoButton.getRight()).translationX(0).alpha(1.0f).setDuration(150).setInterpolator(new DecelerateInterpolator());
                infoButton.setEnabled(true);
            }
        } else {
            if (infoButton != null) {
                infoButton.animate().translationX(infoButton.getRight()).alpha(0f).setDuration(150).setInterpolator(new DecelerateInterpolator());
                infoButton.setEnabled(false);
            }
        }
    }

    /**
     * Finishing and then starting the same intent rebuilds the screen, so attachTo runs again and
     * applies the new settings.
     */
    private static void restartActivity() {
        // restart the activity with its original intent
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * Writes the grid's current order as Properties text. Each key is a grid position, and its
     * value is the category name at the index where the item's icon sits in categoryIcons. For
     * example, if the news icon is first and is categoryIcons[1], key 0 gets categoryNames[1].
     * Items that are not TopicItem still advance the counter, which leaves a gap in the keys.
     */
    private void saveCategoryOrder() {
        if (activity == null || categoryAdapter == null) return;
        List<?> categories = categoryAdapter.getItems();
        int cnt = 0;
        Properties props = new Properties();
        for (Object category : categories) {
            if (category instanceof TopicItem) {
                // Every grid item must use an icon listed in categoryIcons; otherwise the index is
                // -1 and the array access throws.
                int index = Arrays.asList(FreaderTopic.categoryIcons).indexOf(((TopicItem) category).getIconResId());
                String item = FreaderTopic.categoryNames[index];
                props.put(Integer.toString(cnt), item);
            }
            cnt++;
        }

        // Store category positions
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        StringWriter writer = new StringWriter();
        String catPos = null;

        // catPos stays null when there are no items or writing fails, and that null is what gets
        // saved.
        if (props.size() != 0) {
            try {
                props.store(writer, "MODIFIED_CATEGORY_LIST");
                catPos = writer.toString();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        sharedPrefs.edit().putString("category_positions", catPos).apply();
    }

    /**
     * Copies the preferences into AppSettings. applyFullScreen and useSimpleTheme are always reset
     * to false here, whatever is stored.
     */
    private static void loadSettings() {
        if (activity == null) return;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        AppSettings.useAppFont = !sharedPrefs.getBoolean("use_device_font", false);
        AppSettings.useDeviceFont = sharedPrefs.getBoolean("use_device_font", false);
        AppSettings.applyFullScreen = false;

        AppSettings.runFullScreen = sharedPrefs.getBoolean("run_full_screen", false);
        // List preferences store these counts as strings; a stored value that is not an integer
        // makes parseInt throw.
        AppSettings.syncArticleCount = Integer.parseInt(sharedPrefs.getString("num_articles_to_sync", "50"));
        AppSettings.showArticleCount = Integer.parseInt(sharedPrefs.getString("num_articles_to_show", "50"));
        AppSettings.useDeviceBrowser = sharedPrefs.getBoolean("use_device_browser", false);
        AppSettings.showThumbnails = sharedPrefs.getBoolean("show_thumbnails_if_exists", true);
        AppSettings.backupFileLocation = sharedPrefs.getString("backup_restore_file_location", AppSettings.externalStorageDir);
        AppSettings.checkUpdatesOnStartup = sharedPrefs.getBoolean("check_for_updates_on_startup", AppSettings.defaultCheckUpdates);

        // Falls back to the natural category order when no order is saved.
        AppSettings.categoryPositions = sharedPrefs.getString("category_positions", AppSettings.defaultCategoryConfig);

        AppSettings.useSimpleTheme = false;

        // Push notifications
        AppSettings.pushNotificationsEnabled = sharedPrefs.getBoolean("enable_push_notifications", true);
        // Holds one flag per category key from 0 through 11; by default only key 1 is 1.
        AppSettings.categoryNotifications = sharedPrefs.getString("category_notifications", "0=0\n1=1\n2=0\n3=0\n4=0\n5=0\n6=0\n7=0\n8=0\n9=0\n10=0\n11=0\n");
        AppSettings.lastOpenedCategory = sharedPrefs.getInt("last_opened_category", 1);

        // Empty strings make FullTextFeedFetcher skip its check until VersionInfoFetcher fills
        // these from the server file.
        AppSettings.feedDataExtractor = sharedPrefs.getString("saved_feed_data_extractor", "");
        AppSettings.feedExtractorTestUrl = sharedPrefs.getString("saved_feed_extractor_test_url", "");
    }

    /**
     * Rebuilds the grid adapter from AppSettings.categoryPositions, or from the fixed default
     * order when that is null. attachTo calls it, and VersionCheckTask calls it again after the
     * default feeds load.
     */
    public final void loadCategories() {
        if (activity != null) {
            categoryGrid = (DynamicGridView) activity.findViewById(R.id.category_list);
            categoryGrid.setOnItemClickListener(this);
            categoryGrid.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
            categoryGrid.setOnDragListener(new CategoryDragListener(this));
            categoryGrid.setOnItemLongClickListener(new CategoryLongClickListener(this));

            // Get order
            List<TopicItem> categories = new ArrayList<>();
            String[] categoryLabels = activity.getResources().getStringArray(R.array.category_list_array);

            // This branch runs after a parse failure below clears the value. It puts My Feeds
            // first and Favorites last, with the ten middle labels taken from category_list_array
            // indexes 1 to 10.
            if (AppSettings.categoryPositions == null) {
                String catHeader = activity.getString(R.string.category_my_feeds);
                categories.add(new TopicItem(R.drawable.myfeeds, catHeader));
                categories.add(new TopicItem(R.drawable.news, categoryLabels[1]));
                categories.add(new TopicItem(R.drawable.entertainment, categoryLabels[2]));
                categories.add(new TopicItem(R.drawable.technology, categoryLabels[3]));
                categories.add(new TopicItem(R.drawable.photography, categoryLabels[4]));
                categories.add(new TopicItem(R.drawable.gaming, categoryLabels[5]));
                categories.add(new TopicItem(R.drawable.sports, categoryLabels[6]));
                categories.add(new TopicItem(R.drawable.automobile, categoryLabels[7]));
                categories.add(new TopicItem(R.drawable.books, categoryLabels[8]));
                categories.add(new TopicItem(R.drawable.lifestyle, categoryLabels[9]));
                categories.add(new TopicItem(R.drawable.business, categoryLabels[10]));
                categories.add(new TopicItem(R.drawable.saved, activity.getString(R.string.category_favorites)));
            } else {
                Properties props = new Properties();
                try {
                    props.load(new StringReader(AppSettings.categoryPositions));
                }
                catch (IOException e) {
                    // On a read error the saved order is dropped and the method calls itself once
                    // to take the default branch; the return keeps this call from building a
                    // second list.
                    AppSettings.categoryPositions = null;
                    loadCategories();
                    e.printStackTrace();
                    return;
                }

                categories.clear();
                // Expects keys 0 through categoryLabels.length, each naming an entry of
                // categoryNames. A missing key makes getProperty return null and trim throw, and
                // an unknown name gives index -1.
                for (int i = 0; i <= categoryLabels.length; i++) {
                    int index = Arrays.asList(FreaderTopic.categoryNames).indexOf(props.getProperty(Integer.toString(i)).trim());
                    // A saved line mapping 3 to categoryNames[5] puts categoryIcons[5] with
                    // categoryLabels[5] in slot 3. Indexes 0 and 11 take their labels from string
                    // resources instead.
                    if (index == 0) {
                        categories.add(new TopicItem(FreaderTopic.categoryIcons[index], activity.getString(R.string.category_my_feeds)));
                    } else if (index == 11) {
                        categories.add(new TopicItem(FreaderTopic.categoryIcons[index], activity.getString(R.string.category_favorites)));
                    } else {
                        categories.add(new TopicItem(FreaderTopic.categoryIcons[index], categoryLabels[index]));
                    }
                }
            }

            categoryAdapter = new CategoryAdapter(activity, categories, 1);
            categoryGrid.setAdapter(categoryAdapter);
        }
    }

    /**
     * Code 2 is the settings screen, which restarts only if the font or full-screen setting changed. Codes 3
     * (catalog) and 4 (feed manager) always restart.
     */
    public final void handleActivityResult(int requestCode, int resultCode) {

        // Settings are reloaded so they can be compared with the values saved just before. Every
        // loadSettings call sets applyFullScreen to false, so a change of the device-font
        // preference is what triggers the restart.
        if ((requestCode == 2) && (resultCode == Activity.RESULT_OK)) {
            boolean prevUseAppFont = AppSettings.useAppFont;
            boolean prevApplyFullScreen = AppSettings.applyFullScreen;
            loadSettings();
            if ((prevUseAppFont != AppSettings.useAppFont) || (prevApplyFullScreen != AppSettings.applyFullScreen)) {
                // need to restart the app
                Toast.makeText(activity, "Please wait", Toast.LENGTH_SHORT).show();
                restartActivity();
            }
        }

        if (requestCode == 3) {
            restartActivity();
        }
        if (requestCode == 4) {
            restartActivity();
        }
    }

    /**
     * First opens the add-feed dialog for a feed link in the intent data, then follows any
     * notification extras.
     */
    public final void handleIntent() {
        if (activity.getIntent().getDataString() != null) {
            String feedUrl = activity.getIntent().getDataString();
            if (feedUrl.startsWith("feed:http://") || feedUrl.startsWith("feed:https://")) {
                feedUrl = feedUrl.replace("feed:", "");
            } else if (feedUrl.startsWith("feed://")) {
                feedUrl = feedUrl.replace("feed://", "http://");
            }

            feedManager.showAddFeedDialog(feedUrl);
        }
        // Check if notification was selected
        int categoryID = activity.getIntent().getIntExtra("notification_category", -1);
        String thisFeedLink = activity.getIntent().getStringExtra("notification_feed");
        String articleLink = activity.getIntent().getStringExtra("notification_article");
        String articleTitle = activity.getIntent().getStringExtra("notification_feed_title");
        // Extras are removed once read, so a later call on the same intent, such as after a
        // re-attach or restart, does not open the notification again.
        activity.getIntent().removeExtra("notification_article");
        activity.getIntent().removeExtra("notification_feed");
        activity.getIntent().removeExtra("notification_category");
        activity.getIntent().removeExtra("notification_feed_title");
        // The default of -1 means there is no notification; any other id must also index
        // categoryIcons.
        if (categoryID >= 0) {
            // The topic screen starts first and the browser after it, so the article opens above
            // that category's topic list.
            activity.finish();
            Intent thisIntent = new Intent(activity, FreaderTopicMaterial.class);
            thisIntent.putExtra("topic", categoryID);
            if (thisFeedLink != null && !thisFeedLink.equalsIgnoreCase("")) {
                thisIntent.putExtra("notification_feed", thisFeedLink);
            }
            if (articleLink != null && !articleLink.equalsIgnoreCase("")) {
                thisIntent.putExtra("notification_article", articleLink);
            }
            activity.startActivityForResult(thisIntent, 1);

            Intent articleIntent = new Intent(activity, FreaderWebBrowser.class);
            if (articleLink != null && !articleLink.equalsIgnoreCase("")) {
                articleIntent.putExtra("url", articleLink);
            }
            articleIntent.putExtra("logo", FreaderTopic.categoryIcons[categoryID]);
            if (articleTitle != null && !articleTitle.equalsIgnoreCase("")) {
                articleIntent.putExtra("title", articleTitle);
            } else {
                articleIntent.putExtra("title", "Notification");
            }
            activity.startActivityForResult(articleIntent, 6);
        }
    }

    /*******************************************************************************************/
    // INTERFACE METHODS IMPLEMENTED
    /*******************************************************************************************/

    @Override
    public final void onMenuExpanded() {
        // this triggers events with floating menu button
        if (categoryGrid.isEditMode()) {
            // A drag reorder in progress is ended and saved before the grid is dimmed, because the
            // grid stays locked while the menu is open.
            categoryGrid.stopEditMode();
            saveCategoryOrder();
        }
        animateInfoButton(true, false);
        categoryGrid.setAlpha(0.2f);
        // Blocks onItemClick until onMenuCollapsed or collapseMenuAndSave clears it.
        gridLocked = true;
    }

    @Override
    public final void onMenuCollapsed() {
        animateInfoButton(false, false);
        categoryGrid.setEnabled(true);
        gridLocked = false;
        categoryGrid.setAlpha(1.0f);
    }

    /**
     * Clears the lock, collapses an open menu and ends edit mode with a save. Each step is skipped
     * when its view is missing or already idle.
     */
    public final void collapseMenuAndSave() {
        gridLocked = false;
        if (actionsMenu != null && actionsMenu.isExpanded()) {
            actionsMenu.collapse();
        }
        if (categoryGrid != null && categoryGrid.isEditMode()) {
            categoryGrid.stopEditMode();
            saveCategoryOrder();
        }
    }

    /*******************************************************************************************/
    // ONCLICK IMPLEMENTATION
    /*******************************************************************************************/

    @Override
    public final void onClick(View v) {
        // Every button click first closes an open menu.
        if (actionsMenu.isExpanded()) {
            actionsMenu.collapse();
        }

        // On the topic screen, back is pressed first, and the chosen screen is then started from
        // that same activity.
        if (activity instanceof FreaderTopicMaterial) {
            activity.onBackPressed();
        }

        // handleActivityResult checks request codes 2, 3 and 4; code 5 for the about screen has no
        // handling there. The header image and the info button both open the about screen.
        if (v.equals(addFeedButton)) {
            feedManager.showAddFeedDialog(null);
        } else if (v.equals(catalogButton)) {
            Intent catalogIntent = new Intent(activity, FreaderFeedCatalog.class);
            activity.startActivityForResult(catalogIntent, 3);
        } else if (v.equals(feedManagerButton)) {
            Intent feedManagerIntent = new Intent(activity, FreaderFeedManager.class);
            activity.startActivityForResult(feedManagerIntent, 4);
        } else if (v.equals(settingsButton)) {
            Intent settingsIntent = new Intent(activity, FreaderSettings.class);
            activity.startActivityForResult(settingsIntent, 2);
        } else if (v.equals(headerButton) || v.equals(infoButton)) {
            Intent aboutIntent = new Intent(activity, FreaderAbout.class);
            activity.startActivityForResult(aboutIntent, 5);
        }
    }

    /*******************************************************************************************/
    // HANDLE ON CATEGORY CLICK / ON DRAG
    /*******************************************************************************************/
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while the menu is open.
        if ((activity != null) && (!gridLocked)) {
            // start select topic intent
            Intent selectTopicIntent = new Intent(activity, FreaderTopicMaterial.class);
            // Grid positions change when categories are reordered, so the topic id comes from the
            // index of the item's icon in categoryIcons. For example, news moved to slot 0 with
            // icon index 1 sends topic 1. Without a view holder tag, the raw position is used.
            if (view.getTag() instanceof CategoryViewHolder) {
                CategoryViewHolder tag = (CategoryViewHolder) view.getTag();
                int topic = tag.getCategory().getIconResId();
                position = Arrays.asList(FreaderTopic.categoryIcons).indexOf(topic);
            }
            selectTopicIntent.putExtra("topic", position);

            // This activity finishes before the topic screen starts with a slide transition.
            activity.finish();
            activity.startActivityForResult(selectTopicIntent, 1);
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
