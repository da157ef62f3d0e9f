/*
 * Worker that VersionInfoFetcher runs on its own thread. It asks an online full-text feed service
 * for up to three items of the test feed and may switch on AppSettings.useFeedDataExtractor. It
 * reads the extractor settings from AppSettings and writes only that flag.
 */
package com.dordalix.app.freader.helper;

import com.dordalix.app.freader.fragments.InteractiveFragment;

import java.util.List;

final class FullTextFeedFetcher implements Runnable {


    FullTextFeedFetcher(VersionInfoFetcher fetcher) {
    }

    @Override
    public final void run() {
        // Runs only when both extractor settings are non-empty. An empty but non-null result of at
        // most three items sets useFeedDataExtractor.
        if (AppSettings.feedExtractorTestUrl != null && !AppSettings.feedExtractorTestUrl.equalsIgnoreCase("") && AppSettings.feedDataExtractor != null && !AppSettings.feedDataExtractor.equalsIgnoreCase("")) {
            FeedParser parser = new FeedParser();
            parser.setAtom(true);
            parser.setTimeout(6000);
            // The test URL is encoded before it is added as a query parameter.
            List<Article> ardl = parser.fetch("http://ftr.fivefilters.org/makefulltextfeed.php?url=" + InteractiveFragment.encodeUrl(AppSettings.feedExtractorTestUrl) + "&max=3");
            if (!AppSettings.useFeedDataExtractor && (ardl != null && ardl.size() == 0)) {
                AppSettings.useFeedDataExtractor = true;
            }
        }
    }
}
