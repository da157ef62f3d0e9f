/*
 * Shows an article inside the app, either as a live web page or as an HTML page generated from
 * extracted article data. onCreate colours the window and toolbar from the "logo" extra. It wires
 * the web view to the custom web-view client, chrome client, download listener and scroll
 * callback, then starts a loader thread for the "url" extra. Those helpers call back through the
 * WebViewHost methods here to reach the progress, offline and content views, to set pending back
 * steps and to slide views in or out. The static helpers take the activity as their first argument
 * and work on its fields. Scrolling hides or reveals the toolbar, and leaving destroys the ad and
 * blanks the page.
 */
package com.dordalix.app.freader.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebBackForwardList;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.fragments.InteractiveFragment;
import com.dordalix.app.freader.helper.Article;
import com.dordalix.app.freader.helper.FontSpan;
import com.dordalix.app.freader.helper.FreaderDatabaseHelper;
import com.dordalix.app.freader.util.FreaderChromeClient;
import com.dordalix.app.freader.util.FreaderWebView;
import com.dordalix.app.freader.util.FreaderWebViewClient;
import com.dordalix.app.freader.util.ScrollListener;
import com.dordalix.app.freader.util.WebViewHost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.List;

public class FreaderWebBrowser extends AppCompatActivity implements ScrollListener, WebViewHost
{
    /**
     * Banner that onCreate sets to GONE; it is paused and resumed with the activity and destroyed
     * by destroyAdView before a view is hidden or the activity closes.
     */
    AdView adView;
    AdRequest adRequest;
    /**
     * Guard flags so that only one slide animation runs at a time: hideViewWithAnimation sets this
     * true and showingInProgress false, and setViewVisible does the reverse.
     */
    boolean hidingInProgress;
    FreaderWebView webView;
    private FreaderChromeClient chromeClient;
    FreaderWebViewClient webViewClient;
    ProgressBar progressBar;
    TextView progressText;
    ProgressBar horizontalProgressBar;
    ImageView noNetworkImage;
    private TextView noNetworkText;
    private Toolbar toolbar;
    private View toolbarShadow;
    /**
     * pageTitle and pageUrl stand in for the web view's own title and URL when it shows a data:
     * page, and pageUrl is the key processImages looks up in freader_articles.
     */
    String pageTitle;
    String pageUrl;
    /**
     * Number of history entries a back action steps over at once; it is set through setBackSteps
     * and reset to 0 after it is used.
     */
    private int pendingBackSteps;
    /**
     * Non-null while the chrome client shows a custom view; back then hides that view instead of
     * navigating.
     */
    private View customView;
    private FreaderDatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    boolean showingInProgress;
    /**
     * Holds a view and its pageFinished flag when a show request arrives while a hide animation is
     * still running.
     */
    HashMap<View, Boolean> pendingViews;
    private Thread loaderThread;
    private Typeface regularTypeface = FontSpan.typefaceCache.get(AppSettings.fontRegular);
    String proxyUrlPrefix = "http://ftr.fivefilters.org/makefulltextfeed.php?url=";
    /**
     * Set only by the toolbar home button, so that onBackPressed closes the activity even when the
     * page has history.
     */
    private boolean navigatingHome = false;
    /**
     * Scroll offset from the previous onScrolled call; comparing against it gives the scroll
     * direction.
     */
    private int lastScrollY = 0;

    public FreaderWebBrowser()
    {
        // Only looks up the bold font's cache entry; the returned typeface is not kept.
        FontSpan.typefaceCache.get(AppSettings.fontBold);
    }

