package alrera.photogallery.utills;

import android.content.Context;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Text helpers of the copy dialog.
 */
public class Futils {

    public String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Sets the total size of the files as text, e.g. "1.5 MB".
     */
    public void FileSize(Context context, ArrayList<File> files, TextView textView) {
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        textView.setText(readableFileSize(total));
    }

    /**
     * 1024-based units with at most one decimal: 1572864 gives "1.5 MB", 0 gives "0 B".
     */
    public String readableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int group = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }
}
