/*
 * Stand-in for Google Play services' MapView (not available here: no Play services app on the
 * device, and maps is served only for AndroidX). A plain view that shows where the camera points:
 * a crosshair and the camera's latitude and longitude.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class MapView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng camera;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    /** Points the camera at the given position and redraws. */
    public void moveCamera(LatLng latLng) {
        camera = latLng;
        invalidate();
    }

    /** Where the camera points; null until moveCamera is first called. */
    public LatLng getCameraPosition() {
        return camera;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(229, 227, 223));
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2);
        canvas.drawLine(cx - 20, cy, cx + 20, cy, paint);
        canvas.drawLine(cx, cy - 20, cx, cy + 20, paint);
        String text = camera == null ? "--" :
                String.format(Locale.US, "%.6f, %.6f", camera.latitude, camera.longitude);
        canvas.drawText(text, 8, getHeight() - 8, paint);
    }
}
