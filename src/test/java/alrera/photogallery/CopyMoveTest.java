/*
 * Drives CopyMoveActivity against AndroidHost's emulated storage. That storage holds an empty Trip
 * album under Pictures and three camera files of 100, 200 and 300 bytes. Each test opens the
 * picker with Trip as the target, taps grid cells, and presses Copy or Move. It then runs the
 * started CopyService and drains the background executor before checking the files on disk.
 * Started services are run after each screen or tab change, so that what they started is done
 * before the grids are read.
 */
package alrera.photogallery;

import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import alrera.photogallery.tab.AllImagesTab;
import alrera.photogallery.utills.DataPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An album's "Add photos" opens CopyMoveActivity, whose Copy and Move run CopyService.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyMoveTest {
    /**
     * Base modification time. With four items for three files, grid positions 1 to 3 are a, b and
     * c, newest first, as the dialog's names for taps 1 and 2 show.
     */
    private static final long T0 = 1_700_000_000_000L;
    private File trip, a, b, c;

    @Before
    public void setUp() {
        AndroidHost.setUp();
        // Creates the test's single CopyService and registers it for binding before any screen
        // binds to it.
        AndroidHost.copyService();
        trip = new File(AndroidHost.externalStorage(), "Pictures/Trip");
        trip.mkdirs();
        a = AndroidHost.media("DCIM/Camera/a.jpg", 100, T0 + 3000);
        b = AndroidHost.media("DCIM/Camera/b.jpg", 200, T0 + 2000);
        c = AndroidHost.media("DCIM/Camera/c.jpg", 300, T0 + 1000);
    }

    /**
     * Opens the picker with Trip as currentPath, which the copy dialog shows as the destination,
     * then runs what the first tab started.
     */
    private CopyMoveActivity openCopyMove() {
        CopyMoveActivity screen = Robolectric.buildActivity(CopyMoveActivity.class,
                new Intent(AndroidHost.app(), CopyMoveActivity.class).putExtra("currentPath", trip.getPath())).setup().get();
        AndroidHost.runStartedServices();
        return screen;
    }

    /**
     * Idles after each tap so that the selection change is handled before the next cell is looked
     * up.
     */
    private static void tap(RecyclerView grid, int... positions) {
        for (int position : positions) {
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
            AndroidHost.idle();
        }
    }

    @Test
    public void albumMenuOpensCopyMoveAndCopyKeepsTheOriginals() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AndroidHost.runStartedServices();
        ((ViewPager) home.findViewById(R.id.gallery_pager)).setCurrentItem(1);
        AndroidHost.runStartedServices();
        RecyclerView albums = home.findViewById(R.id.album_recyclerview);
        // Album cell 1 is Trip, as the currentPath of the add-photos intent then shows.
        tap(albums, 1);
        AndroidHost.runStartedServices();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add_photos, 0);
        // The menu action is only recorded. The test then opens CopyMoveActivity itself with the
        // same extra.
        Intent addPhotos = shadowOf(home).getNextStartedActivity();
        assertEquals(trip.getPath(), addPhotos.getStringExtra("currentPath"));

        CopyMoveActivity screen = openCopyMove();
        RecyclerView allImages = screen.findViewById(R.id.Image_recyclerview);
        assertEquals(4, allImages.getAdapter().getItemCount());
        tap(allImages, 1, 2);
        screen.findViewById(R.id.btn_copy).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Names are each followed by a comma and a space. The size is 100 + 200 = 300 bytes, below
        // 1024, so it stays in bytes as "300 B".
        assertEquals("a.jpg, b.jpg, ", ((TextView) dialog.findViewById(R.id.copy_item_name)).getText().toString());
        assertEquals("2 Files", ((TextView) dialog.findViewById(R.id.total_item)).getText().toString());
        assertEquals("300 B", ((TextView) dialog.findViewById(R.id.total_size)).getText().toString());
        assertEquals(trip.getPath(), ((TextView) dialog.findViewById(R.id.to_path)).getText().toString());

        // Runs the job the button started, then waits for its background work and for what that
        // work posted.
        AndroidHost.runStartedServices();
        AndroidHost.drainBackground();
        // b's copy has all 200 bytes. Copying leaves both originals in place, and the unselected c
        // is not copied.
        assertEquals(200, new File(trip, "b.jpg").length());
        assertTrue(new File(trip, "a.jpg").exists() && a.exists() && b.exists());
        assertFalse(new File(trip, "c.jpg").exists());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void moveFromTheAlbumsTabRemovesTheOriginals() throws Exception {
        CopyMoveActivity screen = openCopyMove();
        ((ViewPager) screen.findViewById(R.id.main_tab_pager)).setCurrentItem(1);
        AndroidHost.runStartedServices();
        // The first album holds the camera files; taps 1 and 3 in it pick a and c and skip b.
        tap(screen.findViewById(R.id.album_recyclerview), 0);
        AndroidHost.runStartedServices();
        // The album's photos sit in a child fragment of AllAlbumMain, so the grid is taken from
        // that fragment's view.
        AllImagesTab inner = (AllImagesTab) AndroidHost.fragment(screen, alrera.photogallery.tab.AllAlbumMain.class)
                .getChildFragmentManager().getFragments().get(0);
        tap(inner.getView().findViewById(R.id.Image_recyclerview), 1, 3);
        screen.findViewById(R.id.btn_move).performClick();
        AndroidHost.runStartedServices();
        AndroidHost.drainBackground();
        assertTrue(new File(trip, "a.jpg").exists() && new File(trip, "c.jpg").exists());
        // Move removes the picked originals and leaves b alone.
        assertFalse(a.exists() || c.exists());
        assertTrue(b.exists());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void movingAPhotoIntoItsOwnAlbumKeepsIt() throws Exception {
        // own.jpg already lies in Trip and is the newest file, so it takes cell 1. Moving it onto
        // itself must not delete or shorten it.
        File own = AndroidHost.media("Pictures/Trip/own.jpg", 400, T0 + 4000);
        CopyMoveActivity screen = openCopyMove();
        tap(screen.findViewById(R.id.Image_recyclerview), 1);
        screen.findViewById(R.id.btn_move).performClick();
        AndroidHost.runStartedServices();
        AndroidHost.drainBackground();
        assertEquals(400, own.length());
    }

    @Test
    public void cancelStopsTheJobBeforeItsNextFile() throws Exception {
        // firstFileDone fires on the first progress update. goOn holds the job inside that
        // callback until cancel has been pressed.
        final CountDownLatch firstFileDone = new CountDownLatch(1);
        final CountDownLatch goOn = new CountDownLatch(1);
        CopyMoveActivity screen = openCopyMove();
        // Registers a listener through the service's binder, the same one the bound dialog
        // reaches, so the job's progress updates arrive here.
        RegisterCallback binder = RegisterCallback.Stub.asInterface(AndroidHost.copyService().get().onBind(null));
        binder.registerCallBack(new ProgressListener.Stub() {
            @Override
            public void onUpdate(DataPackage dataPackage) {
                firstFileDone.countDown();
                try {
                    goOn.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void refresh() {
            }
        });
        tap(screen.findViewById(R.id.Image_recyclerview), 1, 2, 3);
        screen.findViewById(R.id.btn_copy).performClick();
        // Starts a three-file copy. The test waits for the first update before it presses cancel.
        AndroidHost.runStartedServices();
        assertTrue(firstFileDone.await(10, TimeUnit.SECONDS));
        AndroidHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        AndroidHost.idle();
        // Releasing the job lets it go on to its next file, where the cancel stops it. Only one
        // file ends up in Trip.
        goOn.countDown();
        AndroidHost.drainBackground();
        assertEquals(1, trip.list().length);
    }

    @Test
    public void copyWithNothingSelectedCopiesNothing() throws Exception {
        CopyMoveActivity screen = openCopyMove();
        // Copy with no cell selected must leave Trip empty.
        screen.findViewById(R.id.btn_copy).performClick();
        AndroidHost.runStartedServices();
        AndroidHost.drainBackground();
        assertEquals(0, trip.list().length);
    }

    @Test
    public void backWarnsThenLeaves() {
        CopyMoveActivity screen = openCopyMove();
        // The same down event is sent twice, straight to onKeyDown. The first shows the warning
        // toast and the second finishes the screen.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Press back again to quit.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backOnTheAlbumsTabWarnsFirst() {
        CopyMoveActivity screen = openCopyMove();
        ((ViewPager) screen.findViewById(R.id.main_tab_pager)).setCurrentItem(1);
        AndroidHost.runStartedServices();
        // On the albums tab, back still warns first and does not finish the screen.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Press back again to quit.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
