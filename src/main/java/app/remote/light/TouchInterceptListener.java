/*
 * While a finger is down on the view, keeps the activity's viewPager from intercepting the
 * gesture. Any action other than down or move, such as up or cancel, releases it. Returning false
 * leaves the event to the view's own handling.
 */
package app.remote.light;

import android.view.MotionEvent;
import android.view.View;

import com.dalratix.av.dtacontroller.Activity.RemoteForB700Slide;

class TouchInterceptListener implements View.OnTouchListener {
    final androidx.fragment.app.Fragment fragment;

    TouchInterceptListener(androidx.fragment.app.Fragment f) {
        fragment = f;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ((RemoteForB700Slide) fragment.getActivity()).viewPager.requestDisallowInterceptTouchEvent(true);
                break;
            // Move keeps the hold set by down.
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                ((RemoteForB700Slide) fragment.getActivity()).viewPager.requestDisallowInterceptTouchEvent(false);
                break;
        }
        return false;
    }
}
