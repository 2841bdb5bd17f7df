package com.dalratix.av.dtacontroller.player.activity;

import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.player.service.MusicService;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.rate.SettingsStore;
import speaker.Speaker;
import support.Harness;
import support.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class PlayerBatteryAlertTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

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
        SettingsStore.setDemoMode(Harness.context(), 0);
        MediaLibrary.install();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(Harness.context(), MusicService.class), service.onBind(new Intent()));
        for (Class<? extends Activity> screen : List.of(MusicPlayer.class, NowPlayingList.class, PlayerSearch.class,
                MusicList.class, MusicListGB.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            await("the handshake", () -> Harness.connected() && speaker.count(0, 3) > 0);
            speaker.battery(1, 0);
            await("the alert on " + screen.getSimpleName(), () -> alertOn(activity));
        }
    }
}
