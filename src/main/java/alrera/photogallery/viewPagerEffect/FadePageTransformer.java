/*
 * Cross-fade transition: pages within one width hold still while their alpha falls with distance.
 */
package alrera.photogallery.viewPagerEffect;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class FadePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position >= -1 && position <= 1) {
            // Pages stay in place and cross-fade.
            page.setTranslationX(-page.getWidth() * position);
            // At position 0.25 the alpha is 0.75; at either edge the page is fully transparent.
            page.setAlpha(1 - Math.abs(position));
        }
    }
}
