/*
 * Runs a ViewDragHelper for the swipe-to-dismiss behavior. onViewCaptured records the start edge
 * and the pointer; clampViewPositionHorizontal then keeps the child within one width on the
 * allowed sides, and onViewPositionChanged fades it as it moves. onViewReleased chooses between
 * dismissing and snapping back, then starts a settle that SwipeDismissSettleRunnable carries on.
 * It reads the swipe direction, thresholds, drag helper and listener from the shared
 * SwipeDismissBehavior, so they must be set before a drag starts.
 */
package com.google.android.material.behavior;

import android.view.View;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Drag callback for the swipe-to-dismiss behavior. The field originalCapturedViewLeft holds the
 * child's left edge at capture and is the origin for clamping, fading and dismissing.
 * activePointerId holds the active pointer id, or -1 when there is none.
 */
class SwipeDismissDragCallback extends ViewDragHelper.Callback {
  private int activePointerId = ViewDragHelper.INVALID_POINTER;
  private int originalCapturedViewLeft;
  final SwipeDismissBehavior behavior;

  SwipeDismissDragCallback(SwipeDismissBehavior behavior) {
    this.behavior = behavior;
  }

  @Override
  public int clampViewPositionHorizontal(View child, int left, int dx) {
    // Start and end become left and right only through the layout direction, so in RTL
    // start-to-end means moving left.
    boolean isRtl = (ViewCompat.getLayoutDirection(child) == ViewCompat.LAYOUT_DIRECTION_RTL);
    int min = 0;
    int max = 0;
    // Direction 0: start to end, 1: end to start, anything else: both ways
    if ((behavior.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && isRtl)
        || (behavior.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !isRtl)) {
      // Allow swiping left
      min = originalCapturedViewLeft - child.getWidth();
      max = originalCapturedViewLeft;
    } else if (behavior.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END
        || behavior.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
      // Allow swiping right
      min = originalCapturedViewLeft;
      max = originalCapturedViewLeft + child.getWidth();
    } else {
      // Allow swiping in both directions
      min = originalCapturedViewLeft - child.getWidth();
      max = originalCapturedViewLeft + child.getWidth();
    }
    // Example: with originalCapturedViewLeft = 0, a width of 200 and a right-only swipe, left is
    // clamped to 0..200, so a left of -30 becomes 0.
    return Math.min(Math.max(min, left), max);
  }

  @Override
  public int clampViewPositionVertical(View child, int top, int dy) {
    // The vertical position stays fixed; only horizontal drags move the child.
    return child.getTop();
  }

  @Override
  public int getViewHorizontalDragRange(View child) {
    // The range is one child width, the same distance clampViewPositionHorizontal allows in each
    // direction.
    return child.getWidth();
  }

  @Override
  public void onViewCaptured(View capturedChild, int activePointerId) {
    // The pointer is kept so that tryCaptureView accepts only this pointer until onViewReleased
    // clears it.
    this.activePointerId = activePointerId;
    // Every later distance is measured from this left edge. The parent is told not to intercept,
    // so it does not take over the drag.
    originalCapturedViewLeft = capturedChild.getLeft();
    ViewParent parent = capturedChild.getParent();
    if (parent != null) {
      parent.requestDisallowInterceptTouchEvent(true);
    }
  }

  @Override
  public void onViewDragStateChanged(int state) {
    // Drag state changes go to the listener, if one is set, without any filtering.
    if (behavior.listener != null) {
      behavior.listener.onDragStateChanged(state);
    }
  }

  @Override
  public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
    // Example: with originalCapturedViewLeft = 0, a width of 200, alphaStartSwipeDistance = 0.1 and
    // alphaEndSwipeDistance = 0.6, the child is opaque up to left 20, transparent from 120, and 0.5
    // at 70.
    float startAlphaSwipeDistance =
        originalCapturedViewLeft + (child.getWidth() * behavior.alphaStartSwipeDistance);
    // Both thresholds are absolute left positions, set off from the capture edge by fractions of
    // the child's width.
    float endAlphaSwipeDistance =
        originalCapturedViewLeft + (child.getWidth() * behavior.alphaEndSwipeDistance);
    if (left <= startAlphaSwipeDistance) {
      child.setAlpha(1f);
    } else if (left >= endAlphaSwipeDistance) {
      child.setAlpha(0f);
    } else {
      // Sets alpha between 0 and 1 proportional to how far left has swiped
      float distance = (left - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance);
      float targetAlpha = SwipeDismissBehavior.clamp(0, 1.f - distance, 1);
      child.setAlpha(targetAlpha);
    }
  }

  @Override
  public void onViewReleased(View child, float xvel, float yvel) {
    // The pointer is released, so the next touch can be captured.
    activePointerId = ViewDragHelper.INVALID_POINTER;
    int childWidth = child.getWidth();

    boolean dismiss = false;

    // A nonzero fling decides by direction alone, whatever the distance. Direction 2 dismisses on
    // any fling.
    if (xvel != 0.f) {
      boolean isRtl = ViewCompat.getLayoutDirection(child) == ViewCompat.LAYOUT_DIRECTION_RTL;

      if (behavior.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_ANY) {
        dismiss = true;
      } else if (behavior.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
        // Start-to-end needs a fling toward the end: a positive xvel in LTR, a negative one in
        // RTL. For example, in LTR an xvel of -300 keeps the child in place.
        dismiss = isRtl ? xvel < 0.f : xvel > 0.f;
      } else if (behavior.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
        dismiss = isRtl ? xvel > 0.f : xvel < 0.f;
      }
    } else {
      // Without a fling, only the size of the drag from the capture edge counts, and its sign is
      // ignored.
      int distance = child.getLeft() - originalCapturedViewLeft;
      // Example: a width of 200 and dragDismissThreshold = 0.5 need a drag of at least 100 px
      // either way.
      int thresholdDistance = Math.round(child.getWidth() * behavior.dragDismissThreshold);
      // A dragDismissThreshold of 0 dismisses on every release without a fling, because any
      // distance is at least 0.
      dismiss = Math.abs(distance) >= thresholdDistance;
    }

    int targetLeft;
    if (dismiss) {
      // A dismissed child slides out one full width toward a fling, else on the side it was
      // already dragged toward.
      targetLeft = xvel < 0.f || (xvel == 0.f && child.getLeft() < originalCapturedViewLeft)
          ? originalCapturedViewLeft - childWidth
          : originalCapturedViewLeft + childWidth;
    } else {
      // A child that is kept snaps back to the left edge it had when it was captured.
      targetLeft = originalCapturedViewLeft;
    }

    // When settleCapturedViewAt returns true, SwipeDismissSettleRunnable keeps the settle going.
    // Otherwise the dismiss is reported at once.
    if (behavior.viewDragHelper.settleCapturedViewAt(targetLeft, child.getTop())) {
      ViewCompat.postOnAnimation(child, new SwipeDismissSettleRunnable(behavior, child, dismiss));
    } else if (dismiss && behavior.listener != null) {
      behavior.listener.onDismiss(child);
    }
  }

  @Override
  public boolean tryCaptureView(View child, int pointerId) {
    // Only capture if we aren't already dragging and the current pointer
    // id matches the one
    // we have been using (if we have one)
    return (activePointerId == ViewDragHelper.INVALID_POINTER || activePointerId == pointerId)
        && behavior.canSwipeDismissView(child);
  }
}
