/*
 * Runs copy and move jobs in the background. Each start command becomes one job keyed by its
 * startId. The jobs go to AsyncTask's shared serial executor, so they run one after another.
 * Progress goes three ways: each DataPackage is kept in a snapshot list for getCurrent and pushed
 * to every listener that registered through the bound RegisterCallback. A "copycancel" broadcast
 * adds a job id to a set that the copy loop checks before each file.
 */
package alrera.photogallery.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import alrera.photogallery.ProgressListener;
import alrera.photogallery.RegisterCallback;
import alrera.photogallery.utills.DataPackage;
import alrera.photogallery.utills.FileUtil;

/**
 * Copies, or with "move" moves, the files of "FILE_PATHS" into "COPY_DIRECTORY", one job per
 * start, off the UI thread. Each job reports DataPackages to the registered listeners; a
 * "copycancel" broadcast with the job's "id" stops it before its next file. "CopyCompleted" is
 * broadcast when a job ends.
 */
public class CopyService extends Service {
    /**
     * Holds at most one package per unfinished job. It is read from binder threads and written
     * from the worker, hence the lock.
     */
    private final ArrayList<DataPackage> current = new ArrayList<>();
    private final ArrayList<ProgressListener> listeners = new ArrayList<>();
    /**
     * Filled by the receiver on the main thread and read by the worker thread, so both sides lock
     * on the set.
     */
    private final HashSet<Integer> cancelledIds = new HashSet<>();

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (cancelledIds) {
                // A broadcast without "id" adds -1, which matches no startId.
                cancelledIds.add(intent.getIntExtra("id", -1));
            }
        }
    };

    private final RegisterCallback.Stub binder = new RegisterCallback.Stub() {
        @Override
        public List<DataPackage> getCurrent() {
            synchronized (current) {
                // Returns a copy, so a caller can iterate it without holding the lock.
                return new ArrayList<>(current);
            }
        }

        @Override
        public void registerCallBack(ProgressListener listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the whole service lifetime, so a cancel can arrive while a job runs.
        registerReceiver(cancelReceiver, new IntentFilter("copycancel"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final ArrayList<String> filePaths = intent.getStringArrayListExtra("FILE_PATHS");
        final String directory = intent.getStringExtra("COPY_DIRECTORY");
        final boolean move = intent.getBooleanExtra("move", false);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The finished broadcast and stopSelf follow the copy, so they run after its
                // completed package is published.
                copy(startId, filePaths, directory, move);
                sendBroadcast(new Intent("CopyCompleted"));
                // stopSelf(startId) stops the service only if no later start has arrived, so
                // queued jobs keep it alive.
                stopSelf(startId);
            }
        });
        // The service is not restarted after being killed, so an interrupted job is dropped, not
        // resumed.
        return START_NOT_STICKY;
    }

    private void copy(int id, ArrayList<String> filePaths, String directory, boolean move) {
        // Source sizes are summed first so percent can be computed per file. For example, 300- and
        // 700-byte files give a total of 1000.
        long total = 0;
        for (String path : filePaths) {
            total += new File(path).length();
        }
        long done = 0;
        for (String path : filePaths) {
            synchronized (cancelledIds) {
                // A cancel is checked only between files, so the current file always finishes
                // first.
                if (cancelledIds.contains(id)) {
                    break;
                }
            }
            File source = new File(path);
            File target = new File(directory, source.getName());
            // When target equals source, no copy and no delete happen. A move deletes the source
            // only after copyFile returns true.
            if (!target.equals(source) && FileUtil.copyFile(source, target, this) && move) {
                FileUtil.deleteFile(source, this);
            }
            // Progress counts the size of the target after this step. In the example, the first
            // file gives done=300 and percent 30.
            done += target.length();
            publish(new DataPackage(id, source.getName(), percent(done, total), 100, total, done, move, false));
        }
        // Sent even after a cancel, with an empty name and completed=true, so listeners see every
        // job end.
        publish(new DataPackage(id, "", 100, 100, total, done, move, true));
    }

    private static int percent(long done, long total) {
        // Zero total bytes, for example an empty list or empty files, reports 100 rather than
        // dividing by zero.
        return total == 0 ? 100 : (int) (done * 100 / total);
    }

    /**
     * The job's latest package replaces its earlier one in getCurrent; a completed job leaves it.
     */
    private void publish(DataPackage dataPackage) {
        synchronized (current) {
            for (int i = current.size() - 1; i >= 0; i--) {
                if (current.get(i).getId() == dataPackage.getId()) {
                    current.remove(i);
                }
            }
            if (!dataPackage.isCompleted()) {
                current.add(dataPackage);
            }
        }
        synchronized (listeners) {
            for (ProgressListener listener : listeners) {
                // A RemoteException from one listener is ignored so the other listeners still get
                // the update.
                try {
                    listener.onUpdate(dataPackage);
                } catch (RemoteException e) {
                }
            }
        }
    }
}
