/*
 * onCreate reads the intent extras to colour the bars, set the title and build one
 * ArticleWebFragment per URL, which WebPagerAdapter serves to the ViewPager. Because the fragments
 * list matches the pager positions, share and back both act on the fragment at
 * pager.getCurrentItem(). Back is offered to that fragment first. The activity finishes, with a
 * downward slide, only when the fragment returns true.
 */
package com.dordalix.app.freader.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.adapter.WebPagerAdapter;
import com.dordalix.app.freader.fragments.ArticleWebFragment;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FontSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * The swipeable reader: one ArticleWebFragment page per article of the list (extra articleURLs),
 * opened at the tapped one (extra url), under a toolbar coloured by the category (extra logo).
 */
public class FreaderWebBrowserPager extends AppCompatActivity
{
    private ViewPager pager;
    /**
     * Filled once in onCreate in the order of articleURLs, so index i is page i of the pager.
     */
    private List<ArticleWebFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freader_web_browser_pager);

        int logo = getIntent().getIntExtra("logo", R.drawable.myfeeds);
        // The map value gets the alpha FF in front of it, so it must be the RGB part of a colour.
        // The toolbar gets that colour fully opaque.
        int appColor = Color.parseColor("#FF" + FreaderTopic.iconColors.get(logo));
        // The same colour at alpha BB, 187 of 255, drawn over black keeps about 73 percent of each
        // channel. This gives the darker shade for the status and navigation bars.
        int darkAppColor = ColorUtils.compositeColors(Color.parseColor("#BB" + FreaderTopic.iconColors.get(logo)), Color.BLACK);
        // These window colours can only be set from Lollipop on; older devices keep the theme's
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setStatusBarColor(darkAppColor);
            getWindow().setNavigationBarColor(darkAppColor);
        }
        setSupportActionBar((Toolbar) findViewById(R.id.browser_toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_clear_white);
        // String.valueOf turns a missing title extra into the text null instead of throwing.
        SpannableString title = new SpannableString(String.valueOf(getIntent().getStringExtra("title")));
        if (AppSettings.useAppFont)
        {
            title.setSpan(new FontSpan(this, AppSettings.fontRegular), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        actionBar.setTitle(title);
        actionBar.setBackgroundDrawable(new ColorDrawable(appColor));

        // The extra must be present, because the loop below walks the list directly.
        ArrayList<String> articleUrls = getIntent().getStringArrayListExtra("articleURLs");
        for (String articleUrl : articleUrls)
        {
            // Every page gets the same feedURL and categoryNumber, and the category defaults to 1.
            fragments.add(ArticleWebFragment.newInstance(articleUrl, getIntent().getStringExtra("feedURL"), getIntent().getIntExtra("categoryNumber", 1)));
        }
        pager = (ViewPager) findViewById(R.id.web_pager);
        pager.setAdapter(new WebPagerAdapter(getSupportFragmentManager(), fragments));
        // indexOf returns -1 when the tapped URL is not in the list, and Math.max turns that into
        // the first page.
        pager.setCurrentItem(Math.max(0, articleUrls.indexOf(getIntent().getStringExtra("url"))));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.freader_web_browser_pager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        else if (item.getItemId() == R.id.action_share)
        {
            // Shares the article on screen. The index is valid because the adapter was built on
            // this same list.
            fragments.get(pager.getCurrentItem()).shareArticle();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // A page in full-screen video only leaves it; otherwise the reader closes.
        if (fragments.get(pager.getCurrentItem()).handleBack())
        {
            super.onBackPressed();
            // Called right after super starts the finish, so the close uses these animations and
            // not the default ones.
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        }
    }
}
