/*
 * Shows the feeds of one topic as swipeable pages, each an InteractiveFragment, with a tab strip,
 * a navigation drawer and a "go to" submenu for jumping between feeds. onCreate reads the topic
 * from the launching intent and loads that topic's visible feeds from the freader_rss_feeds table.
 * It then builds one title and one fragment per feed, all at the same index, so a page position, a
 * drawer row and a submenu item id refer to the same feed. The options menu is rebuilt for the
 * current page, showing share, back and forward only when its WebView holds a real page. Back
 * presses close the drawer, then go to the page, then end the activity with a result code.
 */
package com.dordalix.app.freader.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.FreaderPagerTabStrip;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.adapter.InteractiveEntryAdapter;
import com.dordalix.app.freader.fragments.FeedContentView;
import com.dordalix.app.freader.fragments.InteractiveFragment;
import com.dordalix.app.freader.fragments.PositionCallback;
import com.dordalix.app.freader.fragments.TopicNavigationDrawerFragment;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.Feed;
import com.dordalix.app.freader.helper.FontSpan;
import com.dordalix.app.freader.helper.FreaderDatabaseHelper;
import com.dordalix.app.freader.util.FreaderViewPager;
import com.dordalix.app.freader.util.WebViewHost;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@SuppressLint("NewApi")
public class FreaderTopic extends FragmentActivity implements
		ActionBar.TabListener,
		PositionCallback {
	/**
	 * Topic names indexed by topic number 0..11; the name doubles as the stored feedCategory
	 * value, and index 0 stands for all of the user's own feeds.
	 */
	public static final String categoryNames[] = { "none", "news",
			"entertainment", "technology", "photography", "gaming", "sports",
			"automobile", "books", "lifestyle", "business", "favorites" };

	/**
	 * Parallel to categoryNames: the icon at index topic is given to every feed of that topic and
	 * picks the drawer header colour.
	 */
	public static final Integer categoryIcons[] = { R.drawable.myfeeds,
			R.drawable.news, R.drawable.entertainment, R.drawable.technology,
			R.drawable.photography, R.drawable.gaming, R.drawable.sports,
			R.drawable.automobile, R.drawable.books, R.drawable.lifestyle,
			R.drawable.business, R.drawable.saved };

	/**
	 * Maps each category icon to a hex colour string without a leading '#', read in onCreate to
	 * colour the drawer header.
	 */
	public static Hashtable<Integer, String> iconColors = new Hashtable<Integer, String>();
	static {
		iconColors.put(R.drawable.myfeeds, "9575cd");
		iconColors.put(R.drawable.news, "4f5d73");
		iconColors.put(R.drawable.entertainment, "77b3d4");
		iconColors.put(R.drawable.technology, "76c2af");
		iconColors.put(R.drawable.photography, "9abf5b");
		iconColors.put(R.drawable.gaming, "d75c5c");
		iconColors.put(R.drawable.sports, "d75c5c");
		iconColors.put(R.drawable.automobile, "9abf5b");
		iconColors.put(R.drawable.books, "77b3d4");
		iconColors.put(R.drawable.lifestyle, "76c2af");
		iconColors.put(R.drawable.business, "4f5d73");
		iconColors.put(R.drawable.saved, "9575cd");
	}

	/**
	 * Topic number after clamping, always within 0..11; 0 means the user's own feeds and 11 the
	 * saved favourites.
	 */
	int topic;
	public FreaderPagerTabStrip tabStrip;
	/**
	 * Feeds in page order; fragments and feedTitles are built from it, so all three share indexes.
	 */
	List<Feed> feeds = new ArrayList<Feed>();

	private List<String> feedTitles = new ArrayList<String>();
	List<InteractiveFragment> fragments = new ArrayList<InteractiveFragment>();

	private TopicPagerAdapter pagerAdapter;
	FreaderViewPager pager;

	/**
	 * When true, onPrepareOptionsMenu shows the search view expanded again after the menu is
	 * rebuilt.
	 */
	boolean searchOpen;
	/**
	 * Adapter of the current page's list, captured in onPrepareOptionsMenu when that list is
	 * visible.
	 */
	InteractiveEntryAdapter currentAdapter;
	@SuppressLint("NewApi")
	private ShareActionProvider shareProvider;

	/**
	 * Static, so its value is shared by every instance of this activity; only when it is set does
	 * onCreate reload feeds from the intent.
	 */
	private static boolean loadFromIntent = true;

	private FreaderDatabaseHelper dbHelper;
	private SQLiteDatabase readDb;
	private SQLiteDatabase writeDb;
	private TopicNavigationDrawerFragment navigationDrawer;
	/**
	 * URL of a feed and an article taken from the intent; onCreate uses them to open that feed's
	 * page straight on the article.
	 */
	private String notificationFeed = null, notificationArticle = null;

	/**
	 * Each feed title becomes an item in group 99 with id and order equal to its index, so
	 * onOptionsItemSelected can use the item id directly as a page position.
	 */
	private void addFeedMenuItems(SubMenu submenu) {
		if (feedTitles != null && feedTitles.size() > 0) {
			int counter = 0;
			for (String feedTitle : feedTitles) {
				if (AppSettings.useAppFont) {
					SpannableString styledTitle = new SpannableString(feedTitle);
					styledTitle.setSpan(
							new FontSpan(this, AppSettings.fontRegular), 0,
							feedTitle.length(), 0);
					// The true flag makes the size 15 density-independent pixels rather than raw
					// pixels, so the text looks the same on every screen density.
					styledTitle.setSpan(new AbsoluteSizeSpan(15, true), 0,
							feedTitle.length(), 0);
					submenu.add(99, counter, counter, styledTitle);
				} else
					submenu.add(99, counter, counter, feedTitle);
				counter++;
			}
		}
	}

	private void hideKeyboard(View view) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Fragments are made in feed order, one per feed, and get the pager and the shared databases;
	 * onCreate must assign pager before calling this.
	 */
	private void loadFragments() {
		if (fragments != null)
			fragments.clear();

		for (int count = 0; count < feeds.size(); count++)
			fragments
					.add(InteractiveFragment.newInstance(feeds.get(count),
							topic, pager, dbHelper, readDb, writeDb));
	}

	/**
	 * Adds exactly one title per feed, so feedTitles stays index-aligned with feeds. For topic 0
	 * it queries each feed's category and adds a localized suffix. For example, a stored category
	 * of "sports" matches index 6 and gives "Name [categoryList[6]]". A "favorites" category (11)
	 * or an unmatched one (12) falls outside the cat < 11 check and gives the plain name. When no
	 * row is found, cat stays 0 and categoryList[0] is used.
	 */
	private void buildFeedTitles() {
		String[] categoryList = getResources().getStringArray(
				R.array.category_list_array);
		if (feedTitles != null)
			feedTitles.clear();
		if (feeds != null && feeds.size() > 0) {
			for (Feed feed : feeds) {
				String category = null;
				if (topic == 0) {
					int cat = 0;
					String[] args = { feed.getUrl() };

					Cursor cursor = readDb.query("freader_rss_feeds", null,
							"feedUrl =?", args, null, null, null);

					if (cursor != null && cursor.getCount() > 0) {

						cursor.moveToNext();

						String feedCategory = cursor.getString(cursor
								.getColumnIndex("feedCategory"));

						// an unknown category ends with cat == 12
						for (cat = 0; cat < 12; cat++) {
							if (categoryNames[cat].equalsIgnoreCase(feedCategory)) {
								break;
							}
						}
					}
					if (cat >= 0 && cat < 11) {
						category = categoryList[cat];
					}
					if (category != null)
						feedTitles.add(feed.getName() + " [" + category + "]");

					if (cursor != null)
						cursor.close();
				} else {
					feedTitles.add(feed.getName());
				}

				// Covers the topic 0 feeds that got no category suffix; other topics already added
				// their title above, so no feed gets two.
				if (topic == 0 && category == null) {
					feedTitles.add(feed.getName());
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen is applied only above the configured SDK level; below it, the action bar
		// instead shows navigation tabs.
		if (AppSettings.applyFullScreen) {
			if (android.os.Build.VERSION.SDK_INT > AppSettings.fullscreenMinSdk) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setContentView(R.layout.activity_freader_fragments);
		tabStrip = (FreaderPagerTabStrip) findViewById(R.id.pager_tab_strip);

		tabStrip.setTabIndicatorColor(Color.parseColor("#55e3e3e3"));
		if (AppSettings.useAppFont) {
			// Only the tab strip's direct TextView children get the app font; other child views
			// are left as they are.
			Typeface font = FontSpan.typefaceCache.get(AppSettings.fontRegular);
			for (int i = 0; i < tabStrip.getChildCount(); i++) {

				View v = tabStrip.getChildAt(i);
				// if we find a TextView set font.
				if (v instanceof TextView) {
					TextView tv = (TextView) v;
					tv.setTypeface(font);
				}
			}
		}
		final int fullscreenMinSdk = AppSettings.fullscreenMinSdk;
		final ActionBar actionBar = getActionBar();
		if (android.os.Build.VERSION.SDK_INT < fullscreenMinSdk)
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// The helper's onCreate is invoked directly on the writable database before any query
		// runs.
		dbHelper = FreaderDatabaseHelper.getInstance(this);
		readDb = dbHelper.getReadableDatabase();
		writeDb = dbHelper.getWritableDatabase();

		dbHelper.onCreate(writeDb);

		if (loadFromIntent) {
			topic = getIntent().getIntExtra("topic", 1);

			notificationFeed = getIntent().getStringExtra("notification_feed");
			notificationArticle = getIntent().getStringExtra(
					"notification_article");

			// Any topic outside 0..11 falls back to 1, so later lookups in categoryNames and
			// categoryIcons stay in range.
			if (topic > 11 || topic < 0)
				topic = 1;

			boolean allUserFeeds = false;

			if (topic == 0)
				allUserFeeds = true;

			if (feeds == null)
				feeds = new ArrayList<Feed>();

			feeds.clear();

			// Favourites gets a local pseudo-feed at index 0 ahead of any database rows, so it
			// opens as the first page.
			if (topic == 11) {
				feeds.add(new Feed(topic, getString(R.string.category_favorites), "local", 1, categoryIcons[topic], this));
			}
			
			// The first entry exposes rowid under the alias _id next to feedName in a single
			// column expression.
			String[] feedSqlColumns = { "rowid _id, feedName", "feedUrl",
					"feedCategory", "feedPosition", "defaultFlag",
					"hiddenFlag" };

			// By default, rows whose category equals this topic's name are kept, in their stored
			// position order; topic 0 replaces this with every non-default feed, sorted by name.
			String sqlWhere = "feedCategory = '" + categoryNames[topic] + "'";
			String sqlSort = "feedPosition ASC";

			if (allUserFeeds) {
				sqlWhere = "defaultFlag = '0'";
				sqlSort = "feedName ASC";
			}

			Cursor feedsCursor = readDb.query("freader_rss_feeds",
					feedSqlColumns, sqlWhere, null, null, null, sqlSort);

			if (feedsCursor != null && feedsCursor.getCount() > 0) {
				while (feedsCursor.moveToNext()) {

					// Hidden feeds are skipped, so no page, title or fragment is made for them.
					boolean hidden = feedsCursor.getInt(feedsCursor
							.getColumnIndex("hiddenFlag")) == 1;
					if (!hidden)
						feeds.add(new Feed(topic, feedsCursor
								.getString(feedsCursor
										.getColumnIndex("feedName")),
								feedsCursor.getString(feedsCursor
										.getColumnIndex("feedUrl")),
								feedsCursor.getInt(feedsCursor
										.getColumnIndex("feedPosition")),
								categoryIcons[topic], this));
				}
			}
			if (feedsCursor != null)
				feedsCursor.close();
		}

		// Titles must exist before the drawer and the pager adapter read them below.
		buildFeedTitles();

		pagerAdapter = new TopicPagerAdapter(this, getSupportFragmentManager());

		// The pager has to be found before loadFragments, because every fragment is given a
		// reference to it.
		pager = (FreaderViewPager) findViewById(R.id.pager);

		loadFragments();

		pager.setAdapter(pagerAdapter);
		// Below the full-screen SDK level, action bar tabs mirror the pages one to one and a
		// listener keeps them in step; the tab callbacks themselves do nothing.
		if (android.os.Build.VERSION.SDK_INT < fullscreenMinSdk) {
			pager.setOnPageChangeListener(new TopicPageChangeListener(this,
					actionBar));

			for (int i = 0; i < pagerAdapter.getCount(); i++) 
				actionBar.addTab(actionBar.newTab()
						.setText(pagerAdapter.getPageTitle(i))
						.setTabListener(this));
		}

		// With no feeds the tab strip is removed from the layout instead of showing empty.
		if (fragments != null && fragments.size() > 0)
			tabStrip.setVisibility(View.VISIBLE);
		else
			tabStrip.setVisibility(View.GONE);

		// Set up the drawer.
		navigationDrawer = (TopicNavigationDrawerFragment) getFragmentManager()
				.findFragmentById(R.id.topic_navigation_drawer);
		// Set up navigation list items.
		navigationDrawer.setNavigationItems(feedTitles);
		int headerIcon = categoryIcons[topic];
		navigationDrawer.setHeaderColor(iconColors.get(headerIcon));
		// Set up the drawer.
		navigationDrawer.setUp(R.id.topic_navigation_drawer,
				(DrawerLayout) findViewById(R.id.freader_topic_navigation_layout));

		// Opens the page whose feed URL matches the notification, ignoring case, and passes the
		// article so that fragment shows it directly.
		if (notificationFeed != null && !notificationFeed.equalsIgnoreCase("")) {
			if (feeds != null && feeds.size() > 0) {
				for (int i = 0; i < feeds.size(); i++) {
					if (notificationFeed.equalsIgnoreCase(feeds.get(i).getUrl())) {
						pager.setCurrentItem(i);
						if (fragments != null && fragments.size() >= i) {
							fragments.get(i).setExternalLink(true,
									notificationArticle);
						}
						break;
					}
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.freader_fragments, menu);
		MenuItem shareItem = menu.findItem(R.id.action_share);
		shareProvider = (ShareActionProvider) shareItem.getActionProvider();

		// The share text is "title", a blank line, the link, then a "via" line with the app name;
		// a null title or link is written as "null".
		if (pager != null && fragments.size() > 0) {
			Fragment fragment = fragments.get(pager.getCurrentItem());
			String shareText = "";
			String shareLink = "";

			if (fragment instanceof FeedContentView) {
				WebView fragWebView = ((FeedContentView) fragment).getWebView();
				if (fragWebView != null) {
					shareText = fragWebView.getTitle();
					shareLink = fragWebView.getUrl();
					// A data: URL means the WebView shows locally built content, so the fragment's
					// own article title and link are shared instead.
					if (shareLink != null
							&& shareLink.trim().startsWith("data:")) {
						shareText = ((FeedContentView) fragment).getTitle();
						shareLink = ((FeedContentView) fragment).getLink();
					}
				}
			}

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(
					Intent.EXTRA_TEXT,
					shareText + "\n\n" + shareLink
							+ "\n" + getString(R.string.string_via) + " " + getString(R.string.app_name));

			if (shareProvider != null)
				shareProvider.setShareIntent(shareIntent);
		}

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(new TopicQueryListener(this));

		// Fills the "go to" submenu with one item per feed title.
		SubMenu submenu = menu.findItem(R.id.action_goto).getSubMenu();
		addFeedMenuItems(submenu);

		return true;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		Fragment feedFragment = null;
		// Guarded by the size check, because a topic without feeds has no current page to look up.
		if (fragments.size() > 0)
			feedFragment = fragments.get(pager.getCurrentItem());

		switch (item.getItemId()) {
		case android.R.id.home:
			// While the drawer indicator is hidden, the home button acts as back instead of
			// toggling the drawer.
			if (!navigationDrawer.getDrawerToggle().isDrawerIndicatorEnabled())
				onBackPressed();
			break;
		case R.id.action_forward:
			feedFragment = fragments.get(pager.getCurrentItem());
			if (feedFragment instanceof FeedContentView) {
				WebView webView = ((FeedContentView) feedFragment).getWebView();
				if (webView != null) {
					if (webView.getVisibility() == View.VISIBLE
							|| webView.getVisibility() != View.GONE) {
						if (webView.canGoForward())
							webView.goForward();
					}

				}
			}
			break;
		case R.id.action_back:
			feedFragment = fragments.get(pager.getCurrentItem());
			if (feedFragment instanceof FeedContentView) {
				WebView webView = ((FeedContentView) feedFragment).getWebView();
				if (webView != null) {
					if (webView.getVisibility() == View.VISIBLE
							|| webView.getVisibility() != View.GONE) {
						if (webView.canGoBack()) {
							// Back steps from the hosting fragment let several history entries be
							// undone in one press; for example, 3 steps call goBack three times
							// and reset the count to 0. With none recorded, one goBack runs.
							int visitCount = ((WebViewHost) feedFragment)
									.getBackSteps();

							if (visitCount > 0) {
								for (int count = visitCount; count > 0; count--) {
									webView.goBack();
								}
								((WebViewHost) feedFragment).setBackSteps(0);

							} else {
								webView.goBack();
							}
						}
					}
				}
			}
			break;
		case R.id.action_refresh:
			if (feedFragment instanceof InteractiveFragment)
				((InteractiveFragment) feedFragment).startLoad(item);
			break;
		case R.id.action_goto:
			// the submenu items are handled in the default branch
			break;
		// Submenu entries arrive here with group 99, and their item id is the page position to
		// show. The page switch is posted from a new thread.
		default:
			if (item.getGroupId() == 99) {
				if (pager != null) {
					int position = item.getItemId();
					new Thread(new TopicPostRunnable(this, position))
							.start();
				}
				invalidateOptionsMenu();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemSelected(int id) {
		if (pager != null) {
			new Thread(new TopicPageSelectRunnable(this, id)).start();
		}
		invalidateOptionsMenu();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem searchMenu = menu.findItem(R.id.action_search);
		if (searchMenu != null) {
			SearchView searchView = (SearchView) searchMenu.getActionView();
			// Looks up the platform's search button by its resource name so its icon can be
			// replaced with the app's own.
			int id = getResources()
					.getIdentifier("android:id/search_button", null, null);
			if (searchView != null) {
				final ImageView searchButton = (ImageView) searchView
						.findViewById(id);
				if (searchButton != null) {
					searchButton
							.setImageResource(R.drawable.ic_action_search);
				}
			}
		}
		menu.removeItem(R.id.action_goto);

		// Without feeds, every page-dependent action is removed, as there is no current fragment.
		if (fragments.size() <= 0) {
			menu.removeItem(R.id.action_share);
			menu.removeItem(R.id.action_goto);
			menu.removeItem(R.id.action_refresh);
			menu.removeItem(R.id.action_search);
			menu.removeItem(R.id.action_back);
			menu.removeItem(R.id.action_forward);
		} else {
			Fragment fragment = fragments.get(pager.getCurrentItem());

			if (fragment instanceof FeedContentView) {
				if (navigationDrawer != null && pager != null)
					navigationDrawer.selectItem(pager.getCurrentItem());
				WebView fragWebView = ((FeedContentView) fragment)
						.getWebView();
				if (fragWebView != null) {
					// Share, back and forward are only meaningful once the WebView is showing and
					// holds a real URL, not about:blank.
					if (fragWebView.getVisibility() != View.VISIBLE
							|| fragWebView.getVisibility() == View.GONE
							|| fragWebView.getUrl() == null
							|| fragWebView.getUrl().equalsIgnoreCase(
									"about:blank")) {
						menu.removeItem(R.id.action_share);
						menu.removeItem(R.id.action_back);
						menu.removeItem(R.id.action_forward);
					} else {
						boolean removeBack = false;
						WebBackForwardList history = fragWebView
								.copyBackForwardList();
						// prevent back navigation in the WebView if back
						// 'history' is 'about:blank'
						if (history.getSize() > 0
								&& history.getCurrentIndex() > 0) {
							WebHistoryItem last = history
									.getItemAtIndex(history
											.getCurrentIndex() - 1);

							if (last.getUrl().equalsIgnoreCase(
									"about:blank")) {
								removeBack = true;
							}
						}
						if (!fragWebView.canGoBack() || removeBack) {
							if (menu.findItem(R.id.action_back) != null)
								menu.removeItem(R.id.action_back);
						}
						if (!fragWebView.canGoForward()) {
							if (menu.findItem(R.id.action_forward) != null)
								menu.removeItem(R.id.action_forward);
						}
					}
				}

				if (((FeedContentView) fragment).getContentView() != null) {
					if (((FeedContentView) fragment).getContentView()
							.getVisibility() == View.VISIBLE) {
						if (((FeedContentView) fragment).getContentView() instanceof ListView) {
							currentAdapter = (InteractiveEntryAdapter) ((ListView) ((FeedContentView) fragment)
									.getContentView()).getAdapter();
							// Reopening the search view with setIconified(false) keeps the user's
							// query visible, and clearFocus with hideKeyboard stops the keyboard
							// from popping up on every menu rebuild.
							if (searchOpen && searchMenu != null) {
								if (((SearchView) searchMenu.getActionView())
										.isIconified()) {
									((SearchView) searchMenu.getActionView())
											.setIconified(false);
									((SearchView) searchMenu.getActionView())
											.clearFocus();
								}
								if (searchMenu.getActionView() != null)
									hideKeyboard(searchMenu
											.getActionView());
							} else {
								hideKeyboard(((FeedContentView) fragment)
										.getContentView());
							}
						}
						// Favourites are stored locally, so there is nothing to refresh.
						if (topic == 11) {
							menu.removeItem(R.id.action_goto);
							menu.removeItem(R.id.action_refresh);
						}
					}
					if (((FeedContentView) fragment).getContentView()
							.getVisibility() != View.VISIBLE) {
						menu.removeItem(R.id.action_goto);
						menu.removeItem(R.id.action_refresh);
						menu.removeItem(R.id.action_search);
					}
					// Refresh is removed whenever the page has a content view, whatever its
					// visibility.
					menu.removeItem(R.id.action_refresh);
				}
			}
		}

		return true;
	}

	/**
	 * Returns the live list, not a copy, so callers see and can change the activity's own
	 * fragments.
	 */
	public final List<InteractiveFragment> getFragments() {
		return fragments;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public final DrawerLayout getDrawerLayout() {
		return navigationDrawer.getDrawerLayout();
	}

	public final android.support.v4.app.ActionBarDrawerToggle getDrawerToggle() {
		return navigationDrawer.getDrawerToggle();
	}

	@Override
	public void onBackPressed() {
		boolean handled = false;
		// An open drawer takes the back press first; only a closed drawer lets back reach the page
		// or the activity.
		if (navigationDrawer != null && navigationDrawer.isDrawerOpen())
			navigationDrawer.closeDrawer();
		else {
			if (fragments.size() > 0) {
				Fragment fragment = fragments.get(pager.getCurrentItem());
				if (fragment instanceof FeedContentView) {
					handled = fragments.get(pager.getCurrentItem()).handleBackPressed();
				} else {
					super.onBackPressed();
				}
			}
			if (!handled) {

				// The result code is the number of feed pages, with 1 when there are none;
				// favourites (topic 11) set no result.
				if (fragments != null && topic != 11) {
					if (fragments.size() == 0)
						setResult(1);
					else
						setResult(fragments.size());
				}

				super.onBackPressed();
				// The slide-out animation overrides the default transition for this close.
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);

				finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// References are dropped so the adapter, pager, fragments and feed lists can be collected
		// once the activity is gone; a garbage collection is then requested.
		if (pagerAdapter != null) {
			pagerAdapter = null;
		}
		if (pager != null) {
			pager = null;
		}
		if (fragments != null) {

			fragments.clear();
			fragments = null;
		}
		if (feeds != null) {
			feeds.clear();
			feeds = null;
		}
		if (feedTitles != null) {
			feedTitles.clear();
			feedTitles = null;
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnBool = false;
		// The hardware menu key opens the drawer when its indicator is enabled and is always
		// reported as handled, so the default menu handling never runs.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (navigationDrawer.getDrawerToggle().isDrawerIndicatorEnabled()) {
				navigationDrawer.openDrawer();
			}
			returnBool = true;
		} else {
			returnBool = super.onKeyDown(keyCode, event);
		}
		return returnBool;
	}
}
