/*
 * Slider path for the distance. Drags write the model state's distance as progress plus 10 and
 * send it; touch start and end toggle the distanceLocked and cmHeld flags that SoundEnvironment
 * shares with the hold runnables.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.widget.SeekBar;

class DistanceSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final SoundEnvironment environment;


	DistanceSeekListener(SoundEnvironment environment)
	{
		this.environment = environment;
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Only user drags send; programmatic setProgress calls are ignored here. Progress 0
			// means distance 10.
			environment.model.getState().distance = progress + 10;
			environment.updateDistanceDisplay();
			environment.model.onPositionInput(1);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// While dragging, distanceLocked and cmHeld stay set. Release sends the final position
		// once more and clears only distanceLocked.
		environment.distanceLocked = true;
		environment.cmHeld = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Reads the bar's final progress rather than the last change event. Example: progress 40
		// sends distance 50.
		environment.model.getState().distance = environment.distanceSeekBar.getProgress() + 10;
		environment.updateDistanceDisplay();
		environment.model.onPositionInput(1);
		// cmHeld stays true here; DistanceBarSyncRunnable and the hold runnables are what clear
		// it.
		environment.distanceLocked = false;
	}

}
