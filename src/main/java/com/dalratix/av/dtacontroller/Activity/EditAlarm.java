/*
 * Lets the user edit one alarm of the connected device. onCreate reads the target day from the
 * launching intent, copies that day's stored alarm into plain fields, and draws each row from
 * those fields. Tapping a row opens a dialog, the number keypad or a scroll time picker; the
 * results come back through onActivityResult, onTimeChanged and the dialog listener objects, which
 * change the fields and redraw through updateTypeViews, updatePlaytypeViews, updateTimeText or
 * updateTargetText. Saving writes one alarm record per entry in selectedDays under the connected
 * device's address and closes the screen. The BluetoothConnector helper is passed pause, resume
 * and non-keypad activity results.
 */
package com.dalratix.av.dtacontroller.Activity;

import alarm.list.AlarmItem;
import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.rate.RateLimiter;
import app.rate.SettingsStore;
import app.remote.light.CustomDialog;
import app.support.AppInfo;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.ScrollTimePicker;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.TimeChangeListener;
import com.dalratix.av.dtacontroller.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One onClick serves every tappable row and the save button, and it branches on the view id.
 * onTimeChanged receives a new hour and minute, and onUpdate is the RefreshListener callback.
 */
public class EditAlarm extends FragmentActivity implements View.OnClickListener, RefreshListener, TimeChangeListener {

    /**
     * Source of the device state read throughout: connectedModel for limits and demo checks,
     * connectedAddress as the storage key, and the boolean flags that decide which sources the
     * source dialog lists.
     */
    private DtaController alarmRepositoryController;
    /**
     * Loaded from getDisplayHour and passed unchanged into every saved AlarmItem constructor;
     * nothing on this screen edits it.
     */
    private int alarmOption;
    private FrameLayout playtypeLayout;
    private FrameLayout playtypeNumberLayout;
    private TextView playtypeText;
    private TextView playtypeTitleText;
    private TextView playtypeNumberText;
    private Button saveButton;
    private FrameLayout sourceLayout;
    private TextView sourceText;
    private FrameLayout typeLayout;
    private TextView typeText;
    /**
     * Play mode for the USB source (sourceType 3), read by updatePlaytypeViews as 0 resume, 1
     * preset, 2 song or 3 folder, and stored through setSoundType.
     */
    int usbFolderIndex;
    /**
     * Low byte of the USB folder number; the shown number is usbFolderHigh * 256 + usbFolderLow.
     * Stored through setFlash.
     */
    private int usbFolderLow;
    /**
     * Number for the FM source (sourceType 4), filled from the keypad and stored through setSound.
     */
    private int fmFrequency;
    /**
     * Day number from the intent extra, defaulting to 1; values 1 to 7 pick the Monday-to-Sunday
     * label and 0 hides the day row.
     */
    private int target;
    /**
     * Raw list of Integer day numbers. The save branch writes one record per entry, and
     * updateTargetText builds the day label from it.
     */
    List selectedDays = new ArrayList();
    private TextView targetText;
    private FrameLayout targetLayout;
    private FrameLayout timeLayout;
    private TextView timeText;
    /**
     * Hour in 24-hour form (0 to 23); updateTimeText converts it only for display.
     */
    private int hour;
    private int minute;

    /**
     * Number for the CD source (sourceType 2), filled from the keypad and stored through
     * setSnooze.
     */
    private int cdTrackIndex;
    /**
     * Alarm type, 0 beep only, 1 source, 2 source plus beep, matching the three entries of the
     * type dialog by position; stored as the source flag.
     */
    int beepType;
    /**
     * Selected source: 0 none, 1 dock, 2 CD, 3 USB, 4 FM, 5 AM, 6 DAB, as labelled in
     * updatePlaytypeViews.
     */
    int sourceType;
    /**
     * Rebuilt each time the time dialog is opened, starting from the current hour and minute.
     */
    ScrollTimePicker timePicker;
    private BluetoothConnector lifecycleHelper;
    /**
     * High byte of the USB folder number, set from keypad input as input / 256; for example, 300
     * gives 1. Stored through setVibration.
     */
    private int usbFolderHigh;
    /**
     * FM play mode, stored through setLight; any non-zero value ticks the second entry of the
     * playtype dialog.
     */
    int fmPreset;
    /**
     * AM play mode, loaded with getDayMask and saved with setDayMask, so it travels in the
     * record's day-mask slot.
     */
    int amPreset;
    private int amFrequency;
    /**
     * CD play mode, loaded with getRepeat and saved with setRepeat.
     */
    int cdSongIndex;
    /**
     * DAB play mode, stored through setSleep; its number, dabFrequency, goes through setDimmer.
     */
    int dabPreset;
    private int dabFrequency;

