package com.dalratix.av.dtacontroller.Activity;

class VolumeBarSyncRunnable implements Runnable
{
	final SoundEnvironment environment;


	VolumeBarSyncRunnable(SoundEnvironment environment)
	{
		this.environment = environment;
	}

	@Override
	public void run()
	{
		// Seek bar progress is volume minus 10, so any volume of 10 or less shows 0. The distance
		// text is refreshed only above 10.
		if (environment.model.getState().defaultLimit > 10) {
			environment.distanceSeekBar.setProgress(environment.model.getState().defaultLimit - 10);
			environment.updateDistanceDisplay();
		} else {
			environment.distanceSeekBar.setProgress(0);
		}

		environment.distanceScheduled = false;
		environment.cmHeld = false;
	}


}
