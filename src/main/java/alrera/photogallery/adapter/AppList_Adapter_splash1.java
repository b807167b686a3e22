/*
 * Shows a list of apps as rows with a name and an icon, built from three parallel lists that share
 * an index: dLink holds the target URI, dIcon the icon source for Glide and dName the label.
 * Tapping a row opens its link with an ACTION_VIEW intent, or shows a toast when nothing can
 * handle it. The item count comes from dLink alone, so dName and dIcon need at least as many
 * entries or binding throws.
 */
package alrera.photogallery.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import alrera.photogallery.R;

public class AppList_Adapter_splash1 extends RecyclerView.Adapter<AppList_Adapter_splash1.MyViewHolder> {

    SparseBooleanArray mSparseBooleanArray;
    private static LayoutInflater inflater = null;
    private Activity activity;
    ArrayList<String> dLink = new ArrayList<>();
    ArrayList<String> dName = new ArrayList<>();
    ArrayList<String> dIcon = new ArrayList<>();
    int width;

    public AppList_Adapter_splash1(Activity dAct, ArrayList<String> dLinkUrl, ArrayList<String> dIcon, ArrayList<String> dName) {
        activity = dAct;
        dLink = dLinkUrl;
        this.dName = dName;
        this.dIcon = dIcon;
        // The initial capacity is the number of links.
        mSparseBooleanArray = new SparseBooleanArray(dLink.size());
    }

    @Override
    public AppList_Adapter_splash1.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_appstore_splash, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.txtname.setText(dName.get(position));
        // A TextView must be selected for marquee scrolling to run, if the row layout uses marquee
        // ellipsizing.
        holder.txtname.setSelected(true);
        Glide.with(activity).load(dIcon.get(position)).placeholder(R.mipmap.ic_launcher).crossFade().into(holder.imgIcon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured when this row was bound, so the URI opened belongs
                // to the row's bind.
                Uri uri = Uri.parse(dLink.get(position));
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // ActivityNotFoundException is thrown when no installed app handles the URI, and
                // the catch turns it into a toast instead of a crash.
                try {
                    activity.startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        System.gc();
    }

    @Override
    public int getItemCount() {
        return dLink.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtname;
        public ImageView imgIcon;
        public int position;

        public MyViewHolder(View view) {
            super(view);
            // The holder is not bound yet during construction, so getAdapterPosition returns
            // RecyclerView.NO_POSITION (-1) here.
            position = getAdapterPosition();
            imgIcon = (ImageView) view.findViewById(R.id.imglogo);
            txtname = (TextView) view.findViewById(R.id.txtname);
        }
    }
}
