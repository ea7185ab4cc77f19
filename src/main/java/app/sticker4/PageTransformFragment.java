/*
 * Single-pack preview variant with ads off, its own layouts and a page transformer that scales
 * side pages down and pulls them toward the centre. Its first showCardAdIfReady call per view also
 * schedules one page-transform refresh.
 */
package app.sticker4;

import androidx.viewpager2.widget.ViewPager2;

public class PageTransformFragment extends StickerPreviewFragment {

    private boolean pageTransformLoaded;

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return 2131558661;
    }

    @Override
    public void onDestroyView() {
        pageTransformLoaded = false;
        super.onDestroyView();
    }

    @Override
    protected boolean isSinglePack() {
        return true;
    }

    @Override
    protected ViewPager2.PageTransformer createPageTransformer() {
        int pageGap = getResources().getDimensionPixelSize(2131165451);
        int pageSpacing = getResources().getDimensionPixelSize(2131165375);
        return (page, position) -> {
            // Side pages shrink and are pulled toward the centre page
            float scale = Math.max(0.0f, 1.0f - Math.abs(position)) * 0.39999998f + 0.6f;
            // At position 1 the base shift moves the page left by pageGap + pageSpacing. The scale
            // above is 1.0 at position 0 and 0.6 once |position| reaches 1, e.g. 0.5 × 0.4 + 0.6 =
            // 0.8 at position 0.5.
            float translationX = -(pageGap + pageSpacing) * position;
            int width = page.getWidth();
            int height = page.getHeight();
            if (width > 0 && height > 0) {
                float ratio = height / (float) width;
                float centerOffset = position * width * (1.0f - scale);
                // The extra pull shrinks with the square of height/width. For example, a 100-wide,
                // 200-high page at position 0.5 with scale 0.8 has centerOffset 0.5 × 100 × 0.2 =
                // 10. Dividing by 4 × 2 × 2 = 16 gives 0.625 px.
                translationX -= centerOffset / (4.0f * ratio * ratio);
            }
            page.setTranslationX(translationX);
            page.setScaleX(scale);
            page.setScaleY(scale);
        };
    }

    @Override
    protected int getPageLayoutRes() {
        return 2131559010;
    }

    @Override
    protected void showCardAdIfReady() {
        super.showCardAdIfReady();
        if (!pageTransformLoaded) {
            refreshPageTransformLater();
            pageTransformLoaded = true;
        }
    }
}
