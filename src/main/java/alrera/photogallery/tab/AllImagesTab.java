/*
 * Shows the images of one folder, or of all folders when no folder path was given, in a grid
 * grouped under date headers, and lets the user copy, move or delete the selected ones. Each time
 * the fragment resumes or becomes visible, it asks GetFilesService for the list and gets the
 * answer through a ResultReceiver, which sorts the images newest first and inserts a header row
 * before each new date. Copy and move first check folder access through
 * HomeActivityHelper.checkFolder and then start CopyService. The "CopyCompleted" and
 * "DeleteCompleted" broadcasts close progress dialogs and then either finish the activity or
 * reload the list. The receivers registered in onResume are unregistered in onPause, so those two
 * methods must stay paired.
 */
package alrera.photogallery.tab;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import alrera.photogallery.CopyDialog;
import alrera.photogallery.CopyMoveActivity;
import alrera.photogallery.FragmentChange;
import alrera.photogallery.HomeActivityHelper;
import alrera.photogallery.MainTabFragment;
import alrera.photogallery.MediaFileListModel;
import alrera.photogallery.R;
import alrera.photogallery.adapter.FilesListAdapter;
import alrera.photogallery.service.CopyService;
import alrera.photogallery.service.DeleteService;
import alrera.photogallery.service.GetFilesService;
import alrera.photogallery.utills.AppController;
import alrera.photogallery.utills.Utils;

/**
 * Receives back-key presses and copy/move button presses from AppController, which holds this
 * fragment as the listener while it is visible or resumed, and gets null when it is hidden.
 */
public class AllImagesTab extends Fragment implements CopyMoveActivity.ButtonBackPressListener, MainTabFragment.MoveMediaLayoutListener {

    /**
     * Static, so it is shared by every instance; only the three-argument newInstance sets it, and
     * the one-argument form keeps whatever an earlier call stored.
     */
    private static FragmentChange fragmentChangeListener;
    public CopyMoveActivity COPYMOVE_ACTIVITY;
    private Context mContext;
    /**
     * An empty path makes the back key start the press-again-to-quit sequence instead of returning
     * to the album list.
     */
    private String albumDirPath = "";
    private GetFilesResultReceiver resultReceiever;
    private AllImagesTab context;
    private RecyclerView Image_recyclerview;
    private ProgressBar images_loader;
    private LinearLayout noMediaLayout;
    private ArrayList<MediaFileListModel> filesList;
    private FilesListAdapter imagesListAdapter;
    /**
     * Back-key state: true until the first back press at the root, after which the next back press
     * finishes the activity; only onCreateView sets it back to true.
     */
    private boolean mUseBackKey;
    private MenuItem menu_removeads;
    /**
     * Filled in by requiredPermission(String) while a copy or move checks its paths; the callers
     * reset it to false before each check.
     */
    private boolean requiredPermission = false;
    /**
     * Static, so the most recent newInstance call sets the value seen by all instances.
     */
    private static String FromNavigate = "";
    private boolean isTablet;
    private View actionModeView;
    /**
     * The path goes into the arguments bundle so that onCreate can read it back, including when
     * the system recreates the fragment; the two static fields are simply overwritten.
     */
    public static AllImagesTab newInstance(String imagePath, FragmentChange fragmentChange, String fromNavigate) {
        FromNavigate = fromNavigate;
        fragmentChangeListener = fragmentChange;
        AllImagesTab cameraTab = new AllImagesTab();
        Bundle bundle = new Bundle();
        bundle.putString("path", imagePath);
        cameraTab.setArguments(bundle);
        return cameraTab;
    }

    public static AllImagesTab newInstance(String imagePath) {
        FromNavigate = "Camera";
        AllImagesTab cameraTab = new AllImagesTab();
        Bundle bundle = new Bundle();
        bundle.putString("path", imagePath);
        cameraTab.setArguments(bundle);
        return cameraTab;
    }


