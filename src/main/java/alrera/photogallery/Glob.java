/*
 * Static app-wide constants read directly as Glob fields: service and store link strings, a
 * numeric app id and the display name.
 */
package alrera.photogallery;

public class Glob {
    public static String GSM_link = "http://api.example/service/storeGCM/sample_studio";
    public static String app_link = "https://play.google.com/store/apps/details?id=alrera.photogallery&hl=en";
    public static String acc_link = "https://play.google.com/store/apps/developer?id=Sample+Studio";
    public static String privacy_link = "http://privacy.example/";
    public static int appID = 0;
    public static String app_name = "Photo Gallery";
}
