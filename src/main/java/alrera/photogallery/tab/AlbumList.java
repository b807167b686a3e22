/*
 * Shows the device's photo and video folders as an album grid and opens a folder's contents when
 * one is picked. onCreateView shows the cached HomeActivity.albumList at once if it has entries,
 * and it also starts GetFilesService with action Album. The service's file list comes back through
 * GetFilesResultReceiver, which groups the files by parent folder and keeps one entry per folder
 * carrying that folder's file paths. It then hands the result to sortingAlbumList, which orders
 * the list, copies it into HomeActivity.albumList and refreshes the adapter; the sort menu reaches
 * it through onMenuClicked. While resumed, a refreshAlbumList broadcast starts a new scan.
 */
package alrera.photogallery.tab;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import java.util.Iterator;

import alrera.photogallery.FragmentChange;
import alrera.photogallery.HomeActivity;
import alrera.photogallery.MediaFileListModel;
import alrera.photogallery.R;
import alrera.photogallery.adapter.AlbumAdapter;
import alrera.photogallery.service.GetFilesService;
import alrera.photogallery.utills.AppController;
import alrera.photogallery.utills.Utils;

public class AlbumList extends Fragment implements HomeActivity.ButtonBackPressListener, AlbumMain.SortingMenuClickListener {

    /**
     * This fragment itself, set in onCreateView before initView hands it to AlbumAdapter.
     */
    private AlbumList context;
    private Context mContext;
    private LinearLayout noMediaLayout;
    private ProgressBar images_loader;
    private AlbumAdapter albumListAdapter;
    private Utils utils;
    private boolean mUseBackKey;
    private RecyclerView album_recyclerview;
    private boolean isTablet;
    private GetFilesResultReceiver resultReceiever;
    /**
     * The list passed to the adapter; every update clears and refills this same object and then
     * calls notifyDataSetChanged.
     */
    private ArrayList<MediaFileListModel> album_filesList;
    private ArrayList<MediaFileListModel> testAlbumList;
    /**
     * These statics are shared by every instance. The no-argument newInstance leaves whatever the
     * last newInstance(FragmentChange) set. setAlbumItemClick uses it only when the parent fragment
     * is not a FragmentChange, and then needs it non-null.
     */
    private static FragmentChange fragmentChangeListener;
    private static String type;

    public AlbumList() {
        // Required empty public constructor
    }

    public static AlbumList newInstance(FragmentChange fragmentChange) {
        AlbumList fragment = new AlbumList();
        fragmentChangeListener = fragmentChange;
        type = "album";
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public static AlbumList newInstance() {
        AlbumList fragment = new AlbumList();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // AppController holds the callbacks for the tab on screen: this fragment claims them when
        // shown and clears them when hidden.
        if (isVisibleToUser) {
            AppController.getInstance().setButtonBackPressed(this);
            AppController.getInstance().setSortingMenuClick(this);
        } else {

            AppController.getInstance().setButtonBackPressed(null);
            AppController.getInstance().setSortingMenuClick(null);
        }
    }

    @SuppressLint("WrongConstant")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_tab, container, false);
        mUseBackKey = true;
        // Built while the Albums tab is off screen too; only the tab on show takes the back key.
        if (getParentFragment().getUserVisibleHint())
            AppController.getInstance().setButtonBackPressed(this);
        mContext = getActivity();
        context = this;

        // isTablet decides the grid width in initView, so it must be set before that call.
        utils = new Utils(getActivity());
        isTablet = utils.isTablet();

        initView(rootView);

        // new Handler() binds to the thread running onCreateView, the main thread, so
        // onReceiveResult can change views.
        resultReceiever = new GetFilesResultReceiver(new Handler());
        try {
            // Cached albums from an earlier scan are shown right away, and the result of the
            // service started below replaces them. Any exception here is swallowed, leaving the
            // views as initView set them.
            testAlbumList=HomeActivity.albumList;
            Intent albumIntent = new Intent(getActivity(), GetFilesService.class);
            albumIntent.putExtra("receiver", resultReceiever);
            albumIntent.putExtra("action", "Album");
            getContext().startService(albumIntent);

            if(testAlbumList.size()>0)
            {
                images_loader.setVisibility(View.GONE);
                album_filesList.addAll(HomeActivity.albumList);
                albumListAdapter.notifyDataSetChanged();
            }
        } catch (Exception exp) {
        }

