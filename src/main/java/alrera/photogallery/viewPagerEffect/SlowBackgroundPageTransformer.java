package alrera.photogallery.viewPagerEffect;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class SlowBackgroundPageTransformer implements ViewPager.PageTransformer {
    /*
    * position -1: off screen left, 0: centered, 1: off screen right.
    */
    @Override
    public void transformPage(@NonNull View page, float position) {
        // The page coming in from the right moves at half speed under the current one, which is
        // drawn over it; every other page moves with the pager, so one at -1 or 1 is off screen.
        page.setTranslationX(position > 0 && position < 1 ? -page.getWidth() * position * 0.5f : 0);
    }
}
