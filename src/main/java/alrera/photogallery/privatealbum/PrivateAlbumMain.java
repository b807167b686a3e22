/*
 * Hosts the private album tab as a fragment with one child container, frame_ly, whose content it
 * swaps between a PIN lock screen and a CameraTab file list. The lock is loaded in onCreateView
 * and again each time the tab becomes visible. Both kinds of child receive this fragment as their
 * FragmentChange listener and call OnFragmentChange to ask for the other view, which goes through
 * loadFragments and then getFragments. Visibility changes are also announced to the activity with
 * a broadcast.
 */
package alrera.photogallery.privatealbum;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import alrera.photogallery.CameraTab;
import alrera.photogallery.FragmentChange;
import alrera.photogallery.R;
import alrera.photogallery.tab.LockUnlockFiles;

public class PrivateAlbumMain extends Fragment implements FragmentChange {

    /**
     * Indexes accepted by OnFragmentChange; getFragments maps PRIVATEALBUMFRAGMENT to the file
     * list and every other value to the lock.
     */
    public static final int PRIVATEALBUMFRAGMENT = 0;
    public static final String PRIVATEALBUM_FRAGMENTTAG = "privatealbum_fragment";
    public static final int LOCK_FRAGMENT = 1;
    public static final String LOCK_FRAGMENTTAG = "lockalbum_fragment";
    private int navCurrentIndex = 0;
    private FragmentChange fragmentChangeListener;
    private FragmentActivity mContext;
    private MenuItem menu_removeads;

    public static PrivateAlbumMain newInstance() {
        PrivateAlbumMain fragment = new PrivateAlbumMain();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Each time this tab becomes visible the PIN lock fragment is loaded again, so coming back
        // to the tab shows the lock and not the last opened album. Before onCreateView there is
        // nothing to replace, and onCreateView loads the lock itself.
        if (isVisibleToUser && mContext != null) {
            // LockAlbum Fragments
            loadFragments(LOCK_FRAGMENT, LOCK_FRAGMENTTAG, "");
        }
        // Sent on both show and hide once the view exists, with from set to PrivateAlbum so
        // receivers can tell which tab changed.
        if (mContext != null) {
            Intent intent = new Intent("tabChnageBroadcast");
            intent.putExtra("from", "PrivateAlbum");
            mContext.sendBroadcast(intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_main, container, false);
        // Set here so that the child fragments getFragments creates report back to this instance.
        fragmentChangeListener = this;
        mContext = getActivity();

        // default Fragment
        loadFragments(LOCK_FRAGMENT, LOCK_FRAGMENTTAG, "");

        setHasOptionsMenu(true);
        return rootView;
    }


    /****
     * Loading the child Fragment for the given index
     ****/
    private void loadFragments(int navItemIndex, String TAG, String Path) {
        // selecting appropriate Fragment
        Fragment fragment = getFragments(navItemIndex, Path);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.frame_ly, fragment, TAG);
        // Allows the swap even after the activity has saved its state, where a plain commit would
        // throw; a change made then can be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    private Fragment getFragments(int navItemIndex, String Path) {
        switch (navItemIndex) {
            case PRIVATEALBUMFRAGMENT:
                navCurrentIndex = PRIVATEALBUMFRAGMENT;
                // The unlocked view lists files under LockUnlockFiles.SDCARD_PATH and is tagged
                // PrivateAlbum.
                return CameraTab.newInstance(LockUnlockFiles.SDCARD_PATH, fragmentChangeListener, "PrivateAlbum");
            default:
                navCurrentIndex = LOCK_FRAGMENT;
                return PinLockFragment.newInstance(fragmentChangeListener);
        }
    }

    /****
     * To Navigate Inner Fragments File list
     ****/
    @Override
    public void OnFragmentChange(int Index, String Tag, String Path) {
        loadFragments(Index, Tag, Path);
    }


}
