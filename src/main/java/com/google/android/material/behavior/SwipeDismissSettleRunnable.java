/*
 * Built by onViewReleased for one release, it holds the view and the dismiss decision made then.
 * When the behavior's viewDragHelper is null, the loop ends at once and goes straight to the
 * dismiss report.
 */
package com.google.android.material.behavior;

import android.view.View;

import androidx.core.view.ViewCompat;

class SwipeDismissSettleRunnable implements Runnable {
  final SwipeDismissBehavior behavior;
  private final View view;

  private final boolean dismiss;

  SwipeDismissSettleRunnable(SwipeDismissBehavior behavior, View view, boolean dismiss) {
    this.behavior = behavior;
    this.view = view;
    this.dismiss = dismiss;
  }

  @Override
  public void run() {
    // The runnable reposts while continueSettling(true) returns true. The dismiss is reported
    // only after that, and only when dismiss is set.
    if (behavior.viewDragHelper != null && behavior.viewDragHelper.continueSettling(true)) {
      // Post ourselves again if the view is still animating
      ViewCompat.postOnAnimation(view, this);
    } else if (dismiss && behavior.listener != null) {
      behavior.listener.onDismiss(view);
    }
  }
}
