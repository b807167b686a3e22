/*
 * Scans device storage for image and video files in an IntentService, so requests run off the main
 * thread one at a time. A caller passes a ResultReceiver and an action. onHandleIntent reports
 * LOADING_FILES, picks the roots for that action, and walks each root with getAllFile, which
 * recurses into subfolders and turns each matching file into a MediaFileListModel through
 * FileDetails. For the Album action, empty folders directly under a Pictures folder are added
 * through FolderDetails. The collected FilesList is then sent back under the key FilesList with
 * LOADING_FILES_SUCCESSFULLY.
 */
package alrera.photogallery.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import alrera.photogallery.AlbumListModel;
import alrera.photogallery.MediaFileListModel;
import alrera.photogallery.utills.Utils;

public class GetFilesService extends IntentService {

    /**
     * Result codes sent to the caller's ResultReceiver: the first before scanning, the second
     * together with the file list.
     */
    public static final int LOADING_FILES = 10;
    public static final int LOADING_FILES_SUCCESSFULLY = 11;
    private Utils utils;
    private String ExternalStoragePath = "";
    private String InternalStoragePath = "";
    private String action = "";
    /**
     * Filled during one request and shared with getAllFile; each matching action replaces it with
     * a new list.
     */
    private ArrayList<MediaFileListModel> FilesList;
    private ArrayList<AlbumListModel> AlbumsList;
    /**
     * Read by getAllFile: empty Pictures subfolders are reported as albums only while this is
     * true.
     */
    private boolean emptyAlbum;

    public GetFilesService() {
        super("GetFilesService");
    }

    public GetFilesService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver rec = intent.getParcelableExtra("receiver");
        // Sent before any disk work, so the caller can update its view while the scan runs.
        rec.send(LOADING_FILES, Bundle.EMPTY);
        utils = new Utils(this);
        // An exception anywhere in the scan, such as a missing action extra, skips the remaining
        // steps, but the success message below is still sent.
        try {
            action = intent.getStringExtra("action");
            try {
                // If either lookup fails, the paths keep their previous values, which are empty
                // strings on a new instance.
                InternalStoragePath = utils.StoragePath("InternalStorage");
                ExternalStoragePath = utils.StoragePath("ExternalStorage");
            } catch (Exception exp) {
            }
            if (action.equalsIgnoreCase("AllImages")) {
                FilesList = new ArrayList<MediaFileListModel>();
                FilesList.clear();
                String albumDirPath = intent.getStringExtra("albumDirPath");
                // An empty albumDirPath means both whole storage roots are scanned; otherwise only
                // the given folder is scanned.
                if (albumDirPath.equals(""))
                {
                    LoadCAMERAAudioVideo(InternalStoragePath);
                    LoadCAMERAAudioVideo(ExternalStoragePath);
                }else
                {
                    LoadCAMERAAudioVideo(albumDirPath);
                }

            }
            if (action.equalsIgnoreCase("Camera")) {
                FilesList = new ArrayList<MediaFileListModel>();
                FilesList.clear();
                String albumDirPath = intent.getStringExtra("albumDirPath");
                if (albumDirPath.equals("")) {
                    // Camera limits the default scan to the DCIM folder of each root.
                    LoadCAMERAAudioVideo(InternalStoragePath + "/DCIM");
                    LoadCAMERAAudioVideo(ExternalStoragePath + "/DCIM");
                }else
                {
                    LoadCAMERAAudioVideo(albumDirPath);
                }
            }
            if (action.equalsIgnoreCase("Album")) {
                // Album and AllAlbum scan the same roots and differ only in this flag, which
                // decides whether empty Pictures folders are reported.
                emptyAlbum = true;
                FilesList = new ArrayList<MediaFileListModel>();
                FilesList.clear();
                AlbumsList = new ArrayList<AlbumListModel>();
                AlbumsList.clear();
                LoadCAMERAAudioVideo(InternalStoragePath);
                LoadCAMERAAudioVideo(ExternalStoragePath);
            }
            if (action.equalsIgnoreCase("AllAlbum")) {
                emptyAlbum = false;
                FilesList = new ArrayList<MediaFileListModel>();
                FilesList.clear();
                AlbumsList = new ArrayList<AlbumListModel>();
                AlbumsList.clear();
                LoadCAMERAAudioVideo(InternalStoragePath);
                LoadCAMERAAudioVideo(ExternalStoragePath);
            }

        } catch (Exception e) {
        }

