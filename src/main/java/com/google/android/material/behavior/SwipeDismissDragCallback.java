package com.google.android.material.behavior;

import android.view.View;
import android.view.ViewParent;

import b.f.i.s;
import b.h.b.k;

/**
 * Drag callback for the swipe-to-dismiss behavior. The field a holds the child's left edge at
 * capture and is the origin for clamping, fading and dismissing. b_3 holds the active pointer id,
 * or -1 when there is none.
 */
class SwipeDismissDragCallback extends k {
  private int b_3 = -1;
  private int a;
  final com.google.android.material.behavior.SwipeDismissBehavior c;

  SwipeDismissDragCallback(com.google.android.material.behavior.SwipeDismissBehavior behavior) {
    this.c = behavior;
  }

  @Override
  public int a(View child, int left, int dx) {
    boolean isRtl = (s.k(child) == 1);
    int min = 0;
    int max = 0;
    // Direction 0: start to end, 1: end to start, anything else: both ways
    if ((c.e == 0 && isRtl) || (c.e == 1 && !isRtl)) {
      // Allow swiping left
      min = a - child.getWidth();
      max = a;
    } else if (c.e == 0 || c.e == 1) {
      // Allow swiping right
      min = a;
      max = a + child.getWidth();
    } else {
      // Allow swiping in both directions
      min = a - child.getWidth();
      max = a + child.getWidth();
    }
    // Example: with a = 0, a width of 200 and a right-only swipe, left is clamped to 0..200, so a
    // left of -30 becomes 0.
    return Math.min(Math.max(min, left), max);
  }

  @Override
  public int b(View child, int top, int dy) {
    // The vertical position stays fixed; only horizontal drags move the child.
    return child.getTop();
  }

  @Override
  public int c(View child) {
    return child.getWidth();
  }

  @Override
  public void e(View capturedChild, int activePointerId) {
    this.b_3 = activePointerId;
    // Every later distance is measured from this left edge. The parent is told not to intercept,
    // so it does not take over the drag.
    a = capturedChild.getLeft();
    ViewParent parent = capturedChild.getParent();
    if (parent != null) {
      parent.requestDisallowInterceptTouchEvent(true);
    }
  }

  @Override
  public void f(int state) {
    if (c.b_3 != null) {
      c.b_3.b(state);
    }
  }

  @Override
  public void g(View child, int left, int top, int dx, int dy) {
    // Example: with a = 0, a width of 200, g_2 = 0.1 and h = 0.6, the child is opaque up to left
    // 20, transparent from 120, and 0.5 at 70.
    float startAlphaSwipeDistance = a + (child.getWidth() * c.g_2);
    float endAlphaSwipeDistance = a + (child.getWidth() * c.h);
    if (left <= startAlphaSwipeDistance) {
      child.setAlpha(1f);
    } else if (left >= endAlphaSwipeDistance) {
      child.setAlpha(0f);
    } else {
      // Sets alpha between 0 and 1 proportional to how far left has swiped
      float distance = (left - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance);
      float targetAlpha = com.google.android.material.behavior.SwipeDismissBehavior.C(0, 1.f - distance, 1);
      child.setAlpha(targetAlpha);
    }
  }

  @Override
  public void h(View child, float xvel, float yvel) {
    // The pointer is released, so the next touch can be captured.
    b_3 = -1;
    int childWidth = child.getWidth();

    boolean dismiss = false;

    // A nonzero fling decides by direction alone, whatever the distance. Direction 2 dismisses on
    // any fling.
    if (xvel != 0.f) {
      boolean isRtl = s.k(child) == 1;

      if (c.e == 2) {
        dismiss = true;
      } else if (c.e == 0) {
        dismiss = isRtl ? xvel < 0.f : xvel > 0.f;
      } else if (c.e == 1) {
        dismiss = isRtl ? xvel > 0.f : xvel < 0.f;
      }
    } else {
      int distance = child.getLeft() - a;
      // Example: a width of 200 and f = 0.5 need a drag of at least 100 px either way.
      int thresholdDistance = Math.round(child.getWidth() * c.f);
      dismiss = Math.abs(distance) >= thresholdDistance;
    }

    int targetLeft;
    if (dismiss) {
      // A dismissed child slides out one full width toward a fling, else on the side it was
      // already dragged toward.
      targetLeft = xvel < 0.f || (xvel == 0.f && child.getLeft() < a)
          ? a - childWidth
          : a + childWidth;
    } else {
      targetLeft = a;
    }

    // When c.a.v returns true, e keeps the settle going. Otherwise the dismiss is reported at
    // once.
    if (c.a.v(targetLeft, child.getTop())) {
      s.H(child, new SwipeDismissSettleRunnable(c, child, dismiss));
    } else if (dismiss && c.b_3 != null) {
      c.b_3.a(child);
    }
  }

  @Override
  public boolean i(View child, int pointerId) {
    // Only capture if we aren't already dragging and the current pointer
    // id matches the one
    // we have been using (if we have one)
    return (b_3 == -1 || b_3 == pointerId) && c.B(child);
  }
}