    /**
     * Asks for confirmation and then hands the paths to DeleteService. Only the parent folder of
     * the first path is checked: status 2 shows the permission toast, 0 or 1 starts the service,
     * and any other status does nothing.
     */
    private void DeleteFile(final ArrayList<String> filePaths) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Are you sure you want to delete this file? This cannot be undone.");
        builder.setCancelable(false);
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(DialogInterface dialog, int id) {
                if (filePaths.size() > 0) {
                    int status = mainActivityHelper.checkFolder(new File(filePaths.get(0)).getParentFile());
                    if (status == 2) {
                        Toast.makeText(mContext, "Please give a permission for file operation", Toast.LENGTH_SHORT).show();
                    } else if (status == 1 || status == 0) {
                        Intent intent = new Intent(mContext, DeleteService.class);
                        intent.putExtra("FILE_PATHS", filePaths);
                        intent.putExtra("ServiceType", "show");
                        mContext.startService(intent);
                        // This refresh runs before the service has deleted anything; the list is
                        // actually reloaded when DeleteCompletedBroadcast receives "completed".
                        imagesListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Created in onCreateView with a Handler on the main thread, so onReceiveResult runs there and
     * may touch the views directly.
     */
    private class GetFilesResultReceiver extends ResultReceiver {

        public GetFilesResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        @SuppressLint("WrongConstant")
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            switch (resultCode) {
                case GetFilesService.LOADING_FILES:

                    Log.d("Camera Tab", "Loading Start");

                    images_loader.setVisibility(View.VISIBLE);
                    noMediaLayout.setVisibility(View.GONE);
                    break;
                case GetFilesService.LOADING_FILES_SUCCESSFULLY:

                    Log.d("Camera Tab", "Loading Successfully");

                    // LOADING_FILES only shows the loader and LOADING_FILES_SUCCESSFULLY delivers
                    // the list; any other code is passed to super with no UI change.
                    ArrayList<MediaFileListModel> tempList = resultData.getParcelableArrayList("FilesList");
                    filesList.clear();

                    // A null or empty result shows the no-media layout; filesList has already been
                    // cleared above, so no old entries remain.
                    if (tempList != null && tempList.size() > 0) {
                        images_loader.setVisibility(View.GONE);
                        noMediaLayout.setVisibility(View.GONE);
                        // Sorts newest first, for example created times 300, 100, 200 become 300,
                        // 200, 100, so that images from the same day end up next to each other.
                        Collections.sort(tempList, new Comparator<MediaFileListModel>() {
                            @Override
                            public int compare(final MediaFileListModel object1, final MediaFileListModel object2) {
                                return object2.getFileCreatedTimeDate().compareTo(object1.getFileCreatedTimeDate());
                            }
                        });
                        // Only consecutive items with equal date strings share a header, which
                        // works because of the sort. For example, dates A, A, B give header A,
                        // item, item, header B, item.
                        String previousDate = "";
                        for (MediaFileListModel mItem : tempList) {
                            MediaFileListModel dummyData = new MediaFileListModel();

                            // The grouping key is the text that Utils.convertTimeFromUnixTimeStamp
                            // returns, so two times count as one day exactly when they produce the
                            // same string.
                            String date = Utils.convertTimeFromUnixTimeStamp(mItem.getFileCreatedTimeDate().toString());
                            if(TextUtils.equals(previousDate,date))
                            {
                                dummyData.setHeaderItem(false);
                                dummyData.setHeaderTitle(date.toString());
                            }
                            else
                            {
                                previousDate = date;
                                MediaFileListModel dummyDataDate = new MediaFileListModel();
                                dummyDataDate.setHeaderItem(true);
                                dummyDataDate.setHeaderTitle(date.toString());
                                filesList.add(dummyDataDate);
                            }
                            filesList.add(mItem);
                        }
                        // filesList is the list handed to the adapter in initView, so the adapter
                        // is told to show these new rows.
                        imagesListAdapter.addAll();
                    } else {
                        images_loader.setVisibility(View.GONE);
                        noMediaLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            super.onReceiveResult(resultCode, resultData);
        }
    }

    private HomeActivityHelper mainActivityHelper;
    private CopyDialog copyDialog;
    private Utils utils;


    /**
     * Runs when a pager shows or hides the tab. A visible tab takes over the AppController
     * listeners, rebinds to CopyService and reloads the files; a hidden tab releases the listeners
     * and unbinds if bound.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppController.getInstance().setCopyMoveButtonBackPressed(this);
            AppController.getInstance().setMediaLayoutPressed(this);
            if (copyDialog != null && COPYMOVE_ACTIVITY != null) {
                // Flags 0 means the bind does not create CopyService; it connects only if the
                // service is already running, for example during a copy in progress.
                COPYMOVE_ACTIVITY.bindService(new Intent(COPYMOVE_ACTIVITY, CopyService.class), copyDialog.mCopyConnection, 0);
            }
            // Any exception here is swallowed, for example when getContext() is null because the
            // fragment is not yet attached.
            try {
                Intent intent = new Intent(getActivity(), GetFilesService.class);
                intent.putExtra("receiver", resultReceiever);
                intent.putExtra("action", "AllImages");
                intent.putExtra("albumDirPath", albumDirPath);
                getContext().startService(intent);
            } catch (Exception e) {
            }
        } else {
            AppController.getInstance().setCopyMoveButtonBackPressed(null);
            AppController.getInstance().setMediaLayoutPressed(null);
            if (copyDialog != null && COPYMOVE_ACTIVITY != null && copyDialog.mBound) {
                COPYMOVE_ACTIVITY.unbindService(copyDialog.mCopyConnection);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            albumDirPath = getArguments().getString("path");
    }

    /**
     * mContext and isTablet must be set before initView, because the adapter and the grid column
     * count depend on them. The host activity must be a CopyMoveActivity, or the cast throws a
     * ClassCastException.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_tab, container, false);
        mUseBackKey = true;
        AppController.getInstance().setCopyMoveButtonBackPressed(this);
        AppController.getInstance().setMediaLayoutPressed(this);
        context = this;
        mContext = getActivity();
        utils = new Utils(getActivity());
        isTablet = utils.isTablet();
        initView(view);
        COPYMOVE_ACTIVITY = (CopyMoveActivity) mContext;
        mainActivityHelper = new HomeActivityHelper(COPYMOVE_ACTIVITY);
        copyDialog = new CopyDialog(COPYMOVE_ACTIVITY);
        resultReceiever = new GetFilesResultReceiver(new Handler());
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Undoes the registrations made in onResume; unregistering a receiver that was never
     * registered throws, so these calls rely on the pairing.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(DeleteCompletedBroadcast);
        getActivity().unregisterReceiver(TabChangeBroadcastReceiver);
        getActivity().unregisterReceiver(CopyCompletedBroadcast);
        // Unbinds only when CopyDialog reports a live binding, because the bind in onResume may
        // not have connected.
        if (copyDialog != null && copyDialog.mBound) {
            COPYMOVE_ACTIVITY.unbindService(copyDialog.mCopyConnection);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().setCopyMoveButtonBackPressed(this);
        AppController.getInstance().setMediaLayoutPressed(this);
        getActivity().registerReceiver(DeleteCompletedBroadcast, new IntentFilter("DeleteCompleted"));
        getActivity().registerReceiver(TabChangeBroadcastReceiver, new IntentFilter("tabChnageBroadcast"));
        getActivity().registerReceiver(CopyCompletedBroadcast, new IntentFilter("CopyCompleted"));
        if (copyDialog != null) {
            try {
                COPYMOVE_ACTIVITY.bindService(new Intent(COPYMOVE_ACTIVITY, CopyService.class), copyDialog.mCopyConnection, 0);
            } catch (Exception e) {
            }
        }
        // Started on every resume, so returning to the screen always reloads the list from
        // GetFilesService.
        Intent intent = new Intent(getActivity(), GetFilesService.class);
        intent.putExtra("receiver", resultReceiever);
        intent.putExtra("action", "AllImages");
        intent.putExtra("albumDirPath", albumDirPath);
        COPYMOVE_ACTIVITY.startService(intent);

    }

    private BroadcastReceiver CopyCompletedBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The copy or move is done. Close its progress dialog, then leave the copy/move
            // screen. The other tab, which showed no dialog, gets the broadcast too.
            if (context != null) {
                // copy_dialog is null in a tab that never started a copy or move.
                if (copyDialog.copy_dialog != null)
                    copyDialog.copy_dialog.dismiss();
                COPYMOVE_ACTIVITY.finish();
            }
        }
    };

    /**
     * A single intent may carry "started", "completed", or both. The pr_dialog field keeps the
     * dialog from the "started" broadcast so that the "completed" broadcast can dismiss it.
     */
    private BroadcastReceiver DeleteCompletedBroadcast = new BroadcastReceiver() {
        public ProgressDialog pr_dialog;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                if (intent.getBooleanExtra("started", false)) {
                    try {
                        pr_dialog = ProgressDialog.show(context, "Deleting", "Deleting files...", true, false);
                    } catch (Exception e) {
                    }
                }
                // On completion, reloads the list and clears the adapter's selection; any failure,
                // for example a detached fragment, is ignored, and the dialog is still dismissed.
                if (intent.getBooleanExtra("completed", false)) {
                    try {
                        Intent intent1 = new Intent(getActivity(), GetFilesService.class);
                        intent1.putExtra("receiver", resultReceiever);
                        intent1.putExtra("action", "AllImages");
                        intent1.putExtra("albumDirPath", albumDirPath);
                        getContext().startService(intent1);
                        imagesListAdapter.toggleChecked(false);
                    } catch (Exception e) {
                    }
                    if (pr_dialog != null)
                        pr_dialog.dismiss();
                }
            }
        }
    };

    /**
     * Registered and unregistered with the other receivers, but takes no action when
     * "tabChnageBroadcast" arrives.
     */
    BroadcastReceiver TabChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    private void initView(View view) {
        images_loader = (ProgressBar) view.findViewById(R.id.images_loader);
        noMediaLayout = (LinearLayout) view.findViewById(R.id.noMediaLayout);
        Image_recyclerview = (RecyclerView) view.findViewById(R.id.Image_recyclerview);
        Image_recyclerview.setItemAnimator(new DefaultItemAnimator());
        filesList = new ArrayList<MediaFileListModel>();

        imagesListAdapter = new FilesListAdapter(context, mContext, filesList);
        Image_recyclerview.setAdapter(imagesListAdapter);

        // The phone grid has 4 columns and the tablet grid 6; the span lookup below has to use the
        // same numbers.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, isTablet ? 6 : 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int size=1;
                // View type 1 is a date header and spans the full row; for example, on a phone a
                // header takes all 4 columns and thumbnails take 1 each, so four thumbnails fit
                // per row.
                switch (imagesListAdapter.getItemViewType(position)) {
                    // Header
                    case 1:
                        size = isTablet ? 6 : 4;
                        break;
                    // Item
                    default:
                        size = 1;
                        break;

                }
                return size;
            }
        });

