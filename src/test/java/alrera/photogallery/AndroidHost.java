package alrera.photogallery;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import alrera.photogallery.privatealbum.PrivateAlbumMain;
import alrera.photogallery.service.CopyService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part where Robolectric only records: runs the services the app started, in the
 * order it started them, then lets the main thread handle what they posted.
 */
class AndroidHost {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each test on a fresh storage under target/, at one path for the whole run: the app and the
     * support library keep storage paths in static fields.
     */
    static void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File root = new File("target/storage").getAbsoluteFile();
        deleteAll(root);
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        copyService = null;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's MediaStore: rows of ContentValues, deleted by "_data=?".
     */
    static class MediaStoreProvider extends ContentProvider {
        static final ArrayList<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int before = rows.size();
            rows.removeIf(row -> selection.equals(MediaStore.MediaColumns.DATA + "=?")
                    && selectionArgs[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)));
            return before - rows.size();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * Runs what the main thread has queued, layout passes included.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Waits for the work queued on AsyncTask's serial executor, then for what it posted.
     */
    static void drainBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        idle();
    }

    static void runStartedServices() {
        ShadowApplication shadowApp = shadowOf(app());
        idle();
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            runService(intent);
            idle();
        }
    }

    private static ServiceController<CopyService> copyService;

    /**
     * The one CopyService of a test, which both the started jobs and the bound CopyDialog reach.
     */
    static ServiceController<CopyService> copyService() {
        if (copyService == null) {
            copyService = Robolectric.buildService(CopyService.class).create();
            shadowOf(app()).setComponentNameAndServiceForBindService(
                    new ComponentName(app(), CopyService.class), copyService.get().onBind(null));
        }
        return copyService;
    }

    @SuppressWarnings("unchecked")
    static void runService(Intent intent) {
        try {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (service == CopyService.class) {
                // Robolectric records the copy dialog's bindService as a start too, without extras.
                if (intent.getExtras() != null)
                    copyService().get().onStartCommand(intent, 0, 1);
            } else {
                Robolectric.buildIntentService((Class<android.app.IntentService>) service, intent).create().handleIntent();
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The first fragment of the given class in the activity's fragment tree.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        ArrayList<Fragment> queue = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < queue.size(); i++) {
            if (type.isInstance(queue.get(i))) {
                return type.cast(queue.get(i));
            }
            queue.addAll(queue.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Swipes HomeActivity's tabs on to Private, as a person would, one tab at a time.
     */
    static PrivateAlbumMain showPrivateTab(HomeActivity home) {
        runStartedServices();
        ViewPager tabs = home.findViewById(R.id.gallery_pager);
        tabs.setCurrentItem(1);
        runStartedServices();
        tabs.setCurrentItem(2);
        idle();
        return fragment(home, PrivateAlbumMain.class);
    }

    static String externalStorage() {
        return android.os.Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * A file of the given size and modification time on the emulated storage.
     */
    static File media(String relativePath, int size, long lastModified) {
        File file = new File(android.os.Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        file.setLastModified(lastModified);
        return file;
    }
}