    /**
     * The record loaded for target in onCreate; it is read only there, and saving builds new
     * AlarmItem objects rather than changing this one.
     */
    private AlarmItem alarmSetting;
    private TextView titleText;

    /**
     * Checked first in onClick; when tryAcquire fails the tap is dropped before any branch runs.
     */
    private RateLimiter clickGuard = new RateLimiter();
    /**
     * This is built during construction, while selectedDays is still the empty new list, so all
     * seven entries start false. Each opening of the day dialog resets it to the current days.
     */
    final boolean[] dayChecked = {
            selectedDays.contains(1),
            selectedDays.contains(2),
            selectedDays.contains(3),
            selectedDays.contains(4),
            selectedDays.contains(5),
            selectedDays.contains(6),
            selectedDays.contains(7)
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The no-title feature must be requested before setContentView,
        // otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.edit_alarm);
        // Without the extra the screen edits day 1.
        target = getIntent().getIntExtra("key_alarm_target", 1);
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText(getString(R.string.text_edit_alarm));
        targetLayout = (FrameLayout) findViewById(R.id.layout_edit_alarm_target);
        targetLayout.setOnClickListener(this);
        typeLayout = (FrameLayout) findViewById(R.id.layout_edit_alarm_type);
        typeLayout.setOnClickListener(this);
        sourceLayout = (FrameLayout) findViewById(R.id.layout_edit_alarm_source);
        sourceLayout.setOnClickListener(this);
        playtypeLayout = (FrameLayout) findViewById(R.id.layout_edit_alarm_playtype);
        playtypeLayout.setOnClickListener(this);
        playtypeNumberLayout = (FrameLayout) findViewById(R.id.layout_edit_alarm_playtype_number);
        playtypeNumberLayout.setOnClickListener(this);
        timeLayout = (FrameLayout) findViewById(R.id.layout_edit_alarm_time);
        timeLayout.setOnClickListener(this);

        targetText = (TextView) findViewById(R.id.text_edit_alarm_target);
        typeText = (TextView) findViewById(R.id.text_edit_alarm_type);
        sourceText = (TextView) findViewById(R.id.text_edit_alarm_source);
        playtypeText = (TextView) findViewById(R.id.text_edit_alarm_playtype);
        playtypeTitleText = (TextView) findViewById(R.id.text_edit_alarm_playtype_title);
        playtypeNumberText = (TextView) findViewById(R.id.text_edit_alarm_playtype_number);
        timeText = (TextView) findViewById(R.id.text_edit_alarm_time);


        saveButton = (Button) findViewById(R.id.text_edit_save);
        saveButton.setOnClickListener(this);


        // Built from the application context, so the controller is not tied to this activity
        // instance.
        alarmRepositoryController = new DtaController(getApplicationContext());

        // The helper gets both the activity and the controller and is registered with this
        // activity as its listener; onPause, onResume and onActivityResult forward to it.
        lifecycleHelper = new BluetoothConnector(this, alarmRepositoryController);
        lifecycleHelper.setListener(this);

        // The day list starts as just the edited day, so a plain save writes a single record. With
        // target 0 the day row is hidden, the list stays [0], and save writes one record for day
        // 0.
        selectedDays.clear();

        selectedDays.add(target);
        // A target outside 0 to 7 matches no case, so the day row keeps its layout visibility and
        // text.
        switch (target) {
            case 0:
                targetLayout.setVisibility(8);
                break;
            case 1:
                targetLayout.setVisibility(0);
                targetText.setText(R.string.text_every_mon);
                break;
            case 2:
                targetLayout.setVisibility(0);
                targetText.setText(R.string.text_every_tue);
                break;
            case 3:
                targetLayout.setVisibility(0);
                targetText.setText(R.string.text_every_wed);
                break;
            case 4:
                targetLayout.setVisibility(0);
                targetText.setText(R.string.text_every_thu);
                break;
            case 5:
                targetLayout.setVisibility(0);
                targetText.setText(R.string.text_every_fri);
                break;
            case 6:
                targetLayout.setVisibility(0);
                targetText.setText(R.string.text_every_sat);
                break;
            case 7:
                targetLayout.setVisibility(0);
                targetText.setText(R.string.text_every_sun);
                break;
        }

        int selectedModelId;

        // In demo mode the chosen demo model replaces the connected one
        if (!alarmRepositoryController.isDemoMode() || SettingsStore.getDemoMode(getApplicationContext()) == 0) {
            // Both the controller and the stored setting must report demo mode for the demo model
            // to be used; otherwise the connected model decides the rows.
            selectedModelId = alarmRepositoryController.getState().connectedModel;
        } else {
            selectedModelId = SettingsStore.getSelectedDemoModel(getApplicationContext());
        }

        // Stored alarms are keyed by the connected device address plus the day number.
        alarmSetting = SettingsStore.loadAlarm(getApplicationContext(), alarmRepositoryController.getState().connectedAddress, target);

        // Uses the same demo condition as above, so sanitizeSource sees the demo model id before
        // the values are copied out.
        if (alarmRepositoryController.isDemoMode() && SettingsStore.getDemoMode(getApplicationContext()) != 0) {
            AlarmItem alarmItem = alarmSetting;
            getApplicationContext();
            alarmItem.sanitizeSource(selectedModelId);
        }
        // Each field here is read from an AlarmItem getter, and the save branch of onClick writes
        // it back with the matching setter. Changing one side without the other moves a value into
        // another slot of the record.
        hour = alarmSetting.getHour();
        minute = alarmSetting.getMinute();
        alarmOption = alarmSetting.getDisplayHour();
        sourceType = alarmSetting.getSourceType();
        beepType = alarmSetting.getSourceFlag();
        cdSongIndex = alarmSetting.getRepeat();
        cdTrackIndex = alarmSetting.getSnooze();
        usbFolderIndex = alarmSetting.getSoundType();
        usbFolderHigh = alarmSetting.getVibration();
        usbFolderLow = alarmSetting.getFlash();
        fmPreset = alarmSetting.getLight();
        fmFrequency = alarmSetting.getSound();
        amPreset = alarmSetting.getDayMask();
        amFrequency = alarmSetting.getVolumeLevel();
        dabPreset = alarmSetting.getSleep();
        dabFrequency = alarmSetting.getDimmer();
        // When the model is not in category one the type row is hidden, but beepType keeps its
        // loaded value and still controls the source rows.
        if (SettingsStore.isCategoryOne(selectedModelId)) {
            typeLayout.setVisibility(0);
        } else {
            typeLayout.setVisibility(8);
        }


        // The rows are drawn from the fields copied above, so these calls must come after them.
        updateTimeText();
        updateTypeViews();
        updatePlaytypeViews();

    }

