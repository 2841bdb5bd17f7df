/*
 * Edits the stored alarm volume of the connected device with a slider and up and down buttons. The
 * slider covers 0 to lowerLimit (alarmVolumeMax minus 10), with minVolume as its floor. The ten
 * steps above it are reachable only through the up button and are tracked in currentVolume. The
 * effective volume is currentVolume when it is above lowerLimit, otherwise the slider position.
 * The same rule drives the display, the warning icon and the value saved on pause. A tap on the
 * IntelliAlarm frame opens IntelliAlarm.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;
import androidx.core.content.ContextCompat;
import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.rate.RateLimiter;
import app.rate.SettingsStore;
import app.support.AppInfo;

public class AlarmVolume extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, RefreshListener
{
    private SeekBar seekBar;
    private ImageView volumeDownButton;
    private ImageView volumeUpButton;
    private TextView volumeText;
    private ImageView sliderAlertIcon;
    private FrameLayout intelliAlarmFrame;
    private DtaController deviceSession;
    private BluetoothConnector deviceHelper;
    private int minVolume = 0;
    private int upperLimit = 0;
    private int lowerLimit = 0;
    private int warningLevel = 0;
    /**
     * Equals lowerLimit while the slider governs the volume, and lies between lowerLimit+1 and
     * upperLimit once the up button has stepped past the slider's end.
     */
    private int currentVolume = 0;

    /* Gates clicks on the IntelliAlarm frame. */
    private RateLimiter clickGuard = new RateLimiter();

    @Override
    public void onUpdate()
    {
        if (deviceSession.isDemoMode()) {
            return;
        }
        if (!SettingsStore.isWirelessModel(deviceSession.getState().connectedModel)) {
            if (SettingsStore.getDemoMode(this) != 0) {
                SettingsStore.setDemoMode(this, 0);
            } else {
                return;
            }
        }
        AppInfo.restartApp(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        deviceHelper.scheduleTimeout();
        // Saves the effective volume, using the same rule as updateVolumeText.
        int volume = currentVolume;
        if (volume <= lowerLimit) {
            volume = seekBar.getProgress();
        }
        SettingsStore.setAlarmVolume(getApplicationContext(), deviceSession.getState().connectedAddress, volume);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        deviceHelper.onResume();
        // Limits are recomputed on each resume from the device state. For example, alarmVolumeMax
        // 40 gives lowerLimit 30, warningLevel 15 and a slider maximum of 30.
        minVolume = deviceSession.getState().alarmVolumeMin;
        upperLimit = deviceSession.getState().alarmVolumeMax;
        lowerLimit = upperLimit - 10;
        warningLevel = upperLimit - 25;
        currentVolume = lowerLimit;
        // setMax runs before setProgress so the stored value is clamped against the new maximum,
        // not an old one. Stored 35 puts the slider at 30 and currentVolume at 35, so 35 is shown.
        // Stored 20 puts the slider at 20 and leaves currentVolume at 30, so 20 is shown.
        seekBar.setMax(lowerLimit);
        int volume = SettingsStore.getAlarmVolume(getApplicationContext(), deviceSession.getState().connectedAddress);
        seekBar.setProgress(volume);
        // This check follows setProgress because onProgressChanged resets currentVolume to
        // lowerLimit.
        if (volume > lowerLimit) {
            currentVolume = volume;
        }
        updateVolumeText();
    }

    private void updateVolumeText()
    {
        int volume = currentVolume;
        if (volume <= lowerLimit) {
            volume = seekBar.getProgress();
        }
        volumeText.setText(String.valueOf(volume));
        // Below warningLevel, the normal text color is used. At or above it, the alert icon shows
        // and the text turns white.
        if (volume < warningLevel) {
            sliderAlertIcon.setVisibility(View.INVISIBLE);
            volumeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_main));
        } else {
            sliderAlertIcon.setVisibility(View.VISIBLE);
            volumeText.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        deviceHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.frame_intelliararm:
                if (!clickGuard.tryAcquire()) return;
                startActivity(new Intent(this, IntelliAlarm.class));
                return;
            // Up first moves the slider; once it reaches lowerLimit, it raises currentVolume until
            // it hits upperLimit. With a maximum of 40: slider 29 to 30, then 31, and so on up to
            // 40.
            case R.id.btn_alarm_volume_up:
                if (seekBar.getProgress() < lowerLimit) {
                    seekBar.setProgress(seekBar.getProgress() + 1);
                    return;
                } else if (currentVolume >= upperLimit) {
                    return;
                } else {
                    currentVolume++;
                    updateVolumeText();
                    return;
                }
            case R.id.btn_alarm_volume_down:
                // Down lowers the extended value first; at lowerLimit it moves the slider, and
                // onProgressChanged then keeps the slider at or above minVolume.
                if (currentVolume > lowerLimit) {
                    currentVolume--;
                    updateVolumeText();
                    return;
                } else {
                    seekBar.setProgress(seekBar.getProgress() - 1);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alarm_volume);
        ((TextView)findViewById(R.id.txt_title)).setText(getString(R.string.text_volume));
        seekBar = (SeekBar)findViewById(R.id.seekBar_alarm_volume);
        seekBar.setOnSeekBarChangeListener(this);
        volumeDownButton = (ImageView)findViewById(R.id.btn_alarm_volume_down);
        volumeDownButton.setOnClickListener(this);
        volumeUpButton = (ImageView)findViewById(R.id.btn_alarm_volume_up);
        volumeUpButton.setOnClickListener(this);
        intelliAlarmFrame = (FrameLayout)findViewById(R.id.frame_intelliararm);
        intelliAlarmFrame.setOnClickListener(this);
        volumeText = (TextView)findViewById(R.id.text_alarm_volume);
        sliderAlertIcon = (ImageView)findViewById(R.id.img_intellialarm_slider_alert);
        deviceSession = new DtaController(getApplicationContext());
        deviceHelper = new BluetoothConnector(this, deviceSession);
        deviceHelper.setListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Any slider change, including one made by the buttons, drops out of the extended range.
        currentVolume = lowerLimit;
        // A position below minVolume is pushed back to minVolume, which re-enters this method.
        // That keeps the slider's effective floor at minVolume.
        if (progress < minVolume) {
            seekBar.setProgress(minVolume);
        } else {
            updateVolumeText();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
