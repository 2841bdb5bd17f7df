/*
 * Exercises the two-page slide remote, with a light page and a music page in a view pager, against
 * a simulated speaker. Each test opens the remote, which connects to the saved speaker, and waits
 * for the handshake. Taps, synthetic touch drags and fake pager drags then drive it, while the
 * speaker's received frames and state are checked. Speaker.operate injects reports from the
 * speaker side, so the page can be seen following the device as well as commanding it. Two pieces
 * the remote uses are also covered: CustomDialog reused after dismissal, and BottomCropImageView's
 * scaling.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.Harness.await;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.device.connection.DtaController;
import app.rate.SettingsStore;
import app.remote.light.CustomDialog;
import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.view.BottomCropImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class RemoteForB700SlideTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    /** Opens the remote, which connects to the saved speaker, and lets the handshake finish. */
    private static ActivityController<RemoteForB700Slide> open(Speaker speaker) {
        // windowFocusChanged(true) takes the activity past setup to a focused window. The await
        // holds until Harness reports the link up and the speaker has counted at least one 32/1
        // frame, so every test starts with the remote's opening exchange done.
        ActivityController<RemoteForB700Slide> controller = Robolectric.buildActivity(RemoteForB700Slide.class)
                .setup().windowFocusChanged(true);
        await("the handshake", () -> Harness.connected() && speaker.count(32, 1) > 0);
        return controller;
    }

    private static String text(RemoteForB700Slide slide, int id) {
        return ((TextView) slide.findViewById(id)).getText().toString();
    }

    /** A finger put on the bar at the first progress, moved through the others and lifted at the last. */
    private static void drag(SeekBar bar, int... progress) {
        // Every event gets the same timestamp, so the whole drag takes no time at all; this is
        // what lets the throttle test expect only one send.
        long time = SystemClock.uptimeMillis();
        // x is mapped linearly over the track between the paddings: paddingLeft + width × progress
        // / max. For example, with a 1000-pixel track and max 1000, progress 300 is paddingLeft +
        // 300. The first value becomes DOWN, the last UP and the others MOVE. A single value gives
        // a DOWN with no UP, because the i == 0 test is checked first.
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        for (int i = 0; i < progress.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == progress.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time, action,
                    bar.getPaddingLeft() + width * progress[i] / bar.getMax(), bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            // obtain() takes events from a shared pool, so each one is handed back once
            // dispatched.
            event.recycle();
        }
    }

    /** The light toggle switches the speaker's light; its own light and brightness reports redraw the page. */
    @Test
    public void lightToggleFollowsTheSpeaker() throws Exception {
        Speaker speaker = Harness.speaker(6);
        RemoteForB700Slide slide = open(speaker).get();
        assertEquals(speaker.name, text(slide, R.id.txt_title));
        assertEquals(slide.getString(R.string.text_on), text(slide, R.id.text_toggle_lightning));

        slide.findViewById(R.id.toggle_lighting).performClick();
        await("the light off", () -> speaker.light == 0);
        // lastSent returns the payload of the last 35/1 frame; a single 0 byte is the off command
        // that the speaker's light == 0 confirms.
        assertArrayEquals(new byte[]{0}, speaker.lastSent(35, 1));
        assertEquals(slide.getString(R.string.text_off), text(slide, R.id.text_toggle_lightning));
        // Brightness cannot be changed while the light is off: the bar is disabled together with
        // the label turning off.
        assertFalse(slide.findViewById(R.id.seekBar_tab_light).isEnabled());

        // The report comes from the speaker's side without any tap, so the label can only change
        // if the page listens to unsolicited reports.
        speaker.operate(35, 1, 1);
        await("the light report", () -> text(slide, R.id.text_toggle_lightning).equals(slide.getString(R.string.text_on)));
        speaker.operate(35, 4, 3);
        await("the brightness report", () -> text(slide, R.id.text_tab_brightness).equals("3"));
        // Bar progress is on the bar's own scale, not the level: a brightness report of 3 puts it
        // at 200.
        assertEquals(200, ((SeekBar) slide.findViewById(R.id.seekBar_tab_light)).getProgress());
    }

    /** A drag over the brightness bar sends the level under the finger, held back to one send per 200 ms. */
    @Test
    public void brightnessBarSendsThrottled() {
        Speaker speaker = Harness.speaker(6);
        RemoteForB700Slide slide = open(speaker).get();

        // The label follows the finger at once (650 shows 7) while the send is held back. The
        // level actually sent is the one under the finger when the send happens.
        drag(slide.findViewById(R.id.seekBar_tab_light), 0, 300, 500, 650);
        assertEquals("7", text(slide, R.id.text_tab_brightness));
        await("the brightness", () -> speaker.brightness == 7);
        // Counting only after a later light-off frame has been acted on gives any held-back
        // brightness send time to arrive. Exactly one 35/4 then shows the levels passed at 300 and
        // 500 were never sent.
        slide.findViewById(R.id.toggle_lighting).performClick();
        await("the light off", () -> speaker.light == 0);
        assertEquals(1, speaker.count(35, 4));
    }

    /** Swiping from the light page to the music page fades one page's controls into the other's. */
    @Test
    public void pagesFadeWhileSwiping() {
        Speaker speaker = Harness.speaker(6);
        RemoteForB700Slide slide = open(speaker).get();
        ImageView lightToggle = slide.findViewById(R.id.toggle_lighting);
        ImageView musicToggle = slide.findViewById(R.id.toggle_music);
        // The light page is the first page shown: its toggle is fully opaque and the music toggle
        // fully transparent.
        assertEquals(255, lightToggle.getImageAlpha());
        assertEquals(0, musicToggle.getImageAlpha());

        slide.viewPager.beginFakeDrag();
        // Dragging by half the pager width leaves the swipe halfway, so each toggle should be near
        // 127. The 100..155 window allows for rounding and pager offset. idleFor(10) lets the
        // scroll callbacks that set the alphas run.
        slide.viewPager.fakeDragBy(-slide.viewPager.getWidth() / 2f);
        Harness.idleFor(10);
        int lightAlpha = lightToggle.getImageAlpha();
        int musicAlpha = musicToggle.getImageAlpha();
        assertTrue(lightAlpha > 100 && lightAlpha < 155 && musicAlpha > 100 && musicAlpha < 155);
        // Each page's default picture is the inverse of its toggle, 255 − alpha, so controls and
        // pictures crossfade rather than both fading.
        assertEquals(255 - lightAlpha, ((ImageView) slide.findViewById(R.id.img_light_default)).getImageAlpha());
        assertEquals(255 - musicAlpha, ((ImageView) slide.findViewById(R.id.img_sound_default)).getImageAlpha());
        slide.viewPager.endFakeDrag();
    }

    /** The music page shows the speaker's power, volume and mute, and sends power, volume and unmute. */
    @Test
    public void musicPageFollowsTheSpeaker() {
        Speaker speaker = Harness.speaker(6);
        // The state is set before opening so the first reports carry it. Power 1 shows as off, and
        // with it the volume bar is disabled even though volume 7 is shown.
        speaker.power = 1;
        speaker.volume = 7;
        speaker.mute = 2;
        RemoteForB700Slide slide = open(speaker).get();
        SeekBar volume = slide.findViewById(R.id.seekBar_tab_volume);
        await("the reports", () -> volume.getProgress() == 7);
        assertEquals(slide.getString(R.string.text_off), text(slide, R.id.text_toggle_music));
        assertEquals("7", text(slide, R.id.text_volume_ctrl_view_dbvalue));
        assertFalse(volume.isEnabled());

        slide.viewPager.beginFakeDrag();
        // A full-width drag moves to the music page. idleFor(20) lets the pager settle, because
        // only the shown page's toggle takes clicks (see keepsThePage).
        slide.viewPager.fakeDragBy(-slide.viewPager.getWidth());
        slide.viewPager.endFakeDrag();
        Harness.idleFor(20);
        slide.findViewById(R.id.toggle_music).performClick();
        await("the power on", () -> speaker.power == 2);
        assertEquals(slide.getString(R.string.text_on), text(slide, R.id.text_toggle_music));
        assertTrue(volume.isEnabled());

        // The drag goes from 7 through 12 to 30. The label shows 30 at once. The speaker must end
        // at volume 30 and mute 1, with exactly one 1/4 frame in all.
        drag(volume, 7, 12, 30);
        assertEquals("30", text(slide, R.id.text_volume_ctrl_view_dbvalue));
        await("the volume and unmute", () -> speaker.volume == 30 && speaker.mute == 1);
        assertEquals(1, speaker.count(1, 4));
    }

    /** On model 9 switching off the light or the music while the other is off asks first. */
    @Test
    public void model9AsksBeforeBothAreOff() {
        Speaker speaker = Harness.speaker(9);
        speaker.power = 1;
        RemoteForB700Slide slide = open(speaker).get();
        // On model 9 the frame_env area is hidden.
        assertEquals(View.GONE, slide.findViewById(R.id.frame_env).getVisibility());

        // Music is off (power 1), so switching the light off would leave both off, and the tap
        // shows the caution dialog instead of sending.
        slide.findViewById(R.id.toggle_lighting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(slide.getString(R.string.text_bt_disconnect_bothoff_caution),
                ((TextView) ((ViewGroup) dialog.findViewById(R.id.include_dialog)).getChildAt(0)).getText().toString());
        dialog.findViewById(R.id.btn_negative).performClick();
        assertFalse(dialog.isShowing());
        // The negative button only closes the dialog: the light stays on.
        assertEquals(slide.getString(R.string.text_on), text(slide, R.id.text_toggle_lightning));

        slide.findViewById(R.id.toggle_lighting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await("the light off", () -> speaker.light == 0);
        // Confirming turned off only the light: no 1/1 frame has gone out.
        assertEquals(0, speaker.count(1, 1));

        slide.findViewById(R.id.toggle_music).performClick();
        await("the music on", () -> speaker.power == 2);
        slide.findViewById(R.id.toggle_music).performClick();
        // The one 1/1 frame so far is the one that switched music on. Tapping music off while the
        // light is off sends nothing until the dialog is confirmed.
        assertEquals(1, speaker.count(1, 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await("the music off", () -> speaker.power == 1);
    }

    /** The page shown when the remote is left comes back when it is opened again. */
    @Test
    public void keepsThePage() {
        Speaker speaker = Harness.speaker(6);
        ActivityController<RemoteForB700Slide> first = open(speaker);
        // Tapping layout_music_pick shows page 1. Pausing and stopping writes the page index to
        // the "file_page_num" preferences under "key_page_num", which the next remote reads.
        first.get().findViewById(R.id.layout_music_pick).performClick();
        first.pause().stop();
        assertEquals(1, first.get().getSharedPreferences("file_page_num", 0).getInt("key_page_num", 0));

        RemoteForB700Slide slide = open(speaker).get();
        // Time for the restore to finish: then the page is 1, only the music toggle takes clicks,
        // it is fully opaque, and the music body has no left padding left over from the swipe.
        Harness.idleFor(10);
        assertEquals(1, slide.viewPager.getCurrentItem());
        assertTrue(slide.findViewById(R.id.toggle_music).isClickable());
        assertFalse(slide.findViewById(R.id.toggle_lighting).isClickable());
        assertEquals(255, ((ImageView) slide.findViewById(R.id.toggle_music)).getImageAlpha());
        assertEquals(0, slide.findViewById(R.id.layout_music_body).getPaddingLeft());
    }

    /** In demo mode a model without light levels (here 2) still opens the light page, at one level. */
    @Test
    public void demoModelWithoutLightLevelsOpens() {
        // Demo mode with demo model 2 opens the remote without a connected speaker. The light bar
        // gets max 0, a single level, and the light picture is drawn at alpha 51 of 255.
        SettingsStore.setDemoMode(Harness.context(), 2);
        SettingsStore.setSelectedDemoModel(Harness.context(), 2);
        new DtaController(Harness.context()).setDemoMode(true);
        RemoteForB700Slide slide = Robolectric.buildActivity(RemoteForB700Slide.class).setup().get();
        assertEquals(0, ((SeekBar) slide.findViewById(R.id.seekBar_tab_light)).getMax());
        assertEquals(51, ((ImageView) slide.findViewById(R.id.img_light)).getImageAlpha());
    }

    /** A dialog shown again after its dismissal shows the title and button it was given since. */
    @Test
    public void dialogShownAgainShowsItsNewTexts() {
        // A plain Activity is enough to host the dialog. The title and positive text set after the
        // first showing must appear when the same CustomDialog is shown again.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDialog dialog = new CustomDialog().setTitle("First");
        dialog.showDialog(activity);
        dialog.dismissDialog();
        dialog.setTitle("Second").setPositiveText("OK").showDialog(activity);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Second", ((TextView) shown.findViewById(R.id.text_dialog_title)).getText().toString());
        assertEquals("OK", ((TextView) shown.findViewById(R.id.btn_positive)).getText().toString());
    }

    /** The light picture fills its view at one scale both ways with its bottom edge kept, from the first layout on and at each resize. */
    @Test
    public void lightPictureIsCroppedToTheNewFrame() {
        BottomCropImageView view = new BottomCropImageView(Harness.context(), null);
        // The picture is 200×100. In a 100×100 view the scale is the larger of 100/200 and
        // 100/100, so 1: the height fits and the vertical shift is 100 − 100 × 1 = 0. In a 400×100
        // view the scale is the larger of 400/200 and 100/100, so 2: the picture becomes 400×200,
        // and keeping its bottom edge moves it up by 200 − 100, which is −100.
        GradientDrawable picture = new GradientDrawable();
        picture.setSize(200, 100);
        view.setImageDrawable(picture);
        view.layout(0, 0, 100, 100); // wider than the view: the height fits, the right side is cut
        assertScaleAndShift(view, 1f, 0f);
        view.layout(0, 0, 400, 100); // narrower than the view: the width fits, the top is cut
        assertScaleAndShift(view, 2f, -100f);
    }

    /**
     * Reads the 3×3 image matrix into nine floats and requires equal x and y scale, so the picture
     * is never stretched, plus the vertical shift within 0.001. The horizontal shift is not
     * checked.
     */
    private static void assertScaleAndShift(ImageView view, float scale, float shiftY) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertEquals(scale, values[Matrix.MSCALE_X], 0.001f);
        assertEquals(scale, values[Matrix.MSCALE_Y], 0.001f);
        assertEquals(shiftY, values[Matrix.MTRANS_Y], 0.001f);
    }
}