    /**
     * Shows or hides the rows that follow from beepType and sets the type label. Type 0 hides
     * source, playtype and number rows. Types 1 and 2 show the source row and leave
     * updatePlaytypeViews to decide the playtype rows. Any other value leaves every view
     * unchanged.
     */
    final void updateTypeViews() {
        switch (beepType) {
            case 0:
                sourceLayout.setVisibility(8);
                playtypeLayout.setVisibility(8);
                playtypeNumberLayout.setVisibility(8);

                typeText.setText(R.string.text_common_beep);
                break;
            case 1:
                sourceLayout.setVisibility(0);
                typeText.setText(R.string.text_common_source);
                break;
            case 2:
                sourceLayout.setVisibility(0);
                typeText.setText(getString(R.string.text_common_source) + " + " + getString(R.string.text_common_beep));
                break;
            default:
        }
        // Runs for every type. For type 0 it returns at once, so the three rows stay hidden.
        updatePlaytypeViews();
    }

    /**
     * Picks the play mode and number that belong to the current source, then sets the source label
     * and the playtype and number rows from them. It does nothing while beepType is 0, so those
     * rows stay as updateTypeViews left them.
     */
    final void updatePlaytypeViews() {
        // Source and playtype views only apply to alarms that use a source
        if (beepType == 0) {
            return;
        }
        // Defaults cover sources 0 and any unknown value: the source text becomes empty and
        // playMode 0 selects the resume labels with the number row hidden.
        String gonText = "";
        int playMode = 0;
        int number = 0;
        int numberLow = 0;
        switch (sourceType) {
            case 0:
                // Source 0 hides the source row, but the resume labels below are still written.
                sourceLayout.setVisibility(8);
                break;
            case 1:
                sourceLayout.setVisibility(0);
                // The dock has no playtype choice; playMode stays 0, so the number row is hidden
                // too.
                playtypeLayout.setVisibility(8);
                gonText = getString(R.string.text_ipod_dock);
                break;
            case 2:
                playMode = cdSongIndex;
                number = cdTrackIndex;
                sourceLayout.setVisibility(0);
                playtypeLayout.setVisibility(0);
                gonText = getString(R.string.text_cd);
                break;
            case 3:
                playMode = usbFolderIndex;
                number = usbFolderHigh;
                // Only USB has a low part; for every other source numberLow stays 0 and the folder
                // formula is not reached unless their mode is 3.
                numberLow = usbFolderLow;
                sourceLayout.setVisibility(0);
                playtypeLayout.setVisibility(0);
                gonText = getString(R.string.text_usb);
                break;
            case 4:
                playMode = fmPreset;
                number = fmFrequency;
                sourceLayout.setVisibility(0);
                playtypeLayout.setVisibility(0);
                gonText = getString(R.string.text_fm);
                break;
            case 5:
                playMode = amPreset;
                number = amFrequency;
                sourceLayout.setVisibility(0);
                playtypeLayout.setVisibility(0);
                gonText = getString(R.string.text_am);
                break;
            case 6:
                playMode = dabPreset;
                number = dabFrequency;
                sourceLayout.setVisibility(0);
                playtypeLayout.setVisibility(0);
                gonText = getString(R.string.text_dab);
                break;
        }
        sourceText.setText(gonText);
        // Each case returns right after setting the labels; a playMode above 3 leaves the playtype
        // labels and number row as they were.
        switch (playMode) {
            case 0:
                playtypeNumberLayout.setVisibility(8);
                playtypeText.setText(getString(R.string.text_resume));
                playtypeTitleText.setText(getString(R.string.text_resume));
                return;
            case 1:
                playtypeNumberLayout.setVisibility(0);
                playtypeText.setText(getString(R.string.text_preset));
                playtypeTitleText.setText(getString(R.string.text_preset));
                playtypeNumberText.setText(String.valueOf(number));
                return;
            case 2:
                playtypeNumberLayout.setVisibility(0);
                playtypeText.setText(getString(R.string.text_song));
                playtypeTitleText.setText(getString(R.string.text_song));
                playtypeNumberText.setText(String.valueOf(number));
                return;
            case 3:
                playtypeNumberLayout.setVisibility(0);
                playtypeText.setText(getString(R.string.text_folder));
                playtypeTitleText.setText(getString(R.string.text_folder));
                // The folder number is rebuilt from its two bytes; for example, high 1 and low 44
                // show as 300.
                playtypeNumberText.setText(String.valueOf(number * 256 + numberLow));
                return;
            default:
        }
    }

