/*
 * Picks a round distance that fits a width limit at the map's current metres per pixel, then sizes
 * itself to the label and line and draws the label above the line.
 */
package com.telvetec.childwatch.amap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.AMap;

/**
 * The map's scale bar: a round distance and a line as long as that distance on the map.
 */
public class MapScaleView extends View {
    /**
     * The distances in metres, ascending in 1-2-5 steps; the loop below relies on this order.
     */
    private static final int[] SCALES = {5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000,
            50000, 100000, 200000, 500000, 1000000, 2000000};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int lineWidth;

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The largest round distance that fits in maxWidthPx at the map's current scale. */
    public void refreshScale(AMap aMap, float zoom, int maxWidthPx) {
        float metresPerPixel = aMap.getScalePerPixel();
        // A zero or negative scale would make the division meaningless, so the previous label and
        // line are kept.
        if (metresPerPixel <= 0) {
            return;
        }
        int metres = SCALES[0];
        // Because the list ascends, the last distance that fits wins. If none fits, the 5 m
        // default stays. Example: at 3 m/px and 100 px, 200 gives 66 px and fits while 500 gives
        // 166 px and does not, so the result is 200 m.
        for (int s : SCALES) {
            if (s / metresPerPixel <= maxWidthPx) {
                metres = s;
            }
        }
        lineWidth = (int) (metres / metresPerPixel);
        // Integer division: 1000 gives "1km" and 1000000 gives "1000km".
        text = metres >= 1000 ? metres / 1000 + "km" : metres + "m";
        // The measured width depends on lineWidth and the text, so a layout pass is needed as well
        // as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(Math.max(lineWidth, (int) paint.measureText(text)) + getPaddingLeft() + getPaddingRight(),
                (int) (paint.getTextSize() * 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = paint.getTextSize() * 1.6f;
        canvas.drawText(text, getPaddingLeft(), paint.getTextSize(), paint);
        canvas.drawLine(getPaddingLeft(), y, getPaddingLeft() + lineWidth, y, paint);
    }
}