        setHasOptionsMenu(true);
        return rootView;
    }

    private void initView(View rootView)
    {
        images_loader = (ProgressBar) rootView.findViewById(R.id.images_loader);
        noMediaLayout = (LinearLayout) rootView.findViewById(R.id.noMediaLayout);
        album_recyclerview = (RecyclerView)
                rootView.findViewById(R.id.album_recyclerview);
        album_recyclerview.setItemAnimator(new DefaultItemAnimator());
        album_filesList = new ArrayList<>();
        albumListAdapter = new AlbumAdapter(context, mContext, album_filesList);
        album_recyclerview.setAdapter(albumListAdapter);

        // Five columns on tablets, three otherwise.
        int spanCount = isTablet ? 5 : 3;
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, spanCount);
        album_recyclerview.setLayoutManager(layoutManager);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops both AppController callbacks and stops listening for refresh
        // requests; onResume restores the receiver and the sort callback.
        AppController.getInstance().setButtonBackPressed(null);
        AppController.getInstance().setSortingMenuClick(null);
        try {
            // Unregistering a receiver that is not registered throws, and the empty catch absorbs
            // that.
            getActivity().unregisterReceiver(refreshAlbumListBroadcast);
        } catch (Exception e) {
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        getActivity().registerReceiver(refreshAlbumListBroadcast, new IntentFilter("refreshAlbumList"));
        AppController.getInstance().setSortingMenuClick(this);
    }

    BroadcastReceiver refreshAlbumListBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both fields are set in onCreateView; a refresh request that arrives before then is
            // ignored.
            if(resultReceiever!=null && mContext!=null)
            {
                Intent intentGetAlbums = new Intent(mContext, GetFilesService.class);
                intentGetAlbums.putExtra("receiver", resultReceiever);
                intentGetAlbums.putExtra("action", "Album");
                mContext.startService(intentGetAlbums);
            }
        }
    };

    public void setAlbumItemClick(String parentDirectoryPath) {
        // Passes the folder path as Path, with index 1 and tag "inneralbum_fragment", to the parent
        // fragment showing this list.
        FragmentChange listener = getParentFragment() instanceof FragmentChange ? (FragmentChange) getParentFragment() : fragmentChangeListener;
        listener.OnFragmentChange(AlbumMain.INNERALBUM_FRAGMENT, "inneralbum_fragment", parentDirectoryPath);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onButtonBackPressed(int keyCode, KeyEvent event) {
        // The first back press only shows the toast and clears mUseBackKey; the next one finishes
        // the activity. mUseBackKey is reset only in onCreateView.
        if (keyCode == KeyEvent.KEYCODE_BACK && mUseBackKey) {
            Toast.makeText(mContext, "Press back again to quit.", Toast.LENGTH_SHORT).show();
            mUseBackKey = false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !mUseBackKey) {
            getActivity().finish();
        }
    }


    /**
     * Runs on the handler given in onCreateView and updates this fragment's views from
     * GetFilesService results.
     */
    private class GetFilesResultReceiver extends ResultReceiver {
        public GetFilesResultReceiver(Handler handler) {
            super(handler);
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            switch (resultCode) {
                case GetFilesService.LOADING_FILES: {
                    Log.d("Album Tab", "Loading Start");
                    // Only the empty-state layout is hidden here; the progress bar stays until the
                    // result arrives.
                    noMediaLayout.setVisibility(View.GONE);
                    break;
                }
                case GetFilesService.LOADING_FILES_SUCCESSFULLY: {
                    Log.d("Album Tab", "Loading Successfully");

                    ArrayList<MediaFileListModel> tempList = resultData.getParcelableArrayList("FilesList");
                    // Cleared before the check, so an empty or missing result also empties the
                    // grid.
                    album_filesList.clear();
                    if (tempList != null && tempList.size() > 0) {
                        images_loader.setVisibility(View.GONE);
                        noMediaLayout.setVisibility(View.GONE);

                        // Grouping by folder is required, because the loops below detect a new
                        // album only when an entry's parent path differs from the entry before it.
                        Collections.sort(tempList, new Comparator<MediaFileListModel>() {
                            public int compare(MediaFileListModel o1, MediaFileListModel o2) {
                                // Note: Reversed comparator, groups files by parent folder, newest first
                                int folder = o2.getParentDirectoryPath().compareTo(o1.getParentDirectoryPath());
                                return folder != 0 ? folder : o2.getFileCreatedTimeDate().compareTo(o1.getFileCreatedTimeDate());
                            }
                        });

                        String lastAlbum = "";
                        int albumFilesCount = 0;
                        ArrayList<String> innerFiles = new ArrayList<String>();
                        // For each file, albumFilesCount and innerFiles describe its folder as
                        // counted so far, and both restart at a new folder. A folder with files a,
                        // b and c gives counts 1, 2 and 3, and one path list that grows to [a, b,
                        // c].
                        for (MediaFileListModel tempData : tempList) {
                            MediaFileListModel mediaFileListModel = new MediaFileListModel();
                            String album = tempData.getParentDirectoryPath().toString();
                            if (TextUtils.equals(lastAlbum, album)) {
                                //Currently we in the same album
                                albumFilesCount = albumFilesCount + 1;

                                innerFiles.add(tempData.getFilePath());
                            } else {
                                // We are in the new album
                                try {
                                    // The folder is listed again here to tell a real album from an
                                    // empty-folder entry.
                                    File f = new File(tempData.getParentDirectoryPath());
                                    String sFileList[] = f.list();
                                    // Folder entries that the service adds for empty Pictures
                                    // subfolders arrive here with zero children. A folder that
                                    // can't be listed keeps the file the service found in it.
                                    if (sFileList == null || sFileList.length > 0) {
                                        albumFilesCount=1;
                                        innerFiles = new ArrayList<String>();
                                        innerFiles.add(tempData.getFilePath());
                                        lastAlbum = album;

                                    } else {
                                        // empty folder is marked with a single "empty" entry
                                        albumFilesCount = 1;
                                        innerFiles = new ArrayList<String>();
                                        innerFiles.add("empty");
                                        lastAlbum = album;
                                    }
                                } catch (Exception ex) {
                                }

                            }
                            // Each entry receives the count and path list as they stand at this
                            // point in the loop.
                            tempData.setFileListCount(albumFilesCount);
                            tempData.setInnerFiles(innerFiles);
                            album_filesList.add(tempData);
                        }


                        /****************
                         * Removing repeated files per folder
                         *****************/
                        lastAlbum = "";
                        // Removing from the list being iterated would throw
                        // ConcurrentModificationException, so the loop walks a copy and removes
                        // from album_filesList. Because of the sort, only the first and newest
                        // entry of each folder stays: folders A with 3 files and B with 1 leave 2
                        // entries.
                        ArrayList<MediaFileListModel> tmpallData = new ArrayList<>();
                        tmpallData.addAll(album_filesList);
                        Iterator<MediaFileListModel> allFilesResult = tmpallData.iterator();
                        while (allFilesResult.hasNext()) {
                            MediaFileListModel tempData = allFilesResult.next();
                            String album = tempData.getParentDirectoryPath().toString();
                            if (TextUtils.equals(lastAlbum, album)) {
                                //Currently we in the same album
                                album_filesList.remove(tempData);
                            } else {
                                // We are in the new album
                                lastAlbum = album;
                            }

                        }

                        // Albums with the most files come first by default.
                        sortingAlbumList(album_filesList,"numberofphotos");
                    } else {
                        // For a null or empty result, hide the loader and show the no-media
                        // message.
                        images_loader.setVisibility(View.GONE);
                        noMediaLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
            super.onReceiveResult(resultCode, resultData);

        }
    }

    /**
     * Sorts the given list in place, then copies it into HomeActivity.albumList and refreshes the adapter. An unknown type leaves the order
     * unchanged.
     */
    public void sortingAlbumList(ArrayList<MediaFileListModel> updateArrayList,String type) {
        // Cleared first and refilled from the sorted list below, so after this call the shared
        // cache matches the order shown.
        HomeActivity.albumList.clear();
        switch (type)
        {
            case "lastmodified":
                // Newest first by the kept entry's date, which after the receiver's grouping is
                // the date of its folder's newest file.
                Collections.sort(updateArrayList, new Comparator<MediaFileListModel>() {
                    public int compare(MediaFileListModel o1,MediaFileListModel o2) {
                        return o2.getFileCreatedTimeDate().compareTo(o1.getFileCreatedTimeDate());
                    }
                });
                break;
            case "name":
                // Case-insensitive A to Z by folder name; for an empty-folder entry this is the
                // folder's own name.
                Collections.sort(updateArrayList, new Comparator<MediaFileListModel>() {
                    public int compare(MediaFileListModel o1,MediaFileListModel o2) {
                        return o1.getParentDirectory().toLowerCase().compareTo(o2.getParentDirectory().toLowerCase());
                    }
                });
                break;

            case "numberofphotos":
                Collections.sort(updateArrayList, new Comparator<MediaFileListModel>() {
                    public int compare(MediaFileListModel o1,MediaFileListModel o2) {
                        // Most files first; a folder marked "empty" counts as none.
                        return Integer.compare(o2.getInnerFiles().get(0).equalsIgnoreCase("empty") ? 0 : o2.getInnerFiles().size(),
                                o1.getInnerFiles().get(0).equalsIgnoreCase("empty") ? 0 : o1.getInnerFiles().size());
                    }
                });
                break;
        }

        HomeActivity.albumList.addAll(updateArrayList);
        albumListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMenuClicked(String sortingType) {
        // Re-sorts the list currently shown, using the type chosen in the sort menu: lastmodified,
        // name or numberofphotos.
        sortingAlbumList(album_filesList, sortingType);
    }
}
