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
        if (position >= -1 && position <= 1) {
            // Half of the pager's scroll is cancelled, so pages move at half speed.
            page.setTranslationX(-page.getWidth() * position * 0.5f);
        }
    }
}
