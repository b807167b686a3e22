/*
 * Uses a Camera tab holding two JPEGs and an MP4, builds HomeActivity, runs the scan it starts and
 * drives the grid. openViewerAt clicks a grid cell and builds ImageViewActivity from the intent
 * that click started, chosen unwraps a chooser intent, and popupItem opens the overflow menu and
 * fires one item. The tests cover paging, the counter, toggling the bars, rotation, closing, the
 * video intent, the effect picker, set-as, details, share and delete in the viewer, and
 * multi-select share and delete in the Camera tab. Grid position p opens pager page p − 1, so
 * position 1 is first.jpg.
 */
package alrera.photogallery;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import alrera.photogallery.viewPagerEffect.CubePageTransformer;
import alrera.photogallery.viewPagerEffect.FadePageTransformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-screen viewer opened from the Camera tab, and share and delete of a Camera-tab
 * selection.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * Base time for the files; the tests read first, second and third in that order in the grid,
     * so the file with the larger offset comes earlier.
     */
    private static final long T0 = 1_700_000_000_000L;
    private File first, second, third;
    private HomeActivity home;
    private RecyclerView grid;

    @Before
    public void setUp() {
        AndroidHost.setUp();
        // 2048 bytes, so the details dialog reports 2 KB.
        first = AndroidHost.media("DCIM/Camera/first.jpg", 2048, T0 + 3000);
        second = AndroidHost.media("DCIM/Camera/second.jpg", 10, T0 + 2000);
        third = AndroidHost.media("DCIM/Camera/third.mp4", 10, T0 + 1000);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the scan service HomeActivity started, so the grid is filled before tests read it.
        AndroidHost.runStartedServices();
        grid = home.findViewById(R.id.Image_recyclerview);
    }

    private ImageViewActivity openViewerAt(int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent open = shadowOf(AndroidHost.app()).getNextStartedActivity();
        // Robolectric records the started intent but does not launch it, so the viewer is built
        // from that intent here.
        return Robolectric.buildActivity(ImageViewActivity.class, open).setup().get();
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void popupItem(ImageViewActivity viewer, int itemId) {
        viewer.findViewById(R.id.ic_more).performClick();
        // performIdentifierAction runs the item as if it were tapped.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void viewerPagesCountsTogglesBarsAndCloses() {
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        ActivityController<ImageViewActivity> controller = Robolectric.buildActivity(ImageViewActivity.class,
                shadowOf(AndroidHost.app()).getNextStartedActivity()).setup();
        ImageViewActivity viewer = controller.get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        TextView count = viewer.findViewById(R.id.imagecount);
        // Grid position 2 opens pager page 1, and the counter is 1-based, so it reads "2 / 3".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 3", count.getText().toString());
        pager.setCurrentItem(2, false);
        // Lets the page-change listener update the counter.
        AndroidHost.idle();
        assertEquals("3 / 3", count.getText().toString());

        // One tap on the image hides both bars; a second tap shows them again.
        pager.getChildAt(0).findViewById(R.id.imgDisplay).performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_top).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_bottom).getVisibility());
        pager.getChildAt(0).findViewById(R.id.imgDisplay).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_bottom).getVisibility());

        // Turning the device keeps the viewer and its pages.
        Configuration turned = new Configuration(viewer.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Swaps width and height to match a turned screen.
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = viewer.getResources().getConfiguration().screenWidthDp;
        // A configuration change can recreate the activity, so the viewer is read again from the
        // controller.
        controller.configurationChange(turned);
        viewer = controller.get();
        assertEquals("3 / 3", ((TextView) viewer.findViewById(R.id.imagecount)).getText().toString());
        viewer.findViewById(R.id.id_back_arrow).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoOpensAViewerIntentThroughTheFileProvider() {
        // Position 3 is third.mp4; a video is handed to another app through a content URI instead
        // of opening the in-app viewer.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent play = shadowOf(AndroidHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("content", play.getData().getScheme());
        assertEquals("alrera.photogallery.provider", play.getData().getAuthority());
    }

    @Test
    public void menuChangesTheEffectSetsAsAndShowsDetails() {
        ImageViewActivity viewer = openViewerAt(1);
        ViewPager pager = viewer.findViewById(R.id.pager);
        // Fade is the transformer in use before any effect is chosen.
        assertTrue(ReflectionHelpers.getField(pager, "mPageTransformer") instanceof FadePageTransformer);

        popupItem(viewer, R.id.effect);
        MaterialDialog effects = (MaterialDialog) ShadowDialog.getLatestDialog();
        AndroidHost.idle();
        // The item at list position 3 is saved as preference value 3 and maps to
        // CubePageTransformer.
        effects.getRecyclerView().findViewHolderForAdapterPosition(3).itemView.performClick();
        effects.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(3, PreferencesUtils.getValueFromPreference(viewer, Integer.class, "selecteffect", -1));
        assertTrue(ReflectionHelpers.getField(pager, "mPageTransformer") instanceof CubePageTransformer);

        popupItem(viewer, R.id.setas);
        Intent setAs = chosen(shadowOf(viewer).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("content", setAs.getData().getScheme());
        // The read grant lets the receiving app open the content URI.
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        popupItem(viewer, R.id.moreinfo);
        String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The 2048-byte first.jpg must show both its name and "2 KB".
        assertTrue(details, details.contains("first.jpg") && details.contains("2 KB"));

        // The next page, built under Fade before Cube was chosen, comes in whole.
        pager.setCurrentItem(1, false);
        AndroidHost.idle();
        // The child whose left edge equals the pager's scroll offset is the page on screen, and it
        // must be fully opaque and unshifted.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                assertEquals(1f, page.getAlpha(), 0);
                assertEquals(0f, page.getTranslationX(), 0);
            }
        }
    }

    @Test
    public void viewerSharesAndDeletesTheFileOnShow() {
        ImageViewActivity viewer = openViewerAt(2);
        viewer.findViewById(R.id.share).performClick();
        Intent send = chosen(shadowOf(viewer).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The viewer opened from grid position 2 shows second.jpg, so that is the file shared.
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("second.jpg"));

        viewer.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AndroidHost.idle();
        // The pager drops the page at once, while the file itself is removed only once
        // runStartedServices runs the delete service.
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
        AndroidHost.runStartedServices();
        assertFalse(second.exists());
        assertTrue(first.exists());

        // Deleting the last page closes the viewer.
        for (int left = 2; left > 0; left--) {
            // Each pass deletes the page on show; two passes empty the pager.
            viewer.findViewById(R.id.delete).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AndroidHost.idle();
        }
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void cameraTabSelectionSharesAndDeletesAllSelectedFiles() {
        // A long click starts selection with first.jpg; a plain click while selecting adds
        // second.jpg.
        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        AndroidHost.idle();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        AndroidHost.idle();
        CameraTab cameraTab = AndroidHost.fragment(home, CameraTab.class);
        // The test reads the tab's action mode and callback fields directly to fire menu items.
        ActionMode mode = cameraTab.mActionMode;
        // The count reads dark on the light selection bar.
        assertTrue(Color.luminance(((TextView) mode.getCustomView().findViewById(R.id.item_count)).getCurrentTextColor()) < 0.5f);

        // Calls the callback as a menu tap would, with the mode's own share item.
        cameraTab.mActionModeCallback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_share));
        Intent send = chosen(shadowOf(AndroidHost.app()).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());

        cameraTab.mActionModeCallback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AndroidHost.idle();
        AndroidHost.runStartedServices();
        assertFalse(first.exists());
        assertFalse(second.exists());
        // One file is left, and the grid adapter still reports two items.
        assertEquals(2, grid.getAdapter().getItemCount());

        // Once the last is deleted, no thumbnail stays drawn.
        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        AndroidHost.idle();
        // Deletes the remaining file through a fresh selection.
        cameraTab.mActionModeCallback.onActionItemClicked(cameraTab.mActionMode, cameraTab.mActionMode.getMenu().findItem(R.id.menu_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AndroidHost.runStartedServices();
        assertEquals(View.VISIBLE, home.findViewById(R.id.noMediaLayout).getVisibility());
        // No child views remain, so no stale thumbnail is drawn once the list is empty.
        assertEquals(0, grid.getChildCount());
    }
}
