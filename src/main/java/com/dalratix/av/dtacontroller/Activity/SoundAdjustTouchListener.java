/*
 * Touch handler for SoundAdjust's three equalizer band views: a vertical drag steps the low, mid
 * or high level by one, within -10 to 10. Each step updates the controller's state, sends all
 * three levels through sendEqualizer and redraws the cells through updateCells. lastY is the drag
 * anchor kept between events, and the handler always returns false.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.view.MotionEvent;
import android.view.View;

import com.dalratix.av.dtacontroller.R;

class SoundAdjustTouchListener implements View.OnTouchListener {

    final SoundAdjust adjust;
    /**
     * Raw Y where the drag started or last produced a step.
     */
    float lastY;

    SoundAdjustTouchListener(SoundAdjust l) {
        adjust = l;
        lastY = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moved up, because raw Y grows downward; moving up
                // raises the level.
                float currentY = lastY - event.getRawY();
                final float h = adjust.lowCells[10].getHeight();
                // Move one step per cell height dragged
                if (h != 0 && Math.abs(currentY) > adjust.lowCells[10].getHeight()) {
                    switch (v.getId()) {
                        case R.id.layout_eq_cells_low:
                            if (currentY > 0) {
                                if (adjust.controller.getState().eqLow < 10)
                                    adjust.controller.getState().eqLow++;
                            } else {
                                if (adjust.controller.getState().eqLow > -10)
                                    adjust.controller.getState().eqLow--;
                            }
                            break;
                        case R.id.layout_eq_cells_mid:
                            if (currentY > 0) {
                                if (adjust.controller.getState().eqMid < 10)
                                    adjust.controller.getState().eqMid++;
                            } else {
                                if (adjust.controller.getState().eqMid > -10)
                                    adjust.controller.getState().eqMid--;
                            }
                            break;
                        case R.id.layout_eq_cells_high:
                            if (currentY > 0) {
                                if (adjust.controller.getState().eqHigh < 10)
                                    adjust.controller.getState().eqHigh++;
                            } else {
                                if (adjust.controller.getState().eqHigh > -10)
                                    adjust.controller.getState().eqHigh--;
                            }
                            break;
                    }
                    // The three bands are sent together after any step, even when a level was
                    // already at its limit and stayed the same.
                    int[] p = new int[3];
                    p[0] = adjust.controller.getState().eqLow;
                    p[1] = adjust.controller.getState().eqMid;
                    p[2] = adjust.controller.getState().eqHigh;
                    adjust.controller.sendEqualizer(p[0], p[1], p[2]);

                    adjust.updateCells(p[0], p[1], p[2]);
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        // Returning false lets the view's own touch handling run as well.
        return false;
    }
}
