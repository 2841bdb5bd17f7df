/*
 * An accessibility action that dismisses a child at once, without any drag. It works only when the
 * behavior allows the view to be swipe-dismissed. It moves the child one width toward the side set
 * by the swipe direction and the layout direction, makes it fully transparent, and reports
 * onDismiss to the behavior's listener if one is set. It returns true only when it dismissed the
 * view.
 */
package com.google.android.material.behavior;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments;

class SwipeDismissAccessibilityCommand implements AccessibilityViewCommand {
  final SwipeDismissBehavior behavior;

  SwipeDismissAccessibilityCommand(SwipeDismissBehavior behavior) {
    this.behavior = behavior;
  }

  @Override
  public boolean perform(View child, CommandArguments arguments) {
    // Returning false tells the caller the action was not handled.
    if (!behavior.canSwipeDismissView(child)) {
      return false;
    }

    boolean isRtl = ViewCompat.getLayoutDirection(child) == ViewCompat.LAYOUT_DIRECTION_RTL;
    // The child goes left for start-to-end in RTL or end-to-start in LTR. Every other setting goes
    // right, including a swipe direction of any.
    boolean dismissToLeft =
        (behavior.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && isRtl)
        || (behavior.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !isRtl);
    // The child jumps one width toward the side its swipe direction allows, then is hidden with
    // alpha 0.
    int offset = dismissToLeft ? -child.getWidth() : child.getWidth();
    child.offsetLeftAndRight(offset);
    child.setAlpha(0);

    if (behavior.listener != null) {
      behavior.listener.onDismiss(child);
    }

    return true;
  }
}
