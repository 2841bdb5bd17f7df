/*
 * Touch overlay that darkens or lightens as the finger drags vertically. Dragging down raises the
 * black alpha, dragging up lowers it, and the alpha is clamped to 0 to 200.
 */
package com.dalratix.av.dtacontroller.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchFadeView extends View {
	private Context context;
	private int alpha, stepSize;
	private float lastRawY = 0;
	private int screenHeight;

	public TouchFadeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setClickable(true);
		screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
		setBackgroundColor(Color.argb(0, 0, 0, 0));
		// Half the screen height over 200, using integer division; a 1920 px screen gives 4 px.
		stepSize = (screenHeight / 2) / 200;
		alpha = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float delta = lastRawY - event.getRawY();
			// A move of one step or less leaves lastRawY unchanged, so slow drags add up until
			// they pass a step. For example, dragging down 10 px with a step of 4 takes alpha from
			// 3 to 5.
			if (Math.abs(delta) > stepSize) {
				alpha = (int) ((delta > 0) ? (alpha - Math.abs(delta)
						/ stepSize) : (alpha + Math.abs(delta) / stepSize));
				if (alpha < 0)
					alpha = 0;
				else if (alpha > 200)
					alpha = 200;
				setBackgroundColor(Color.argb(alpha, 0, 0, 0));
				lastRawY = event.getRawY();
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastRawY = event.getRawY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {

		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

		}
		// A clickable view returns true here, which keeps move events arriving after the down
		// event.
		return super.onTouchEvent(event);
	}

}
