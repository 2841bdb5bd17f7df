/*
 * Builds the timer list from SettingsStore on every resume and passes the BluetoothConnector its
 * lifecycle calls. It reacts to connection updates through onUpdate and to battery reports through
 * onBatteryChanged. Its DtaController is created per screen from the application context, and the
 * BluetoothConnector gets both this activity and that controller. The timers list is shared by
 * reference with TimerListAdapter, so every change goes through reloadTimers followed by
 * notifyDataSetChanged. One RateLimiter throttles both list taps and buttons.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalratix.av.dtacontroller.R;
import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.device.connection.BatteryListener;
import app.rate.RateLimiter;
import app.rate.SettingsStore;
import app.remote.light.CustomDialog;
import app.support.AppInfo;
import alarm.list.TimerListAdapter;
import com.dalratix.av.dtacontroller.view.TransitionAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * Smart timer screen of the wireless models: the eight timer slots, on timers 1 to 4 and off timers
 * 5 to 8. A slot opens its editor AlarmListB700, the schedule button opens ScheduleB700 and sync
 * opens SyncTimer. The sync control is highlighted while the edits differ from the copy last sent.
 */
public class EditAlarmB700 extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, RefreshListener, BatteryListener
{
    /**
     * Its state supplies the connected address and model used as keys into SettingsStore, and its
     * demo flag gates sync and the back prompt.
     */
    private DtaController deviceSession;
    /**
     * Receives this screen's onResume, onPause and onActivityResult; onCreate registers this
     * activity as its listener.
     */
    private BluetoothConnector deviceHelper;
    private LinearLayout layoutSync;
    private LinearLayout scheduleLayout;
    private TextView titleView;
    private ImageView syncIcon;
    private ImageView localIcon;
    private ListView timerList;
    private TimerListAdapter timerAdapter;
    /**
     * Raw list of whatever loadSmartTimer returns, always eight entries after a reload.
     */
    private List timers;

    /* Gates the click handlers; a click is ignored when tryAcquire() refuses it. */
    private RateLimiter clickGuard = new RateLimiter();

    /**
     * In demo mode, updates are ignored. On a wireless model with demo mode 0, the list is
     * refreshed in place. Otherwise the stored demo mode is cleared and the app restarts at Main.
     */
    @Override
    public void onUpdate()
    {
        if (deviceSession.isDemoMode()) {
            return;
        }
        if (SettingsStore.isWirelessModel(deviceSession.getState().connectedModel)) {
            if (SettingsStore.getDemoMode(this) == 0) {
                reloadTimers();
                updateSyncState();
                return;
            }
            SettingsStore.setDemoMode(this, 0);
        }
        // A connected model that is not wireless comes straight here, with the stored demo mode
        // left unchanged.
        AppInfo.restartApp(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alarmlist_b700);
        titleView = findViewById(R.id.txt_title);
        titleView.setText(getString(R.string.text_smarttimer));
        layoutSync = findViewById(R.id.layout_sync);
        layoutSync.setOnClickListener(this);
        scheduleLayout = findViewById(R.id.layout_schedule);
        scheduleLayout.setOnClickListener(this);
        syncIcon = findViewById(R.id.btn_alarm_sync);
        localIcon = findViewById(R.id.button_alarm_local);
        // Stays hidden until updateSyncState finds a pending change.
        localIcon.setVisibility(View.GONE);
        timerList = findViewById(R.id.listView_alarm_week);
        timers = new ArrayList();
        // The adapter holds this same list; reloadTimers clears and refills it.
        timerAdapter = new TimerListAdapter(getApplicationContext(), 0, timers);
        timerList.setAdapter(timerAdapter);
        timerList.setOnItemClickListener(this);
        // Given the application context rather than the activity; the BluetoothConnector below is
        // the one that receives the activity.
        deviceSession = new DtaController(getApplicationContext());
        // Battery reports arrive at onBatteryChanged.
        deviceSession.setBatteryListener(this);
        deviceHelper = new BluetoothConnector(this, deviceSession);
        deviceHelper.setListener(this);
    }

    /**
     * Row n (from 0) is slot n+1. A slot whose bit is not set in the stored status mask has never
     * been saved and shows as a not-set row (id 0).
     */
    private void reloadTimers()
    {
        String address = deviceSession.getState().connectedAddress;
        int status = SettingsStore.getSmartTimerOneStatus(getApplicationContext(), address);
        // Clears in place rather than replacing the list, since the adapter keeps this same
        // instance.
        timers.clear();
        for (int i = 1; i <= 8; i++) {
            // Example: status 5 (binary 101) sets bits 0 and 2, so slots 1 and 3 are loaded and
            // the other six rows load id 0.
            if ((status & (1 << (i - 1))) != 0) {
                // false selects the edited copy rather than the sent one, so the list shows unsent
                // edits.
                timers.add(SettingsStore.loadSmartTimer(getApplicationContext(), address, i, false));
            } else {
                timers.add(SettingsStore.loadSmartTimer(getApplicationContext(), address, 0, false));
            }
        }
        timerAdapter.notifyDataSetChanged();
    }

