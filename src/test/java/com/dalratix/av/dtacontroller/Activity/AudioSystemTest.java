/*
 * Drives the system picker under Robolectric. Each test reaches AudioSystem through Main and
 * Setting, or builds it directly. It then taps one of the picker's image cells and checks what the
 * tap wrote to SettingsStore and DtaController, and how Main redraws after a pause and resume. All
 * tests share the stored preferences behind Harness.context(), so Harness.reset() after each one
 * keeps one test's demo mode and model from leaking into the next.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.device.connection.DtaController;
import app.rate.SettingsStore;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class AudioSystemTest {

    /**
     * SettingsStore, DtaController and the activities all read the same stored values through this
     * context, so whatever is written here is what the screens see.
     */
    private final Context context = Harness.context();

    @After
    public void tearDown() {
        Harness.reset();
    }

    /** Home's Setup button, then Setting's system frame, opens the picker. */
    private static AudioSystem open(Main main) {
        Setting setting = SettingTest.open(main, R.id.btn_setting);
        setting.findViewById(R.id.frame_select_system).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(AudioSystem.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AudioSystem.class, intent).setup().get();
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Demo B's LSX-70 sets demo mode 2 and the model; back home, Main shows that speaker's screens. */
    @Test
    public void demoPickSetsModeAndMainFollows() {
        // Demo mode is switched on before Main is built, so home starts without a real speaker.
        new DtaController(context).setDemoMode(true);
        ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
        AudioSystem system = open(home.get());

        system.findViewById(R.id.img_demob_2).performClick();
        assertEquals(2, SettingsStore.getDemoMode(context));
        assertEquals(9, SettingsStore.getSelectedDemoModel(context));
        // The demo pick also records the fixed address "demo" as the connected one.
        assertEquals("demo", new DtaController(context).getState().connectedAddress);

        // Main rereads the stored mode and model only when it resumes; without this step the home
        // screen would still show the old state.
        home.pause().resume();
        Main main = home.get();
        assertEquals(main.getString(R.string.text_demo, "LSX-70"), text(main, R.id.text_device));
        assertEquals(main.getString(R.string.text_smarttimer), text(main, R.id.text_clock));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_battery).getVisibility());
    }

    /** Offline goes back to the last real speaker: demo mode 0, no address, its plain name at home. */
    @Test
    public void offlinePickShowsLastSpeaker() {
        // Writes model 7 straight into the preference file Main reads. Once the demo ends, the
        // test expects that model's plain name at home.
        context.getSharedPreferences("file_connected_model", 0).edit().putInt("key_connected_model", 7).commit();
        new DtaController(context).setDemoMode(true);
        ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
        AudioSystem system = open(home.get());

        system.findViewById(R.id.img_offline).performClick();
        assertEquals(0, SettingsStore.getDemoMode(context));
        assertEquals("", new DtaController(context).getState().connectedAddress);
        home.pause().resume();
        assertEquals("TSX-B72", text(home.get(), R.id.text_device));
    }

    /** A stored model outside the stored group (demo B with TSX-B232) opens on the group's first cell. */
    @Test
    public void modelOutsideGroupOpensOnFirstCell() {
        // Stores group 2 with model 2, a model that is not one of that group's cells.
        SettingsStore.setDemoMode(context, 2);
        SettingsStore.setSelectedDemoModel(context, 2);
        new DtaController(context).setDemoMode(true);
        AudioSystem system = Robolectric.buildActivity(AudioSystem.class).setup().get();
        // Alpha 255 marks the selected cell and 127 a dimmed one. So the fallback chose the
        // group's first cell, and the offline cell is not selected.
        assertEquals(255, ((ImageView) system.findViewById(R.id.img_demob_1)).getImageAlpha());
        assertEquals(127, ((ImageView) system.findViewById(R.id.img_offline)).getImageAlpha());
    }
}
