package alrera.photogallery.utills;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.provider.DocumentFile;

import java.io.File;

/**
 * Folder operations run off the UI thread; results come back through ErrorCallBack on the worker
 * thread, so callers post to the UI themselves.
 */
public class Operations {

    public interface ErrorCallBack {
        void exists(File file);

        void launchSAF(File file);

        void launchSAF(File file, File file1);

        void done(File file, boolean b);
    }

    /**
     * An existing folder reports exists; a removable card without access reports launchSAF;
     * otherwise the folder is made and done reports whether it now exists.
     */
    public static void mkdir(final File file, final Context context, boolean rootMode, final ErrorCallBack errorCallBack) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (file.exists()) {
                    errorCallBack.exists(file);
                } else if (FileUtil.isOnExtSdCard(file, context)
                        && !FileUtil.isWritableNormalOrSaf(file.getParentFile(), context)) {
                    errorCallBack.launchSAF(file);
                } else {
                    boolean created = file.mkdirs();
                    if (!created && FileUtil.isOnExtSdCard(file, context)) {
                        DocumentFile document = FileUtil.getDocumentFile(file, true, context);
                        created = document != null && document.exists();
                    }
                    errorCallBack.done(file, created);
                }
            }
        });
    }
}
