package alrera.photogallery.utills;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import alrera.photogallery.MediaFileListModel;

/**
 * Storage roots, screen size, dates and the share and details actions shared by the screens.
 */
public class Utils {
    /* preference keys */
    public static final String ISSECURITYQUESTTIONSET = "issecurityquestionset";
    public static final String PINCODE = "pincode";

    private final Context mContext;

    public Utils(Context context) {
        mContext = context;
    }

    /**
     * "InternalStorage" gives the primary shared storage root. "ExternalStorage" gives the root of
     * a removable card, or "" when there is none.
     */
    public String StoragePath(String storageType) {
        if (storageType.equals("InternalStorage")) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        String removableRoot = "";
        for (File dir : ContextCompat.getExternalFilesDirs(mContext, null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                removableRoot = dir.getPath().split("/Android/")[0];
            }
        }
        return removableRoot;
    }

    public boolean isTablet() {
        return (mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * Takes the Date.toString() text, e.g. "Thu Dec 17 08:25:27 UTC 2026", and gives the day
     * shown in the header rows, "17 Dec 2026". Text in another form is given back unchanged.
     */
    public static String convertTimeFromUnixTimeStamp(String date) {
        try {
            Date parsed = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(date);
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * One send chooser for all the files, as content URIs of the app's FileProvider.
     */
    public void shareFiles(ArrayList<MediaFileListModel> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (MediaFileListModel file : files) {
            uris.add(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider",
                    new File(file.getFilePath())));
        }
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public void file_detail_dialog(File file) {
        String details = "Name: " + file.getName()
                + "\nPath: " + file.getAbsolutePath()
                + "\nSize: " + new Futils().readableFileSize(file.length())
                + "\nDate: " + new Date(file.lastModified());
        new AlertDialog.Builder(mContext)
                .setTitle("Details")
                .setMessage(details)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
