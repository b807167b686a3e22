/*
 * Acts as the app's Application object. Through a static instance, it holds the current listeners
 * for the back key on the Home and Copy/Move screens and for the Copy/Move bar. It also forwards
 * the album sort listener into AlbumMain's static field. Each listener has one slot, so a set
 * replaces the one before it and a null clears it.
 */
package alrera.photogallery.utills;

import android.app.Application;

import alrera.photogallery.CopyMoveActivity;
import alrera.photogallery.HomeActivity;
import alrera.photogallery.MainTabFragment;
import alrera.photogallery.tab.AlbumMain;

/**
 * The Application. It holds the listeners of the tab on show: the back key on the Home and
 * Copy/Move screens, the album sort items and the Copy/Move bar.
 */
public class AppController extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null before the Application is created.
     */
    private static AppController mInstance;
    private HomeActivity.ButtonBackPressListener buttonBackPressListener;
    private CopyMoveActivity.ButtonBackPressListener copyMoveButtonBackPressListener;
    private MainTabFragment.MoveMediaLayoutListener moveMediaLayoutListener;

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Application's onCreate runs before any activity, so screens can call getInstance
        // freely.
        mInstance = this;
    }

    public HomeActivity.ButtonBackPressListener getButtonBackPressed() {
        return buttonBackPressListener;
    }

    public void setButtonBackPressed(HomeActivity.ButtonBackPressListener listener) {
        buttonBackPressListener = listener;
    }

    public CopyMoveActivity.ButtonBackPressListener getCopyMoveButtonBackPressed() {
        return copyMoveButtonBackPressListener;
    }

    public void setCopyMoveButtonBackPressed(CopyMoveActivity.ButtonBackPressListener listener) {
        copyMoveButtonBackPressListener = listener;
    }

    /**
     * The album tab's sort items call AlbumMain.sortingMenuClickListener.
     */
    public void setSortingMenuClick(AlbumMain.SortingMenuClickListener listener) {
        // Unlike the other listeners, this one is kept in AlbumMain's static field, not in this
        // object.
        AlbumMain.sortingMenuClickListener = listener;
    }

    public MainTabFragment.MoveMediaLayoutListener getMediaLayoutPressed() {
        return moveMediaLayoutListener;
    }

    public void setMediaLayoutPressed(MainTabFragment.MoveMediaLayoutListener listener) {
        moveMediaLayoutListener = listener;
    }
}
