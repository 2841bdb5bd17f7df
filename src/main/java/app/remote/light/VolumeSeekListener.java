/*
 * Writes seek bar input into the shared controller state and sends it. At touch start it stops the
 * host pager from intercepting touches and sets the fragment's tracking flag. Each user change and
 * the final release store the volume, show it and send code 3. If muteSetting is 2 it becomes 1
 * and code 2 follows.
 */
package app.remote.light;

import android.widget.SeekBar;

import com.dalratix.av.dtacontroller.Activity.RemoteForB700Slide;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MusicFragment musicFragment;

    VolumeSeekListener(MusicFragment fragment) {
        musicFragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, such as by refreshControls, is ignored, so remote updates are
        // not sent back.
        if (!fromUser) {
            return;
        }

        musicFragment.remoteController.getState().volume = progress;
        musicFragment.volumeText.setText(String.valueOf(musicFragment.remoteController.getState().volume));
        musicFragment.remoteController.onSeekInput(3);
        if (musicFragment.remoteController.getState().muteSetting == 2) {
            musicFragment.remoteController.getState().muteSetting = 1;
            musicFragment.remoteController.onSeekInput(2);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ((RemoteForB700Slide) musicFragment.getActivity()).viewPager.requestDisallowInterceptTouchEvent(true);
        // Blocks onRemoteVolumeChanged from moving the thumb during the drag.
        musicFragment.tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the final value again even if onProgressChanged already sent it, then releases the
        // pager.
        musicFragment.remoteController.getState().volume = seekBar.getProgress();
        musicFragment.volumeText.setText(String.valueOf(musicFragment.remoteController.getState().volume));
        musicFragment.remoteController.onSeekInput(3);
        musicFragment.tracking = false;
        ((RemoteForB700Slide) musicFragment.getActivity()).viewPager.requestDisallowInterceptTouchEvent(false);
        if (musicFragment.remoteController.getState().muteSetting == 2) {
            musicFragment.remoteController.getState().muteSetting = 1;
            musicFragment.remoteController.onSeekInput(2);
        }
    }
}
