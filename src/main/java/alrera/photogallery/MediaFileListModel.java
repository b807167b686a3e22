/*
 * Models one row for the gallery lists: a media file, an album folder or a date header. Its fields
 * are plain strings, a Date, a flag, a count and a path list, each reached through a getter and
 * setter pair. It can travel as a Parcel in Android intents and bundles. The Parcel constructor
 * and writeToParcel must handle the same fields in the same order, because a Parcel stores values
 * by position, not by name.
 */
package alrera.photogallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * One media file, album folder or date header row. Header rows carry only headerItem and
 * headerTitle.
 */
public class MediaFileListModel implements Parcelable {

    /**
     * Set by callers and shown as given: this class derives no field from another.
     */
    private String fileName;
    private String filePath;
    private String parentDirectory;
    private String parentDirectoryPath;
    /**
     * Kept as display text, not a byte count, so it cannot be summed or compared numerically.
     */
    private String fileSize;
    /**
     * Text form of the creation time; fileCreatedTimeDate holds the same moment as a Date for
     * ordering.
     */
    private String fileCreatedTime;
    private Date fileCreatedTimeDate;
    private String fileType;
    /**
     * False by default. When true, only headerTitle is meaningful for this row.
     */
    private boolean headerItem;
    private String headerTitle;
    /**
     * Stored as given, independent of the size of innerFiles.
     */
    private int fileListCount;
    /**
     * May be null. A null list writes as null and reads back as null through writeStringList and
     * createStringArrayList.
     */
    private ArrayList<String> innerFiles;

    public MediaFileListModel() {
    }

    /**
     * Fields are read back in exactly the order writeToParcel writes them.
     */
    protected MediaFileListModel(Parcel in) {
        fileName = in.readString();
        filePath = in.readString();
        parentDirectory = in.readString();
        parentDirectoryPath = in.readString();
        fileSize = in.readString();
        fileCreatedTime = in.readString();
        // Date is Serializable, so it goes through Java serialization. A null date round-trips as
        // null.
        fileCreatedTimeDate = (Date) in.readSerializable();
        fileType = in.readString();
        // Parcel has no boolean read here, so the flag is stored as one byte: 1 for true and 0 for
        // false.
        headerItem = in.readByte() != 0;
        headerTitle = in.readString();
        fileListCount = in.readInt();
        innerFiles = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this write order in step with the Parcel constructor above.
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(parentDirectory);
        dest.writeString(parentDirectoryPath);
        dest.writeString(fileSize);
        dest.writeString(fileCreatedTime);
        dest.writeSerializable(fileCreatedTimeDate);
        dest.writeString(fileType);
        // Must stay the byte form that the constructor reads with readByte() != 0.
        dest.writeByte((byte) (headerItem ? 1 : 0));
        dest.writeString(headerTitle);
        dest.writeInt(fileListCount);
        // Written after fileListCount to match the constructor's read order. Moving it would shift
        // every later read.
        dest.writeStringList(innerFiles);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    /**
     * Android needs this public static CREATOR field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<MediaFileListModel> CREATOR = new Creator<MediaFileListModel>() {
        @Override
        public MediaFileListModel createFromParcel(Parcel in) {
            return new MediaFileListModel(in);
        }

        @Override
        public MediaFileListModel[] newArray(int size) {
            return new MediaFileListModel[size];
        }
    };

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getParentDirectory() {
        return parentDirectory;
    }

    public void setParentDirectory(String parentDirectory) {
        this.parentDirectory = parentDirectory;
    }

    public String getParentDirectoryPath() {
        return parentDirectoryPath;
    }

    public void setParentDirectoryPath(String parentDirectoryPath) {
        this.parentDirectoryPath = parentDirectoryPath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileCreatedTime() {
        return fileCreatedTime;
    }

    public void setFileCreatedTime(String fileCreatedTime) {
        this.fileCreatedTime = fileCreatedTime;
    }

    public Date getFileCreatedTimeDate() {
        return fileCreatedTimeDate;
    }

    public void setFileCreatedTimeDate(Date fileCreatedTimeDate) {
        this.fileCreatedTimeDate = fileCreatedTimeDate;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public boolean isHeaderItem() {
        return headerItem;
    }

    public void setHeaderItem(boolean headerItem) {
        this.headerItem = headerItem;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public int getFileListCount() {
        return fileListCount;
    }

    public void setFileListCount(int fileListCount) {
        this.fileListCount = fileListCount;
    }

    public ArrayList<String> getInnerFiles() {
        return innerFiles;
    }

    public void setInnerFiles(ArrayList<String> innerFiles) {
        this.innerFiles = innerFiles;
    }
}
