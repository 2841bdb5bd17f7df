/*
 * Copies the model's stored speaker level into the seek bar and its label, then clears
 * speakerScheduled and dbHeld so that later level changes can schedule the next sync.
 */
package com.dalratix.av.dtacontroller.Activity;

class SpeakerLevelBarSyncRunnable implements Runnable
{
	final SoundEnvironment environment;


	SpeakerLevelBarSyncRunnable(SoundEnvironment environment)
	{
		this.environment = environment;
	}

	@Override
	public void run()
	{
		int level = environment.model.getState().speakerLevel;

		// Maps level -6..+6 onto progress 0..12 by adding 6. Example: level -2 gives progress 4.
		environment.speakerSeekBar.setProgress(environment.model.getState().speakerLevel + 6);
		environment.speakerText.setText(String.valueOf(level));

		environment.speakerScheduled = false;
		environment.dbHeld = false;
	}

}