    /**
     * Highlights the sync control while the timers differ from the copy last sent. The pulse runs
     * outside demo mode, or in demo mode only when the stored demo mode is non-zero.
     */
    private void updateSyncState()
    {
        if (SettingsStore.isSmartTimerChanged(getApplicationContext(), deviceSession.getState().connectedAddress)) {
            layoutSync.setSelected(true);
            if (!deviceSession.isDemoMode() || SettingsStore.getDemoMode(getApplicationContext()) != 0) {
                localIcon.setVisibility(View.VISIBLE);
                TransitionAnimation.startPulse(syncIcon, localIcon);
            }
        } else {
            // Both icons' animations are cleared so a pulse started earlier stops once the edits
            // match the sent copy.
            layoutSync.setSelected(false);
            localIcon.clearAnimation();
            localIcon.setVisibility(View.GONE);
            syncIcon.clearAnimation();
        }
    }

    /**
     * Opens SyncTimer with the given "key_sync_target": 0 shows the sync screen, 1 and 2 start a
     * sync as soon as it resumes.
     */
    public void startSyncTimer(int target)
    {
        Intent intent = new Intent(this, SyncTimer.class);
        intent.putExtra("key_sync_target", target);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // A refused tap opens nothing; the same guard also gates onClick.
        if (!clickGuard.tryAcquire()) {
            return;
        }
        Intent intent = new Intent(this, AlarmListB700.class);
        // Converts the 0-based row to the 1-based slot. Example: row 4 opens slot 5, the first off
        // timer.
        intent.putExtra("key_timer_target", position + 1);
        startActivity(intent);
    }

    @Override
    public void onClick(View view)
    {
        // Shares the guard with onItemClick, so a row tap followed quickly by a button can be
        // dropped.
        if (!clickGuard.tryAcquire()) return;
        int id = view.getId();
        if (id == R.id.layout_sync) {
            // Sync opens only when connected or in demo mode. Otherwise the click does nothing.
            if (deviceSession.isBluetoothConnected() || deviceSession.isDemoMode()) {
                startSyncTimer(0);
            }
        } else if (id == R.id.layout_schedule) {
            // The schedule screen opens without any connection check, unlike sync.
            startActivity(new Intent(this, ScheduleB700.class));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back with unsent timer changes, outside demo mode, asks first; EditAlarmB700Callback
        // handles the answer.
        if (keyCode == KeyEvent.KEYCODE_BACK && !deviceSession.isDemoMode()
                && SettingsStore.isSmartTimerChanged(getApplicationContext(), deviceSession.getState().connectedAddress)) {
            // Inflated with no parent, so the dialog supplies the layout container.
            TextView view = (TextView)LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_text, null);
            view.setText(getString(R.string.text_alarm_setting_message));
            CustomDialog dialog = new CustomDialog();
            dialog.setTitle(getString(R.string.text_alarm_setting_title));
            dialog.setIcon(getResources().getDrawable(R.drawable.ic_dialog_alert, null));
            dialog.setContentView(view);
            dialog.setPositiveText(getString(R.string.text_ok));
            dialog.setNegativeText(getString(R.string.text_cancel));
            dialog.setListener(new EditAlarmB700Callback(this));
            dialog.showDialog(this);
            // Returning true consumes the key without calling super, so the default back handling
            // does not close the screen.
            return true;
        }
        // Other keys, and back with nothing unsent or in demo mode, get the default handling,
        // which for back closes the screen.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the connector without filtering by request code.
        deviceHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Runs each time the screen leaves the foreground; onResume calls deviceHelper.onResume
        // when it returns.
        deviceHelper.scheduleTimeout();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        deviceHelper.onResume();
        // Reloaded on every resume so timers saved in AlarmListB700 show on return.
        reloadTimers();
        // Runs after reloadTimers on each resume, so both the list and the highlight reflect edits
        // saved elsewhere.
        updateSyncState();
    }

    @Override
    public void onBatteryChanged()
    {
        // The battery alert is shown only when not charging, the battery level is 1, and the
        // alert is enabled in settings.
        if (!deviceSession.getState().charging && deviceSession.getState().batteryLevel == 1
                && SettingsStore.isBatteryAlertEnabled(getApplicationContext())) {
            SettingsStore.showBatteryAlert(this, deviceSession.getState().connectedModel);
        }
    }
}
