/*
 * Hosts an album tab as a fragment with one child slot, frame_ly, which holds either the album
 * list or a CameraTab for one folder, and builds the tab's options menu. At creation, and whenever
 * a child asks through OnFragmentChange, the work goes through loadFragments, which replaces
 * whatever child is in the slot. navCurrentIndex records which child was last loaded, so showing
 * the tab again from the inner view falls back to the list. The sort items send a key string to
 * the static sortingMenuClickListener, and the new-folder item opens a dialog that creates a
 * directory under Pictures.
 */
package alrera.photogallery.tab;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

import alrera.photogallery.CameraTab;
import alrera.photogallery.FragmentChange;
import alrera.photogallery.HomeActivityHelper;
import alrera.photogallery.PreferencesUtils;
import alrera.photogallery.R;
import alrera.photogallery.utills.Utils;

public class AlbumMain extends Fragment implements FragmentChange
{


    /**
     * Holds this fragment so the dialog's OK handler can pass it to mkDir.
     */
    private AlbumMain context;
    /**
     * Set to this in onCreateView and handed to each child, so a child's change request comes back
     * to OnFragmentChange here.
     */
    private FragmentChange fragmentChangeListener;
    /**
     * Null until onCreateView runs; setUserVisibleHint reads it to tell whether the view exists
     * yet.
     */
    private FragmentActivity mContext;
    private Utils utils;
    private HomeActivityHelper mainActivityHelper;
    /**
     * Rebuilt on every CreateAlbum call, so it refers only to the most recent dialog.
     */
    public Dialog create_album;
    public static final int ALBUMFRAGMENT = 0;
    public static final int INNERALBUM_FRAGMENT = 1;
    /**
     * Static, so one listener is shared by every instance; it is assigned outside this file, and
     * the three sort items call it.
     */
    public static SortingMenuClickListener sortingMenuClickListener;
    public static final String ALBUM_FRAGMENTTAG = "album_fragment";
    public static final String INNER_FRAGMENTTAG = "inneralbum_fragment";
    private MenuItem menu_removeads;

    public AlbumMain()
    {

    }

