/*
 * Shows and edits the alarm schedule of the connected device in two tabs: a weekly list of seven
 * alarms (slots 1 to 7) and a single daily alarm (slot 0). All of them are read from and written
 * to SettingsStore, keyed by the connected address. onResume reloads both lists, shows the list
 * chosen by the stored weekly flag and refreshes the sync indicator; changing tabs rewrites that
 * flag. Row callbacks from the two AlarmAdapters open the editor or toggle an alarm and save it at
 * once. While stored settings are marked as changed, the sync button pulses, and pressing back
 * asks about syncing before leaving.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalratix.av.dtacontroller.R;
import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.device.connection.StateListener;
import app.rate.RateLimiter;
import app.rate.SettingsStore;
import app.timer.TabSpecView;
import app.remote.light.CustomDialog;
import alarm.list.AlarmAdapter;
import alarm.list.AlarmItem;
import alarm.list.OnAlarmItemListener;
import com.dalratix.av.dtacontroller.view.TransitionAnimation;
import app.support.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class Alarm extends FragmentActivity implements TabHost.OnTabChangeListener, OnAlarmItemListener, View.OnClickListener, RefreshListener, StateListener
{
    private DtaController deviceSession;
    private LinearLayout layoutSync;
    private LinearLayout volumeLayout;
    private BluetoothConnector deviceHelper;
    private TabHost tabHost;
    ListView weekList;
    /**
     * Both adapters wrap the list objects held in weekItems and dayItems, so these lists are
     * cleared and refilled in place, never replaced.
     */
    private AlarmAdapter weekAdapter;
    /**
     * Holds seven AlarmItems in slot order, so slot n sits at index n-1.
     */
    private List weekItems;
    private TextView titleView;
    private ImageView syncIcon;
    private ImageView localIcon;

    private LayoutAnimationController dayAnimation;
    private LayoutAnimationController weekAnimation;
    private AlarmAdapter dayAdapter;
    /**
     * Holds exactly one AlarmItem, the daily alarm of slot 0.
     */
    private List dayItems;
    private ListView dayList;
    int endedRowAnimations = 0;

    /* Gates the click handlers; a click is ignored when tryAcquire() refuses it. */
    private RateLimiter clickGuard = new RateLimiter();

    /**
     * In demo mode, updates are ignored. On a non-wireless model with demo mode 0, the lists are
     * refreshed in place. Otherwise the stored demo mode is cleared and the app restarts at Main.
     */
    @Override
    public void onUpdate()
    {
        if (deviceSession.isDemoMode()) {
            return;
        }
        if (!SettingsStore.isWirelessModel(deviceSession.getState().connectedModel)) {
            if (SettingsStore.getDemoMode(this) == 0) {
                reloadAlarms();
                updateListVisibility(false);
                updateSyncState();
                return;
            }
            SettingsStore.setDemoMode(this, 0);
        }
        AppInfo.restartApp(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alarmweekly1);
        volumeLayout = (LinearLayout)findViewById(R.id.layout_volume);
        volumeLayout.setOnClickListener(this);
        layoutSync = (LinearLayout)findViewById(R.id.layout_sync);
        layoutSync.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.txt_title);
        titleView.setText(getString(R.string.text_schedule));
        syncIcon = (ImageView)findViewById(R.id.btn_alarm_sync);
        localIcon = (ImageView)findViewById(R.id.button_alarm_local);
        // The local icon stays hidden until updateSyncState finds unsynced changes.
        localIcon.setVisibility(View.GONE);
        weekList = (ListView)findViewById(R.id.listView_alarm_week);
        weekItems = new ArrayList();
        weekAdapter = new AlarmAdapter(getApplicationContext(), 0, weekItems);
        weekAdapter.setListener(this);
        weekList.setAdapter(weekAdapter);
        dayList = (ListView)findViewById(R.id.listView_alarm_day);
        dayItems = new ArrayList();
        dayAdapter = new AlarmAdapter(getApplicationContext(), 0, dayItems);
        dayAdapter.setListener(this);
        dayList.setAdapter(dayAdapter);
        // setDelay(0.1F) staggers rows by a tenth of the animation's duration. The week animation
        // slides rows toward the bottom; the day animation slides them toward the top and reports
        // to RowAnimationListener.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.to_bottomside);
        weekAnimation = new LayoutAnimationController(animation);
        weekAnimation.setDelay(0.1F);
        Animation upperAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.to_upperside);
        upperAnimation.setAnimationListener(new RowAnimationListener(this));
        dayAnimation = new LayoutAnimationController(upperAnimation);
        dayAnimation.setDelay(0.1F);
        // These rows animate starting from the last one.
        dayAnimation.setOrder(LayoutAnimationController.ORDER_REVERSE);
        deviceSession = new DtaController(getApplicationContext());
        // The activity registers itself as the session's power listener; its StateListener
        // callback, onStateChanged, only refreshes the sync indicator.
        deviceSession.setPowerListener(this);
        SettingsStore.isAlarmWeekEnabled(getApplicationContext(), deviceSession.getState().connectedAddress);
        deviceHelper = new BluetoothConnector(this, deviceSession);
        deviceHelper.setListener(this);
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        tabHost.setup();
        // The tab ids "0" (weekly) and "1" (daily) are the strings onTabChanged compares against.
        TabSpecView tab1 = new TabSpecView(this, getString(R.string.text_alarm_week), "0");
        TabHost.TabSpec tabhost1 = tabHost.newTabSpec("0");
        tabhost1.setIndicator(tab1).setContent(R.id.tabbar1);
        tabHost.addTab(tabhost1);
        TabSpecView tab2 = new TabSpecView(this, getString(R.string.text_alarm_day), "1");
        TabHost.TabSpec tabhost2 = tabHost.newTabSpec("1");
        tabhost2.setIndicator(tab2).setContent(R.id.tabbar2);
        tabHost.addTab(tabhost2);
        // The tab is selected before the change listener is attached at the next step, so this
        // initial selection does not run onTabChanged or rewrite the stored flag. A stored weekly
        // flag of true selects tab 0.
        tabHost.setCurrentTab(SettingsStore.isAlarmWeekEnabled(getApplicationContext(), deviceSession.getState().connectedAddress) ? 0 : 1);
        tabHost.setOnTabChangedListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is intercepted only outside demo mode and only while the stored settings
                // are marked changed. Returning true keeps the activity open behind the dialog;
                // every other case falls through to the default handling.
                if (!deviceSession.isDemoMode()) {
                    if (SettingsStore.isAlarmSettingChanged(getApplicationContext(), deviceSession.getState().connectedAddress)) {
                        final String message = getString(R.string.text_alarm_setting_message);
                        TextView view = (TextView)LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_text, null);
                        view.setText(message);
                        if (!deviceSession.isDemoMode()) {
                            CustomDialog dialog = new CustomDialog();
                            dialog.setTitle(getString(R.string.text_alarm_setting_title));
                            dialog.setIcon(getResources().getDrawable(R.drawable.ic_dialog_alert, null));
                            dialog.setContentView(view);
                            dialog.setPositiveText(getString(R.string.text_ok));
                            dialog.setNegativeText(getString(R.string.text_cancel));
                            dialog.setListener(new SyncDialogListener(this));
                            dialog.showDialog(this);
                        }
                        return true;
                    }
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The sync layout's selected state mirrors the changed flag. The pulse is skipped only in a
     * demo session whose stored demo mode is 0; in that case the layout is still selected.
     */
    private void updateSyncState()
    {
        if (SettingsStore.isAlarmSettingChanged(getApplicationContext(), deviceSession.getState().connectedAddress)) {
            layoutSync.setSelected(true);
            if (!deviceSession.isDemoMode() ||
                    (deviceSession.isDemoMode() && SettingsStore.getDemoMode(getApplicationContext()) != 0)) {
                localIcon.setVisibility(View.VISIBLE);
                TransitionAnimation.startPulse(syncIcon, localIcon);
            }
        } else {
            layoutSync.setSelected(false);
            localIcon.clearAnimation();
            localIcon.setVisibility(View.GONE);
            syncIcon.clearAnimation();
        }
    }

    /**
     * Loads slots 1 to 7 into the week list and slot 0 into the day list for the connected
     * address. Only in a demo session with a nonzero stored demo mode does each item first get
     * sanitizeSource with the selected demo model. Each list is then notified and scrolled back to
     * its first row.
     */
    private void reloadAlarms()
    {
        String deviceId = deviceSession.getState().connectedAddress;

        weekItems.clear();
        if (!deviceSession.isDemoMode() || SettingsStore.getDemoMode(this) == 0) {
            weekItems.add(SettingsStore.loadAlarm(getApplicationContext(), deviceId, 1));
            weekItems.add(SettingsStore.loadAlarm(getApplicationContext(), deviceId, 2));
            weekItems.add(SettingsStore.loadAlarm(getApplicationContext(), deviceId, 3));
            weekItems.add(SettingsStore.loadAlarm(getApplicationContext(), deviceId, 4));
            weekItems.add(SettingsStore.loadAlarm(getApplicationContext(), deviceId, 5));
            weekItems.add(SettingsStore.loadAlarm(getApplicationContext(), deviceId, 6));
            weekItems.add(SettingsStore.loadAlarm(getApplicationContext(), deviceId, 7));
        } else {
            int demoModel = SettingsStore.getSelectedDemoModel(getApplicationContext());
            for (int i = 1; i <= 7; i++) {
                AlarmItem item = SettingsStore.loadAlarm(getApplicationContext(), deviceId, i);
                getApplicationContext();
                item.sanitizeSource(demoModel);
                weekItems.add(item);
            }
        }
        weekAdapter.notifyDataSetChanged();
        weekList.setSelection(0);

        dayItems.clear();
        if (!deviceSession.isDemoMode() || SettingsStore.getDemoMode(this) == 0) {
            dayItems.add(SettingsStore.loadAlarm(getApplicationContext(), deviceId, 0));
        } else {
            AlarmItem item = SettingsStore.loadAlarm(getApplicationContext(), deviceId, 0);
            int demoModel = SettingsStore.getSelectedDemoModel(getApplicationContext());
            getApplicationContext();
            item.sanitizeSource(demoModel);
            dayItems.add(item);
        }
        dayAdapter.notifyDataSetChanged();
        dayList.setSelection(0);
    }

    /**
     * Shows exactly one of the two lists, chosen by the stored weekly flag. Only the week list can
     * animate: onTabChanged passes true, while onResume and onUpdate pass false.
     */
    final void updateListVisibility(boolean animate)
    {
        if (SettingsStore.isAlarmWeekEnabled(getApplicationContext(), deviceSession.getState().connectedAddress)) {
            weekList.setVisibility(View.VISIBLE);
            dayList.setVisibility(View.GONE);
            if (animate) {
                weekList.setLayoutAnimation(weekAnimation);
                weekList.startLayoutAnimation();
            }
        } else {
            weekList.setVisibility(View.GONE);
            dayList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens EditAlarm for one slot, passed as "key_alarm_target" (0 is daily, 1 to 7 weekly),
     * unless clickGuard refuses the click.
     */
    public void openEditor(int target)
    {
        if (!clickGuard.tryAcquire()) {
            return;
        }
        Intent intent = new Intent(this, EditAlarm.class);
        intent.putExtra("key_alarm_target", target);
        startActivity(intent);
    }

    /**
     * Target 0 maps to dayItems[0], and targets 1 to 7 map to weekItems[target-1]; for example,
     * target 4 toggles weekItems.get(3). The item's on value becomes 1 or 0, it is saved at once,
     * and the sync indicator is refreshed.
     */
    public void setDayEnabled(int target, boolean enabled)
    {
        AlarmItem item = null;
        switch (target) {
            case 0:
                item = (AlarmItem)dayItems.get(0);
                item.setOn(enabled ? 1 : 0);
                dayAdapter.notifyDataSetChanged();
                break;
            case 1:
                item = (AlarmItem)weekItems.get(0);
                item.setOn(enabled ? 1 : 0);
                weekAdapter.notifyDataSetChanged();
                break;
            case 2:
                item = (AlarmItem)weekItems.get(1);
                item.setOn(enabled ? 1 : 0);
                weekAdapter.notifyDataSetChanged();
                break;
            case 3:
                item = (AlarmItem)weekItems.get(2);
                item.setOn(enabled ? 1 : 0);
                weekAdapter.notifyDataSetChanged();
                break;
            case 4:
                item = (AlarmItem)weekItems.get(3);
                item.setOn(enabled ? 1 : 0);
                weekAdapter.notifyDataSetChanged();
                break;
            case 5:
                item = (AlarmItem)weekItems.get(4);
                item.setOn(enabled ? 1 : 0);
                weekAdapter.notifyDataSetChanged();
                break;
            case 6:
                item = (AlarmItem)weekItems.get(5);
                item.setOn(enabled ? 1 : 0);
                weekAdapter.notifyDataSetChanged();
                break;
            case 7:
                item = (AlarmItem)weekItems.get(6);
                item.setOn(enabled ? 1 : 0);
                weekAdapter.notifyDataSetChanged();
                break;
        }
        SettingsStore.saveAlarm(getApplicationContext(), deviceSession.getState().connectedAddress, item);
        updateSyncState();
    }

    @Override
    public void onStateChanged(boolean bluetoothOn)
    {
        updateSyncState();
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
        // The sync screen opens with target 0 only while Bluetooth is connected or in a demo
        // session; otherwise the click does nothing.
        if (!clickGuard.tryAcquire()) return;
        int id = view.getId();
        Intent intent;
        if (id == R.id.layout_volume) {
            intent = new Intent(this, AlarmVolume.class);
        } else if (id == R.id.layout_sync) {
            if (deviceSession.isBluetoothConnected()) {
                intent = new Intent(this, SyncTimer.class);
            } else if (deviceSession.isDemoMode()) {
                intent = new Intent(this, SyncTimer.class);
            } else {
                return;
            }
            intent.putExtra("key_sync_target", 0);
        } else {
            return;
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        findViewById(android.R.id.content);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        deviceHelper.scheduleTimeout();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        deviceHelper.onResume();
        // Reloading on every resume makes edits saved by EditAlarm or SyncTimer visible when this
        // screen returns.
        reloadAlarms();
        updateListVisibility(false);
        updateSyncState();
    }

    @Override
    public void onTabChanged(String tabId)
    {
        // The weekly flag is stored per connected address. Tab "1" does not switch list visibility
        // here; it plays dayAnimation, the one carrying RowAnimationListener, on the week list's
        // rows.
        if (tabId.equals("0")) {
            SettingsStore.setAlarmWeekly(getApplicationContext(), deviceSession.getState().connectedAddress, true);
            updateListVisibility(true);
        } else if (tabId.equals("1")) {
            SettingsStore.setAlarmWeekly(getApplicationContext(), deviceSession.getState().connectedAddress, false);
            weekList.setLayoutAnimation(dayAnimation);
            weekList.startLayoutAnimation();
        }
        updateSyncState();
    }
}
