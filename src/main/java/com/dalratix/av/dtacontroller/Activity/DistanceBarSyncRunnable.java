/*
 * Brings the distance seek bar back in line with the distance in the model state, then clears the
 * distanceScheduled and cmHeld flags that SoundEnvironment shares with the distance runnables and
 * seek listener.
 */
package com.dalratix.av.dtacontroller.Activity;

class DistanceBarSyncRunnable implements Runnable
{
	final SoundEnvironment environment;


	DistanceBarSyncRunnable(SoundEnvironment environment)
	{
		this.environment = environment;
	}

	@Override
	public void run()
	{
		// Seek bar progress is distance minus 10, so any distance of 10 or less shows 0. The distance
		// text is refreshed only above 10.
		if (environment.model.getState().distance > 10) {
			// Example: distance 35 gives progress 25.
			environment.distanceSeekBar.setProgress(environment.model.getState().distance - 10);
			environment.updateDistanceDisplay();
		} else {
			environment.distanceSeekBar.setProgress(0);
		}

		// Flags are cleared after the bar is set, on both branches.
		environment.distanceScheduled = false;
		environment.cmHeld = false;
	}


}
