/*
 * Runs 350 ms after the last updateState made during a drag. If the bar's level differs from the
 * stored lightBrightness it rewrites the bar, then clears seeking in either case.
 */
package app.remote.light;

class ProgressSyncRunnable implements Runnable {
    final LightFragment fragment;

    ProgressSyncRunnable(LightFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        int progress = fragment.brightnessSeekBar.getProgress();
        int level = LightFragment.progressToLevel(fragment, progress);
        if (level != fragment.remoteState.getState().lightBrightness) {
            fragment.updateBrightness(fragment.remoteState.getState().lightBrightness);
        }

        fragment.seeking = false;
    }
}
