/*
 * A fragment that shows the media files of the directory in albumDirPath as a grid grouped under
 * date headers, with a contextual action mode for deleting, sharing, locking or unlocking the
 * selected files. GetFilesService does the loading: onResume, setUserVisibleHint and the
 * delete-completed broadcast each start it with resultReceiever. The receiver's callback sorts the
 * files newest first and puts a header row before each new date. Deleting asks for confirmation
 * and hands the paths to DeleteService, whose DeleteCompleted broadcast triggers a reload. The two
 * broadcast receivers are registered in onResume and unregistered in onPause, and the fragment is
 * the activity's back-press handler while it is shown.
 */
package alrera.photogallery;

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
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import alrera.photogallery.adapter.FilesGridAdapter;
import alrera.photogallery.service.DeleteService;
import alrera.photogallery.service.GetFilesService;
import alrera.photogallery.tab.AlbumMain;
import alrera.photogallery.tab.LockUnlockFiles;
import alrera.photogallery.utills.AppController;
import alrera.photogallery.utills.Utils;

public class CameraTab extends Fragment implements HomeActivity.ButtonBackPressListener {
    private RecyclerView Image_recyclerview;
    private FilesGridAdapter imagesListAdapter;
    private ArrayList<MediaFileListModel> filesList;
    private Context mContext;

    private LinearLayout noMediaLayout;
    private ProgressBar images_loader;
    /**
     * Static, so every instance shares it; only the three-argument newInstance sets it, and the
     * one-argument variant keeps whatever value was stored last.
     */
    private static FragmentChange fragmentChangeListener;


    /**
     * Finished on visibility changes, pause, resume and tab-change broadcasts, and set back to
     * null in onDestroyActionMode.
     */
    public ActionMode mActionMode;


    /**
     * Holds this fragment itself and is passed to the adapter in initView.
     */
    private CameraTab context;
    /**
     * True means the next back press is handled inside the fragment. False, set after the quit
     * warning, means the next press finishes the activity. onCreateView resets it to true.
     */
    private boolean mUseBackKey;
    private View actionModeView;
    private Utils utils;
    private boolean isTablet;
    private MenuItem menu_removeads;

    public HomeActivity MAIN_ACTIVITY;
    private HomeActivityHelper mainActivityHelper;
    /**
     * Static and shared across instances, so the most recent newInstance call decides it;
     * onCreateOptionsMenu compares it with GalleryMain.FromNavigate.
     */
    private static String FromNavigate = "";


    private static final String ARG_PATH = "path";
    /**
     * Stays "" when no arguments were given; the back-key handling treats "" and
     * LockUnlockFiles.SDCARD_PATH as top-level locations.
     */
    private String albumDirPath = "";

    /**
     * Created in onCreateView and passed to GetFilesService in every load request so that results
     * come back to this fragment.
     */
    private GetFilesResultReceiver resultReceiever;


    /**
     * Keeps the path in the arguments Bundle, where onCreate reads it back, while the listener and
     * source name go into static fields.
     */
    public static CameraTab newInstance(String path, FragmentChange fragmentChange, String _fromNavigate) {

        FromNavigate = _fromNavigate;
        fragmentChangeListener = fragmentChange;
        CameraTab fragment = new CameraTab();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);

