/*
 * Checks storage writability before file operations and walks the user through the Storage Access
 * Framework when an external SD card folder needs a granted document tree. LockUnlockFiles checks
 * the ExternalStorage root with checkFolder before handing the selection to the tab-package
 * LockUnlockFiles. A result of 2 from checkFolder means guideDialogForLEXA is already shown; its
 * Open button starts a tree picker with request code 3. The host activity passes that result to
 * onActivityResult, which stores the chosen tree under the "URI" preference. mkDir creates an
 * album folder through Operations and reports back on the AlbumMain fragment's activity.
 */
package alrera.photogallery;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.io.File;
import java.util.ArrayList;

import alrera.photogallery.tab.AlbumMain;
import alrera.photogallery.tab.LockUnlockFiles;
import alrera.photogallery.utills.FileUtil;
import alrera.photogallery.utills.Operations;
import alrera.photogallery.utills.Utils;

public class HomeActivityHelper {
    Context context;
    private Utils utils;
    private LockUnlockFiles lockUnlockFiles = null;

    public HomeActivityHelper(Context context) {
        this.context = context;
        utils = new Utils(context);
        lockUnlockFiles = new LockUnlockFiles(context);
    }

    /**
     * Only a checkFolder result of 2 blocks the operation; 0 and 1 both proceed. If the storage
     * root doesn't exist, no check runs at all. An empty selection shows an error toast instead.
     */
    @SuppressLint("WrongConstant")
    public void LockUnlockFiles(ArrayList<MediaFileListModel> SelectedItems, String type) {
        File tempFile = new File(utils.StoragePath("ExternalStorage"));
        if (tempFile.exists()) {
            if (checkFolder(tempFile) == 2) {
                Toast.makeText(context, "Please give a permission for file operation", Toast.LENGTH_SHORT).show();

            } else {
                if (SelectedItems.size() > 0) {
                    lockUnlockFiles.LockUnlockFiles(SelectedItems, type);
                } else {
                    Toast.makeText(context, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (SelectedItems.size() > 0) {
                lockUnlockFiles.LockUnlockFiles(SelectedItems, type);
            } else {
                Toast.makeText(context, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On Lollipop or later, for a folder on the external SD card, it returns 0 if that folder
     * isn't an existing directory. It returns 2, after showing the access dialog, if the folder is
     * neither normally writable nor writable through SAF. Elsewhere it probes "DummyFile" inside
     * the folder and returns 0 if that isn't writable; KitKat SD-card folders skip the probe.
     * Otherwise it returns 1, e.g. for a writable internal folder on API 28.
     */
    public int checkFolder(File folder) {
        boolean lollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        boolean ext = FileUtil.isOnExtSdCard(folder, context);
        int ret = 1;
        if (lollipop && ext) {
            if (!(folder.exists() && folder.isDirectory())) {
                ret = 0;
            } else if (!FileUtil.isWritableNormalOrSaf(folder, context)) {
                guideDialogForLEXA(folder.getPath());
                ret = 2;
            }
        } else if ((Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT || !FileUtil
                .isOnExtSdCard(folder, context))
                && !FileUtil.isWritable(new File(folder, "DummyFile"))) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Dark MaterialDialog with a custom layout naming the path that needs access; Open starts the
     * tree picker, and Cancel only closes the dialog.
     */
    public void guideDialogForLEXA(final String path) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.theme(Theme.DARK);
        builder.title(R.string.needsaccess);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = layoutInflater.inflate(R.layout.lexadrawer, null);

        builder.customView(convertView, true);
        TextView textView = (TextView) convertView.findViewById(R.id.description);
        // The path sits between the two summary string resources.
        textView.setText(utils.getString(R.string.needsaccesssummary) + path + utils.getString(R.string.needsaccesssummary1));
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.sd_operate_step);

        builder.positiveText(R.string.open);
        builder.negativeText(R.string.cancel);
        builder.positiveColor(Color.parseColor("#039BE5"));
        builder.negativeColor(Color.RED);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                triggerStorageAccessFramework(context);
            }

            @Override
            public void onNegative(MaterialDialog materialDialog) {
            }
        });
        builder.build().show();
    }

    /**
     * Only these three activity types can launch the picker, so any other Context does nothing.
     * Request code 3 must match the check in onActivityResult.
     */
    private void triggerStorageAccessFramework(Context context) {
        if (context instanceof HomeActivity) {
            ((HomeActivity) context).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 3);
        } else if (context instanceof ImageViewActivity) {
            ((ImageViewActivity) context).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 3);
        } else if (context instanceof CopyMoveActivity) {
            ((CopyMoveActivity) context).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 3);
        }
    }

    /**
     * Operations callbacks may arrive off the UI thread, so each one posts its UI work to the
     * fragment's activity.
     */
    public void mkDir(File path, final AlbumMain ma) {
        Operations.mkdir(path, ma.getActivity(), false, new Operations.ErrorCallBack() {
            @Override
            public void exists(File file) {
                ma.getActivity().runOnUiThread(new Runnable() {
                                                   @SuppressLint("WrongConstant")
                                                   @Override
                                                   public void run() {
                                                       // The toast appears only while the fragment is still
                                                       // attached to an activity.
                                                       if (ma != null && ma.getActivity() != null) {
                                                           Toast.makeText(context, new Utils
                                                                   (context)
                                                                   .getString
                                                           (R.string
                                                                   .msg_prompt_file_already_exits), Toast.LENGTH_SHORT).show();
                                                       }
                                                   }
                                               }
                );
            }

            @Override
            public void launchSAF(final File file) {
                ma.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the SAF guide for the blocked folder so the user can grant its
                        // tree.
                        guideDialogForLEXA(file.getAbsolutePath());
                    }
                });
            }

            @Override
            public void launchSAF(File file, File file1) {

            }

            @Override
            public void done(File hFile, final boolean b) {
                ma.getActivity().runOnUiThread(new Runnable() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void run() {
                        // On success it reloads fragment position 0 with tag "album_fragment", so
                        // the new album appears.
                        if (b) {
                            Toast.makeText(ma.getActivity(), "Album Created.", Toast.LENGTH_SHORT).show();
                            ma.loadFragments(0, "album_fragment", "");
                        } else {
                            Toast.makeText(ma.getActivity(), "Operation Failed", Toast.LENGTH_SHORT).show();

                        }
                        // The create_album dialog is closed on success and failure alike, and
                        // errors while closing are ignored.
                        try {
                            if (ma.create_album != null)
                                ma.create_album.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        });

    }

    /**
     * Request code 3 returns the document tree chosen by the user, which is kept as the URI
     * preference. HomeActivity, ImageViewActivity and CopyMoveActivity hand their results here.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressLint("WrongConstant")
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == 3) {
            Uri treeUri = null;
            // The earlier tree string is read first so it can be restored; oldUri stays null when
            // none was stored.
            String uri = (String) PreferencesUtils.getValueFromPreference(context, String.class, "URI", null);
            Uri oldUri = null;
            if(uri != null) {
                oldUri = Uri.parse(uri);
            }
            if (resultCode == Activity.RESULT_OK) {
                treeUri = resultData.getData();
                if(treeUri != null) {
                    PreferencesUtils.saveToPreference(context,"URI",treeUri.toString());
                }
            }

            // Taking a persistable permission, with the result's flags masked to read and write,
            // keeps access to the tree across restarts.
            if (resultCode == Activity.RESULT_OK) {
                context.getContentResolver().takePersistableUriPermission(treeUri,
                        resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

            } else if(treeUri != null) {
                PreferencesUtils.saveToPreference(context,"URI",oldUri.toString());
            }
        }
    }
}
