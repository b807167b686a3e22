/*
 * Hosts the all-albums tab: a fragment whose one child slot holds either AllAlbumList or, for a
 * chosen folder, AllImagesTab. It passes itself to each child as the FragmentChange listener, so a
 * tap in the list comes back through OnFragmentChange to loadFragments, which replaces the child.
 * navCurrentIndex records which child is in the slot, so the tab reopens on the list when shown
 * again. It asks for an options menu but adds no items of its own.
 */
package alrera.photogallery.tab;

import android.app.Dialog;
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

import alrera.photogallery.FragmentChange;
import alrera.photogallery.HomeActivityHelper;
import alrera.photogallery.R;
import alrera.photogallery.utills.Utils;

public class AllAlbumMain extends Fragment implements FragmentChange
{


    private AllAlbumMain context;
    /**
     * Set to this in onCreateView, before loadFragments runs, so the first child gets a listener
     * that is not null.
     */
    private FragmentChange fragmentChangeListener;
    private FragmentActivity mContext;
    private Utils utils;
    private HomeActivityHelper mainActivityHelper;
    public Dialog create_album;
    /**
     * Index values for getFragments: 0 loads the list, and any other value loads the folder view.
     */
    public static final int ALBUMFRAGMENT = 0;
    public static final int INNERALBUM_FRAGMENT = 1;
    public static final String ALBUM_FRAGMENTTAG = "album_fragment";
    public static final String INNER_FRAGMENTTAG = "inneralbum_fragment";
    private MenuItem menu_removeads;

    public AllAlbumMain()
    {

    }

    public static AllAlbumMain newInstance()
    {
        AllAlbumMain fragment =new AllAlbumMain();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ALBUMFRAGMENT when the album list is loaded, INNERALBUM_FRAGMENT when AllImagesTab is
     * loaded. It is read on tab visibility.
     */
    private int navCurrentIndex = 0;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Showing the tab while a folder is open swaps back to the list; the path is unused in
        // that case.
        if(isVisibleToUser && navCurrentIndex==INNERALBUM_FRAGMENT)
            loadFragments(ALBUMFRAGMENT,"album_fragment","");

        // mContext is null until onCreateView, so no broadcast is sent before then. The child on
        // show takes or drops the back key with this tab.
        if(mContext != null )
        {
            for (Fragment child : getChildFragmentManager().getFragments())
                child.setUserVisibleHint(isVisibleToUser);
            // Uses the same action and "from" value as AlbumMain's broadcast.
            Intent intent =new Intent("tabChnageBroadcast");
            intent.putExtra("from","Album");
            mContext.sendBroadcast(intent);
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View view=inflater.inflate(R.layout.fragment_album_main,container,false);
        context=this;
        fragmentChangeListener=this;
        mContext= getActivity();
        mainActivityHelper=new HomeActivityHelper(mContext);
        utils=new Utils(mContext);
       loadFragments(ALBUMFRAGMENT,"album_fragment","");
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * replace removes the current child of frame_ly before adding the new one.
     * commitAllowingStateLoss lets this run even after the activity has saved its state, and such
     * a change is lost if that state is restored.
     */
    public void loadFragments(int navIndex,String TAG,String path)
    {

        Fragment fragment =getFragments(navIndex,path);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_ly,fragment,TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }


    private Fragment getFragments(int navItemIndex,String path)
    {
        Fragment fragment = null;
        switch (navItemIndex)
        {
            case ALBUMFRAGMENT:

                navCurrentIndex =ALBUMFRAGMENT;
                // AllAlbumList.newInstance also stores this listener in its static field, which is
                // its fallback when the parent is not a FragmentChange.
                fragment=AllAlbumList.newInstance(fragmentChangeListener);
                break;
            // Any index other than ALBUMFRAGMENT opens AllImagesTab for path.
            default:

                navCurrentIndex =INNERALBUM_FRAGMENT;
                fragment = AllImagesTab.newInstance(path,fragmentChangeListener,"Album");
                break;
        }
        return fragment;
    }

    /**
     * Called by children, for example by AllAlbumList on an album tap with index 1 and the folder
     * path.
     */
    @Override
    public void OnFragmentChange(int Index, String Tag, String Path)
    {
        loadFragments(Index,Tag,Path);
    }

}