        // If no action matched, FilesList keeps whatever an earlier request left in it, or null on
        // a fresh instance, and that is what the receiver gets.
        Bundle b = new Bundle();
        b.putParcelableArrayList("FilesList", FilesList);
        rec.send(LOADING_FILES_SUCCESSFULLY, b);
    }

    private void LoadCAMERAAudioVideo(String Path)
    {
        getAllFile(new File(Path));
    }

    public void getAllFile(File dir)
    {
        // listFiles returns null for a path that is not a readable directory, so both null and an
        // empty array take the else branch below.
        File listFile[] = dir.listFiles();
        if (listFile != null && listFile.length > 0)
        {
            for (int i = 0; i < listFile.length; i++)
            {
                if (listFile[i].isDirectory())
                {
                    // skip hidden, Android and build output folders
                    if (listFile[i].getName().charAt(0) == '.'
                            || listFile[i].getName().equalsIgnoreCase("Android")
                            || listFile[i].getName().equalsIgnoreCase("intermediates"))
                    {
                    }else
                    {
                        // Each subfolder is walked completely before the next sibling, so the
                        // recursion depth follows the folder nesting.
                        getAllFile(listFile[i]);
                    }
                }else
                {
                    if (isValidFile(listFile[i]))
                    {
                        FilesList
                                .add(FileDetails(listFile[i]));
                    }
                }

            }
        }else
        {
            if(emptyAlbum)
            {
                if(dir.exists())
                {
                    if (action.equalsIgnoreCase("Album")) {
                        // empty folders directly under Pictures are listed as albums
                        File parentfile = new File(dir.getParent());
                        // Example: with internal storage at /storage/emulated/0, an empty folder
                        // /storage/emulated/0/Pictures/Trips matches, because its parent equals
                        // that root plus /Pictures. The comparison ignores case.
                        if((InternalStoragePath+"/Pictures").equalsIgnoreCase(parentfile.getPath()) || (ExternalStoragePath+"/Pictures").equalsIgnoreCase(parentfile.getPath())) {
                            if (dir.isDirectory()) {
                                FilesList.add(FolderDetails(dir));
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean isValidFile(File file)
    {
        // The extension is the text after the last dot, compared without case: photo.JPG gives JPG
        // and matches. A name with no dot gives -1, so substring(0) compares the whole name.
        String ext = file.getName();
        int i = ext.lastIndexOf(".");
        String sub_ext = ext.substring(i + 1);
        if (sub_ext.equalsIgnoreCase("png")
                || sub_ext.equalsIgnoreCase("jpg")
                || sub_ext.equalsIgnoreCase("jpeg")
                || sub_ext.equalsIgnoreCase("gif")
                || sub_ext.equalsIgnoreCase("tiff")
                || sub_ext.equalsIgnoreCase("m4v")
                || sub_ext.equalsIgnoreCase("wmv")
                || sub_ext.equalsIgnoreCase("3gp")
                || sub_ext.equalsIgnoreCase("mp4")
                || sub_ext.equalsIgnoreCase("mkv")
                || sub_ext.equalsIgnoreCase("flv")
                || sub_ext.equalsIgnoreCase("avi")
                ) {
            return true;
        }
        return false;
    }

    private MediaFileListModel FolderDetails(File file)
    {
        MediaFileListModel mediaFileListModel = new MediaFileListModel();
        mediaFileListModel.setFileName(file.getName());
        mediaFileListModel.setFilePath(file.getAbsolutePath());
        // A folder entry names itself as its own parent, so AlbumList groups it as a separate
        // album keyed by this path.
        mediaFileListModel.setParentDirectory(file.getName());
        mediaFileListModel.setParentDirectoryPath(file.getPath());

        try {
            // Integer division: 3,500,000 bytes is 3417 KB, which is at least 1024, so it is shown
            // as 3 MB; 500,000 bytes stays 488 KB.
            long size = file.length() / 1024L;
            if (size >= 1024L) {
                size /= 1024L;
                mediaFileListModel.setFileSize(size + " MB");
            } else {
                mediaFileListModel.setFileSize(size + " KB");
            }
            Date lastModDate = new Date(file.lastModified());
            // Both the text form and the Date are stored; AlbumList sorts on the Date.
            mediaFileListModel.setFileCreatedTime(lastModDate + "");
            mediaFileListModel.setFileCreatedTimeDate(lastModDate);

        } catch (Exception ex) {
            mediaFileListModel.setFileSize("unknown");
        }
        // Taken from the full path, so when a parent folder name contains a dot and this name does
        // not, the type is the rest of the path after that dot.
        String ext = file.toString();
        int i = ext.lastIndexOf(".");
        String sub_ext = ext.substring(i + 1);
        mediaFileListModel.setFileType(sub_ext);
        return mediaFileListModel;
    }


    private MediaFileListModel FileDetails(File file) {
        MediaFileListModel mediaFileListModel = new MediaFileListModel();
        mediaFileListModel.setFileName(file.getName());
        mediaFileListModel.setFilePath(file.getAbsolutePath());
        // The parent folder's name and path become the album name and the grouping key used by
        // AlbumList.
        File parentfile = new File(file.getParent());
        mediaFileListModel.setParentDirectory(parentfile.getName());
        mediaFileListModel.setParentDirectoryPath(parentfile.getPath());
        try {
            long size = file.length() / 1024L;
            if (size >= 1024L) {
                size /= 1024L;
                mediaFileListModel.setFileSize(size + " MB");
            } else {
                mediaFileListModel.setFileSize(size + " KB");
            }
            Date lastModDate = new Date(file.lastModified());
            mediaFileListModel.setFileCreatedTime(lastModDate + "");
            mediaFileListModel.setFileCreatedTimeDate(lastModDate);

        } catch (Exception ex) {
            mediaFileListModel.setFileSize("unknown");
        }
        String ext = file.toString();
        int i = ext.lastIndexOf(".");
        String sub_ext = ext.substring(i + 1);
        mediaFileListModel.setFileType(sub_ext);
        return mediaFileListModel;
    }
}