    /**
     * The Bundle is empty and nothing in this class reads arguments.
     */
    public static AlbumMain newInstance()
    {
        AlbumMain fragment =new AlbumMain();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Index of the child last loaded by getFragments: ALBUMFRAGMENT for the album list,
     * INNERALBUM_FRAGMENT for CameraTab. setUserVisibleHint reads it to decide whether to go
     * back to the list.
     */
    private int navCurrentIndex = 0;

    /**
     * Called as the tab is shown or hidden. On show, an open folder view is swapped back to the
     * list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // The empty path is fine because getFragments only passes the path on for the inner view.
        if(isVisibleToUser && navCurrentIndex==INNERALBUM_FRAGMENT)
            loadFragments(ALBUMFRAGMENT,"album_fragment","");

        // mContext is only set in onCreateView, so no tab-change broadcast is sent before the view
        // exists. The child on show takes or drops the back key with this tab.
        if(mContext != null )
        {
            for (Fragment child : getChildFragmentManager().getFragments())
                child.setUserVisibleHint(isVisibleToUser);
            // Sent on both show and hide, with the same "from" value each time.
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
        // These fields are set before loadFragments because getFragments hands
        // fragmentChangeListener to the child. Loading first would give the child a null listener.
        context=this;
        fragmentChangeListener=this;
        mContext= getActivity();
        mainActivityHelper=new HomeActivityHelper(mContext);
        utils=new Utils(mContext);
       loadFragments(ALBUMFRAGMENT,"album_fragment","");
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * replace removes whatever child holds frame_ly, so only one child lives there at a time, and
     * TAG names the new one. commitAllowingStateLoss lets the swap run even after the activity has
     * saved its state, at the cost of the swap being lost if that state is restored.
     */
    public void loadFragments(int navIndex,String TAG,String path)
    {

        Fragment fragment =getFragments(navIndex,path);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_ly,fragment,TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Any index other than ALBUMFRAGMENT gives CameraTab. path is only passed on in that case.
     */
    private Fragment getFragments(int navItemIndex,String path)
    {
        Fragment fragment = null;
        switch (navItemIndex)
        {
            case ALBUMFRAGMENT:

                // Each load sets the index here, so it always matches the child just created.
                navCurrentIndex =ALBUMFRAGMENT;
                fragment=AlbumList.newInstance(fragmentChangeListener);
                break;
            default:

                navCurrentIndex =INNERALBUM_FRAGMENT;
                fragment = CameraTab.newInstance(path,fragmentChangeListener,"Album");
                break;
        }
        return fragment;
    }

    /**
     * Entry point for children: the same as calling loadFragments with the child's index, tag and
     * folder path.
     */
    @Override
    public void OnFragmentChange(int Index, String Tag, String Path)
    {
        loadFragments(Index,Tag,Path);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first drops items already in the menu, so only albumtab_menu's items remain.
        menu.clear();
        inflater.inflate(R.menu.albumtab_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        boolean restored= (boolean) PreferencesUtils.getValueFromPreference(mContext,Boolean.class,"PREF_RESTORE",false);
        boolean removeAds= (boolean) PreferencesUtils.getValueFromPreference(mContext,Boolean.class,"PREF_IN_APP",false);
            if(restored)
                {

                }
            if(removeAds)
                {

                }

        // Each handler returns false, so the click is not marked as consumed and the normal menu
        // handling still runs after it.
        menu.findItem(R.id.menu_newfolder).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                CreateAlbum();
                return false;
            }
        });
        // The three sort items differ only in the key they send: "numberofphotos", "lastmodified"
        // or "name". What each key does is up to the registered listener.
        menu.findItem(R.id.menu_numberof_photos).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                sortingMenuClickListener.onMenuClicked("numberofphotos");
                return false;
            }
        });
        menu.findItem(R.id.menu_last_modified).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                sortingMenuClickListener.onMenuClicked("lastmodified");
                return false;
            }
        });
        menu.findItem(R.id.menu_name).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                sortingMenuClickListener.onMenuClicked("name");
                return false;
            }
        });
    }


    public interface SortingMenuClickListener
    {
        /**
         * Receives one of the three sort keys sent from the options menu.
         */
        void onMenuClicked(String sortType);
    }

    /**
     * Builds a new dialog each time. Because it is not cancelable, back or an outside tap won't
     * close it; only Cancel dismisses it here.
     */
    public void CreateAlbum()
    {
        create_album=new Dialog(mContext);
        create_album.setCancelable(false);
        create_album.requestWindowFeature(Window.FEATURE_NO_TITLE);
        create_album.setContentView(R.layout.rename_filedirectory_dialog_new);
        create_album.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        create_album.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;

        if (!create_album.isShowing() && create_album!=null) {
            create_album.show();
        }
        final EditText edt_rename=(EditText)create_album.findViewById(R.id.edt_rename);
        Button dialaog_cancel=(Button)create_album.findViewById(R.id.dialaog_cancel);
        dialaog_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                create_album.dismiss();
            }
        });

        Button dialog_ok=(Button)create_album.findViewById(R.id.dialog_ok);
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Trimming means a name of only spaces counts as empty. The error then shows on
                // the field and the dialog stays open. For input "  Trips ", the trimmed name is
                // "Trips".
                String name=edt_rename.getText().toString().trim();
                if (TextUtils.isEmpty(name))
                    edt_rename.setError(mContext.getResources().getString(R.string.entername));
                else
                    {
                        // The target is the InternalStorage path plus "/Pictures/" plus the name,
                        // e.g. ".../Pictures/Trips". The dialog is not dismissed in this handler.
                        mainActivityHelper.mkDir(new File(utils.StoragePath("InternalStorage")+"/Pictures/" + name), context);
                    }
            }
        });

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }
}
