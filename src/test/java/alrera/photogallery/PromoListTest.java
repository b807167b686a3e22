/*
 * Checks that the launcher reads an app list from a local HTTP feed, shows one row per entry and
 * opens a row's link with a view intent, falling back to a toast when nothing can handle that
 * intent. setUp writes a two-line tab-separated file, serves it on a free port and points
 * Glob.GSM_link at the server, so the activity must be built only after setUp has run.
 */
package alrera.photogallery;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import feedserver.AppListFeedServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher lists the apps of the feed stand-in and opens their links.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoListTest {
    /**
     * TemporaryFolder deletes apps.tsv after each test, so no feed file carries over between runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer feed;

    @Before
    public void setUp() throws Exception {
        AndroidHost.setUp();
        File apps = folder.newFile("apps.tsv");
        // Each line holds a name, a link and an icon URL, separated by tabs; the line order is the
        // list order the test reads back, Notes at position 0 and Clock at position 1.
        Files.write(apps.toPath(), ("Notes\thttps://store.example/notes\thttp://127.0.0.1:1/notes.png\n"
                + "Clock\thttps://store.example/clock\thttp://127.0.0.1:1/clock.png\n").getBytes("UTF-8"));
        // Port 0 lets the system choose a free port, which getAddress().getPort() then reads back
        // to build the base URL.
        feed = AppListFeedServer.start(apps, 0);
        Glob.GSM_link = "http://127.0.0.1:" + feed.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        feed.stop(0);
    }

    @Test
    public void launcherListsTheFeedsAppsAndOpensTheirLinks() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets the feed fetch and the UI work it posts finish, so the adapter is filled before its
        // count is checked.
        AndroidHost.idle();
        RecyclerView list = splash.findViewById(R.id.rv_applist);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView name = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtname);
        assertEquals("Clock", name.getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://store.example/notes", open.getDataString());

        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // so the second click takes the toast path instead of opening the link.
        shadowOf(AndroidHost.app()).checkActivities(true);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }
}
