/*
 * Checks the Music remote against a simulated Speaker. launch goes through the home screen, waits
 * for the connection handshake (or for demo mode when no speaker is given), then opens Music from
 * the intent the remote button started. Tests tap controls, wait out the key throttle in real
 * time, and compare the key frames the speaker received, read by keys as press/key and release/key
 * pairs. Screen changes that depend on the speaker's reports are polled with await rather than
 * asserted right away.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    /** Home connects to the speaker (or falls back to demo), and its remote button opens Music. */
    static ActivityController<Music> launch(Speaker speaker) {
        ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
        Main main = home.get();
        // With no speaker, only the opening screen has to close; otherwise the Harness must report
        // a connection and the speaker must have counted at least one (0, 3) frame.
        await("the handshake", () -> (speaker == null || Harness.connected() && speaker.count(0, 3) > 0)
                && main.openingLayout.getVisibility() != View.VISIBLE);
        main.findViewById(R.id.btn_remocon).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Music.class.getName(), intent.getComponent().getClassName());
        // Home is paused before Music is built, as it would be when one activity starts another.
        home.pause();
        return Robolectric.buildActivity(Music.class, intent).setup();
    }

    static Music open(Speaker speaker) {
        return launch(speaker).get();
    }

    static void awaitKeys(Speaker speaker, String expected) {
        try {
            await("the keys " + expected, () -> keys(speaker).toString().equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, keys(speaker).toString());
        }
    }

    /** The remote keys the app sent, as {state (1 press, 0 release), key}. */
    static List<String> keys(Speaker speaker) {
        List<String> keys = new ArrayList<>();
        for (byte[] f : speaker.received()) {
            // Only frames longer than four bytes that begin 3, 1 count as keys; byte 2 is the
            // state and byte 4 the key, so {3, 1, 1, x, 7} reads "1/7". Bytes print signed, so a
            // key above 127 would show as negative.
            if (f.length > 4 && f[0] == 3 && f[1] == 1) {
                keys.add(f[2] + "/" + f[4]);
            }
        }
        return keys;
    }

    static int icon(Activity activity, int id) {
        // getCreatedFromResId gives the drawable resource the icon was built from, which lets
        // tests compare icons by resource id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view, then waits out the app's key throttle (one key per 200 ms of real time). */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        letTimePass();
    }

    /** 220 ms of real time: the key throttle's window (and the speaker's turn to answer). */
    static void letTimePass() {
        long sent = System.currentTimeMillis();
        // Strictly more than 220 ms must pass, a margin over the 200 ms throttle.
        await("the key throttle", () -> System.currentTimeMillis() - sent > 220);
    }

    /** Tabs shown by the speaker's source flags; a tab sends its key; the source report switches. */
    @Test
    public void sourceTabsFollowTheSpeaker() {
        Speaker speaker = Harness.speaker(5);
        speaker.sources = 0x198; // Bluetooth, AUX, FM, USB; no CD
        Music music = open(speaker);
        TabHost tabs = music.findViewById(android.R.id.tabhost);

        assertEquals(View.VISIBLE, music.findViewById(R.id.layout_tab_bluetooth).getVisibility());
        assertEquals(View.GONE, music.findViewById(R.id.layout_tab_cd).getVisibility());
        assertEquals(View.VISIBLE, music.findViewById(R.id.layout_tab_radio).getVisibility());
        assertEquals(View.VISIBLE, music.findViewById(R.id.layout_tab_usb).getVisibility());
        assertEquals(View.VISIBLE, music.findViewById(R.id.layout_tab_aux).getVisibility());
        // Tab 0 is Bluetooth, the tab shown on entry.
        assertEquals(0, tabs.getCurrentTab());
        tap(music, R.id.layout_tab_bluetooth);
        // Tapping the tab already shown sends no key.
        assertEquals(0, keys(speaker).size());
        tap(music, R.id.layout_tab_usb);
        // The tab changes only once the speaker reports the new source, so this is polled; each
        // tap sends a press and then a release of its key.
        await("the USB report", () -> tabs.getCurrentTab() == 3);
        awaitKeys(speaker, "[1/7, 0/7]");
        assertTrue(music.findViewById(R.id.layout_tab_usb).isSelected());
    }

    /** Volume keys, hold-to-repeat and mute reach the speaker; its reports move the bar and text. */
    @Test
    public void volumeKeysHoldAndMute() {
        Speaker speaker = Harness.speaker(5);
        Music music = open(speaker);
        ProgressBar bar = music.findViewById(R.id.bar_volume_ctrl_view);
        // The bar spans 0 to 60, and the speaker starts at 20.
        assertEquals(60, bar.getMax());
        assertEquals("20", text(music, R.id.text_volume_ctrl_view_dbvalue));

        tap(music, R.id.btn_volume_plus);
        // The text changes only after the speaker reports back, which is why it is polled.
        await("volume 21", () -> "21".equals(text(music, R.id.text_volume_ctrl_view_dbvalue)));
        assertEquals(21, bar.getProgress());

        View minus = music.findViewById(R.id.btn_volume_minus);
        // The touch goes straight to the view, so no click or long click is fired, only the view's
        // hold handling.
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Harness.idleFor(1000); // held for a second: the repeater starts, then runs every 200 ms
        // Each repeated key must clear the real-time throttle before the next simulated 200 ms, or
        // it would be dropped.
        letTimePass();
        Harness.idleFor(200);
        letTimePass();
        Harness.idleFor(200);
        // The lift comes at event time 1400, that is 1000 plus two 200 ms steps.
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 1400, MotionEvent.ACTION_UP, 0, 0, 0));
        Harness.idleFor(1000);
        // The hold lowers the volume by three, from 21 to 18.
        await("volume 18", () -> "18".equals(text(music, R.id.text_volume_ctrl_view_dbvalue)));
        assertEquals(18, speaker.volume);

        letTimePass(); // the report can come within the key throttle's window of the last key
        tap(music, R.id.btn_volume_mute);
        await("mute on", () -> icon(music, R.id.btn_volume_mute) == R.drawable.btn_flat_mute_on);
        // While muted the volume bar is disabled.
        assertFalse(bar.isEnabled());
        assertEquals(2, speaker.mute);
    }

    /** CD keys: play, stop, track next, hold prev (press, release), repeat and shuffle icons. */
    @Test
    public void cdKeysAndTheirIcons() {
        Speaker speaker = Harness.speaker(5);
        Music music = open(speaker);
        tap(music, R.id.layout_tab_cd);
        TabHost tabs = music.findViewById(android.R.id.tabhost);
        await("the CD tab", () -> tabs.getCurrentTab() == 1);

        // The CD tab tap itself sends the first pair in the list (5), then play, stop and next
        // each send one pair, in that order.
        tap(music, R.id.btn_play_cd_ic);
        tap(music, R.id.btn_stop_cd);
        tap(music, R.id.btn_next_cd_ic);
        await("track 2", () -> text(music, R.id.text_cd_track).endsWith(" 2"));
        // For the held key, the long click sends the press and the click that follows sends the
        // release, giving a single 1/15, 0/15 pair.
        music.findViewById(R.id.btn_prev_cd_ic).performLongClick();
        music.findViewById(R.id.btn_prev_cd_ic).performClick();
        await("track 1", () -> text(music, R.id.text_cd_track).endsWith(" 1"));
        awaitKeys(speaker, "[1/5, 0/5, 1/17, 0/17, 1/18, 0/18, 1/16, 0/16, 1/15, 0/15]");

        tap(music, R.id.frame_repeat_cd);
        tap(music, R.id.frame_shuffle_cd);
        await("repeat and shuffle on", () -> icon(music, R.id.btn_repeat_o) == R.drawable.btn_oval_repeat_on
                && icon(music, R.id.btn_shuffle_o) == R.drawable.btn_oval_shuffle_on);
        // The repeat button's label also reads text_folder.
        assertEquals(music.getString(R.string.text_folder), text(music, R.id.text_button_repeat));
    }

    /** Radio tuning held (released by the lift or by a cancelled touch), presets; USB track or folder keys. */
    @Test
    public void radioAndUsbKeys() {
        Speaker speaker = Harness.speaker(5);
        Music music = open(speaker);
        TabHost tabs = music.findViewById(android.R.id.tabhost);
        tap(music, R.id.layout_tab_radio);
        await("the radio tab", () -> tabs.getCurrentTab() == 2);
        // Tuning right sends its press on the long click and its release on the click (31); tuning
        // left is released by the cancelled touch instead (32).
        music.findViewById(R.id.btn_radio_tuning_right).performLongClick();
        music.findViewById(R.id.btn_radio_tuning_right).performClick();
        View left = music.findViewById(R.id.btn_radio_tuning_left);
        left.performLongClick();
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0)); // no click follows
        tap(music, R.id.btn_radio_preset_right);
        tap(music, R.id.btn_radio_preset_left);

        tap(music, R.id.layout_tab_usb);
        await("the USB tab", () -> tabs.getCurrentTab() == 3);
        tap(music, R.id.btn_next_usb_ic);
        // btn_usb_2 sends no key of its own, but afterwards next and prev send 13 and 14 instead
        // of 16.
        tap(music, R.id.btn_usb_2);
        tap(music, R.id.btn_next_usb_ic);
        tap(music, R.id.btn_prev_usb_ic);
        awaitKeys(speaker, "[1/8, 0/8, 1/31, 0/31, 1/32, 0/32, 1/33, 0/33, 1/34, 0/34, 1/7, 0/7, "
                + "1/16, 0/16, 1/13, 0/13, 1/14, 0/14]");
    }

    /** A speaker with AM, FM and DAB: the radio page labels two bands and follows the band reports. */
    @Test
    public void radioBandsFollowTheSpeaker() {
        Speaker speaker = Harness.speaker(5);
        speaker.sources = 0x170; // Bluetooth, DAB, AM, FM
        Music music = open(speaker);
        TabHost tabs = music.findViewById(android.R.id.tabhost);
        tap(music, R.id.layout_tab_radio);
        await("FM", () -> tabs.getCurrentTab() == 2);
        // With two radio bands, AM goes to the first button and FM to the second, and the bar
        // under FM shows it is the band in use.
        assertEquals(music.getString(R.string.text_am), text(music, R.id.text_radio_1));
        assertEquals(music.getString(R.string.text_fm), text(music, R.id.text_radio_2));
        assertEquals(View.VISIBLE, music.findViewById(R.id.img_bar2).getVisibility());

        tap(music, R.id.btn_radio_1);
        await("AM", () -> music.findViewById(R.id.img_bar1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, music.findViewById(R.id.img_bar2).getVisibility());
        assertTrue(music.findViewById(R.id.btn_radio_2).isClickable());
        // The radio tab and the AM button both send key 8.
        awaitKeys(speaker, "[1/8, 0/8, 1/8, 0/8]");
    }

    /** Media status: a data CD offers track or folder keys; a USB without media dims its controls. */
    @Test
    public void mediaStatusShapesTheCdAndUsbControls() {
        Speaker speaker = Harness.speaker(5);
        speaker.cdMedia = 7; // data CD
        speaker.usbMedia = 2; // nothing readable
        Music music = open(speaker);
        TabHost tabs = music.findViewById(android.R.id.tabhost);
        tap(music, R.id.layout_tab_cd);
        await("the CD tab", () -> tabs.getCurrentTab() == 1);
        assertEquals(View.VISIBLE, music.findViewById(R.id.layout_data_cd1).getVisibility());
        assertEquals(View.GONE, music.findViewById(R.id.layout_media_cd_track).getVisibility());
        tap(music, R.id.btn_next_cd_ic);
        tap(music, R.id.layout_data_cd2);
        tap(music, R.id.btn_next_cd_ic);

        tap(music, R.id.layout_tab_usb);
        await("the USB tab", () -> tabs.getCurrentTab() == 3);
        ImageView play = music.findViewById(R.id.btn_play_usb_ic);
        // Alpha 128 of 255 draws the play icon at half strength for a USB with no media.
        assertEquals(128, play.getImageAlpha());
        assertFalse(play.isClickable());
        // Both the track and folder selectors are disabled too.
        assertFalse(music.findViewById(R.id.btn_usb_1).isEnabled());
        // The CD's next key sends 16 before layout_data_cd2 is tapped and 13 after it; the layout
        // tap itself sends nothing.
        awaitKeys(speaker, "[1/5, 0/5, 1/16, 0/16, 1/13, 0/13, 1/7, 0/7]");
    }

    /** CD direct track: the keypad's number goes out as 5/16 and the speaker's track report shows. */
    @Test
    public void cdDirectTrack() {
        Speaker speaker = Harness.speaker(2);
        ActivityController<Music> screen = launch(speaker);
        Music music = screen.get();
        tap(music, R.id.layout_tab_cd);
        TabHost tabs = music.findViewById(android.R.id.tabhost);
        await("the CD tab", () -> tabs.getCurrentTab() == 1);

        music.findViewById(R.id.layout_media_cd_track).performClick();
        ShadowActivity.IntentForResult started = shadowOf(music).getNextStartedActivityForResult();
        // The track request goes out with request code 0, and the same intent is handed back with
        // the keypad's result.
        assertEquals(0, started.requestCode);
        Intent intent = started.intent;
        // Music is paused while the keypad is in front and resumed after the result, following the
        // usual activity lifecycle.
        screen.pause();
        NumberKeyPad keypad = Robolectric.buildActivity(NumberKeyPad.class, intent).setup().get();
        // Direct track entry is capped at 99 on the keypad.
        assertEquals(99, intent.getIntExtra("set_max_value", 0));
        keypad.findViewById(R.id.text_plane_1).performClick();
        keypad.findViewById(R.id.text_plane_2).performClick();
        keypad.findViewById(R.id.text_plane_ent).performClick();
        assertTrue(keypad.isFinishing());
        shadowOf(music).receiveResult(intent, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
        screen.resume();

        await("track 12", () -> text(music, R.id.text_cd_track).endsWith(" 12"));
        // The first payload byte of the last 5/16 frame is the number that was typed.
        assertEquals(12, speaker.lastSent(5, 16)[0]);
    }

    /** Demo mode: no speaker, DtaController simulates the keys and the screen follows. */
    @Test
    public void demoSimulatesTheKeys() {
        Harness.speaker(5);
        Speaker.detachAll(); // the saved speaker is out of range: the connect fails into demo mode
        Music music = open(null);
        TabHost tabs = music.findViewById(android.R.id.tabhost);
        // Demo mode starts at volume 30, not at the speaker's 20.
        assertEquals("30", text(music, R.id.text_volume_ctrl_view_dbvalue));
        music.findViewById(R.id.btn_volume_plus).performClick();
        // Demo changes are asserted right after each click, with no await or throttle wait.
        assertEquals("31", text(music, R.id.text_volume_ctrl_view_dbvalue));
        music.findViewById(R.id.layout_tab_cd).performClick();
        assertEquals(1, tabs.getCurrentTab());
        music.findViewById(R.id.frame_repeat_cd).performClick();
        assertEquals(R.drawable.btn_oval_repeat_on, icon(music, R.id.btn_repeat_o));
        music.findViewById(R.id.btn_volume_mute).performClick();
        assertEquals(R.drawable.btn_flat_mute_on, icon(music, R.id.btn_volume_mute));
    }
}
