/*
 * Clips the drawn image to a circle centred in the padded area, with a radius of half its smaller
 * side.
 */
package com.briralio.platcarc.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image clipped to the largest circle that fits inside the padding.
 */
public class RoundedImageView extends ImageView {

    /**
     * Reused on each draw and reset first, so circles from earlier sizes don't pile up.
     */
    private final Path circulo = new Path();

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Before API 18 clipPath needs software drawing.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no room inside the padding, nothing is drawn at all.
        if (w <= 0 || h <= 0) {
            return;
        }
        circulo.reset();
        // For a 200x120 view with 10 px padding: w 180, h 100, centre (100, 60), radius 50.
        circulo.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // Save and restore confine the clip to this image's drawing.
        int save = canvas.save();
        canvas.clipPath(circulo);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
