/*
 * One tick of the hold-to-decrease repeat. Each run lowers the shared distance once, either
 * redraws (demo) or sends it, then re-posts cmMinusRunnable after 200 ms. A run that finds
 * distance at 10 or less returns before the re-post, which ends the chain.
 */
package com.dalratix.av.dtacontroller.Activity;

import app.support.AppInfo;

/**
 * Mirror of DistanceIncrementer for holding distance down. The floor is 10, not 0, matching the
 * seek bar offset of 10.
 */
class DistanceDecrementer implements Runnable
{
	final SoundEnvironment environment;

	DistanceDecrementer(SoundEnvironment environment)
	{
		this.environment = environment;
	}


	@Override
	public void run()
	{
		// Cleared on every tick, including the early return at the floor.
		environment.cmHeld = false;

		if (environment.model.getState().distance <= 10) {
			return;
		}

		if(SoundEnvironment.isMetric) {
			environment.model.getState().distance = environment.model.getState().distance - 1;
			// Demo mode has no device, so it only redraws; otherwise the new distance is sent with
			// onPositionInput(1).
			if (environment.model.isDemoMode())
				environment.refreshViews();
			else
				environment.model.onPositionInput(1);
		}
		else {
			// Example: 16 cm gives step 1 and 15 cm; 12 cm gives step 2 and lands exactly on 10.
			int inchStep = AppInfo.getInchStepDown(environment.model.getState().distance);
			environment.model.getState().distance = environment.model.getState().distance - inchStep;
			//10を下回った場合
			if (environment.model.getState().distance < 10) {
				// Lifts any undershoot back to exactly 10. Example: distance 12 with step 5 gives 7,
				// count 3, result 10.
				int count = 10 - environment.model.getState().distance;
				environment.model.getState().distance = environment.model.getState().distance + count;
			}
			if (environment.model.isDemoMode())
				environment.refreshViews();
			else
				environment.model.onPositionInput(1);
		}
		// The runnable re-posted is the SoundEnvironment field cmMinusRunnable, so the chain
		// continues only while that field refers to this decrementer.
		environment.getHandler().postDelayed(environment.cmMinusRunnable, 200);
	}

}
