/*
 * Edits one stored timer slot for the connected device: the time, the days, light with brightness,
 * and sound with volume and beep. onCreate builds a DtaController and a BluetoothConnector and
 * reads the slot number from the intent. Numbers 5 and up open an off timer with only time and
 * days; lower numbers open an on timer. loadTimerSettings and loadTimer then copy the stored
 * AlarmData into fields and views. Row clicks either toggle a state and call refreshViews, or open
 * a CustomDialog whose listener objects write back into these fields. Save packs the fields into
 * AlarmData, stores it through SettingsStore and finishes the activity.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources.Theme;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.ScrollTimePicker;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.TimeChangeListener;
import app.support.AppInfo;
import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.device.connection.BatteryListener;
import app.remote.light.CustomDialog;
import app.rate.RateLimiter;
import app.rate.SettingsStore;

public class AlarmListB700 extends FragmentActivity implements View.OnClickListener, DialogInterface.OnCancelListener, TimePickerDialog.OnTimeSetListener, TimeChangeListener, BatteryListener, RefreshListener {
    /**
     * Beep flag: 0 is off, 1 is on. onClick flips it and refreshViews shows "off" only for 0.
     */
    private int beepState;
    /**
     * Slot read from the key_timer_target extra with default 1; loadTimerSettings loads this slot.
     * targetId reads the same extra with default 0, so the two differ only when the extra is
     * missing.
     */
    private Integer initialTarget;
    /**
     * Slot number of the timer being edited. Values 1..4 are on timers and 5 and up are off
     * timers, titled targetId - 4, so slot 6 shows as off timer 2. At save, slot n sets bit 1 <<
     * (n - 1) of the status mask for n from 1 to 8.
     */
    private int targetId;

    /**
     * Empty when the constructor builds dayChecked from it, so every dayChecked flag starts false.
     */
    private List actionList = new ArrayList();
    /**
     * Filled by loadTimerSettings; onResume reloads everything only while this is still null.
     */
    AlarmData timerSetting;
    /**
     * Brightness level, shown as "level/max" using timerBrightnessMax from the controller state.
     */
    int brightness;
    private TextView beepStatusText;

    private FrameLayout soundLayout;
    private FrameLayout beepLayout;
    private FrameLayout timeLayout;
    private FrameLayout daysLayout;
    private FrameLayout lightLayout;
    private FrameLayout brightnessLayout;
    private FrameLayout volumeLayout;

    private Button saveButton;
    /**
     * Volume level, shown as "level/max" using timerVolumeMax; its dialog clamps it to
     * timerVolumeMin when it is at or below that minimum.
     */
    int volume;
    /**
     * hour and minute are written only by showTime and loadTimerSettings, so the time picker's
     * onTimeChanged path changes what save stores. hour is kept in 24-hour form.
     */
    private int hour;
    private int minute;
    private TextView daysText;
    private TextView lightStatusText;
    private TextView soundStatusText;
    private TextView timeText;

    /**
     * Day mask for save: Monday to Sunday are bits 1, 2, 4 ... 64, and save also sets bit 128.
     */
    private int weekBits;

    /**
     * Single day bit from the key_timer_target_week extra; updateSingleDayLabel puts it in
     * selectedDays before loadTimer replaces that list.
     */
    private Integer targetWeek;

    /**
     * The constant brightnessState.
     */
    static int brightnessState;
    /**
     * brightnessState and soundState are static, so every instance of this activity shares them
     * and a new one starts with the last values left behind. The toggles switch light between 0
     * and 2 and sound between 0 and 3; off timers force both to 1. refreshViews treats any nonzero
     * value as on.
     */
    static int soundState;
    /**
     * Created each time the time dialog opens; it reports changes through onTimeChanged.
     */
    ScrollTimePicker timePickerView;
    TextView brightnessValueText;
    TextView volumeValueText;
    /**
     * Light flag saved with setSmartTimerLight at save time; true only when brightnessState is 2.
     */
    boolean isOn;

    /**
     * 1 for an on timer, 0 for an off timer. onCreate sets it from targetId before
     * loadTimerSettings branches on it.
     */
    private Integer timerType;
    /**
     * Selected days as the bit values 1..64, not as indexes. loadTimer fills them in
     * Monday-to-Sunday order, and save ORs them into weekBits.
     */
    List selectedDays;
    private TextView timerTitleText;

    /**
     * volumeBackup and brightnessBackup copy the level as each dialog opens, before the clamp to
     * the minimum or the seek bar can change it.
     */
    int volumeBackup;
    int brightnessBackup;
    /**
     * Passed as is into every AlarmData built at save; nothing in this class adds to it.
     */
    private List musicUris = new ArrayList();


    /**
     * Instantiates a new Alarm list b 700.
     */
    public AlarmListB700() {
        this.actionList = new ArrayList();
        this.selectedDays = new ArrayList();
        this.musicUris = new ArrayList();
        this.isOn = false;
        this.weekBits = 0;
        // Default only; onCreate sets timerType from targetId before loadTimerSettings reads it.
        this.timerType = 1;
        this.targetId = 0;
        this.beepState = 0;
        this.volumeBackup = 0;
        this.brightnessBackup = 0;
        // One check flag per weekday, index 0 for Monday to index 6 for Sunday.
        // onDaysListActionClick overwrites all seven before showing the dialog.
        this.dayChecked = new boolean[]{this.actionList.contains(timerType), this.actionList.contains(2), this.actionList.contains(3), this.actionList.contains(4), this.actionList.contains(5), this.actionList.contains(6), this.actionList.contains(7)};
        // Dialog-opening clicks return early when tryAcquire fails.
        this.clickGate = new RateLimiter();
    }

    /**
     * The Device controller.
     */
    DtaController deviceController;
    /**
     * Gets this activity as its listener, so connection refreshes arrive in onUpdate.
     */
    private BluetoothConnector connector;
    private TextView headerTitleText;
    /**
     * The Day checked.
     */
    final boolean[] dayChecked;

    /**
     * Needs the views found in onCreate and timerType already set, since both branches touch
     * saveButton and the value texts.
     */
    private void loadTimerSettings() {
        // Loads the slot named by initialTarget for the connected device address.
        this.timerSetting = SettingsStore.loadSmartTimer(this.getApplicationContext(), deviceController.getState().connectedAddress,  this.initialTarget, false);
        this.hour = this.timerSetting.getHour();
        this.minute = this.timerSetting.getMinute();
        this.timerSetting.getBrightness();
        this.timerSetting.getBeep();
        this.brightness = this.timerSetting.getBrightness();
        this.volume = this.timerSetting.getVolume();
        this.beepState = this.timerSetting.getBeep();
        // Off timer: shows the divider and the save button and forces the light flag off. It
        // leaves the static states at the 1 that onCreate set.
        if (this.timerType == 0) {
            this.findViewById(R.id.img_offtimer_divider).setVisibility(View.VISIBLE);
            this.saveButton.setVisibility(View.VISIBLE);
            this.isOn = false;
        } else {
            this.findViewById(R.id.img_offtimer_divider).setVisibility(View.GONE);
            // For example, brightness 5 with a maximum of 10 shows as 5/10.
            this.brightnessValueText.setText("" + this.brightness + "/" + deviceController.getState().timerBrightnessMax);
            // The stored light and sound states replace the shared static values here, so earlier
            // instances do not leak into an on timer.
            AlarmListB700.brightnessState = this.timerSetting.getLight();
            if (this.beepState == 1) {
                this.beepStatusText.setText(R.string.text_on);
            } else {
                this.beepStatusText.setText(R.string.text_off);
            }

            this.volumeValueText.setText("" + this.volume + "/" + deviceController.getState().timerVolumeMax);
            AlarmListB700.soundState = this.timerSetting.getSound();
            // Only the value 2 counts as light on here, while refreshViews treats any nonzero
            // value as on.
            if (this.timerSetting.getLight() == 2) {
                this.isOn = true;
                this.lightStatusText.setText(this.getString(R.string.text_on));
                this.saveButton.setVisibility(View.VISIBLE);
                this.brightnessLayout.setVisibility(View.VISIBLE);
            } else {
                this.isOn = false;
                this.lightStatusText.setText(this.getString(R.string.text_off));
                this.brightnessLayout.setVisibility(View.GONE);
            }

            // refreshViews runs last, so its rule (save hidden when light and sound are both 0)
            // wins over the save visibility set above.
            this.refreshViews();
        }

        // Runs for both timer types; it also writes hour and minute back into the fields.
        this.showTime(this.hour, this.minute);
    }

    @Override
    public void onUpdate() {
        // Acts only outside demo mode. A wireless model that matches the selected demo model just
        // refreshes the time label when the demo setting is 0. With any other setting, the demo
        // setting is reset to 0 first and then AppInfo.restartApp runs, which any other
        // device also goes straight to.
        if (!this.deviceController.isDemoMode()) {
            if (SettingsStore.isWirelessModel(this.deviceController.getState().connectedModel) && this.deviceController.getState().connectedModel == SettingsStore.getSelectedDemoModel(this)) {
                if (SettingsStore.getDemoMode(this) == 0) {
                    StringBuffer timeText = new StringBuffer();
                    int h = this.hour;
                    boolean amPm = true;
                    // On a 12-hour clock, hours 13..23 show as 1..11 and 0 as 12, and hours 12 and
                    // above get PM.
                    if (!DateFormat.is24HourFormat(this) && this.hour > 12) {
                        h = this.hour - 12;
                    } else if (!DateFormat.is24HourFormat(this) && this.hour == 0) {
                        h = 12;
                    }

                    // Pads the hour to two digits. For example, 15:05 on a 12-hour clock gives h =
                    // 3 and "03:05PM", and 0:30 gives "12:30AM". Hour 12 stays 12 and is PM.
                    if (h < 10) {
                        timeText.append("0");
                    }

                    timeText.append(h);
                    timeText.append(":");
                    if (this.minute < 10) {
                        timeText.append("0");
                    }

                    timeText.append(this.minute);
                    if (!DateFormat.is24HourFormat(this)) {
                        if (this.hour < 12) {
                            amPm = false;
                        }

                        if (amPm) {
                            timeText.append("PM");
                        } else {
                            timeText.append("AM");
                        }
                    }

                    this.timeText.setText(timeText);
                    return;
                }

                // The demo setting is cleared before the restart, so the next start does not take
                // this branch again.
                SettingsStore.setDemoMode(this, 0);
            }

            AppInfo.restartApp(this);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.edit_b700_alarm);
        this.deviceController = new DtaController(getApplicationContext());
        // The activity receives battery changes in onBatteryChanged.
        this.deviceController.setBatteryListener(this);
        this.connector = new BluetoothConnector(this, this.deviceController);
        this.connector.setListener(this);
        this.initialTarget = this.getIntent().getIntExtra("key_timer_target", 1);
        // On a new instance timerSetting is still null here. The else branch then makes 127 (all
        // seven day bits) the default for key_timer_target_week.
        if (this.timerSetting != null) {
            if (this.timerSetting.getDays() == 0) {
                this.targetWeek = this.getIntent().getIntExtra("key_timer_target_week", 1);
            } else {
                this.targetWeek = this.getIntent().getIntExtra("key_timer_target_week", this.weekBits);
            }
        } else {
            this.weekBits = 127;
            this.targetWeek = this.getIntent().getIntExtra("key_timer_target_week", this.weekBits);
        }

        this.headerTitleText = findViewById(R.id.txt_title);
        this.headerTitleText.setText(this.getString(R.string.text_edittimer));
        this.soundLayout = this.findViewById(R.id.layout_edit_timer_sound);
        this.soundLayout.setOnClickListener(this);
        this.beepLayout = this.findViewById(R.id.layout_edit_timer_Beep);
        this.beepLayout.setOnClickListener(this);
        this.volumeLayout = this.findViewById(R.id.layout_edit_timer_volume);
        this.volumeLayout.setOnClickListener(this);
        this.timeLayout = this.findViewById(R.id.layout_edit_timer_time);
        this.timeLayout.setOnClickListener(this);
        this.daysLayout = this.findViewById(R.id.layout_edit_days_target);
        this.daysLayout.setOnClickListener(this);
        this.lightLayout = this.findViewById(R.id.layout_edit_timer_light);
        this.lightLayout.setOnClickListener(this);
        this.brightnessLayout = this.findViewById(R.id.layout_edit_timer_brightness);
        this.brightnessLayout.setOnClickListener(this);

        this.timeText = this.findViewById(R.id.text_edit_timer_time);
        this.daysText = this.findViewById(R.id.text_edit_days_target);
        this.soundStatusText = this.findViewById(R.id.text_edit_timer_sound);
        this.beepStatusText = this.findViewById(R.id.text_edit_timer_beep);
        this.volumeValueText = this.findViewById(R.id.text_edit_timer_volume);
        this.lightStatusText = this.findViewById(R.id.text_edit_timer_light);
        this.timerTitleText = this.findViewById(R.id.text_timer_title);
        this.brightnessValueText = this.findViewById(R.id.text_edit_brightness);
        this.saveButton = this.findViewById(R.id.text_edit_timer_save);
        this.saveButton.setOnClickListener(this);
        // Hidden until loadTimerSettings or refreshViews decides whether the current states may be
        // saved.
        this.saveButton.setVisibility(View.GONE);
        ArrayList actionStrings = new ArrayList();
        Map actionMap = new HashMap();
        // Same extra as initialTarget, but with default 0, so a missing extra gives an on timer
        // titled 0.
        this.targetId = this.getIntent().getIntExtra("key_timer_target", 0);
        // Off timers hide every light and sound row and keep only time, days and save.
        if (this.targetId >= 5) {
            this.soundLayout.setVisibility(View.GONE);
            this.lightLayout.setVisibility(View.GONE);
            this.brightnessLayout.setVisibility(View.GONE);
            this.volumeLayout.setVisibility(View.GONE);
            this.beepLayout.setVisibility(View.GONE);
            this.timerType = 0;
            this.saveButton.setVisibility(View.VISIBLE);
            this.saveButton.setClickable(true);
            // Both shared states are forced to 1 so the off-timer save writes 1 for light and
            // sound.
            AlarmListB700.soundState = 1;
            AlarmListB700.brightnessState = 1;
            this.timerTitleText.setText(this.getString(R.string.text_offtimer) + (this.targetId - 4));
        } else {
            this.timerType = 1;
            this.timerTitleText.setText(this.getString(R.string.text_ontimer) + this.targetId);
        }

        // Order matters: the single-day label and list come first, then the stored settings, then
        // loadTimer. loadTimer replaces selectedDays with the stored days and relabels.
        this.updateSingleDayLabel();
        this.loadTimerSettings();
        this.loadTimer(this.targetId);
    }

    /**
     * Update single day label.
     */
    private void updateSingleDayLabel() {
        // Resets the day list to just the intent's day bit.
        this.selectedDays.clear();
        this.selectedDays.add(this.targetWeek);
        // Only the single bits 1..64 have labels. Any other value, such as the default 127, leaves
        // daysText unchanged, though the value is still added to selectedDays.
        switch (this.targetWeek) {
            case 1:
                this.daysText.setText(R.string.text_every_mon);
                break;
            case 2:
                this.daysText.setText(R.string.text_every_tue);
                break;
            case 4:
                this.daysText.setText(R.string.text_every_wed);
                break;
            case 8:
                this.daysText.setText(R.string.text_every_thu);
                break;
            case 16:
                this.daysText.setText(R.string.text_every_fri);
                break;
            case 32:
                this.daysText.setText(R.string.text_every_sat);
                break;
            case 64:
                this.daysText.setText(R.string.text_every_sun);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.findViewById(android.R.id.content);
    }

    /**
     * On days list action click.
     */
    final void onDaysListActionClick(View view) {
        // The root only gives layout parameters, because the list is inflated with attachToRoot
        // false.
        ViewGroup root = (ViewGroup) view.getRootView();
        String[] days = new String[]{this.getString(R.string.text_every_mon), this.getString(R.string.text_every_tue), this.getString(R.string.text_every_wed), this.getString(R.string.text_every_thu), this.getString(R.string.text_every_fri), this.getString(R.string.text_every_sat), this.getString(R.string.text_every_sun)};
        // Index i checks bit 1 << i. For example, selectedDays [1, 16] checks Monday (index 0) and
        // Friday (index 4).
        boolean[] checkAry = new boolean[]{this.selectedDays.contains(1), this.selectedDays.contains(2), this.selectedDays.contains(4), this.selectedDays.contains(8), this.selectedDays.contains(16), this.selectedDays.contains(32), this.selectedDays.contains(64)};
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.checkedtext_multi, days);
        final ListView listview = (ListView) LayoutInflater.from(this.getBaseContext()).inflate(R.layout.dialog_listview, root, false);
        listview.setItemsCanFocus(false);
        // Several days can be checked.
        listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listview.setSelector(R.drawable.btn_cell_center_flat);
        listview.setBackgroundResource(R.color.back);
        listview.setAdapter(adapter);

        // Sets each list row and its dayChecked mirror to the same flag, so both start in step.
        for (int listItem = 0; listItem < days.length; ++listItem) {
            listview.setItemChecked(listItem, checkAry[listItem]);
            this.dayChecked[listItem] = checkAry[listItem];
        }

        final CustomDialog dialog = new CustomDialog();

        // The item listener gets the same checkAry array the loop used, so both see the same
        // starting state.
        listview.setOnItemClickListener(new DayCheckListener(this, listview, checkAry));
        dialog.setTitle(this.getString(R.string.text_days));
        dialog.setContentView(listview);
        dialog.setPositiveText(this.getString(R.string.text_ok));
        dialog.setNegativeText(this.getString(R.string.text_cancel));
        dialog.setListener(new DayFlagsDialogListener(this, dialog));
        dialog.showDialog(this);
    }

    @Override
    public void onClick(View view) {
        int id;
        // Three paths: the days row opens a rate-limited dialog, save packs and stores the timer,
        // and every other id goes to the switch.
        if ((id = view.getId()) != R.id.layout_edit_days_target) {
            if (id != R.id.text_edit_timer_save) {
                switch (id) {
                    case R.id.layout_edit_timer_Beep:
                        // Any beep value other than 0 turns to 0.
                        if (this.beepState == 0) {
                            this.beepState = 1;
                        } else {
                            this.beepState = 0;
                        }
                        break;
                    case R.id.layout_edit_timer_brightness:
                        if (!this.clickGate.tryAcquire()) {
                            return;
                        }

                        final ViewGroup group = (ViewGroup) view.getRootView();
                        View brightnessLayout = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.timer_brithtness, group, false);
                        final SeekBar brightnessSeekBar = brightnessLayout.findViewById(R.id.seekBar_alarm_brightness);
                        final TextView brightnessValueText = brightnessLayout.findViewById(R.id.text_alarm_brightness);
                        this.brightnessBackup = this.brightness;
                        // The seek bar runs 0..max-1 and progress is the level minus 1. For
                        // example, brightness 7 with a maximum of 10 sets progress 6 of 9.
                        brightnessSeekBar.setMax(this.deviceController.getState().timerBrightnessMax - 1);
                        // A level at or below the minimum resets to the minimum and progress 0,
                        // and this writes to the brightness field before the dialog appears.
                        if (this.brightness > this.deviceController.getState().timerBrightnessMin) {
                            brightnessSeekBar.setProgress(this.brightness - 1);
                            brightnessValueText.setText("" + this.brightness);
                        } else {
                            brightnessSeekBar.setProgress(0);
                            brightnessValueText.setText("" + this.deviceController.getState().timerBrightnessMin);
                            this.brightness = this.deviceController.getState().timerBrightnessMin;
                        }

                        final CustomDialog brightnessDialog = new CustomDialog();
                        // The seek listener gets the dialog's own text view, not the activity's
                        // brightnessValueText, which the local name hides here.
                        brightnessSeekBar.setOnSeekBarChangeListener(new AlarmBrightnessSeekListener(this,brightnessValueText));
                        brightnessDialog.setTitle(this.getString(R.string.text_brightness));
                        brightnessDialog.setContentView(brightnessLayout);
                        brightnessDialog.setPositiveText(this.getString(R.string.text_ok));
                        brightnessDialog.setNegativeText(this.getString(R.string.text_cancel));
                        brightnessDialog.setListener(new AlarmBrightnessDialogListener(this,brightnessDialog));
                        brightnessDialog.showDialog(this);
                        // Dialog cases return without refreshViews, so the row text waits for the
                        // dialog listeners.
                        return;
                    case R.id.layout_edit_timer_light:
                        // Any nonzero light value, including the off-timer 1, turns to 0.
                        if (AlarmListB700.brightnessState == 0) {
                            AlarmListB700.brightnessState = 2;
                        } else {
                            AlarmListB700.brightnessState = 0;
                        }
                        break;
                    case R.id.layout_edit_timer_sound:
                        // Any sound value other than 3, including the off-timer 1, becomes 3.
                        if (AlarmListB700.soundState == 3) {
                            AlarmListB700.soundState = 0;
                        } else {
                            AlarmListB700.soundState = 3;
                        }
                        break;
                    case R.id.layout_edit_timer_time:
                        if (!this.clickGate.tryAcquire()) {
                            return;
                        }

                        // The Bundle only carries the stored hour and minute into startDateHour
                        // and startDateMinute.
                        Bundle startDate = new Bundle();
                        startDate.putInt("key_alarm_hour", this.hour);
                        startDate.putInt("key_alarm_minute", this.minute);
                        Calendar calendar = Calendar.getInstance();
                        // The current time is read but not used. The picker
                        // itself starts at the stored hour and minute, not at the current time.
                        int theHour = calendar.get(Calendar.HOUR_OF_DAY);
                        int theMinute = calendar.get(Calendar.MINUTE);
                        int startDateHour = startDate.getInt("key_alarm_hour");
                        int startDateMinute = startDate.getInt("key_alarm_minute");
                        // Passing this as the listener makes each picker change call
                        // onTimeChanged, which updates hour and minute at once.
                        this.timePickerView = new ScrollTimePicker(this.getApplicationContext(), this, startDateHour, startDateMinute, DateFormat.is24HourFormat(this));
                        final View timePickerLayout = this.timePickerView.createView(this.getApplicationContext(), this, startDateHour, startDateMinute, DateFormat.is24HourFormat(this),true);
                        final CustomDialog saveTimeDialog = new CustomDialog();

                        saveTimeDialog.setTitle(this.getString(R.string.text_time));
                        saveTimeDialog.setContentView(timePickerLayout);
                        saveTimeDialog.setPositiveText(this.getString(R.string.text_ok));
                        saveTimeDialog.setNegativeText(this.getString(R.string.text_cancel));
                        saveTimeDialog.setListener(new AlarmRefreshDialogListener(this));
                        saveTimeDialog.showDialog(this);
                        return;
                    case R.id.layout_edit_timer_volume:
                        if (!this.clickGate.tryAcquire()) {
                            return;
                        }

                        final ViewGroup group1 = (ViewGroup)view.getRootView();
                        View musicLayout = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.timer_music_volume, group1, false);
                        final SeekBar volumeSeekBar = musicLayout.findViewById(R.id.seekbar_alarm_volume);
                        final TextView volumeTextView = musicLayout.findViewById(R.id.text_alarm_volume_id);
                        // Same mapping as brightness: range 0..max-1, progress is the volume minus
                        // 1.
                        volumeSeekBar.setMax(this.deviceController.getState().timerVolumeMax - 1);
                        this.volumeBackup = this.volume;
                        if (this.volume > this.deviceController.getState().timerVolumeMin) {
                            volumeSeekBar.setProgress(this.volume - 1);
                            volumeTextView.setText("" + this.volume);
                        } else {
                            volumeSeekBar.setProgress(0);
                            volumeTextView.setText("" + this.deviceController.getState().timerVolumeMin);
                            this.volume = this.deviceController.getState().timerVolumeMin;
                        }

                        final CustomDialog volumeDialog = new CustomDialog();
                        volumeSeekBar.setOnSeekBarChangeListener(new AlarmSeekListener(this,volumeTextView));
                        volumeDialog.setTitle(this.getString(R.string.text_volume));
                        volumeDialog.setContentView(musicLayout);
                        volumeDialog.setPositiveText(this.getString(R.string.text_ok));
                        volumeDialog.setNegativeText(this.getString(R.string.text_cancel));
                        volumeDialog.setListener(new AlarmVolumeDialogListener(this,volumeDialog));
                        volumeDialog.showDialog(this);
                        return;
                    default:
                        return;
                }

                // Shared by the three toggle cases, so the rows and save button follow the new
                // state.
                this.refreshViews();
            } else if (this.selectedDays.size() > 0) {
                this.weekBits = 0;
                // ORs each selected day bit. For example, [1, 4, 16] gives 21, and the 128 bit
                // below makes it 149.
                if (this.selectedDays.contains(1)) {
                    this.weekBits |= 1;
                }

                if (this.selectedDays.contains(2)) {
                    this.weekBits |= 2;
                }

                if (this.selectedDays.contains(4)) {
                    this.weekBits |= 4;
                }

                if (this.selectedDays.contains(8)) {
                    this.weekBits |= 8;
                }

                if (this.selectedDays.contains(16)) {
                    this.weekBits |= 16;
                }

                if (this.selectedDays.contains(32)) {
                    this.weekBits |= 32;
                }

                if (this.selectedDays.contains(64)) {
                    this.weekBits |= 64;
                }

                this.weekBits |= 128;
                AlarmData alarmSetting = new AlarmData(this.targetId, this.timerType, this.weekBits, this.hour, this.minute, AlarmListB700.brightnessState, this.brightness, AlarmListB700.soundState, this.musicUris, this.volume, this.beepState);
                // each timer slot owns one bit of the stored status mask
                int timerStatus = SettingsStore.getSmartTimerOneStatus(this.getApplicationContext(), this.deviceController.getState().connectedAddress);
                // Only OR is applied, so bits already in the stored mask stay set. Slot 1 sets its
                // bit whenever targetId is 1; slots 2..8 set theirs only when the new setting's
                // isSlotN() is false. For example, stored 5 with slot 2 and isSlot2 false gives 7.
                if (this.targetId == 1 || this.targetId == 1 && !alarmSetting.isSlot1()) {
                    timerStatus |= 1;
                } else if (this.targetId == 2 && !alarmSetting.isSlot2()) {
                    timerStatus |= 2;
                } else if (this.targetId == 3 && !alarmSetting.isSlot3()) {
                    timerStatus |= 4;
                } else if (this.targetId == 4 && !alarmSetting.isSlot4()) {
                    timerStatus |= 8;
                } else if (this.targetId == 5 && !alarmSetting.isSlot5()) {
                    timerStatus |= 16;
                } else if (this.targetId == 6 && !alarmSetting.isSlot6()) {
                    timerStatus |= 32;
                } else if (this.targetId == 7 && !alarmSetting.isSlot7()) {
                    timerStatus |= 64;
                } else if (this.targetId == 8 && !alarmSetting.isSlot8()) {
                    timerStatus |= 128;
                }

                alarmSetting.setStatus(timerStatus);
                // The mask is stored per connected device address, next to the timer itself.
                SettingsStore.setSmartTimerOneStatus(this.getApplicationContext(), this.deviceController.getState().connectedAddress, timerStatus);
                StringBuffer tempstring = new StringBuffer();
                tempstring.append("targetID:" + this.targetId + " timerType:" + this.timerType);
                tempstring.append(" targetWeek:" + this.weekBits + " Hour:" + this.hour + " Minute:" + this.minute);
                tempstring.append(" brightnessState:" + AlarmListB700.brightnessState + " brightness:" + this.brightness);
                tempstring.append(" soundOn_Off:" + AlarmListB700.soundState + " musicUri:" + this.musicUris);
                tempstring.append(" volume:" + this.volume + " timerState:" + alarmSetting.getStatus() + " beep:" + this.beepState);
                // Stored under the connected address using the same store loadSmartTimer reads.
                SettingsStore.saveSmartTimer(this.getApplicationContext(), this.deviceController.getState().connectedAddress, alarmSetting, false);
                // A separate instance with the same fields and status is saved again the same
                // way; the device gets it on the next sync (SyncTimer).
                AlarmData sentSetting = new AlarmData(this.targetId, this.timerType, this.weekBits, this.hour, this.minute, AlarmListB700.brightnessState, this.brightness, AlarmListB700.soundState, this.musicUris, this.volume, this.beepState);
                sentSetting.setStatus(timerStatus);
                SettingsStore.saveSmartTimer(this.getApplicationContext(), this.deviceController.getState().connectedAddress, sentSetting, false);
                // The off-timer value 1 changes neither case, so isOn keeps the false that
                // loadTimerSettings set.
                if (AlarmListB700.brightnessState == 2) {
                    this.isOn = true;
                } else if (AlarmListB700.brightnessState == 0) {
                    this.isOn = false;
                }

                SettingsStore.setSmartTimerLight(this.getApplicationContext(), this.deviceController.getState().connectedAddress, this.targetId, this.isOn);
                this.actionList.size();
                // Closes the editor only after everything has been written.
                this.finish();
            }
        } else {
            if (!this.clickGate.tryAcquire()) {
                return;
            }

            this.onDaysListActionClick(view);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The connector is told about every pause and resume of this screen.
        this.connector.scheduleTimeout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.connector.onResume();
        // Reloads only while timerSetting is still null; once loadTimerSettings has stored one,
        // resuming keeps the values being edited.
        if (this.timerSetting == null) {
            this.updateSingleDayLabel();
            this.loadTimerSettings();
            this.loadTimer(this.targetId);
        }

    }

    private void loadTimer(int target) {
        // Decodes day bits 1..64 in week order, so selectedDays stays sorted Monday to Sunday.
        // Bit 128 and above are ignored, so days 149 gives Mon, Wed and Fri.
        AlarmData fooAlarmSetting = SettingsStore.loadSmartTimer(this, this.deviceController.getState().connectedAddress, target, false);
        this.showTime(fooAlarmSetting.getHour(), fooAlarmSetting.getMinute());
        int day = fooAlarmSetting.getDays();
        this.selectedDays.clear();
        if ((day & 1) > 0) {
            this.selectedDays.add(1);
        }

        if ((day & 2) > 0) {
            this.selectedDays.add(2);
        }

        if ((day & 4) > 0) {
            this.selectedDays.add(4);
        }

        if ((day & 8) > 0) {
            this.selectedDays.add(8);
        }

        if ((day & 16) > 0) {
            this.selectedDays.add(16);
        }

        if ((day & 32) > 0) {
            this.selectedDays.add(32);
        }

        if ((day & 64) > 0) {
            this.selectedDays.add(64);
        }

        // In demo mode with demo setting 0 the save button stays hidden, whatever the day list
        // holds.
        if (this.deviceController.isDemoMode() && SettingsStore.getDemoMode(this.getApplicationContext()) == 0) {
            this.saveButton.setVisibility(View.GONE);
        }

        // Runs after selectedDays is rebuilt from the stored mask, replacing the single-day label
        // from onCreate.
        this.updateDaysLabel();
    }

    final void updateDaysLabel() {
        // One day shows its "every" label; a value outside 1..64 returns with the label unchanged.
        if (this.selectedDays.size() == 1) {
            switch ((Integer) this.selectedDays.get(0)) {
                case 1:
                    this.daysText.setText(R.string.text_every_mon);
                    return;
                case 2:
                    this.daysText.setText(R.string.text_every_tue);
                    return;
                case 4:
                    this.daysText.setText(R.string.text_every_wed);
                    return;
                case 8:
                    this.daysText.setText(R.string.text_every_thu);
                    return;
                case 16:
                    this.daysText.setText(R.string.text_every_fri);
                    return;
                case 32:
                    this.daysText.setText(R.string.text_every_sat);
                    return;
                case 64:
                    this.daysText.setText(R.string.text_every_sun);
                    return;
                default:
                    return;
            }
        } else if (this.selectedDays.size() == 7) {
            this.daysText.setText(R.string.text_every_day);
        } else {
            // Other counts list short day names in list order, each followed by a space, including
            // the last. An empty list gives an empty label.
            StringBuffer tempstring = new StringBuffer();

            for (int i = 0; i < this.selectedDays.size(); ++i) {
                if ((Integer) this.selectedDays.get(i) == 1) {
                    tempstring.append(this.getString(R.string.text_alarm_mon));
                    tempstring.append(" ");
                }

                if ((Integer) this.selectedDays.get(i) == 2) {
                    tempstring.append(this.getString(R.string.text_alarm_tue));
                    tempstring.append(" ");
                }

                if ((Integer) this.selectedDays.get(i) == 4) {
                    tempstring.append(this.getString(R.string.text_alarm_wed));
                    tempstring.append(" ");
                }

                if ((Integer) this.selectedDays.get(i) == 8) {
                    tempstring.append(this.getString(R.string.text_alarm_thu));
                    tempstring.append(" ");
                }

                if ((Integer) this.selectedDays.get(i) == 16) {
                    tempstring.append(this.getString(R.string.text_alarm_fri));
                    tempstring.append(" ");
                }

                if ((Integer) this.selectedDays.get(i) == 32) {
                    tempstring.append(this.getString(R.string.text_alarm_sat));
                    tempstring.append(" ");
                }

                if ((Integer) this.selectedDays.get(i) == 64) {
                    tempstring.append(this.getString(R.string.text_alarm_sun));
                    tempstring.append(" ");
                }
            }

            this.daysText.setText(tempstring);
        }

    }

    final void refreshViews() {
        // Any nonzero light state shows the brightness row and marks light on.
        if (AlarmListB700.brightnessState != 0) {
            this.brightnessLayout.setVisibility(View.VISIBLE);
            this.lightStatusText.setText(this.getString(R.string.text_on));
        } else if (AlarmListB700.brightnessState == 0) {
            this.brightnessLayout.setVisibility(View.GONE);
            this.lightStatusText.setText(this.getString(R.string.text_off));
        }

        if (AlarmListB700.soundState != 0) {
            if (!this.deviceController.isDemoMode() || SettingsStore.getDemoMode(this) == 0) {
                int model = this.deviceController.getState().connectedModel;
            }

            // The beep row is hidden in both sound branches; volume shows only when sound is on.
            this.beepLayout.setVisibility(View.GONE);
            this.volumeLayout.setVisibility(View.VISIBLE);
            this.soundStatusText.setText(this.getString(R.string.text_on));
        } else {
            this.beepLayout.setVisibility(View.GONE);
            this.volumeLayout.setVisibility(View.GONE);
            this.soundStatusText.setText(this.getString(R.string.text_off));
        }

        if (this.beepState == 0) {
            this.beepStatusText.setText(this.getString(R.string.text_off));
        } else {
            this.beepStatusText.setText(this.getString(R.string.text_on));
        }

        // With light and sound both off, both labels turn red and save is hidden, so such a timer
        // cannot be saved from here.
        if (AlarmListB700.brightnessState == 0 && AlarmListB700.soundState == 0) {
            this.lightStatusText.setTextColor(this.getResources().getColorStateList(R.color.text_red, (Theme)null));
            this.soundStatusText.setTextColor(this.getResources().getColorStateList(R.color.text_red, (Theme)null));
            this.saveButton.setVisibility(View.GONE);
        } else {
            this.lightStatusText.setTextColor(this.getResources().getColorStateList(R.color.gray_170, (Theme)null));
            this.soundStatusText.setTextColor(this.getResources().getColorStateList(R.color.gray_170, (Theme)null));
            this.saveButton.setVisibility(View.VISIBLE);
        }

        // Checked last so demo mode with setting 0 hides save even when the rule above showed it.
        if (this.deviceController.isDemoMode() && SettingsStore.getDemoMode(this.getApplicationContext()) == 0) {
            this.saveButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    }

    /**
     * Picker changes go straight to the fields and label; no confirm step is needed to change hour
     * and minute.
     */
    @Override
    public void onTimeChanged(int hourOfDay, int minutes) {
        this.showTime(hourOfDay, minutes);
    }

    /**
     * Stores the raw 24-hour values first and only converts the local h for display. AM or PM
     * comes from this.hour, so 12 gives "12:xxPM" and 0 gives "12:xxAM".
     */
    public void showTime(int h, int m) {
        this.hour = h;
        this.minute = m;
        StringBuffer tempstring = new StringBuffer();
        if (!DateFormat.is24HourFormat(this)) {
            if (h > 12) {
                h -= 12;
            } else if (h == 0) {
                h = 12;
            }
        }

        if (h < 10) {
            tempstring.append("0");
        }

        tempstring.append(h);
        tempstring.append(":");
        if (m < 10) {
            tempstring.append("0");
        }

        tempstring.append(m);
        if (!DateFormat.is24HourFormat(this)) {
            if (this.hour >= 12) {
                tempstring.append("PM");
            } else {
                tempstring.append("AM");
            }
        }

        this.timeText.setText(tempstring);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onBatteryChanged() {
        // The battery alert shows only when not charging, the battery level is 1 and the alert is
        // enabled in settings.
        if (!this.deviceController.getState().charging &&
                this.deviceController.getState().batteryLevel == 1 &&
                SettingsStore.isBatteryAlertEnabled(this.getApplicationContext())) {
            // The alert is shown for the connected model from the controller state.
            SettingsStore.showBatteryAlert(this, this.deviceController.getState().connectedModel);
        }

    }

    /**
     * Assigned in the constructor; it gates the days, time, brightness and volume dialogs.
     */
    private RateLimiter clickGate;
}
