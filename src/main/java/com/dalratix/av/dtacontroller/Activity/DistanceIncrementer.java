/*
 * One tick of the hold-to-increase repeat, sharing the distance in the model state with
 * SoundEnvironment and the seek listener. Each run raises it once, then redraws or sends it and
 * re-posts cmPlusRunnable after 200 ms. A run at 100 or more returns first, ending the chain.
 */
package com.dalratix.av.dtacontroller.Activity;

import app.support.AppInfo;

/**
 * Auto-repeat step for holding distance up. It re-posts itself every 200 ms and stops once
 * distance reaches 100.
 */
class DistanceIncrementer implements Runnable
{
	final SoundEnvironment environment;


	DistanceIncrementer(SoundEnvironment environment)
	{
		this.environment = environment;
	}

	@Override
	public void run()
	{
		// Cleared on every tick, including the early return at the ceiling.
		environment.cmHeld = false;

		if (environment.model.getState().distance >= 100) {
			return;
		}

		// Metric mode steps by 1. Otherwise the step comes from AppInfo.getInchStep for the
		// current distance, and the result is clamped to 100.
		if (SoundEnvironment.isMetric) {
			environment.model.getState().distance = environment.model.getState().distance + 1;
			if (environment.model.isDemoMode())
				environment.refreshViews();
			else
				environment.model.onPositionInput(1);
		}
		else {
			// Example: 10 cm gives step 1 and 11 cm; 98 cm gives step 2 and 100 cm.
			int inchStep = AppInfo.getInchStep(environment.model.getState().distance);
			environment.model.getState().distance = environment.model.getState().distance + inchStep;
			//100超える場合
			if (environment.model.getState().distance > 100) {
				environment.model.getState().distance = 100;
			}

			if (environment.model.isDemoMode())
				environment.refreshViews();
			else
				environment.model.onPositionInput(1);
		}

		// Demo mode only redraws; otherwise the new value is sent through onPositionInput.
		environment.getHandler().postDelayed(environment.cmPlusRunnable, 200);
	}

}
