package alrera.photogallery;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Reads and writes the app's one preferences file, named by Constats.PREFS_NAME. It also keeps the
 * list the full-screen viewer pages through.
 */
public class PreferencesUtils {
    private static final String IMAGE_LIST = "imagelist";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Constats.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * type is Boolean.class, Integer.class or String.class. A key that was never saved gives
     * defaultValue.
     */
    public static Object getValueFromPreference(Context context, Class<?> type, String key, Object defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        if (type == Boolean.class) {
            return preferences.getBoolean(key, false);
        }
        if (type == Integer.class) {
            return preferences.getInt(key, 0);
        }
        return preferences.getString(key, null);
    }

    /**
     * Saving null removes the key.
     */
    public static void saveToPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static void saveImageList(Context context, ArrayList<MediaFileListModel> imageList) {
        saveToPreference(context, IMAGE_LIST, new Gson().toJson(imageList));
    }

    /**
     * Gives an empty list when none is stored.
     */
    public static ArrayList<MediaFileListModel> getImageList(Context context) {
        String json = (String) getValueFromPreference(context, String.class, IMAGE_LIST, "[]");
        return new Gson().fromJson(json, new TypeToken<ArrayList<MediaFileListModel>>() {
        }.getType());
    }

    public static void removeAllImages(Context context) {
        saveToPreference(context, IMAGE_LIST, null);
    }
}
