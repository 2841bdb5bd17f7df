/*
 * Shows a remote's music page: an on/off toggle, a volume seek bar tied to the shared
 * DtaController state, and a pick area that moves the host pager to item 1. onCreateView binds the
 * views, and onResume then takes the controller from the host activity and loads its volume and
 * music state into them. Later calls that touch remoteController depend on that first onResume.
 * Outside code drives the slide animation through postCrossfade. VolumeSeekListener handles drags
 * and sets tracking so that remote volume updates do not move the thumb under the user's finger.
 */
package app.remote.light;

import android.annotation.TargetApi;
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

public class MusicFragment extends androidx.fragment.app.Fragment
        implements View.OnClickListener {

    View pickLayout;
    View bodyLayout;
    private TextView soundLabel;
    ImageView toggleImage;
    ImageView circleImage;
    private TextView toggleText;
    ImageView defaultSoundImage;
    ImageView scrollSoundImage;
    TextView volumeText;
    SeekBar volumeSeekBar;
    private View rootView;
    /**
     * Null until the first onResume, when it is read from the host activity.
     */
    DtaController remoteController;
    /**
     * True between VolumeSeekListener's start and stop of a touch drag.
     */
    boolean tracking;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates the
     * fragment.
     */
    private Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        remoteController = ((RemoteForB700Slide) getActivity()).remote;

        Typeface typeface = Typeface.createFromAsset(((RemoteForB700Slide) getActivity()).getAssets(), "font/SourceSansPro-ExtraLight.ttf");
        soundLabel.setTypeface(typeface);

        // The max is set before the progress because SeekBar clamps progress to the current max.
        volumeSeekBar.setMax(remoteController.getState().volumeMax);

        if (!remoteController.isDemoMode()) {
            applyMusicState(remoteController.getState().musicOn);
        }

        volumeSeekBar.setProgress(remoteController.getState().volume);
        volumeText.setText(String.valueOf(remoteController.getState().volume));
        volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));

        // Reapplies volume, text and music visuals, so the page matches the state in demo mode
        // too.
        refreshControls(remoteController.getState().musicOn);
    }

    /**
     * Changes only images, text and enabled state. It neither writes controller state nor sends
     * anything.
     */
    final void applyMusicState(boolean on) {
        if (on) {
            toggleImage.setImageResource(R.drawable.btn_music_on);
            circleImage.setImageResource(R.drawable.circle_music_on);
            defaultSoundImage.setImageResource(R.drawable.ic_music_on_normal);
            volumeSeekBar.setEnabled(true);
            volumeText.setEnabled(true);
            toggleText.setText(R.string.text_on);
            toggleText.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_orange));
        } else {
            toggleImage.setImageResource(R.drawable.btn_music_off);
            circleImage.setImageResource(R.drawable.circle_music_off);
            defaultSoundImage.setImageResource(R.drawable.ic_music_off_normal);
            volumeSeekBar.setEnabled(false);
            volumeText.setEnabled(false);
            toggleText.setText(R.string.text_off);
            toggleText.setTextColor(0xFF888888);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remote_700_music, null);

        pickLayout = rootView.findViewById(R.id.layout_music_pick);
        pickLayout.setOnClickListener(this);
        bodyLayout = rootView.findViewById(R.id.layout_music_body);

        soundLabel = (TextView) rootView.findViewById(R.id.text_sound);

        toggleImage = (ImageView) rootView.findViewById(R.id.toggle_music);
        toggleImage.setOnClickListener(this);
        circleImage = (ImageView) rootView.findViewById(R.id.circle_music);
        toggleText = (TextView) rootView.findViewById(R.id.text_toggle_music);
        defaultSoundImage = (ImageView) rootView.findViewById(R.id.img_sound_default);
        scrollSoundImage = (ImageView) rootView.findViewById(R.id.img_sound_scrole);

        volumeText = (TextView) rootView.findViewById(R.id.text_volume_ctrl_view_dbvalue);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar_tab_volume);

        // Hides a view that belongs to the host activity's layout, not to this fragment.
        getActivity().findViewById(R.id.img_rightmargin).setVisibility(View.GONE);

        View dummySeekBar = rootView.findViewById(R.id.dummy_seekbar_music);
        // Made clickable so that it receives touch events, which TouchInterceptListener handles.
        dummySeekBar.setClickable(true);
        dummySeekBar.setOnTouchListener(new TouchInterceptListener(this));

        // Page 0 starts with the sound icons shown and the toggle pair hidden, and any other page
        // the reverse. These match the two ends of CrossfadeRunnable, which then makes all four
        // visible and blends them by alpha.
        if (AppInfo.getPageNumber(getActivity()) == 0) {
            toggleImage.setVisibility(View.INVISIBLE);
            circleImage.setVisibility(View.INVISIBLE);
        } else {
            defaultSoundImage.setVisibility(View.INVISIBLE);
            scrollSoundImage.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }

    public void postCrossfade(float value) {
        // The step is queued on the handler and runs later, not inside this call.
        handler.post(new CrossfadeRunnable(this, value));
    }

    public void setToggleClickable(boolean clickable) {
        toggleImage.setClickable(clickable);
    }

    /**
     * The volume comes from controller state, but the music visuals follow the argument, which may
     * differ from the stored musicOn.
     */
    public void refreshControls(boolean musicOn) {
        volumeSeekBar.setProgress(remoteController.getState().volume);
        volumeText.setText(String.valueOf(remoteController.getState().volume));
        applyMusicState(musicOn);
    }

    public void onRemoteVolumeChanged(int volume, int min, boolean mute) {
        // Reads the volume from controller state and skips while a drag is in progress, so the
        // user's value is not overwritten mid-gesture.
        if (!tracking) {
            volumeSeekBar.setProgress(remoteController.getState().volume);
            volumeText.setText(String.valueOf(remoteController.getState().volume));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    @TargetApi(11)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_music_pick:
                ((RemoteForB700Slide) getActivity()).viewPager.setCurrentItem(1);
                break;

            case R.id.toggle_music:
                // Turning music on needs no check; only turning it off can be refused.
                if (!remoteController.getState().musicOn) {
                    remoteController.getState().musicOn = true;
                } else {
                    int source;
                    // In demo mode, demo setting 0 uses the stored connected model and any other
                    // value the selected demo model. Outside demo mode the live connected model is
                    // used.
                    if (remoteController.isDemoMode()) {
                        source = SettingsStore.getDemoMode(getActivity()) == 0
                                ? SettingsStore.getConnectedModel(getActivity())
                                : SettingsStore.getSelectedDemoModel(getActivity());
                    } else {
                        source = remoteController.getState().connectedModel;
                    }

                    // For model 9 with the light off (lightOn false), the break leaves
                    // musicOn unchanged and sends nothing. LightPowerDialogListener handles the
                    // outcome.
                    if (source == 9 && !remoteController.getState().lightOn) {
                        // A caution dialog is shown instead of switching off; the break below
                        // skips the visual update and the send.
                        TextView messageView = (TextView) getActivity().getLayoutInflater()
                                .inflate(R.layout.dialog_text, null);
                        messageView.setText(getString(R.string.text_bt_disconnect_bothoff_caution));
                        messageView.setTextColor(getResources().getColorStateList(R.color.active, null));

                        final CustomDialog dialog = new CustomDialog();
                        dialog.setTitle(getString(android.R.string.dialog_alert_title));
                        dialog.setIcon(getResources().getDrawable(R.drawable.ic_dialog_alert, null));
                        dialog.setContentView(messageView);
                        dialog.setPositiveText(getString(R.string.text_ok));
                        dialog.setNegativeText(getString(R.string.text_cancel));

                        dialog.setListener(new LightPowerDialogListener(this, dialog));
                        dialog.showDialog(getActivity());
                        break;
                    }

                    remoteController.getState().musicOn = false;
                }

                // The change is sent with code 1; VolumeSeekListener sends 3 for volume and 2
                // after changing muteSetting.
                applyMusicState(remoteController.getState().musicOn);
                remoteController.onSeekInput(1);
                break;
        }
    }
}
