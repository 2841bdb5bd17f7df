/*
 * Turns user drags on the speaker seek bar into speaker level changes, stored on the model and
 * sent with onPositionInput(1). Moves made by setProgress, such as the sync runnable's, arrive
 * with fromUser false and are ignored.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.widget.SeekBar;

class SpeakerLevelSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final SoundEnvironment environment;


	SpeakerLevelSeekListener(SoundEnvironment environment)
	{
		this.environment = environment;
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{

		if (fromUser) {

			// Progress p maps to level p - 6. At progress 0 the label and the stored level are set to
			// -6 before onPositionInput runs.
			if (progress > 0) {

				if (progress > 5 || progress < 6) {
					// Example: progress 9 gives level 3, and progress 12 gives the ceiling 6.
					int level = progress - 6;
					environment.speakerSeekBar.setProgress(progress);
					environment.speakerText.setText(String.valueOf(level));
					environment.model.getState().speakerLevel = level;
				}
			} else {
				environment.speakerText.setText(String.valueOf(-6));
				environment.model.getState().speakerLevel = -6;
			}

			environment.model.onPositionInput(1);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// speakerLocked and dbHeld are set for the duration of the drag. Release rewrites and
		// resends the final position, then clears only speakerLocked.
		environment.speakerLocked = true;
		environment.dbHeld = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int pro = environment.speakerSeekBar.getProgress();

		// Position 5 skips this block and keeps the label and level from the last move. Any other
		// position, e.g. 2, stores level -4.
		if (pro > 5 || pro < 5) {
			int level = pro - 6;
			environment.speakerSeekBar.setProgress(pro);
			environment.speakerText.setText(String.valueOf(level));
			environment.model.getState().speakerLevel = level;
		}

		// Sent on every release, even when the position did not change.
		environment.model.onPositionInput(1);
		environment.speakerLocked = false;
	}

}
