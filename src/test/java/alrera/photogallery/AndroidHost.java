package alrera.photogallery;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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

    @SuppressWarnings("unchecked")
    static void runService(Intent intent) {
        try {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (service == CopyService.class) {
                Robolectric.buildService(CopyService.class, intent).create().startCommand(0, 1);
            } else {
                Robolectric.buildIntentService((Class<android.app.IntentService>) service, intent).create().handleIntent();
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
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
