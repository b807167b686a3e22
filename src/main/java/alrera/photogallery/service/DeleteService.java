package alrera.photogallery.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

import alrera.photogallery.utills.FileUtil;

/**
 * Deletes the files named by "FILE_PATHS", each with its MediaStore row. "DeleteCompleted" is
 * broadcast with started=true before and with completed=true after.
 */
public class DeleteService extends IntentService {

    public DeleteService() {
        super("DeleteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<String> filePaths = intent.getStringArrayListExtra("FILE_PATHS");
        sendBroadcast(new Intent("DeleteCompleted").putExtra("started", true));
        for (String path : filePaths) {
            FileUtil.deleteFile(new File(path), this);
        }
        sendBroadcast(new Intent("DeleteCompleted").putExtra("completed", true));
    }
}
