/*
 * Shows the home screen: a draggable grid of category tiles, a toolbar and a floating action menu
 * that opens the other screens. onCreate copies stored preferences into static AppSettings fields,
 * sets up the window and colors, wires every button and grid listener to this activity, and starts
 * a StartupLoadTask. The tile order is kept as Properties text under "category_positions":
 * loadCategories turns it into TopicItems for the adapter, and saveCategories writes it back when
 * edit mode ends. Child screens are started with fixed request codes, and onActivityResult uses
 * those codes to show the catalog bar, reload settings or arm the interstitial ad. onBackPressed,
 * onActivityResult and onDestroy share the exitPending flag, which decides whether the process is
 * killed.
 */
package com.dordalix.app.freader.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.adapter.CategoryAdapter;
import com.dordalix.app.freader.adapter.CategoryViewHolder;
import com.dordalix.app.freader.dynamicgrid.DynamicGridView;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FeedManager;
import com.dordalix.app.freader.helper.FontSpan;
import com.dordalix.app.freader.helper.TopicItem;
import com.dordalix.app.freader.util.CatalogNotificationBar;
import com.dordalix.app.freader.util.CatalogNotificationListener;
import com.dordalix.app.freader.util.UpdateBarListener;
import com.dordalix.app.freader.util.UpdateNotificationBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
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

/**
 * The activity is its own listener for button clicks, grid item clicks, menu expand and collapse,
 * the catalog bar action and the update bar click.
 */
public class FreaderMain extends AppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, OnFloatingActionsMenuUpdateListener, CatalogNotificationListener, UpdateBarListener {
	
	//Interstitial ad
    private InterstitialAd interstitialAd;

    private FloatingActionsMenu actionsMenu;
    private FloatingActionButton addFeedButton;
    private FloatingActionButton showCatalogButton;
    private FloatingActionButton showFeedManagerButton;
    private FloatingActionButton showSettingsButton;
    private FloatingActionButton showInfoButton;

	/**
	 * Opens the about screen, the same as showInfoButton.
	 */
	private ImageButton toolbarImageButton;

    Toolbar toolbar;

    ProgressBar progressBar;
    View toolbarShadow;
    DynamicGridView gridView;
    /**
     * Backs the adapter; the list order is the on-screen tile order.
     */
    private List<TopicItem> categories = new ArrayList<>();
    private CategoryAdapter adapter;

    private Typeface typeface;

    /**
     * Recomputed by updateGridColumns; 2 is the portrait value.
     */
    private int columnCount = 2;
    /**
     * When true at onDestroy, the whole process is killed.
     */
    private boolean exitPending = false;
    /**
     * Set on return from settings, the catalog or the about screen, and cleared by the next exit
     * via back press.
     */
    private boolean interstitialPending = false;
    /**
     * Set by onNewIntent; while true, loadInterstitialAd loads nothing.
     */
    boolean openedFromNotification = false;

    /**
     * The grid's padding from the layout, captured in onCreate so updateGridColumns can add 8 to
     * the original value instead of to its own last result.
     */
    private int gridPaddingTop = 0;

    FeedManager feedAddHelper;

    private CatalogNotificationBar catalogNotificationBar;
    UpdateNotificationBar updateNotificationBar;

    /**
     * When null or empty, onUpdateClicked does nothing.
     */
    String updateUrl = null;


