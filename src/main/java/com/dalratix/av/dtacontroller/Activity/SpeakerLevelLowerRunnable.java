/*
 * Each run clears dbHeld and lowers the shared speaker level by one unless it is at the floor. It
 * then sends or redraws the level and queues dbMinusRunnable again.
 */
package com.dalratix.av.dtacontroller.Activity;

/**
 * Auto-repeat for holding speaker level down. It subtracts 1 every 200 ms and stops at -6; demo
 * mode redraws instead of sending.
 */
class SpeakerLevelLowerRunnable implements Runnable
{
	final SoundEnvironment environment;


	SpeakerLevelLowerRunnable(SoundEnvironment environment)
	{
		this.environment = environment;
	}

	@Override
	public void run()
	{
		environment.dbHeld = false;

		// Returning here also skips the repost, which ends the chain.
		if (environment.model.getState().speakerLevel <= -6)
			return;

		environment.model.getState().speakerLevel = environment.model.getState().speakerLevel - 1;

		if (!environment.model.isDemoMode())
			environment.model.onPositionInput(1);
		else
			environment.refreshViews();

		environment.getHandler().postDelayed(environment.dbMinusRunnable, 200);
	}

}
