/*
 * Touch handler for SoundAdjust5's three equalizer band views: a vertical drag steps the low, mid
 * or high level by one, within -5 to 5. Each step writes the level into the controller's state,
 * sends all three levels with sendEqualizer and redraws the cells through refreshCells. lastY
 * carries the drag anchor between events, and the handler always returns false.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.view.MotionEvent;
import android.view.View;

import com.dalratix.av.dtacontroller.R;

class SoundAdjust5TouchListener implements View.OnTouchListener {

    final SoundAdjust5 adjust;
    /**
     * Raw Y where the drag started or last produced a step.
     */
    float lastY;

    SoundAdjust5TouchListener(SoundAdjust5 l) {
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
                // Positive when the finger moved up, since raw Y grows downward; moving up raises
                // the level.
                float currentY = lastY - event.getRawY();
                final float h = adjust.lowCells[10].getHeight();
                // Move one step per cell height dragged
                if (h != 0 && Math.abs(currentY) > adjust.lowCells[10].getHeight()) {
                    switch (v.getId()) {
                        case R.id.layout_eq_cells_low:
                            if (currentY > 0) {
                                if (adjust.eqModel.getState().eqLow < 5)
                                    adjust.eqModel.getState().eqLow++;
                            } else {
                                if (adjust.eqModel.getState().eqLow > -5)
                                    adjust.eqModel.getState().eqLow--;
                            }
                            break;
                        case R.id.layout_eq_cells_mid:
                            if (currentY > 0) {
                                if (adjust.eqModel.getState().eqMid < 5)
                                    adjust.eqModel.getState().eqMid++;
                            } else {
                                if (adjust.eqModel.getState().eqMid > -5)
                                    adjust.eqModel.getState().eqMid--;
                            }
                            break;
                        case R.id.layout_eq_cells_high:
                            if (currentY > 0) {
                                if (adjust.eqModel.getState().eqHigh < 5)
                                    adjust.eqModel.getState().eqHigh++;
                            } else {
                                if (adjust.eqModel.getState().eqHigh > -5)
                                    adjust.eqModel.getState().eqHigh--;
                            }
                            break;
                    }
                    // All three bands are sent after any step, even when the level sat at a limit
                    // and did not change.
                    int[] p = new int[3];
                    p[0] = adjust.eqModel.getState().eqLow;
                    p[1] = adjust.eqModel.getState().eqMid;
                    p[2] = adjust.eqModel.getState().eqHigh;
                    adjust.eqModel.sendEqualizer(p[0], p[1], p[2]);

                    adjust.refreshCells(p[0], p[1], p[2]);
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        // Returning false leaves the event to the view's own touch handling too.
        return false;
    }
}
