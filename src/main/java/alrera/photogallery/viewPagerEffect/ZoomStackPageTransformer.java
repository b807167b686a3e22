/*
 * Makes ViewPager pages zoom in place instead of sliding. The page moving left shrinks toward
 * nothing, and the page on the right is drawn enlarged, up to double size. Both scale about their
 * centres. Pages more than one width away are left with whatever properties they last had.
 */
package alrera.photogallery.viewPagerEffect;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomStackPageTransformer implements ViewPager.PageTransformer {
    /*
    * float position = -1: 左边超出屏幕
    * float position = 1: 右边超出屏幕
    * float position == 0: 居中
    * 0 -> -1: 向左边移动
    * 0 -> 1: 向右边移动
    */
    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < -1) {
            //左超出部分
        } else {
            if (position <= 0) {
                // This cancels the pager's own slide, so the page stays put. For example, position
                // -0.5 gives translationX 0.5 × width and scale 0.5.
                page.setTranslationX(-page.getWidth() * position);
                page.setPivotX(page.getWidth() * 0.5f);
                page.setPivotY(page.getHeight() * 0.5f);
                page.setScaleX(1 + position);
                page.setScaleY(1 + position);
                // The page is hidden in the last 5% before it leaves, when its scale is already
                // below 0.05.
                if (position < -0.95) {
                    page.setAlpha(0);
                } else {
                    page.setAlpha(1);
                }
            } else if (position <= 1) {
                page.setTranslationX(-page.getWidth() * position);
                page.setPivotX(page.getWidth() * 0.5f);
                page.setPivotY(page.getHeight() * 0.5f);
                // Here the scale grows past 1: position 0.5 gives 1.5, and position 1 gives 2.
                page.setScaleX(1 + position);
                page.setScaleY(1 + position);
                // The page is hidden when it is almost a full page away, where its scale is nearly
                // 2.
                if (position > 0.95) {
                    page.setAlpha(0);
                } else {
                    page.setAlpha(1);
                }
            } else {
                //右超出部分
            }
        }
    }
}
