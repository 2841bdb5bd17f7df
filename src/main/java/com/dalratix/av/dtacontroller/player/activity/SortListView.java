/*
 * Extends ListView so a row can be dragged to a new position and dropped there. A press on the
 * left eighth of the list starts a drag when the row drag handle is shown and scrolling has not
 * been flagged. The touched row is copied into a bitmap overlay added through WindowManager, and
 * the overlay follows the finger vertically. The DragDropListener receives start, move and stop
 * callbacks, then onDrop with the from and to adapter positions. The overlay is removed when the
 * gesture ends.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalratix.av.dtacontroller.R;

public class SortListView extends ListView {
	/**
	 * Adapter positions at press and at release; dragOffsetY turns list-relative touch y into
	 * overlay window y.
	 */
	private int dragPosition;
	private int dragOffsetY;
	private int dropPosition;
	/**
	 * Set by a qualifying ACTION_DOWN and cleared by any action other than DOWN or MOVE.
	 */
	private boolean isDragging;
	private boolean scrollEnabled=false;
	/**
	 * Non-null exactly while the floating overlay is attached to the window.
	 */
	private ImageView dragView;
	private DragDropListener dragDropListener;

	public SortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing without an overlay; otherwise notifies the listener with the row at viewPos and
	 * detaches the overlay.
	 */
	private void stopDrag(int viewPos) {
		if (dragView != null) {
			if (dragDropListener != null) {
				dragDropListener.onDragStop(getChildAt(viewPos));
			}
			dragView.setVisibility(View.GONE);
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}
	}

	private void moveDrag(int x, int y) {
		if (dragView != null) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams)dragView.getLayoutParams();
			lp.x = x;
			lp.y = y - dragOffsetY;
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.updateViewLayout(dragView, lp);
			if (dragDropListener != null) {
				dragDropListener.onDragMove(x, y, null);
			}
		}
	}

	private void startDrag(int viewPos, int y) {
		// Removes any earlier overlay so at most one is ever attached.
		stopDrag(viewPos);
		View view = getChildAt(viewPos);
		if (view != null) {
			view.setDrawingCacheEnabled(true);
			if (dragDropListener != null) {
				dragDropListener.onDragStart(view);
			}

			// floating copy of the row that follows the finger
			Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.gravity = Gravity.TOP;
			lp.x = 0;
			lp.y = y - dragOffsetY;
			lp.height = LayoutParams.WRAP_CONTENT;
			lp.width = LayoutParams.WRAP_CONTENT;
			// NOT_TOUCHABLE lets touches pass through the overlay to this list, which keeps
			// receiving the MOVE and UP events.
			lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			lp.format = PixelFormat.TRANSLUCENT;
			lp.windowAnimations = 0;
			Context context = getContext();
			ImageView iv = new ImageView(context);
			iv.setImageBitmap(bm);
			iv.setBackgroundColor(getResources().getColor(R.color.drag_gray));
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.addView(iv, lp);
			dragView = iv;
		}
	}

	public void clearDragDropListener() {
		dragDropListener = null;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = true;

		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		// a touch on the left eighth of a row with a visible drag handle starts a drag
		if(getChildAt(0) != null){
			if (getChildAt(0).findViewById(R.id.img_drag).getVisibility()!=View.GONE) {
				// Example: on an 800-pixel-wide list, a press with x below 100 starts a drag.
				if (action == MotionEvent.ACTION_DOWN && (x < this.getWidth() / 8)) {
					if (!scrollEnabled) {
						isDragging = true;
					}
				}
			}
		}

		if (!isDragging) {
			consumed = super.onTouchEvent(event);
		} else {
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				moveDrag(0, y);
				break;
			case MotionEvent.ACTION_DOWN:
				dragPosition = pointToPosition(x, y);
				if (dragPosition != INVALID_POSITION) {
					int viewPos = dragPosition - getFirstVisiblePosition();
					// The row's grab offset minus the list's offset from the screen top. Example:
					// row top 120, touch y 150, raw y 350 gives 30 - 200 = -170. The overlay y
					// then equals 150 + 170 = 320, which is the row's screen top.
					dragOffsetY = (y - getChildAt(viewPos).getTop());
					dragOffsetY -= ((int)event.getRawY()) - y;
					startDrag(viewPos, y);
					moveDrag(0, y);
				}
				break;  
			// Release, cancel or any other action ends the drag; onDrop fires only when both the
			// start and end points lie on rows.
			default:
				isDragging = false;
				dropPosition = pointToPosition(x, y);
				int viewPos = dragPosition - getFirstVisiblePosition();
				stopDrag(viewPos);
				if (dragDropListener != null &&
						dragPosition != INVALID_POSITION &&
						dropPosition != INVALID_POSITION) {
					dragDropListener.onDrop(dragPosition, dropPosition);
				}
				break;
			}
		}
		// Drag gestures return true without reaching ListView, so the list does not scroll during
		// a drag.
		return consumed;
	}

	public void setDragDropListener(DragDropListener listener) {
		dragDropListener = listener;
	}
	
	/**
	 * While true, new drags cannot start; a drag already under way continues.
	 */
	public void setScrollState(boolean state) {
		scrollEnabled = state;
	}
}
