/*
 * Zoom transition for pages within one width of the centre; pages further out keep their last
 * values.
 */
package alrera.photogallery.viewPagerEffect;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position >= -1 && position <= 1) {
            // Shrinks to 85% and fades to half at either edge.
            float scale = Math.max(0.85f, 1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            // Alpha maps scale 0.85..1 onto 0.5..1. At position 0.1 the scale is 0.9 and the alpha
            // about 0.67; from 0.15 on, both stay at 0.85 and 0.5.
            page.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
        }
    }
}
