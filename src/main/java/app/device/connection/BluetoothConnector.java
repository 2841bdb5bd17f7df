/*
 * Runs a Bluetooth connection attempt for one screen on top of a DtaController. onResume starts
 * the controller and, unless an attempt is running or a link exists, calls connectDevice with the
 * saved address. connectDevice then shows a Bluetooth-off dialog, opens the device picker, or
 * shows a progress dialog and calls connectTo. The controller answers through onConnected, which
 * saves the address, model and sources, or through onError, which leads to onConnectFinished. Both
 * dismiss the progress dialog, fade out Main's opening layout and clear connecting, while
 * scheduleTimeout and onResume arm and clear timeoutTask on a handler shared by every instance.
 */
package app.device.connection;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import app.rate.SettingsStore;
import app.remote.light.CustomDialog;
import com.dalratix.av.dtacontroller.Activity.DeviceList;
import com.dalratix.av.dtacontroller.Activity.Main;
import com.dalratix.av.dtacontroller.BlueTooth.BluetoothCallback;
import com.dalratix.av.dtacontroller.BlueTooth.BluetoothConnectionListener;
import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.view.ProgressDialog;

public class BluetoothConnector implements BluetoothCallback, BluetoothConnectionListener {

    /**
     * Static, so every instance posts to and clears the same Handler; it is created lazily by the
     * first scheduleTimeout or onResume, and onResume's removeCallbacksAndMessages(null) also
     * cancels timeouts posted by other instances.
     */
    private static Handler handler;
    private BluetoothAdapter mBluetoothAdapter = null;
    private ProgressDialog progressDialog = null;
    DtaController service;
    Context context;
    RefreshListener listener;
    ConnectionMarker watcher;
    /**
     * Blocks onResume from calling connectDevice while an attempt is in progress; cleared by
     * onConnectFinished, onConnected and a request-code-2 result.
     */
    private boolean connecting = false;
    /**
     * True from onResume until scheduleTimeout; the Bluetooth-off dialog, showConnectError and the
     * demo switch in onConnectFinished all happen only while it is true.
     */
    private boolean demoMode = false;
    /**
     * Built once per instance, so repeated scheduleTimeout calls post the same DisconnectTask and
     * one clear in onResume removes every pending copy.
     */
    private Runnable timeoutTask = new DisconnectTask(this);

