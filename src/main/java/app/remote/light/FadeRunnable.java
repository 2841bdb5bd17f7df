/*
 * Fades between the light page's two looks. It shows the body, default, scroll, toggle and circle
 * views, then pads the body by a share of the pick layout's width. The toggle and circle get one
 * alpha and the two images the opposite alpha.
 */
package app.remote.light;

import android.view.View;

class FadeRunnable implements Runnable {
    final LightFragment fragment;
    final float alpha;

    FadeRunnable(LightFragment fragment, float alpha) {
        this.fragment = fragment;
        this.alpha = alpha;
    }

    @Override
    public void run() {
        // Does nothing when posted before onCreateView has set the layouts.
        if (fragment.lightPickLayout == null || fragment.lightBodyLayout == null) {
            return;
        }
        fragment.lightBodyLayout.setVisibility(View.VISIBLE);
        fragment.defaultImage.setVisibility(View.VISIBLE);
        fragment.scrollImage.setVisibility(View.VISIBLE);
        fragment.lightToggle.setVisibility(View.VISIBLE);
        fragment.circleImage.setVisibility(View.VISIBLE);
        // Read at run time, after the post, so the measured width is used.
        float width = (float) fragment.lightPickLayout.getWidth();
        // alpha 0.9 means full pick width as padding and a fully faded toggle. For example, 0.45
        // gives half the width, toggleAlpha 127 and imageAlpha 128; the two always sum to 255.
        int pickWidth = (int) ((alpha / 0.9f) * width);
        fragment.lightBodyLayout.setPadding(0, 0, pickWidth, 0);
        // alpha 0 gives no padding, toggleAlpha 255 and imageAlpha 0, so only the toggle side
        // shows.
        int toggleAlpha = (int) ((1.0f - (alpha / 0.9f)) * 255.0f);
        int imageAlpha = 255 - toggleAlpha;
        fragment.defaultImage.setImageAlpha(imageAlpha);
        fragment.scrollImage.setImageAlpha(imageAlpha);
        fragment.lightToggle.setImageAlpha(toggleAlpha);
        fragment.circleImage.setImageAlpha(toggleAlpha);
    }
}
