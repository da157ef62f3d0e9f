package com.dordalix.app.freader.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Implemented by the screen holding the web view; getProgressText serves as percentage text and as
 * the offline hint.
 */
public interface WebViewHost {

     Activity getHostActivity();

      FreaderWebViewClient getWebViewClient();

      ViewGroup getContentContainer();

      ProgressBar getLoadingBar();

      ProgressBar getProgressBar();

      ImageView getOfflineIcon();

      TextView getOfflineMessage();

      int getBackSteps();

      void setViewVisible(View view, boolean pageFinished);

      void setBackSteps(int steps);

      void setCustomView(View view);

      void hideViewWithAnimation(View view);

      TextView getProgressText();

      View getPlaceholderView();
}
