/*
 * Runs the sync screen, where the user drags an arrow and clock image upward past the device
 * picture to send alarm or smart-timer settings through a DtaController. onTouch moves the two
 * images with the finger and, past a threshold, hands them to TransitionAnimation; onSlideComplete
 * then shows a progress dialog and sends a plain or alarm sync, or, in demo mode without a
 * connection, shows a result at once. A sync can also start straight from onResume when the
 * launching intent carries key_sync_target 1 or 2. The outcome arrives in onStateChanged, which
 * picks a complete, success or error dialog, and each dialog sets syncPending again. Between
 * syncs, updateDeviceInfo and animateArrow show the model and make the arrow blink while the
 * settings store reports changed alarm or smart-timer settings.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.Alarm.AlarmRepository;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmScheduler;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.Resettable;
import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.view.ProgressDialog;
import com.dalratix.av.dtacontroller.view.SlideCallback;
import com.dalratix.av.dtacontroller.view.TransitionAnimation;

import app.device.connection.BluetoothConnector;
import app.device.connection.ConnectionMarker;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.device.connection.BatteryListener;
import app.device.connection.StateListener;
import app.device.connection.ValueListener;
import app.remote.light.CustomDialog;
import app.remote.light.DialogListener;
import app.support.AppInfo;

public class SyncTimer extends Activity implements
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        RefreshListener,
        StateListener,
        Resettable,
        ValueListener,
        View.OnTouchListener,
        SlideCallback,
        ConnectionMarker,
        BatteryListener {

    /**
     * Created in onCreate with this activity registered for its timer, power, checker and battery
     * callbacks. Every sync request and every connection, demo or model check on this screen goes
     * through it.
     */
    private DtaController syncController;
    /**
     * Wraps syncController. onResume forwards to it and onPause schedules its timeout, so its
     * calls follow the activity lifecycle.
     */
    private BluetoothConnector connector;

    /**
     * Assigned only when a sync request is shown as in progress. onStateChanged takes a non-null
     * value as the sign that a result dialog is due.
     */
    private ProgressDialog progressDialog;
    private AlarmScheduler alarmScheduler;

    private ImageView deviceImage;
    private View deviceView;

    private TextView modelText;
    ImageView arrowView;
    private ImageView clockView;
    private TextView titleText;
    /**
     * Static, so it is shared by every instance of this screen. onResume reads it from the
     * key_sync_target extra and sets it back to 0 before returning.
     */
    private static int syncTarget;
    private WindowManager windowManager;

    AnimationSet arrowAnimationSet;
    /**
     * Fades alpha between 1.0 and 0.5 without end; the same instance is started on both the arrow
     * and the clock.
     */
    AlphaAnimation blinkAnimation;

    private TransitionAnimation transition;

    /**
     * Raw screen Y of the last ACTION_DOWN. Each ACTION_MOVE measures the drag as touchStartY
     * minus the current raw Y, which is positive when the finger moves up.
     */
    private int touchStartY;
    /**
     * True while no sync request is outstanding. Sending a request clears it, and each of the
     * three result dialogs sets it again, so a second slide before a result only reopens the
     * progress dialog and sends nothing.
     */
    private boolean syncPending = true;

    @Override
    public void onClick(View v) {

    }

    /**
     * Does nothing unless the controller is connected, or is in demo mode with a non-zero stored
     * demo mode. For non-wireless models it blinks arrow and clock while the alarm-setting flag is
     * set. For wireless models it does the same with the smart-timer flag, using the demo model in
     * demo mode and the connected model otherwise. When the flag is unset, only the arrow's
     * animation is cleared. Both flags are keyed by the connected address.
     */
    private void animateArrow() {
        if (syncController.isBluetoothConnected()
                || (syncController.isDemoMode()
                && app.rate.SettingsStore.getDemoMode(getApplicationContext()) != 0)) {
            arrowView.setImageAlpha(180);
            if(!app.rate.SettingsStore.isWirelessModel(syncController.isDemoMode() ? app.rate.SettingsStore.getSelectedDemoModel(this) : syncController.getState().connectedModel)){
                if(app.rate.SettingsStore.isAlarmSettingChanged(getApplicationContext(), syncController.getState().connectedAddress)) {
                    // Posted to the root view's message queue, so the animation starts after the
                    // current UI pass rather than inside it.
                    arrowView.getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            arrowView.startAnimation(blinkAnimation);
                            clockView.startAnimation(blinkAnimation);
                        }
                    });
                } else {
                    arrowView.clearAnimation();
                }
            } else {

                if (app.rate.SettingsStore.isSmartTimerChanged(getApplicationContext(), syncController.getState().connectedAddress)) {
                    // Outside demo mode, a pending smart-timer change also sets the editing mark
                    // for this address; showSyncCompleteDialog clears that mark after a sync.
                    if (!syncController.isDemoMode()) {
                        app.rate.SettingsStore.setEditingTimer(this, syncController.getState().connectedAddress, true);
                    }

                    arrowView.getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            arrowView.startAnimation(blinkAnimation);
                            clockView.startAnimation(blinkAnimation);
                        }
                    });
                } else {
                    arrowView.clearAnimation();
                }
            }
        }
    }

    /**
     * Resets arrow and clock to a visible, non-animated resting state, shows the model picture and
     * name, and then applies the blink and enabled state again. In demo mode with stored demo mode
     * 0, it shows the stored connected model under its plain name. With a non-zero demo mode, it
     * puts the selected demo model inside the demo label. Outside demo mode, it uses the model and
     * label from the device state.
     */
    void updateDeviceInfo() {
        arrowView.clearAnimation();
        clockView.clearAnimation();
        // Set again here because the slide-out path in onTouch removes the arrow's touch listener.
        arrowView.setOnTouchListener(this);
        arrowView.setOnClickListener(this);
        arrowView.setVisibility(View.VISIBLE);
        clockView.setVisibility(View.VISIBLE);
        arrowView.setImageAlpha(180);
        if(syncController.isDemoMode()){
            if(app.rate.SettingsStore.getDemoMode(getApplicationContext()) == 0){
                int model = app.rate.SettingsStore.getConnectedModel(this);
                String modelName = app.rate.SettingsStore.getModelName(model);
                deviceImage.setImageResource(app.rate.SettingsStore.getModelImage(model));
                app.rate.SettingsStore.isWirelessModel(model);
                modelText.setText(modelName + " ");
            }else {
                int model = app.rate.SettingsStore.getSelectedDemoModel(this);
                String modelName = app.rate.SettingsStore.getModelName(model);
                deviceImage.setImageResource(app.rate.SettingsStore.getModelImage(model));
                app.rate.SettingsStore.isWirelessModel(model);
                modelText.setText(getString(R.string.text_demo, modelName) + " ");
            }
        } else {
            deviceImage.setImageResource(app.rate.SettingsStore.getModelImage(syncController.getState().connectedModel));
            app.rate.SettingsStore.isWirelessModel(syncController.getState().connectedModel);
            modelText.setText(syncController.getState().modelLabel + " ");
        }

        // The order matters: animateArrow sets alpha 180 first, and updateArrowEnabled may then
        // lower it to 100 and disable the arrow.
        animateArrow();
        updateArrowEnabled();
    }

    /**
     * Result dialog for wireless models. Before showing it, the method updates the stored
     * smart-timer state for the connected address: local status true, timers copied and editing
     * mark cleared. It also reschedules alarms through a new AlarmScheduler. The text gets a
     * second caution line naming the model only when the settings store reports an Lsx70 model;
     * this checks the selected demo model in demo mode and the connected model otherwise. OK
     * closes this screen.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showSyncCompleteDialog() {
        // Set first so that a new slide can send another sync once this result is shown.
        syncPending = true;
        arrowView.setVisibility(View.VISIBLE);
        clockView.setVisibility(View.VISIBLE);
        arrowView.clearAnimation();
        clockView.clearAnimation();
        app.rate.SettingsStore.setSmartTimerLocalStatus(this, syncController.getState().connectedAddress, true);
        app.rate.SettingsStore.copySmartTimersToSend(this, syncController.getState().connectedAddress);
        alarmScheduler = new AlarmScheduler(this);

        alarmScheduler.reschedule();
        app.rate.SettingsStore.setEditingTimer(this, syncController.getState().connectedAddress, false);
        TextView textView = (TextView) getLayoutInflater().inflate(R.layout.dialog_text, null);
        String text = "";
        if (syncController.isDemoMode()) {
            int model = app.rate.SettingsStore.getSelectedDemoModel(this);
            if (app.rate.SettingsStore.isLsx70Model(model)) {
                text = getString(R.string.text_sync_complete) + "\n" + getString(R.string.text_smarttimer_acunplug_caution, app.rate.SettingsStore.getModelName(model));
            } else {
                text = getString(R.string.text_sync_complete);
            }
        } else {
            if (app.rate.SettingsStore.isLsx70Model(syncController.getState().connectedModel)) {
                text = getString(R.string.text_sync_complete) + "\n" + getString(R.string.text_smarttimer_acunplug_caution, app.rate.SettingsStore.getModelName(syncController.getState().connectedModel));
            } else {
                text = getString(R.string.text_sync_complete);
            }
        }
        textView.setText(text);
        textView.setTextColor(getResources().getColorStateList(R.color.active, null));
        CustomDialog customDialog = new CustomDialog();
        customDialog.setTitle(getString(R.string.text_sync));
        customDialog.setIcon(getResources().getDrawable(R.drawable.ic_dialog_info, null));
        customDialog.setContentView(textView);
        customDialog.setPositiveText(getString(R.string.text_ok));
        customDialog.setListener(new DialogListener() {
            @Override
            public void onPositive() {
                finish();
                customDialog.dismissDialog();
            }

            @Override
            public void onNegative() {

            }

            @Override
            public void onCancel() {

            }
        });


        customDialog.showDialog(this);

        // Runs after the stored state was updated above, so the blink matches the state after the
        // sync.
        animateArrow();
    }

    /**
     * Arrow and clock are hidden for every direction. Direction 1 starts a sync; 0 and any other
     * value leave them hidden until updateDeviceInfo or a result dialog shows them again.
     */
    @Override
    public void onSlideComplete(int direction) {

        arrowView.setVisibility(View.GONE);
        clockView.setVisibility(View.GONE);
        switch (direction){
            case 0:
                break;
            case 1:
                if (syncController.isBluetoothConnected()) {
                    progressDialog = new ProgressDialog(this, R.style.Theme_CustomProgressDialog);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // If a request is already outstanding, the new progress dialog is shown but
                    // nothing is sent.
                    if(syncPending) {
                        syncPending = false;

                        if (app.rate.SettingsStore.isWirelessModel(syncController.getState().connectedModel)) {
                            // Tabs 1 to 4 each take timer one's stored status before the alarm
                            // sync is requested. For example, a true status on timer one is set on
                            // all four loaded timers.
                            for (int tab = 1; tab < 5; tab++) {
                                app.rate.SettingsStore.loadSmartTimer(this, syncController.getState().connectedAddress, tab, false)
                                        .setStatus(app.rate.SettingsStore.getSmartTimerOneStatus(this, syncController.getState().connectedAddress));
                            }
                            syncController.requestAlarmSync();
                        } else {
                            syncController.requestSync();
                        }
                    }
                } else {
                    arrowView.setVisibility(View.GONE);
                    clockView.setVisibility(View.GONE);
                    // Without a connection, a real session shows the error dialog, while demo mode
                    // produces a result locally. Wireless demo models commit the smart-timer
                    // status if it is off and show the complete dialog; other demo models show the
                    // plain success dialog.
                    if(!syncController.isDemoMode()){
                        showSyncErrorDialog();
                    } else {
                        if(app.rate.SettingsStore.isWirelessModel(app.rate.SettingsStore.getSelectedDemoModel(this))){
                            if(!app.rate.SettingsStore.isSmartTimerEnabled(this, syncController.getState().connectedAddress)){
                                commitSync();
                            }

                            showSyncCompleteDialog();
                        } else {
                            showSyncSuccessDialog();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Acts only once a progress dialog exists, that is, after a sync was started from this screen.
     * A connected result shows the complete dialog for wireless models or the plain success dialog
     * otherwise; a disconnected result shows the error dialog. progressDialog is not reset to
     * null, so later state changes also dismiss it and show a dialog.
     */
    @Override
    public void onStateChanged(boolean isConnected) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            if (isConnected) {
                if (app.rate.SettingsStore.isWirelessModel(syncController.getState().connectedModel)) {
                    showSyncCompleteDialog();
                } else {
                    showSyncSuccessDialog();
                }
            } else {
                showSyncErrorDialog();
            }
        }
    }

    /**
     * Checks the connected model against the stored demo settings after a device update. Outside
     * demo mode, wireless or not, the app restarts when the connected model differs from the
     * selected demo model. When the model matches but a non-zero demo mode is stored, that mode is
     * first set to 0 and the app then restarts. In demo mode with stored demo mode 0 and a
     * wireless selected demo model, the screen finishes. updateDeviceInfo runs afterwards in every
     * case, since no branch returns early.
     */
    @Override
    public void onUpdate() {
        if (syncController.isDemoMode() == false) {
            if (app.rate.SettingsStore.isWirelessModel(syncController.getState().connectedModel) == false) {
                if (syncController.getState().connectedModel != app.rate.SettingsStore.getSelectedDemoModel(this)) {
                    AppInfo.restartApp(this);
                } else {
                    if (app.rate.SettingsStore.getDemoMode(this) != 0) {
                        app.rate.SettingsStore.setDemoMode(this, 0);
                        AppInfo.restartApp(this);
                    }
                }
            } else if (app.rate.SettingsStore.isWirelessModel(syncController.getState().connectedModel)) {
                if (syncController.getState().connectedModel != app.rate.SettingsStore.getSelectedDemoModel(this)) {
                    AppInfo.restartApp(this);
                } else {
                    if (app.rate.SettingsStore.getDemoMode(this) != 0) {
                        app.rate.SettingsStore.setDemoMode(this, 0);
                        AppInfo.restartApp(this);
                    }
                }
            }
        } else if (syncController.isDemoMode() && app.rate.SettingsStore.getDemoMode(this) == 0
                && app.rate.SettingsStore.isWirelessModel(app.rate.SettingsStore.getSelectedDemoModel(this))) {
            finish();
        }
        updateDeviceInfo();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    /**
     * Besides refreshing the device info, starts a sync requested by the launching intent.
     * key_sync_target 1, as sent by SyncDialogListener, requests a plain sync. Target 2 commits
     * the smart-timer status if it is off and then requests an alarm sync. Without a connection,
     * either target hides arrow and clock and shows the error dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        connector.onResume();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int[] coords = new int[2];
        arrowView.getLocationOnScreen(coords);
        int x = coords[0];
        int y = coords[1];
        updateDeviceInfo();
        syncTarget = getIntent().getIntExtra("key_sync_target", 0);
        if (syncTarget == 1) {
            if (syncController.isBluetoothConnected()) {
                progressDialog = new ProgressDialog(this, R.style.Theme_CustomProgressDialog);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Cleared so that a slide made while this request is outstanding does not send a
                // second one.
                syncPending = false;
                syncController.requestSync();
            } else {
                arrowView.setVisibility(View.GONE);
                clockView.setVisibility(View.GONE);
                showSyncErrorDialog();
            }
        } else if (syncTarget == 2) {
            if (syncController.isBluetoothConnected()) {
                progressDialog = new ProgressDialog(this, R.style.Theme_CustomProgressDialog);
                progressDialog.setCancelable(false);
                progressDialog.show();
                syncPending = false;
                if (app.rate.SettingsStore.isSmartTimerEnabled(this, syncController.getState().connectedAddress) == false) {
                    commitSync();
                }
                syncController.requestAlarmSync();
            } else {
                arrowView.setVisibility(View.GONE);
                clockView.setVisibility(View.GONE);
                showSyncErrorDialog();
            }
        }

        // Both the field and the intent extra are cleared, so a later resume with the same intent,
        // for example on returning from another screen, does not start the sync again.
        syncTarget = 0;

        getIntent().removeExtra("key_sync_target");
    }

    /**
     * Result dialog for non-wireless models. Unlike showSyncCompleteDialog, it changes no stored
     * state: it only restores the arrow and clock and hands the OK button to SyncTimerCallback.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showSyncSuccessDialog() {
        syncPending = true;
        arrowView.setVisibility(View.VISIBLE);
        clockView.setVisibility(View.VISIBLE);
        arrowView.clearAnimation();
        clockView.clearAnimation();
        TextView textView = (TextView) getLayoutInflater().inflate(R.layout.dialog_text, null);
        textView.setText(getString(R.string.text_sync_complete));

        textView.setTextColor(getResources().getColorStateList(R.color.active, null));
        CustomDialog customDialog = new CustomDialog();
        customDialog.setTitle(getString(R.string.text_sync));
        customDialog.setIcon(getResources().getDrawable(R.drawable.ic_dialog_info, null));
        customDialog.setContentView(textView);
        customDialog.setPositiveText(getString(R.string.text_ok));
        customDialog.setListener(new SyncTimerCallback(this, customDialog));


        customDialog.showDialog(this);

        animateArrow();
    }

    /**
     * Allows syncing again and stops the blink, but leaves the visibility of arrow and clock as
     * the caller set it. Views hidden before this call stay hidden until updateDeviceInfo runs. OK
     * only dismisses the dialog, and the screen stays open.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showSyncErrorDialog() {
        syncPending = true;
        arrowView.clearAnimation();
        clockView.clearAnimation();
        TextView textView = (TextView) getLayoutInflater().inflate(R.layout.dialog_text, null);
        textView.setText(getString(R.string.text_sync_error));

        textView.setTextColor(getResources().getColorStateList(R.color.active, null));
        CustomDialog customDialog = new CustomDialog();
        customDialog.setTitle(getString(R.string.text_sync));
        customDialog.setIcon(getResources().getDrawable(R.drawable.ic_dialog_alert, null));
        customDialog.setContentView(textView);
        customDialog.setPositiveText(getString(R.string.text_ok));

        customDialog.setListener(new DialogListener() {
            @Override
            public void onPositive() {
                customDialog.dismissDialog();
            }

            @Override
            public void onNegative() {

            }

            @Override
            public void onCancel() {

            }
        });
        customDialog.showDialog(this);

    }

    /**
     * Turns the smart-timer feature on for the connected address in both stores, then sends the
     * feature status to the device. Callers use it only when isSmartTimerEnabled reports false.
     */
    private void commitSync(){
        app.rate.SettingsStore.setSmartTimerStatus(this, syncController.getState().connectedAddress, true);
        AppInfo.saveTimerEnabled(this, syncController.getState().connectedAddress, true);
        syncController.sendFeatureStatus();
    }

    /**
     * The arrow is dimmed to alpha 100 and disabled only in demo mode without a connection while
     * the stored demo mode is 0. Every other case gives alpha 180 and a clickable, enabled arrow.
     */
    public void updateArrowEnabled() {
        if (syncController.isBluetoothConnected()
                || syncController.isBluetoothConnected()
                || !syncController.isDemoMode()
                || app.rate.SettingsStore.getDemoMode(getApplicationContext()) != 0) {
            arrowView.setImageAlpha(180);
            arrowView.setClickable(true);
            arrowView.setEnabled(true);
        } else {
            arrowView.setImageAlpha(100);
            arrowView.setClickable(false);
            arrowView.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmsync);

        titleText = (TextView)findViewById(R.id.txt_title);
        titleText.setText(getString(R.string.text_sync));

        arrowView = (ImageView) findViewById(R.id.img_sync_lsx_arrow);
        arrowView.setImageAlpha(180);
        deviceView = findViewById(R.id.img_sync_lsx_img);
        clockView = (ImageView) findViewById(R.id.img_sync_lsx_clock);
        arrowView.setOnTouchListener(this);
        arrowView.setOnClickListener(this);
        modelText = (TextView) findViewById(R.id.text_alarm_sync_model);
        deviceImage = (ImageView) findViewById(R.id.img_sync_device_pt);

        // Alpha moves from 1.0 to 0.5 over 500 ms, and REVERSE with INFINITE repeats brings it
        // back, so one full fade out and back takes 1000 ms.
        blinkAnimation = new AlphaAnimation(1.0f, 0.5f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);

        // The connector is built around this controller, so the controller and its listeners are
        // set up first.
        syncController = new DtaController(getApplicationContext());
        syncController.setTimerListener(this);
        syncController.setPowerListener(this);
        syncController.setCheckerListener(this);
        syncController.setBatteryListener(this);

        new AlarmRepository(this);
        connector = new BluetoothConnector(this, syncController);
        connector.setListener(this);
        connector.setWatcher(this);

        // Receives this activity, which implements SlideCallback; onTouch starts its slideOut.
        transition = new TransitionAnimation(getApplicationContext(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        View view = findViewById(android.R.id.content);
    }

    @Override
    protected void onPause() {
        super.onPause();
        connector.scheduleTimeout();
    }

    /**
     * Drags arrow and clock vertically with the finger over the device picture. Let d be
     * touchStartY minus the current raw Y, and let top be deviceView's top minus d. With
     * deviceView top 600 and image height 500, the threshold is 400. Moving up 150 gives top 450,
     * which is above 400, so the images follow the finger. Moving up 250 gives 350, which is below
     * 400, so touch is detached and slideOut runs. A downward or zero move keeps the images at
     * rest.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent != null) {
            int eventX = (int)motionEvent.getX();
            int eventY = (int)motionEvent.getRawY();

            arrowView.clearAnimation();

            arrowView.clearAnimation();
            int action = motionEvent.getAction();
            switch (action) {
                // A release snaps both images back to the device's top and bottom at its screen x
                // and restarts the blink if one is due.
                case MotionEvent.ACTION_UP:
                    int[] coords = new int[2];
                    deviceView.getLocationOnScreen(coords);
                    int x = coords[0];
                    arrowView.layout(x, deviceView.getTop(), x + arrowView.getWidth(), deviceView.getBottom());
                    clockView.layout(x, deviceView.getTop(), x + clockView.getWidth(), deviceView.getBottom());
                    animateArrow();
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Only the start point is recorded here; every later move is measured from it.
                    touchStartY = eventY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    Rect rect = new Rect();
                    Window window = getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(rect);
                    int centerY = rect.centerY();

                    int[] moveCoords = new int[2];
                    deviceView.getLocationOnScreen(moveCoords);
                    int moveX = moveCoords[0];

                    // The second test holds only when d is positive, that is, when the finger has
                    // moved up.
                    if (deviceImage.getHeight() * 0.8 < deviceView.getTop() - (touchStartY - eventY)
                            && deviceView.getTop() > deviceView.getTop() - (touchStartY - eventY)) {
                        arrowView.layout(moveX, deviceView.getTop() - (touchStartY - eventY), moveX + arrowView.getWidth(), deviceView.getBottom() - (touchStartY - eventY));
                        clockView.layout(moveX, deviceView.getTop() - (touchStartY - eventY), moveX + clockView.getWidth(), deviceView.getBottom() - (touchStartY - eventY));
                    } else if (deviceImage.getHeight() * 0.8 > deviceView.getTop() - (touchStartY - eventY)) {
                        // Touch is detached so that further moves cannot reposition the images
                        // during the slide-out; updateDeviceInfo sets the arrow's listener again.
                        arrowView.setOnTouchListener(null);
                        clockView.setOnTouchListener(null);
                        arrowView.layout(moveX, deviceView.getTop() - (touchStartY - eventY), moveX + arrowView.getWidth(), deviceView.getBottom() - (touchStartY - eventY));
                        clockView.layout(moveX, deviceView.getTop() - (touchStartY - eventY), moveX + clockView.getWidth(), deviceView.getBottom() - (touchStartY - eventY));

                        transition.slideOut(arrowView, clockView, deviceImage);
                    } else {
                        arrowView.layout(moveX, deviceView.getTop(), moveX + arrowView.getWidth(), deviceView.getBottom());
                        clockView.layout(moveX, deviceView.getTop(), moveX + clockView.getWidth(), deviceView.getBottom());
                    }

                    break;
                // A cancelled gesture resets exactly like a release.
                case MotionEvent.ACTION_CANCEL:

                    int[] cancelCoords = new int[2];
                    deviceView.getLocationOnScreen(cancelCoords);
                    int cancelX = cancelCoords[0];
                    arrowView.layout(cancelX, deviceView.getTop(), cancelX + arrowView.getWidth(), deviceView.getBottom());
                    clockView.layout(cancelX, deviceView.getTop(), cancelX + clockView.getWidth(), deviceView.getBottom());
                    animateArrow();
                    break;
            }
        } else {
            return false;
        }

        // Returning true for every non-null event keeps the later MOVE and UP events of the
        // gesture coming to this listener.
        return(true);
    }

    /**
     * Copies the laid-out height of the device picture to its frame. By the time the window gains
     * focus the image has been measured, whereas in onCreate its height would still be 0.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        findViewById(R.id.frame_sync_model).getLayoutParams().height = deviceImage.getHeight();
    }

    @Override
    public void reset() {
    }

    @Override
    public void onValue(int value) {
    }

    /**
     * Shows the battery alert only while the speaker is not charging, its level is 1 and the alert
     * is enabled in settings.
     */
    @Override
    public void onBatteryChanged() {
        if(!syncController.getState().charging){
            // Only a level of exactly 1 triggers the alert; levels 0 and 2 do not.
            if(syncController.getState().batteryLevel == 1){
                if(app.rate.SettingsStore.isBatteryAlertEnabled(getApplicationContext())) {
                    app.rate.SettingsStore.showBatteryAlert(this, syncController.getState().connectedModel);
                }
            }
        }
    }
}
