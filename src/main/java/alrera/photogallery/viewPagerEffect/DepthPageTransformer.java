/*
 * Depth transition: the page on the left or in the centre slides normally, while the page to its
 * right stays put, shrinks and fades as it moves away. Pages further out keep their last values.
 */
package alrera.photogallery.viewPagerEffect;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position > 0 && position <= 1) {
            // The page leaving to the right stays in place, fades and sinks back.
            page.setTranslationX(-page.getWidth() * position);
            // Scale runs from 1 at the centre to 0.75 at the edge; at position 0.5 it is 0.875
            // with alpha 0.5.
            float scale = 0.75f + 0.25f * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(1 - position);
        } else if (position >= -1 && position <= 0) {
            // Undoes what the right-hand branch set, because a view keeps those values between
            // frames.
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
            page.setAlpha(1);
        }
    }
}
