package com.google.android.material.behavior;

import android.view.View;

import b.f.i.s;
import b.f.i.u.i;
import b.f.i.u.j;

class SwipeDismissAccessibilityCommand implements j {
  final com.google.android.material.behavior.SwipeDismissBehavior a;

  SwipeDismissAccessibilityCommand(com.google.android.material.behavior.SwipeDismissBehavior behavior) {
    this.a = behavior;
  }

  @Override
  public boolean a(View child, i arguments) {
    // Returning false tells the caller the action was not handled.
    if (!a.B(child)) {
      return false;
    }

    boolean isRtl = s.k(child) == 1;
    boolean dismissToLeft = (a.e == 0 && isRtl)
        || (a.e == 1 && !isRtl);
    // The child jumps one width toward the side its swipe direction allows, then is hidden with
    // alpha 0.
    int offset = dismissToLeft ? -child.getWidth() : child.getWidth();
    child.offsetLeftAndRight(offset);
    child.setAlpha(0);

    if (a.b_3 != null) {
      a.b_3.a(child);
    }

    return true;
  }
}
