/*
 * Animation listener that hides the Main activity's opening layout by setting it to GONE once the
 * animation ends; start and repeat events do nothing.
 */
package app.device.connection;

import android.view.View;
import android.view.animation.Animation;

import com.dalratix.av.dtacontroller.Activity.Main;

class AnimationEndHider implements Animation.AnimationListener
{
    final Main activity;

    AnimationEndHider(BluetoothConnector owner, Main activity)
    {
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation)
    {
        activity.openingLayout.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
}
