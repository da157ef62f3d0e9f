/*
 * Holds the app's settings as static fields shared by the whole process, with no instances.
 * CategoryController.loadSettings fills most of them from the default shared preferences.
 * VersionInfoFetcher and FullTextFeedFetcher change the feed-extractor fields from background
 * threads. The initial values here apply until that first load runs.
 */
package com.dordalix.app.freader.helper;

import android.os.Environment;

import com.dordalix.app.freader.activities.FreaderTopic;

public final class AppSettings {
    /**
     * Read once, when the class is first loaded; it is the default backup location when no path is
     * saved.
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath().trim();
    /**
     * Properties text that maps grid positions 0 through 11 to the category names in their natural
     * order, such as the key 0 with categoryNames[0]. loadSettings falls back to it when no order
     * is saved. categoryNames needs at least twelve entries, or class loading fails.
     */
    public static final String defaultCategoryConfig = "0=" + FreaderTopic.categoryNames[0]
            + "\n1=" + FreaderTopic.categoryNames[1]
            + "\n2=" + FreaderTopic.categoryNames[2]
            + "\n3=" + FreaderTopic.categoryNames[3]
            + "\n4=" + FreaderTopic.categoryNames[4]
            + "\n5=" + FreaderTopic.categoryNames[5]
            + "\n6=" + FreaderTopic.categoryNames[6]
            + "\n7=" + FreaderTopic.categoryNames[7]
            + "\n8=" + FreaderTopic.categoryNames[8]
            + "\n9=" + FreaderTopic.categoryNames[9]
            + "\n10=" + FreaderTopic.categoryNames[10]
            + "\n11=" + FreaderTopic.categoryNames[11] + "\n";
    /**
     * loadSettings keeps these two flags opposite, both taken from the use_device_font preference.
     */
    public static boolean useAppFont = true;
    public static boolean useDeviceFont = false;
    public static boolean applyFullScreen = false;
    public static boolean showAds = true;
    public static boolean singleColumn = true;
    public static boolean defaultCheckUpdates = true;
    public static boolean useDeviceBrowser = false;
    public static boolean runFullScreen;
    public static boolean pushNotificationsEnabled;
    public static boolean checkUpdatesOnStartup;
    public static boolean useSimpleTheme;
    public static boolean showThumbnails;
    public static boolean useFeedDataExtractor = false;
    public static int syncArticleCount;
    public static int showArticleCount;
    public static int lastOpenedCategory;
    public static String backupFileLocation;
    public static String categoryPositions;
    /**
     * Asset file names; FontSpan loads them from the fonts folder of the assets.
     */
    public static String fontRegular = "Lato-Regular.ttf";
    public static String fontBold = "Lato-Bold.ttf";
    public static String categoryNotifications;
    public static int maxDescriptionLength = 500;
    public static int maxArticlesStored;
    public static String feedDataExtractor = null;
    public static String feedExtractorTestUrl = null;
    public static int fullscreenMinSdk = 14;
    /**
     * When set, article pages do not link the web font and use the local fonts alone.
     */
    public static boolean disableWebFonts = false;
}