    /**
     * In 12-hour mode, 12 is subtracted only from hours above 12 and 0 shows as 12, so 12:30 shows
     * as 12:30PM, 0:30 as 12:30AM and 13:05 as 01:05PM. AM/PM is appended with no space, and both
     * parts are zero-padded to two digits.
     */
    private void updateTimeText() {
        StringBuffer stringBuffer = new StringBuffer();
        int i = hour;
        if (!DateFormat.is24HourFormat(this) && i > 12) {
            i -= 12;
        } else if (!DateFormat.is24HourFormat(this) && i == 0) {
            i = 12;
        }
        if (i < 10) {
            stringBuffer.append("0");
        }
        stringBuffer.append(i);
        stringBuffer.append(":");
        if (minute < 10) {
            stringBuffer.append("0");
        }
        stringBuffer.append(minute);
        // In 24-hour mode the hour passes through unchanged and no suffix is added, so 13:05 shows
        // as 13:05 and 7:05 as 07:05.
        if (!DateFormat.is24HourFormat(this)) {
            if (hour >= 12) {
                stringBuffer.append("PM");
            } else {
                stringBuffer.append("AM");
            }
        }
        timeText.setText(stringBuffer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 0 is the number keypad. Every other result,
        // including a cancelled keypad, goes to lifecycleHelper.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String debugText = "onActivityResult  Code-> " + requestCode + " resultCode-> " + resultCode + " Intent-> " + intent + " FM1-> " + fmFrequency;
            // Without extras nothing changes, nothing is redrawn, and the result is not forwarded
            // to lifecycleHelper.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Bundle.getInt returns 0 when the key is absent.
                int input = extras.getInt("result_key_input");
                // The keypad result is stored in the number field of the current source; for
                // sources 0, 1 or any other value it is dropped, but the views are still redrawn.
                switch (sourceType) {
                    case 2:
                        cdTrackIndex = input;
                        break;
                    case 3:
                        // Folder numbers above 255 are kept as high and low byte
                        int low;
                        // For example, 300 becomes high 1 and low 44, while 255 becomes high 0 and
                        // low 255. Together with the keypad maximum of 999, the high byte stays at
                        // 3 or below.
                        if (input > 255) {
                            usbFolderHigh = input / 256;
                            low = input % 256;
                        } else {
                            usbFolderHigh = 0;
                            low = input;
                        }
                        usbFolderLow = low;
                        break;
                    case 4:
                        fmFrequency = input;
                        break;
                    case 5:
                        amFrequency = input;
                        break;
                    case 6:
                        dabFrequency = input;
                        break;
                }
                updatePlaytypeViews();
            }
        } else {
            // Results with other request codes, and keypad results that are not RESULT_OK, go to
            // the helper unchanged.
            lifecycleHelper.onActivityResult(requestCode, resultCode, intent);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        findViewById(android.R.id.content);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume below, so the helper is told each time the screen leaves and
        // regains the foreground.
        lifecycleHelper.scheduleTimeout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
    }

