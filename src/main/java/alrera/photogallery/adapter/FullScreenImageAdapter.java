/*
 * Pages through media entries full-screen in a ViewPager, inflating one page per entry that shows
 * the file through Glide in a zoomable TouchImageView. Tapping the image calls
 * ImageViewActivity.HideUnHide. For the listed video extensions a video overlay is shown, and
 * tapping it hands the file to an external player through an ACTION_VIEW intent. getItemPosition
 * returns POSITION_NONE, so every page is rebuilt whenever the data set changes.
 */
package alrera.photogallery.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import alrera.photogallery.ImageViewActivity;
import alrera.photogallery.MediaFileListModel;
import alrera.photogallery.R;
import alrera.photogallery.view.TouchImageView;

// PagerAdapter can Used To page forward and backward the view
public class FullScreenImageAdapter extends PagerAdapter {
    private final ImageViewActivity imageViewActivity;
    private Activity _activity;
    private ArrayList<MediaFileListModel> mediaFileListModelArrayList;

    public FullScreenImageAdapter(Activity activity, ArrayList<MediaFileListModel> mediaFileListModelArrayList) {
        this.imageViewActivity = (ImageViewActivity) _activity;
        this._activity = activity;
        this.mediaFileListModelArrayList = mediaFileListModelArrayList;
    }

    // Return the number of data items hold on to
    @Override
    public int getCount() {
        return this.mediaFileListModelArrayList.size();
    }

    // Check whether a page view belongs to the given key object
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager the page is gone, so after notifyDataSetChanged it
        // destroys and re-instantiates every page instead of keeping stale ones.
        return POSITION_NONE;
    }

    // Append data to screen layout
    @SuppressLint("WrongConstant")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.fullscreen_image, container, false);
        MediaFileListModel mediaFileListModel = mediaFileListModelArrayList.get(position);
        // Take id from layout
        TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
        // HideUnHide is static, so the tap needs no reference to the hosting activity instance.
        imgDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageViewActivity.HideUnHide();
            }
        });
        final RelativeLayout video_bg =
                (RelativeLayout) viewLayout.findViewById(R.id.video_bg);
        // An effectively final copy for the listener, needed because mediaFileListModel is
        // reassigned further down.
        final MediaFileListModel finalMediaFileListModel = mediaFileListModel;
        video_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sub_ext = finalMediaFileListModel.getFileType();
                // Checked again on tap: the overlay launches a player only for these seven
                // extensions, compared case-insensitively.
                if (sub_ext.equalsIgnoreCase("m4v") ||
                        sub_ext.equalsIgnoreCase("wmv") ||
                        sub_ext.equalsIgnoreCase("3gp") ||
                        sub_ext.equalsIgnoreCase("mp4") ||
                        sub_ext.equalsIgnoreCase("mkv") ||
                        sub_ext.equalsIgnoreCase("flv") ||
                        sub_ext.equalsIgnoreCase("avi"))
                {
                    Intent picIntent = new Intent();
                    picIntent.setAction(Intent.ACTION_VIEW);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(_activity,
                                _activity.getApplicationContext().getPackageName() + ".provider",
                                new File(finalMediaFileListModel.getFilePath()));
                    } else {
                        uri = Uri.fromFile(new File(finalMediaFileListModel.getFilePath()));
                    }
                    // Lets the receiving player read the content URI without holding storage
                    // permission itself.
                    picIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    picIntent.setDataAndType(uri, "video/*");
                    _activity.startActivity(picIntent);
                }
            }
        });
        // An entry without a file path, such as a header row, takes the type and path of the entry
        // right after it for the overlay and image below.
        if (mediaFileListModel.getFilePath() == null)


            mediaFileListModel = mediaFileListModelArrayList.get(position + 1);
        else
            mediaFileListModel = mediaFileListModelArrayList.get(position);
        String sub_ext = mediaFileListModel.getFileType();
        if (sub_ext.equalsIgnoreCase("m4v") ||
                sub_ext.equalsIgnoreCase("wmv") ||
                sub_ext.equalsIgnoreCase("3gp") ||
                sub_ext.equalsIgnoreCase("mp4") ||
                sub_ext.equalsIgnoreCase("mkv") ||
                sub_ext.equalsIgnoreCase("flv") ||
                sub_ext.equalsIgnoreCase("avi")) {
            video_bg.setVisibility(View.VISIBLE);
        } else {
            // Each page is inflated fresh for its position, so this decides the overlay for this
            // page only.
            video_bg.setVisibility(View.GONE);
        }
        // Get image path
        File imgFile = new File(mediaFileListModel.getFilePath());
        // check image path is existing or not
        if (imgFile.exists()) {
            // Using Library code load image for the particular file path
            Glide.with(_activity)
                    .load(Uri.fromFile(new File(imgFile.getAbsolutePath())))
                    .error(R.drawable.image)
                    .placeholder(R.drawable.image)
                    .crossFade()
                    .into(imgDisplay);
        }

        // The pager needs the page added to the container here; the returned view also serves as
        // the key compared in isViewFromObject.
        container.addView(viewLayout);
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the root of fullscreen_image is a RelativeLayout; any other root type
        // would throw ClassCastException.
        container.removeView((RelativeLayout) object);
    }
}
