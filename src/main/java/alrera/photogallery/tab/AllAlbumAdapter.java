/*
 * Binds album models to grid cells. Each cell shows the folder name with a file count, plus either
 * a cover loaded with Glide from the first inner file or an empty-folder view. A tap on a cell
 * passes the folder path to the owning AllAlbumList, which asks its host to open that folder. The
 * list given to the three-argument constructor is kept as the same object, so the fragment refills
 * that list in place and then calls notifyDataSetChanged.
 */
package alrera.photogallery.tab;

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

public class AllAlbumAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>
{

    /**
     * The one-argument constructor keeps this empty list, so such an adapter shows no cells.
     */
    ArrayList<MediaFileListModel> data=new ArrayList<>();
    /**
     * Set only by the three-argument constructor; the click handler in onBindViewHolder calls it.
     */
    public AllAlbumList albumTab;
    Context mContext;


    public AllAlbumAdapter(Activity activity) {
        mContext=activity;
    }

    public AllAlbumAdapter(AllAlbumList albumTab, Context mContext, ArrayList<MediaFileListModel> album_files) {
        this.albumTab=albumTab;
        this.data=album_files;
        this.mContext=mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new AllAlbumAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_grid_items, null));
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position)
    {

        final ViewHolder holder=(ViewHolder)holders;
        final MediaFileListModel item=data.get(position);


        // The handler captures this position's item. A recycled holder gets a new handler on its
        // next bind.
        holder.rootview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                albumTab.setAlbumItemClick(item.getParentDirectoryPath());
            }
        });

        ArrayList<String> tmp_albumlist=item.getInnerFiles();


        // AllAlbumList puts "empty" as the only entry for a folder that has no files on disk;
        // otherwise the entries are file paths.
        if(tmp_albumlist.get(0).equalsIgnoreCase("empty"))
        {
            // For the marker case the count is shown as 0, since the list's one entry is not a
            // file.
            holder.album_detail.setText(item.getParentDirectory() + " (" + 0 + ")");
            holder.empty_view.setVisibility(View.VISIBLE);
        }
        else
            {
            // The count is the inner list's size: three paths in folder "Camera" give "Camera
            // (3)".
            holder.album_detail.setText(item.getParentDirectory() + " (" + tmp_albumlist.size() + ")");
                if(tmp_albumlist.size()>0)
                {
                    // The first inner path serves as the cover, with the placeholder shown until
                    // Glide finishes loading.
                    Glide.with(mContext)
                            .load(Uri.fromFile(new File(tmp_albumlist.get(0))))
                            .centerCrop()
                            .placeholder(R.drawable.image)
                            .crossFade()
                            .into(holder.album_cover);
                    // Visibility is set in every branch because holders are reused; without it a
                    // recycled cell would keep the previous album's empty view.
                    holder.empty_view.setVisibility(View.GONE);
                }
                else
                {
                    holder.empty_view.setVisibility(View.VISIBLE);
                }

        }


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up each cell's views once, so binding only sets their content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView album_detail;
        private final View empty_view;
        LinearLayout rootview;
        private ImageView album_cover;

        public ViewHolder(View view) {
            super(view);
            album_cover = (ImageView) view.findViewById(R.id.album_cover);
            rootview=(LinearLayout) view.findViewById(R.id.rootview);
            album_detail=(TextView) view.findViewById(R.id.album_detail);
            empty_view= view.findViewById(R.id.empty_view);

        }
    }
}
