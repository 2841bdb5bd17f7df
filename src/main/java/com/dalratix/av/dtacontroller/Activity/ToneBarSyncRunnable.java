package com.dalratix.av.dtacontroller.Activity;

class ToneBarSyncRunnable implements Runnable
{
	final SoundEnvironment environment;


	ToneBarSyncRunnable(SoundEnvironment environment)
	{
		this.environment = environment;
	}

	@Override
	public void run()
	{
		int mTone = environment.model.getState().channelLimit;

		// Maps tone -6..+6 onto progress 0..12 by adding 6. Example: tone -2 gives progress 4.
		environment.speakerSeekBar.setProgress(environment.model.getState().channelLimit + 6);
		environment.speakerText.setText(String.valueOf(mTone));

		environment.speakerScheduled = false;
		environment.dbHeld = false;
	}

}
