package com.google.android.material.behavior;

import android.view.View;

import b.f.i.s;

class SwipeDismissSettleRunnable implements Runnable {
  final com.google.android.material.behavior.SwipeDismissBehavior e;
  private final View c;

  private final boolean d;

  SwipeDismissSettleRunnable(SwipeDismissBehavior behavior, View view, boolean dismiss) {
    this.e = behavior;
    this.c = view;
    this.d = dismiss;
  }

  @Override
  public void run() {
    // The runnable reposts while e.a.i(true) returns true. The dismiss is reported only after
    // that, and only when d is set.
    if (e.a != null && e.a.i(true)) {
      // Post ourselves again if the view is still animating
      s.H(c, this);
    } else if (d && e.b_3 != null) {
      e.b_3.a(c);
    }
  }
}
