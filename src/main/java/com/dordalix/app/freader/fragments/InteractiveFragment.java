/*
 * Shows one feed's articles as a list and opens a chosen article in an embedded web view, using
 * Android fragment, SQLite and WebView APIs. The host passes the feed, pager and database handles
 * into newInstance, and onCreateView then starts an ArticleLoadTask that fills the list. A row
 * click slides the list away, and TopicLoadRunnable loads the article while buildArticleHtml turns
 * extracted content into a page whose images load lazily. handleBackPressed reverses that path by
 * sliding the web view or list back. Database writes lock on the shared pager, and the static
 * loadTasks list and actionMode are shared by every instance.
 */
package com.dordalix.app.freader.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.FreaderPagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.activities.FreaderDownloadListener;
import com.dordalix.app.freader.activities.FreaderTopic;
import com.dordalix.app.freader.adapter.InteractiveEntryAdapter;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.Article;
import com.dordalix.app.freader.helper.Feed;
import com.dordalix.app.freader.helper.FontSpan;
import com.dordalix.app.freader.helper.FreaderDatabaseHelper;
import com.dordalix.app.freader.util.FavoriteUndoListener;
import com.dordalix.app.freader.util.FavoriteUndoNotificationBar;
import com.dordalix.app.freader.util.FreaderChromeClient;
import com.dordalix.app.freader.util.FreaderViewPager;
import com.dordalix.app.freader.util.FreaderWebView;
import com.dordalix.app.freader.util.FreaderWebViewClient;
import com.dordalix.app.freader.util.WebViewHost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment for one feed tab that acts as the list click listener, the undo-bar listener and the
 * host the web view clients call back into. Its static helpers take the fragment as an argument so
 * that listener and task classes can read and change its state. Setters such as clearShowAnimating
 * ignore their value argument and always write false or null.
 */
@SuppressLint("NewApi")
public final class InteractiveFragment extends Fragment implements AdapterView.OnItemClickListener, FeedContentView, FavoriteUndoListener, WebViewHost {

    /**
     * Every ArticleLoadTask started by any instance is kept here, so handleBackPressed can cancel
     * all of them at once and onPause can remove the ones it cancels.
     */
    static List<ArticleLoadTask> loadTasks = new ArrayList();
    /**
     * Static, so a contextual action mode started from one fragment is finished by whichever
     * instance next gets a click, pause or resume.
     */
    static ActionMode actionMode;

    int listOffset;
    boolean hideAnimating;
    /**
     * Interrupted and dropped by handleBackPressed if it is still alive.
     */
    Thread workerThread;
    private View customView;

    CabCallback cabCallback;
    ShareActionProvider shareProvider;
    /**
     * articleUrl and articleTitle describe the article being shared or saved as a favorite.
     * pageUrl is the key lazyLoadImages uses to find a stored image, and getLink returns it.
     */
    String articleUrl, articleTitle, pageTitle, pageUrl;
    Bitmap articleImage;
    /**
     * The list's own top padding from the layout, saved once so padListView can add the tab strip
     * height to it without the padding growing on each call.
     */
    int listPaddingTop;
    ListView listView;
    SwipeRefreshLayout swipeRefresh;
    ProgressBar interProgress;
    ProgressBar syncProgress;
    ProgressBar webProgress;
    TextView webProgressText;
    ImageView noNetworkImage;
    TextView initialSyncText;
    ImageView rssErrorImage;
    TextView rssErrorText;
    ImageView favoritesEmptyImage;
    TextView favoritesEmptyText;
    AdView adView;
    AdRequest adRequest;
    String feedUrl;
    int listType;
    List<Article> cachedArticles;
    List<Bitmap> cachedImages;
    SQLiteDatabase readDb, writeDb;
    List<Article> entries;
    InteractiveEntryAdapter entryAdapter;
    ViewPager pager;
    ArticleLoadTask currentTask;
    FavoriteUndoNotificationBar undoBar;

    boolean showAnimating;
    /**
     * Views whose show animation waits while a hide animation runs, mapped to the pageFinished
     * flag they were passed.
     */
    HashMap<View, Boolean> pendingViews;
    private Feed feed;
    private FreaderChromeClient chromeClient;
    FreaderWebView webView;
    FreaderWebViewClient webViewClient;
    private TextView noNetworkText;
    /**
     * Stored for the web view clients through setBackSteps and getBackSteps. This class only keeps
     * the value.
     */
    private int backSteps;
    private ArticleLoadTask refreshTask;
    boolean storedEntriesLoaded = false, fetchDone = false, showSyncBar = false;
    boolean refreshAll = false;
    /**
     * Taken from the shared FontSpan cache at construction and applied to the status texts when
     * AppSettings.useAppFont is set.
     */
    private Typeface typeface = FontSpan.typefaceCache.get(AppSettings.fontRegular);

    {
        // Lookups whose results are not kept
        FontSpan.typefaceCache.get(AppSettings.fontBold);
    }

    /**
     * Flags that listener and task classes clear through the static setters
     * clearPendingFavoriteCheck, clearUndoClicked and the others.
     */
    boolean pendingFavoriteCheck = true, syncFoundNothing = false;
    /**
     * Copied from AppSettings when the instance is created, so later settings changes do not reach
     * an existing fragment.
     */
    int maxArticleCount = AppSettings.showArticleCount;

    String fullTextServiceUrl = "http://ftr.fivefilters.org/makefulltextfeed.php?url=";
    boolean webLoading = false;
    boolean articleOpen = false;
    boolean needsReload = false;
    Object lock = new Object();
    boolean undoClicked = false;
    MenuItem menuItem = null;

    private boolean externalLink = false;
    String externalUrl = null;

    /**
     * Feed, pager, list type and both database handles are put in fields and not in the arguments
     * Bundle, which stays empty. A fragment that the system rebuilds from its arguments therefore
     * has a null feed, and onCreate and onCreateView finish the activity in that case.
     */
    public static InteractiveFragment newInstance(Feed feed, int listType, ViewPager pager, FreaderDatabaseHelper dbHelper, SQLiteDatabase readDb, SQLiteDatabase writeDb) {
        InteractiveFragment fragment = new InteractiveFragment();
        Bundle args = new Bundle();
        fragment.feed = feed;
        fragment.pager = pager;
        fragment.readDb = readDb;
        fragment.writeDb = writeDb;
        fragment.setArguments(args);

        fragment.listType = listType;

        return fragment;
    }

