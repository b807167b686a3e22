/*
 * Moves chosen media files into a hidden folder on external storage and back out again, keeping a
 * JSON map in preferences from each file's vault path to its original path. The constructor makes
 * the folder and its .nomedia marker. LockUnlockFiles(list, type) starts a LockFile or UnlockFile
 * task. Each task shows a spinner, moves files on a background thread by renaming them or by
 * copying then deleting, and updates MediaStore. It then refreshes the adapter given to
 * setAdapterContext, so that adapter must be set before any task finishes.
 */
package alrera.photogallery.tab;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import alrera.photogallery.MediaFileListModel;
import alrera.photogallery.PreferencesUtils;
import alrera.photogallery.adapter.FilesGridAdapter;
import alrera.photogallery.utills.FileUtil;

public class LockUnlockFiles {
    /**
     * The path ends with a separator, so a file name appended straight onto it (as in LockFile)
     * gives a path inside the folder.
     */
    public static String SDCARD_PATH = Environment.getExternalStorageDirectory() + File.separator + ".BestGALLERY123/";
    /**
     * This is the preference key under which the vault-to-original JSON map is stored.
     */
    public static String ACTULFILESSPATHLIST = "actualfilespathlist";
    /**
     * addToBookmarkList reuses this scratch map and clears it on each call, so it holds only the
     * entries that the last call added.
     */
    HashMap<String, String> mSelectedBookmarkList = new HashMap<>();
    Context mContext;
    private final Gson gson;
    /**
     * The onPostExecute of both tasks calls RefreshAdapter on this adapter.
     */
    private FilesGridAdapter adapterContext;