    //Shows or hides the toolbar and its shadow
    static void setToolbarVisible(FreaderMain main, boolean visible) {
        // Hiding moves both views up by the toolbar's bottom edge, so the toolbar ends fully above
        // the screen and the shadow moves the same distance with it.
        if (!visible) {
            if (main.toolbar != null) {
                main.toolbar
                        .animate()
                        .translationY(-main.toolbar.getBottom())
                        .alpha(0)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator());
            }
            if (main.toolbarShadow != null) {
                main.toolbarShadow
                        .animate()
                        .translationY(-main.toolbar.getBottom())
                        .alpha(0)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator());
            }
        } else {
            // Showing brings both back to zero offset and full opacity over the same 200 ms.
            if (main.toolbarShadow != null) {
                main.toolbarShadow
                        .animate()
                        .translationY(0)
                        .alpha(1)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator());
            }
            if (main.toolbar != null) {
                main.toolbar
                        .animate()
                        .translationY(0)
                        .alpha(1)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator());
            }
        }
    }

    /**
     * Showing makes the button visible, slides it to zero offset, fades it in and enables it;
     * hiding slides it right by its own right edge, fades it out and disables it.
     */
    private void animateInfoButton(boolean show, boolean animate) {
        if (show) {
            if (showInfoButton != null) {

                // onCreate sets the button to GONE, so the first show has to make it visible
                // before animating.
                if (showInfoButton.getVisibility() != View.VISIBLE) {
                    showInfoButton.setVisibility(View.VISIBLE);
                }

                showInfoButton
                        .animate()
                        .translationXBy(-showInfoButton.getRight())
                        .translationX(0)
                        .alpha(1)
                        .setDuration(150)
                        .setInterpolator(new DecelerateInterpolator());
                showInfoButton.setEnabled(true);

            }
        } else {
            if (showInfoButton != null) {
                showInfoButton
                        .animate()
                        .translationX(showInfoButton.getRight())
                        .alpha(0)
                        .setDuration(150)
                        .setInterpolator(new DecelerateInterpolator());
                // Disabling keeps the faded-out button from taking clicks.
                showInfoButton.setEnabled(false);
            }
        }
    }



    /**
     * Loads nothing when the screen came from a notification, when ads are off, or when an ad is
     * already loaded, so a ready ad is never replaced.
     */
    private void loadInterstitialAd() {
        if (!openedFromNotification && AppSettings.showAds &&
                (interstitialAd == null || !interstitialAd.isLoaded())) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.main_activity_interstitial_ad_unit_id));
            final AdRequest fullScreenAdRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                    .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                    .build();
            interstitialAd.loadAd(fullScreenAdRequest);
        }

    }


    /**
     * Copies preferences into static AppSettings fields. It runs in onCreate and again when the
     * settings screen returns RESULT_OK.
     */
    private void loadPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Both flags come from the same key, so useAppFont is always the opposite of
        // useDeviceFont.
        AppSettings.useAppFont = !sharedPref.getBoolean("use_device_font", false);
        AppSettings.useDeviceFont = sharedPref.getBoolean("use_device_font", false);
        // applyFullScreen reads the same "run_full_screen" key as runFullScreen, so both end up equal
        // here. onCreate uses applyFullScreen to choose fullscreen.
        AppSettings.applyFullScreen = sharedPref.getBoolean("run_full_screen", false);

        AppSettings.runFullScreen = sharedPref.getBoolean("run_full_screen", false);
        
        // List preferences are stored as strings; text that is not a number makes parseInt throw
        // NumberFormatException.
        AppSettings.syncArticleCount = Integer.parseInt(sharedPref.getString("num_articles_to_sync", "50"));
        AppSettings.showArticleCount = Integer.parseInt(sharedPref.getString("num_articles_to_show", "50"));
        
        AppSettings.useDeviceBrowser = sharedPref.getBoolean("use_device_browser", false);
        AppSettings.showThumbnails = sharedPref.getBoolean("show_thumbnails_if_exists", true);
        
        AppSettings.backupFileLocation = sharedPref.getString("backup_restore_file_location",
		            AppSettings.externalStorageDir);
        
        AppSettings.checkUpdatesOnStartup = sharedPref.getBoolean("check_for_updates_on_startup",
                AppSettings.defaultCheckUpdates);
       // loadCategories builds the built-in order only when this value is null.
       AppSettings.categoryPositions = sharedPref.getString("category_positions",
        		AppSettings.defaultCategoryConfig);

        AppSettings.useSimpleTheme = sharedPref.getBoolean("simple_theme", false);

        AppSettings.pushNotificationsEnabled = sharedPref.getBoolean("enable_push_notifications", true);
       // The default maps category indices 0 to 11 to a flag, with only index 1 set to 1.
       AppSettings.categoryNotifications = sharedPref.getString("category_notifications",
        		"0=0\n1=1\n2=0\n3=0\n4=0\n5=0\n6=0\n7=0\n8=0\n9=0\n10=0\n11=0\n");




    }

    //loads the category icons and text
    final void loadCategories() {
	            // Titles are picked from this array by category index; indices 0 and 11 use their
	            // own string resources instead.
	            final String[] topics = getResources().getStringArray(R.array.category_list_array);
        // Twelve tiles in built-in order, with My Feeds first and Favorites last.
        if (AppSettings.categoryPositions == null) {

            String myFeedsTag = getString(R.string.category_my_feeds);
            categories.add(new TopicItem(R.drawable.myfeeds, myFeedsTag));
            categories.add(new TopicItem(R.drawable.news, topics[1]));
            categories.add(new TopicItem(R.drawable.entertainment, topics[2]));
            categories.add(new TopicItem(R.drawable.technology, topics[3]));
            categories.add(new TopicItem(R.drawable.photography, topics[4]));
            categories.add(new TopicItem(R.drawable.gaming, topics[5]));
            categories.add(new TopicItem(R.drawable.sports, topics[6]));
            categories.add(new TopicItem(R.drawable.automobile, topics[7]));
            categories.add(new TopicItem(R.drawable.books, topics[8]));
            categories.add(new TopicItem(R.drawable.lifestyle, topics[9]));
            categories.add(new TopicItem(R.drawable.business, topics[10]));

            String favoritesString = getString(R.string.category_favorites);
            categories.add(new TopicItem(R.drawable.saved, favoritesString));

        } else {
            // The stored text holds one "position=categoryName" entry per tile.
            Properties prop = new Properties();
            try {
                prop.load(new StringReader(AppSettings.categoryPositions));
            } catch (IOException e) {
                //reset
                AppSettings.categoryPositions = null;
                // A load failure clears the stored order and rebuilds the tiles from the built-in
                // order.
                loadCategories();
                e.printStackTrace();
                return;
            }

            // Cleared so that loading again does not duplicate tiles.
            categories.clear();

            // For each position, the stored name is looked up in FreaderTopic.categoryNames, and
            // that index picks both icon and title. If key "0" holds the name at index 3, the
            // first tile gets categoryIcons[3] and topics[3].
            for (int i = 0; i <= topics.length; i++) {

                int ind = Arrays.asList(FreaderTopic.categoryNames).indexOf(prop.getProperty(Integer.toString(i)).trim());

                // Indices 0 and 11 take their titles from string resources rather than from
                // topics.
                if (ind == 0) {
                    String myFeedsTag = getString(R.string.category_my_feeds);
                    categories.add(new TopicItem(FreaderTopic.categoryIcons[ind], myFeedsTag));
                } else if (ind == 11) {
                    String favoritesString = getString(R.string.category_favorites);
                    categories.add(new TopicItem(FreaderTopic.categoryIcons[ind], favoritesString));
                } else
                    categories.add(new TopicItem(FreaderTopic.categoryIcons[ind], topics[ind]));

            }

        }

        // updateGridColumns runs before the new adapter is assigned. Its height sizing therefore
        // applies to the previous adapter, and is skipped on the first load while adapter is still
        // null.
        adapter = new CategoryAdapter(this, categories, updateGridColumns());
        gridView.setAdapter(adapter);

    }

    //saves category icon layout positions
    private void saveCategories() {
        // Builds the reverse of loadCategories: each grid position maps to a category name, found
        // through the tile's icon.
        Properties prop = new Properties();

        // i advances for every item, TopicItem or not, so the keys match grid positions.
        int i = 0;
        for (Object item : adapter.getItems()) {
            if (item instanceof TopicItem) {
                // Icons act as the identity of a category and must be unique. An icon missing from
                // categoryIcons gives j = -1 and throws.
                int j = Arrays.asList(FreaderTopic.categoryIcons).indexOf(((TopicItem) item).getIconResId());
                prop.put(Integer.toString(i), FreaderTopic.categoryNames[j]);
            }
            i++;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        StringWriter writer = new StringWriter();
        String categoryConfig = null;

        // With no TopicItems, or when storing fails, categoryConfig stays null. Passing null to putString
        // removes the key.
        if (prop.size() != 0) {
            try {
                prop.store(writer, "MODIFIED_CATEGORY_LIST");
                categoryConfig = writer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // AppSettings.categoryPositions is not updated here, so the in-memory order stays as it
        // was until loadPreferences runs again.
        sharedPref.edit().putString("category_positions", categoryConfig).apply();

    }

    //Calculate grid columns based on screen size and orientation
    final int updateGridColumns() {

        // Sets columnCount from the screen width and orientation. When an adapter exists, it also
        // sizes the tiles so the rows fill the screen height, and resets the grid's top padding.
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        float dpHeight = metrics.heightPixels / metrics.density;

        int dpWidth = (int) (metrics.widthPixels / metrics.density);

        // One column per 128 dp of width. In landscape, 731 dp gives 5, which is capped to 4.
        // Portrait always uses 2.
        columnCount = dpWidth / 128;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (columnCount > 4) {
                columnCount = 4;
            }
        } else {
            columnCount = 2;
        }

        // Two or fewer columns set maxDescriptionLength to 400. Wider layouts leave it unchanged.
        if (columnCount <= 2) {
            AppSettings.maxDescriptionLength = 400;
        }

        // The theme's action bar height, converted from pixels to dp.
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarHeightDp = (int) (styledAttributes.getDimension(0, 0) / getResources().getDisplayMetrics().density);
        styledAttributes.recycle();

        if (adapter != null) {
            // Integer division: 12 tiles in 2 columns give 6 rows. With dpHeight 683 and a 56 dp
            // bar: (683 - 3 - 25) / 6 = 109.17, minus 56 / 5 = 11 (integer), truncated to 98 dp.
            // At density 2.625 that rounds to 257 px.
            int rowCount = adapter.getCount() / columnCount;
            int columnHeight = (int) ((dpHeight - 3 - ((rowCount - 1) * 5)) / rowCount
                    - actionBarHeightDp / (rowCount - 1));
            columnHeight = Math.round(columnHeight * getResources().getDisplayMetrics().density);
            adapter.setMinHeight(columnHeight);
            adapter.setColumnCount(columnCount);
            adapter.notifyDataSetChanged();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
            // Always the original padding plus 8, so repeated calls do not make it grow.
            gridView.setPadding(gridView.getPaddingLeft(), gridPaddingTop + 8, gridView.getPaddingRight(), gridView.getPaddingBottom());

            // Setting the same params again requests a new layout pass.
            gridView.setLayoutParams(params);

        }

        return columnCount;

    }

    @Override
    public final void onUpdateClicked() {
        // Opens the trimmed updateUrl with ACTION_VIEW.
        if (updateUrl != null && !updateUrl.equalsIgnoreCase("")) {
            Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl.trim()));
            startActivity(updateIntent);
        }
    }


    @Override
    public final void onActionClicked() {
        // Started without a request code, so returning from here does not arm the interstitial the
        // way request code 3 does.
        Intent catalogIntent = new Intent(this, FreaderFeedCatalog.class);
        startActivity(catalogIntent);
    }


    @Override
    public final void onMenuExpanded() {
        // Any drag editing is ended and saved first. The grid is then dimmed and disabled so tiles
        // behind the menu cannot be tapped.
        if (gridView.isEditMode()) {
            gridView.stopEditMode();
            saveCategories();
        }

        animateInfoButton(true, false);
        gridView.setAlpha(0.2f);
        gridView.setEnabled(false);

    }

	@Override
    public final void onMenuCollapsed() {

        // Undoes onMenuExpanded: the info button hides and the grid becomes usable and fully
        // opaque again.
        animateInfoButton(false, false);
        gridView.setEnabled(true);
        gridView.setAlpha(1f);

    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1 is a topic screen; result codes 1 to 3 show the catalog notification bar.
        if (requestCode == 1 && resultCode > 0 && resultCode < 4) {
            catalogNotificationBar.show(false, getString(R.string.catalog_notification_string), null);
        }

        // Request 2 is settings. The ad is preloaded and armed for the next back press.
        if (requestCode == 2) {
            loadInterstitialAd();

            interstitialPending = true;
            if (resultCode == RESULT_OK) {

                boolean oldAppFont = AppSettings.useAppFont;
                boolean oldApplyFullScreen = AppSettings.applyFullScreen;

                loadPreferences();

                // Font and fullscreen choices take effect only in onCreate, so a change restarts
                // the activity with its original intent.
                if (oldAppFont != AppSettings.useAppFont || oldApplyFullScreen != AppSettings.applyFullScreen) {
                    Toast.makeText(this, "Please wait", Toast.LENGTH_SHORT).show();
                    // Cleared so the onDestroy that follows finish does not kill the process while
                    // the restart is starting.
                    exitPending = false;

                    Intent intent = getIntent();
                    FreaderMain.this.finish();
                    // With splash_screen false, the new onCreate runs StartupLoadTask on the
                    // thread pool instead of waiting for it.
                    intent.putExtra("splash_screen", false);
                    startActivity(intent);
                }
            }
        }

        // Request 3 is the feed catalog.
        if (requestCode == 3) {
            loadInterstitialAd();

            interstitialPending = true;
        }

        // Request 5 is the about screen.
        if (requestCode == 5) {
            loadInterstitialAd();

            interstitialPending = true;
        }

    }

    @Override
    public void onBackPressed() {

        // A back press first collapses the menu, then finishes edit mode with the
        // layout saved, and only after that exits.
        if (actionsMenu.isExpanded()) {
            actionsMenu.collapse();
        } else if (gridView.isEditMode()) {
            gridView.stopEditMode();
            saveCategories();
        } else {
            // With an armed interstitial, the ad is shown if loaded, and exitPending stays false
            // so the process survives. Otherwise exitPending is set and onDestroy kills the
            // process.
            if (AppSettings.showAds && interstitialPending) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    Toast.makeText(this, getString(R.string.back_to_exit), Toast.LENGTH_SHORT).show();
                }
                interstitialPending = false;
                exitPending = false;
            } else {
                exitPending = true;
            }

            // Both branches then leave the activity.
            super.onBackPressed();
            finish();
        }


    }


    @Override
    public void onClick(View v) {
        // Any button click collapses the menu first.
        if (actionsMenu.isExpanded())
            actionsMenu.collapse();
        // Request codes used here: 3 for catalog, 4 for feed manager, 2 for settings and 5 for
        // about. onActivityResult has no branch for 4.
        if (v.equals(addFeedButton)) {
            feedAddHelper.showAddFeedDialog(null);
        } else if (v.equals(showCatalogButton)) {
            Intent catalogIntent = new Intent(this, FreaderFeedCatalog.class);

	            startActivityForResult(catalogIntent, 3);
        } else if (v.equals(showFeedManagerButton)) {
            Intent manageFeedIntent = new Intent(this, FreaderFeedManager.class);
            startActivityForResult(manageFeedIntent, 4);
        } else if (v.equals(showSettingsButton)) {
            Intent settingsIntent = new Intent(this, FreaderSettings.class);
	            startActivityForResult(settingsIntent, 2);
        }else if (v.equals(toolbarImageButton) || v.equals(showInfoButton)) {
        	Intent intent = new Intent(this, FreaderAbout.class);
	            startActivityForResult(intent, 5);
        } 
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Edit mode is ended and the layout saved before the column count changes.
        super.onConfigurationChanged(newConfig);

        if (gridView.isEditMode()) {
            gridView.stopEditMode();
            saveCategories();
        }

        // The grid takes the column count just computed, which also resizes the tiles.
        gridView.setNumColumns(updateGridColumns());

        gridView.invalidate();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Loaded first because applyFullScreen and useAppFont are read later in this method.
        loadPreferences();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A failed lookup counts as version 0.
        int appVersionCode = pInfo != null ? pInfo.versionCode : 0;

        int oldVersionCode = sharedPreferences.getInt("saved_version_code", 0);

	        // The stored version code is only ever raised, never lowered.
	        if (oldVersionCode < appVersionCode) {
           	sharedPreferences.edit().putInt("saved_version_code", appVersionCode).apply();
        }

                    if (AppSettings.applyFullScreen) {

                // Fullscreen is applied only when applyFullScreen is set and SDK_INT exceeds
                // AppSettings.fullscreenMinSdk.
                if (Build.VERSION.SDK_INT > AppSettings.fullscreenMinSdk) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        }

        setContentView(R.layout.activity_freader_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

	            // The title is left blank.
	            getSupportActionBar().setTitle("");

        // Add transparent shadow
        toolbarShadow = (View) findViewById(R.id.toolbar_shadow);

        // Color.parseColor reads the hex text as ARGB. Compositing it over black gives an opaque
        // color for the status and navigation bars.
        int color = 0x88E5E5E5;
        int realargbcolor = ColorUtils.compositeColors(Color.parseColor("#" + Integer.toHexString(color)), Color.BLACK);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();

            //change the status bar color
            window.setStatusBarColor(realargbcolor);
            window.setNavigationBarColor(realargbcolor);
        }

        // Both fonts are loaded from assets into the shared cache, keyed by file name.
        FontSpan.typefaceCache.put(AppSettings.fontRegular, Typeface.createFromAsset(getAssets(), String.format("fonts/%s", AppSettings.fontRegular)));
        FontSpan.typefaceCache.put(AppSettings.fontBold, Typeface.createFromAsset(getAssets(), String.format("fonts/%s", AppSettings.fontBold)));

        typeface = FontSpan.typefaceCache.get(AppSettings.fontRegular);
        FontSpan.typefaceCache.get(AppSettings.fontBold);

        feedAddHelper = new FeedManager(this);
        SpannableString s = new SpannableString(this.getTitle());
        s.setSpan(new FontSpan(this, AppSettings.fontRegular), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        addFeedButton = (FloatingActionButton) findViewById(R.id.action_add_feed_button);
        addFeedButton.setOnClickListener(this);

        showCatalogButton = (FloatingActionButton) findViewById(R.id.action_show_catalog_button);
        showCatalogButton.setOnClickListener(this);
        showFeedManagerButton = (FloatingActionButton) findViewById(R.id.action_show_feed_manager_button);
        showFeedManagerButton.setOnClickListener(this);
        showSettingsButton = (FloatingActionButton) findViewById(R.id.action_show_settings_button);
        showSettingsButton.setOnClickListener(this);
        showInfoButton = (FloatingActionButton) findViewById(R.id.action_show_info_button);
        showInfoButton.setOnClickListener(this);

        // Only when the app font is on: each button's label TextView is read from its
        // R.id.fab_label tag. The info button is not included.
        if (AppSettings.useAppFont && typeface != null) {
            ((TextView) addFeedButton.getTag(R.id.fab_label)).setTypeface(typeface);
            ((TextView) showCatalogButton.getTag(R.id.fab_label)).setTypeface(typeface);
            ((TextView) showFeedManagerButton.getTag(R.id.fab_label)).setTypeface(typeface);
            ((TextView) showSettingsButton.getTag(R.id.fab_label)).setTypeface(typeface);
        }
        
        // Kept hidden until the menu expands.
        showInfoButton.setVisibility(View.GONE);
        
        toolbarImageButton = (ImageButton)findViewById(R.id.toolbarImageButton);
        
        toolbarImageButton.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.freaderMainProgBar);
        progressBar.setVisibility(View.GONE);

        // The drag, long-click and scroll listeners below all take this activity.
        gridView = (DynamicGridView) findViewById(R.id.category_listview);
        gridView.setOnItemClickListener(this);
        gridView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        gridPaddingTop = gridView.getPaddingTop();

        gridView.setOnDragListener(new MainGridCallback(this));

        gridView.setOnItemLongClickListener(new LongClickListener(this));
        gridView.setOnScrollListener(new ScrollListener(this));


        // After the splash screen, onCreate blocks on get() until the startup task finishes.
        // Otherwise the task runs on the thread pool alongside the UI. An interrupted or failed
        // task is only logged.
        if (this.getIntent().getBooleanExtra("splash_screen", false)) {
            try {
                new StartupLoadTask(this).execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        } else {
            new StartupLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        catalogNotificationBar = new CatalogNotificationBar(findViewById(R.id.catalogNotificationBar), this);
        updateNotificationBar = new UpdateNotificationBar(findViewById(R.id.updateNotificationBar), this);

/*
		Send the services broadcast
 */
        Intent intent = new Intent();
        // Sends a broadcast with this action string and no extras.
        intent.setAction("com.dordalix.app.freader.services");
        sendBroadcast(intent);

        actionsMenu = (FloatingActionsMenu) findViewById(R.id.main_floating_actions_menu);
        actionsMenu.setOnFloatingActionsMenuUpdateListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	            // Returns true without inflating a menu.
	            return true;
    }




    @Override
	public void onDestroy() {

		super.onDestroy();
                // Set by onBackPressed when no interstitial was armed.
                if (exitPending) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            exitPending = false;
        }
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// An open menu is closed before the topic opens.
		if (actionsMenu.isExpanded())
			actionsMenu.toggle();
		
		Intent intent = new Intent(this, FreaderTopicMaterial.class);
		
                // The simple theme opens FreaderTopic instead of FreaderTopicMaterial.
                if (AppSettings.useSimpleTheme) {
		    intent = new Intent(this, FreaderTopic.class);
		}

                // Tiles can be reordered, so the category index comes from the tile's icon rather
                // than its grid position. Favorites dragged to position 0 still sends 11.
                if (view.getTag() instanceof CategoryViewHolder) {
            CategoryViewHolder holder = (CategoryViewHolder) view.getTag();
            int icon = holder.getCategory().getIconResId();
            position = Arrays.asList(FreaderTopic.categoryIcons).indexOf(icon);
        }
		
		intent.putExtra("topic", position);
		// Request 1 lets onActivityResult show the catalog bar.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		/*
		    Handle item selection
		 */
		switch (item.getItemId()) {
		case R.id.action_addfeed:
	                    feedAddHelper.showAddFeedDialog(null);
			break;

		default:
		    break;
		}

		// The add-feed dialog opens from here and from the add button.
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onNewIntent(Intent intent) {
		
		// A data URI opens the add-feed dialog with that URL filled in.
		if (intent.getDataString() != null) {
			String url = intent.getDataString();
			if (feedAddHelper != null) {
				feedAddHelper.showAddFeedDialog(url);
			}
		}
		
		// A category of -1 means the intent did not come from a notification.
		int category = intent.getIntExtra("notification_category", -1);
		String feedUrl = null;
		String articleUrl = null;
		String feedTitle = null;
		
		if (category >= 0) {
			feedUrl = intent.getStringExtra("notification_feed");
			articleUrl = intent.getStringExtra("notification_article");
			feedTitle = intent.getStringExtra("notification_feed_title");
			openedFromNotification = true;
		} else {
			openedFromNotification = false;
		}
		
		// Opens the category's topic screen, passing on the feed and article when they are
		// non-empty.
		if (category >= 0) {
			Intent topicIntent = new Intent(this, FreaderTopicMaterial.class);
		            if (AppSettings.useSimpleTheme) {
		        topicIntent = new Intent(this, FreaderTopic.class);
		    }

		    topicIntent.putExtra("topic", category);
		    
		    if (feedUrl != null && !feedUrl.equalsIgnoreCase(""))
		    	topicIntent.putExtra("notification_feed", feedUrl);
		    
		    if (articleUrl != null && !articleUrl.equalsIgnoreCase(""))
		    	topicIntent.putExtra("notification_article", articleUrl);
		    
		    startActivityForResult(topicIntent, 1);
                    // In the material theme, a browser for the article is stacked on top with
                    // request 6. The zero-duration transition keeps the topic screen from
                    // animating in underneath it.
                    if (!AppSettings.useSimpleTheme) {
		        overridePendingTransition(0, 0);
		        
		        Intent browserIntent = new Intent(this, FreaderWebBrowser.class);
		        
		        if (articleUrl != null && !articleUrl.equalsIgnoreCase(""))
		        	browserIntent.putExtra("url", articleUrl);
		        
		        // The logo is the notified category's icon.
		        browserIntent.putExtra("logo", FreaderTopic.categoryIcons[category]);
		        
		        // Falls back to "Notification" when no feed title was sent.
		        if (feedTitle != null && !feedTitle.equalsIgnoreCase(""))
		    		browserIntent.putExtra("title", feedTitle);
		    	else
		    		browserIntent.putExtra("title", "Notification");
		        
		        startActivityForResult(browserIntent, 6);
		    }
		    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}
	
						
}
