/*
 * Shows a non-cancelable progress dialog for copying or moving the selected paths into a target
 * folder, and keeps it current from a bound background service. setDatas must be called before
 * copyDialog, because copyDialog reads selectedData and currentDir to fill the summary. When the
 * service connects, mCopyConnection first replays the packages the service already holds, then
 * registers a listener; every update reaches processCopyResults on the UI thread. CopyIds tracks
 * operations already shown, CancelledCopyIds tracks operations the user stopped, and a refresh
 * from the service empties the cancelled list.
 */
package alrera.photogallery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import alrera.photogallery.utills.DataPackage;
import alrera.photogallery.utills.Futils;

public class CopyDialog {
    /**
     * Ids of operations cancelled from this dialog; processCopyResults drops any package whose id
     * is listed here until clear() runs.
     */
    ArrayList<Integer> CancelledCopyIds = new ArrayList<Integer>();
    private final Context mContext;
    private ArrayList<String> selectedData;
    private final CopyMoveActivity copyMoveActivity;
    private String currentDir;
    private final Futils futils;
    public Dialog copy_dialog;
    private TextView current_progress_item;
    private TextView total_progress_count;
    private ProgressBar copy_progressbar;
    private LinearLayout progresslayout;

    /**
     * Ids of operations whose first progress package has been shown; the cancel button always
     * stops the entry at index 0.
     */
    ArrayList<Integer> CopyIds = new ArrayList<Integer>();


    /**
     * The application context serves toasts, broadcasts and resources, while the activity hosts
     * the dialog and runs the UI-thread callbacks.
     */
    public CopyDialog(CopyMoveActivity copyMoveActivity) {
        this.copyMoveActivity=copyMoveActivity;
        mContext = copyMoveActivity.getApplicationContext();
        futils = new Futils();
    }

    /**
     * Runs on the service's refresh callback, so ids cancelled earlier stop blocking new packages.
     */
    void clear()
    {
        CancelledCopyIds.clear();
    }

    /**
     * Must precede copyDialog; with an empty list there, the summary and the cached progress views
     * are never set.
     */
    public void setDatas(ArrayList<String> selectedData,  String currentDir) {
        this.selectedData=selectedData;
        this.currentDir = currentDir;

    }

