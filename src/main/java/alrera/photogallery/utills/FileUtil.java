package alrera.photogallery.utills;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import alrera.photogallery.PreferencesUtils;

/**
 * File operations that work with plain java.io first and, on a removable card where that fails,
 * through the document tree the user granted, saved as preference "URI".
 */
public class FileUtil {

    /**
     * True when the file lies on a removable card rather than on the primary storage.
     */
    public static boolean isOnExtSdCard(File file, Context context) {
        String cardRoot = new Utils(context).StoragePath("ExternalStorage");
        return !cardRoot.isEmpty() && file.getAbsolutePath().startsWith(cardRoot);
    }

    /**
     * Probes the file by opening it for append; a file that did not exist before is removed again.
     */
    public static boolean isWritable(File file) {
        boolean existed = file.exists();
        try {
            new FileOutputStream(file, true).close();
        } catch (IOException e) {
            return false;
        }
        boolean result = file.canWrite();
        if (!existed) {
            file.delete();
        }
        return result;
    }

    /**
     * Whether a probe file can be written in the folder, directly or through the granted tree.
     */
    public static boolean isWritableNormalOrSaf(File folder, Context context) {
        if (!folder.exists() || !folder.isDirectory()) {
            return false;
        }
        File probe = new File(folder, "DummyFile");
        if (isWritable(probe)) {
            return true;
        }
        DocumentFile document = getDocumentFile(probe, false, context);
        if (document == null) {
            return false;
        }
        boolean result = document.canWrite();
        document.delete();
        return result;
    }

    public static boolean copyFile(File source, File target, Context context) {
        try (InputStream in = new FileInputStream(source); OutputStream out = openOutputStream(target, context)) {
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static OutputStream openOutputStream(File target, Context context) throws IOException {
        if (isWritable(target) || !isOnExtSdCard(target, context)) {
            return new FileOutputStream(target);
        }
        DocumentFile document = getDocumentFile(target, false, context);
        if (document == null) {
            throw new IOException("No write access to " + target);
        }
        return context.getContentResolver().openOutputStream(document.getUri());
    }

    public static boolean deleteFile(File file, Context context) {
        boolean deleted = file.delete();
        deleteFileFromMediaStore(context.getContentResolver(), file);
        if (deleted || !file.exists()) {
            return true;
        }
        if (isOnExtSdCard(file, context)) {
            DocumentFile document = getDocumentFile(file, false, context);
            return document != null && document.delete();
        }
        return false;
    }

    public static void deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        contentResolver.delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
    }

    public static boolean renameFolder(File source, File target, Context context) {
        if (source.renameTo(target)) {
            return true;
        }
        if (target.exists() || !isOnExtSdCard(source, context)) {
            return false;
        }
        DocumentFile document = getDocumentFile(source, true, context);
        return document != null && document.renameTo(target.getName());
    }

    /**
     * Walks the granted tree down to the file, creating the missing parts (folders, and the file
     * itself as a folder or a plain file). Null when the file is not on the card or no tree was
     * granted.
     */
    static DocumentFile getDocumentFile(File file, boolean isDirectory, Context context) {
        String cardRoot = new Utils(context).StoragePath("ExternalStorage");
        String treeUri = (String) PreferencesUtils.getValueFromPreference(context, String.class, "URI", null);
        if (cardRoot.isEmpty() || treeUri == null || !file.getAbsolutePath().startsWith(cardRoot)) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
        String relativePath = file.getAbsolutePath().substring(cardRoot.length());
        String[] parts = relativePath.split("/");
        for (int i = 0; i < parts.length && document != null; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            DocumentFile next = document.findFile(parts[i]);
            if (next == null) {
                boolean last = i == parts.length - 1;
                next = last && !isDirectory
                        ? document.createFile("image", parts[i])
                        : document.createDirectory(parts[i]);
            }
            document = next;
        }
        return document;
    }
}