    /**
     * Build the HTML page that shows the extracted content of an article
     *
     * @param fragment fragment the page is built for
     * @param articles extracted articles, the first one is shown
     * @param url      link to the original article
     * @return the page with lazily loaded images
     */
    static String buildArticleHtml(InteractiveFragment fragment, List articles, String url) {
        // Screens at or below medium density (160 dpi) get 16px text and denser screens get 14px.
        // The CSS rule forces this size on every element with !important.
        int fontSize = ((fragment.getActivity() != null)
                && (fragment.getActivity().getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM)) ? 16 : 14;
        // Falls back to an empty disclaimer when the fragment is detached and has no resources.
        String disclaimer = (fragment.getActivity() != null)
                ? fragment.getActivity().getResources().getString(R.string.extracted_content_disclaimer)
                : "";
        // The box holding the link to the original article gets a 54px bottom margin when ads are
        // enabled and 4px otherwise.
        int linkMargin = AppSettings.showAds ? 54 : 4;

        // Script that swaps in the real image source once an image scrolls into view
        String lazyLoadScript = lazyLoadScript();

        // Only the first extracted article is used. Its title becomes a link to the original url,
        // followed by its description and a disclaimer box that links to the same url. An empty
        // list throws on get(0).
        String html = new StringBuilder("<head>\n<meta name=\"viewport\" content=\"width=device-width\", \"target-densitydpi=device-dpi\">\n<meta charset=\"UTF-8\">\n")
                .append(!AppSettings.disableWebFonts
                        ? "<link rel=\"stylesheet\" type=\"text/css\" href=\"http://fonts.googleapis.com/css?family=Lato\">\n"
                        : "\n")
                .append(lazyLoadScript)
                .append("\n<style> html{ color: #333333; font: 100%/1.5 Lato, Open Sans, Avenir, Helvetica Neue, Helvetica, Arial, sans-serif; -webkit-font-smoothing: antialiased; -webkit-text-size-adjust: 100%; -ms-text-size-adjust: 100%; }</style>\n")
                .append("<style> *{ font-size: ").append(fontSize)
                .append("px !important;}</style>\n<style> .originalLink{ font-size: 10px !important; padding: 5px 5px; background-color: white; box-shadow: 3px 3px 3px #888888; border-radius: 2px; margin-bottom:")
                .append(linkMargin)
                .append("px}</style>\n<style> .originalLinkP{ font-size: 10px !important; margin: 0px; background-color: white;}</style>\n")
                .append("<style> .originalLinkU{ font-size: 10px !important;}</style>\n<style> img{ width: auto; height: auto; max-width: 100%;}</style>\n")
                .append("<style> iFrame{ width: auto; height: auto; max-width: 100%;}</style>\n<style> a{ width: 100%; text-decoration: none;}</style>\n")
                .append("<style> p{ width: auto !important; word-wrap: break-word !important;}</style>\n<style> table\t{ table-layout:fixed !important; width:90% !important; }</style>\n")
                .append("<style> .extractedContentT{padding: 5px 5px; background-color: white; box-shadow: 3px 3px 3px #888888; border-radius: 2px;  margin-bottom: 6px}</style>\n<style> .extractedContentD{padding: 5px 5px; background-color: white; box-shadow: 3px 3px 3px #888888; border-radius: 2px;  margin-bottom: 6px}</style>\n")
                .append("</head>\n<body bgcolor=\"#CCCCCC\" style=\"margin-top: 3px; margin-bottom: 6px\">\n")
                .append("<b><a href=").append(url)
                .append(" style=\"color:black\"><div class=\"extractedContentT\" align=\"justify\">")
                .append(((Article) articles.get(0)).getTitle())
                .append("</div></a></b><div class=\"extractedContentD\">")
                .append(((Article) articles.get(0)).getDescription()).append("</div><hr>\n")
                .append("<b><div class=\"originalLink\" align=\"justify\"><a href=").append(url)
                .append(" style=\"color:#333\"><p class=\"originalLinkP\">").append(disclaimer).append("</p></a></div></b>")
                .toString();

        html = cleanPage(html);

        // The result of lazyLoadImages depends on instance state: pageUrl and readDb are used when
        // the page holds no counted images.
        return fragment.lazyLoadImages(html);
    }

    /**
     * Returns inline script that defines a global echo object and initialises it with a 100px
     * margin and a 250ms debounce. On each scroll or load event it finds img elements that carry
     * data-echo, moves that attribute into src once the image is within the margin of the
     * viewport, and then removes the attribute. When no such images remain it detaches its scroll
     * listener. This is what makes the placeholders inserted by lazyLoadImages turn into the real
     * images.
     */
    public static String lazyLoadScript() {
        return "<script>\n"
                + "(function (root, factory) {\n"
                + "  if (typeof define === 'function' && define.amd) {\n"
                + "    define(factory);\n"
                + "  } else if (typeof exports === 'object') {\n"
                + "    module.exports = factory;\n"
                + "  } else {\n"
                + "    root.echo = factory(root);\n"
                + "  }\n"
                + "})(this, function (root) {\n"
                + "  'use strict';\n"
                + "  var exports = {};\n"
                + "  var callback = function () {};\n"
                + "  var offset, poll, throttle, unload;\n"
                + "  var inView = function (element, view) {\n"
                + "    var box = element.getBoundingClientRect();\n"
                + "    return (box.right >= view.l && box.bottom >= view.t && box.left <= view.r && box.top <= view.b);\n"
                + "  };\n"
                + "  var debounce = function () {\n"
                + "    clearTimeout(poll);\n"
                + "    poll = setTimeout(exports.render, throttle);\n"
                + "  };\n"
                + "  exports.init = function (opts) {\n"
                + "    opts = opts || {};\n"
                + "    var offsetAll = opts.offset || 0;\n"
                + "    var offsetVertical = opts.offsetVertical || offsetAll;\n"
                + "    var offsetHorizontal = opts.offsetHorizontal || offsetAll;\n"
                + "    var optionToInt = function (opt, fallback) {\n"
                + "      return parseInt(opt || fallback, 10);\n"
                + "    };\n"
                + "    offset = {\n"
                + "      t: optionToInt(opts.offsetTop, offsetVertical),\n"
                + "      b: optionToInt(opts.offsetBottom, offsetVertical),\n"
                + "      l: optionToInt(opts.offsetLeft, offsetHorizontal),\n"
                + "      r: optionToInt(opts.offsetRight, offsetHorizontal)\n"
                + "    };\n"
                + "    throttle = optionToInt(opts.throttle, 250);\n"
                + "    unload = !!opts.unload;\n"
                + "    callback = opts.callback || callback;\n"
                + "    exports.render();\n"
                + "    if (document.addEventListener) {\n"
                + "      root.addEventListener('scroll', debounce, false);\n"
                + "      root.addEventListener('load', debounce, false);\n"
                + "    } else {\n"
                + "      root.attachEvent('onscroll', debounce);\n"
                + "      root.attachEvent('onload', debounce);\n"
                + "    }\n"
                + "  };\n"
                + "  exports.render = function () {\n"
                + "    var nodes = document.querySelectorAll('img[data-echo]');\n"
                + "    var length = nodes.length;\n"
                + "    var src, elem;\n"
                + "    var view = {\n"
                + "      l: 0 - offset.l,\n"
                + "      t: 0 - offset.t,\n"
                + "      b: (root.innerHeight || document.documentElement.clientHeight) + offset.b,\n"
                + "      r: (root.innerWidth || document.documentElement.clientWidth) + offset.r\n"
                + "    };\n"
                + "    for (var i = 0; i < length; i++) {\n"
                + "      elem = nodes[i];\n"
                + "      if (inView(elem, view)) {\n"
                + "        if (unload) {\n"
                + "          elem.setAttribute('data-echo-placeholder', elem.src);\n"
                + "        }\n"
                + "        elem.src = elem.getAttribute('data-echo');\n"
                + "        if (!unload) {\n"
                + "          elem.removeAttribute('data-echo');\n"
                + "        }\n"
                + "        callback(elem, 'load');\n"
                + "      } else if (unload && !!(src = elem.getAttribute('data-echo-placeholder'))) {\n"
                + "        elem.src = src;\n"
                + "        elem.removeAttribute('data-echo-placeholder');\n"
                + "        callback(elem, 'unload');\n"
                + "      }\n"
                + "    }\n"
                + "    if (!length) {\n"
                + "      exports.detach();\n"
                + "    }\n"
                + "  };\n"
                + "  exports.detach = function () {\n"
                + "    if (document.removeEventListener) {\n"
                + "      root.removeEventListener('scroll', debounce);\n"
                + "    } else {\n"
                + "      root.detachEvent('onscroll', debounce);\n"
                + "    }\n"
                + "    clearTimeout(poll);\n"
                + "  };\n"
                + "  return exports;\n"
                + "});\n"
                + "\n"
                + "</script>\n"
                + "<script>\n"
                + "echo.init({\n"
                + "  offset: 100,\n"
                + "  throttle: 250,\n"
                + "  unload: false,\n"
                + "  callback: function (element, op) {\n"
                + "   }\n"
                + "});\n"
                + "</script>\n";
    }

