/*
 * Runs the app's main screen. It shows GalleryMain under a toolbar used as the action bar and asks
 * for read access to external storage. It builds the gallery again once that permission is
 * granted. The back key goes to the single listener held by AppController, and activity results go
 * to a new HomeActivityHelper.
 */
package alrera.photogallery;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;

import java.util.ArrayList;

import alrera.photogallery.utills.AppController;

/**
 * Main screen: a Toolbar as action bar over GalleryMain's tabs. The back key goes to the listener
 * of the tab on show.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * The album list last shown, shown again at once when the Albums tab is rebuilt.
     */
    public static ArrayList<MediaFileListModel> albumList = new ArrayList<>();

    /**
     * Implemented by the Home tab on show, which registers through
     * AppController.setButtonBackPressed.
     */
    public interface ButtonBackPressListener {
        void onButtonBackPressed(int keyCode, KeyEvent event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The gallery is built before the permission check, so the tabs appear at once even if
        // access has not been granted yet.
        loadGallery();
        new Permission(this).isExternalStorageReadPermissionGranted();
    }

    private void loadGallery() {
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws once the
        // activity's state is saved. This method also runs from the permission callback.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new GalleryMain())
                .commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the request was cancelled, so nothing is reloaded.
        if (requestCode == Permission.REQUEST_CODE_READ_EXTERNAL_STORAGE_ASK_PERMISSIONS
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Replacing the whole GalleryMain rebuilds every tab, so the tabs load again now that
            // storage can be read.
            loadGallery();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the most recently registered listener gets the key. Others were replaced in
        // AppController's single slot.
        ButtonBackPressListener listener = AppController.getInstance().getButtonBackPressed();
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
            listener.onButtonBackPressed(keyCode, event);
            return true;
        }
        // With no listener set, back falls through to the default and finishes the activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        new HomeActivityHelper(this).onActivityResult(requestCode, resultCode, resultData);
    }
}
