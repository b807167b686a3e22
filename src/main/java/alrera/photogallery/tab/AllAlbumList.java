/*
 * Shows every media folder as a grid of albums. onCreateView builds the grid and starts
 * GetFilesService with a ResultReceiver. The receiver's Handler is created in onCreateView, so its
 * callbacks run on that thread. On success it sorts the returned files by folder, gives each
 * folder one model with its file paths, and refreshes the adapter. A tap on an album goes through
 * setAlbumItemClick to the host, which swaps in the folder's view. While shown, the fragment is
 * registered with AppController for back presses, and a second back press closes the activity.
 */
package alrera.photogallery.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import alrera.photogallery.CopyMoveActivity;
import alrera.photogallery.FragmentChange;
import alrera.photogallery.MediaFileListModel;
import alrera.photogallery.R;
import alrera.photogallery.service.GetFilesService;
import alrera.photogallery.utills.AppController;
import alrera.photogallery.utills.Utils;

public class AllAlbumList extends Fragment implements CopyMoveActivity.ButtonBackPressListener
{

    private static String type;
    private boolean isTablet;
    /**
     * Static and shared by all instances: each call to newInstance(listener) overwrites it.
     * setAlbumItemClick uses it only when the parent fragment is not a FragmentChange.
     */
    private static FragmentChange fragmentChangeListener;
    private AllAlbumList context;
    private Context mContext;
    private Utils utils;
    private RecyclerView album_recyclerview;
    private LinearLayout noMediaLayout;
    private ProgressBar images_loader;
    private AllAlbumAdapter albumListAdapter;
    /**
     * This is the same list object the adapter reads, so the receiver must clear and refill it in
     * place. Assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<MediaFileListModel> album_filesList;
    /**
     * true means the next back press shows the hint; false means the next one finishes the
     * activity. Only onCreateView sets it back to true.
     */
    private boolean mUseBackKey;
    private GetFilesResultReceiver resultReceiever;

    public AllAlbumList()
    {
        return;
    }

