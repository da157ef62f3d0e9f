/*
 * Boots the app as a launcher would and follows the chain of screens it opens until the topic home
 * appears. The first activity comes from resolving the MAIN/LAUNCHER intent within the package.
 * Each reached screen is built with its incoming intent, the main looper is drained until that
 * screen starts another, and a PNG of the screen is drawn. Reaching the home screen hands its
 * controller to the base class, so the card and database helpers can check the stored article and
 * the default feeds.
 */
package com.dordalix.app.freader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.dordalix.app.freader.activities.FreaderTopicMaterial;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host: the activity that the manifest declares as launcher, then each screen
 * that it opens, saving a PNG of every screen into target/screens/. The splash stores the default
 * feeds and leads to the home screen on the last opened category, which lists a local feed's article.
 * Run it alone with: mvn -B test -Dtest=StartAppTest
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartAppTest extends HomeTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherOpensHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the preference is in place before any screen starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("last_opened_category", 0).commit();
        served.put("/mine", rss(item("Mine", "http://f.example/1", "01")));
        addFeed("My own", "/mine");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        assertTrue("no launcher in the manifest", !launchers.isEmpty());
        Intent next = launch.setClassName(app, launchers.get(0).activityInfo.name);
        List<String> reached = new ArrayList<>();
        // The cap of five screens stops a chain that never settles from looping forever. A null
        // next intent ends the walk normally.
        while (next != null && reached.size() < 5) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> started = Robolectric.buildActivity(screen, next).setup();
            Activity activity = started.get();
            if (activity instanceof FreaderTopicMaterial) {
                // Stored in the base's controller field so cards() acts on this home instance;
                // this cast is why unchecked warnings are suppressed.
                controller = (ActivityController<FreaderTopicMaterial>) started;
            }
            reached.add(screen.getName());
            // The screen is saved after the wait, so the work it posted to the main looper has run
            // before it is drawn. The name carries the step number, for example "1-" for the
            // launcher screen.
            next = waitForNextScreen(app, 3000);
            save(activity, reached.size() + "-" + screen.getSimpleName());
        }
        assertTrue("home screen not reached: " + reached, reached.contains(FreaderTopicMaterial.class.getName()));
        assertEquals(0, controller.get().getCategory());
        assertEquals("Mine", cards(0, 1).getArticleAdapter().getItems().get(0).getTitle());
        int defaults = 0;
        for (String json : controller.get().getResources().getStringArray(R.array.topic_list_array)) {
            // Splitting on the quoted key gives one more piece than there are "url" keys. A string
            // holding two feeds splits into three pieces and adds 2.
            defaults += json.split("\"url\"").length - 1;
        }
        assertEquals(defaults, count("freader_rss_feeds", "defaultFlag=1"));
    }

    /**
     * Polls for up to millis: each round runs pending main-looper work and then takes the next
     * activity started from the application. An intent without a component is passed over. Null
     * after the deadline means no further screen, and the 50 ms pauses leave time for background
     * work to post its results.
     */
    private static Intent waitForNextScreen(Application app, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // When the window has not been laid out, 480 by 800 mirrors the numbers of the class's
        // w480dp-h800dp qualifier. Measuring and laying out at exactly that size gives the draw a
        // real frame.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480, height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs does nothing harmful when the folder already exists; the path is relative to the
        // test run's working directory.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
