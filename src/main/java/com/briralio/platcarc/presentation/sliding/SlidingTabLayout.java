/*
 * Draws a scrollable row of tabs for a ViewPager, one per page title, inside a single TabStrip
 * child. setCustomTabView must be called before setViewPager, because setViewPager inflates the
 * tabs with those ids and hooks up a page listener. Tab clicks change the page, which fires that
 * listener; it calls mover, which records the position and offset in the strip, marks the selected
 * tab, scrolls the row and redraws the sliding indicator.
 */
package com.briralio.platcarc.presentation.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page title, inflated from the custom tab view. Tapping a
 * tab shows its page; a coloured bar under the tabs follows the current page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Indicator height in dp; TabStrip converts it to pixels using the screen density.
     */
    private static final int ALTO_INDICADOR_DP = 3;

    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the scroll view's width, so the weighted tabs share
        // that width when they fit.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        // The strip is the scroll view's only child, and every tab goes into it.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // The colour for page i is colores[i % length], so with two colours page 3 uses the
        // second.
        tabStrip.colores = colors;
        tabStrip.invalidate();
    }

    public void setViewPager(final ViewPager viewPager) {
        // Old tabs are removed first; a null pager or adapter leaves the strip empty.
        tabStrip.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflated with the strip as parent but not attached, so the tab gets LinearLayout
            // params, which the cast below needs.
            View tab = inflater.inflate(tabViewLayoutId, tabStrip, false);
            ((TextView) tab.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
            // Equal widths, filling the strip.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
            // Zero width with weight 1 splits the strip evenly: four tabs on 400 px get 100 px
            // each.
            lp.width = 0;
            lp.weight = 1;
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabStrip.addView(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                mover(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                mover(position, 0f);
            }
        });
        // Sets the indicator and the selection on the current page before any scroll event
        // arrives.
        mover(viewPager.getCurrentItem(), 0f);
    }

    private void mover(int position, float offset) {
        // Positions that have no tab are ignored.
        if (position < 0 || position >= tabStrip.getChildCount()) {
            return;
        }
        tabStrip.posicion = position;
        tabStrip.desplazamiento = offset;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // The tab that is more than half in view is selected: position 1 with offset 0.6
            // selects tab 2, and offset 0.4 keeps tab 1.
            tabStrip.getChildAt(i).setSelected(i == Math.round(position + offset));
        }
        tabStrip.invalidate();
        View tab = tabStrip.getChildAt(position);
        // Scrolls by the same fraction of the tab's width: a tab at left 200 with width 100 and
        // offset 0.5 scrolls to x 250.
        smoothScrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
    }

    /**
     * Holds the tabs and draws the indicator under the current one, sliding towards the next.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private final int altoIndicador;
        private int[] colores = {0xFF33B5E5};
        private int posicion;
        private float desplazamiento;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call the indicator is never
            // drawn.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            // Truncated to whole pixels, so a density of 1.5 gives 4 px.
            altoIndicador = (int) (ALTO_INDICADOR_DP * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (getChildCount() == 0 || posicion >= getChildCount()) {
                return;
            }
            View tab = getChildAt(posicion);
            float left = tab.getLeft();
            float right = tab.getRight();
            // Between pages the bar's edges move linearly toward the next tab: a tab at 0..100
            // with the next at 100..200 and offset 0.25 gives 25..125. The last tab has no next
            // tab, so its bar stays put.
            if (desplazamiento > 0f && posicion < getChildCount() - 1) {
                View siguiente = getChildAt(posicion + 1);
                left += desplazamiento * (siguiente.getLeft() - left);
                right += desplazamiento * (siguiente.getRight() - right);
            }
            paint.setColor(colores[posicion % colores.length]);
            // The bar spans the bottom altoIndicador pixels of the strip.
            canvas.drawRect(left, getHeight() - altoIndicador, right, getHeight(), paint);
        }
    }
}
