package app.remote.light;

import android.view.View;

class FadeRunnable implements Runnable {
    final LightFragment fragment;
    final float alpha;

    FadeRunnable(LightFragment f, float a) {
        fragment = f;
        alpha = a;
    }

    @Override
    public void run() {
        // Posted through the handler, so it may run before the views exist. It then does nothing.
        if (fragment.lightPickLayout == null || fragment.lightBodyLayout == null) {
            return;
        }
        fragment.lightBodyLayout.setVisibility(View.VISIBLE);
        fragment.defaultImage.setVisibility(View.VISIBLE);
        fragment.scrollImage.setVisibility(View.VISIBLE);
        fragment.lightToggle.setVisibility(View.VISIBLE);
        fragment.circleImage.setVisibility(View.VISIBLE);
        float width = (float) fragment.lightPickLayout.getWidth();
        // alpha 0.9 means full pick width as padding and a fully faded toggle. For example, 0.45
        // gives half the width, a2 = 127 and a1 = 128. The two alphas always sum to 255.
        int pickWidth = (int) ((alpha / 0.9f) * width);
        fragment.lightBodyLayout.setPadding(0, 0, pickWidth, 0);
        int a2 = (int) ((1.0f - (alpha / 0.9f)) * 255.0f);
        int a1 = 255 - a2;
        fragment.defaultImage.setImageAlpha(a1);
        fragment.scrollImage.setImageAlpha(a1);
        fragment.lightToggle.setImageAlpha(a2);
        fragment.circleImage.setImageAlpha(a2);
    }
}
