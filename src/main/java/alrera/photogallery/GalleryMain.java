/*
 * Builds the Home screen's ViewPager with three tabs: Camera, Albums and Private. Its static
 * FromNavigate records the tab on show. The value is reset to the first tab each time the view is
 * built and updated on every page change. The options menu is then invalidated so it can be
 * rebuilt for the new tab.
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

import alrera.photogallery.privatealbum.PrivateAlbumMain;
import alrera.photogallery.tab.AlbumMain;

/**
 * The tabs of HomeActivity: Camera, Albums and Private. FromNavigate names the tab on show.
 */
public class GalleryMain extends Fragment {
    /**
     * Index-aligned with NAVIGATE: position 1 has the title "Albums" and the navigation value
     * "Album".
     */
    private static final String[] TITLES = {"Camera", "Albums", "Private"};
    private static final String[] NAVIGATE = {"Camera", "Album", "PrivateAlbum"};
    /**
     * Static, so it outlives this fragment and holds the last selected tab for any reader until
     * the view is built again.
     */
    public static String FromNavigate = NAVIGATE[0];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewPager pager = (ViewPager) inflater.inflate(R.layout.fragment_gallery_main, container, false);
        // The pager always opens on position 0, so the value is reset to match it.
        FromNavigate = NAVIGATE[0];
        // The child fragment manager is used because the tab fragments are nested inside this
        // fragment.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return CameraTab.newInstance("");
                    case 1:
                        return AlbumMain.newInstance();
                    // Any position other than 0 or 1 gives the private album, and getCount limits
                    // positions to 0..2.
                    default:
                        return PrivateAlbumMain.newInstance();
                }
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
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // For example, swiping to position 2 sets "PrivateAlbum" before the menu is
                // rebuilt, so the new menu sees the new tab.
                FromNavigate = NAVIGATE[position];
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        return pager;
    }
}
