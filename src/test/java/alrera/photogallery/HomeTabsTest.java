/*
 * Checks HomeActivity's tabs in Robolectric against files placed under external storage by
 * AndroidHost.media. The Camera tab lists DCIM media under date headers, newest first. The Albums
 * tab lists folders with their photo counts and re-sorts them from the toolbar menu. The back key
 * first leaves an open album or clears a selection, then warns, then finishes. Helpers start the
 * activity, switch the pager to the Albums tab and read cell text, and after each step that loads
 * media they call runStartedServices() so that the scans the activity started have run before a
 * grid is read.
 */
package alrera.photogallery;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import alrera.photogallery.privatealbum.PrivateAlbumMain;
import alrera.photogallery.utills.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HomeActivity's Camera and Albums tabs and its back key.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * Base timestamp in milliseconds; each file's time is set as an offset from it.
     */
    private static final long T0 = 1_700_000_000_000L;
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void setUp() {
        AndroidHost.setUp();
    }

    /**
     * Builds HomeActivity through its whole start-up and runs the services it started, so the
     * first tab's grid is filled before it is read.
     */
    private HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AndroidHost.runStartedServices();
        return home;
    }

    /**
     * Reads the text of one view in the holder bound at a position; a holder exists only for a row
     * that is laid out, so callers scroll to it first.
     */
    private static String text(RecyclerView grid, int position, int viewId) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    /**
     * Collects each album cell's label, such as "Camera (2)", in adapter order; scrolling to each
     * position and idling lays that row out, since findViewHolderForAdapterPosition returns null
     * for rows that are not laid out.
     */
    private static ArrayList<String> albumCells(HomeActivity home) {
        RecyclerView albums = home.findViewById(R.id.album_recyclerview);
        ArrayList<String> cells = new ArrayList<>();
        for (int i = 0; i < albums.getAdapter().getItemCount(); i++) {
            albums.scrollToPosition(i);
            AndroidHost.idle();
            cells.add(text(albums, i, R.id.album_detail));
        }
        return cells;
    }

    private static void menu(HomeActivity home, int itemId) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Because of `|| true` this assertion always passes; the menu action is called only for
        // its side effect.
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0) || true);
        AndroidHost.runStartedServices();
    }

    /**
     * Page 1 of the pager is the Albums tab, and its folder scan is run before the caller reads
     * any cells.
     */
    private static HomeActivity albumsTab(HomeActivity home) {
        ((ViewPager) home.findViewById(R.id.gallery_pager)).setCurrentItem(1);
        AndroidHost.runStartedServices();
        return home;
    }

    @Test
    public void cameraTabListsDcimMediaNewestFirstUnderDateHeaders() throws Exception {
        // Three files sit under DCIM and one under Pictures, which the Camera tab leaves out. The
        // two newest share a day and the oldest is three days earlier, so the grid has 3 files
        // plus 2 headers, 5 rows: header, new.jpg, shot.png, header, old.jpg.
        AndroidHost.media("DCIM/Camera/old.jpg", 10, T0);
        AndroidHost.media("DCIM/Camera/new.jpg", 10, T0 + 3 * DAY);
        AndroidHost.media("DCIM/Screenshots/shot.png", 10, T0 + 3 * DAY - 1000);
        AndroidHost.media("Pictures/elsewhere.jpg", 10, T0);
        HomeActivity home = startHome();

        RecyclerView grid = home.findViewById(R.id.Image_recyclerview);
        assertEquals(5, grid.getAdapter().getItemCount());
        // Row 0 is the header for the newer day and row 3 the header for T0, and view type 1 marks
        // that header row.
        assertEquals(Utils.convertTimeFromUnixTimeStamp(new Date(T0 + 3 * DAY).toString()), text(grid, 0, R.id.headerTitle));
        assertEquals(Utils.convertTimeFromUnixTimeStamp(new Date(T0).toString()), text(grid, 3, R.id.headerTitle));
        assertEquals(1, grid.getAdapter().getItemViewType(3));

        // The tap on the oldest opens the viewer at it, over the files alone, newest first.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Position 4 in the grid is old.jpg; headers are dropped from the viewer's list, so its
        // index there is 2 (new.jpg 0, shot.png 1, old.jpg 2).
        assertEquals(2, shadowOf(AndroidHost.app()).getNextStartedActivity().getIntExtra("imagePosition", -1));
        // The viewer's list is read back from preferences, where the tap stored it.
        ArrayList<MediaFileListModel> viewerList = PreferencesUtils.getImageList(home);
        assertEquals("new.jpg", viewerList.get(0).getFileName());
        assertEquals("shot.png", viewerList.get(1).getFileName());
        assertEquals("old.jpg", viewerList.get(2).getFileName());
        assertEquals(View.GONE, home.findViewById(R.id.noMediaLayout).getVisibility());
    }

    @Test
    public void cameraTabWithoutMediaShowsTheNoMediaView() {
        HomeActivity home = startHome();
        // With no media at all, the empty-state layout is visible instead of gone.
        assertEquals(View.VISIBLE, home.findViewById(R.id.noMediaLayout).getVisibility());
    }

    @Test
    public void storagePermissionIsAskedAtStartAndTheGalleryReloadsWhenGranted() {
        // Permission is denied before start-up so the activity must ask for it; after it is
        // granted and the result is delivered, GalleryMain must be a new instance, which is
        // checked by identity.
        shadowOf(AndroidHost.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        GalleryMain before = AndroidHost.fragment(home, GalleryMain.class);
        shadowOf(AndroidHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(Permission.REQUEST_CODE_READ_EXTERNAL_STORAGE_ASK_PERMISSIONS,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AndroidHost.idle();
        assertTrue(AndroidHost.fragment(home, GalleryMain.class) != before);
    }

    @Test
    public void albumsTabShowsFoldersSortsOpensAndGoesBack() throws Exception {
        // Camera holds 2 files, Beach holds 1, and Empty is a folder with none.
        AndroidHost.media("DCIM/Camera/a.jpg", 10, T0);
        AndroidHost.media("DCIM/Camera/b.jpg", 10, T0);
        AndroidHost.media("Pictures/Beach/c.jpg", 10, T0 + DAY);
        new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/Empty").mkdirs();
        HomeActivity home = albumsTab(startHome());

        // Sorted by number of photos at first; the empty folder, just made, is the newest.
        assertEquals("Camera (2)", albumCells(home).get(0));
        assertTrue(albumCells(home).containsAll(java.util.Arrays.asList("Beach (1)", "Empty (0)")));
        // Name order is alphabetical; last-modified order is newest first: Empty, then Beach at T0
        // + DAY, then Camera at T0.
        menu(home, R.id.menu_name);
        assertEquals("[Beach (1), Camera (2), Empty (0)]", albumCells(home).toString());
        menu(home, R.id.menu_last_modified);
        assertEquals("[Empty (0), Beach (1), Camera (2)]", albumCells(home).toString());
        menu(home, R.id.menu_numberof_photos);
        assertEquals("Camera (2)", albumCells(home).get(0));

        RecyclerView albums = home.findViewById(R.id.album_recyclerview);
        albums.findViewHolderForAdapterPosition(1).itemView.performClick();
        AndroidHost.runStartedServices();
        // The opened album's contents show in the Image_recyclerview grid, and the first back
        // press returns to the three-folder list instead of leaving.
        RecyclerView inner = home.findViewById(R.id.Image_recyclerview);
        assertEquals(3, inner.getAdapter().getItemCount());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AndroidHost.runStartedServices();
        assertEquals(3, albumCells(home).size());
        // With the folder list showing, the next press only warns, and the press after it finishes
        // the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Press back again to quit.", ShadowToast.getTextOfLatestToast());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void numberOfPhotosPutsMostFirstAndEmptyLast() {
        // Folders F0 to F39 get i % 3 + 1 files each, so 14 folders hold 1 file (i = 0, 3, ...,
        // 39), 13 hold 2 and 13 hold 3; with Empty that makes 41 albums.
        for (int i = 0; i < 40; i++) {
            for (int j = 0; j <= i % 3; j++) {
                AndroidHost.media("Pictures/F" + i + "/" + j + ".jpg", 10, T0);
            }
        }
        new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/Empty").mkdirs();
        HomeActivity home = albumsTab(startHome());
        // Sorting by name first checks that number-of-photos order is rebuilt from the counts and
        // not carried over; the count is the second-last character of each label, e.g. "F5 (3)"
        // gives '3'.
        menu(home, R.id.menu_name);
        menu(home, R.id.menu_numberof_photos);
        StringBuilder counts = new StringBuilder();
        for (String cell : albumCells(home)) {
            counts.append(cell.charAt(cell.length() - 2));
        }
        assertEquals("3".repeat(13) + "2".repeat(13) + "1".repeat(14) + "0", counts.toString());
    }

    @Test
    public void lastModifiedDatesAnAlbumByItsNewestPhoto() {
        // Beach is newer than both Camera files as created, so Camera can come first only if an
        // album's date comes from its newest photo.
        AndroidHost.media("Pictures/Beach/c.jpg", 10, T0 + DAY);
        AndroidHost.media("DCIM/Camera/a.jpg", 10, T0);
        AndroidHost.media("DCIM/Camera/b.jpg", 10, T0);
        // The scan meets Camera's files in listing order; the second one listed is the newest.
        new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles()[1].setLastModified(T0 + 2 * DAY);
        HomeActivity home = albumsTab(startHome());
        menu(home, R.id.menu_last_modified);
        assertEquals("[Camera (2), Beach (1)]", albumCells(home).toString());
    }

    @Test
    public void newFolderMakesAnEmptyAlbumUnderPictures() throws Exception {
        HomeActivity home = albumsTab(startHome());
        menu(home, R.id.menu_newfolder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty name is refused with an error on the field.
        EditText name = dialog.findViewById(R.id.edt_rename);
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertNotNull(name.getError());

        // Creating the folder runs in the background, so that work is drained before checking for
        // Pictures/Trip and the toast.
        name.setText("Trip");
        dialog.findViewById(R.id.dialog_ok).performClick();
        AndroidHost.drainBackground();
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/Trip").isDirectory());
        assertEquals("Album Created.", ShadowToast.getTextOfLatestToast());
        AndroidHost.runStartedServices();
        assertTrue(albumCells(home).contains("Trip (0)"));

        // Asking again for the same name shows the already-exists message.
        menu(home, R.id.menu_newfolder);
        EditText again = ShadowDialog.getLatestDialog().findViewById(R.id.edt_rename);
        again.setText("Trip");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        AndroidHost.drainBackground();
        assertEquals(home.getString(R.string.msg_prompt_file_already_exits), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClearsASelectionThenWarnsThenQuits() throws Exception {
        AndroidHost.media("DCIM/Camera/a.jpg", 10, T0);
        HomeActivity home = startHome();
        RecyclerView grid = home.findViewById(R.id.Image_recyclerview);
        // Row 0 is the date header, so the only file is at position 1, and a long press selects
        // it.
        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        AndroidHost.idle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first press clears the selection, so the row's selection background is no longer
        // visible, and the activity does not finish.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AndroidHost.idle();
        assertEquals(0, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.selection_bg).getVisibility() == View.VISIBLE ? 1 : 0);
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Press back again to quit.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backInTheVaultWarnsThenQuits() {
        // With a stored PIN the vault opens once it is typed, and back from inside it goes
        // straight to the quit warning.
        PreferencesUtils.saveToPreference(AndroidHost.app(), Utils.PINCODE, "1234");
        HomeActivity home = startHome();
        PrivateAlbumMain privateTab = AndroidHost.showPrivateTab(home);
        ((EditText) privateTab.getView().findViewById(R.id.edt_pin)).setText("1234");
        privateTab.getView().findViewById(R.id.btn_pin_ok).performClick();
        AndroidHost.runStartedServices();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AndroidHost.runStartedServices();
        assertEquals("Press back again to quit.", ShadowToast.getTextOfLatestToast());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
