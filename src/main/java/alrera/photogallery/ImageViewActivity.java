/*
 * Shows a list of images full screen in a swipeable pager. The list is read from preferences and
 * the pager opens at the index passed in the intent; the stored list is cleared when the screen is
 * destroyed. The share, delete, back and overflow buttons all act on the page the pager is
 * showing. Delete asks for confirmation, checks the folder through the helper, hands the path to a
 * background service and removes the entry from the list the adapter was built on. The overflow
 * menu can change the page transition effect, open a set-as chooser or show file details.
 */
package alrera.photogallery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import alrera.photogallery.adapter.FilesGridAdapter;
import alrera.photogallery.adapter.FullScreenImageAdapter;
import alrera.photogallery.service.DeleteService;
import alrera.photogallery.utills.Utils;
import alrera.photogallery.viewPagerEffect.MagicTransformer;
import alrera.photogallery.viewPagerEffect.TransitionEffect;

public class ImageViewActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Start index from the "imagePosition" extra; it is 0 when the extra is missing.
     */
    int imagePosition;
    /**
     * Read from preferences in onCreate and handed to the pager adapter; a delete removes the
     * entry here and then notifies the adapter.
     */
    private ArrayList<MediaFileListModel> imageList;
    private ViewPager viewPager;
    private ImageView imgBackArrow;
    private FilesGridAdapter imagesListAdapter;
    private HomeActivityHelper mainActivityHelper;
    private CameraTab cameraTab;
    private FullScreenImageAdapter adapter;
    private Utils utils;
    private SelectEffect selectEffect;
    /**
     * Current effect; it is replaced each time the effect dialog reports a new choice.
     */
    public TransitionEffect transitionEffect;
    /**
     * Static so HideUnHide can reach the bars without an instance; they hold the views of the most
     * recently created instance.
     */
    static RelativeLayout layout_top;
    private static LinearLayout layout_bottom;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stored image list, so the list that onCreate read does not outlive this
        // screen.
        PreferencesUtils.removeAllImages(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        mainActivityHelper = new HomeActivityHelper(this);
        utils = new Utils(this);
        selectEffect = new SelectEffect(this);
        transitionEffect = selectEffect.getTransitionEffect();

        final TextView imagecount = (TextView) findViewById(R.id.imagecount);
        final ImageView share = (ImageView) findViewById(R.id.share);
        final ImageView delete = (ImageView) findViewById(R.id.delete);
        imgBackArrow = (ImageView) findViewById(R.id.id_back_arrow);
        ImageView ic_more = (ImageView) findViewById(R.id.ic_more);
        viewPager = (ViewPager)findViewById(R.id.pager);
        imagePosition = getIntent().getIntExtra("imagePosition", 0);
        imageList = PreferencesUtils.getImageList(this);
        adapter = new FullScreenImageAdapter(this, imageList);

        ic_more.setOnClickListener(this);
        share.setOnClickListener(this);
        delete.setOnClickListener(this);
        imgBackArrow.setOnClickListener(this);

        viewPager.setAdapter(adapter);
        // Set after the adapter so the pager has pages to jump to.
        viewPager.setCurrentItem(imagePosition);

        selectEffect.onEffectChangeListener(new SelectEffect.EffectListener() {
            @Override
            public void onEffectSelect() {
                transitionEffect = selectEffect.getTransitionEffect();
                // Pages already built keep what the previous transformer set, so they are put
                // back as laid out first.
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    View page = viewPager.getChildAt(i);
                    page.setAlpha(1);
                    page.setTranslationX(0);
                    page.setScaleX(1);
                    page.setScaleY(1);
                    page.setRotationY(0);
                    page.setPivotX(page.getWidth() * 0.5f);
                    page.setPivotY(page.getHeight() * 0.5f);
                }
                // Installed only after the reset above, so the new effect starts from
                // untransformed pages.
                viewPager.setPageTransformer(true, MagicTransformer.getPageTransformer(transitionEffect));
            }
        });
        // Applies the effect read at startup; the listener above replaces it later.
        viewPager.setPageTransformer(true, MagicTransformer.getPageTransformer(transitionEffect));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example: on page index 2 of a five-image list this shows "3 / 5". It changes
                // only while the pager scrolls.
                imagecount.setText((position+1) +" / "+ imageList.size());
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
        final GestureDetectorCompat tapGestureDetector = new GestureDetectorCompat(this, new TapGestureListener());
        // Each touch goes to the tap detector first; returning false leaves the event to the
        // ViewPager, so swipes still page.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapGestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    /**
     * Claims single taps by returning true and takes no other action.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
           return true;
        }
    }

    @SuppressLint("WrongConstant")
    public static void HideUnHide() {
        // The bottom bar follows the top bar's state, so the two are always shown or hidden
        // together.
        if(layout_top.getVisibility() == View.VISIBLE) {
            layout_top.setVisibility(View.GONE);
            layout_bottom.setVisibility(View.GONE);
        } else {
            layout_top.setVisibility(View.VISIBLE);
            layout_bottom.setVisibility(View.VISIBLE);
        }
    }

    public void popupMenu(View view, final MediaFileListModel mediaFileListModel)
    {
        final PopupMenu popup = new PopupMenu(this, view);
        //Inflating the Popup using xml file
        popup.getMenuInflater()
                .inflate(R.menu.imageviewer_menu, popup.getMenu());

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu id gets true below, including ids not matched here, which marks the
                // click as handled.
                switch (item.getItemId()){
                    case R.id.effect:
                        selectEffect.showDialog();
                        break;
                    case R.id.setas:
                        try{
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The URI comes from a FileProvider whose authority is the package
                            // name plus ".provider". The read grant flag lets the chosen app open
                            // the file.
                            intent.setDataAndType(FileProvider.getUriForFile(ImageViewActivity.this, getPackageName() + ".provider",
                                    new File(mediaFileListModel.getFilePath())), "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra("mimeType", "image/*");
                            startActivity(Intent.createChooser(intent, "Set as:"));
                        } catch(Exception e) {
                        }
                        break;
                    case R.id.moreinfo:
                        // Details are built from the path of the page that was showing when the
                        // menu opened.
                        utils.file_detail_dialog(new File(mediaFileListModel.getFilePath()));
                        break;
                }
                return true;
            }
        });
        popup.show();//showing popup menu
    }

    @Override
    public void onClick(View view) {
        ArrayList<String> stringArrayList ;
        // Resolved before the switch so every button acts on the visible page. The screen closes
        // once its list is empty, so there is always one.
        MediaFileListModel mediaFileListModel = imageList.get(viewPager.getCurrentItem());
        switch (view.getId()) {

            case R.id.id_back_arrow:
                finish();
                break;

            case R.id.share:
                ArrayList<MediaFileListModel> data = new ArrayList<>();
                data.add(mediaFileListModel);
                utils.shareFiles(data);
                break;

            case R.id.ic_more:
                popupMenu(view, mediaFileListModel);
                break;

            case R.id.delete:
                stringArrayList = new ArrayList<>();
                // Same page as mediaFileListModel, wrapped in a one-element path list for the
                // dialog and the service.
                stringArrayList.add(imageList.get(viewPager.getCurrentItem()).getFilePath());
                DeleteFile(stringArrayList);
                break;

        }

    }

    /**
     * The confirmation dialog cannot be dismissed by back or an outside touch; only Delete or
     * Cancel close it.
     */
    private void DeleteFile(final ArrayList<String> stringArrayList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to delete this file? This cannot be undone.")
                .setCancelable(false)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    public void onClick(DialogInterface dialog, int id) {
                        if(stringArrayList.size() > 0) {
                            // Checks the parent folder of the first path. A result of 2 shows a
                            // permission toast and deletes nothing, 1 or 0 proceed, and any other
                            // result does nothing.
                            int delete_Folder = mainActivityHelper.checkFolder(new File(stringArrayList.get(0)).getParentFile());
                            if(delete_Folder == 2) {
                                Toast.makeText(ImageViewActivity.this, "Please give a permission for file operation", Toast.LENGTH_SHORT).show();
                            } else if(delete_Folder == 1 || delete_Folder == 0) {
                                Intent service  = new Intent(ImageViewActivity.this, DeleteService.class);
                                service.putExtra("FILE_PATHS", stringArrayList);
                                service.putExtra("ServiceType","show");
                                // The file is deleted in DeleteService; the list entry is removed
                                // right after, without waiting for the service.
                                startService(service);
                                // Removes the index still on screen, which is the file just
                                // queued, because the modal dialog blocks paging. Example: with 3
                                // images on index 2, entry 2 is removed and 2 images remain.
                                imageList.remove(viewPager.getCurrentItem());
                                adapter.notifyDataSetChanged();
                                // Closing once the list is empty keeps onClick's lookup of the
                                // current item within range.
                                if (imageList.isEmpty()) {
                                    finish();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Every result is passed to the helper unfiltered, so it can act on the request codes it
        // handles.
        mainActivityHelper.onActivityResult(requestCode, resultCode, resultData);
    }
}
