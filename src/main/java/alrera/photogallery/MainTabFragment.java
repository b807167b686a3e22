/*
 * Builds the picker's two tabs, All images and Albums, and wires the Copy and Move buttons under
 * them. Neither button acts on its own. A click looks up the MoveMediaLayoutListener AppController
 * holds at that moment, the one the tab on show registered, and does nothing if none is set.
 */
package alrera.photogallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import alrera.photogallery.tab.AllAlbumMain;
import alrera.photogallery.tab.AllImagesTab;
import alrera.photogallery.utills.AppController;

/**
 * Tabs All images and Albums over a Copy / Move bar. The bar calls the listener of the tab on
 * show, held by AppController.
 */
public class MainTabFragment extends Fragment {
    /**
     * Its length sets the page count, so adding a title also needs a matching case in getItem.
     */
    private static final String[] TITLES = {"All images", "Albums"};

    /**
     * Implemented by the picker tabs. The one registered last in AppController receives both
     * buttons.
     */
    public interface MoveMediaLayoutListener {
        void onCopyButtonPressed();

        void onMoveButtonPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_tab, container, false);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.main_tab_pager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives the albums tab.
                return position == 0 ? AllImagesTab.newInstance("") : AllAlbumMain.newInstance();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        rootView.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read on each click rather than once, so a tab switch after the
                // view is built is still honoured.
                MoveMediaLayoutListener listener = AppController.getInstance().getMediaLayoutPressed();
                if (listener != null) {
                    listener.onCopyButtonPressed();
                }
            }
        });
        rootView.findViewById(R.id.btn_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoveMediaLayoutListener listener = AppController.getInstance().getMediaLayoutPressed();
                if (listener != null) {
                    listener.onMoveButtonPressed();
                }
            }
        });
        return rootView;
    }
}
