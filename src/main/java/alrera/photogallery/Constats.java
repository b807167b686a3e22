/*
 * Holds the string constants used as shared-preference names and keys for sorting, hidden files,
 * image thumbnails, storage space and color.
 */
package alrera.photogallery;

public class Constats {

    /* constants for preferences */
    public static final String PREFS_NAME = "PrefsFileSetting";
    public static final String PREFS_SORT_FILES = "SortFile";
    public static final String PREFS_HIDDEN_FILES = "HiddenFiles";
    public static final String PREFS_IMAGE_THUMBNAIL = "ImageThumbnail";

    public static final String PREFS_STORAGE = "sdcard space";
    public static final String PREFS_COLOR = "color";
}