    public static AllAlbumList newInstance(FragmentChange listener)
    {
        fragmentChangeListener=listener;
        AllAlbumList fragment =new AllAlbumList();
        type="album";
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves the static listener as an earlier call set it.
     */
    public static AllAlbumList newInstance()
    {
        AllAlbumList fragment =new AllAlbumList();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registering when shown and clearing when hidden means the visible album list, not a hidden
     * one, gets AppController's back presses. The host tabs pass this hint down to their children.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
            AppController.getInstance().setCopyMoveButtonBackPressed(this);
        } else
        {
            AppController.getInstance().setCopyMoveButtonBackPressed(null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.fragment_album_tab,container,false);
        mUseBackKey = true;
        // Registers at creation, without waiting for a visibility hint.
        AppController.getInstance().setCopyMoveButtonBackPressed(this);
        mContext=getActivity();
        context=this;
        utils=new Utils(getActivity());
        // Must be known before initView, which uses it to pick 4 grid columns on tablets and 3
        // otherwise.
        isTablet=utils.isTablet();

        // initView runs before the service starts because the receiver's callbacks use
        // images_loader, noMediaLayout and album_filesList.
        initView(view);

        resultReceiever=new GetFilesResultReceiver(new Handler());
        // The receiver travels to the service as a Parcelable extra, and "AllAlbum" selects what
        // the service loads.
        final Intent intent=new Intent(getActivity(), GetFilesService.class);
        intent.putExtra("receiver", resultReceiever);
        intent.putExtra("action","AllAlbum");
        getContext().startService(intent);
        setHasOptionsMenu(true);

        return  view;

    }

    private class GetFilesResultReceiver extends ResultReceiver {
        public GetFilesResultReceiver(Handler handler) {
            super(handler);
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            switch (resultCode) {
                // LOADING_FILES means loading started. LOADING_FILES_SUCCESSFULLY means loading
                // finished, with the files under "FilesList".
                case GetFilesService.LOADING_FILES:
                    Log.d("Album Tab", "Loading Start");
                    images_loader.setVisibility(View.VISIBLE);
                    noMediaLayout.setVisibility(View.GONE);

                    break;

                case GetFilesService.LOADING_FILES_SUCCESSFULLY:
                    Log.d("Album Tab", "Loading Successfully");
                    ArrayList<MediaFileListModel> tempList= resultData.getParcelableArrayList("FilesList");
                    album_filesList.clear();
                    if (tempList != null && tempList.size() > 0)
                    {

                        images_loader.setVisibility(View.GONE);
                        noMediaLayout.setVisibility(View.GONE);

                        // Sorts by parent path in descending order (t1 against the first
                        // argument), so "/b/..." files come before "/a/...". The files of one
                        // folder end up adjacent, which the grouping loop below depends on.
                        Collections.sort(tempList, new Comparator<MediaFileListModel>()
                        {
                            @Override
                            public int compare(MediaFileListModel mediaFileListModel, MediaFileListModel t1) {

                                return t1.getParentDirectoryPath().compareTo(mediaFileListModel.getParentDirectoryPath());
                            }
                        });

                        // pathOfLastFile is the folder of the run being built; fileListCount and
                        // innerfiles build up that run's count and paths.
                        String pathOfLastFile="";
                        int fileListCount=0;
                        ArrayList<String> innerfiles = new ArrayList<>();

                        for(MediaFileListModel model:tempList)
                        {
                            String parentDirectoryPath=model.getParentDirectoryPath().toString();

                            // Same folder as the previous file: the file joins the current run.
                            // For three files in /x, the first starts a run with count 1 and [p1],
                            // and the next two raise the count to 3 and the list to [p1, p2, p3].
                            if(TextUtils.equals(pathOfLastFile,parentDirectoryPath))
                            {
                                fileListCount++;
                                innerfiles.add(model.getFilePath());

                            }else {
                                try {
                                    File f = new File(model.getParentDirectoryPath());
                                    // If the folder is empty on disk, the list gets the "empty"
                                    // marker instead of a path. A folder that can't be listed
                                    // keeps the file the service found in it.
                                    String[] names = f.list();
                                    if (names != null && names.length <= 0 ) {

                                        pathOfLastFile=parentDirectoryPath;
                                        fileListCount =1;
                                        innerfiles = new ArrayList<>();

                                        innerfiles.add("empty");
                                    }else{
                                        fileListCount =1;
                                        innerfiles = new ArrayList<>();
                                        try {
                                            innerfiles.add(model.getFilePath());
                                            pathOfLastFile=parentDirectoryPath;
                                        }catch (Exception e)
                                        {
                                        }
                                    }
                                }catch (Exception e)
                                {
                                    // keep the current album state
                                }

                            }
                            // The service's model object is changed in place rather than copied.
                            model.setFileListCount(fileListCount);
                            // Every model of one run is handed the same innerfiles object.
                            model.setInnerFiles(innerfiles);
                            // At this point the list holds one model per file; the next pass cuts
                            // it to one per folder.
                            album_filesList.add(model);
                        }

                        // Keeps the first model of each folder run and removes the rest. It loops
                        // over a copy because removing from the list being iterated would throw
                        // ConcurrentModificationException. For [/b f1, /b f2, /a f3], it keeps /b
                        // f1 and /a f3.
                        pathOfLastFile="";
                        ArrayList<MediaFileListModel> tmpallData = new ArrayList<>();
                        tmpallData.addAll(album_filesList);
                        for (MediaFileListModel model: tmpallData)
                        {
                            String parentDirectoryPath=model.getParentDirectoryPath().toString();
                            if(TextUtils.equals(pathOfLastFile,parentDirectoryPath))
                            {
                               album_filesList.remove(model);
                            }else
                            {
                                pathOfLastFile=parentDirectoryPath;
                            }
                        }
                        albumListAdapter.notifyDataSetChanged();
                       }
                else
                {
                    // A null or empty result hides the loader and shows the no-media layout.
                    images_loader.setVisibility(View.GONE);
                    noMediaLayout.setVisibility(View.VISIBLE);

                }
                    break;
            }

            super.onReceiveResult(resultCode, resultData);
        }
    }

    /**
     * Creates album_filesList here and gives that same object to the adapter.
     */
    private void initView(View view)
    {
        images_loader=(ProgressBar)view.findViewById(R.id.images_loader);
        noMediaLayout=(LinearLayout)view.findViewById(R.id.noMediaLayout);
        album_recyclerview=(RecyclerView)view.findViewById(R.id.album_recyclerview);
        album_recyclerview.setItemAnimator(new DefaultItemAnimator());
        album_filesList=new ArrayList<>();
        albumListAdapter=new AllAlbumAdapter(context,mContext,album_filesList);
        album_recyclerview.setAdapter(albumListAdapter);
        album_recyclerview.setLayoutManager(new GridLayoutManager(mContext, isTablet?4:3));

    }

    @Override
    public void onPause()
    {
        super.onPause();
        AppController.getInstance().setButtonBackPressed(null);
    }

    /**
     * Registers again on resume as the back listener, so back presses reach this fragment once it
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().setCopyMoveButtonBackPressed(this);
    }

    public void setAlbumItemClick(String parentDirectoryPath)
    {
        // Asks the host to replace this list with the inner album for that folder: the parent
        // fragment showing it, else the listener last handed to newInstance.
        FragmentChange listener = getParentFragment() instanceof FragmentChange ? (FragmentChange) getParentFragment() : fragmentChangeListener;
        // The index is AllAlbumMain's inner value, 1. Both host fragments treat any index other
        // than 0 as their inner view, and the folder path becomes that view's path.
        listener.OnFragmentChange(AllAlbumMain.INNERALBUM_FRAGMENT,"inneralbum_fragment",parentDirectoryPath);
    }

    /**
     * Non-back keys are ignored. The first back press shows a hint and arms the flag; the next one
     * finishes the activity. No timer resets the flag, so the second press counts however much
     * later it comes.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onButtonBackPressed(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && mUseBackKey)
        {
            Toast.makeText(mContext, "Press back again to quit.", Toast.LENGTH_SHORT).show();
            mUseBackKey = false;

        }else if (keyCode==KeyEvent.KEYCODE_BACK && !mUseBackKey)
        {
            getActivity().finish();
        }
    }
}
