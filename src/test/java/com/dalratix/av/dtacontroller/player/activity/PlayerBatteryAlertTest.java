/*
 * Checks that each player screen raises the low-battery alert. With a speaker of model 9 attached,
 * the test opens each screen in turn and waits for the handshake. It then has the speaker report
 * battery level 1 and polls the shown dialogs until one on that screen carries the alert title.
 */
package com.dalratix.av.dtacontroller.player.activity;

import static support.Harness.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import speaker.Speaker;
import support.Harness;
import support.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class PlayerBatteryAlertTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    /**
     * A dialog counts only if its title matches the alert string and its context wraps this
     * screen, so an alert left over from an earlier screen in the loop cannot satisfy the wait.
     */
    private static boolean alertOn(Activity screen) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.text_dialog_title);
            if (title != null && title.getText().toString().equals(screen.getString(R.string.text_battery_row_alert))
                    && ((ContextWrapper) d.getContext()).getBaseContext() == screen) {
                return true;
            }
        }
        return false;
    }

    /** Each player screen shows the low-battery alert when the connected LSX-70 reports level 1, not charging. */
    @Test
    public void everyPlayerScreenAlertsOnLowBattery() throws Exception {
        Speaker speaker = Harness.speaker(9);
        // Called for its effects only: it installs the media store and makes the service bindable
        // for the screens.
        MediaLibrary.playerService();
        for (Class<? extends Activity> screen : List.of(MusicPlayer.class, NowPlayingList.class, PlayerSearch.class,
                MusicList.class, MusicListGB.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            await("the handshake", () -> Harness.connected() && speaker.count(0, 3) > 0);
            // Level 1, not charging, as the speaker reports it.
            speaker.battery(1, 0);
            await("the alert on " + screen.getSimpleName(), () -> alertOn(activity));
        }
    }
}
