/*
 * Runs GetFilesService, DeleteService and CopyService through AndroidHost and checks what each
 * leaves behind. scan gathers the names a scan sends back through a ResultReceiver into a TreeSet,
 * so the order of results does not depend on the walk order. The copy test registers a progress
 * callback through the service's binder, asks for a move into a directory that doesn't exist, then
 * checks that the source stays, that exactly two reports arrive and that the job list is empty at
 * the end.
 */
package alrera.photogallery;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import alrera.photogallery.service.DeleteService;
import alrera.photogallery.service.GetFilesService;
import alrera.photogallery.utills.DataPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the services the jobs rest on: what a scan finds, what delete and copy leave.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    @Before
    public void setUp() {
        AndroidHost.setUp();
    }

    private static TreeSet<String> scan(String action, String albumDirPath) {
        final ArrayList<MediaFileListModel> found = new ArrayList<>();
        Intent intent = new Intent(AndroidHost.app(), GetFilesService.class)
                .putExtra("action", action).putExtra("albumDirPath", albumDirPath)
                .putExtra("receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Only the success code is collected; any other result leaves found empty,
                        // so the scan yields an empty set.
                        if (resultCode == GetFilesService.LOADING_FILES_SUCCESSFULLY) {
                            found.addAll(resultData.<MediaFileListModel>getParcelableArrayList("FilesList"));
                        }
                    }
                });
        AndroidHost.runService(intent);
        TreeSet<String> names = new TreeSet<>();
        // Keeps bare file names only, so equal names in different folders collapse into one entry.
        for (MediaFileListModel model : found) {
            names.add(model.getFileName());
        }
        return names;
    }

    @Test
    public void scansKeepMediaTypesAndSkipHiddenAndAndroidFolders() {
        AndroidHost.media("DCIM/Camera/IMG.JPG", 1, 0);
        AndroidHost.media("DCIM/Camera/clip.Mp4", 1, 0);
        AndroidHost.media("DCIM/Camera/notes.txt", 1, 0);
        AndroidHost.media("DCIM/.thumbnails/thumb.jpg", 1, 0);
        AndroidHost.media("Android/data/app/inner.jpg", 1, 0);
        AndroidHost.media("Pictures/Beach/sea.png", 1, 0);
        new File(AndroidHost.externalStorage(), "Pictures/Empty").mkdirs();
        new File(AndroidHost.externalStorage(), "Pictures/Beach/Nested").mkdirs();

        // The Camera scan keeps image and video types whatever their case and drops notes.txt.
        assertEquals("[IMG.JPG, clip.Mp4]", scan("Camera", "").toString());
        // AllImages skips the hidden .thumbnails folder and anything under Android.
        assertEquals("[IMG.JPG, clip.Mp4, sea.png]", scan("AllImages", "").toString());
        // A non-empty albumDirPath limits the scan to that folder's tree, leaving only sea.png.
        assertEquals("[sea.png]", scan("AllImages", AndroidHost.externalStorage() + "/Pictures").toString());
        // Only "Album" adds the folders left empty directly under Pictures.
        assertEquals("[Empty, IMG.JPG, clip.Mp4, sea.png]", scan("Album", "").toString());
        // AllAlbum finds the same files as Album but adds no empty folders.
        assertEquals("[IMG.JPG, clip.Mp4, sea.png]", scan("AllAlbum", "").toString());
    }

    @Test
    public void deleteAnnouncesStartAndEndAndDropsTheMediaStoreRow() {
        File photo = AndroidHost.media("DCIM/Camera/a.jpg", 1, 0);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, photo.getAbsolutePath());
        // Gives DeleteService a MediaStore row matching the file by its DATA path, so the test can
        // check that the row goes.
        AndroidHost.app().getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);

        AndroidHost.runService(new Intent(AndroidHost.app(), DeleteService.class)
                .putExtra("FILE_PATHS", new ArrayList<>(Arrays.asList(photo.getPath()))));
        assertFalse(photo.exists());
        assertTrue(AndroidHost.MediaStoreProvider.rows.isEmpty());
        List<Intent> sent = shadowOf(AndroidHost.app()).getBroadcastIntents();
        // The last two broadcasts must be the start notice followed by the end notice.
        assertTrue(sent.get(sent.size() - 2).getBooleanExtra("started", false));
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("completed", false));
    }

    @Test
    public void aMoveWhoseCopyFailsKeepsTheSourceAndReportsTheJobUntilItEnds() throws Exception {
        File photo = AndroidHost.media("DCIM/Camera/a.jpg", 10, 0);
        final ArrayList<DataPackage> reports = new ArrayList<>();
        // Binds by calling onBind directly on the service AndroidHost created; asInterface on an
        // in-process binder returns the stub itself, so calls go straight to the service.
        final RegisterCallback binder = RegisterCallback.Stub.asInterface(AndroidHost.copyService().get().onBind(null));
        binder.registerCallBack(new ProgressListener.Stub() {
            @Override
            public void onUpdate(DataPackage dataPackage) throws android.os.RemoteException {
                reports.add(dataPackage);
                if (!dataPackage.isCompleted()) {
                    // While the job is still running, the service lists exactly one current job.
                    assertEquals(1, binder.getCurrent().size());
                }
            }

            @Override
            public void refresh() {
            }
        });
        AndroidHost.runService(new Intent(AndroidHost.app(), alrera.photogallery.service.CopyService.class)
                .putExtra("FILE_PATHS", new ArrayList<>(Arrays.asList(photo.getPath())))
                .putExtra("COPY_DIRECTORY", AndroidHost.externalStorage() + "/missing")
                .putExtra("move", true));
        // Runs the copy work the service handed to background threads, so the checks below see the
        // finished job.
        AndroidHost.drainBackground();
        assertTrue(photo.exists());
        // One in-progress report and one completion report.
        assertEquals(2, reports.size());
        assertTrue(reports.get(1).isCompleted());
        assertTrue(binder.getCurrent().isEmpty());
        assertEquals("CopyCompleted", shadowOf(AndroidHost.app()).getBroadcastIntents()
                .get(shadowOf(AndroidHost.app()).getBroadcastIntents().size() - 1).getAction());
    }
}
