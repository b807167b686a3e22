/*
 * Binds a mixed list of media entries and header rows into a RecyclerView grid, choosing a header
 * or thumbnail layout for each entry from its header flag. Each thumbnail row loads its file
 * through Glide, shows a duration badge for the listed video extensions, and toggles selection on
 * a tap or long press. Selection lives in a SparseBooleanArray keyed by adapter position. It is
 * filled with false for every entry at construction and by addAll, and read back through
 * getCheckedItemPositions and getSelectedItems. RefreshAdapter removes entries from the shared
 * list and then clears all selection.
 */
package alrera.photogallery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import alrera.photogallery.HomeActivityHelper;
import alrera.photogallery.MediaFileListModel;
import alrera.photogallery.R;
import alrera.photogallery.tab.AllImagesTab;
import alrera.photogallery.utills.Utils;

// Grid adapter for media files and their header rows, with per-item selection state
public class FilesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int VIEW_TYPE_HEADER = 1;
    public final int VIEW_TYPE_ITEM = 0;
    /**
     * When true, a plain tap toggles selection just like a long press; it starts true, and
     * toggleChecked sets it back to true if it was cleared.
     */
    public boolean multi_select_flag = true;
    private final Context mContext;
    private final HomeActivityHelper mainActivityHelper;
    private final AllImagesTab allImagesTab;
    private final ArrayList<MediaFileListModel> filesData;
    private final Utils utils;
    /**
     * Maps adapter position to selected state; a lookup for a position without an entry returns
     * false.
     */
    private SparseBooleanArray myChecked = new SparseBooleanArray();

    // initialize context, helpers and an unchecked state for every item
    public FilesListAdapter(AllImagesTab allImagesTab, Context context, ArrayList<MediaFileListModel> filesData) {
        this.allImagesTab = allImagesTab;
        mContext = context;
        this.filesData = filesData;
        this.mainActivityHelper = new HomeActivityHelper(mContext);

        this.utils = new Utils(mContext);
        // Positions 0..size-1 get explicit false entries, so the array's keys are contiguous and
        // storage index i equals position i.
        for (int i = 0; i < filesData.size(); i++) {
            myChecked.put(i, false);
        }
        // Stable ids come from getItemId, which returns the position itself.
        setHasStableIds(true);
    }

    @Override
    // inflate an item or a header view holder depending on the view type
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields these two values, so the trailing null return is never
        // reached through it.
        if (viewType == VIEW_TYPE_ITEM) {
            return new DataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filegrid_itemlayout, parent, false));
        } else if (viewType == VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filegrid_headerlayout, parent, false));
        }
        return null;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Headers and media entries share one list, so position indexes filesData directly, with
        // no offset for headers.
        final MediaFileListModel data = filesData.get(position);
        if (holder instanceof DataViewHolder) {
            // Must be non-null, because the video check below calls equalsIgnoreCase on it.
            String sub_ext = data.getFileType();
            final DataViewHolder Dataholder = (DataViewHolder) holder;
            // The listeners capture the position at bind time; toggleChecked calls
            // notifyDataSetChanged, so every row is rebound with fresh positions after a toggle.
            Dataholder.mainlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (multi_select_flag) {
                        toggleChecked(position, Dataholder.selection_bg);
                    }
                }
            });

            // Auto-boxed from SparseBooleanArray.get, so a position without an entry reads as
            // false and shows the unselected icon.
            Boolean checked = myChecked.get(position);
            if (checked != null) {
                if (checked) {
                    Dataholder.selected.setVisibility(View.VISIBLE);
                    Dataholder.unselect.setVisibility(View.GONE);
                } else {
                    Dataholder.unselect.setVisibility(View.VISIBLE);
                    Dataholder.selected.setVisibility(View.GONE);
                }
            }
            Dataholder.mainlayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    toggleChecked(position, Dataholder.selection_bg);
                    return true;
                }
            });

            // Show the video background and duration for video files
            if (sub_ext.equalsIgnoreCase("m4v") ||
                    sub_ext.equalsIgnoreCase("wmv") ||
                    sub_ext.equalsIgnoreCase("3gp") ||
                    sub_ext.equalsIgnoreCase("mp4") ||
                    sub_ext.equalsIgnoreCase("mkv") ||
                    sub_ext.equalsIgnoreCase("flv") ||
                    sub_ext.equalsIgnoreCase("avi")) {
                // Reached for the seven listed extensions, compared case-insensitively so "MP4"
                // also matches; the duration is read on the binding thread through getVideoLength.
                Dataholder.video_bg.setVisibility(View.VISIBLE);
                Dataholder.video_time.setText(getVideoLength(data.getFilePath()));
            } else {
                // Rows are recycled, so the badge must be hidden explicitly for images, or a badge
                // left from an earlier video would remain.
                Dataholder.video_bg.setVisibility(View.GONE);
            }
            // Using Library load the data into image view
            // loading for image from the particular file path
            Glide.with(mContext)
                    .load(Uri.fromFile(new File(data.getFilePath())))
                    .centerCrop()
                    .error(R.drawable.image)
                    .placeholder(R.drawable.image)
                    .crossFade()
                    .into(Dataholder.gallery_img);
        } else if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Header rows reuse the model type and show only its header title.
            headerViewHolder.headerTitle.setText(data.getHeaderTitle());
            headerViewHolder.headerMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }
    }

    private String getVideoLength(String filePath) {
        // Fallback when the file cannot be opened: MediaPlayer.create returns null for an
        // unplayable source, the resulting exception is caught, and this value is returned.
        String time = "0:00";
        try {
            MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(filePath));
            int duration = mp.getDuration();
            mp.release();
            // Example: a 125000 ms clip gives 2 minutes and 125 - 120 = 5 seconds, padded to "05",
            // so the text is "2:05 " with a trailing space.
            time = String.format("%s:%s ",
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    DigitPad(TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.
                            toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * Left-pads to two digits: 5 becomes "05", while 42 stays "42".
     */
    public String DigitPad(long myNumber) {
        String mNumber = String.valueOf(myNumber);
        if (mNumber.length() < 2) {
            mNumber = "0" + mNumber;
        }
        return mNumber;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return (null != filesData ? filesData.size() : 0);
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

    public void toggleChecked(final int position, RelativeLayout imageView) {
        // An unset position reads as false, so the first toggle selects it.
        if (myChecked.get(position)) {
            myChecked.put(position, false);
        } else {
            myChecked.put(position, true);
        }

        // Rebinds every row, which redraws the selected and unselect icons and refreshes the
        // positions the listeners captured.
        notifyDataSetChanged();

        // Keep multi-select mode switched on
        if (!multi_select_flag) {
            multi_select_flag = true;
        }
    }

    public void toggleChecked(boolean b) {
        // Covers keys 0..myChecked.size()-1, meaning the positions filled at construction or by
        // addAll, which need not match the current list size.
        for (int i = 0; i < myChecked.size(); i++) {
            myChecked.put(i, b);
            notifyItemChanged(i);
        }
        if (getCheckedItemPositions().size() != 0) {

        }
    }

    public void toggleChecked(boolean b, String header) {
        // Unlike the one-argument form, this walks the current filesData size, so positions added
        // after the last reset are included.
        for (int i = 0; i < filesData.size(); i++) {
            myChecked.put(i, b);
            notifyItemChanged(i);
        }
        if (getCheckedItemPositions().size() != 0) {

        }
    }

    public ArrayList<Integer> getCheckedItemPositions() {
        ArrayList<Integer> checkedItemPositions = new ArrayList<>();

        // Adds the storage index rather than keyAt(i); the two agree while the keys are the
        // contiguous 0..n-1 written by the constructor and addAll. Example: keys 0, 1, 2 holding
        // false, true, true give [1, 2].
        for (int i = 0; i < myChecked.size(); i++) {
            if (myChecked.valueAt(i)) {
                checkedItemPositions.add(i);
            }
        }
        return checkedItemPositions;
    }

    public ArrayList<MediaFileListModel> getSelectedItems() {
        ArrayList<MediaFileListModel> tempList = new ArrayList<>();
        tempList.clear();
        // Positions come back in ascending order, so the selected models are returned in list
        // order.
        Iterator<Integer> it = getCheckedItemPositions().iterator();
        while (it.hasNext()) {
            tempList.add(filesData.get(it.next()));
        }
        return tempList;
    }

    public void RefreshAdapter(ArrayList<MediaFileListModel> array) {
        for (int i = 0; i < array.size(); i++) {
            // ArrayList.remove(Object) drops the first element equal to each given model, and
            // later entries shift down; the selection flags are therefore all reset afterwards
            // rather than kept.
            filesData.remove(array.get(i));
        }
        notifyDataSetChanged();
        toggleChecked(false);
    }

    public boolean isMultiSelected() {
        return multi_select_flag;
    }

    /**
     * Call after the shared list has changed: it rebinds all rows and writes a false flag for
     * every current position, so no item stays selected.
     */
    public void addAll() {
        notifyDataSetChanged();
        for (int i = 0; i < filesData.size(); i++) {
            myChecked.put(i, false);
        }
    }

    public static class DataViewHolder extends RecyclerView.ViewHolder {
        private final ImageView gallery_img;
        private final RelativeLayout video_bg;
        private final TextView video_time;
        private final RelativeLayout selection_bg;
        private final ImageView selected;
        private final ImageView unselect;
        private final FrameLayout mainlayout;

        @SuppressLint("WrongConstant")
        public DataViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            gallery_img = (ImageView) itemLayoutView.findViewById(R.id.gallery_img);
            video_bg = (RelativeLayout) itemLayoutView.findViewById(R.id.video_bg);
            video_time = (TextView) itemLayoutView.findViewById(R.id.video_time);
            selection_bg = (RelativeLayout) itemLayoutView.findViewById(R.id.selection_bg);
            RelativeLayout selection_bg1 = (RelativeLayout) itemLayoutView.findViewById(R.id.selection_bg1);
            // This overlay is always shown; selection state is conveyed by swapping the selected
            // and unselect icons during binding.
            selection_bg1.setVisibility(View.VISIBLE);
            selected = (ImageView) itemLayoutView.findViewById(R.id.selected);
            unselect = (ImageView) itemLayoutView.findViewById(R.id.unselect);
            mainlayout = (FrameLayout) itemLayoutView.findViewById(R.id.mainlayout);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout headerMain;
        private final ImageView select_album_img;
        public TextView headerTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerTitle = (TextView) itemView.findViewById(R.id.headerTitle);
            headerMain = (RelativeLayout) itemView.findViewById(R.id.headerMain);
            select_album_img = (ImageView) itemView.findViewById(R.id.select_album_img);
        }
    }
}
