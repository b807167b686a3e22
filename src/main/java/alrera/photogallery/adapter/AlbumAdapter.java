/*
 * Binds album entries to grid cells, showing each album's folder name with a file count and the
 * first file as a cover loaded with Glide. Tapping a cell passes the album's parent directory path
 * to the AlbumList tab through setAlbumItemClick. The first element of each inner-file list also
 * serves as a marker: the string "empty" means the album has no files.
 */
package alrera.photogallery.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import alrera.photogallery.MediaFileListModel;
import alrera.photogallery.R;
import alrera.photogallery.tab.AlbumList;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public AlbumList albumTab;
    Context mContext;
    ArrayList<MediaFileListModel> data = new ArrayList<>();

    /**
     * Leaves albumTab null and data empty, so this adapter reports zero items and never binds a
     * cell.
     */
    public AlbumAdapter(Activity activity) {
        this.mContext = activity;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to files appear after
     * the adapter is notified.
     */
    public AlbumAdapter(AlbumList albumList, Context context, ArrayList<MediaFileListModel> files) {
        this.albumTab = albumList;
        this.data = files;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_grid_items, null);
        return new ViewHolder(view);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holders, int position) {
        final ViewHolder holder = (ViewHolder) holders;
        final MediaFileListModel item = data.get(position);
        holder.rootview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is read from the item captured at bind time, so each cell reports its
                // own album.
                albumTab.setAlbumItemClick(item.getParentDirectoryPath());
            }
        });
        ArrayList<String> albumlist;
        // Any exception falls back to the zero-count empty view. For example, an empty inner list
        // makes get(0) throw, and the cell shows "Name (0)".
        try {
            albumlist = item.getInnerFiles();
            // The comparison ignores case, so "EMPTY" is also treated as the marker.
            if (albumlist.get(0).equalsIgnoreCase("empty")) {
                holder.album_detail.setText(item.getParentDirectory() + " (0)");
                holder.empty_view.setVisibility(View.VISIBLE);
            } else {
                // For example, a folder Camera with 12 paths shows "Camera (12)" and uses the
                // first path as its cover.
                holder.album_detail.setText(item.getParentDirectory() + " (" + albumlist.size() + ")");
                if (albumlist.size() > 0) {
                    Glide.with(mContext).load(Uri.fromFile(new File(albumlist.get(0)))).centerCrop().placeholder(R.drawable.image).crossFade().into(holder.album_cover);
                    holder.empty_view.setVisibility(View.GONE);
                } else {
                    holder.empty_view.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            holder.album_detail.setText(item.getParentDirectory() + " (0)");
            holder.empty_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootview;
        private ImageView album_cover;
        private final TextView album_detail;
        private final View empty_view;

        public ViewHolder(View itemView) {
            super(itemView);
            album_cover = (ImageView) itemView.findViewById(R.id.album_cover);
            rootview = (LinearLayout) itemView.findViewById(R.id.rootview);
            album_detail = (TextView) itemView.findViewById(R.id.album_detail);
            empty_view = itemView.findViewById(R.id.empty_view);
        }
    }
}