        return fragment;

    }

    /**
     * Forces the source to "Camera" and leaves fragmentChangeListener unchanged.
     */
    public static CameraTab newInstance(String path) {
        FromNavigate = "Camera";
        CameraTab fragment = new CameraTab();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Shows a confirmation dialog. On Delete it checks only the parent folder of the first path
     * and applies that result to the whole list. Mode 2 shows a permission message, modes 0 and 1
     * start DeleteService, and any other mode does nothing. An empty list does nothing. The grid
     * is reloaded later, when the DeleteCompleted broadcast arrives.
     */
    private void DeleteFile(final ArrayList<String> stringArrayList) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Are you sure you want to delete this file? This cannot be undone.");
        // The dialog can't be dismissed with back or an outside tap, so the user must choose
        // Delete or Cancel.
        builder.setCancelable(false);
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (stringArrayList.size() > 0) {

                    int mode = mainActivityHelper.checkFolder(new File(stringArrayList.get(0)).getParentFile());

                    if (mode == 2) {
                        Toast.makeText(mContext, "Please give a permission for file operation", Toast.LENGTH_SHORT).show();

                    } else if (mode == 1 || mode == 0) {

                        Intent it = new Intent(mContext, DeleteService.class);
                        it.putExtra("FILE_PATHS", stringArrayList);
                        it.putExtra("ServiceType", "show");
                        mContext.startService(it);
                        imagesListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            if (mActionMode != null) {
                mActionMode.finish();
            }

            AppController.getInstance().setButtonBackPressed(this);
            try {


                Intent it = new Intent(getActivity(), GetFilesService.class);
                it.putExtra("receiver", resultReceiever);
                it.putExtra("action", "Camera");
                it.putExtra("albumDirPath", albumDirPath);
                getContext().startService(it);
            } catch (Exception e) {
            }

        } else {

            if (mActionMode != null) {
                mActionMode.finish();
            }

            AppController.getInstance().setButtonBackPressed(null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // Restores the directory stored by newInstance; this also works when the system
            // recreates the fragment from its saved arguments.
            albumDirPath = getArguments().getString(ARG_PATH);

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_camera_tab, container, false);
        // Resets the back-key state so that a recreated view doesn't finish the activity on its
        // first back press.
        mUseBackKey = true;

        if (mActionMode != null) {
            mActionMode.finish();
        }

        AppController.getInstance().setButtonBackPressed(this);

        // context, mContext and isTablet must be set before initView, which uses them to build the
        // adapter and choose the column count.
        context = this;
        mContext = getActivity();
        utils = new Utils(getActivity());
        isTablet = utils.isTablet();
        initView(rootView);

        // mainActivityHelper is created only when the host is HomeActivity; DeleteFile relies on
        // it for the folder check.
        if (mContext instanceof HomeActivity) {
            MAIN_ACTIVITY = (HomeActivity) mContext;
            mainActivityHelper = new HomeActivityHelper(MAIN_ACTIVITY);
        }

        // The no-argument Handler binds to the current thread's looper, here the main thread, so
        // onReceiveResult can change views directly.
        resultReceiever = new GetFilesResultReceiver(new Handler());

        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mActionMode != null) {
            mActionMode.finish();
        }

        // Pairs with the registrations in onResume. Broadcasts sent while paused are missed, but
        // onResume starts a fresh load anyway.
        getActivity().unregisterReceiver(DeleteCompletedBroadcast);
        getActivity().unregisterReceiver(TabChangeBroadcastReceiver);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mActionMode != null) {
            mActionMode.finish();
        }

        AppController.getInstance().setButtonBackPressed(this);
        // The action strings must match those used by the senders exactly, spelling included.
        getActivity().registerReceiver(DeleteCompletedBroadcast, new IntentFilter("DeleteCompleted"));
        getActivity().registerReceiver(TabChangeBroadcastReceiver, new IntentFilter("tabChnageBroadcast"));


        // Reloads on every resume, so changes made on other screens, such as CopyMoveActivity,
        // appear when the user returns.
        Intent it = new Intent(getActivity(), GetFilesService.class);
        it.putExtra("receiver", resultReceiever);
        it.putExtra("action", "Camera");
        it.putExtra("albumDirPath", albumDirPath);
        getContext().startService(it);
    }

    private void initView(View view) {

        images_loader = (ProgressBar) view.findViewById(R.id.images_loader);
        noMediaLayout = (LinearLayout) view.findViewById(R.id.noMediaLayout);
        Image_recyclerview = (RecyclerView) view.findViewById(R.id.Image_recyclerview);
        Image_recyclerview.setItemAnimator(new DefaultItemAnimator());
        // This list is handed to the adapter and refilled in place by the result receiver, which
        // then notifies the adapter.
        filesList = new ArrayList<>();
        imagesListAdapter = new FilesGridAdapter(context, mContext, filesList);
        Image_recyclerview.setAdapter(imagesListAdapter);

        // Uses 6 columns on tablets and 5 otherwise; the header span below must use the same
        // numbers.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, (isTablet) ? 6 : 5);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header rows (view type 1) span the whole row
                switch (imagesListAdapter.getItemViewType(position)) {
                    case 1:
                        // Equals the span count, so on a phone a header takes all 5 columns, each
                        // file takes 1, and 5 files fill a row.
                        return (isTablet) ? 6 : 5;
                    default:
                        return 1;
                }
            }

        });
        Image_recyclerview.setLayoutManager(gridLayoutManager);

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onButtonBackPressed(int keyCode, KeyEvent event) {


        // Back key order: first clear a multi-selection. At the root (empty albumDirPath) or in
        // the vault, warn and arm the next press to finish the activity. Inside an album, go back
        // to the album list.
        if (keyCode == KeyEvent.KEYCODE_BACK && mUseBackKey) {

            if (imagesListAdapter.isMultiSelected()) {

                // Unchecks every item; this press doesn't leave the screen.
                imagesListAdapter.toggleChecked(false);
            } else {
                if (albumDirPath.equals("") || albumDirPath.equals(LockUnlockFiles.SDCARD_PATH)) {
                    Toast.makeText(mContext, "Press back again to quit.", Toast.LENGTH_SHORT).show();
                    // Arms the branch that finishes the activity, so a second back press quits.
                    mUseBackKey = false;
                } else if (fragmentChangeListener != null)
                    fragmentChangeListener.OnFragmentChange(AlbumMain.ALBUMFRAGMENT, "album_fragment", "");
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !mUseBackKey) {
            // Keys other than back are ignored in both branches.
            getActivity().finish();
        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu depends on GalleryMain.FromNavigate and, for albums, also on this class's
        // FromNavigate. If neither branch matches, the menu is left as it is.
        if (GalleryMain.FromNavigate.equals("Camera")) {
            // Clearing first removes items added by the activity or other fragments, so only this
            // tab's menu shows.
            menu.clear();
            inflater.inflate(R.menu.cameratab_menu, menu);

            super.onCreateOptionsMenu(menu, inflater);

            if ((Boolean) PreferencesUtils.getValueFromPreference(mContext, Boolean.class, "PREF_RESTORE", false)) {
            }
            if ((Boolean) PreferencesUtils.getValueFromPreference(mContext, Boolean.class, "PREF_IN_APP", false)) {
            }
        } else if (GalleryMain.FromNavigate.equals("Album") && FromNavigate.equalsIgnoreCase("Album")) {
            menu.clear();
            inflater.inflate(R.menu.cameratab_menu, menu);
            super.onCreateOptionsMenu(menu, inflater);
            // The add-photos item is shown only when both sources are "Album". It opens
            // CopyMoveActivity with the current directory.
            menu.findItem(R.id.menu_add_photos).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    Intent it = new Intent(mContext, CopyMoveActivity.class);
                    it.putExtra("currentPath", albumDirPath);
                    startActivity(it);
                    // Returning false lets the normal options-item handling run after this
                    // listener.
                    return false;
                }
            });
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    /**
     * Receives progress from GetFilesService on the main-thread Handler given at construction.
     */
    private class GetFilesResultReceiver extends ResultReceiver {

        public GetFilesResultReceiver(Handler handler) {
            super(handler);
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // LOADING_FILES marks the start of loading and LOADING_FILES_SUCCESSFULLY carries the
            // result; any other code is ignored.
            switch (resultCode) {

                case GetFilesService.LOADING_FILES:
                    Log.d("Camera Tab", "Loading Start");
                    images_loader.setVisibility(View.VISIBLE);
                    noMediaLayout.setVisibility(View.GONE);

                    break;

                case GetFilesService.LOADING_FILES_SUCCESSFULLY:

                    Log.d("Camera Tab", "Loading Successfully");
                    // The "FilesList" key must match the one the service puts into the result
                    // Bundle.
                    ArrayList<MediaFileListModel> tempList = resultData.getParcelableArrayList("FilesList");

                    // Clearing before the emptiness check means an empty or missing result also
                    // empties the grid.
                    filesList.clear();


                    if (tempList != null && tempList.size() > 0) {

                        images_loader.setVisibility(View.GONE);
                        noMediaLayout.setVisibility(View.GONE);


                        // Sorting
                        Collections.sort(tempList, new Comparator<MediaFileListModel>() {
                            public int compare(MediaFileListModel thing1, MediaFileListModel thing2) {
                                // Comparing thing2 to thing1 gives descending order, newest first.
                                return thing2.getFileCreatedTimeDate().compareTo(thing1.getFileCreatedTimeDate());
                            }

                        });

                        // Date of the last header added. Example: sorted files dated D1, D1, D2
                        // become header D1, file, file, header D2, file.
                        String lastHeaderDate = "";

                        for (MediaFileListModel mediaFileListModel : tempList) {
                            MediaFileListModel tempData = new MediaFileListModel();
                            // The header text is the file's creation time converted by Utils;
                            // files whose converted text is equal share one header.
                            String headerDate = Utils.convertTimeFromUnixTimeStamp(mediaFileListModel.getFileCreatedTimeDate().toString());
                            if (TextUtils.equals(lastHeaderDate, headerDate)) {
                                tempData.setHeaderItem(false);
                                tempData.setHeaderTitle(headerDate.toString());
                            } else {
                                lastHeaderDate = headerDate;
                                MediaFileListModel tempDat = new MediaFileListModel();
                                tempDat.setHeaderItem(true);
                                tempDat.setHeaderTitle(headerDate.toString());
                                filesList.add(tempDat);
                            }
                            filesList.add(mediaFileListModel);
                        }

                        imagesListAdapter.addAll();
                    } else {
                        images_loader.setVisibility(View.GONE);
                        noMediaLayout.setVisibility(View.VISIBLE);
                        // The list was already cleared above, so this redraws an empty grid behind
                        // the no-media view.
                        imagesListAdapter.notifyDataSetChanged();
                    }

                    break;
                default:
                    break;

            }

        }
    }


    /**
     * One intent may carry "started", "completed" or both. Started shows a progress dialog that
     * can't be cancelled. Completed reloads the files, clears the selection and dismisses the
     * dialog.
     */
    private BroadcastReceiver DeleteCompletedBroadcast = new BroadcastReceiver() {
        // Kept as a field across onReceive calls so that the "completed" broadcast can dismiss the
        // dialog opened by the "started" one.
        ProgressDialog pr_dialog;

        @Override
        public void onReceive(Context context, Intent intent) {

            if (context == null || intent == null)
                return;


            boolean started = intent.getBooleanExtra("started", false);
            if (started) {
                try {
                    pr_dialog = ProgressDialog.show(context, "Deleting", "Deleting files...", true, false);
                } catch (Exception exception) {
                }
            }

            boolean completed = intent.getBooleanExtra("completed", false);
            if (completed) {
                try {

                    Intent it = new Intent(getActivity(), GetFilesService.class);
                    it.putExtra("receiver", resultReceiever);
                    it.putExtra("action", "Camera");
                    it.putExtra("albumDirPath", albumDirPath);
                    getContext().startService(it);
                    imagesListAdapter.toggleChecked(false);
                } catch (Exception e) {
                }
                if (pr_dialog != null)
                    pr_dialog.dismiss();
            }
        }
    };

    /**
     * Ends any open action mode when a tab-change broadcast arrives, so a selection doesn't carry
     * over to another tab.
     */
    BroadcastReceiver TabChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mActionMode != null) {
                mActionMode.finish();
            }
        }
    };


    /**
     * Public, so code outside this class can start the action mode with it.
     */
    public ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            MenuInflater inflater = mode.getMenuInflater();
            // actionModeView is stored here because onPrepareActionMode updates its count; that
            // method depends on this one having run first.
            actionModeView = getActivity().getLayoutInflater().inflate(R.layout.actionmode, null);
            mode.setCustomView(actionModeView);
            inflater.inflate(R.menu.contextual, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // The number of checked positions is shown both in the custom view and as the mode
            // title.
            ArrayList<Integer> s = imagesListAdapter.getCheckedItemPositions();

            TextView tv = (TextView) actionModeView
                    .findViewById(R.id.item_count);
            tv.setText("" + s.size());
            tv.setOnClickListener(null);

            mode.setTitle("" + s.size());

            // Lock is offered when the source is "Camera" or "Album", and unlock for any other
            // source.
            if (GalleryMain.FromNavigate.equals("Camera") || GalleryMain.FromNavigate.equals("Album")) {
                showOption(R.id.menu_lock, menu);

            } else {
                showOption(R.id.menu_unlock, menu);
            }


            return true;
        }

        private void hideOption(int id, Menu menu) {

            menu.findItem(id).setVisible(false);
        }

        private void showOption(int id, Menu menu) {
            menu.findItem(id).setVisible(true);
        }


        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Returning true tells the action mode the click was handled; ids not listed here
            // return false.
            boolean isSuccess = false;

            switch (item.getItemId()) {
                case R.id.menu_delete:


                    // Collects the file paths of the selected items for the confirmation dialog;
                    // the selection is cleared only after the delete-completed broadcast.
                    ArrayList<MediaFileListModel> deleteFiles = imagesListAdapter.getSelectedItems();

                    ArrayList<String> strDelete = new ArrayList<>();
                    strDelete.clear();
                    for (MediaFileListModel temp : deleteFiles) {
                        strDelete.add(temp.getFilePath());
                    }
                    DeleteFile(strDelete);
                    isSuccess = true;


                    break;
                case R.id.menu_share:

                    utils.shareFiles(imagesListAdapter.getSelectedItems());
                    isSuccess = true;

                    break;
                case R.id.menu_unlock:

                    imagesListAdapter.LockUnlockFiles("Unlock");
                    isSuccess = true;
                    break;
                case R.id.menu_lock:
                    imagesListAdapter.LockUnlockFiles("Lock");
                    isSuccess = true;
                    break;


            }

            return isSuccess;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the reference stops the other callbacks from finishing a mode that has
            // already ended; the adapter's multi-select flag and checks are reset as well.
            mActionMode = null;
            imagesListAdapter.multi_select_flag = false;
            imagesListAdapter.toggleChecked(false);
        }
    };
}
