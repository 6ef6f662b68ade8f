/*
 * Keeps absoluteMin..absoluteMax and a selection inside it. The setters clamp so that absoluteMin
 * ≤ selectedMin ≤ selectedMax ≤ absoluteMax, provided setRangeValues gets min ≤ max. onTouchEvent
 * maps x to a value, moves the handle picked on the down event and tells the listener. onDraw
 * draws from the same fields.
 */
package com.alrora.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over a range of whole values with two handles that choose a part of it. A touch takes the
 * nearer handle, and moving it tells the listener the new part.
 */
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue);
    }

    private static final float HANDLE_WIDTH = 12f;
    private final Paint paint = new Paint();
    private int absoluteMin = 0;
    private int absoluteMax = 0;
    private int selectedMin = 0;
    private int selectedMax = 0;
    private boolean movingMin;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRangeValues(int min, int max) {
        absoluteMin = min;
        absoluteMax = max;
        selectedMin = min;
        selectedMax = max;
        invalidate();
    }

    public void setSelectedMinValue(int value) {
        // With range 0..100 and selectedMax 40, asking for 70 gives 40: the left handle can't pass
        // the right one.
        selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(int value) {
        selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin));
        invalidate();
    }

    public int getSelectedMinValue() {
        return selectedMin;
    }

    public int getSelectedMaxValue() {
        return selectedMax;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no width or an empty range there is nothing to map a touch to, so the event is
        // declined.
        if (getWidth() == 0 || absoluteMax <= absoluteMin) {
            return false;
        }
        // x is clamped to 0..1 of the width, so drags past either edge stop at the ends. Width 500
        // with x 125 over range 0..60000 gives 15000.
        int value = absoluteMin + Math.round(Math.max(0f, Math.min(1f, event.getX() / getWidth())) * (absoluteMax - absoluteMin));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer handle moves; on a tie, as when both handles sit together, the left
                // handle is taken.
                movingMin = Math.abs(value - selectedMin) <= Math.abs(value - selectedMax);
                // Stops a scrolling parent from taking the drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Returning true on the down event is what lets the later move and up events
                // arrive.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (movingMin) {
                    setSelectedMinValue(value);
                } else {
                    setSelectedMaxValue(value);
                }
                // The listener hears every move and the up, even when the value didn't change.
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax);
                }
                return true;
            default:
                // Cancel and other actions leave the selection as it is.
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        paint.setColor(Color.LTGRAY);
        // The grey track fills the middle third of the height and is drawn even when there is no
        // range.
        canvas.drawRect(0, height / 3, width, height * 2 / 3, paint);
        if (absoluteMax <= absoluteMin) {
            return;
        }
        float left = width * (selectedMin - absoluteMin) / (absoluteMax - absoluteMin);
        float right = width * (selectedMax - absoluteMin) / (absoluteMax - absoluteMin);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawRect(left, height / 3, right, height * 2 / 3, paint);
        paint.setColor(Color.DKGRAY);
        // Handles are HANDLE_WIDTH pixels wide and sit inside the selected part, at its left and
        // right edges.
        canvas.drawRect(left, 0, left + HANDLE_WIDTH, height, paint);
        canvas.drawRect(right - HANDLE_WIDTH, 0, right, height, paint);
    }
}