    /**
     * Builds and shows the dialog, wires the hide and cancel buttons, then fills names, count,
     * total size, the source folder (parent of the first path) and the target folder.
     */
    public void copyDialog() {

        copy_dialog = new Dialog(copyMoveActivity);
        copy_dialog.setCancelable(false);
        copy_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        copy_dialog.setContentView(R.layout.copy_dialog);

        copy_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        copy_dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;

        copy_dialog.show();
        TextView dialog_cancel = (TextView) copy_dialog
                .findViewById(R.id.dialog_cancel);
        TextView dialog_hide = (TextView) copy_dialog
                .findViewById(R.id.dialog_hide);

        // Hide only dismisses the dialog; the operation keeps running and later packages still
        // update this dialog's views.
        dialog_hide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                copy_dialog.dismiss();
            }
        });

        // Cancel dismisses the dialog, shows a "stopping" toast, and broadcasts a "copycancel"
        // intent carrying the oldest tracked id.
        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                copy_dialog.dismiss();
                Toast.makeText(
                        mContext,
                        futils.getString(mContext, R.string.stopping),
                        Toast.LENGTH_LONG).show();

                // Until a first package has arrived, no id is tracked, so only the toast appears
                // and nothing is broadcast.
                if (CopyIds.size() > 0) {
                    Intent i = new Intent("copycancel");
                    i.putExtra("id", CopyIds.get(0));
                    mContext.sendBroadcast(i);

                    // Moving the id from CopyIds to CancelledCopyIds silences its later packages,
                    // e.g. CopyIds [5, 7] becomes [7] and CancelledCopyIds gains 5.
                    CancelledCopyIds.add(CopyIds.get(0));
                    CopyIds.remove(CopyIds.indexOf(CopyIds.get(0)));

                }

            }
        });

        TextView copy_item_name = (TextView) copy_dialog
                .findViewById(R.id.copy_item_name);
        // Each name gets a trailing ", ", so a.jpg and b.jpg display as "a.jpg, b.jpg, ".
        StringBuilder copying_filename = new StringBuilder();

        if (selectedData.size() > 0) {
            ArrayList<File> hFile = new ArrayList<File>();

            for (String paths : selectedData) {
                hFile.add(new File(paths));
            }

            for (File f : hFile)
                copying_filename.append(f.getName() + ", ");
            copy_item_name.setText(copying_filename.toString());

            ((TextView) copy_dialog.findViewById(R.id.total_item))
                    .setText(hFile.size() + " Files");

            // Futils.FileSize receives the total_size view and fills it with the combined size of
            // the listed files.
            futils.FileSize(mContext, hFile,
                    ((TextView) copy_dialog.findViewById(R.id.total_size)));

            ((TextView) copy_dialog.findViewById(R.id.from_path))
                    .setText(hFile.get(0).getParent());
            ((TextView) copy_dialog.findViewById(R.id.to_path))
                    .setText(currentDir);

            // These references are cached here, but processCopyResults looks the views up again
            // from copy_dialog for each package.
            progresslayout = (LinearLayout) copy_dialog
                    .findViewById(R.id.progresslayout);

            current_progress_item = (TextView) copy_dialog
                    .findViewById(R.id.current_progress_item);
            total_progress_count = (TextView) copy_dialog
                    .findViewById(R.id.total_progress_count);

            copy_progressbar = (ProgressBar) copy_dialog
                    .findViewById(R.id.copy_progressbar);
        }
    }

    public boolean mBound = false;
    /**
     * Passed to the bind call for the copy service. Replaying getCurrent() before registering lets
     * a dialog opened mid-operation catch up at once.
     */
    public ServiceConnection mCopyConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            RegisterCallback mService = RegisterCallback.Stub
                    .asInterface(service);
            mBound = true;

            try {
                for (final DataPackage dataPackage : mService.getCurrent()) {
                    try {
                        // A failure on one package is caught, so the replay continues with the
                        // remaining packages.
                        processCopyResults(dataPackage);
                    } catch (Exception e) {

                    }
                }
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
            try {
                // Listener calls arrive on a binder thread, so each one is posted to the
                // activity's UI thread before it touches views or the id lists.
                mService.registerCallBack(new ProgressListener.Stub() {

                    @Override
                    public void onUpdate(final DataPackage dataPackage) {
                        copyMoveActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {

                                    processCopyResults(dataPackage);

                                } catch (Exception e) {

                                }
                            }
                        });
                    }

                    @Override
                    public void refresh() {
                        copyMoveActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                clear();
                            }
                        });
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        // Only resets mBound; the dialog and both id lists stay as they are.
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    /**
     * Synchronized and keyed on the package id. It returns early when resources or data are null,
     * or when the id was cancelled. The first package for an id paints the name, the "done/total"
     * text and the percent, then records the id. A later package flagged completed untracks the id
     * and dismisses the dialog. Any other later package repaints the views. A completed flag on
     * the very first package for an id is therefore treated as progress.
     */
    public synchronized void processCopyResults(DataPackage data) {
        if (mContext.getResources() == null)
            return;
        if (data == null) {
            return;
        }

        Integer id = data.getId();
        if (CancelledCopyIds.contains(id))
            return;
        if (!CopyIds.contains(id)) {
            CharSequence name = data.getName();
            int percent = data.getPercent();
            long totalsize = data.getTotal();
            long copiedsize = data.getDone();
            boolean move = data.isMove();

            // readableFileSize turns byte counts into readable sizes, giving text such as copied
            // size "/" total size.
            CharSequence progress = futils.readableFileSize(copiedsize) + "/"
                    + futils.readableFileSize(totalsize);

            // For moves the same done/total text is rebuilt, so copy and move display identically.
            if (move) {

                String readableCopySize = futils.readableFileSize(copiedsize);
                String readablefilesize = futils.readableFileSize(totalsize);

                progress = readableCopySize + "/" + readablefilesize;

            }

            current_progress_item = (TextView) copy_dialog
                    .findViewById(R.id.current_progress_item);
            total_progress_count = (TextView) copy_dialog
                    .findViewById(R.id.total_progress_count);

            copy_progressbar = (ProgressBar) copy_dialog
                    .findViewById(R.id.copy_progressbar);

            current_progress_item.setText(name);
            total_progress_count.setText(progress);
            copy_progressbar.setProgress(percent);

            // Recording the id sends this operation's later packages to the completion or update
            // branches.
            CopyIds.add(id);
        } else if (data.isCompleted()) {
            try {
                // The id is known to be present here, so indexOf finds it; once untracked, the
                // cancel button no longer targets this operation.
                CopyIds.remove(CopyIds.indexOf(id));

                // Dismisses even when other ids remain in CopyIds.
                copy_dialog.dismiss();

            }
            catch (Exception e) {
               e.printStackTrace();
            }

        } else {
            // Same painting as the first-package branch, without adding the id again.
            CharSequence name = data.getName();
            int percent = data.getPercent();
            long totalsize = data.getTotal();
            long copiedsize = data.getDone();
            boolean move = data.isMove();
            CharSequence progress = futils.readableFileSize(copiedsize) + "/"
                    + futils.readableFileSize(totalsize);

            if (move) {
                String readableCopySize = futils.readableFileSize(copiedsize);
                String readablefilesize = futils.readableFileSize(totalsize);
                progress = readableCopySize + "/" + readablefilesize;
            }

            current_progress_item = (TextView) copy_dialog
                    .findViewById(R.id.current_progress_item);
            total_progress_count = (TextView) copy_dialog
                    .findViewById(R.id.total_progress_count);

            copy_progressbar = (ProgressBar) copy_dialog
                    .findViewById(R.id.copy_progressbar);

            current_progress_item.setText(name);
            total_progress_count.setText(progress);
            copy_progressbar.setProgress(percent);
        }
    }

}
