/*
 * Runs lock and unlock end to end on real files. Choosing Lock on files selected in the Camera tab
 * moves them into LockUnlockFiles.SDCARD_PATH, records each vault path against its original path
 * and leaves no MediaStore rows for them. In the PIN-guarded Private tab, Unlock moves files back
 * by that record. setUp stores PIN 1234, which openVault types. Further tests check that unlocking
 * or deleting drops a file's record, that a name clash on return gets a prefixed name instead of
 * overwriting, and that files with no record go to a Photo Gallery folder.
 */
package alrera.photogallery;

import android.content.ContentValues;
import android.app.AlertDialog;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.HashMap;

import alrera.photogallery.privatealbum.PrivateAlbumMain;
import alrera.photogallery.tab.LockUnlockFiles;
import alrera.photogallery.utills.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Locking files from the Camera tab into the vault and unlocking them from the Private tab.
 */
@RunWith(RobolectricTestRunner.class)
public class LockUnlockTest {
    /**
     * Base timestamp in milliseconds; offsets from it decide which file is newest and so comes
     * first in the grid.
     */
    private static final long T0 = 1_700_000_000_000L;

    @Before
    public void setUp() {
        AndroidHost.setUp();
        PreferencesUtils.saveToPreference(AndroidHost.app(), Utils.PINCODE, "1234");
    }

    /**
     * Long-presses the first two files of the grid and runs the given action-mode item.
     */
    private static Menu selectTwoAndRun(CameraTab tab, int itemId) {
        // Position 0 is a date header, so positions 1 and 2 are the first two files; the long
        // press starts action mode and the plain click adds the second file to the selection.
        RecyclerView grid = tab.getView().findViewById(R.id.Image_recyclerview);
        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        AndroidHost.idle();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        AndroidHost.idle();
        // The action item is sent straight to the tab's mActionModeCallback with the tab's own
        // mode, and the menu is returned so callers can check which items were visible.
        ActionMode mode = tab.mActionMode;
        Menu menu = mode.getMenu();
        tab.mActionModeCallback.onActionItemClicked(mode, menu.findItem(itemId));
        AndroidHost.idle();
        return menu;
    }

    private static CameraTab openVault(HomeActivity home) {
        // Shows the Private tab, types the PIN saved in setUp and runs the loads it starts; once
        // unlocked, the Private tab's first child is the vault's grid fragment.
        PrivateAlbumMain privateTab = AndroidHost.showPrivateTab(home);
        ((EditText) privateTab.getView().findViewById(R.id.edt_pin)).setText("1234");
        privateTab.getView().findViewById(R.id.btn_pin_ok).performClick();
        AndroidHost.runStartedServices();
        return (CameraTab) privateTab.getChildFragmentManager().getFragments().get(0);
    }

    /**
     * Back on the Camera tab, locks its first two files, then unlocks the vault's first two.
     */
    private static void lockThenUnlock(HomeActivity home) {
        ((ViewPager) home.findViewById(R.id.gallery_pager)).setCurrentItem(0);
        AndroidHost.runStartedServices();
        selectTwoAndRun(AndroidHost.fragment(home, CameraTab.class), R.id.menu_lock);
        selectTwoAndRun(openVault(home), R.id.menu_unlock);
    }