    /**
     * Each pattern is searched once, but String.replace then removes every identical copy of the
     * matched text. Because '.' does not match line breaks, a footer paragraph that spans lines is
     * left in place. The plain replacements afterwards upgrade protocol-relative image sources and
     * drop fixed filler phrases.
     */
    public static String cleanPage(String html) {
        // Strip the extraction service's footer and other unwanted paragraphs
        Matcher footerMatcher = Pattern.compile("<p><em>(.*?)This entry passed through the Full-Text RSS(.*?)</p>").matcher(html);
        if (footerMatcher.find()) {
            html = html.replace(footerMatcher.group(0), "");
        }
        Matcher adMatcher = Pattern.compile("<p>(.*?)Let's block ads(.*?)</p>").matcher(html);
        if (adMatcher.find()) {
            html = html.replace(adMatcher.group(0), "");
        }
        html = html.replace("src=\"//", "src=\"http://")
                .replace("Media playback is unsupported on your device", "")
                .replace("You may also like", "")
                .replace("<p><strong>See also</strong>:</p>", "");

        return html;
    }

    /**
     * Convert regular HTML to Lazy load HTML by intercepting all images and changing them to lazy loading
     */
    private String lazyLoadImages(String content) {

        // Counts images other than the clear.gif and mf.gif ones. When the count is zero, the
        // stored article image is used instead.
        int count = 0;

        // Each pass renames the first remaining "<img " tag to "<img_modified", which no longer
        // contains "<img ", so every pass removes at least one match and the loop ends. The names
        // are restored at the end.
        while (content.contains("<img ")) {
            // Get remainder of image string
            String imgString = content.substring(content.indexOf("<img "));

            // Get the first occurrence of an image tag in the remainder of the string
            String firstImage = imgString.substring(0, imgString.indexOf(">") + 1);

            // Get the src attribute of the image tag
            String src = firstImage.substring(firstImage.indexOf(" src=") + 6);

            // Worked example: for <img class="x" src="a.jpg">, the text after " src=" plus the
            // opening quote (6 characters) is a.jpg">, the first double quote is at index 5, and
            // the URL is "a.jpg".
            int encloser = src.indexOf("\"");

            if (encloser == -1) {
                // With no quote at all the source stays as it is and the image loads directly.
                encloser = Math.max(src.indexOf("'"), 0);
            }

            // Get the url
            src = src.substring(0, encloser);

            // Construct new src string
            String replacementSrc =
                    "src=\"data:image/gif;base64,R0lGODlhEAAQAPIAAP///wAAAMLCwkJCQgAAAGJiYoKCgpKSkiH/C05FVFNDQVBFMi4wAwEAAAAh/hpDcmVhdGVkIHdpdGggYWpheGxvYWQuaW5mbwAh+QQJCgAAACwAAAAAEAAQAAADMwi63P4wyklrE2MIOggZnAdOmGYJRbExwroUmcG2LmDEwnHQLVsYOd2mBzkYDAdKa+dIAAAh+QQJCgAAACwAAAAAEAAQAAADNAi63P5OjCEgG4QMu7DmikRxQlFUYDEZIGBMRVsaqHwctXXf7WEYB4Ag1xjihkMZsiUkKhIAIfkECQoAAAAsAAAAABAAEAAAAzYIujIjK8pByJDMlFYvBoVjHA70GU7xSUJhmKtwHPAKzLO9HMaoKwJZ7Rf8AYPDDzKpZBqfvwQAIfkECQoAAAAsAAAAABAAEAAAAzMIumIlK8oyhpHsnFZfhYumCYUhDAQxRIdhHBGqRoKw0R8DYlJd8z0fMDgsGo/IpHI5TAAAIfkECQoAAAAsAAAAABAAEAAAAzIIunInK0rnZBTwGPNMgQwmdsNgXGJUlIWEuR5oWUIpz8pAEAMe6TwfwyYsGo/IpFKSAAAh+QQJCgAAACwAAAAAEAAQAAADMwi6IMKQORfjdOe82p4wGccc4CEuQradylesojEMBgsUc2G7sDX3lQGBMLAJibufbSlKAAAh+QQJCgAAACwAAAAAEAAQAAADMgi63P7wCRHZnFVdmgHu2nFwlWCI3WGc3TSWhUFGxTAUkGCbtgENBMJAEJsxgMLWzpEAACH5BAkKAAAALAAAAAAQABAAAAMyCLrc/jDKSatlQtScKdceCAjDII7HcQ4EMTCpyrCuUBjCYRgHVtqlAiB1YhiCnlsRkAAAOwAAAAAAAAAAAA==\" data-echo=\"" + src + "\"";

            // Replace the old src attribute with the new one
            String newFirstImage = firstImage.replace("<img", "<img_modified");
            // Both quote styles are tried because the URL was cut at either a double or a single
            // quote. Only the form that matches the tag is rewritten.
            newFirstImage = newFirstImage.replace("src=\"" + src + "\"", replacementSrc);
            newFirstImage = newFirstImage.replace("src='" + src + "'", replacementSrc);

            // Replace the old first image with the newly modified one
            content = content.replace(firstImage, newFirstImage);

            // Ignore distracter images
            if (!src.endsWith("clear.gif") && !src.endsWith("mf.gif")) {
                count++;
            }
        }

        // Runs only when no counted image was found. It looks up the image URL stored for pageUrl
        // in freader_articles and puts it at the top of the description box.
        if (count == 0) {// If there are no images in the document, use the image URL stored with the article

            String[] selectionArgs = {pageUrl};
            // The lookup is keyed only on pageUrl, so it needs pageUrl to be set before the page
            // is built.
            Cursor cursor = readDb.query("freader_articles", null, "articleUrl =?", selectionArgs, null, null, null);

            String articleImgUrl = null;

            // Only the first matching row is read. With no rows, articleImgUrl stays null and
            // nothing is inserted.
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToNext();

                articleImgUrl = cursor.getString(cursor.getColumnIndex("articleImgUrl"));
            }

            cursor.close();

            if (articleImgUrl != null && !articleImgUrl.trim().equalsIgnoreCase("")) {

                // A stored URL ending in .mp4 is shown in a 320x240 video player with controls,
                // and it is skipped if the content already has a bare <video> tag.
                if (articleImgUrl.endsWith(".mp4")) {
                    if (!content.contains("<video>")) {
                        // Insert the video at the top of the description
                        String firstImage = "<div class=\"extractedContentD\">";
                        String vid = "<div class=\"extractedContentD\"><center><video width=\"320\" height=\"240\" controls><source src=\"" + articleImgUrl + "\" type=\"video/mp4\"/></video></center>";
                        // The new markup replaces the opening tag of the description box, and
                        // buildArticleHtml emits that tag once.
                        content = content.replace(firstImage, vid);
                    }
                } else {
                    // Insert the stored image at the top of the description
                    String firstImage = "<div class=\"extractedContentD\">";
                    // The stored image gets the same inline placeholder and data-echo treatment as
                    // images found in the content, so the echo script loads it when it scrolls
                    // into view.
                    String vid = "<div class=\"extractedContentD\"><img src=\"data:image/gif;base64,R0lGODlhEAAQAPIAAP///wAAAMLCwkJCQgAAAGJiYoKCgpKSkiH/C05FVFNDQVBFMi4wAwEAAAAh/hpDcmVhdGVkIHdpdGggYWpheGxvYWQuaW5mbwAh+QQJCgAAACwAAAAAEAAQAAADMwi63P4wyklrE2MIOggZnAdOmGYJRbExwroUmcG2LmDEwnHQLVsYOd2mBzkYDAdKa+dIAAAh+QQJCgAAACwAAAAAEAAQAAADNAi63P5OjCEgG4QMu7DmikRxQlFUYDEZIGBMRVsaqHwctXXf7WEYB4Ag1xjihkMZsiUkKhIAIfkECQoAAAAsAAAAABAAEAAAAzYIujIjK8pByJDMlFYvBoVjHA70GU7xSUJhmKtwHPAKzLO9HMaoKwJZ7Rf8AYPDDzKpZBqfvwQAIfkECQoAAAAsAAAAABAAEAAAAzMIumIlK8oyhpHsnFZfhYumCYUhDAQxRIdhHBGqRoKw0R8DYlJd8z0fMDgsGo/IpHI5TAAAIfkECQoAAAAsAAAAABAAEAAAAzIIunInK0rnZBTwGPNMgQwmdsNgXGJUlIWEuR5oWUIpz8pAEAMe6TwfwyYsGo/IpFKSAAAh+QQJCgAAACwAAAAAEAAQAAADMwi6IMKQORfjdOe82p4wGccc4CEuQradylesojEMBgsUc2G7sDX3lQGBMLAJibufbSlKAAAh+QQJCgAAACwAAAAAEAAQAAADMgi63P7wCRHZnFVdmgHu2nFwlWCI3WGc3TSWhUFGxTAUkGCbtgENBMJAEJsxgMLWzpEAACH5BAkKAAAALAAAAAAQABAAAAMyCLrc/jDKSatlQtScKdceCAjDII7HcQ4EMTCpyrCuUBjCYRgHVtqlAiB1YhiCnlsRkAAAOwAAAAAAAAAAAA==\" data-echo=\"" + articleImgUrl + "\"/>";
                    content = content.replace(firstImage, vid);
                }
            }
        }

