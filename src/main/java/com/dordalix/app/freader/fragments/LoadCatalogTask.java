/*
 * Loads the feed catalog in the background and shows it in the catalog fragment's expandable list.
 * onPreExecute shows a spinner. doInBackground downloads a properties file from the fragment's
 * catalog URL, caches it on the fragment, parses each category's JSON feed list and filters it
 * against the stored feeds table. onPostExecute then either fills the list adapter or shows the
 * error views. categoryNames and categoryFeeds are filled together and given to the adapter as its
 * groups and children.
 */
package com.dordalix.app.freader.fragments;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.view.View;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.activities.FreaderTopic;
import com.dordalix.app.freader.adapter.FeedCatalogAdapter;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FeedEntry;
import com.dordalix.app.freader.helper.FontSpan;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public final class LoadCatalogTask extends AsyncTask {

    /**
     * Created on the first showProgress call and reused after that; onPostExecute dismisses it.
     */
    private BackDismissProgressDialog progressDialog;
    private FeedCatalogFragment fragment;
    /**
     * Category display names, indexed in step with FreaderTopic.categoryNames; index 0 is never
     * loaded.
     */
    private String[] categories;
    /**
     * Maps each category display name to its sorted feed entries; only categories with at least
     * one listed feed get a key.
     */
    private HashMap<String, List<FeedEntry>> categoryFeeds;
    /**
     * Group names in category array order, one for each key in categoryFeeds.
     */
    private List<String> categoryNames;

    public LoadCatalogTask(FeedCatalogFragment fragment) {
        super();
        this.fragment = fragment;
        // Needs the fragment to be attached, since getActivity() supplies the resources.
        this.categories = fragment.getActivity().getResources().getStringArray(R.array.category_list_array);
    }

    /**
     * Keeps one dialog for all calls. Because it is not cancelable, only the overridden back press
     * can close it before loading ends.
     */
    private BackDismissProgressDialog showProgress(CharSequence message) {
        if (progressDialog == null) {
            progressDialog = new BackDismissProgressDialog(this.fragment, this.fragment.getActivity());
        }

        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Returns the category map, or null when the download fails, the properties are empty or a
     * JSON value is malformed. A null args array means no refresh; otherwise args[0] decides.
     */
    private HashMap<String, List<FeedEntry>> loadFeeds(Boolean... args) {

        boolean refresh = false;
        if (args != null){
            refresh = args[0];
        }

        // Dropping the cached properties forces a fresh download below; without refresh, a catalog
        // fetched earlier is reused.
        if (refresh){
            fragment.properties = null;
        }

        if (fragment.properties == null) {
            try {
                URL url = null;
                InputStream inputStream = null;
                InputStreamReader inputStreamReader = null;
                InputSource inputSource = null;

                url = new URL(fragment.catalogUrl);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Sets a read timeout of 5000 ms; a stalled read raises an IOException and the
                // load returns null.
                urlConnection.setReadTimeout(5000);
                urlConnection.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
                inputStream = urlConnection.getInputStream();
                inputStreamReader = new InputStreamReader(inputStream);
                // The reader decodes the connection stream with the default charset; the
                // InputSource only carries it to Properties.load.
                inputSource = new InputSource(inputStream);
                inputSource.setCharacterStream(inputStreamReader);

                fragment.properties = new Properties();
                // Properties.load parses key=value lines; each key is a category name and each
                // value is JSON text.
                fragment.properties.load(inputSource.getCharacterStream());
                inputStreamReader.close();
                urlConnection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Clearing the cache on failure makes the next load try the download again.
                fragment.properties = null;
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                fragment.properties = null;
                return null;
            }
        }

        if (fragment.properties == null) {
            return null;
        }

        // An empty properties file falls through to return null, which makes onPostExecute show
        // the error views.
        if (fragment.properties.size() > 0) {
            if (categoryFeeds == null) {
                categoryFeeds = new HashMap<>();
            }
            // Cleared so the result holds only this load's categories.
            categoryFeeds.clear();

            if (categoryNames == null){
                categoryNames = new ArrayList<>();
            }

            categoryNames.clear();

            // On refresh the old adapter is dropped, so onPostExecute builds a new one instead of
            // updating it.
            if (refresh){
                fragment.catalogAdapter = null;
            }

            try {

                // Starts at 1, so the first category is skipped; each later index reads the
                // property named by FreaderTopic.categoryNames[i].
                for (int i = 1; i < categories.length; i++) {
                    List<FeedEntry> entries = new ArrayList<>();
                    String json = fragment.properties.getProperty(FreaderTopic.categoryNames[i]);
                    // A missing or blank property leaves the category out.
                    if (json != null && !json.equalsIgnoreCase("")) {

                        JSONObject root = new JSONObject(json);
                        // The value is an object whose array sits under the same category key.
                        // Each element needs feedName and feedUrl, or getString throws
                        // JSONException and the whole load returns null.
                        JSONArray feeds = root.getJSONArray(FreaderTopic.categoryNames[i]);
                        for (int j = 0; j < feeds.length(); j++) {
                            JSONObject feedJson = feeds.getJSONObject(j);
                            String name = feedJson.getString("feedName");
                            String feedUrl = feedJson.getString("feedUrl");
                            String category = FreaderTopic.categoryNames[i];
                            FeedEntry entry;
                            boolean shouldAdd = true;
                            boolean subscribed = false;
                            Cursor cursor = null;
                            String urlQuery = "SELECT * FROM freader_rss_feeds WHERE feedUrl =?";
                            String[] urlArgs = {feedUrl.trim()};
                            // A feed is hidden if any stored row has the same trimmed URL; failing
                            // that, it is hidden if a stored row has the same trimmed name in the
                            // same category.
                            cursor = fragment.readableDb.rawQuery(urlQuery, urlArgs);
                            if (cursor != null && cursor.getCount() > 0) {
                                shouldAdd = false;
                            } else{
                                if(cursor != null) {
                                    cursor.close();
                                }
                                String nameQuery = "SELECT * FROM freader_rss_feeds WHERE feedName =? AND feedCategory =?";
                                String[] nameArgs = {name.trim(), category};
                                cursor = fragment.readableDb.rawQuery(nameQuery, nameArgs);
                                if (cursor != null && cursor.getCount() > 0) {
                                    shouldAdd = false;
                                }
                            }

                            // Closes whichever cursor the branch above left open.
                            if(cursor != null) {
                                cursor.close();
                            }

                            // A stored row matching name, category and URL with defaultFlag 0 is
                            // still listed, as subscribed. A feed not stored at all can never
                            // match this, so new feeds are never subscribed.
                            String subscribedQuery = "SELECT * FROM freader_rss_feeds WHERE feedName =? AND feedCategory =? AND feedUrl =? AND defaultFlag =?";
                            String[] subscribedArgs = {name.trim(), category, feedUrl.trim(), Integer.toString(0)};
                            cursor = fragment.readableDb.rawQuery(subscribedQuery, subscribedArgs);
                            if (cursor != null && cursor.getCount() > 0) {
                                subscribed = true;
                            }

                            if(cursor != null) {
                                cursor.close();
                            }

                            // Worked case: a catalog feed stored with the same URL but another
                            // name gets shouldAdd false and subscribed false, so it is dropped.
                            // The same feed stored under its own name and category with
                            // defaultFlag 0 is kept, as subscribed.
                            if (shouldAdd){
                                entry = new FeedEntry(name.trim(), feedUrl.trim(), category, false, false, subscribed);
                                entries.add(entry);
                            } else {
                                if (subscribed){
                                    entries.add(new FeedEntry(name.trim(), feedUrl.trim(), category, false, false, subscribed));
                                }
                            }
                        }

                        // Only categories with at least one entry become groups; the sort uses
                        // FeedEntry's natural order.
                        if (entries.size() > 0) {
                            Collections.sort(entries);
                            categoryNames.add(categories[i]);
                            categoryFeeds.put(categories[i], entries);
                        }
                    }
                }

                // This can be an empty map when no category yielded entries; onPostExecute treats
                // that like null.
                return categoryFeeds;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The parameters are cast to Boolean[] and passed on as the refresh flag array.
        return loadFeeds((Boolean[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Unchecked cast; the result is either the map from loadFeeds or null.
        HashMap<String, List<FeedEntry>> catalog = (HashMap<String, List<FeedEntry>>) result;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (catalog != null && catalog.size() > 0) {

            fragment.catalogListView.setVisibility(View.VISIBLE);
            fragment.errorImageView.setVisibility(View.GONE);
            fragment.errorTextView.setVisibility(View.GONE);

            // The first successful load creates and attaches the adapter; later loads swap its
            // groups and children in place.
            if (fragment.catalogAdapter == null) {
                fragment.catalogAdapter = new FeedCatalogAdapter(fragment, fragment.getActivity(),
                        categoryNames, categoryFeeds);
                fragment.catalogListView.setAdapter(fragment.catalogAdapter);
            } else{
                fragment.catalogAdapter.setGroups(categoryNames);
                fragment.catalogAdapter.setChildren(categoryFeeds);
            }

            fragment.catalogAdapter.notifyDataSetChanged();
            // A saved group past the end falls back to the last group. With 5 groups, selectedGroup 5
            // or 7 gives group 4.
            fragment.catalogListView.expandGroup(Math.min(fragment.selectedGroup, fragment.catalogAdapter.getGroupCount() - 1), true);

        } else {
            // A failed or empty load hides the list and shows the error image and text.
            fragment.errorImageView.setVisibility(View.VISIBLE);
            fragment.errorTextView.setVisibility(View.VISIBLE);
            fragment.catalogListView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the download, so the spinner appears first.
        String progressText = fragment.getString(R.string.catalog_loading_string);
        SpannableString ss = new SpannableString(progressText);
        // The span sets the app's regular font over the whole text; it is used only when
        // useAppFont is on.
        ss.setSpan(new FontSpan(fragment.getActivity(), AppSettings.fontRegular), 0, ss.length(), 0);
        if (AppSettings.useAppFont) {
            progressDialog = showProgress(ss);
        } else {
            progressDialog = showProgress(progressText);
        }
    }

}