    @Test
    public void lockedFilesGoToTheVaultAndUnlockBackToTheirFolders() {
        // a is newer than b, so a sits at position 1 and b at position 2.
        File a = AndroidHost.media("DCIM/Camera/a.jpg", 10, T0 + 2000);
        File b = AndroidHost.media("DCIM/Camera/b.jpg", 10, T0 + 1000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AndroidHost.runStartedServices();
        // A media-store row is inserted for each file so the test can see that locking removes
        // them.
        for (File file : new File[]{a, b}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            home.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        }

        // After the lock, only Lock is visible in the action menu and Unlock is hidden.
        Menu menu = selectTwoAndRun(AndroidHost.fragment(home, CameraTab.class), R.id.menu_lock);
        assertTrue(menu.findItem(R.id.menu_lock).isVisible());
        assertFalse(menu.findItem(R.id.menu_unlock).isVisible());
        // Both files now sit in the vault folder beside a .nomedia file, and the originals are
        // gone.
        File vaultA = new File(LockUnlockFiles.SDCARD_PATH, "a.jpg");
        assertTrue(vaultA.exists() && new File(LockUnlockFiles.SDCARD_PATH, "b.jpg").exists());
        assertTrue(new File(LockUnlockFiles.SDCARD_PATH, ".nomedia").exists());
        assertFalse(a.exists() || b.exists());
        assertTrue(AndroidHost.MediaStoreProvider.rows.isEmpty());
        // The record maps each vault path to the path the file came from.
        HashMap<String, String> originals = new LockUnlockFiles(home).getBookmarkedList();
        assertEquals(a.getAbsolutePath(), originals.get(vaultA.getAbsolutePath()));
        assertEquals(b.getAbsolutePath(), originals.get(new File(LockUnlockFiles.SDCARD_PATH, "b.jpg").getAbsolutePath()));

        CameraTab vault = openVault(home);
        RecyclerView vaultGrid = vault.getView().findViewById(R.id.Image_recyclerview);
        // Three rows: one date header and the two locked files.
        assertEquals(3, vaultGrid.getAdapter().getItemCount());

        // Unlock shows the Unlock item, puts both files back at their recorded paths and removes
        // them from the vault.
        menu = selectTwoAndRun(vault, R.id.menu_unlock);
        assertTrue(menu.findItem(R.id.menu_unlock).isVisible());
        assertTrue(a.exists() && b.exists());
        assertFalse(vaultA.exists());
    }

    @Test
    public void unlockForgetsTheRecordSoALaterFileOfTheSameNameGoesHome() {
        // After the first round trip, a 20-byte same.jpg from Beach is locked and unlocked and
        // must return to Beach, leaving Camera's 10-byte file untouched.
        File camera = AndroidHost.media("DCIM/Camera/same.jpg", 10, T0 + 2000);
        AndroidHost.media("DCIM/Camera/x.jpg", 10, T0 + 1000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        lockThenUnlock(home);

        File beach = AndroidHost.media("DCIM/Beach/same.jpg", 20, T0 + 5000);
        AndroidHost.media("DCIM/Beach/y.jpg", 20, T0 + 4000);
        lockThenUnlock(home);
        assertEquals(20, beach.length());
        assertEquals(10, camera.length());
    }

    @Test
    public void sameNamedFilesFromTwoFoldersBothLockAndUnlockHome() {
        File inA = AndroidHost.media("DCIM/A/same.jpg", 10, T0 + 2000);
        File inB = AndroidHost.media("DCIM/B/same.jpg", 20, T0 + 1000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AndroidHost.runStartedServices();
        selectTwoAndRun(AndroidHost.fragment(home, CameraTab.class), R.id.menu_lock);
        // The vault then holds 3 entries, the two same-named files kept apart plus .nomedia.
        assertEquals(3, new File(LockUnlockFiles.SDCARD_PATH).list().length);
        // A new file of the same name in A meanwhile stays as it is.
        AndroidHost.media("DCIM/A/same.jpg", 30, T0);
        selectTwoAndRun(openVault(home), R.id.menu_unlock);
        // A's file finds the new file in its place and is written beside it as 1_same.jpg, while
        // B's file returns unchanged.
        assertEquals(30, inA.length());
        assertEquals(10, new File(inA.getParent(), "1_same.jpg").length());
        assertEquals(20, inB.length());
    }

    @Test
    public void aFileDeletedInTheVaultLeavesNoRecordForTheNextOfItsName() {
        // Both files are locked, then deleted in the vault with the dialog confirmed; a later
        // same.jpg from B must still unlock back to B.
        AndroidHost.media("DCIM/A/same.jpg", 10, T0 + 2000);
        AndroidHost.media("DCIM/A/x.jpg", 10, T0 + 1000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AndroidHost.runStartedServices();
        selectTwoAndRun(AndroidHost.fragment(home, CameraTab.class), R.id.menu_lock);
        selectTwoAndRun(openVault(home), R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AndroidHost.runStartedServices();

        File inB = AndroidHost.media("DCIM/B/same.jpg", 20, T0 + 5000);
        AndroidHost.media("DCIM/B/y.jpg", 20, T0 + 4000);
        lockThenUnlock(home);
        assertEquals(20, inB.length());
    }

    @Test
    public void vaultFilesWithNoRecordedPathUnlockIntoPhotoGallery() {
        // Files placed straight in the vault folder have no record, so unlock sends them to Photo
        // Gallery under external storage.
        File lost = AndroidHost.media(".BestGALLERY123/lost.jpg", 10, T0 + 1000);
        AndroidHost.media(".BestGALLERY123/found.jpg", 10, T0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        selectTwoAndRun(openVault(home), R.id.menu_unlock);
        assertTrue(new File(AndroidHost.externalStorage(), "Photo Gallery/lost.jpg").exists());
        assertTrue(new File(AndroidHost.externalStorage(), "Photo Gallery/found.jpg").exists());
        assertFalse(lost.exists());
    }
}
