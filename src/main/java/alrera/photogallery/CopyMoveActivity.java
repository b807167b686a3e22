/*
 * Hosts the photo picker for adding photos to an album: it reads the target album path from the
 * "currentPath" extra, sets the toolbar and puts a MainTabFragment in the frame. The back key and
 * activity results are routed elsewhere. Back goes to whichever listener AppController holds for
 * this screen, and activity results go to a new HomeActivityHelper.
 */
package alrera.photogallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;

import alrera.photogallery.utills.AppController;

/**
 * Picks photos to copy or move into the album at extra "currentPath" (MainTabFragment).
 */
public class CopyMoveActivity extends AppCompatActivity {
    /**
     * Null when the starting intent carries no "currentPath" extra.
     */
    public String currentPath;

    /**
     * Implemented by the tab on show, which registers itself through
     * AppController.setCopyMoveButtonBackPressed so it can take the back key from this screen.
     */
    public interface ButtonBackPressListener {
        void onButtonBackPressed(int keyCode, KeyEvent event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_move);
        currentPath = getIntent().getStringExtra("currentPath");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Add photos");
        setSupportActionBar(toolbar);
        // replace rather than add, so a recreated activity ends up with one picker fragment in the
        // frame, not a stacked second one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.copymove_frame, new MainTabFragment())
                .commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AppController holds one slot for this screen, so only the listener registered last gets
        // the key.
        ButtonBackPressListener listener = AppController.getInstance().getCopyMoveButtonBackPressed();
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
            listener.onButtonBackPressed(keyCode, event);
            return true;
        }
        // With no listener, or for any other key, the default handling runs, and for back that
        // closes the picker.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A new helper is built for each result, so it keeps no state between results.
        new HomeActivityHelper(this).onActivityResult(requestCode, resultCode, resultData);
    }
}
