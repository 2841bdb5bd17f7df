/*
 * Applies one step of a crossfade on a MusicFragment, posted through its postCrossfade. The body
 * slides from an offset equal to the pick layout's width (fade 0) to no offset (fade 0.9). Over
 * the same range the sound icons fade out and the toggle and circle icons fade in.
 */
package app.remote.light;

import android.view.View;

class CrossfadeRunnable implements Runnable {
    final MusicFragment musicFragment;
    final float fade;

    CrossfadeRunnable(MusicFragment fragment, float fadeValue) {
        musicFragment = fragment;
        fade = fadeValue;
    }

    @Override
    public void run() {
        // These views are assigned in onCreateView; until then the step does nothing.
        if (musicFragment.pickLayout == null || musicFragment.bodyLayout == null) {
            return;
        }

        float width = musicFragment.pickLayout.getWidth();
        // Example: width 300 and fade 0.45 give 300 * (1 - 0.5) = 150 px of left padding.
        int leftOffset = (int) (width * (1.0f - fade / 0.9f));
        musicFragment.bodyLayout.setPadding(leftOffset, 0, 0, 0);

        musicFragment.defaultSoundImage.setVisibility(View.VISIBLE);
        musicFragment.scrollSoundImage.setVisibility(View.VISIBLE);
        musicFragment.toggleImage.setVisibility(View.VISIBLE);
        musicFragment.circleImage.setVisibility(View.VISIBLE);

        // Fade 0.45 gives alpha 127, so the sound icons get 128 and the toggle and circle get 127.
        int alpha = (int) ((fade / 0.9f) * 255.0f);
        musicFragment.defaultSoundImage.setImageAlpha(255 - alpha);
        musicFragment.scrollSoundImage.setImageAlpha(255 - alpha);
        musicFragment.circleImage.setImageAlpha(alpha);
        musicFragment.toggleImage.setImageAlpha(alpha);
    }
}
