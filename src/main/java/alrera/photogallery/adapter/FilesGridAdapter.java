/*
 * Shows a flat list of media models as a gallery grid, where models flagged as headers become
 * title rows and the rest become thumbnails with a duration badge for video extensions. A tap
 * opens the item, either in ImageViewActivity or in an external video player, unless selection
 * mode is on, in which case it toggles the item. Selection state lives in a position-keyed
 * SparseBooleanArray that the adapter shares with the CameraTab action mode: toggling starts,
 * refreshes or finishes cameraTab.mActionMode. Lock and unlock actions pass the selected models to
 * LockUnlockFiles, and RefreshAdapter later removes the affected rows and resets every flag.
 */
package alrera.photogallery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import alrera.photogallery.CameraTab;
import alrera.photogallery.HomeActivityHelper;
import alrera.photogallery.ImageViewActivity;
import alrera.photogallery.MediaFileListModel;
import alrera.photogallery.PreferencesUtils;
import alrera.photogallery.R;
import alrera.photogallery.tab.LockUnlockFiles;
import alrera.photogallery.utills.AppController;
import alrera.photogallery.utills.Utils;

/**
 * Keys of myChecked are adapter positions, so any change to filesData must be followed by addAll
 * to rebuild the flags for the new positions.
 */
public class FilesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public final int VIEW_TYPE_HEADER = 1;
    public final int VIEW_TYPE_ITEM = 0;
    /**
     * When true, a tap toggles selection instead of opening the file; toggleChecked sets it and
     * clears it again once no position is checked.
     */
    public boolean multi_select_flag = false;
    private final Context mContext;
    private final ArrayList<MediaFileListModel> filesData;
    private final HomeActivityHelper mainActivityHelper;
    private final LockUnlockFiles lockUnlockFiles;
    private final Utils utils;
    private final CameraTab cameraTab;
    /**
     * Filled with keys 0..n-1 in order, so the internal index equals the key;
     * getCheckedItemPositions depends on this when it reports index i as position i.
     */
    private SparseBooleanArray myChecked = new SparseBooleanArray();


    public FilesGridAdapter(CameraTab cameraTab, Context context, ArrayList<MediaFileListModel> filesData) {
        this.cameraTab = cameraTab;
        mContext = context;
        this.filesData = filesData;
        mainActivityHelper = new HomeActivityHelper(mContext);
        lockUnlockFiles = new LockUnlockFiles(mContext);
        lockUnlockFiles.setAdapterContext(this);
        utils = new Utils(mContext);
        // Every position starts unchecked, so toggleChecked(boolean) and getCheckedItemPositions
        // see one key per row.
        for (int i = 0; i < filesData.size(); i++)
            myChecked.put(i, false);

        // Ids are the positions themselves, see getItemId.
        setHasStableIds(true);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // viewType comes from getItemViewType, which reads isHeaderItem on the model at that
        // position.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filegrid_itemlayout, parent, false);
            viewHolder = new DataViewHolder(v);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filegrid_headerlayout, parent, false);
            viewHolder = new HeaderViewHolder(v);
        }

        return viewHolder;
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Header rows also read their model here, for the title text.
        final MediaFileListModel data = filesData.get(position);
        if (holder instanceof DataViewHolder) {
            final String sub_ext = data.getFileType();
            final DataViewHolder Dataholder = (DataViewHolder) holder;

            Dataholder.mainlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (multi_select_flag) {
                        toggleChecked(position, Dataholder.selection_bg);
                    } else {
                        multi_select_flag = false;
                        if (cameraTab.mActionMode != null)
                            cameraTab.mActionMode.finish();
                        cameraTab.mActionMode = null;

                        // Only models with a non-null path are passed on, so indices can differ
                        // from adapter positions; the loop below finds the tapped file's index by
                        // comparing paths. Example: with [header without path, A, B], tapping B at
                        // position 2 gives tempList [A, B] and pos 1.
                        ArrayList<MediaFileListModel> tempList = new ArrayList<>();
                        for (MediaFileListModel mediaFileListModel : filesData)
                            if (mediaFileListModel.getFilePath() != null)
                                tempList.add(mediaFileListModel);
                        Intent intent = new Intent(mContext, ImageViewActivity.class);

                        int pos = 0;
                        for (int i = 0; i < tempList.size(); i++) {
                            MediaFileListModel tempmodel = tempList.get(i);
                            MediaFileListModel tempmodel1 = filesData.get(position);
                            if (filesData.size() > 0)
                                if (tempmodel.getFilePath().equals(tempmodel1.getFilePath())) {
                                    intent.putExtra("imagePosition", i);
                                    pos = i;
                                }
                        }

                        if (sub_ext.equalsIgnoreCase("m4v") || sub_ext.equalsIgnoreCase("wmv")
                                || sub_ext.equalsIgnoreCase("3gp") || sub_ext.equalsIgnoreCase("mp4")
                                || sub_ext.equalsIgnoreCase("mkv") || sub_ext.equalsIgnoreCase("flv")
                                || sub_ext.equalsIgnoreCase("avi")) {

                            MediaFileListModel img = tempList.get(pos);
                            Intent picIntent = new Intent();
                            picIntent.setAction(Intent.ACTION_VIEW);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", new File(img.getFilePath()));
                            } else {
                                uri = Uri.fromFile(new File(img.getFilePath()));
                            }
                            picIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            picIntent.setDataAndType(uri, "video/*");
                            mContext.startActivity(picIntent);


                        } else {
                            // The viewer gets the full filtered list through preferences and the
                            // start index through the imagePosition extra; starting from the
                            // application context needs FLAG_ACTIVITY_NEW_TASK.
                            PreferencesUtils.saveImageList(mContext, tempList);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppController.getInstance().getApplicationContext().startActivity(intent);
                        }

                    }
                }
            });

            // Visibility is set on every bind because a recycled holder keeps the overlay state of
            // the row it showed before.
            Boolean checked = myChecked.get(position);
            if (checked != null)
                if (checked)
                    Dataholder.selection_bg.setVisibility(View.VISIBLE);
                else
                    Dataholder.selection_bg.setVisibility(View.INVISIBLE);

            // A long press enters selection mode through toggleChecked; returning true consumes
            // the event, so the click listener does not also fire.
            Dataholder.mainlayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    toggleChecked(position, Dataholder.selection_bg);
                    return true;
                }
            });


            if (sub_ext.equalsIgnoreCase("m4v") || sub_ext.equalsIgnoreCase("wmv")
                    || sub_ext.equalsIgnoreCase("3gp") || sub_ext.equalsIgnoreCase("mp4")
                    || sub_ext.equalsIgnoreCase("mkv") || sub_ext.equalsIgnoreCase("flv")
                    || sub_ext.equalsIgnoreCase("avi")) {
                Dataholder.video_bg.setVisibility(View.VISIBLE);
                // The duration is read synchronously on each bind by opening the file with
                // MediaPlayer.
                Dataholder.video_time.setText(getVideoLength(data.getFilePath()));
            } else
                Dataholder.video_bg.setVisibility(View.GONE);

            // The same drawable serves as placeholder and error image, so an unreadable file still
            // shows a tile.
            Glide.with(mContext).load(Uri.fromFile(new File(data.getFilePath()))).centerCrop()
                    .error(R.drawable.image).placeholder(R.drawable.image).crossFade().into(Dataholder.gallery_img);


        } else if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.headerTitle.setText(data.getHeaderTitle());

            headerViewHolder.headerMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }


    /**
     * Formats minutes and remaining seconds. Example: 125000 ms gives 2 minutes and 125 - 120 = 5
     * seconds, so the result is "2:05 " with a trailing space. If MediaPlayer.create returns null,
     * or anything else throws, the result stays "0:00".
     */
    private String getVideoLength(String filePath) {

        String s = "0:00";
        try {
            MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(filePath));
            int duration = mp.getDuration();
            mp.release();
            s = String.format("%s:%s ", TimeUnit.MILLISECONDS.toMinutes(duration),
                    DigitPad(TimeUnit.MILLISECONDS.toSeconds(duration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
        } catch (Exception _e) {}
        return s;
    }

    /**
     * Left-pads one-digit values with a zero: 5 becomes "05" and 42 stays "42".
     */
    public String DigitPad(long myNumber) {
        String mNumber = String.valueOf(myNumber);
        if (mNumber.length() < 2) {
            mNumber = "0" + mNumber;
        }
        return mNumber;
    }

    /**
     * Because the id is the position, the rows after a removed one take new ids once the data
     * changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return ((filesData == null) ? 0 : filesData.size());
    }


    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    private boolean HeaderCount(int pos) {
        return filesData.get(pos).isHeaderItem();
    }

    private boolean isHeader(int pos) {
        return filesData.get(pos).isHeaderItem();
    }


    /**
     * Holds the thumbnail, the video badge with its duration text, the selection overlay and the
     * clickable root of one item row.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder {

        private final ImageView gallery_img;
        private final RelativeLayout video_bg;
        private final TextView video_time;
        private final RelativeLayout selection_bg;
        private final FrameLayout mainlayout;


        public DataViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            gallery_img = itemLayoutView.findViewById(R.id.gallery_img);
            video_bg = itemLayoutView.findViewById(R.id.video_bg);
            video_time = itemLayoutView.findViewById(R.id.video_time);
            selection_bg = itemLayoutView.findViewById(R.id.selection_bg);
            mainlayout = itemLayoutView.findViewById(R.id.mainlayout);
        }
    }


    /**
     * Holds the title and the clickable area of a header row.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView headerTitle;
        private final RelativeLayout headerMain;
        private final ImageView select_album_img;

        public HeaderViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            headerTitle = itemLayoutView.findViewById(R.id.headerTitle);
            headerMain = itemLayoutView.findViewById(R.id.headerMain);
            select_album_img = itemLayoutView.findViewById(R.id.select_album_img);
        }
    }

    //Toggle the checked state of an item and update the action mode
    public void toggleChecked(int position, RelativeLayout imageView) {
        // Flips one position's flag; notifyDataSetChanged then rebinds every row so each overlay
        // matches myChecked.
        if (myChecked.get(position))
            myChecked.put(position, false);
        else
            myChecked.put(position, true);

        notifyDataSetChanged();


        // Starts the action mode on the first selection, or when the mode was closed while the
        // flag was still set, and keeps the handle in cameraTab.
        if (!multi_select_flag || cameraTab.mActionMode == null) {
            multi_select_flag = true;
            cameraTab.mActionMode = cameraTab.MAIN_ACTIVITY.startSupportActionMode(cameraTab.mActionModeCallback);
        }


        // invalidate makes the action mode call its prepare callback again, so the menu can follow
        // the new selection.
        if (cameraTab.mActionMode != null)
            if (multi_select_flag)
                cameraTab.mActionMode.invalidate();


        // Unchecking the last selected row leaves selection mode and closes the action bar.
        if (getCheckedItemPositions().size() == 0) {
            multi_select_flag = false;
            cameraTab.mActionMode.finish();
            cameraTab.mActionMode = null;
        }

    }

    /**
     * Selects or clears every key in myChecked at once, notifying each row, and closes the action
     * mode when the result is empty.
     */
    public void toggleChecked(boolean b) {

        for (int i = 0; i < myChecked.size(); i++) {
            myChecked.put(i, b);
            notifyItemChanged(i);
        }

        if (cameraTab.mActionMode != null) {
            cameraTab.mActionMode.invalidate();
        }

        if (getCheckedItemPositions().size() == 0) {
            multi_select_flag = false;
            if (cameraTab.mActionMode != null)
                cameraTab.mActionMode.finish();
            cameraTab.mActionMode = null;
        }

    }

    /**
     * Sets every row in filesData to the same flag without touching the action mode; only
     * multi_select_flag is cleared when nothing stays checked.
     */
    public void toggleChecked(boolean b, String header) {

        for (int i = 0; i < filesData.size(); i++) {
            myChecked.put(i, b);
            notifyItemChanged(i);
        }

        if (getCheckedItemPositions().size() == 0)
            multi_select_flag = false;

    }


    //get checked(right icon visible) position and return ArrayList
    public ArrayList<Integer> getCheckedItemPositions() {
        // Positions come out in ascending order, because SparseBooleanArray keeps its keys sorted.
        ArrayList<Integer> checkedItemPositions = new ArrayList<>();
        for (int i = 0; i < myChecked.size(); i++)
            if (myChecked.valueAt(i))
                checkedItemPositions.add(i);
        return checkedItemPositions;
    }


    /**
     * Returns the models at the checked positions, in position order; the list may include header
     * rows if they were checked.
     */
    public ArrayList<MediaFileListModel> getSelectedItems() {
        ArrayList<MediaFileListModel> tempList = new ArrayList<>();
        tempList.clear();
        for (int i : getCheckedItemPositions())
            tempList.add(filesData.get(i));
        return tempList;
    }

    /**
     * Reads the storage path from utils. If it does not exist, the selection is locked or unlocked
     * straight away. If it exists, the folder check can stop the action with a permission toast.
     * An empty selection shows an error toast and clears selection, and every exception is
     * swallowed.
     */
    @SuppressLint("WrongConstant")
    public void LockUnlockFiles(String type) {

        try {
            File tempFile = new File(utils.StoragePath("ExternalStorage"));
            if (!tempFile.exists())
                try {
                    ArrayList<MediaFileListModel> selectedFiles = getSelectedItems();
                    if (selectedFiles.size() > 0)
                        lockUnlockFiles.LockUnlockFiles(selectedFiles, type);
                    else {
                        Toast.makeText(mContext, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        toggleChecked(false);
                    }

                } catch (Exception e) {
                }
            else {
                try {
                    // File.list returns null when the path cannot be listed; the resulting
                    // NullPointerException leads to the catch block below, which runs the action
                    // without the folder check.
                    int length = tempFile.list().length;
                    // When checkFolder returns 2, only the permission toast is shown and no file
                    // is passed on.
                    if (mainActivityHelper.checkFolder(tempFile) == 2) {
                        Toast.makeText(mContext, "Please give a permission for file operation", Toast.LENGTH_SHORT).show();
                    } else {
                        ArrayList<MediaFileListModel> selectedFiles = getSelectedItems();
                        if (selectedFiles.size() > 0)
                            lockUnlockFiles.LockUnlockFiles(selectedFiles, type);
                        else {
                            Toast.makeText(mContext, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                            toggleChecked(false);
                        }
                    }
                } catch (Exception e) {
                    // Same action as the normal path, reached when listing or the folder check
                    // throws.
                    try {
                        ArrayList<MediaFileListModel> selectedFiles = getSelectedItems();
                        if (selectedFiles.size() > 0)
                            lockUnlockFiles.LockUnlockFiles(selectedFiles, type);
                        else {
                            Toast.makeText(mContext, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                            toggleChecked(false);
                        }
                    } catch (Exception e1) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Rows are removed by equals on the model, the flags are then set again for the rows left,
     * and clearing them also ends the action mode.
     */
    public void RefreshAdapter(ArrayList<MediaFileListModel> array) {
        // Each remove drops the first element equal to the given model, so a model that is not in
        // filesData is ignored.
        for (int i = 0; i < array.size(); i++) {
            filesData.remove(array.get(i));
        }
        addAll();
        toggleChecked(false);
    }

    public boolean isMultiSelected() {
        return multi_select_flag;
    }

    /**
     * notifyDataSetChanged only schedules the rebind, so the flags reset below are already in
     * place when rows are bound again. Keys of rows no longer in the list are dropped.
     */
    public void addAll() {


        notifyDataSetChanged();
        myChecked.clear();
        // Positions are renumbered 0..n-1 for the shortened list, which keeps key and index equal
        // in myChecked.
        for (int i = 0; i < filesData.size(); i++)
            myChecked.put(i, false);
    }
}
