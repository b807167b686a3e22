/*
 * Maps a TransitionEffect to the pager transformer that draws it, building a new instance on each
 * call.
 */
package alrera.photogallery.viewPagerEffect;

import android.support.v4.view.ViewPager;

public class MagicTransformer {

    public static ViewPager.PageTransformer getPageTransformer(TransitionEffect effect) {
        switch (effect) {
            case SlowBackground:
                return new SlowBackgroundPageTransformer();
            case Zoom:
                return new ZoomPageTransformer();
            case ZoomStack:
                return new ZoomStackPageTransformer();
            case Cube:
                return new CubePageTransformer();
            case Depth:
                return new DepthPageTransformer();
            // Fade is the only enum value without its own case, so it ends up here along with any
            // value not listed above.
            default:
                return new FadePageTransformer();
        }
    }
}