    /**
     * Sets connecting before any early return. With no service or context the flag stays true
     * until onConnectFinished or onConnected clears it. With Bluetooth off, a dialog is
     * shown only while demoMode is true. A null or empty address opens the picker.
     */
    private void connectDevice(String address) {
        connecting = true;
        if (service == null || context == null) {
            return;
        }
        // getDefaultAdapter returns null on hardware without Bluetooth, so the attempt ends at
        // once through onConnectFinished.
        if (mBluetoothAdapter == null) {
            onConnectFinished();
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            if (demoMode && context != null) {
                // Any exception while building or showing the dialog, such as a context that is
                // not an Activity, is swallowed and no dialog appears.
                try {
                    Activity activity = (Activity) context;
                    TextView textView = (TextView) activity.getLayoutInflater().inflate(R.layout.dialog_text, null);
                    textView.setText(context.getString(R.string.text_sync_with_yamaha));
                    textView.setTextColor(context.getResources().getColorStateList(R.color.active, null));
                    CustomDialog dialog = new CustomDialog();
                    dialog.setTitle(context.getString(R.string.text_connect));
                    dialog.setIcon(context.getResources().getDrawable(R.drawable.ic_dialog_info, null));
                    dialog.setContentView(textView);
                    dialog.setPositiveText(context.getString(R.string.text_setup));
                    dialog.setNegativeText(context.getString(R.string.text_demo_mode));
                    dialog.setListener(new BluetoothPrompt(this, dialog));
                    dialog.showDialog(context);

                } catch (Exception ignored) {
                }
            }
        } else if (address == null || address.equals("")) {
            // No known device yet: let the user pick one (request code 1)
            Intent serverIntent = new Intent(context, DeviceList.class);
            ((Activity) context).startActivityForResult(serverIntent, 1);
        } else {
            // On Main the progress dialog is skipped while the opening layout is still visible;
            // any other context always gets one.
            if (context instanceof Main) {
                if (((Main) context).openingLayout.getVisibility() != View.VISIBLE) {
                    progressDialog = new ProgressDialog(context, R.style.Theme_CustomProgressDialog);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } else {
                progressDialog = new ProgressDialog(context, R.style.Theme_CustomProgressDialog);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            service.connectTo(address);
        }
    }

    /**
     * Ends an attempt that did not reach onConnected, whether through onError, a missing adapter
     * or a cancelled picker; connecting is cleared even when service or context is null.
     */
    final void onConnectFinished() {
        if (service != null && context != null) {
            // When the stored connect-state flag is true, the demo setting is reset to 0, the
            // model is restored from SettingsStore, the connected flag is cleared, and source
            // availability is reloaded for models isWirelessModel rejects.
            if (context.getSharedPreferences("file_connected_state", Context.MODE_PRIVATE).getBoolean("key_connect_state", false)) {
                SettingsStore.setDemoMode(context, 0);
                service.getState().connectedModel = SettingsStore.getConnectedModel(context);
                SettingsStore.setConnected(context, false);
                if (!SettingsStore.isWirelessModel(service.getState().connectedModel)) {
                    service.loadSourceAvailability(context);
                }
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            fadeOutMainView();
            // While demoMode is true, a failed attempt switches the controller to demo mode and
            // shows the demo message when no address was ever saved, otherwise the can-not-connect
            // message.
            if (demoMode) {
                service.setDemoMode(true);
                if (SettingsStore.getConnectedAddress(context) == null) {
                    context.getString(R.string.text_demo_mode);
                    showConnectError(context.getString(R.string.text_demo_message));
                } else {
                    context.getString(R.string.text_can_not_connect_title);
                    showConnectError(context.getString(R.string.text_can_not_connect_message));
                }
                if ((context instanceof Main) && listener != null) {
                    listener.onUpdate();
                }
            }
        }
        connecting = false;
    }

    /**
     * Persists the connected address and model to their own preference files with commit, which
     * writes synchronously, then saves the audio sources keyed by that address before dismissing
     * the dialog and notifying the listener.
     */
    @Override
    public void onConnected() {
        if (service != null && context != null) {
            String address = service.getState().connectedAddress;
            SharedPreferences.Editor editor = context.getSharedPreferences("file_connected_address", Context.MODE_PRIVATE).edit();
            editor.putString("key_connected_address", address);
            editor.commit();
            int model = service.getState().connectedModel;
            SharedPreferences.Editor modelEditor = context.getSharedPreferences("file_connected_model", Context.MODE_PRIVATE).edit();
            modelEditor.putInt("key_connected_model", model);
            modelEditor.commit();
            SettingsStore.saveAudioSources(context, service.getState().connectedAddress, service.getState());
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            fadeOutMainView();
            if (listener != null) {
                listener.onUpdate();
            }
        }
        connecting = false;
    }

    /**
     * Clears demoMode and the static DtaController.connecting, then posts timeoutTask after 5000
     * ms; two calls with no onResume between them post it twice, so it runs twice.
     */
    public void scheduleTimeout() {
        demoMode = false;
        DtaController.connecting = false;
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(timeoutTask, 5000L);
    }

    /**
     * With no attempt running and no link, it either connects to the saved address, where null or
     * empty opens the picker, or in demo mode only refreshes the listener; an existing link while
     * DtaController.discovering is set replays onConnected.
     */
    public void onResume() {
        demoMode = true;
        DtaController.connecting = true;
        if (service != null) {
            service.startConnection();
            if (!connecting) {
                if (!service.isBluetoothConnected()) {
                    if (!service.isDemoMode()) {
                        connectDevice(SettingsStore.getConnectedAddress(context));
                    } else if (listener != null) {
                        listener.onUpdate();
                    }
                } else if (DtaController.discovering) {
                    onConnected();
                }
            }
        }
        if (handler == null) {
            handler = new Handler();
        }
        // Runs after the connect decision and cancels any pending timeoutTask on the shared
        // handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Registers this object as the controller's error and connect listener; mBluetoothAdapter
     * stays null on hardware without Bluetooth.
     */
    public BluetoothConnector(Context context, DtaController controller) {
        this.context = context;
        service = controller;
        controller.setErrorListener(this);
        service.setConnectListener(this);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Fades Main's opening layout from opaque to transparent over 1000 ms and hands the animation
     * events to AnimationEndHider; other contexts and an already hidden layout are left untouched.
     */
    private void fadeOutMainView() {
        if (context instanceof Main) {
            Main main = (Main) context;
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(1000L);
            animation.setAnimationListener(new AnimationEndHider(this, main));
            if (main.openingLayout.getVisibility() == View.VISIBLE) {
                main.openingLayout.startAnimation(animation);
            }
        }
    }

    /**
     * Shows an OK dialog with the given text only while demoMode is true; the context must be an
     * Activity for the inflater cast.
     */
    @TargetApi(11)
    private void showConnectError(String text) {
        if (demoMode && context != null) {
            TextView textView = (TextView) ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_text, null);
            textView.setText(text);
            textView.setTextColor(context.getResources().getColorStateList(R.color.active, null));
            CustomDialog dialog = new CustomDialog();
            dialog.setTitle(context.getString(R.string.text_can_not_connect_title));
            dialog.setIcon(context.getResources().getDrawable(R.drawable.ic_dialog_info, null));
            dialog.setContentView(textView);
            dialog.setPositiveText(context.getString(R.string.text_ok));
            dialog.setListener(new ConnectErrorDialogListener(this, dialog));
            dialog.showDialog(context);
        }
    }

    @Override
    public void onError(String msg) {
        // The message is ignored, so every error ends the attempt the same way.
        onConnectFinished();
    }

    // Request code 1: device picker result; request code 2: Bluetooth enable result
    public void onActivityResult(int requestCode, int result, Intent data) {
        // Request code 1 with RESULT_OK connects to the address in the device_address extra; any
        // other result switches the controller to demo mode and ends the attempt. Request code 2
        // only clears connecting, and other codes do nothing.
        if (service != null && context != null) {
            if (requestCode != 1) {
                if (requestCode == 2) {
                    connecting = false;
                }
            } else if (result == Activity.RESULT_OK) {
                connectDevice(data.getExtras().getString("device_address"));
            } else {
                service.setDemoMode(true);
                onConnectFinished();
            }
        }
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setWatcher(ConnectionMarker connectionMarker) {
        this.watcher = connectionMarker;
    }
}