    @Override
    public void onClick(View view) {
        if (!clickGuard.tryAcquire()) {
            return;
        }
        // Serves as the save loop counter, and is set to 0 again before the day dialog uses it.
        int index = 0;
        switch (view.getId()) {
            case R.id.text_edit_save:
                // With an empty day list nothing is saved and the screen stays open.
                if (selectedDays.size() > 0) {
                    while (index < selectedDays.size()) {
                        // Every record shares the time, type, source and play fields; only the day
                        // differs. For example, the list [1, 3] writes two identical alarms for
                        // days 1 and 3. The second constructor argument is always 1.
                        AlarmItem alarmItem = new AlarmItem(((Integer) selectedDays.get(index)).intValue(), 1, hour, minute, alarmOption, sourceType, beepType);
                        alarmItem.setDayMask(amPreset);
                        alarmItem.setVolumeLevel(amFrequency);
                        alarmItem.setRepeat(cdSongIndex);
                        alarmItem.setSnooze(cdTrackIndex);
                        alarmItem.setSleep(dabPreset);
                        alarmItem.setDimmer(dabFrequency);
                        alarmItem.setLight(fmPreset);
                        alarmItem.setSound(fmFrequency);
                        alarmItem.setSoundType(usbFolderIndex);
                        alarmItem.setVibration(usbFolderHigh);
                        alarmItem.setFlash(usbFolderLow);
                        // The address is read from the controller state on each pass, and each
                        // record is saved under that address and its own day.
                        SettingsStore.saveAlarm(getApplicationContext(), alarmRepositoryController.getState().connectedAddress, alarmItem);
                        index++;
                    }
                    // The screen closes only after every day has been written.
                    finish();
                    return;
                }
                return;
            case R.id.layout_edit_alarm_target:
                // Position p in this list stands for day p + 1, the same numbering as selectedDays
                // and the target switch in onCreate.
                final String[] daysList = new String[]{getString(R.string.text_every_mon),
                        getString(R.string.text_every_tue),
                        getString(R.string.text_every_wed),
                        getString(R.string.text_every_thu),
                        getString(R.string.text_every_fri),
                        getString(R.string.text_every_sat),
                        getString(R.string.text_every_sun)};
                // Snapshot of the current days taken each time the dialog opens. The same array
                // ticks the rows, refills dayChecked, and is handed to the row click listener.
                final boolean[] checkedTemplate = new boolean[]{
                        selectedDays.contains(1),
                        selectedDays.contains(2),
                        selectedDays.contains(3),
                        selectedDays.contains(4),
                        selectedDays.contains(5),
                        selectedDays.contains(6),
                        selectedDays.contains(7)
                };
                ArrayAdapter adapter = new ArrayAdapter(this, R.layout.checkedtext_multi, daysList);
                ListView listView = (ListView) LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_listview, null);
                // Multiple choice lets several days be ticked at once, unlike the single-choice
                // dialogs below.
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                listView.setSelector(R.drawable.btn_cell_center_flat);
                listView.setItemsCanFocus(false);
                listView.setAdapter(adapter);
                listView.setBackgroundResource(R.color.back);
                // Exactly seven rows exist, so the loop bound matches the array length.
                for (int position = 0; position < 7; position++) {
                    listView.setItemChecked(position, checkedTemplate[position]);
                }
                index = 0;
                // Every day is copied, so a day ticked in an earlier, cancelled dialog is dropped.
                for (index = 0; index < 7; index++) {
                    dayChecked[index] = checkedTemplate[index];
                }
                // OK and cancel both go to the DaySelectionCallback set below, which receives the
                // activity and this dialog.
                CustomDialog dialog = new CustomDialog();
                // The listener gets the list view and the snapshot array, so row taps can be
                // matched to positions in checkedTemplate.
                listView.setOnItemClickListener(new EditAlarmDayCheckListener(this, listView, checkedTemplate));
                dialog.setTitle(getString(R.string.text_days));
                dialog.setContentView(listView);
                dialog.setPositiveText(getString(R.string.text_ok));
                dialog.setNegativeText(getString(R.string.text_cancel));
                dialog.setListener(new DaySelectionCallback(this, dialog));
                dialog.showDialog(this);
                return;
            case R.id.layout_edit_alarm_type:
                // Entry positions 0 to 2 equal the beepType values, so the current type is ticked
                // by using beepType as the position.
                final String[] alarmTypeList = new String[]{getString(R.string.text_common_beep),
                        getString(R.string.text_common_source),
                        getString(R.string.text_common_source) + " + "
                                + getString(R.string.text_common_beep)};
                ArrayAdapter adapter2 = new ArrayAdapter(this, R.layout.checkedtext_single, alarmTypeList);
                ListView listView2 = (ListView) LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_listview, null);
                listView2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView2.setSelector(R.drawable.btn_cell_center_flat);
                listView2.setBackgroundResource(R.color.back);
                listView2.setAdapter(adapter2);
                listView2.setItemChecked(beepType, true);
                CustomDialog dialog2 = new CustomDialog();
                listView2.setOnItemClickListener(new AlarmTypeListener(this, dialog2));
                dialog2.setTitle(getString(R.string.text_type));
                dialog2.setContentView(listView2);
                // Only a cancel button is set. A choice has to come through AlarmTypeListener,
                // which receives the activity and the dialog.
                dialog2.setNegativeText(getString(R.string.text_cancel));
                dialog2.showDialog(this);
                return;
            // Only sources whose state flag is set are listed, in dock, CD, USB, FM, AM, DAB
            // order, so a position does not equal sourceType. For example, with only connecting
            // and enabled set, the list is [CD, FM] and sourceType 4 ticks position 1. If the
            // current source is not listed, position 0 is ticked.
            case R.id.layout_edit_alarm_source:
                ArrayList arrayList = new ArrayList();
                int selectedIndex = 0;
                if (alarmRepositoryController.getState().busy) {
                    arrayList.add(getString(R.string.text_ipod_dock));
                    if (sourceType == 1) {
                        selectedIndex = arrayList.size() - 1;
                    }
                }
                if (alarmRepositoryController.getState().connecting) {
                    arrayList.add(getString(R.string.text_cd));
                    if (sourceType == 2) {
                        selectedIndex = arrayList.size() - 1;
                    }
                }
                if (alarmRepositoryController.getState().paused) {
                    arrayList.add(getString(R.string.text_usb));
                    if (sourceType == 3) {
                        selectedIndex = arrayList.size() - 1;
                    }
                }
                if (alarmRepositoryController.getState().enabled) {
                    arrayList.add(getString(R.string.text_fm));
                    if (sourceType == 4) {
                        selectedIndex = arrayList.size() - 1;
                    }
                }
                if (alarmRepositoryController.getState().visible) {
                    arrayList.add(getString(R.string.text_am));
                    if (sourceType == 5) {
                        selectedIndex = arrayList.size() - 1;
                    }
                }
                if (alarmRepositoryController.getState().locked) {
                    arrayList.add(getString(R.string.text_dab));
                    if (sourceType == 6) {
                        selectedIndex = arrayList.size() - 1;
                    }
                }
                String[] sourceArray = (String[]) arrayList.toArray(new String[arrayList.size()]);
                ArrayAdapter adapter3 = new ArrayAdapter(this, R.layout.checkedtext_single, sourceArray);
                ListView listView3 = (ListView) LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_listview, null);
                listView3.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView3.setSelector(R.drawable.btn_cell_center_flat);
                listView3.setBackgroundResource(R.color.back);
                listView3.setAdapter(adapter3);
                listView3.setItemChecked(selectedIndex, true);
                CustomDialog dialog3 = new CustomDialog();
                // The listener gets the displayed texts because the position alone cannot tell
                // which source was picked.
                listView3.setOnItemClickListener(new SourceSelectListener(this, sourceArray, dialog3));
                dialog3.setTitle(getString(R.string.text_edit_alarm_source));
                dialog3.setContentView(listView3);
                dialog3.setNegativeText(getString(R.string.text_cancel));
                dialog3.showDialog(this);
                return;
            case R.id.layout_edit_alarm_playtype:
                // The dialog always has two entries: resume first, and then the song, folder or
                // preset label that fits the current source.
                String[] playtypeArray = new String[2];

                // Any non-zero play mode ticks the second entry. For example, a USB mode of 3
                // (folder) ticks position 1.
                int selectedIndex2 = 0;

                playtypeArray[0] = getString(R.string.text_resume);
                switch (sourceType) {
                    case 2:
                        playtypeArray[1] = getString(R.string.text_song);
                        if (cdSongIndex != 0) {
                            selectedIndex2 = 1;
                        }
                        break;
                    case 3:
                        playtypeArray[1] = getString(R.string.text_folder);
                        if (usbFolderIndex != 0) {
                            selectedIndex2 = 1;
                        }
                        break;
                    case 4:
                        playtypeArray[1] = getString(R.string.text_preset);
                        if (fmPreset != 0) {
                            selectedIndex2 = 1;
                        }
                        break;
                    case 5:
                        playtypeArray[1] = getString(R.string.text_preset);
                        if (amPreset != 0) {
                            selectedIndex2 = 1;
                        }
                        break;
                    case 6:
                        playtypeArray[1] = getString(R.string.text_preset);
                        if (dabPreset != 0) {
                            selectedIndex2 = 1;
                        }
                        break;
                }

                ArrayAdapter adapter4 = new ArrayAdapter(this, R.layout.checkedtext_single, playtypeArray);
                ListView listView4 = (ListView) LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_listview, null);
                listView4.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView4.setSelector(R.drawable.btn_cell_center_flat);
                listView4.setBackgroundResource(R.color.back);
                listView4.setAdapter(adapter4);
                listView4.setItemChecked(selectedIndex2, true);
                CustomDialog dialog4 = new CustomDialog();
                // A choice goes through AlarmOptionListener, which receives the activity and this
                // dialog; like the type and source dialogs, this one has only a cancel button.
                listView4.setOnItemClickListener(new AlarmOptionListener(this, dialog4));
                dialog4.setTitle(getString(R.string.text_playtype));
                dialog4.setContentView(listView4);
                dialog4.setNegativeText(getString(R.string.text_cancel));
                dialog4.showDialog(this);
                return;
            case R.id.layout_edit_alarm_playtype_number:
                Intent intentNumberKeyPad = new Intent(this, NumberKeyPad.class);
                int maxValue;
                // The keypad's maximum and title depend on the source and the connected model;
                // request code 0 sends the answer to the keypad branch of onActivityResult.
                switch (sourceType) {
                    case 3:
                        // USB folders are limited to 128 on models 11, 12, 13 and 5, and to 999 on
                        // every other model. At 999 the stored bytes are high 3 and low 231.
                        switch (alarmRepositoryController.getState().connectedModel) {
                            case 11:
                            case 12:
                            case 13:
                                maxValue = 128;
                                break;
                            case 5:
                                maxValue = 128;
                                break;
                            default:
                                maxValue = 999;
                                break;
                        }
                        intentNumberKeyPad.putExtra("set_max_value", maxValue);
                        intentNumberKeyPad.putExtra("set_title", R.string.text_folder);
                        startActivityForResult(intentNumberKeyPad, 0);
                        return;
                    case 4:
                    case 5:
                    case 6:
                        // FM, AM and DAB share the preset limit: 5 on models 5, 7, 8, 11, 12 and
                        // 13, and 30 otherwise.
                        switch (alarmRepositoryController.getState().connectedModel) {
                            case 5:
                            case 7:
                            case 8:
                            case 11:
                            case 12:
                            case 13:

                                maxValue = 5;
                                break;
                            default:
                                maxValue = 30;
                                break;
                        }
                        intentNumberKeyPad.putExtra("set_max_value", maxValue);
                        intentNumberKeyPad.putExtra("set_title", R.string.text_preset);
                        startActivityForResult(intentNumberKeyPad, 0);
                        return;
                    // CD and any other source value, including 0 and 1, open the keypad with a
                    // limit of 99 and the song title.
                    case 2:
                    default:
                        intentNumberKeyPad.putExtra("set_max_value", 99);
                        intentNumberKeyPad.putExtra("set_title", R.string.text_song);
                        startActivityForResult(intentNumberKeyPad, 0);
                        return;
                }
            case R.id.layout_edit_alarm_time:
                // The hour and minute are put into the bundle and read straight back, so the
                // picker starts from the fields as they are.
                Bundle bundle = new Bundle();
                bundle.putInt("key_alarm_hour", hour);
                bundle.putInt("key_alarm_minute", minute);
                Calendar instance = Calendar.getInstance();
                int hourI = instance.get(Calendar.HOUR_OF_DAY);
                int minuteI = instance.get(Calendar.MINUTE);
                int hAlarmI = bundle.getInt("key_alarm_hour");
                int mAlarmI = bundle.getInt("key_alarm_minute");
                // The activity is passed to both the constructor and createView; onTimeChanged
                // below is where hour and minute are updated and the time row redrawn.
                timePicker = new ScrollTimePicker(getApplicationContext(), this, hAlarmI, mAlarmI, DateFormat.is24HourFormat(this));
                View vTimePicker = timePicker.createView(getApplicationContext(), this, hAlarmI, mAlarmI, DateFormat.is24HourFormat(this), false);
                CustomDialog timePickerDialog = new CustomDialog();
                timePickerDialog.setTitle(getString(R.string.text_time));
                timePickerDialog.setContentView(vTimePicker);
                timePickerDialog.setPositiveText(getString(R.string.text_ok));
                timePickerDialog.setNegativeText(getString(R.string.text_cancel));
                // OK and cancel on the time dialog go to AlarmPreferenceCallback, which receives
                // the activity.
                timePickerDialog.setListener(new AlarmPreferenceCallback(this));
                timePickerDialog.showDialog(this);
                return;
            // A tap on any other view does nothing, though clickGuard has already counted it.
            default:
                return;
        }


    }


    /**
     * This only acts outside demo mode. A wireless model only restarts the app at Main, and the
     * views are not redrawn. For other models, if the connected model equals the selected demo
     * model and demo mode is set, demo mode is switched off first. The views are refreshed only in
     * this non-wireless branch.
     */
    @Override
    public void onUpdate() {
        if (!alarmRepositoryController.isDemoMode()) {
            // A wireless model only restarts the app; the refresh calls below are not reached on
            // that path.
            if (SettingsStore.isWirelessModel(alarmRepositoryController.getState().connectedModel)) {
                AppInfo.restartApp(this);
            } else if (!SettingsStore.isWirelessModel(alarmRepositoryController.getState().connectedModel)) {
                // If the connected model equals the stored demo choice, the app is restarted only
                // when demo mode is set, and the setting is cleared first. For example, with demo
                // mode 0 nothing restarts and only the views are refreshed.
                if (alarmRepositoryController.getState().connectedModel == SettingsStore.getSelectedDemoModel(this)) {
                    switch (SettingsStore.getDemoMode(this)) {
                        case 0:
                            break;
                        default:
                            SettingsStore.setDemoMode(this, 0);
                            AppInfo.restartApp(this);
                            break;
                    }
                } else {
                    AppInfo.restartApp(this);
                }

                // Runs after any restartApp call in this branch as well as when no restart
                // happened.
                updateTimeText();
                updateTypeViews();
                updatePlaytypeViews();
            }
        }
    }


    /**
     * The parameters shadow the fields, hence the this. prefix. Only the time row is redrawn,
     * because the time does not affect any other view.
     */
    @Override
    public void onTimeChanged(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;

        updateTimeText();
    }

    /**
     * Static and given the activity explicitly, so any holder of an EditAlarm can redraw the day
     * label from its selectedDays. One entry gives the every-weekday label, seven entries give
     * every day, and anything else joins short day names. An empty list leaves the text empty.
     */
    static void updateTargetText(EditAlarm alarm) {
        if (alarm.selectedDays.size() == 1) {
            // The entry is unboxed from Integer; a single value outside 1 to 7, such as the 0 used
            // when target is 0, returns without touching the text.
            switch ((Integer) alarm.selectedDays.get(0)) {
                case 1:
                    alarm.targetText.setText(R.string.text_every_mon);
                    return;
                case 2:
                    alarm.targetText.setText(R.string.text_every_tue);
                    return;
                case 3:
                    alarm.targetText.setText(R.string.text_every_wed);
                    return;
                case 4:
                    alarm.targetText.setText(R.string.text_every_thu);
                    return;
                case 5:
                    alarm.targetText.setText(R.string.text_every_fri);
                    return;
                case 6:
                    alarm.targetText.setText(R.string.text_every_sat);
                    return;
                case 7:
                    alarm.targetText.setText(R.string.text_every_sun);
                    return;
                default:
                    return;
            }
        }
        if (alarm.selectedDays.size() == 7) {
            alarm.targetText.setText(R.string.text_every_day);
            return;
        }
        // Days are tested in fixed Monday-to-Sunday order, so the list [5, 1, 3] shows the short
        // forms of Monday, Wednesday and Friday in that order. A day that appears twice is shown
        // once.
        StringBuffer stringBuffer = new StringBuffer();
        if (alarm.selectedDays.contains(1)) {
            stringBuffer.append(alarm.getString(R.string.text_alarm_mon));
        }
        if (alarm.selectedDays.contains(2)) {
            // A space is added only before entries that are not first, so the label has no leading
            // or trailing space.
            if (stringBuffer.length() > 0) {
                stringBuffer.append(" ");
            }
            stringBuffer.append(alarm.getString(R.string.text_alarm_tue));
        }
        if (alarm.selectedDays.contains(3)) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(" ");
            }
            stringBuffer.append(alarm.getString(R.string.text_alarm_wed));
        }
        if (alarm.selectedDays.contains(4)) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(" ");
            }
            stringBuffer.append(alarm.getString(R.string.text_alarm_thu));
        }
        if (alarm.selectedDays.contains(5)) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(" ");
            }
            stringBuffer.append(alarm.getString(R.string.text_alarm_fri));
        }
        if (alarm.selectedDays.contains(6)) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(" ");
            }
            stringBuffer.append(alarm.getString(R.string.text_alarm_sat));
        }
        if (alarm.selectedDays.contains(7)) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(" ");
            }
            stringBuffer.append(alarm.getString(R.string.text_alarm_sun));
        }
        alarm.targetText.setText(stringBuffer);
    }
}
