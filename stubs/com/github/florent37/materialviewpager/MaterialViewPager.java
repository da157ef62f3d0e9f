package com.github.florent37.materialviewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.support.v7.appcompat.R;
import android.support.v7.view.ContextThemeWrapper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;


/**
 * Stand-in for MaterialViewPager. A ViewPager under a header made of an image
 * (HEADER_IMAGE_DP high, coloured by setColor, loaded by setImageUrl) and a tab strip (the served
 * PagerSlidingTabStrip), with a Toolbar over the top of the image. Lists wrapped by
 * RecyclerViewMaterialAdapter start below the header; MaterialViewPagerHelper lets a list's scroll
 * slide the header up, until the tabs reach the toolbar.
 */
public class MaterialViewPager extends FrameLayout {

    public static final int HEADER_IMAGE_DP = 200, TABS_DP = 48, TOOLBAR_DP = 56;
    // A fixed id, so the pager's fragments are found again when the activity is recreated.
    private static final int PAGER_ID = 0x00ffff01;

    private final ViewPager pager;
    private final PagerSlidingTabStrip tabs;
    private final Toolbar toolbar;
    private final LinearLayout header;
    private final ImageView image;
    private String imageUrl;

    public MaterialViewPager(Context context, AttributeSet attrs) {
        // The attrs go only to FrameLayout here, so the header height, colour, logo and other
        // viewpager_ layout attributes that the library reads from XML have no effect; heights are
        // fixed by the constants.
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(PAGER_ID);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header.addView(image, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(HEADER_IMAGE_DP)));
        tabs = new PagerSlidingTabStrip(context);
        tabs.setTextColor(Color.WHITE);
        tabs.setIndicatorColor(Color.WHITE);
        header.addView(tabs, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(TABS_DP)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Light on the dark bar: title, icons and the search field; its menus stay light.
        toolbar = new Toolbar(new ContextThemeWrapper(context, R.style.ThemeOverlay_AppCompat_Dark_ActionBar));
        toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(TOOLBAR_DP)));
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** The pager. */
    public ViewPager getViewPager() {
        return pager;
    }

    /** The tab strip under the header image. */
    public PagerSlidingTabStrip getPagerTitleStrip() {
        return tabs;
    }

    /** The toolbar over the header image. */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /** Colours the header behind the image and the tabs; fades to it over fadeDuration ms. */
    public void setColor(int color, int fadeDuration) {
        header.setBackgroundColor(color);
        header.setAlpha(fadeDuration > 0 ? 0f : 1f);
        header.animate().alpha(1f).setDuration(fadeDuration);
    }

    /** Loads the image at url off the main thread and fades it into the header. */
    public void setImageUrl(final String url, final int fadeDuration) {
        if (url.equals(imageUrl)) {
            return;
        }
        imageUrl = url;
        new Thread(new HeaderImageLoader(this, url, fadeDuration)).start();
    }

    void showImage(String url, Bitmap bitmap, int fadeDuration) {
        if (bitmap != null && url.equals(imageUrl)) {
            image.setImageBitmap(bitmap);
            image.setAlpha(0f);
            image.animate().alpha(1f).setDuration(fadeDuration);
        }
    }

    /** Slides the header up by a list's scroll offset, at most until the tabs meet the toolbar. */
    void onListScrolled(int offset) {
        header.setTranslationY(-Math.min(offset, dp(HEADER_IMAGE_DP - TOOLBAR_DP)));
    }

    static MaterialViewPager find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof MaterialViewPager) {
                return (MaterialViewPager) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                MaterialViewPager found = find((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