        Image_recyclerview.setLayoutManager(gridLayoutManager);
    }

    /**
     * At the root level, the first back press only warns the user, and the second one finishes the
     * activity. Inside an album, back returns to the album fragment through the static listener,
     * if one was set.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onButtonBackPressed(int Keycode, KeyEvent event) {
        if (Keycode == KeyEvent.KEYCODE_BACK && mUseBackKey) {
            if (albumDirPath.equals("")) {
                Toast.makeText(mContext, "Press back again to quit.", Toast.LENGTH_SHORT).show();
                mUseBackKey = false;
            } else {
                if (fragmentChangeListener != null)
                    fragmentChangeListener.OnFragmentChange(AllAlbumMain.ALBUMFRAGMENT, "album_fragment", "");
            }
        } else if (Keycode == KeyEvent.KEYCODE_BACK && !mUseBackKey) {
            getActivity().finish();
        }
    }

    /**
     * Collects the selected paths and checks the parent folder of each file and of the
     * destination; a status of 2 for any of them blocks the copy. Otherwise it shows the progress
     * dialog and starts CopyService with "move" set to false.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onCopyButtonPressed() {
        ArrayList<String> fileList = new ArrayList<String>();
        fileList.clear();
        requiredPermission = false;
        for (MediaFileListModel mediaFileListModel : imagesListAdapter.getSelectedItems()) {
            fileList.add(mediaFileListModel.getFilePath());
            requiredPermission(mediaFileListModel.getFilePath());
        }
        requiredPermission(COPYMOVE_ACTIVITY.currentPath);

        if (requiredPermission) {
            Toast.makeText(mContext, "Please give a permission for file operation", Toast.LENGTH_SHORT).show();
        } else {
            copyDialog.setDatas(fileList, COPYMOVE_ACTIVITY.currentPath);
            copyDialog.copyDialog();
            Intent intent = new Intent(mContext, CopyService.class);
            intent.putExtra("FILE_PATHS", fileList);
            intent.putExtra("COPY_DIRECTORY", COPYMOVE_ACTIVITY.currentPath);
            intent.putExtra("move", false);
            COPYMOVE_ACTIVITY.startService(intent);
        }
    }

    /**
     * Same steps as onCopyButtonPressed but with "move" set to true; mContext is the same
     * CopyMoveActivity object, so starting the service from it behaves the same.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onMoveButtonPressed() {
        ArrayList<String> fileList = new ArrayList<String>();
        fileList.clear();
        requiredPermission = false;
        for (MediaFileListModel mediaFileListModel : imagesListAdapter.getSelectedItems()) {
            fileList.add(mediaFileListModel.getFilePath());
            requiredPermission(mediaFileListModel.getFilePath());
        }
        requiredPermission(COPYMOVE_ACTIVITY.currentPath);
        if (requiredPermission) {
            Toast.makeText(mContext, "Please give a permission for file operation", Toast.LENGTH_SHORT).show();
        } else {
            copyDialog.setDatas(fileList, COPYMOVE_ACTIVITY.currentPath);
            copyDialog.copyDialog();
            Intent intent = new Intent(mContext, CopyService.class);
            intent.putExtra("FILE_PATHS", fileList);
            intent.putExtra("COPY_DIRECTORY", COPYMOVE_ACTIVITY.currentPath);
            intent.putExtra("move", true);
            mContext.startService(intent);
        }
    }

    /**
     * Only ever sets the flag to true, so a single status 2 among several paths is enough to block
     * the operation. The path must have a parent, because new File(null) throws a
     * NullPointerException.
     */
    private void requiredPermission(String filepath) {
        /* Check access to the parent folder of the given path */
        File file = new File(filepath);
        int status = mainActivityHelper.checkFolder(new File(file.getParent()));

        if (status == 2) {
            requiredPermission = true;
        }
    }
}