    // Builds the HTML page shown for the extracted article content
    static String buildExtractedPage(FreaderWebBrowser browser, List<Article> list, String articleUrl)
    {
        TypedArray styledAttributes = browser.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        styledAttributes.getDimension(0, 0.0F);
        styledAttributes.recycle();
        // 16 px text on screens at or below 160 dpi and 14 px on denser ones; for example,
        // densityDpi 320 gives 14.
        int fontSize = browser != null && browser.getResources().getDisplayMetrics().densityDpi <= 160 ? 16 : 14;
        String disclaimer = browser != null ? browser.getResources().getString(R.string.extracted_content_disclaimer) : "";
        // The original-link box gets a 54 px bottom margin when ads are shown and 4 px otherwise.
        int linkMarginBottom = AppSettings.showAds ? 54 : 4;
        // The article address is HTML-encoded and wrapped in double quotes so it can be used
        // directly as the href value of both the title card and the original-link card; a null
        // address becomes the text "null".
        String articleHref = "\"" + TextUtils.htmlEncode(String.valueOf(articleUrl)) + "\"";
        // browser must be non-null because its theme is read first, and list must be non-empty
        // because only element 0 is used. Its title and description are inserted as raw HTML. The
        // head adds the web-font stylesheet unless disableWebFonts is set, plus the lazy-load
        // script and the card styles. The result passes through InteractiveFragment.cleanPage and
        // then processImages.
        return browser.processImages(InteractiveFragment.cleanPage(new StringBuilder("<head>\n<meta name=\"viewport\" content=\"width=device-width\", \"target-densitydpi=device-dpi\">\n<meta charset=\"UTF-8\">\n")
                .append(!AppSettings.disableWebFonts
                ? "<link rel=\"stylesheet\" type=\"text/css\" href=\"http://fonts.googleapis.com/css?family=Lato\">\n"
                : "\n").append(InteractiveFragment.lazyLoadScript())
                .append("\n<style> html{ color: #333333; font: 100%/1.5 Lato, Open Sans, Avenir, Helvetica Neue, Helvetica, Arial, sans-serif; -webkit-font-smoothing: antialiased; -webkit-text-size-adjust: 100%; -ms-text-size-adjust: 100%; }</style>\n")
                .append("<style> *{ font-size: ").append(fontSize)
                .append("px !important;}</style>\n<style> .originalLink{ font-size: 10px !important; padding: 5px 5px; background-color: white; box-shadow: 3px 3px 3px #888888; border-radius: 2px; margin-bottom:")
                .append(linkMarginBottom)
                .append("px}</style>\n<style> .originalLinkP{ font-size: 10px !important; margin: 0px; background-color: white;}</style>\n")
                .append("<style> .originalLinkU{ font-size: 10px !important;}</style>\n<style> img{ width: auto; height: auto; max-width: 100%;}</style>\n")
                .append("<style> iFrame{ width: auto; height: auto; max-width: 100%;}</style>\n<style> a{ width: 100%; text-decoration: none;}</style>\n")
                .append("<style> p{ width: auto !important; word-wrap: break-word !important;}</style>\n<style> table\t{ table-layout:fixed !important; width:90% !important; }</style>\n")
                .append("<style> .extractedContentT{padding: 5px 5px; background-color: white; box-shadow: 3px 3px 3px #888888; border-radius: 2px;  margin-bottom: 6px; margin-top:60")
                .append("px}</style>\n<style> .extractedContentD{padding: 5px 5px; background-color: white; box-shadow: 3px 3px 3px #888888; border-radius: 2px;  margin-bottom: 6px}</style>\n")
                .append("</head>\n<body bgcolor=\"#CCCCCC\" style=\"margin-top: 3px; margin-bottom: 6px\">\n")
                .append("<b><a href=").append(articleHref)
                .append(" style=\"color:black\"><div class=\"extractedContentT\" align=\"justify\">")
                .append(list.get(0).getTitle())
                .append("</div></a></b><div class=\"extractedContentD\">")
                .append(list.get(0).getDescription()).append("</div><hr>\n")
                .append("<b><div class=\"originalLink\" align=\"justify\"><a href=").append(articleHref)
                .append(" style=\"color:#333\"><p class=\"originalLinkP\">").append(disclaimer).append("</p></a></div></b>")
                .toString()));
    }

