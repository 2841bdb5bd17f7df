/*
 * Connects the brightness seek bar to the shared remote state. Each user drag step, and the final
 * release, turns progress into a level and stores it as lightBrightness. It then updates the text
 * and the light image alpha and sends command 2 through notifyRemote. Touch start sets the
 * fragment's seeking flag, which makes updateState defer bar resyncs, and keeps the viewPager from
 * intercepting the drag until release.
 */
package app.remote.light;

import android.widget.SeekBar;

import app.device.connection.ConnectionSettings;

import com.dalratix.av.dtacontroller.Activity.RemoteForB700Slide;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final LightFragment fragment;

    BrightnessSeekListener(LightFragment f) {
        fragment = f;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from updateBrightness arrive with fromUser false and are skipped,
        // so syncing the bar never sends a command back.
        if (fromUser) {
            fragment.remoteState.getState().lightBrightness = LightFragment.progressToLevel(fragment, progress);
            fragment.brightnessText.setText(String.valueOf(fragment.remoteState.getState().lightBrightness));
            fragment.lightImage.setImageAlpha(LightFragment.brightnessToAlpha(fragment, fragment.brightnessSeekBar.getProgress()));
            LightFragment.notifyRemote(fragment, 2);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // seeking is not cleared on release; ProgressSyncRunnable clears it.
        fragment.seeking = true;
        ((RemoteForB700Slide) fragment.getActivity()).viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ConnectionSettings state = fragment.remoteState.getState();
        // Release repeats the whole update, so the final level is stored and sent again even when
        // the last drag step already sent it.
        state.lightBrightness = LightFragment.progressToLevel(fragment, fragment.brightnessSeekBar.getProgress());
        fragment.brightnessText.setText(String.valueOf(fragment.remoteState.getState().lightBrightness));
        fragment.lightImage.setImageAlpha(LightFragment.brightnessToAlpha(fragment, fragment.brightnessSeekBar.getProgress()));
        LightFragment.notifyRemote(fragment, 2);
        ((RemoteForB700Slide) fragment.getActivity()).viewPager.requestDisallowInterceptTouchEvent(false);
    }
}
