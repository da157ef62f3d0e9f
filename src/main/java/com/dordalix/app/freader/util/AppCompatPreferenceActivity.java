/*
 * Lets a PreferenceActivity use the support-library action bar and widget styling by sending
 * content, menu, title and lifecycle calls through one AppCompatDelegate. The delegate is created
 * lazily on first use and reused for the activity's lifetime, and each override hands its call to
 * it. Order matters in onCreate, where the view factory is installed and the delegate created
 * before the framework's own onCreate. The other lifecycle hooks let the framework run first and
 * then inform the delegate.
 */
package com.dordalix.app.freader.util;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    /**
     * Null until ensureDelegate first runs, then kept for the activity's lifetime.
     */
    private AppCompatDelegate delegate;

    public AppCompatPreferenceActivity() {
    }

    /**
     * Every other method goes through this getter, so the delegate exists even for calls that
     * arrive before onCreate; no AppCompatCallback is passed.
     */
    private AppCompatDelegate ensureDelegate() {
        if(this.delegate == null) {
            this.delegate = AppCompatDelegate.create(this, null);
        }

        return this.delegate;
    }

    public final ActionBar getSupportActionBar() {
        return this.ensureDelegate().getSupportActionBar();
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        this.ensureDelegate().addContentView(view, params);
    }

    public MenuInflater getMenuInflater() {
        return this.ensureDelegate().getMenuInflater();
    }

    public void invalidateOptionsMenu() {
        this.ensureDelegate().invalidateOptionsMenu();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.ensureDelegate().onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The view factory has to be in place before any view is inflated, which is why both
        // delegate calls come ahead of super.onCreate.
        this.ensureDelegate().installViewFactory();
        this.ensureDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        super.onDestroy();
        this.ensureDelegate().onDestroy();
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.ensureDelegate().onPostCreate(savedInstanceState);
    }

    protected void onPostResume() {
        super.onPostResume();
        this.ensureDelegate().onPostResume();
    }

    protected void onStop() {
        super.onStop();
        this.ensureDelegate().onStop();
    }

    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the support action bar's title in step with the framework title.
        this.ensureDelegate().setTitle(title);
    }

    /**
     * Content goes through the delegate so the layout lands inside its decor, where the support
     * action bar lives.
     */
    public void setContentView(int layoutResID) {
        this.ensureDelegate().setContentView(layoutResID);
    }

    public void setContentView(View view) {
        this.ensureDelegate().setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        this.ensureDelegate().setContentView(view, params);
    }
}