    /**
     * Every img tag gets a fixed inline-GIF src, and its real address moves into a data-echo
     * attribute. If no counted image is found, the image or video stored for pageUrl in
     * freader_articles is inserted at the top of the description card.
     */
    private String processImages(String htmlString)
    {
        boolean localImageFound = false;
        String imageUrl = null;

        int freaderImagesProcessed = 0;
        // The loop ends because each pass renames the first remaining "<img " to "<img_modified",
        // so contains() eventually fails; the names are restored after the loop.
        while(htmlString.contains("<img "))
        {
            String tempString = htmlString.substring(htmlString.indexOf("<img "));
            String imageTag = tempString.substring(0, tempString.indexOf(">") + 1);
            // The offset 6 skips " src=" (five characters) plus the opening quote, so for <img
            // src="a.png"> afterSrc becomes a.png"> and the quote at index 5 gives sourceUrl
            // a.png.
            String afterSrc = imageTag.substring(imageTag.indexOf(" src=") + 6);
            int quoteIndex = afterSrc.indexOf("\"");
            if(quoteIndex == -1)
            {
                // With no quote at all the source stays as it is and the image loads directly.
                quoteIndex = Math.max(afterSrc.indexOf("'"), 0);
            }
            String sourceUrl = afterSrc.substring(0, quoteIndex);

            // Opening of the replacement attribute: a fixed inline GIF as src, left open after
            // data-echo=" so the real address can be appended and the quote closed.
            String dataUrl = "src=\"data:image/gif;base64,R0lGODlhEAAQAPIAAP///wAAAMLCwkJCQgAAAGJiYoKCgpKSkiH/C05FVFNDQVBFMi4wAwEAAAAh/hpDcmVhdGVkIHdpdGggYWpheGxvYWQuaW5mbwAh+QQJCgAAACwAAAAAEAAQAAADMwi63P4wyklrE2MIOggZnAdOmGYJRbExwroUmcG2LmDEwnHQLVsYOd2mBzkYDAdKa+dIAAAh+QQJCgAAACwAAAAAEAAQAAADNAi63P5OjCEgG4QMu7DmikRxQlFUYDEZIGBMRVsaqHwctXXf7WEYB4Ag1xjihkMZsiUkKhIAIfkECQoAAAAsAAAAABAAEAAAAzYIujIjK8pByJDMlFYvBoVjHA70GU7xSUJhmKtwHPAKzLO9HMaoKwJZ7Rf8AYPDDzKpZBqfvwQAIfkECQoAAAAsAAAAABAAEAAAAzMIumIlK8oyhpHsnFZfhYumCYUhDAQxRIdhHBGqRoKw0R8DYlJd8z0fMDgsGo/IpHI5TAAAIfkECQoAAAAsAAAAABAAEAAAAzIIunInK0rnZBTwGPNMgQwmdsNgXGJUlIWEuR5oWUIpz8pAEAMe6TwfwyYsGo/IpFKSAAAh+QQJCgAAACwAAAAAEAAQAAADMwi6IMKQORfjdOe82p4wGccc4CEuQradylesojEMBgsUc2G7sDX3lQGBMLAJibufbSlKAAAh+QQJCgAAACwAAAAAEAAQAAADMgi63P7wCRHZnFVdmgHu2nFwlWCI3WGc3TSWhUFGxTAUkGCbtgENBMJAEJsxgMLWzpEAACH5BAkKAAAALAAAAAAQABAAAAMyCLrc/jDKSatlQtScKdceCAjDII7HcQ4EMTCpyrCuUBjCYRgHVtqlAiB1YhiCnlsRkAAAOwAAAAAAAAAAAA==\" data-echo=\"";

            dataUrl = dataUrl+sourceUrl+"\"";

            // Renaming the tag keeps the next pass of the loop from finding this tag again.
            String imageTagModified = imageTag.replace("<img", "<img_modified");

            // Both double-quoted and single-quoted src attributes are replaced; an unquoted src
            // matches neither and keeps its address, and only the tag name changes.
            String finalImageTag = imageTagModified.replace("src=\"" + sourceUrl + "\"", dataUrl);
            finalImageTag = finalImageTag.replace("src='" + sourceUrl + "'", dataUrl);

            // String.replace changes every identical copy of this tag in one pass, so repeated
            // tags are handled together.
            htmlString = htmlString.replace(imageTag, finalImageTag);
            // Addresses ending in clear.gif or mf.gif are rewritten but not counted, so a page
            // that has only those still receives the stored article image.
            if((!sourceUrl.endsWith("clear.gif")) && (!sourceUrl.endsWith("mf.gif")))
            {
                freaderImagesProcessed ++;
            }
        }

        if(freaderImagesProcessed == 0)
        {
            //add image at top from DB
            String[] columns = null; //retrieve all columns
            String whereclause = "articleUrl =?";
            String[] whereargs = new String[]{pageUrl};

            // Looks up the row whose articleUrl equals pageUrl; only the first matching row is
            // read.
            Cursor cursor = database.query("freader_articles", columns, whereclause, whereargs, null, null, null);

            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToNext();
                String articleImageUrl = cursor.getString(cursor.getColumnIndex("articleImgUrl"));
                // A null or blank articleImgUrl counts as no stored image, and the page is left
                // without one.
                if (articleImageUrl != null && !articleImageUrl.trim().equalsIgnoreCase(""))
                {
                    imageUrl = articleImageUrl;
                    localImageFound = true;
                }
            }
            cursor.close();

            if(localImageFound)
            {
                // A stored address ending in .mp4 becomes a video element. It is skipped only when
                // the page already contains the exact text "<video>", so a video tag that has
                // attributes does not block the insert.
                if(imageUrl.endsWith(".mp4"))
                {
                    if(!htmlString.contains("<video>"))
                    {
                        // The encoded address goes at the start of the description card, above the
                        // description text.
                        htmlString = htmlString.replace("<div class=\"extractedContentD\">", "<div class=\"extractedContentD\"><center><video width=\"320\" height=\"240\" controls><source src=\"" + TextUtils.htmlEncode(imageUrl) + "\" type=\"video/mp4\"/></video></center>");
                    }
                }
                else
                {
                    String dataUrl = "src=\"data:image/gif;base64,R0lGODlhEAAQAPIAAP///wAAAMLCwkJCQgAAAGJiYoKCgpKSkiH/C05FVFNDQVBFMi4wAwEAAAAh/hpDcmVhdGVkIHdpdGggYWpheGxvYWQuaW5mbwAh+QQJCgAAACwAAAAAEAAQAAADMwi63P4wyklrE2MIOggZnAdOmGYJRbExwroUmcG2LmDEwnHQLVsYOd2mBzkYDAdKa+dIAAAh+QQJCgAAACwAAAAAEAAQAAADNAi63P5OjCEgG4QMu7DmikRxQlFUYDEZIGBMRVsaqHwctXXf7WEYB4Ag1xjihkMZsiUkKhIAIfkECQoAAAAsAAAAABAAEAAAAzYIujIjK8pByJDMlFYvBoVjHA70GU7xSUJhmKtwHPAKzLO9HMaoKwJZ7Rf8AYPDDzKpZBqfvwQAIfkECQoAAAAsAAAAABAAEAAAAzMIumIlK8oyhpHsnFZfhYumCYUhDAQxRIdhHBGqRoKw0R8DYlJd8z0fMDgsGo/IpHI5TAAAIfkECQoAAAAsAAAAABAAEAAAAzIIunInK0rnZBTwGPNMgQwmdsNgXGJUlIWEuR5oWUIpz8pAEAMe6TwfwyYsGo/IpFKSAAAh+QQJCgAAACwAAAAAEAAQAAADMwi6IMKQORfjdOe82p4wGccc4CEuQradylesojEMBgsUc2G7sDX3lQGBMLAJibufbSlKAAAh+QQJCgAAACwAAAAAEAAQAAADMgi63P7wCRHZnFVdmgHu2nFwlWCI3WGc3TSWhUFGxTAUkGCbtgENBMJAEJsxgMLWzpEAACH5BAkKAAAALAAAAAAQABAAAAMyCLrc/jDKSatlQtScKdceCAjDII7HcQ4EMTCpyrCuUBjCYRgHVtqlAiB1YhiCnlsRkAAAOwAAAAAAAAAAAA==\" data-echo=\"";

                    // imageUrl now holds the whole attribute string: the placeholder src plus the
                    // encoded real address in data-echo.
                    imageUrl = dataUrl+TextUtils.htmlEncode(imageUrl)+"\"";

                    // The inserted tag is written as "<img " after the loop has finished, so it is
                    // not rewritten a second time.
                    htmlString = htmlString.replace("<div class=\"extractedContentD\">", "<div class=\"extractedContentD\"><img "+imageUrl+"/>");
                }
            }
        }
        // Restores the real tag name on every tag the loop renamed.
        htmlString = htmlString.replace("<img_modified", "<img");
        return htmlString;
    }

    static HashMap resetPendingViews(FreaderWebBrowser browser, HashMap views)
    {
        // Sets pendingViews to null and returns null; the map argument plays no part.
        browser.pendingViews = null;
        return null;
    }

    static boolean resetShowingInProgress(FreaderWebBrowser browser, boolean showing)
    {
        // Always sets showingInProgress to false and returns false, whatever is passed as showing.
        browser.showingInProgress = false;
        return false;
    }

    static String encodeUrl(FreaderWebBrowser browser, String url)
    {
        return url.replace("http://", "").replace("/", "%2F").replace("?", "%3F").replace("=", "%3D").replace("#", "%23")
                .replace("&", "%26");
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Full screen is applied only when the setting is on and the SDK is above
        // AppSettings.fullscreenMinSdk.
        if (AppSettings.applyFullScreen && Build.VERSION.SDK_INT > AppSettings.fullscreenMinSdk)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.activity_freader_web_browser);

        toolbar = (Toolbar) findViewById(R.id.browser_toolbar);
        toolbarShadow = findViewById(R.id.browser_toolbar_shadow);

        // The logo id, which defaults to R.drawable.myfeeds, must be a key in
        // FreaderTopic.iconColors. Its hex colour gets alpha 88 for the action bar and FF for the
        // offline text. With alpha BB and composited over black, it colours the status and
        // navigation bars.
        int logo = this.getIntent().getIntExtra("logo", R.drawable.myfeeds);
        String webTitle = this.getIntent().getStringExtra("title");

        int translucentAppColor = Color.parseColor("#88"+FreaderTopic.iconColors.get(logo));
        int appColor = Color.parseColor("#FF"+FreaderTopic.iconColors.get(logo));
        int translucentBlackAppColor = ColorUtils.compositeColors(Color.parseColor("#BB"+FreaderTopic.iconColors.get(logo)), Color.BLACK);
        // Status and navigation bar colours can only be set from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.setStatusBarColor(translucentBlackAppColor);
            window.setNavigationBarColor(translucentBlackAppColor);
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_clear_white);
            // With useAppFont on, the title gets a FontSpan over its full length; otherwise the
            // plain string is used.
            if (AppSettings.useAppFont)
            {
                SpannableString styledTitle=  new SpannableString(webTitle);
                styledTitle.setSpan(new FontSpan(this, AppSettings.fontRegular), 0, styledTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                actionBar.setTitle(styledTitle);
            }
            else
            {
                actionBar.setTitle(webTitle);
            }
            actionBar.setBackgroundDrawable(new ColorDrawable(translucentAppColor));
            actionBar.show();
        }

        databaseHelper = FreaderDatabaseHelper.getInstance(this);
        // The readable database kept here is the one processImages queries.
        database = databaseHelper.getReadableDatabase();
        databaseHelper.getWritableDatabase();

        webView = (FreaderWebView) findViewById(R.id.freaderWebBrowser);
        progressBar = (ProgressBar) findViewById(R.id.freaderBrowserProgBar);
        progressText = (TextView) findViewById(R.id.freaderBrowserProgressText);
        horizontalProgressBar = (ProgressBar) findViewById(R.id.freaderBrowserHorizontalProgressBar);
        horizontalProgressBar.setVisibility(View.GONE);

        noNetworkImage = (ImageView) findViewById(R.id.no_network_image_view);
        noNetworkImage.setVisibility(View.GONE);
        noNetworkText = (TextView) findViewById(R.id.no_network_text_view);
        if (AppSettings.useAppFont)
        {
            noNetworkText.setTypeface(regularTypeface);
            progressText.setTypeface(regularTypeface);
        }
        noNetworkText.setTextColor(appColor);
        noNetworkText.setVisibility(View.GONE);

        webViewClient = new FreaderWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        chromeClient = new FreaderChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new FreaderDownloadListener(this));
        webView.setOnScrollChangedCallback(this);
        adView = (AdView) findViewById(R.id.bannerAdViewFreaderBrowser);
        adView.setVisibility(View.GONE);
        // The web view starts INVISIBLE, and onPrepareOptionsMenu removes share, back and forward
        // while it is not VISIBLE.
        webView.setVisibility(View.INVISIBLE);
        webView.clearHistory();

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.resumeTimers();
        // The chrome client gets the same darkened colour used for the system bars.
        chromeClient.setActivityAndBackground(this, translucentBlackAppColor);

        String articleLink = this.getIntent().getStringExtra("url");
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(" " + 0 + "%");
        // In-place loading is switched on before the loader thread starts, so that the first load
        // already uses it.
        webViewClient.setLoadInPlace(true);
        // FreaderPageLoader runs on its own thread with the article link from the intent.
        loaderThread = new Thread(new FreaderPageLoader(this, articleLink));
        loaderThread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.freader_web_browser, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes the hardware menu key, so it does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                // Setting navigatingHome before onBackPressed makes the home button close the
                // activity rather than step back in history.
                navigatingHome = true;
                onBackPressed();
                break;
            case R.id.action_share:
                String title = "";
                String url = "";
                if(webView != null)
                {
                    title = webView.getTitle();
                    url = webView.getUrl();
                    // For a generated data: page, the stored pageTitle and pageUrl are shared
                    // instead of the web view's values.
                    if(url != null && url.trim().startsWith("data:"))
                    {
                        title = pageTitle;
                        url = pageUrl;
                    }
                }
                Intent shareIntent =  new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shared text is the title, a blank line, the URL, then a line with the "via"
                // string and the app name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + url + "\n" + getString(R.string.string_via) + " " + getString(R.string.app_name));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.action_share)));
                break;
            case R.id.action_back:
                // The visibility test passes whenever the web view is not GONE. With
                // pendingBackSteps at 3, goBack is called three times and the count then goes back
                // to 0.
                if(webView != null && (webView.getVisibility() == View.VISIBLE || webView.getVisibility() != View.GONE) && webView.canGoBack())
                {
                    int steps = pendingBackSteps;
                    if(steps > 0)
                    {
                        while (steps > 0)
                        {
                            webView.goBack();
                            steps --;
                        }
                        pendingBackSteps = 0;
                    }
                    else
                    {
                        webView.goBack();
                    }
                }
                break;
            case R.id.action_forward:
                if(webView != null && (webView.getVisibility() == View.VISIBLE || webView.getVisibility() != View.GONE) && webView.canGoForward())
                {
                    webView.goForward();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Share, back and forward are removed when the web view is not VISIBLE, has no URL, or
        // shows about:blank.
        if(webView.getVisibility() != View.VISIBLE || webView.getVisibility() == View.GONE || webView.getUrl() == null || webView.getUrl().equalsIgnoreCase("about:blank"))
        {
            menu.removeItem(R.id.action_share);
            menu.removeItem(R.id.action_back);
            menu.removeItem(R.id.action_forward);
        }
        else
        {
            WebBackForwardList list = webView.copyBackForwardList();
            boolean ignoreBackPressed = false;
            // When the entry before the current one is about:blank, back is hidden so the user
            // cannot step back onto the blank page.
            if (list.getSize() > 0 && list.getCurrentIndex() > 0 && list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl().equalsIgnoreCase("about:blank"))
            {
                ignoreBackPressed = true;
            }

            if (!webView.canGoBack() || ignoreBackPressed)
            {
                if (menu.findItem(R.id.action_back) != null)
                {
                    menu.removeItem(R.id.action_back);
                }
            }
            if (!webView.canGoForward())
            {
                if (menu.findItem(R.id.action_forward) != null)
                {
                    menu.removeItem(R.id.action_forward);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed()
    {
        // Order matters: an open custom view is closed first, then the activity closes if home was
        // pressed or there is no history, and otherwise back steps through history.
        if (customView != null)
        {
            chromeClient.onHideCustomView();
        }
        else if (navigatingHome || webView == null || (webView != null && !webView.canGoBack()))
        {
            navigatingHome = false;
            destroyAdView();
            // The ad is destroyed before the activity finishes. After the slide-down transition is
            // set, the web view is loaded with about:blank and its history cleared.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
            if(webView != null)
            {
                webView.loadUrl("about:blank");
                webView.clearHistory();
            }
        }
        else
        {
            if(webView != null && (webView.getVisibility() == View.VISIBLE || webView.getVisibility() != View.GONE) && webView.canGoBack())
            {
                // Same multi-step back as the toolbar back action, so the key and the button step
                // over the same entries.
                int steps = pendingBackSteps;
                if(steps > 0)
                {
                    while (steps > 0)
                    {
                        webView.goBack();
                        steps --;
                    }
                    pendingBackSteps = 0;
                }
                else
                {
                    webView.goBack();
                }
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(adView != null)
        {
            adView.pause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(adView != null)
        {
            adView.resume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setCustomView(View view)
    {
        customView = view;
    }

    @Override
    public final void setBackSteps(int steps)
    {
        pendingBackSteps = steps;
    }

    @Override
    public void hideViewWithAnimation(View view)
    {
        // Runs only for a VISIBLE view while no hide is running. The view slides up by its own
        // height over 300 ms and stays there because of fillAfter. WebViewHideListener receives
        // the view when the animation ends.
        if(!hidingInProgress && (view.getVisibility() == View.VISIBLE))
        {
            destroyAdView();
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -view.getHeight());
            translateAnimation.setDuration(300);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new WebViewHideListener(this, view));
            if(!hidingInProgress)
            {
                hidingInProgress = true;
                showingInProgress = false;
                view.startAnimation(translateAnimation);
            }
        }
    }

    public void showViewWithAnimation(View view)
    {
    }

    @Override
    public final void setViewVisible(View view, boolean pageFinished)
    {
        if(!showingInProgress && (view.getVisibility() != View.VISIBLE))
        {
            // Because pendingViews is replaced with an empty map here, a show request that arrives
            // while a hide is running is always queued with its pageFinished flag and not
            // animated.
            pendingViews = new HashMap<>();
            pendingViews.clear();
            // The view slides up from one view-height below into place over 300 ms on a white
            // background; WebViewShowListener gets the view and the pageFinished flag.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, view.getHeight(), 0);
            translateAnimation.setDuration(300);
            translateAnimation.setFillAfter(true);
            view.setBackgroundColor(Color.WHITE);
            translateAnimation.setAnimationListener(new WebViewShowListener(this, view, pageFinished));
            if(!showingInProgress)
            {
                if(hidingInProgress && pendingViews.size() <= 0)
                {
                    pendingViews.put(view, pageFinished);
                }
                else
                {
                    showingInProgress = true;
                    hidingInProgress = false;
                    view.startAnimation(translateAnimation);
                }
            }
        }
    }

    @Override
    public final TextView getProgressText()
    {
        return progressText;
    }
    @Override
    public final View getPlaceholderView()
    {
        // No placeholder view exists on this screen, so callers receive null.
        return null;
    }
    @Override
    public final ViewGroup getContentContainer()
    {
        // First child of the window's content frame, which is the root of the layout set in
        // onCreate.
        return (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }
    @Override
    public final ProgressBar getLoadingBar()
    {
        return horizontalProgressBar;
    }
    @Override
    public final int getBackSteps()
    {
        return pendingBackSteps;
    }
    @Override
    public final FreaderWebViewClient getWebViewClient()
    {
        return webViewClient;
    }
    @Override
    public final Activity getHostActivity()
    {
        return this;
    }
    @Override
    public final ImageView getOfflineIcon()
    {
        return noNetworkImage;
    }
    @Override
    public final TextView getOfflineMessage()
    {
        return noNetworkText;
    }
    @Override
    public final ProgressBar getProgressBar()
    {
        return progressBar;
    }

    @Override
    public final void onScrolled(int scrollY)
    {
        // Generated data: pages hide the toolbar only past 60 px and while scrolling down. For
        // example, going from 40 to 70 hides it, while going from 0 to 50 does not. On other pages
        // any downward move hides it and any upward move shows it. An unchanged offset does
        // nothing, and lastScrollY is always updated.
        String url = webView.getUrl();
        if(url != null && url.trim().startsWith("data:"))
        {
            if(scrollY > 60 && scrollY > lastScrollY) //webview is using all the height. So scrollY will always be 0 in start. Just use some heuristics to hide the toolbar based on scrollY of webview
            {
                animateToolbars(false);
            }
            else if(scrollY < lastScrollY)
            {
                animateToolbars(true);
            }
        }
        else
        {
            if(scrollY > lastScrollY)
            {
                animateToolbars(false);
            }
            else if(scrollY < lastScrollY)
            {
                animateToolbars(true);
            }
        }

        lastScrollY = scrollY;
    }

    private void animateToolbars(boolean show)
    {
        if(!show)
        {
            if(toolbar != null && toolbar.getAlpha() > 0)
            {
                // Hiding moves the toolbar up by its bottom coordinate, so it leaves the screen
                // completely as it fades to transparent over 200 ms. The shadow uses the same
                // offset so the two stay aligned.
                toolbar.animate().translationY(-toolbar.getBottom()).alpha(0).setDuration(200).setInterpolator(new DecelerateInterpolator());
            }
            if(toolbarShadow != null && toolbarShadow.getAlpha() > 0)
            {
                toolbarShadow.animate().translationY(-toolbar.getBottom()).alpha(0).setDuration(200).setInterpolator(new DecelerateInterpolator());
            }
        }
        else
        {
            // Showing returns both views to zero translation and full alpha. The alpha checks skip
            // views already at their target, and a view stopped partway is animated again.
            if(toolbarShadow != null && toolbarShadow.getAlpha() < 1)
            {
                toolbarShadow.animate().translationY(0).alpha(1).setDuration(200).setInterpolator(new DecelerateInterpolator());
            }
            if(toolbar != null && toolbar.getAlpha() < 1)
            {
                toolbar.animate().translationY(0).alpha(1).setDuration(200).setInterpolator(new DecelerateInterpolator());
            }
        }
    }

    private void destroyAdView()
    {
        if(adView != null)
        {
            // The ad is destroyed and then made GONE. Both back and hideViewWithAnimation call
            // this, so it can run more than once on the same view.
            adView.destroy();
            adView.setVisibility(View.GONE);
        }
    }
}