    public LockUnlockFiles(Context mContext) {
        this.mContext = mContext;
        gson = new Gson();
        // Any failure while making the folder or the marker is ignored here, and the object is
        // still returned.
        try {
            Intialization();
        } catch (Exception ex) {

        }
    }
    public void setAdapterContext(FilesGridAdapter adapterContext) {
        this.adapterContext = adapterContext;
    }
    public void Intialization() {
        // The folder must exist before CreateNomediaFile writes into it. If mkdirs fails, the
        // write throws and is caught there.
        File file = new File(SDCARD_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        CreateNomediaFile();
    }
    public void CreateNomediaFile() {
        try {
            // A .nomedia file tells media scanners to skip this folder. An existing marker returns
            // early, so the rescan broadcast is sent only when the marker is first created.
            File noMedia = new File(SDCARD_PATH, ".nomedia");
            if (noMedia.exists()) {
                Log.i("TAG", ".no media appears to exist already, returning without writing a new file");
                return;
            }
            FileOutputStream oStream = new FileOutputStream(noMedia);
            // The marker holds a single zero byte.
            oStream.write(0);
            oStream.close();
            // KitKat and later get a scan request for the storage root, and older releases get a
            // media-mounted broadcast, both of which trigger a rescan.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                mContext.sendBroadcast(mediaScanIntent);
            } else {
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        } catch (Exception e) {
            Log.e("TAG", "error writing file");
            e.printStackTrace();
        }
    }

    public void LockUnlockFiles(ArrayList<MediaFileListModel> pathlist, String type) {
        // The type is matched ignoring case, and any value other than Lock or Unlock starts
        // nothing.
        if (type.equalsIgnoreCase("Lock")) {
            new LockFile(pathlist).execute();
        }
        if (type.equalsIgnoreCase("Unlock")) {
            new UnlockFile(pathlist).execute();
        }
    }
    /**
     * Makes dirpath and any missing parents unless it is already a directory. The outcome is only
     * logged, never returned.
     */
    public void createdir(String dirpath) {
        File mediaStorageDir = new File(dirpath);
        if (mediaStorageDir.exists() && mediaStorageDir.isDirectory()) {
            Log.e("is directory", "true");
        } else {
            try {
                if (mediaStorageDir.mkdirs()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class UnlockFile extends AsyncTask<Void, Void, Void> {
        ArrayList<MediaFileListModel> PhotList = new ArrayList<>();
        ProgressDialog progress = new ProgressDialog(mContext);
        /**
         * The map is read once, at construction, so a lookup inside the loop uses the records as
         * they stood when the task was built.
         */
        HashMap<String, String> PhotoPathList;
        Gson gson;

        public UnlockFile(ArrayList<MediaFileListModel> PhotList) {
            this.PhotList = PhotList;
            gson = new Gson();
            try {
                PhotoPathList = getBookmarkedList();
            } catch (Exception ex) {

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("Loading...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String orgPath = null;
            for (int i = 0; i < PhotList.size(); i++) {
                File FileInVault = new File(PhotList.get(i).getFilePath());
                try {
                    // Each lookup uses the vault file's absolute path, which matches the keys
                    // LockFile writes. If the lookup throws, orgPath keeps whatever value it
                    // already had.
                    orgPath = PhotoPathList.get(FileInVault.getAbsolutePath());
                } catch (Exception ex) {

                }
                String parentDir;
                // A file with no record goes to a default folder. For example, vault file 2_a.jpg
                // becomes <external storage>/Photo Gallery/2_a.jpg.
                if (TextUtils.isEmpty(orgPath)) {
                    parentDir = Environment.getExternalStorageDirectory().getPath() + "/Photo Gallery";
                } else {
                    parentDir = new File(orgPath).getParent();
                }
                createdir(parentDir);
                // The file takes back its recorded name; its vault name may have a number before it.
                // A file now standing at that path is kept, and this one gets a number instead.
                String name = TextUtils.isEmpty(orgPath) ? FileInVault.getName() : new File(orgPath).getName();
                File newfilee = new File(parentDir + "/" + name);
                // For example, if a.jpg already exists the loop tries 1_a.jpg, then 2_a.jpg, and
                // so on, until it finds a free name.
                for (int n = 1; newfilee.exists(); n++)
                    newfilee = new File(parentDir + "/" + n + "_" + name);
                // renameTo can fail, for example across file systems, and that case falls through
                // to the copy path below.
                boolean renamed = FileInVault.renameTo(newfilee);

                if (renamed) {
                    ContentValues values = new ContentValues();
                    // The restored file is inserted as an image row, and its date taken is the
                    // file's last-modified time.
                    values.put(MediaStore.Images.Media.DATA, newfilee.getPath());
                    values.put(MediaStore.Images.Media.DATE_TAKEN, newfilee.lastModified());
                    mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    mContext.getContentResolver().notifyChange(Uri.parse("file://" + newfilee.getPath()), null);
                    // The file is back at its original path, the record's value. One given a
                    // number keeps its record, which only keeps its vault name from reuse.
                    removeBookmark(newfilee.getPath());
                } else {
                    // In the fallback the vault file is deleted only after the copy and the
                    // MediaStore insert succeed. Any exception skips the remaining steps for this
                    // file alone.
                    try {
                        FileUtil.copyFile(FileInVault, newfilee, mContext);
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, newfilee.getPath());
                        values.put(MediaStore.Images.Media.DATE_TAKEN, newfilee.lastModified());
                        mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        mContext.getContentResolver().notifyChange(Uri.parse("file://" + newfilee.getPath()), null);
                        FileUtil.deleteFile(FileInVault, mContext);
                        removeBookmark(orgPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // One rescan broadcast is sent after the whole list has been processed, not once per
            // file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                mContext.sendBroadcast(mediaScanIntent);
            } else {
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();
            adapterContext.RefreshAdapter(PhotList);
            mContext.sendBroadcast(new Intent("refreshAlbumList"));
        }
    }

    /**
     * Every file lands in the vault under its bare name, or with a number before it when that
     * vault path is taken by a file or a record, so no two locked files share a path or a key.
     */
    private class LockFile extends AsyncTask<Void, Void, Void> {
        ArrayList<MediaFileListModel> patharraylist = new ArrayList<>();
        ProgressDialog progress = new ProgressDialog(mContext);
        Gson gson;

        public LockFile(ArrayList<MediaFileListModel> pathlist) {
            this.patharraylist = pathlist;
            gson = new Gson();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress.setMessage("Loading...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... strings) {

            // New records are collected here and saved in a single write after the loop.
            HashMap<String, String> DoneHideImageArrayList = new HashMap<>();
            // The stored map is read once. In the loop, a vault name counts as taken if a file
            // exists there or a record key matches it. For example, if photo.jpg is recorded but
            // its file is gone, the next file is stored as 1_photo.jpg.
            HashMap<String, String> recorded = getBookmarkedList();
            for (int i = 0; i < patharraylist.size(); i++) {
                File fileinDirectory = new File(patharraylist.get(i).getFilePath());
                File newfilee = new File(SDCARD_PATH + fileinDirectory.getName());
                for (int n = 1; newfilee.exists() || (recorded != null && containsPath(recorded, newfilee.getAbsolutePath())); n++)
                    newfilee = new File(SDCARD_PATH + n + "_" + fileinDirectory.getName());
                boolean renamed = fileinDirectory.renameTo(newfilee);
                if (renamed) {
                    // Once the move succeeds, the original path's MediaStore row is removed, so
                    // galleries stop listing the file.
                    FileUtil.deleteFileFromMediaStore(mContext.getContentResolver(), fileinDirectory);
                    try {
                        // The key is the vault absolute path and the value is the original
                        // absolute path, which is the lookup that UnlockFile uses.
                        DoneHideImageArrayList.put(newfilee.getAbsolutePath(), fileinDirectory.getAbsolutePath());
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            Log.d("Lock File Error", ex.getMessage());
                        }
                    }
                } else {
                    try {
                        // In the fallback the record is added before the original is deleted. An
                        // exception at any step drops this file's record and leaves the original
                        // in place if the copy failed.
                        FileUtil.copyFile(fileinDirectory, newfilee, mContext);
                        FileUtil.deleteFileFromMediaStore(mContext.getContentResolver(), fileinDirectory);
                        DoneHideImageArrayList.put(newfilee.getAbsolutePath(), fileinDirectory.getAbsolutePath());
                        FileUtil.deleteFile(fileinDirectory, mContext);
                        Log.e("rename", ""+renamed);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // This merges the new records into the stored map. Keys that are already there are
            // kept as they were.
            addToBookmarkList(DoneHideImageArrayList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();
            adapterContext.RefreshAdapter(patharraylist);
        }

        /**
         * Only the final extension is replaced, anchored by $ and quoted. For example, ("a/b.jpg",
         * "png") gives a/b.png, and ("a/b", "png") also gives a/b.png. The rename itself is done
         * by FileUtil.renameFolder.
         */
        public boolean renameFileExtension(String source, String newExtension) {
            String target;
            String currentExtension = getFileExtension(source);

            if (currentExtension.equals("")) {
                target = source + "." + newExtension;
            } else {
                target = source.replaceFirst(Pattern.quote("." + currentExtension) + "$",
                        Matcher.quoteReplacement("." + newExtension));

            }
            return FileUtil.renameFolder(new File(source), new File(target), mContext);
        }

        /**
         * Returns the text after the last dot of the name, or an empty string if there is none.
         */
        public String getFileExtension(final String fileName) {
            String ext = "";

            // For example, "photo.jpg" gives i = 5 and returns "jpg", while ".nomedia" gives i = 0
            // and returns "".
            int i = fileName.lastIndexOf('.');

            // a leading or trailing dot gives no extension
            if (i > 0 && i < fileName.length() - 1) {
                ext = fileName.substring(i + 1);
            }

            return ext;
        }

    }
    /**
     * Each call parses a new map from the stored JSON. Any exception returns null, and callers
     * treat null as having no records.
     */
    public HashMap<String, String> getBookmarkedList() {
        try {
            String json = (String) PreferencesUtils.getValueFromPreference(mContext, String.class, ACTULFILESSPATHLIST, "");
            Type stringStringMap = new TypeToken<HashMap<String, String>>() {
            }.getType();
            return gson.fromJson(json, stringStringMap);
        } catch (Exception ex) {
            return null;
        }
    }
    /**
     * The whole map is written back, replacing the stored JSON.
     */
    public void saveBookmarkedList(HashMap<String, String> doneHideImageArrayList) {
        Type listOfDataObject = new TypeToken<HashMap<String, String>>() {}.getType();
        String photoFilePath = gson.toJson(doneHideImageArrayList, listOfDataObject);
        PreferencesUtils.saveToPreference(mContext, ACTULFILESSPATHLIST, photoFilePath);
    }
    /**
     * A key already stored, compared ignoring case, is skipped, so its earlier original path wins.
     * New keys are added and the result is saved, then read back and logged.
     */
    public void addToBookmarkList(HashMap<String, String> mMultiSelectData) {
        HashMap<String, String> bookmarkedList = getBookmarkedList();
        mSelectedBookmarkList.clear();
        for (Map.Entry<String, String> entry : mMultiSelectData.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (bookmarkedList != null && bookmarkedList.size() > 0) {
                if (!containsPath(bookmarkedList, key)) {
                    mSelectedBookmarkList.put(key, value);
                }
            } else {
                mSelectedBookmarkList.put(key, value);
            }
        }
        if (bookmarkedList == null) {
            bookmarkedList = new HashMap<>();
        }
        bookmarkedList.putAll(mSelectedBookmarkList);
        saveBookmarkedList(bookmarkedList);
        Log.e("===>>>New", "================================>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        for (Map.Entry<String, String> data : getBookmarkedList().entrySet()) {
            Log.e("===>>>File Detail", "" + data.getKey() + "\n" + "path :- " + data.getValue());
        }
    }
    /**
     * Entries are matched on their value, the original path, ignoring case, and every match is
     * removed. The map is saved even when nothing was removed.
     */
    public void removeBookmark(String path) {
        HashMap<String, String> bookmarkedList = getBookmarkedList();
        if (bookmarkedList != null && bookmarkedList.size() > 0) {
            Iterator<Map.Entry<String, String>> iter = bookmarkedList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String originalPath = entry.getValue();
                if (path.equalsIgnoreCase(originalPath)) {
                    iter.remove();
                }
            }
        }
        saveBookmarkedList(bookmarkedList);
    }
    /**
     * Scans the keys, which are vault paths, comparing each with equalsIgnoreCase and skipping
     * null keys. It stops at the first match.
     */
    public boolean containsPath(HashMap<String, String> bookmarks, String path) {
        boolean contains = false;
        for (Map.Entry<String, String> bookmark : bookmarks.entrySet()) {
            String pathBookmarked = bookmark.getKey();
            if (pathBookmarked != null) {
                if (pathBookmarked.equalsIgnoreCase(path)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

}
