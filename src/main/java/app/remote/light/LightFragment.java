/*
 * Shows the light page of the remote, an on/off toggle and a brightness bar that mirror
 * remoteState. remoteState is the DtaController that onResume takes from the activity.
 * applyLightState sets the range, images and bar maximum from the model, and updateBrightness
 * places the bar. User input goes through BrightnessSeekListener and onClick into the state and
 * out through notifyRemote or sendCommand; neither sends anything in demo mode. Incoming state
 * arrives through updateState, which defers moving the bar while the user drags.
 */
package app.remote.light;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.device.connection.DtaController;
import app.rate.SettingsStore;
import app.support.AppInfo;

import com.dalratix.av.dtacontroller.Activity.RemoteForB700Slide;
import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.view.BottomCropImageView;

/**
 * Seek bar progress is (level - lightRangeMin) * 100. Levels run from lightRangeMin to
 * lightRangeMax, and the bar's maximum is brightnessRange * 100.
 */
public class LightFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
    View lightPickLayout;
    View lightBodyLayout;
    ImageView defaultImage;
    ImageView lightToggle;
    ImageView circleImage;
    BottomCropImageView lightImage;
    SeekBar brightnessSeekBar;
    TextView brightnessText;
    ImageView scrollImage;
    DtaController remoteState;
    /**
     * Level steps, lightRangeMax minus lightRangeMin, set in applyLightState; 5 until then.
     */
    private int brightnessRange = 5;
    private BottomCropImageView lightBackImage;
    private TextView toggleText;
    private TextView lightText;
    private View rootView;
    /**
     * Runs FadeRunnable posts and the delayed ProgressSyncRunnable.
     */
    private Handler handler = new Handler();
    private Runnable syncRunnable = new ProgressSyncRunnable(this);
    /**
     * Set when a drag starts and cleared by ProgressSyncRunnable; while it is set, updateState
     * schedules a resync instead of moving the bar.
     */
    boolean seeking = false;
    /**
     * Makes updateBrightness rewrite the bar once after each onResume, even when the level already
     * matches.
     */
    private boolean firstUpdate = true;

    // Maps seek progress to an image alpha between 51 and 255.
    private int progressToAlpha(int progress) {
        // Integer math; a range of 0 (one level) counts as 1. With range 5, progress 0 gives 51 and
        // 500 gives 20400 / 5 / 100 + 51 = 255.
        return ((progress * 204) / Math.max(this.brightnessRange, 1)) / 100 + 51;
    }

    /**
     * Same formula as progressToAlpha, static for the listeners; with model 9 (range 4), progress
     * 200 gives 40800 / 4 / 100 + 51 = 153.
     */
    static int brightnessToAlpha(LightFragment fragment, int progress) {
        return ((progress * 204) / Math.max(fragment.brightnessRange, 1)) / 100 + 51;
    }

    /**
     * Inverse of updateBrightness's mapping; progress 0 gives lightRangeMin.
     */
    static int progressToLevel(LightFragment fragment, int progress) {
        // Truncates to whole levels. With lightRangeMin 1, progress 250 gives level 3.
        return fragment.remoteState.getState().lightRangeMin + (progress / 100);
    }

    /**
     * Reads remoteState, so it runs only after onResume has set it.
     */
    private void applyLightState() {
        int model;
        Typeface type = Typeface.createFromAsset(((RemoteForB700Slide) getActivity()).getAssets(), "font/SourceSansPro-ExtraLight.ttf");
        lightText.setTypeface(type);
        // In demo mode the range comes from the model stored in SettingsStore; otherwise the
        // stored range and connectedModel are used as they are.
        if (remoteState.isDemoMode()) {
            RemoteForB700Slide activity = (RemoteForB700Slide) getActivity();
            int demoMode = SettingsStore.getDemoMode(activity);
            if (demoMode == 2) {
                model = SettingsStore.getSelectedDemoModel(activity);
            } else if (demoMode == 0) {
                model = SettingsStore.getConnectedModel(activity);
            } else {
                // Any demo mode other than 0 or 2 closes the activity and skips the rest of the
                // setup.
                activity.finish();
                return;
            }
            // Models 6 and 10 get levels 1 to 10, model 9 gets 1 to 5, and any other model gets 0
            // to 0.
            remoteState.getState().lightRangeMax = model == 6 ? 10 : model == 9 ? 5 : model == 10 ? 10 : 0;
            remoteState.getState().lightRangeMin = (model == 6 || model == 9 || model == 10) ? 1 : 0;
            // Only the upper bound is clamped: with model 9 a stored level of 8 becomes 5.
            if (remoteState.getState().lightBrightness > remoteState.getState().lightRangeMax) {
                remoteState.getState().lightBrightness = remoteState.getState().lightRangeMax;
            }
        } else {
            model = remoteState.getState().connectedModel;
        }
        if (remoteState.getState().lightOn) {
            lightToggle.setImageResource(R.drawable.btn_light_on);
            circleImage.setImageResource(R.drawable.circle_light_on);
            defaultImage.setImageResource(R.drawable.ic_light_on_normal);
            toggleText.setText(R.string.text_on);
            toggleText.setTextColor(Color.rgb(247, 164, 0));
        } else {
            lightToggle.setImageResource(R.drawable.btn_light_off);
            circleImage.setImageResource(R.drawable.circle_light_off);
            defaultImage.setImageResource(R.drawable.ic_light_off_normal);
            toggleText.setText(R.string.text_off);
            toggleText.setTextColor(Color.GRAY);
        }
        // Model 6 gives 10 - 1 = 9, so the bar runs from 0 to 900.
        brightnessRange = remoteState.getState().lightRangeMax - remoteState.getState().lightRangeMin;
        // Only models 6, 9 and 10 change the two light images; other models keep whatever they
        // showed.
        if (model != 6) {
            if (model != 9) {
                if (model == 10) {
                    lightImage.setImageResource(R.drawable.img_lsx170_brightness_max);
                    lightBackImage.setImageResource(R.drawable.img_lsx170_brightness_min);
                }
            } else {
                lightImage.setImageResource(R.drawable.img_lsx70_brightness_max);
                lightBackImage.setImageResource(R.drawable.img_lsx70_brightness_min);
            }
        } else {
            lightImage.setImageResource(R.drawable.img_lsx_brightness_max);
            lightBackImage.setImageResource(R.drawable.img_lsx_brightness_min);
        }
        // Setting the maximum to 0 first clamps the current progress to 0 before the real maximum
        // is applied.
        brightnessSeekBar.setMax(0);
        brightnessSeekBar.setMax(brightnessRange * 100);
        updateBrightness(remoteState.getState().lightBrightness);
        brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
    }

    /**
     * Compares the bar's level with the stored lightBrightness, not with level. If they already match,
     * only the first call after onResume rewrites the bar. Example: lightRangeMin 1, level 4 gives
     * progress 300.
     */
    final void updateBrightness(int level) {
        // Recovers the bar's current level with the same truncation as progressToLevel.
        int progress = brightnessSeekBar.getProgress();
        int progressLevel = (progress / 100) + remoteState.getState().lightRangeMin;
        if (progressLevel != remoteState.getState().lightBrightness) {
            // Progress comes from the level argument, while the text shows the stored
            // lightBrightness.
            brightnessSeekBar.setProgress((level - remoteState.getState().lightRangeMin) * 100);
            brightnessText.setText(String.valueOf(remoteState.getState().lightBrightness));
            lightImage.setImageAlpha(progressToAlpha(brightnessSeekBar.getProgress()));
        } else if (firstUpdate) {
            brightnessSeekBar.setProgress((level - remoteState.getState().lightRangeMin) * 100);
            brightnessText.setText(String.valueOf(remoteState.getState().lightBrightness));
            lightImage.setImageAlpha(progressToAlpha(brightnessSeekBar.getProgress()));
            firstUpdate = false;
        }
    }

    /**
     * Instance form of notifyRemote: in demo mode the change stays local and nothing is sent.
     */
    private void sendCommand(int cmd) {
        if (!remoteState.isDemoMode()) {
            remoteState.onDialTurned(cmd);
        }
    }

    static void notifyRemote(LightFragment fragment, int cmd) {
        if (!fragment.remoteState.isDemoMode()) {
            fragment.remoteState.onDialTurned(cmd);
        }
    }

    /**
     * Off hides the light image and disables the bar and its text. setPressed(false) clears any
     * pressed state, so the isPressed check in updateState stops blocking brightness updates.
     */
    final void updateToggleState(boolean lightOn) {
        if (lightOn) {
            lightToggle.setImageResource(R.drawable.btn_light_on);
            circleImage.setImageResource(R.drawable.circle_light_on);
            defaultImage.setImageResource(R.drawable.ic_light_on_normal);
            lightImage.setVisibility(View.VISIBLE);
            brightnessSeekBar.setEnabled(true);
            brightnessText.setEnabled(true);
            toggleText.setText(R.string.text_on);
            toggleText.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_orange));
            return;
        }
        lightToggle.setImageResource(R.drawable.btn_light_off);
        circleImage.setImageResource(R.drawable.circle_light_off);
        defaultImage.setImageResource(R.drawable.ic_light_off_normal);
        lightImage.setVisibility(View.INVISIBLE);
        brightnessSeekBar.setPressed(false);
        brightnessSeekBar.setEnabled(false);
        brightnessText.setEnabled(false);
        toggleText.setText(R.string.text_off);
        toggleText.setTextColor(Color.GRAY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the root's layout parameters are not tied to
        // container.
        rootView = inflater.inflate(R.layout.remote_700_light, null);
        lightPickLayout = rootView.findViewById(R.id.layout_light_pick);
        lightPickLayout.setOnClickListener(this);
        lightBodyLayout = rootView.findViewById(R.id.layout_light_body);
        lightText = rootView.findViewById(R.id.text_light);
        lightToggle = rootView.findViewById(R.id.toggle_lighting);
        lightToggle.setOnClickListener(this);
        circleImage = rootView.findViewById(R.id.circle_lighting);
        toggleText = rootView.findViewById(R.id.text_toggle_lightning);
        brightnessSeekBar = rootView.findViewById(R.id.seekBar_tab_light);
        brightnessText = rootView.findViewById(R.id.text_tab_brightness);
        lightImage = rootView.findViewById(R.id.img_light);
        lightImage.setImageAlpha(255);
        lightBackImage = rootView.findViewById(R.id.img_light_back);
        lightBackImage.setImageAlpha(255);
        scrollImage = rootView.findViewById(R.id.img_light_scrole);
        defaultImage = rootView.findViewById(R.id.img_light_default);
        View dummyLightView = rootView.findViewById(R.id.dummy_seekbar_light);
        dummyLightView.setClickable(true);
        // The dummy view over the bar holds the pager off while touched; its listener returns
        // false, so touches still reach the view.
        dummyLightView.setOnTouchListener(new TouchInterceptListener(this));
        // Page 0 starts with the body, toggle and circle shown; other pages start with those
        // hidden and the default and scroll images shown. FadeRunnable later makes all five
        // visible and sets their alphas.
        if (AppInfo.getPageNumber(getActivity()) == 0) {
            defaultImage.setVisibility(View.INVISIBLE);
            scrollImage.setVisibility(View.INVISIBLE);
        } else {
            lightBodyLayout.setVisibility(View.INVISIBLE);
            lightToggle.setVisibility(View.INVISIBLE);
            circleImage.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RemoteForB700Slide activity = (RemoteForB700Slide) getActivity();
        // remoteState is first assigned here, so the methods that read it must not run before the
        // first onResume.
        remoteState = activity.remote;
        // Reset so the following applyLightState rewrites the bar even if its level already
        // matches.
        firstUpdate = true;
        applyLightState();
        updateState(remoteState.getState().lightOn, remoteState.getState().lightBrightness);
    }

    /**
     * Posts rather than runs, so the change happens in a later handler message.
     */
    public void applyFade(float alpha) {
        handler.post(new FadeRunnable(this, alpha));
    }

    public void setToggleClickable(boolean clickable) {
        lightToggle.setClickable(clickable);
    }

    /**
     * Reruns applyLightState without resetting firstUpdate, so the bar moves only when its level
     * differs from lightBrightness.
     */
    public void refreshLight() {
        applyLightState();
    }

    /**
     * The toggle always follows lightOn; brightness is skipped entirely while the bar is pressed.
     */
    public void updateState(boolean lightOn, int lightBrightness) {
        updateToggleState(lightOn);
        if (brightnessSeekBar.isPressed()) {
            return;
        }
        if (!seeking) {
            updateBrightness(lightBrightness);
        } else {
            // While the user is dragging, resync the seek bar shortly after instead of immediately.
            if (handler != null) {
                handler.removeCallbacks(syncRunnable);
            }
            // Because the pending sync is removed first, a burst of updates during a drag produces
            // one resync, 350 ms after the last update.
            handler.postDelayed(syncRunnable, 350L);
        }
    }

    public void onClick(View v) {
        int id = v.getId();

        // Tapping the pick area returns the pager to page 0.
        if (id == R.id.layout_light_pick) {
            ((RemoteForB700Slide) getActivity()).viewPager.setCurrentItem(0);
            return;
        }

        if (id == R.id.toggle_lighting) {
            if (remoteState.getState().lightOn) {
                // In demo mode, demo mode 0 uses the connected model and any other value uses the
                // selected demo model.
                int connectedModel = remoteState.isDemoMode() ?
                        SettingsStore.getDemoMode(getActivity()) == 0 ? SettingsStore.getConnectedModel(getActivity()) : SettingsStore.getSelectedDemoModel(getActivity())
                        : remoteState.getState().connectedModel;

                // Model 9 with musicOn off needs confirmation. The dialog's OK then switches
                // off and sends the command itself.
                if (connectedModel != 9 || remoteState.getState().musicOn) {
                    remoteState.getState().lightOn = false;
                } else {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    TextView dialogTxt = (TextView) inflater.inflate(R.layout.dialog_text, null);
                    dialogTxt.setText(getString(R.string.text_bt_disconnect_bothoff_caution));
                    dialogTxt.setTextColor(getResources().getColorStateList(R.color.active, null));
                    CustomDialog dialog = new CustomDialog();
                    dialog.setTitle(getString(android.R.string.dialog_alert_title));
                    dialog.setIcon(getResources().getDrawable(R.drawable.ic_dialog_alert, null));
                    dialog.setContentView(dialogTxt);
                    dialog.setPositiveText(getString(R.string.text_ok));
                    dialog.setNegativeText(getString(R.string.text_cancel));
                    dialog.setListener(new ConfirmDialogListener(this, dialog));
                    dialog.showDialog(getActivity());
                    return;
                }
            } else {
                // Switching on never asks for confirmation.
                remoteState.getState().lightOn = true;
            }
            // Switching on, and switching off without confirmation, both refresh the toggle and
            // send command 1.
            updateToggleState(remoteState.getState().lightOn);
            sendCommand(1);
        }
    }
}