        // Undoes the temporary rename that let the loop tell processed tags from unprocessed ones.
        content = content.replace("<img_modified", "<img");

        return content;
    }

    /**
     * Called from helper classes. It always sets pendingViews to null and returns null, whatever
     * map is passed in.
     */
    static HashMap resetPendingViews(InteractiveFragment fragment, HashMap map) {
        fragment.pendingViews = null;
        return null;
    }

    /**
     * Animate the layout up or down depending upon kind of view
     *
     * @param view View to slide up or down
     */
    private void slideView(View view) {
        // The web view slides down out of sight by its own height, from 0 to +height. Any other
        // view, such as the list, slides in from above, from -height to 0. Both animations last
        // 300ms and keep their end position. TopicAnimationListener takes over when the animation
        // ends.
        TranslateAnimation animate;
        if (view instanceof FreaderWebView) {
            animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        } else {
            animate = new TranslateAnimation(0, 0, -view.getHeight(), 0);
        }
        animate.setDuration(300);
        animate.setFillAfter(true);
        animate.setAnimationListener(new TopicAnimationListener(this, view));
        view.startAnimation(animate);
    }

    /**
     * Share the open article and close the action mode
     */
    static void shareArticle(InteractiveFragment fragment, ActionMode mode) {
        // Sets the intent first and then finishes the mode, so the provider already holds the
        // share text when the mode closes.
        setShareIntent(fragment);
        mode.finish();
    }

    /**
     * Hands the open article's title and link to the share action
     */
    private static void setShareIntent(InteractiveFragment fragment) {
        // The shared text is the title, a blank line, the URL, and then the localized "via" string
        // with the app name. shareProvider must already be set, or this call throws.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                fragment.articleTitle + "\n\n" + fragment.articleUrl + "\n" + fragment.getString(R.string.string_via) + " "
                        + fragment.getString(R.string.app_name));
        fragment.shareProvider.setShareIntent(intent);
    }

    /**
     * Static entry point that lets listener classes run the private slide animation.
     */
    static void animateSlide(InteractiveFragment fragment, View view) {
        fragment.slideView(view);
    }

    /**
     * Static entry point that lets listener classes show or hide the tab strip.
     */
    static void updateBarsVisible(InteractiveFragment fragment, boolean show) {
        fragment.setBarsVisible(show);
    }

    /**
     * Show or hide the tab strip at the top and scroll the list along with it
     *
     * @param show boolean to decide whether the tab strip should be shown or hidden
     */
    private void setBarsVisible(boolean show) {
        // Read before the null checks below. Worked example: a strip whose bottom edge is at 120px
        // gives -120, which is the translation that moves it fully above the screen.
        int height = -getTabStrip().getBottom();

        // Showing scrolls the list back to its first row, brings the strip back to full opacity at
        // its resting place in 100ms, and stops the refresh spinner.
        if (show) {
            if (listView != null) {
                listView.smoothScrollToPositionFromTop(0, 0, 100);
            }
            if (getTabStrip() != null) {
                getTabStrip().animate()
                        .translationY(0)
                        .alpha(1.0f)
                        .setDuration(100)
                        .setInterpolator(new DecelerateInterpolator());
            }
            swipeRefresh.setRefreshing(false);
        } else {
            if (getTabStrip() != null) {
                getTabStrip().animate()
                        .translationY(height)
                        .alpha(0.0f)
                        .setDuration(100)
                        .setInterpolator(new DecelerateInterpolator());
            }
            if (listView != null) {
                listView.smoothScrollToPositionFromTop(0, height, 100);
            }
        }
    }

    /**
     * The Spannable copy carries the app font and the plain string is passed along as well.
     * Posting to the UI thread lets worker threads call this method, but the fragment must still
     * be attached.
     */
    final void showMessage(String message) {
        SpannableString msg = new SpannableString(message);
        msg.setSpan(new FontSpan(getActivity(), AppSettings.fontRegular), 0, msg.length(), 0);
        getActivity().runOnUiThread(new ShowToastRunnable(this, msg, message));
    }

    static boolean clearShowAnimating(InteractiveFragment fragment, boolean value) {
        fragment.showAnimating = false;
        return false;
    }

    /**
     * Mark the article with the given url as read
     */
    static void markArticleRead(InteractiveFragment fragment, String url) {
        // Regular lists match on feed and article URL in freader_articles. listType 11 works on
        // freader_saved_articles and matches on the article URL alone.
        String selection = "feedUrl =? AND articleUrl =?";
        if (fragment.listType == 11) {
            selection = "articleUrl =?";
        }
        String[] selectionArgs = {fragment.feedUrl, url};
        ContentValues values = new ContentValues();
        values.put("articleRead", 1);
        // Writes lock on the shared pager object so that fragments of the same pager never write
        // at the same time. updateFavorite takes the same lock.
        synchronized (fragment.pager) {
            if (fragment.listType == 11) {
                // This branch passes a one-element argument array, to match the single placeholder
                // in its selection.
                fragment.writeDb.update("freader_saved_articles", values, selection, new String[]{url});
            } else {
                fragment.writeDb.update("freader_articles", values, selection, selectionArgs);
            }
        }
    }

    public static String encodeUrl(String url) {
        return url.replace("http://", "").replace("/", "%2F").replace("?", "%3F").replace("=", "%3D").replace("#", "%23")
                .replace("&", "%26");
    }

    static boolean clearArticleOpen(InteractiveFragment fragment, boolean value) {
        fragment.articleOpen = false;
        return false;
    }

    /**
     * Undoes padSyncBar by clearing the top padding of the sync bar.
     */
    static void resetSyncBarPadding(InteractiveFragment fragment) {
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) fragment.syncProgress.getLayoutParams());
        fragment.syncProgress.setPadding(0, 0, 0, 0);
        fragment.syncProgress.setLayoutParams(params);
    }

    static boolean clearUndoClicked(InteractiveFragment fragment, boolean value) {
        fragment.undoClicked = false;
        return false;
    }

    /**
     * Add the open article to the favorites or remove it from them
     *
     * @param add true to add, false to remove
     */
    static void updateFavorite(InteractiveFragment fragment, boolean add) {
        // In listType 11 (saved articles) the removal runs on a FavoriteRemoveRunnable thread,
        // whatever the add flag says.
        if (fragment.listType == 11) {
            new Thread(new FavoriteRemoveRunnable(fragment)).start();
        } else if (add) {
            // Adding copies the current article's row from freader_articles into
            // freader_saved_articles. If no row matches, nothing is saved and no message is shown.
            String[] selectionArgs = {fragment.feedUrl, fragment.articleUrl};
            Cursor cursor = fragment.readDb.rawQuery("SELECT * FROM freader_articles WHERE feedUrl = ? AND articleUrl = ?", selectionArgs);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContentValues values = new ContentValues();
                values.put("feedUrl", fragment.feedUrl);
                values.put("articleUrl", fragment.articleUrl);
                values.put("articleTitle", cursor.getString(cursor.getColumnIndex("articleTitle")));
                values.put("articleDesc", cursor.getString(cursor.getColumnIndex("articleDesc")));
                values.put("articlePubTime", cursor.getString(cursor.getColumnIndex("articlePubTime")));
                values.put("articleTimeStamp", System.currentTimeMillis());
                // An image already loaded in memory is stored as a base64 JPEG at quality 100.
                // Otherwise the base64 text already stored in the article row is copied.
                if (fragment.articleImage != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    fragment.articleImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    values.put("articleImg", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
                } else {
                    values.put("articleImg", cursor.getString(cursor.getColumnIndex("articleImg")));
                }
                values.put("articleImgUrl", cursor.getString(cursor.getColumnIndex("articleImgUrl")));
                values.put("articleRead", cursor.getString(cursor.getColumnIndex("articleRead")));
                synchronized (fragment.pager) {
                    // insert returns -1 on any failure, and every such failure is reported as the
                    // article already being a favorite.
                    if (fragment.writeDb.insert("freader_saved_articles", null, values) != -1) {
                        fragment.showMessage("Added to Favorites!");
                    } else {
                        fragment.showMessage("Already Exists!");
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            String[] selectionArgs = {fragment.feedUrl, fragment.articleUrl};
            Cursor cursor = fragment.readDb.rawQuery("SELECT * FROM freader_saved_articles WHERE feedUrl = ? AND articleUrl = ?", selectionArgs);
            // The delete runs only after the lookup found a saved row, and the message appears
            // when it goes through.
            if (cursor != null && cursor.getCount() > 0 && fragment.writeDb.delete("freader_saved_articles",
                    "feedUrl = ? AND articleUrl=?", new String[]{fragment.feedUrl, fragment.articleUrl}) != -1) {
                fragment.showMessage("Removed from Favorites!");
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    static boolean clearPendingFavoriteCheck(InteractiveFragment fragment, boolean value) {
        fragment.pendingFavoriteCheck = false;
        return false;
    }

    /**
     * Returns true only when the query returned a cursor with no rows. A null cursor returns
     * false.
     */
    static boolean isNotFavorite(InteractiveFragment fragment) {
        String[] selectionArgs = {fragment.feedUrl, fragment.articleUrl};
        Cursor cursor = fragment.readDb.rawQuery("SELECT * FROM freader_saved_articles WHERE feedUrl = ? AND articleUrl = ?", selectionArgs);
        boolean notFavorite = cursor != null && cursor.getCount() <= 0;
        if (cursor != null) {
            cursor.close();
        }
        return notFavorite;
    }

    /**
     * Sets the list's top padding to the tab strip height plus the padding saved from the layout.
     * For example, a 96px strip and 8px of original padding give 104px, so the first row starts
     * below the overlaying strip.
     */
    static void padListView(InteractiveFragment fragment) {
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) fragment.swipeRefresh.getLayoutParams());
        int paddingTop = fragment.getTabStrip().getHeight();
        fragment.listView.setPadding(fragment.listView.getPaddingLeft(), paddingTop + fragment.listPaddingTop,
                fragment.listView.getPaddingRight(), fragment.listView.getPaddingBottom());
        fragment.listView.setLayoutParams(params);
    }

    /**
     * The action mode of a long-pressed row: its share action sends that article
     */
    static void attachActionMode(InteractiveFragment fragment, ActionMode mode) {
        // Keeps the mode in the static field so that later clicks and lifecycle calls can finish
        // it, then loads the share provider with the current article.
        actionMode = mode;
        setShareIntent(fragment);
    }

    static void startSyncAnimation(InteractiveFragment fragment) {
        fragment.swipeRefresh.setRefreshing(true);
    }

    /**
     * The spinner runs while loading is unfinished and stops when it is finished.
     */
    static void setLoadingFinished(InteractiveFragment fragment, boolean finished) {
        fragment.swipeRefresh.setRefreshing(!finished);
    }

    final View getEmptyView() {
        return favoritesEmptyImage;
    }

    @Override
    public final View getContentView() {
        return listView;
    }

    /**
     * Needs an attached activity to reach the PowerManager service.
     */
    static boolean isScreenOn(InteractiveFragment fragment) {
        return ((PowerManager) fragment.getActivity().getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    @Override
    public final ProgressBar getProgressBar() {
        return webProgress;
    }

    @Override
    public final void setBackSteps(int steps) {
        this.backSteps = steps;
    }

    /**
     * Starts a fresh ArticleLoadTask with a true parameter on the thread pool, so it can run
     * alongside other tasks. The task is registered in loadTasks so back navigation can cancel it,
     * and fetchDone is cleared for it to set again.
     */
    public final void startLoad(MenuItem item) {
        this.menuItem = item;
        fetchDone = false;
        ArticleLoadTask articleLoadTask = new ArticleLoadTask(this, true);
        loadTasks.add(articleLoadTask);
        articleLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{true});
    }

    @Override
    public final void setViewVisible(final View view, final boolean pageFinished) {
        // Runs only when no show animation is in progress and the view is not already visible. The
        // map is recreated here, so it is always empty when its size is checked below.
        if (!showAnimating && (view.getVisibility() != View.VISIBLE)) {
            pendingViews = new HashMap<View, Boolean>();
            pendingViews.clear();
            // Slides the view up from one view-height below into place over 300ms on a white
            // background. AdShowAnimationListener receives the pageFinished flag.
            TranslateAnimation animateUp = new TranslateAnimation(0, 0, view.getHeight(), 0);
            animateUp.setDuration(300);
            animateUp.setFillAfter(true);
            view.setBackgroundColor(Color.WHITE);
            animateUp.setAnimationListener(new AdShowAnimationListener(this, view, pageFinished));

            if (!showAnimating) {
                // With no hide animation running, the show starts at once and clears
                // hideAnimating. While a hide animation runs, the view is queued in pendingViews
                // instead.
                if (!hideAnimating || (pendingViews.size() > 0)) {
                    showAnimating = true;
                    hideAnimating = false;
                    view.startAnimation(animateUp);
                } else {
                    pendingViews.put(view, pageFinished);
                }
            }
        }
    }

    public final void setExternalLink(boolean externalLink, String externalUrl) {
        this.externalLink = externalLink;
        this.externalUrl = externalUrl;
    }

    @Override
    public final TextView getProgressText() {
        return webProgressText;
    }

    @Override
    public final Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public final View getPlaceholderView() {
        return listView;
    }

    @Override
    public final ViewGroup getContentContainer() {
        return ((FreaderTopic) getActivity()).getDrawerLayout();
    }

    @Override
    public final int getBackSteps() {
        return backSteps;
    }

    @Override
    public final ProgressBar getLoadingBar() {
        return syncProgress;
    }

    @Override
    public final FreaderWebViewClient getWebViewClient() {
        return webViewClient;
    }

    @Override
    public final void hideViewWithAnimation(final View view) {
        // Skipped while a hide animation is running or once the view is GONE. The ad is destroyed
        // before the view moves.
        if (!hideAnimating && (view.getVisibility() != View.GONE)) {
            destroyAd();
            // Moves the view up by its own height over 300ms and keeps the end position. Setting
            // hideAnimating also clears showAnimating, so only one of the two flags is set at a
            // time.
            TranslateAnimation animateDown = new TranslateAnimation(0, 0, 0, -view.getHeight());
            animateDown.setDuration(300);
            animateDown.setFillAfter(true);
            animateDown.setAnimationListener(new WebViewHideAnimationListener(this, view));
            if (!hideAnimating) {
                hideAnimating = true;
                showAnimating = false;
                view.startAnimation(animateDown);
            }
        }
    }

    @Override
    public final ImageView getOfflineIcon() {
        return noNetworkImage;
    }

    @Override
    public final TextView getOfflineMessage() {
        return noNetworkText;
    }

    @Override
    public final WebView getWebView() {
        return webView;
    }

    @Override
    public final String getTitle() {
        return pageTitle;
    }

    @Override
    public final String getLink() {
        return pageUrl;
    }

    /**
     * Returns true when this fragment used the back press. The full-screen custom view from the
     * chrome client is closed first. Otherwise the fragment either cancels all loads or reverses
     * the article view, and it returns false when the list or an empty or error state is showing,
     * so the caller handles back itself.
     */
    public final boolean handleBackPressed() {
        webLoading = false;
        articleOpen = true;
        boolean handled = false;

        // Stops a background worker that may still be running for the article being left.
        if ((workerThread != null) && (workerThread.isAlive())) {
            workerThread.interrupt();
            workerThread = null;
        }

        if (customView != null) {
            chromeClient.onHideCustomView();
            handled = true;
        } else {

            // The three clauses reduce to this: the list is visible, or the initial progress bar
            // is visible while both the web progress bar and the web view are gone. For example,
            // list GONE, initial progress VISIBLE, web view GONE means loading is still under way
            // and every task is cancelled. List GONE with the web view VISIBLE takes the else
            // branch instead.
            if (((listView.getVisibility() == View.VISIBLE) || (interProgress.getVisibility() == View.VISIBLE)) &&
                    ((listView.getVisibility() == View.VISIBLE) || (webProgress.getVisibility() == View.GONE)) &&
                    ((listView.getVisibility() == View.VISIBLE) || (webView.getVisibility() == View.GONE))) {
                // Cancels the tasks of every instance, because loadTasks is static, and then
                // empties the list.
                for (ArticleLoadTask articleLoadTask : loadTasks) {
                    articleLoadTask.cancel(true);
                }
                loadTasks.clear();
            } else {
                if (interProgress.getVisibility() != View.GONE) {
                    interProgress.setVisibility(View.GONE);
                }
                if (initialSyncText.getVisibility() != View.GONE) {
                    initialSyncText.setVisibility(View.GONE);
                }
                if (webProgress.getVisibility() != View.GONE) {
                    webProgress.setVisibility(View.GONE);
                    webProgressText.setVisibility(View.GONE);
                }

                webView.disableZoomControls();

                // An open article slides the web view down. An empty or error screen leaves the
                // back press unhandled. Otherwise the list slides back in from above.
                if (webView.getVisibility() == View.VISIBLE) {
                    slideView(webView);
                    handled = true;
                } else if ((favoritesEmptyImage.getVisibility() == View.VISIBLE) || (rssErrorImage.getVisibility() == View.VISIBLE)) {
                    handled = false;
                } else {
                    slideView(listView);
                    handled = true;
                }

                // The sync bar comes back below the tab strip only when a sync is still flagged as
                // showing.
                if (showSyncBar) {
                    padSyncBar();
                    syncProgress.setVisibility(View.VISIBLE);
                } else {
                    syncProgress.setVisibility(View.GONE);
                }

                if (webProgress.getVisibility() != View.GONE) {
                    webProgress.setVisibility(View.GONE);
                    webProgressText.setVisibility(View.GONE);
                }
                // Re-runs the resume steps directly: restoring the tab strip, finishing any action
                // mode, reloading when needsReload is set, and refreshing the menu.
                onResume();
            }

            if (webView != null) {
                webView.disableZoomControls();
            }
            if (noNetworkImage.getVisibility() != View.GONE) {
                noNetworkImage.setVisibility(View.GONE);
            }
            if (noNetworkText.getVisibility() != View.GONE) {
                noNetworkText.setVisibility(View.GONE);
            }

            getActivity().invalidateOptionsMenu();
        }

        return handled;
    }

    /**
     * adView must have been found by onCreateView before this is called.
     */
    public final void destroyAd() {
        adView.destroy();
        adView.setVisibility(View.GONE);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }

        // feed is set only by newInstance. A fragment created without it finishes its activity.
        if (feed == null) {
            getActivity().finish();
        } else {
            this.feedUrl = this.feed.getUrl();

            SpannableString title = new SpannableString(feed.getTitle());
            title.setSpan(new FontSpan(getActivity(), AppSettings.fontRegular), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (AppSettings.useAppFont) {
                getActivity().getActionBar().setTitle(title);
            } else {
                getActivity().setTitle(feed.getTitle());
            }

            getActivity().getActionBar().setLogo(feed.getIcon());
            // The icon's colour string from FreaderTopic.iconColors gets an alpha prefix: FF makes
            // the action bar opaque, and BB (187 of 255) leaves the tab strip partly see-through.
            // The lookup must return six hex digits, or parseColor throws.
            getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF" + FreaderTopic.iconColors.get(feed.getIcon()))));
            getTabStrip().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#BB" + FreaderTopic.iconColors.get(feed.getIcon()))));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.interactive_fragment, container, false);

        if (feed == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            // When the view is created again, the references to the previous view hierarchy are
            // dropped and their drawing caches freed before the new views are looked up.
            if (cabCallback != null) {
                cabCallback = null;
            }
            cabCallback = new CabCallback(this);

            if (listView != null) {
                listView.destroyDrawingCache();
                listView = null;
            }
            listView = (ListView) view.findViewById(R.id.entries_listview);
            // The layout's top padding is saved before any code adds the tab strip height to it.
            listPaddingTop = listView.getPaddingTop();
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(new TopicItemLongClickListener(this));
            listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            listView.setVisibility(View.GONE);

            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefreshContainer);
            swipeRefresh.setOnRefreshListener(new TopicRefreshListener(this));
            swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            // Pull-to-refresh stays disabled until other code turns it on.
            swipeRefresh.setEnabled(false);

            if (interProgress != null) {
                interProgress.destroyDrawingCache();
                interProgress = null;
            }
            interProgress = (ProgressBar) view.findViewById(R.id.interFragProgBar);
            interProgress.setVisibility(View.GONE);

            if (syncProgress != null) {
                syncProgress.destroyDrawingCache();
                syncProgress = null;
            }
            syncProgress = (ProgressBar) view.findViewById(R.id.syncProgressBar);
            syncProgress.setVisibility(View.GONE);

            if (webProgress != null) {
                webProgress.destroyDrawingCache();
                webProgress = null;
            }
            webProgress = (ProgressBar) view.findViewById(R.id.interFragWebProgBar);
            webProgress.setVisibility(View.GONE);

            webProgressText = (TextView) view.findViewById(R.id.webViewProgressText);
            if (AppSettings.useAppFont) {
                webProgressText.setTypeface(typeface);
            }
            webProgressText.setVisibility(View.GONE);

            noNetworkImage = (ImageView) view.findViewById(R.id.no_network_image_view);
            noNetworkImage.setVisibility(View.GONE);

            noNetworkText = (TextView) view.findViewById(R.id.no_network_text_view);
            if (AppSettings.useAppFont) {
                noNetworkText.setTypeface(typeface);
            }
            noNetworkText.setVisibility(View.GONE);

            initialSyncText = (TextView) view.findViewById(R.id.initial_sync_text_view);
            if (AppSettings.useAppFont) {
                initialSyncText.setTypeface(typeface);
            }
            initialSyncText.setVisibility(View.GONE);

            // The old WebView is destroyed before the new one is bound, so its resources are
            // released.
            if (webView != null) {
                webView.destroy();
                webView = null;
                chromeClient = null;
            }
            webView = (FreaderWebView) view.findViewById(R.id.interactiveWebBrowser);
            webViewClient = new FreaderWebViewClient(this);

            webView.setWebViewClient(webViewClient);

            chromeClient = new FreaderChromeClient(this);
            webView.setWebChromeClient(chromeClient);
            webView.setDownloadListener(new FreaderDownloadListener(this));
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setVisibility(View.GONE);

            rssErrorImage = (ImageView) view.findViewById(R.id.rss_feed_error_image_view);
            rssErrorImage.setVisibility(View.GONE);
            rssErrorImage.setOnClickListener(new TopicRetryClickListener(this));

            rssErrorText = (TextView) view.findViewById(R.id.rss_feed_error_text_view);
            if (AppSettings.useAppFont) {
                rssErrorText.setTypeface(typeface);
            }
            rssErrorText.setVisibility(View.GONE);

            favoritesEmptyImage = (ImageView) view.findViewById(R.id.empty_favorites_image_view);
            favoritesEmptyImage.setVisibility(View.GONE);

            favoritesEmptyText = (TextView) view.findViewById(R.id.empty_favorites_text_view);
            if (AppSettings.useAppFont) {
                favoritesEmptyText.setTypeface(typeface);
            }
            favoritesEmptyText.setVisibility(View.GONE);

            undoBar = new FavoriteUndoNotificationBar((View) view.findViewById(R.id.favoriteUndoNotificationBar), this);

            adView = (AdView) view.findViewById(R.id.bannerAdView);
            adView.setVisibility(View.GONE);

            // The page-change listener is set on the shared pager, so the most recently created
            // fragment's listener replaces any earlier one.
            if (pager != null) {
                pager.setOnPageChangeListener(new TopicPageChangeListener(this));
            }

            // The first load starts as soon as the views exist, with null parameters, and is
            // remembered as refreshTask so onPause can cancel it.
            refreshTask = new ArticleLoadTask(this, false);
            loadTasks.add(refreshTask);
            refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        // Drops view references and destroys the WebView when the fragment leaves its activity.
        // Fields that are not cleared here, such as adView and swipeRefresh, keep the old views
        // until onCreateView replaces them.
        cabCallback = null;
        listView = null;
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        interProgress = null;
        webProgress = null;
        webProgressText = null;
        rssErrorText = null;
        rssErrorImage = null;
        favoritesEmptyImage = null;
        favoritesEmptyText = null;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Hides the soft keyboard before the list animates away.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        if (actionMode != null) {
            actionMode.finish();
            listView.clearChoices();
        }

        TextView titleText = (TextView) view.findViewById(R.id.topic_title);
        // The article URL travels in the row title's content description.
        String url = titleText.getContentDescription().toString();
        if (null != url) {
            articleOpen = false;
            webView.setBackgroundColor(Color.TRANSPARENT);
            View hiddenView = listView;
            int top = getTabStrip().getHeight();

            TranslateAnimation animate;
            // The list moves up by the strip height plus its own height, for example 96 + 1500 =
            // 1596px, so it leaves the screen completely. TopicHideAnimationListener receives the
            // URL for use when the list is gone.
            animate = new TranslateAnimation(0, 0, 0, -(top + listView.getHeight()));
            animate.setDuration(300);
            animate.setFillAfter(true);
            ((FreaderViewPager) pager).setSwipeEnabled(false);
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(false);
            getTabStrip().setVisibility(View.GONE);
            ((FreaderTopic) getActivity()).getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            ((FreaderTopic) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
            animate.setAnimationListener(new TopicHideAnimationListener(this, hiddenView, url));
            hiddenView.startAnimation(animate);
        }
        listView.setItemChecked(i, false);

        // Mark item as read
        entryAdapter.getEntries().get(i).setRead(true);
        entryAdapter.notifyDataSetChanged();

        // The article is loaded on a separate thread while the list animation runs on the UI
        // thread.
        new Thread(new TopicLoadRunnable(this, url)).start();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // A strip left partly faded by scrolling is fully restored before the fragment pauses.
        if (getTabStrip().getAlpha() < 1) {
            setBarsVisible(true);
        }

        getActivity().invalidateOptionsMenu();

        if (actionMode != null) {
            actionMode.finish();
            if (listView != null) {
                listView.clearChoices();
            }
        }

        // cancel returns false when a task has already finished or was already cancelled. A task
        // is removed from loadTasks only when the call actually cancels it.
        if (refreshTask != null) {
            if (refreshTask.cancel(true)) {
                loadTasks.remove(refreshTask);
            }
        }
        if (currentTask != null) {
            if (currentTask.cancel(true)) {
                loadTasks.remove(currentTask);
                currentTask = null;
            }
        }

        if (adView != null) {
            adView.pause();
        }

    }

    @Override
    public final void onResume() {
        super.onResume();

        if (getTabStrip().getAlpha() < 1) {
            setBarsVisible(true);
        }

        if (actionMode != null) {
            actionMode.finish();
            if (listView != null) {
                listView.clearChoices();
            }
        }

        // When the web view is showing and its progress text reads 100, a sync bar that is still
        // visible is hidden.
        if ((webView.getVisibility() == View.VISIBLE) && (syncProgress.getVisibility() == View.VISIBLE) && (webProgressText.getText().equals("100"))) {
            syncProgress.setVisibility(View.GONE);
        }

        // Another part of the fragment sets needsReload. The flag triggers one fresh load and is
        // then cleared.
        if (needsReload) {
            new ArticleLoadTask(this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
            needsReload = false;
        }

        getActivity().invalidateOptionsMenu();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onUndoClicked() {
        // notify needs the adapter's monitor, so the flag is set and one thread waiting on
        // entryAdapter is woken under the same lock.
        synchronized (entryAdapter) {
            undoClicked = true;
            entryAdapter.notify();
        }
    }

    /**
     * Sets refreshAll for the task to read, then starts a load with no menu item.
     */
    public final void reloadArticles() {
        refreshAll = true;
        startLoad(null);
    }

    public final boolean isExternalLink() {
        return externalLink;
    }

    @Override
    public final void setCustomView(View cView) {
        customView = cView;
    }

    /**
     * Requires the host to be a FreaderTopic and the fragment to be attached. Otherwise the cast
     * or the call fails.
     */
    final FreaderPagerTabStrip getTabStrip() {
        return ((FreaderTopic) getActivity()).tabStrip;
    }

    /**
     * Pushes the sync bar down by the tab strip height so it shows below the overlaying strip.
     * resetSyncBarPadding undoes this.
     */
    final void padSyncBar() {
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) syncProgress.getLayoutParams());
        int paddingTop = getTabStrip().getHeight();
        syncProgress.setPadding(0, paddingTop, 0, 0);
        syncProgress.setLayoutParams(params);
    }
}
