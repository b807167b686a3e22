/*
 * Checks rules of shared helpers: formatting of a header date string, readable file sizes, typed
 * preference reads and writes, the vault's map from locked path to original path, page-transformer
 * effects and pinch zoom on TouchImageView. Each test runs after AndroidHost.setUp(). The touch
 * helper builds multi-pointer MotionEvents that are passed straight to onTouchEvent, with no
 * dispatch through a window.
 */
package alrera.photogallery;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import alrera.photogallery.tab.LockUnlockFiles;
import alrera.photogallery.utills.Futils;
import alrera.photogallery.utills.Utils;
import alrera.photogallery.view.TouchImageView;
import alrera.photogallery.viewPagerEffect.MagicTransformer;
import alrera.photogallery.viewPagerEffect.TransitionEffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the helpers the jobs rest on: header dates, sizes, preferences, the vault's record of
 * original paths, page transitions and the zoomable image.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() {
        AndroidHost.setUp();
    }

    @Test
    public void headerDatesAndFileSizes() {
        // Input is the Date.toString form with its clock part replaced by midday; the output keeps
        // only day, short month and year.
        assertEquals("14 Nov 2023", Utils.convertTimeFromUnixTimeStamp(new Date(1_700_000_000_000L).toString()
                .replaceAll("\\d\\d:\\d\\d:\\d\\d", "12:00:00")));
        // A string that doesn't parse is returned unchanged rather than raising an error.
        assertEquals("not a date", Utils.convertTimeFromUnixTimeStamp("not a date"));
        Futils futils = new Futils();
        assertEquals("0 B", futils.readableFileSize(0));
        // Sizes below 1024 stay in bytes with a grouping comma; 1024 becomes 1 KB and 1572864 (1.5
        // × 1024 × 1024) reads 1.5 MB, so each unit is 1024 times the one before.
        assertEquals("1,023 B", futils.readableFileSize(1023));
        assertEquals("1 KB", futils.readableFileSize(1024));
        assertEquals("1.5 MB", futils.readableFileSize(1572864));
    }

    @Test
    public void preferencesGiveDefaultsAndForgetNull() {
        // Nothing is stored yet, so the caller's default comes back.
        assertEquals(-1, PreferencesUtils.getValueFromPreference(AndroidHost.app(), Integer.class, "selecteffect", -1));
        PreferencesUtils.saveToPreference(AndroidHost.app(), "selecteffect", 0);
        assertEquals(0, PreferencesUtils.getValueFromPreference(AndroidHost.app(), Integer.class, "selecteffect", -1));
        PreferencesUtils.saveToPreference(AndroidHost.app(), "flag", true);
        assertEquals(true, PreferencesUtils.getValueFromPreference(AndroidHost.app(), Boolean.class, "flag", false));
        // Saving null drops the key, so the next read returns the default passed in, here null.
        PreferencesUtils.saveToPreference(AndroidHost.app(), "flag", null);
        assertNull(PreferencesUtils.getValueFromPreference(AndroidHost.app(), Boolean.class, "flag", null));
        // On an empty store the image list is empty, not null.
        assertTrue(PreferencesUtils.getImageList(AndroidHost.app()).isEmpty());
    }

    @Test
    public void vaultRecordKeepsTheFirstOriginalOfAPathAndForgetsByOriginal() {
        // addToBookmarkList merges into the stored map: a key differing from an existing one only
        // in case keeps the first original, so /VAULT/A.JPG does not replace /vault/a.jpg, and
        // only c is added, giving 3 entries.
        LockUnlockFiles vault = new LockUnlockFiles(AndroidHost.app());
        HashMap<String, String> first = new HashMap<>();
        first.put("/vault/a.jpg", "/dcim/a.jpg");
        first.put("/vault/b.jpg", "/dcim/b.jpg");
        vault.addToBookmarkList(first);
        HashMap<String, String> second = new HashMap<>();
        second.put("/VAULT/A.JPG", "/other/a.jpg");
        second.put("/vault/c.jpg", "/dcim/c.jpg");
        vault.addToBookmarkList(second);
        HashMap<String, String> record = vault.getBookmarkedList();
        assertEquals(3, record.size());
        assertEquals("/dcim/a.jpg", record.get("/vault/a.jpg"));

        // Removal matches on the original path, ignoring case: /DCIM/B.JPG removes the
        // /vault/b.jpg entry, leaving 2.
        vault.removeBookmark("/DCIM/B.JPG");
        assertEquals(2, vault.getBookmarkedList().size());
    }

    @Test
    public void everyTransitionMovesAPageDifferently() {
        // Collects one signature per effect at mid-swipe; the final check needs as many distinct
        // signatures as enum values, so no two effects may move a page the same way.
        HashSet<String> looks = new HashSet<>();
        for (TransitionEffect effect : TransitionEffect.values()) {
            View page = new View(AndroidHost.app());
            // Gives the page a width of 100 so width-based translations are non-zero.
            page.layout(0, 0, 100, 100);
            MagicTransformer.getPageTransformer(effect).transformPage(page, 0.5f);
            looks.add(page.getTranslationX() + " " + page.getScaleX() + " " + page.getAlpha() + " " + page.getRotationY());
            // At rest a page beside the current one is off screen or clear.
            for (int side = -1; side <= 1; side += 2) {
                MagicTransformer.getPageTransformer(effect).transformPage(page, side);
                // The page's net shift is its slot offset (side × 100) plus translationX; for side
                // 1 with no translation that is 100 and passes, while a translation of -100 would
                // bring it back to 0 and fail unless alpha is 0.
                assertTrue(effect + " at " + side, page.getAlpha() == 0 || Math.abs(side * 100 + page.getTranslationX()) >= 100);
            }
        }
        assertEquals(TransitionEffect.values().length, looks.size());
    }

    /**
     * Builds one event with a pointer per x value, ids 0 upward, all at y 100; the shared downTime
     * ties the events of one gesture together, while the event time is the current uptime.
     */
    private static MotionEvent touch(long downTime, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xs.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void imagePinchesToZoomAndStillTakesATap() {
        FrameLayout parent = new FrameLayout(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        TouchImageView image = new TouchImageView(parent.getContext());
        parent.addView(image);
        final int[] clicks = {0};
        image.setOnClickListener(v -> clicks[0]++);

        long down = SystemClock.uptimeMillis();
        // A down and up at the same point form a tap, which must still reach the click listener
        // despite the zoom handling.
        image.onTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 100));
        image.onTouchEvent(touch(down, MotionEvent.ACTION_UP, 100));
        assertEquals(1, clicks[0]);

        down = SystemClock.uptimeMillis();
        image.onTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 300));
        // Pointer index 1 is packed into the action by shifting it by ACTION_POINTER_INDEX_SHIFT.
        image.onTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 600));
        // Each step moves the fingers 30 apart in opposite directions, so after 10 steps the gap
        // grows from 300 to 900, three times its start, and the scale must end above 1.5.
        for (int step = 1; step <= 10; step++) {
            image.onTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 300 - step * 30, 600 + step * 30));
        }
        assertTrue("scale " + image.getScaleX(), image.getScaleX() > 1.5f);
    }
}
