/*
 * Runs the app side of a packet protocol with one device over a Bluetooth connection that every
 * instance shares through static fields, together with the decoded ConnectionSettings state. User
 * actions go out through sendRemoteKey and the on...Input methods, several of them throttled to
 * one packet per 200 ms by tasks on handler. All of them end in sendPacket or sendWithTimeout,
 * which write only while the connection reports state 3. The inner MessageHandler shows the
 * receive path: each packet is first answered or acked in handleVersionQuery and then decoded by
 * dispatchPacket, which hands acks to handleReceived, where each successful ack sends the next
 * packet of an alarm or timer sync. A timed packet whose ack does not arrive ends in
 * handleSendFailure, and demo mode changes state locally without sending.
 */
package app.device.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import app.rate.SettingsStore;
import app.support.AppInfo;

import com.dalratix.av.dtacontroller.Activity.ConnectSetup;
import com.dalratix.av.dtacontroller.Activity.Option;
import com.dalratix.av.dtacontroller.Activity.RemoteForB700Slide;
import com.dalratix.av.dtacontroller.Activity.SoundEnvironment;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmScheduler;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmWatingService;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.Resettable;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.TimePickerMarker;
import com.dalratix.av.dtacontroller.BlueTooth.BluetoothCallback;
import com.dalratix.av.dtacontroller.BlueTooth.BluetoothConnection;
import com.dalratix.av.dtacontroller.BlueTooth.BluetoothConnectionListener;
import com.dalratix.av.dtacontroller.BlueTooth.BluetoothResponseListener;
import com.dalratix.av.dtacontroller.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Controller for one device link. It turns UI actions into packets for the shared Bluetooth
 * connection and decodes incoming packets into the shared ConnectionSettings and listener
 * callbacks. In demo mode (state.demoMode) remote keys are simulated locally and nothing is sent.
 */
public class DtaController {

    /**
     * Shared by every controller. startConnection creates it once, and later calls only pass that
     * controller's btHandler to it, so the controller that called most recently gets the incoming
     * messages. connectTo uses it without a null check, so startConnection must run before any
     * connectTo.
     */
    private static BluetoothConnection btConnection;
    /**
     * Taken once in the constructor. When the device has no Bluetooth adapter this is null, and
     * connectTo then returns without doing anything.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Gets true when a timer or alarm sync ends with a successful command 3 ack. Gets false when a
     * category 2 or 34 ack fails, when a timeout hits a category 2 or 34 packet, or when an alarm
     * command 4 report arrives.
     */
    private StateListener powerListener;
    /**
     * Notified after each battery report (category 32, command 2), which has already written
     * batteryLevel and charging into state.
     */
    private BatteryListener batteryListener;
    /**
     * Gets the three EQ values from each EQ report. Its onComplete runs when the category 16
     * handshake fails, either through a non-zero ack result or through a timeout.
     */
    private EqualizerListener equalizerListener;
    /**
     * Gets volume, source, repeat, shuffle, media and track changes. These come both from device
     * reports in dispatchPacket and from the local simulation that sendRemoteKey runs in demo
     * mode.
     */
    private ControlListener playbackListener;
    private DeviceHook environmentListener;
    /**
     * Public and static. Set by the category 34 command 2 ack and cleared by the command 3 ack. A
     * command 1 ack only triggers the ack request while this is true.
     */
    public static boolean timerSyncing;
    private ConnectionHook setupListener;
    private RemoteAction optionListener;
    private TimePickerMarker slideListener;
    private AlarmScheduler alarmController;
    private Resettable timerListener;
    private ValueListener checkerListener;
    /**
     * Shared by all controllers. The constructor creates it only when it is null, but connectTo
     * and disconnect replace it with a fresh instance. A reference kept from getState can
     * therefore go stale after either call.
     */
    static ConnectionSettings state;
    /**
     * Static, so the listener set through any controller is visible to all of them.
     */
    static BluetoothResponseListener deviceListener;
    /**
     * Gets the cannot-connect text when the adapter is off, when a connection ack fails its result
     * or model check, or when a category 0 packet times out.
     */
    BluetoothCallback errorListener;
    /**
     * Its onConnected runs only after a successful category 0 command 3 ack or category 32 command
     * 1 ack from a model numbered 2 or 4 to 15.
     */
    private BluetoothConnectionListener connectListener;

    /**
     * 接続状態
     **/
    public static boolean connecting;
    /**
     * Static like connecting. disconnect(false) does nothing while either of the two flags is
     * true.
     */
    public static boolean discovering;
    /**
     * Set by a successful category 16 ack, and cleared by a failed one or by a category 16
     * timeout. sendInfoRequest and sendEqualizer send nothing while it is false.
     */
    private boolean connected = false;
    /**
     * True from the host-info send until an ack of category 0 command 3 or category 32 command 1
     * arrives. Those are the only two places that clear it.
     */
    private boolean awaitingAck = false;

    /**
     * Static counter of timer-parameter packets in the smart-timer sync. The command 2 ack starts
     * it at 1, and the command 7 acks decide from it when to stop sending parameters.
     */
    static int retryCount;
    /**
     * Counts successful acks of alarm command 9. It goes back to 0 when it reaches 8, and whenever
     * a category 2 or 34 ack fails.
     */
    private int statusCounter = 0;
    /**
     * Static. Every use casts it to AlarmWatingService, so storing a ServiceHook of any other
     * class makes those casts throw ClassCastException.
     */
    static ServiceHook alarmWaitingCallback;
    /**
     * Source of strings, settings lookups and the 24-hour setting used for the clock text.
     */
    Context context;
    /**
     * Time of the last key actually sent to the device. Its start value 0 lets the first key
     * through at once.
     */
    private long lastKeyTime = 0;

    /**
     * Starts the alarm sync (category 2) with the 3 s response timeout. A missing reply fails
     * according to the packet's category.
     */
    public void requestSync() {
        sendWithTimeout(CommandBuilder.buildPingCommand(), 3000);
    }

    /**
     * Sends the alarm key through sendRemoteKey, so that method's rules apply. In demo mode
     * nothing happens, because there is no demo branch for this key. Outside demo mode the key is
     * dropped if another key went out less than 200 ms before.
     */
    private class AlarmTask implements Runnable {
        public void run() {
            sendRemoteKey(RemoteKey.DCP_RMC_KEY_ALARM);
        }
    }

    /**
     * Ends the alarm wait. alarmWaitingCallback must be non-null and an AlarmWatingService when
     * this runs, or the call throws.
     */
    private class AlarmWaitTask implements Runnable {
        public void run() {
            ((AlarmWatingService) alarmWaitingCallback).cancelWait();
        }
    }

    /**
     * Throttled sender for sleepTime. It moves one step toward pendingSource per run and sends
     * the new value. Example: sleepTime 2 and pendingSource 5 sends 3. Reaching 5 takes
     * further calls to onVolumeInput, because the task does not reschedule itself.
     */
    private class TimedVolumeTask implements Runnable {
        public void run() {
            // The flag is cleared before the send, so the next onVolumeInput after this run can
            // queue another step.
            volumePending = false;
            // The two tests move the value by at most one per run. When the value already equals
            // the target, it stays the same but is still sent again.
            if (pendingSource < state.sleepTime) {
                --state.sleepTime;
            }
            if (pendingSource > state.sleepTime) {
                ++state.sleepTime;
            }
            sendPacket(CommandBuilder.buildTimerBrightness(state.sleepTime));
            // The 200 ms window restarts from after the send, not from when the input arrived.
            lastVolumeTime = System.currentTimeMillis();
        }
    }

    /**
     * Throttled brightness sender. It steps lightBrightness by one toward pendingBrightness and sends
     * it.
     */
    private class TimedSyncTask implements Runnable {
        public void run() {
            // Same shape as TimedVolumeTask. The flag is cleared first so that a later
            // onDialTurned(2) can queue the next step.
            brightnessPending = false;
            if (pendingBrightness < state.lightBrightness) {
                --state.lightBrightness;
            }
            if (pendingBrightness > state.lightBrightness) {
                ++state.lightBrightness;
            }
            // The packet carries the stepped value. Example: lightBrightness 4 and
            // pendingBrightness 7 sends 5.
            sendPacket(CommandBuilder.buildLightBrightness(state.lightBrightness));
            lastBrightnessTime = System.currentTimeMillis();
        }
    }

    /**
     * Sends the power setting that matches state.musicOn: 2 when true, 1 when false.
     */
    private class DeviceStartTask implements Runnable {
        /**
         * Clears seekPending and stamps lastSeekTime, the same fields that onSeekInput(3) uses to
         * throttle.
         */
        public void run() {
            seekPending = false;
            if (state.musicOn) {
                // Power code 2 when musicOn is true and 1 otherwise. This matches the Power Status
                // report, where only 2 is read as on.
                sendPacket(CommandBuilder.buildPower(2));
            } else {
                sendPacket(CommandBuilder.buildPower(1));
            }
            lastSeekTime = System.currentTimeMillis();
        }
    }

    /**
     * Sends distance, placement and speaker level straight from state, not from the pending
     * snapshot that onPositionInput takes. It clears positionPending and restarts the window that
     * onPositionInput measures.
     */
    private class DeviceRefreshTask implements Runnable {
        public void run() {
            positionPending = false;
            sendPacket(CommandBuilder.buildSoundEnvironment(state.distance, state.placement, state.speakerLevel));
            lastPositionTime = System.currentTimeMillis();
        }
    }

    /**
     * Runs sendFeatureStatus, which sends nothing for models that are not wireless.
     */
    private class PowerRefreshTask implements Runnable {
        public void run() {
            sendFeatureStatus();
        }
    }

    /**
     * Receive path for packets from the connection. Messages whose obj is not a byte[] are
     * ignored. The reply or ack goes out before decoding, so it leaves ahead of any packet that
     * dispatchPacket sends in response.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof byte[]) {
                byte[] packet = (byte[]) msg.obj;
                handleVersionQuery(DtaController.this, packet);
                dispatchPacket(packet, packet.length);
            }
        }
    }

    /**
     * Runs sendInfoRequest, which sends only after a successful category 16 ack has set connected.
     */
    private class ForceRefreshTask implements Runnable {
        public void run() {
            sendInfoRequest();
        }
    }

    /**
     * Runs handleSendFailure for the packet held in lastPacket. It only reports the failure and
     * sends nothing again.
     */
    private class RetryTask implements Runnable {
        public void run() {
            handleSendFailure(DtaController.this);
        }
    }

    /**
     * In demo mode, keys change state locally and notify playbackListener, and keys without a demo
     * branch have no effect. Otherwise the key's ordinal goes to the device at most once per 200
     * ms. Keys inside that window are dropped, not queued.
     */
    public void sendRemoteKey(RemoteKey remoteKey) {
        if (state.demoMode) {
            if (remoteKey == RemoteKey.DCP_RMC_KEY_VOLUME_UP) {
                // Demo volume stays within the range held in volumeMin (minimum) and
                // volumeMax (maximum). The demo seeds 0 to 60, starting at 30.
                if (state.volume < state.volumeMax)
                    state.volume++;
                if (playbackListener != null) {
                    playbackListener.onVolumeChanged(state.volume, state.volumeMin, state.muted);
                }
                return;
            }
            // Mirror of the up key. With the demo range 0 to 60, the volume stops at 0, and the
            // listener is still notified when the value does not change.
            if (remoteKey == RemoteKey.DCP_RMC_KEY_VOLUME_DOWN) {
                if (state.volume > state.volumeMin)
                    state.volume--;
                if (playbackListener != null) {
                    playbackListener.onVolumeChanged(state.volume, state.volumeMin, state.muted);
                }
                return;
            }
            // Only the muted flag flips. The volume is kept and reported along with the new flag.
            if (remoteKey == RemoteKey.DCP_RMC_KEY_MUTE) {
                state.muted = !state.muted;
                if (playbackListener != null) {
                    playbackListener.onVolumeChanged(state.volume, state.volumeMin, state.muted);
                }
                return;

            }
            // Source codes match the Current Source labels decoded in dispatchPacket: 8 Bluetooth,
            // 2 CD, 3 USB, 7 AUX, 4 FM, 5 AM and 6 DAB.
            if (remoteKey == RemoteKey.DCP_RMC_KEY_BLUETOOTH) {
                state.source = 8;
                if (playbackListener != null) {
                    playbackListener.onSourceChanged(state.source);
                }
                return;
            }
            if (remoteKey == RemoteKey.DCP_RMC_KEY_CD) {
                state.source = 2;
                if (playbackListener != null) {
                    playbackListener.onSourceChanged(state.source);
                }
                return;
            }
            // With a non-zero demo type, the radio key always selects 4. With demo type 0 it steps
            // away from 4 using the saved source flags: visible gives 5, neither visible nor
            // locked stays on 4, and locked without visible gives 6. Any other current source goes
            // to 4, so pressing again on 5 or 6 returns to 4. Example: source 4, visible false and
            // locked true gives 6.
            if (remoteKey == RemoteKey.DCP_RMC_KEY_RADIO) {
                if (SettingsStore.getDemoMode(context) != 0) {
                    state.source = 4;
                } else {
                    if (state.source == 4) {
                        if (state.visible) {
                            state.source = 5;
                        } else if (!state.locked) {
                            state.source = 4;
                        } else {
                            state.source = 6;
                        }
                    } else {
                        state.source = 4;
                    }
                }

                if (playbackListener != null) {
                    playbackListener.onSourceChanged(state.source);
                }

                return;
            } else if (remoteKey == RemoteKey.DCP_RMC_KEY_USB) {
                state.source = 3;
                if (playbackListener != null) {
                    playbackListener.onSourceChanged(state.source);
                }
                return;
            } else if (remoteKey == RemoteKey.DCP_RMC_KEY_AUX) {
                state.source = 7;
                if (playbackListener != null) {
                    playbackListener.onSourceChanged(state.source);
                }
                return;
            } else if (remoteKey == RemoteKey.DCP_RMC_KEY_REPEAT) {
                // CD repeat. With shuffle off, repeat cycles 0, 1, 2, 3 and wraps to 0. With
                // shuffle on and repeat off, repeat jumps to the value paired with the shuffle:
                // shuffle 1 gives 1 and shuffle 2 gives 3. With both on, repeat goes to 0.
                // Example: shuffle 2 and repeat 0 gives 3. Pressing again gives 0.
                if (state.source == 2) {
                    if (state.cdShuffle == 0 || state.cdRepeat != 0) {
                        if (state.cdShuffle == 0 || state.cdRepeat == 0) {
                            state.cdRepeat++;
                        } else {
                            state.cdRepeat = 0;
                        }
                    } else {
                        if (state.cdShuffle == 1) {
                            state.cdRepeat = 1;
                        } else {
                            state.cdRepeat = 3;
                        }
                    }
                    // Only the plain increment can reach 4. Going up from 3 wraps here to 0.
                    if (state.cdRepeat >= 4) {
                        state.cdRepeat = 0;
                    }
                    if (playbackListener != null) {
                        playbackListener.onRepeatChanged(state.source, state.cdRepeat);
                    }
                } else if (state.source == 3) {
                    // Same rules as CD, with noteCount as repeat and outCode as shuffle. The iPod
                    // and USB reports in dispatchPacket both write these two fields, so the cycle
                    // starts from whichever of them reported last.
                    if (state.outCode == 0 || state.noteCount != 0) {
                        if (state.outCode == 0 || state.noteCount == 0) {
                            state.noteCount++;
                        } else {
                            state.noteCount = 0;
                        }
                    } else {
                        if (state.outCode == 1) {
                            state.noteCount = 1;
                        } else {
                            state.noteCount = 3;
                        }
                    }
                    if (state.noteCount >= 4) {
                        state.noteCount = 0;
                    }
                    if (playbackListener != null) {
                        playbackListener.onRepeatChanged(state.source, state.noteCount);
                    }
                } else {
                    // Repeat only applies to CD and USB. Any other source returns without a
                    // callback.
                    return;
                }
            } else if (remoteKey == RemoteKey.DCP_RMC_KEY_SHUFFLE) {
                // CD shuffle. With repeat 0, shuffle cycles 0, 1, 2 and wraps to 0. With repeat 2
                // it goes to 0. With repeat 1 or 3 and shuffle off, it takes the matching value, 1
                // or 2. With shuffle already on and repeat above 0, it goes to 0. Example: repeat
                // 3 and shuffle 0 gives 2, and the next press gives 0.
                if (state.source == 2) {
                    if (state.cdRepeat == 2 || state.cdRepeat == 0 || state.cdShuffle != 0) {
                        if (state.cdRepeat == 0 || state.cdShuffle == 0) {
                            if (state.cdRepeat == 2) {
                                state.cdShuffle = 0;
                            } else {
                                state.cdShuffle++;
                            }
                        } else {
                            state.cdShuffle = 0;
                        }
                    } else {
                        if (state.cdRepeat == 1) {
                            state.cdShuffle = 1;
                        } else {
                            state.cdShuffle = 2;
                        }
                    }
                    if (state.cdShuffle >= 3) {
                        state.cdShuffle = 0;
                    }
                    if (playbackListener != null) {
                        playbackListener.onShuffleChanged(state.source, state.cdShuffle);
                    }
                } else if (state.source == 3) {
                    // Same outcomes as the CD branch, written differently. With noteCount above 0
                    // and shuffle on, the result is 0. noteCount 2 forces 0. Otherwise the shuffle
                    // increments. Example: noteCount 0 and outCode 2 gives 3, which the check
                    // below wraps to 0.
                    if (state.noteCount == 2 || state.noteCount == 0 || state.outCode != 0) {
                        if (state.noteCount > 0 && state.outCode != 0) {
                            state.outCode = 0;
                        } else {
                            if (state.noteCount == 2) {
                                state.outCode = 0;
                            } else {
                                state.outCode++;
                            }
                        }
                    } else {
                        if (state.noteCount == 1) {
                            state.outCode = 1;
                        } else {
                            state.outCode = 2;
                        }
                    }
                    if (state.outCode >= 3) {
                        state.outCode = 0;
                    }
                    if (playbackListener != null) {
                        playbackListener.onShuffleChanged(state.source, state.outCode);
                    }
                } else {
                    return;
                }
            }
        } else {
            // On a real device the window is measured from the last key sent, and dropped keys do
            // not move it. Example: keys every 100 ms at 0, 100 and 200 send only the first and
            // the third.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastKeyTime >= 200) {
                int connectedModel = state.connectedModel;
                // Models 4, 2, 14 and 15 get the repeated-key packet, and all other models get the
                // single-key packet. Both carry the enum ordinal, so reordering RemoteKey changes
                // what goes over the link.
                if (connectedModel == 4 || connectedModel == 2 || connectedModel == 14 || connectedModel == 15) {
                    sendPacket(CommandBuilder.buildRemoteKeyRepeated(remoteKey.ordinal()));
                } else {
                    sendPacket(CommandBuilder.buildRemoteKey(remoteKey.ordinal()));
                }
                lastKeyTime = currentTime;
            }
        }
    }

    /** Sends a remote key by its code, the RemoteKey ordinal that the packet carries. */
    public void sendKey(int code) {
        // A code outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException. In demo
        // mode the key is simulated like any other.
        sendRemoteKey(RemoteKey.values()[code]);
    }

    /**
     * Unlike sendRemoteKey, there is no 200 ms throttle and no demo simulation. In demo mode
     * nothing happens. Otherwise the input type and ordinal are sent at once, without a response
     * timeout.
     */
    public void sendRemoteKeyData(RemoteKey remoteKey, byte inputType) {
        if (state.demoMode) {
            return;
        }
        sendPacket(CommandBuilder.buildRemoteKeyData(inputType, remoteKey.ordinal()));
    }

    /**
     * While this is true, onVolumeInput only updates pendingSource and posts nothing, so at most
     * one timer brightness task is queued at a time.
     */
    boolean volumePending = false;
    /**
     * Target value from the most recent onVolumeInput. Every call overwrites it, even when a task
     * is already queued.
     */
    int pendingSource;
    /**
     * Runs the throttled send tasks, the MuteTask posts, the delayed alarm key and the audio
     * timeout. Response timeouts use delayHandler instead, so removing one kind never cancels the
     * other.
     */
    private Handler handler = new Handler();
    /**
     * Each task is built once with this controller. Posting and removing the same object is what
     * keeps the pending checks to one queued task of each kind.
     */
    private Runnable alarmKeyTask = new AlarmKeyTask(this);
    private Runnable audioTimeoutTask = new app.device.connection.AlarmWaitTask(this);
    private Runnable timerBrightnessTask = new TimerBrightnessTask(this);
    private Runnable lightBrightnessTask = new LightBrightnessTask(this);
    private Runnable volumeTask = new VolumeTask(this);
    private Runnable soundEnvironmentTask = new SoundEnvironmentTask(this);

    /**
     * Guards lightBrightnessTask in the same way that volumePending guards timerBrightnessTask.
     */
    boolean brightnessPending = false;
    /**
     * onDialTurned(2) copies state.lightBrightness here, so callers update state before calling.
     */
    int pendingBrightness;
    /**
     * Kept as double and compared with currentTimeMillis converted to double. Its start value 0
     * makes the first input send at once.
     */
    double lastVolumeTime = 0;
    double lastBrightnessTime = 0;
    boolean seekPending = false;
    /**
     * Timestamp for onSeekInput(3). Its start value 0 lets the first call post without delay.
     */
    long lastSeekTime = 0;
    /**
     * Set while soundEnvironmentTask is queued, so onPositionInput posts it only once per window.
     */
    boolean positionPending = false;
    int pendingDistance;
    int pendingPosition; // corner:0 wall: 1
    int pendingWall;
    /**
     * Time of the last sound environment send, the start of the 200 ms window in onPositionInput.
     */
    long lastPositionTime = 0;

    /**
     * Only wireless models respond; for other models every i is ignored. i 1 sends light power at
     * once, 1 when state.lightOn is true and 0 otherwise, with no timeout. i 2 throttles a
     * brightness send to one per 200 ms toward state.lightBrightness. Any other i does nothing.
     */
    public void onDialTurned(int i) {
      if(SettingsStore.isWirelessModel(state.connectedModel)){
          if(i == 1){
              if(state.lightOn){
                  sendPacket(CommandBuilder.buildLightPower(1));
              }else{
                  sendPacket(CommandBuilder.buildLightPower(0));
              }
          }
          if (i == 2) {
              double currentTime = (double) System.currentTimeMillis();
              double diff = currentTime - this.lastBrightnessTime;
              // Example: last send at 1000 and now 1120 gives a diff of 120, so the task is posted
              // with an 80 ms delay. A later call inside that window only refreshes
              // pendingBrightness.
              if (diff > 200.0D) {
                  this.pendingBrightness = state.lightBrightness;
                  if (!this.brightnessPending) {
                      this.brightnessPending = true;
                      this.handler.post(this.lightBrightnessTask);
                  }
              } else {
                  this.pendingBrightness = state.lightBrightness;
                  if (!this.brightnessPending) {
                      this.brightnessPending = true;
                      this.handler.postDelayed(this.lightBrightnessTask, (long) (200.0D - diff));
                  }
              }
          }
      }
    }

    /**
     * 1 sends the power setting at once. 2 queues the mute setting. 3 sends the volume throttled
     * to one per 200 ms.
     */
    public void onSeekInput(int i) {
        // i 1 sends power 2 when musicOn is true and 1 otherwise, without a timeout. This is the
        // same encoding that the Power Status report uses, where 2 means on.
        if (i == 1) {
            int volume = state.volume;
            int muteSetting = state.muteSetting;
            if (state.musicOn) {
                sendPacket(CommandBuilder.buildPower(2));
            } else {
                sendPacket(CommandBuilder.buildPower(1));
            }
        }
        if (i == 2) {
            // A new MuteTask is posted on every call, with no pending flag, so repeated calls
            // queue repeated tasks.
            handler.post(new MuteTask(this));
        }
        // Unlike the other throttled inputs, no target value is saved here. Only the single
        // volumeTask is scheduled.
        if (i == 3) {
            long currentTime = System.currentTimeMillis();
            long lastSendTime = lastSeekTime;
            // Example: last send at 5000 and now 5150 posts the task with a 50 ms delay. Now 5300
            // posts it at once.
            if ((currentTime - lastSendTime) > 200) {
                if (!seekPending) {
                    seekPending = true;
                    handler.post(volumeTask);
                }
            } else if (!seekPending) {
                seekPending = true;
                handler.postDelayed(volumeTask, 200 - (currentTime - lastSendTime));
            }
        }
    }

    /**
     * Only the first controller creates state. Later controllers share it, so settings decoded
     * earlier remain visible until connectTo or disconnect replace it.
     */
    public DtaController(Context context) {
        this.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (state == null) {
            state = new ConnectionSettings();
        }
    }

    /**
     * Wireless models only. Sends request value 1 when the smart timer is enabled for the
     * connected address and 0 otherwise. There is no response timeout.
     */
    public void sendFeatureStatus() {
        if(SettingsStore.isWirelessModel(state.connectedModel)){
            if(SettingsStore.isSmartTimerEnabled(context,state.connectedAddress)){
                sendPacket(CommandBuilder.buildRequestValue(1));
            }else{
                sendPacket(CommandBuilder.buildRequestValue(0));
            }
        }
    }

    /**
     * Starts the smart-timer sync (category 34) with the 3 s response timeout.
     */
    public void requestAlarmSync() {
        sendWithTimeout(CommandBuilder.buildStatusQuery(), 3000);
    }

    /**
     * Sends the sound environment throttled to one per 200 ms. The task sends the pending fields,
     * a snapshot of state taken here.
     */
    public void onPositionInput(int i) {
        // Only i equal to 1 does anything. Example: last send at 2000 and a call at 2080 takes the
        // snapshot and posts the task 120 ms later. A second call at 2150 replaces the snapshot
        // without posting again.
        if (i == 1) {
            long currentTime = System.currentTimeMillis();
            long lastSendTime = lastPositionTime;
            if ((currentTime - lastSendTime) > 200) {
                pendingDistance = state.distance;
                pendingPosition = state.placement;
                pendingWall = state.speakerLevel;
                if (!positionPending) {
                    positionPending = true;
                    handler.post(soundEnvironmentTask);
                }
            } else {
                pendingDistance = state.distance;
                pendingPosition = state.placement;
                pendingWall = state.speakerLevel;
                if (!positionPending) {
                    positionPending = true;
                    handler.postDelayed(soundEnvironmentTask, 200 - (currentTime - lastSendTime));
                }
            }
        }
    }

    /**
     * Turns demo mode on or off. Turning it on overwrites state with fixed demo values. With demo
     * type 0, the saved source availability and firmware numbers are used and the demo model is
     * saved. With any other demo type, the sources come from the demo flags. Turning it off only
     * clears demoMode.
     */
    public void setDemoMode(boolean value) {
        // state is null only before any controller has been built. A call at that point returns
        // without effect.
        if (state != null) {
            state.demoMode = value;
            if (value) {
                state.deviceName = "Demo";
                state.connectedAddress = "";
                state.modelLabel = "Demo";
                // -1 lies outside every model number list checked in this class, so model-specific
                // branches such as the connection check never match the demo.
                state.connectedModel = -1;
                state.volumeMin = 0;
                state.volumeMax = 60;
                state.volume = 30;
                state.muted = false;
                state.sleepTime = 0;
                state.source = 8;
                if (SettingsStore.getDemoMode(context) == 0) {
                    // The saved flags array is read at indexes 1 to 8, so it needs at least 9
                    // entries. The field order matches the Source Availability bits: index 1 is
                    // bit 1 of byte 8, up to index 8, which is bit 0 of byte 7.
                    boolean[] booleanArray = SettingsStore.getAudioSourceFlags(context, SettingsStore.getConnectedAddress(context));
                    state.busy = booleanArray[1];
                    state.connecting = booleanArray[2];
                    state.paused = booleanArray[3];
                    state.enabled = booleanArray[4];
                    state.visible = booleanArray[5];
                    state.locked = booleanArray[6];
                    state.active = booleanArray[7];
                    state.ready = booleanArray[8];

                    // Firmware is read from the shared preference file, with 0 as the default for
                    // each part. isTargetModel later decides from these three values.
                    state.firmwareMajor = context.getSharedPreferences("file_system", 0).getInt("key_fw_major", 0);
                    state.firmwareMinor = context.getSharedPreferences("file_system", 0).getInt("key_fw_minor", 0);
                    state.firmwareRevision = context.getSharedPreferences("file_system", 0).getInt("key_fw_revision", 0);
                } else {
                    // For a non-zero demo type, the first four source flags come from model-class
                    // checks on the selected demo model. visible and locked are false, and active
                    // and ready are true.
                    int value2 = SettingsStore.getSelectedDemoModel(context);
                    state.busy = SettingsStore.isCompactModel(value2);
                    state.connecting = SettingsStore.isStandardModel(value2);
                    state.paused = SettingsStore.isLegacyModel(value2);
                    state.enabled = SettingsStore.isExtendedModel(value2);
                    state.visible = false;
                    state.locked = false;
                    state.active = true;
                    state.ready = true;
                }
                // Fixed demo media: USB media 7 is kept in menuIndex and CD media 6 in pageIndex,
                // the same fields that the Media Status reports write. Repeat and shuffle start
                // off and the EQ is flat.
                state.menuIndex = 7;
                state.noteCount = 0;
                state.outCode = 0;
                state.pageIndex = 6;
                state.cdRepeat = 0;
                state.cdShuffle = 0;
                state.eqLow = 0;
                state.eqMid = 0;
                state.eqHigh = 0;
                // Fixed demo ranges: alarm volume 5 to 60, timer volume 1 to 60 and timer
                // brightness 1 to 10. Timers start enabled.
                state.alarmVolumeMin = 5;
                state.alarmVolumeMax = 60;
                state.timerVolumeMin = 1;
                state.timerVolumeMax = 60;
                state.timerBrightnessMin = 1;
                state.timerBrightnessMax = 10;
                state.timerEnabledFlag = true;
                // The static clock text is cleared, so no time from an earlier connection is shown
                // in demo mode.
                ConnectionSettings.defaultText = "";
                state.batteryMax = 10;
                // The demo battery shows level 5 of a maximum of 10.
                state.batteryLevel = 5;


                // A non-zero demo type marks the address as "demo". Type 0 keeps the empty address
                // and stores the saved connected model as the selected demo model.
                if (SettingsStore.getDemoMode(context) != 0)
                    state.connectedAddress = "demo";
                else if (SettingsStore.getDemoMode(context) == 0) {
                    SettingsStore.setSelectedDemoModel(context, SettingsStore.getConnectedModel(context));
                }
            }
        }
    }

    /**
     * Handles acks, packets whose category and command bytes are both 0. Byte 5 is the category
     * being acked, byte 6 its command, and byte 7 the result, where 0 means success. Most branches
     * cancel the response timeout and send the next packet of a sync with a new 3000 ms timeout,
     * so each ack drives one step.
     */
    private void handleReceived(byte[] bytes) {
        // The key sent after an alarm sync on the model 5 path with firmware 4.12.
        RemoteKey remoteKey = RemoteKey.DCP_RMC_KEY_ALARM;
        // Ack of category 0, command 3. Acks of other category 0 commands change nothing here.
        if (bytes[5] == 0) {
            if (bytes[6] == 3) {
                delayHandler.removeCallbacks(responseTimeoutTask);
                // Clearing awaitingAck lets Sleep Time reports (category 1, command 7) update
                // state.sleepTime again.
                awaitingAck = false;
                if (bytes[7] == 0) {
                    // A result of 0 and a model numbered 2 or 4 to 15 count as connected. Models
                    // 0, 1 and 3, any other number, and any non-zero result get the cannot-connect
                    // error instead.
                    boolean isRoadType = false;
                    switch (state.connectedModel) {
                        case 2:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            isRoadType = true;
                            break;
                        default:
                            break;
                    }
                    if (isRoadType) {
                        if (connectListener != null) {
                            connectListener.onConnected();
                        }
                        // Models 1 to 5, 7 and 8 get the plain clock, and only when clock sync is
                        // enabled for the address. Every other model gets the clock with weekday
                        // in all cases. Combined with the check above, models 2, 4, 5, 7 and 8
                        // take the plain path, and 6 and 9 to 15 the weekday path.
                        boolean sendClone = false;
                        switch (state.connectedModel) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 7:
                            case 8:
                                sendClone = false;
                                break;
                            default:
                                sendClone = true;
                        }
                        if (sendClone) {
                            sendClockWithWeekday();
                        } else {
                            if (SettingsStore.isClockSyncEnabled(context, state.connectedAddress)) {
                                // Same steps as sendClock. The year is counted from 2000, and the
                                // month goes from Calendar's 0-based value to 1 to 12.
                                Calendar calendar = Calendar.getInstance();
                                int year = calendar.get(Calendar.YEAR) - 2000;
                                int month = calendar.get(Calendar.MONTH) + 1;
                                int day = calendar.get(Calendar.DATE);
                                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                int minute = calendar.get(Calendar.MINUTE);
                                int second = calendar.get(Calendar.SECOND);
                                StringBuffer sb = new StringBuffer();
                                // 12-hour text. Hours above 12 lose 12, so 14 gives 2, while 0 and
                                // 12 stay as they are. Minutes are padded to two digits, so 14:05
                                // becomes 2:05.
                                if (!android.text.format.DateFormat.is24HourFormat(context) && hour > 12) {
                                    sb.append(hour - 12);
                                } else {
                                    sb.append(hour);
                                }
                                sb.append(":");
                                if (minute < 10) {
                                    sb.append("0");
                                }
                                sb.append(minute);
                                String strSb = sb.toString();
                                String lang = "Language" + Locale.getDefault();
                                SimpleDateFormat dateFormat = null;
                                // The display text goes to the static defaultText. For English in
                                // 12-hour mode, the hour text is inserted as a quoted literal
                                // before the am/pm marker. Japanese locales put the marker before
                                // the time.
                                if (!android.text.format.DateFormat.is24HourFormat(context)) {
                                    if (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE)) {
                                        ConnectionSettings.defaultText = new SimpleDateFormat("MMMMdd日 a ", Locale.getDefault()).format(calendar.getTime()) + sb;
                                    } else {
                                        dateFormat = new SimpleDateFormat("d MMM, '" + strSb + "' a", Locale.ENGLISH);
                                        ConnectionSettings.defaultText = dateFormat.format(calendar.getTime());
                                    }
                                } else {
                                    if (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE)) {
                                        dateFormat = new SimpleDateFormat("MMMMdd日 H:mm", Locale.getDefault());
                                    } else {
                                        dateFormat = new SimpleDateFormat("d MMM, H:mm", Locale.ENGLISH);
                                    }
                                    lang = "Language" + Locale.getDefault();
                                    ConnectionSettings.defaultText = dateFormat.format(calendar.getTime());
                                }
                                // The clock is sent only when the year minus 2000 is above 0. The
                                // display text is set either way.
                                if (year > 0) {
                                    sendPacket(CommandBuilder.buildClock(year, month, day, hour, minute, second));
                                }
                            }
                        }
                    } else {
                        if (errorListener != null) {
                            errorListener.onError(this.context.getString(R.string.text_can_not_connect_title));
                        }
                    }
                } else {
                    if (errorListener != null) {
                        errorListener.onError(this.context.getString(R.string.text_can_not_connect_title));
                    }
                }
            }
        } else if (bytes[5] == 16) {
            // Ack of category 16. This sets the connected flag that sendInfoRequest and
            // sendEqualizer require. A non-zero result clears it and notifies equalizerListener.
            if (bytes[6] == 1) {
                delayHandler.removeCallbacks(responseTimeoutTask);
                if (bytes[7] == 0) {
                    connected = true;
                } else {
                    connected = false;
                    if (equalizerListener != null) {
                        this.equalizerListener.onComplete();
                    }
                }
            }
        } else if (bytes[5] == 34) {
            // Successful category 34 acks drive the smart-timer sync. Command 2 starts it, command
            // 7 acks repeat the parameters and then switch to on/off, and command 3 ends it. Other
            // commands leave the timeout armed.
            if (bytes[7] == 0) {
                switch (bytes[6]) {
                    case 1:
                        // Only acted on while a sync is running. Otherwise the timeout is left to
                        // fire.
                        if (timerSyncing) {
                            delayHandler.removeCallbacks(responseTimeoutTask);
                            sendWithTimeout(CommandBuilder.buildAckRequest(), 3000);
                        }
                        break;
                    case 2:
                        if (alarmWaitingCallback != null)
                            ((AlarmWatingService) alarmWaitingCallback).dismissAlarm();
                        // retryCount is 2 after the first parameter packet. Each command 7 ack
                        // with a count of 8 or less sends another packet and adds one, so eight
                        // parameter packets go out in all. The ack that sees 9 sends the timer
                        // on/off packet instead.
                        retryCount = 1;
                        timerSyncing = true;
                        delayHandler.removeCallbacks(responseTimeoutTask);
                        sendWithTimeout(CommandBuilder.buildTimerParameter(this.context,state.connectedAddress,state.connectedModel,state.firmwareMajor), 3000);
                        retryCount++;
                        break;
                    // End of timer sync. The edited timer state and flags become the saved copy
                    // for this address. phoneOwnsTimers is only set when a powerListener is present.
                    case 3:
                        delayHandler.removeCallbacks(responseTimeoutTask);
                        timerSyncing = false;
                        SettingsStore.copySmartTimersToSend(context,state.connectedAddress);
                        int peekTimer = SettingsStore.getSmartTimerOneStatus(context,state.connectedAddress);
                        SettingsStore.setDeviceTimerStatus(context,state.connectedAddress,peekTimer);
                        int syncTimerCount = SettingsStore.getSmartTimerVolume(context,state.connectedAddress);
                        SettingsStore.setSendSmartTimerVolume(context,state.connectedAddress,syncTimerCount);
                        if (powerListener != null) {
                           state.phoneOwnsTimers = true;
                           powerListener.onStateChanged(true);
                        }
                        break;
                    case 7:
                        delayHandler.removeCallbacks(responseTimeoutTask);
                        if (retryCount > 8) {
                            sendWithTimeout(CommandBuilder.buildTimerOnOff(this.context,state.connectedAddress), 3000);
                        } else {
                            sendWithTimeout(CommandBuilder.buildTimerParameter(this.context,state.connectedAddress,state.connectedModel,state.firmwareMajor), 3000);
                            retryCount++;
                        }
                        break;
                    // The command 8 ack sends request byte 1 under a new timeout.
                    case 8:
                        delayHandler.removeCallbacks(responseTimeoutTask);
                        sendWithTimeout(CommandBuilder.buildRequestByte((byte) 1), 3000);
                        break;
                }
            } else if (bytes[5] != 35) {
                // A failed category 34 ack stops the chain, resets the alarm ack counter and
                // reports false. timerSyncing keeps whatever value it had.
                this.statusCounter = 0;
                delayHandler.removeCallbacks(responseTimeoutTask);
                if (this.powerListener != null) {
                    this.powerListener.onStateChanged(false);
                }
            }
        } else if (bytes[5] == 2) {
            // Alarm sync chain. Acks of command 1 send the query-all packet, 2 the alarm volume, 6
            // the fade-in time, 7 the fade-in curve, 8 the alarm parameters, and the eighth ack of
            // command 9 the alarm mode. Command 3 ends the chain.
            if (bytes[7] == 0) {
                switch (bytes[6]) {
                    case 1:
                        delayHandler.removeCallbacks(responseTimeoutTask);
                        sendWithTimeout(CommandBuilder.buildQueryAll(), 3000);
                        break;
                    case 2:
                        delayHandler.removeCallbacks(responseTimeoutTask);
                        sendWithTimeout(CommandBuilder.buildAlarmVolume(this.context,state.connectedAddress), 3000);
                        break;
                    case 3:
                        delayHandler.removeCallbacks(responseTimeoutTask);
                        // The edited alarms, volume, fade-in time and curve for this address
                        // become their sent copies, so these are now the values recorded as sent
                        // to the device.
                        SettingsStore.copyAlarmsToSend(this.context,state.connectedAddress);
                        int value = SettingsStore.getAlarmVolume(this.context,state.connectedAddress);
                        SettingsStore.setSendAlarmVolume(context,state.connectedAddress,value);
                        int timerValue = SettingsStore.getAlarmFadeInTime(this.context,state.connectedAddress);
                        SettingsStore.setSendAlarmFadeInTime(context,state.connectedAddress,timerValue);
                        byte fadeInCurve = SettingsStore.getAlarmFadeInCurve(this.context,state.connectedAddress);
                        SettingsStore.setSendAlarmFadeInCurve(context,state.connectedAddress,fadeInCurve);
                        // Model 5 with firmware 4.12 (isTargetModel) gets the alarm key right
                        // after an alarm sync. With slot 0 off (oneDayAlarmState 0), the key is sent
                        // only if some alarm is on. With slot 0 on (oneDayAlarmState 1), it is always
                        // sent, and again 500 ms later if some alarm is on.
                        if (state.connectedModel == 5 && isTargetModel()) {
                            if (state.oneDayAlarmState == 0) {
                                if (isFeatureSupported())
                                    sendRemoteKey(remoteKey);
                            } else if (state.oneDayAlarmState == 1) {
                                sendRemoteKey(remoteKey);
                                if (isFeatureSupported())
                                    handler.postDelayed(alarmKeyTask, 500L);
                            }
                        }
                        if (powerListener != null) {
                            powerListener.onStateChanged(true);
                        }
                        break;
                    case 6:
                        delayHandler.removeCallbacks(responseTimeoutTask);
                        sendWithTimeout(CommandBuilder.buildAlarmFadeInTime(this.context,state.connectedAddress), 3000);
                        break;
                    case 7:
                        delayHandler.removeCallbacks(responseTimeoutTask);
                        sendWithTimeout(CommandBuilder.buildAlarmFadeInCurve(this.context,state.connectedAddress), 3000);
                        break;
                    case 8:
                        delayHandler.removeCallbacks(responseTimeoutTask);
                        sendWithTimeout(CommandBuilder.buildAlarmParameters(this.context,state.connectedAddress), 3000);
                        break;
                    case 9:
                        // Acks 1 to 7 only count up, and the timeout armed with the last send
                        // stays pending. A missing ack among the eight therefore still ends in
                        // handleSendFailure. The eighth cancels the timeout, resets the counter
                        // and sends mode 1 when weekly alarms are enabled, and 0 otherwise.
                        this.statusCounter += 1;
                        if (this.statusCounter == 8) {
                            delayHandler.removeCallbacks(responseTimeoutTask);
                            this.statusCounter = 0;
                            if (SettingsStore.isAlarmWeekEnabled(this.context,state.connectedAddress)) {
                                sendWithTimeout(CommandBuilder.buildAlarmMode((byte) 1), 3000);
                            } else {
                                sendWithTimeout(CommandBuilder.buildAlarmMode((byte) 0), 3000);
                            }
                        }
                        break;
                }
            } else {
                // A failed category 2 ack ends the alarm sync. The counter resets, the timeout is
                // cancelled and powerListener gets false.
                this.statusCounter = 0;
                delayHandler.removeCallbacks(responseTimeoutTask);
                if (this.powerListener != null) this.powerListener.onStateChanged(false);
            }
        } else if (bytes[5] == 32) {
            // Same model check as the category 0 command 3 ack, but no clock is sent. It also
            // clears awaitingAck, so Sleep Time reports apply again.
            if (bytes[6] == 1) {
                delayHandler.removeCallbacks(responseTimeoutTask);
                awaitingAck = false;
                String ackBytes = bytes[5] + "   " + bytes[6] + "   " + bytes[7] + "   " + bytes[8] + "   " + bytes[9] + "   " + bytes[10] + "   ";

                if (bytes[7] == 0) {
                    boolean isRoadType = false;
                    switch (state.connectedModel) {
                        case 2:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            isRoadType = true;
                            break;


                        default:
                            break;
                    }
                    if (isRoadType) {
                        if (connectListener != null) {
                            connectListener.onConnected();
                        }
                    } else {
                        if (errorListener != null) {
                            errorListener.onError(this.context.getString(R.string.text_can_not_connect_title));
                        }
                    }
                } else {
                    if (errorListener != null) {
                        errorListener.onError(this.context.getString(R.string.text_can_not_connect_title));
                    }
                }
            }
        } else if (bytes[5] == 36 && !state.demoMode) {
            sendWithTimeout(CommandBuilder.buildTuningSetting(1, 1), 3000);
        }

        String deviceName = state.deviceName;
    }

    /**
     * Sent after the end-of-initial-setting report. If it times out, handleSendFailure reports by
     * this packet's category byte.
     */
    private void sendInitRequest() {
        sendWithTimeout(CommandBuilder.buildStopRequest(), 3000);
    }

    /**
     * Static, with the controller passed in. Category 0 command 1 is answered with host info
     * instead of an ack. Every other packet except acks, whose category and command are both 0,
     * gets an ack that echoes its category and command bytes, so acks are never acked back.
     */
    static void handleVersionQuery(DtaController controller, byte[] bytes) {
        if (bytes[3] == 0 && bytes[4] == 1) {
            String androidVersion = Build.VERSION.RELEASE; // Androidのバージョン
            String[] androidVersionArray = androidVersion.split("\\.");
            // Defaults 1.0.0 stand for parts that the release string lacks. Examples: "11" gives
            // 11.0.0 and "8.1.0" gives 8.1.0. A NumberFormatException leaves the failing part and
            // every part after it at its default.
            int osMajorVersion = 1;
            int osMinorVersion = 0;
            int osRevisionVersion = 0;
            try {
                if (androidVersionArray.length == 1) {
                    osMajorVersion = Integer.valueOf(androidVersionArray[0]);
                } else if (androidVersionArray.length == 2) {
                    osMajorVersion = Integer.valueOf(androidVersionArray[0]);
                    osMinorVersion = Integer.valueOf(androidVersionArray[1]);
                } else if (androidVersionArray.length > 2) {
                    osMajorVersion = Integer.valueOf(androidVersionArray[0]);
                    osMinorVersion = Integer.valueOf(androidVersionArray[1]);
                    osRevisionVersion = Integer.valueOf(androidVersionArray[2]);
                }
            } catch (NumberFormatException e) {
            }

            // The app version defaults to 2.3.0. Any part that fails to parse keeps its default,
            // along with the parts after it.
            int osVersionMajorVersion = 2;
            int osVersionMinorVersion = 3;
            int osVersionRevisionVersion = 0;

            try {
                String osVersion = AppInfo.getVersionName(controller.context);
                androidVersionArray = osVersion.split("\\.");
            } catch (PackageManager.NameNotFoundException e) {
            }

            try {
                osVersionMajorVersion = Integer.valueOf(androidVersionArray[0]);
                // Only the first character after the dot is used as the minor number and the rest
                // as the revision. For example, "2.31" gives major 2, minor 3, revision 1.
                osVersionMinorVersion = Integer.valueOf(androidVersionArray[1].substring(0, 1));
                osVersionRevisionVersion = Integer.valueOf(androidVersionArray[1].substring(1));
            } catch (NumberFormatException e) {
            }

            byte[] command = CommandBuilder.buildHostInfo(osMajorVersion, osMinorVersion, osRevisionVersion, osVersionMajorVersion, osVersionMinorVersion, osVersionRevisionVersion);
            // Set before sending, so a Sleep Time report that arrives before the ack cannot
            // overwrite sleepTime.
            controller.awaitingAck = true;
            controller.sendPacket(command);
        } else if (bytes[3] != 0 || bytes[4] != 0) {
            // The ack carries only the category and command of the received packet, bytes 3 and 4.
            controller.sendPacket(CommandBuilder.buildAck(bytes[3], bytes[4]));
        }
    }

    /**
     * Runs when an ack did not arrive in time. lastPacket is the packet most recently sent through
     * sendWithTimeout, and its byte 3 picks the report: 0 gives the cannot-connect error, 2 and 34
     * tell powerListener false, and 16 clears connected and calls onComplete. 32, 33, 35 and any
     * other category end without a report, and nothing is resent.
     */
    static void handleSendFailure(DtaController controller) {
        byte category = controller.lastPacket[3];
        byte command = controller.lastPacket[4];
        if (controller.lastPacket[3] == 0) {
            if (controller.errorListener != null) {
                controller.errorListener.onError(controller.context.getString(R.string.text_can_not_connect_title));
            }
            return;
        }
        if (controller.lastPacket[3] == 2) {
            if (controller.powerListener != null) {
                controller.powerListener.onStateChanged(false);
            }
            return;
        }
        if (controller.lastPacket[3] == 16) {
            controller.connected = false;
            if (controller.equalizerListener != null) {
                controller.equalizerListener.onComplete();
            }
            return;
        }
        if (controller.lastPacket[3] == 32) {
            return;
        }
        if (controller.lastPacket[3] == 33) {
            return;
        }
        if (controller.lastPacket[3] == 34) {
            if (controller.powerListener != null) {
                controller.powerListener.onStateChanged(false);
            }
            return;
        }
        if (controller.lastPacket[3] == 35) {
            return;
        }
    }

    public void setPowerListener(StateListener roadLevelListener) {
        this.powerListener = roadLevelListener;
    }

    /**
     * Stored in a static field, so it stays set for every controller until it is replaced.
     */
    public void setAlarmWaitingCallback(ServiceHook alarmWaitingCallback) {
        DtaController.alarmWaitingCallback = alarmWaitingCallback;
    }

    public void setSetupListener(ConnectionHook connectSetupListener) {
        this.setupListener = connectSetupListener;
    }

    public void setErrorListener(BluetoothCallback roadListener) {
        this.errorListener = roadListener;
    }

    public void setBatteryListener(BatteryListener batteryListener) {
        this.batteryListener = batteryListener;
    }

    public void setEqualizerListener(EqualizerListener equalizerListener) {
        this.equalizerListener = equalizerListener;
    }

    public void setEnvironmentListener(DeviceHook environmentListener) {
        this.environmentListener = environmentListener;
    }

    public void setConnectListener(BluetoothConnectionListener roadConnectListener) {
        this.connectListener = roadConnectListener;
    }

    public void setPlaybackListener(ControlListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void setOptionListener(RemoteAction optionListener) {
        this.optionListener = optionListener;
    }

    public void setSlideListener(TimePickerMarker slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * Stored in a static field, shared by all controllers.
     */
    public void setDeviceListener(BluetoothResponseListener deviceListener) {
        DtaController.deviceListener = deviceListener;
    }

    public void setTimerListener(Resettable timerListener) {
        this.timerListener = timerListener;
    }

    public void setCheckerListener(ValueListener checkerListener) {
        this.checkerListener = checkerListener;
    }

    /**
     * Must run before connectTo. When a second controller calls this, the shared connection gets
     * that controller's btHandler, and incoming packets reach it instead.
     */
    public void startConnection() {
        if (btConnection == null) {
            btConnection = new BluetoothConnection(context, btHandler);
        } else {
            btConnection.setHandler(btHandler);
        }
    }

    /**
     * Built once per controller with this controller, and handed to the shared connection by
     * startConnection.
     */
    private final Handler btHandler = new app.device.connection.MessageHandler(this);
    /**
     * Cancelled through delayHandler when the end-of-initial-setting report, category 0 command 3,
     * arrives.
     */
    Runnable initTimeoutTask = new ForceDisconnectTask(this);
    /**
     * One shared task for all timed sends. sendWithTimeout posts it and the ack handlers cancel
     * it, while lastPacket tells handleSendFailure which packet it covered.
     */
    private Runnable responseTimeoutTask = new app.device.connection.RetryTask(this);
    /**
     * Written only by sendWithTimeout, and read by handleSendFailure at byte 3.
     */
    byte[] lastPacket;
    /**
     * Holds the response and init timeouts, kept apart from the send tasks on handler.
     */
    RemoteHandler delayHandler = new RemoteHandler();
    int mode = 0;

    /**
     * No adapter: silent return. Adapter off: cannot-connect error. Empty address: nothing
     * happens. Otherwise it connects unless the link is in state 3 and the address equals the one
     * stored as connected. An address that is not a valid Bluetooth address makes getRemoteDevice
     * throw IllegalArgumentException.
     */
    public void connectTo(String address) {
        if (bluetoothAdapter == null) {
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            if (errorListener != null) {
                errorListener.onError(context.getString(R.string.text_can_not_connect_title));
            }
            return;
        }
        if (!address.equals("")) {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            String selectedAddress = SettingsStore.getConnectedAddress(this.context);
            if (!(btConnection.getState() == 3 && address.equals(selectedAddress))) {
                // A new connection starts from a fresh state that holds only the address, so every
                // value decoded for the previous device, including the demo flag, is dropped.
                state = new ConnectionSettings();
                state.connectedAddress = address;
                btConnection.connect(device);
            }
        }
    }

    /**
     * With value false, nothing happens while connecting or discovering is true; true forces the
     * disconnect. The connection is stopped and state replaced, but btConnection itself is kept
     * for the next connectTo.
     */
    public void disconnect(boolean value) {
        if (!connecting && !discovering || value) {
            if (btConnection != null) btConnection.stop();
            state = new ConnectionSettings();
        }
    }

    public ConnectionSettings getState() {
        return state;
    }

    /**
     * True when any alarm is on. With weekly alarms enabled it checks slots 1 to 7, which the
     * Alarm Parameters report labels Monday to Sunday; otherwise it checks only slot 0. The loop
     * does not stop at the first match.
     */
    public boolean isFeatureSupported() {
        boolean weekly = SettingsStore.isAlarmWeekEnabled(this.context, state.connectedAddress);
        boolean mTarget = false;
        if (weekly) {
            for (int i = 1; i < 8; i++) {
                if (SettingsStore.loadAlarm(this.context, state.connectedAddress, i).getOn() == 1) {
                    mTarget = true;
                }
            }
        } else if (SettingsStore.loadAlarm(this.context, state.connectedAddress, 0).getOn() == 1) {
            mTarget = true;
        }
        return mTarget;
    }

    /**
     * Decodes one incoming packet. Byte 2 is the body size, byte 3 the category, byte 4 the
     * command, data starts at byte 5, and the byte at length - 1 is the checksum. Acks go to
     * handleReceived. Branches that fall through to the last line must assign log and checksum,
     * which Java requires since that line reads both; branches that return early need not.
     */
    final void dispatchPacket(byte[] response, int length) {
        if (response[3] == 0 && response[4] == 0) {
            handleReceived(response);
        } else {
            byte category = response[3];
            String text = "";
            String modelName = "Unknown";
            boolean powerOn = true;
            StringBuilder infoLog;
            byte infoChecksum;
            StringBuilder log;
            byte checksum;
            if (category == 0) {
                // Category 0 commands other than 1 and 3 are ignored.
                if (response[4] != 1) {
                    // End of initial setting. The init timeout is cancelled, and the model is
                    // saved (as the demo model) only while the stored connected flag is clear,
                    // which it then sets. The stop request is then sent with the usual 3 s
                    // timeout.
                    if (response[4] == 3) {
                        StringBuilder initLog = new StringBuilder("■DTA(");
                        initLog.append(state.deviceName).append("):初期化終了通知").append(" / ").append("ボディサイズ:");
                        initLog.append(response[2]).append(" / ").append("カテゴリID(General Information):");
                        initLog.append(response[3]).append(" / ").append("コマンドID(End of Initial Setting):");
                        initLog.append(response[4]).append(" / ").append("Checksum:").append(response[length - 1]).toString();
                        delayHandler.removeCallbacks(initTimeoutTask);
                        if (!SettingsStore.isConnected(context)) {
                            SettingsStore.setSelectedDemoModel(context, getState().connectedModel);
                            SettingsStore.setConnected(context, true);
                        }
                        sendInitRequest();
                    }
                    return;
                }
                /**DTA情報**/
                String sConnectPath2;
                // The connection path byte only selects text. It changes no state.
                switch (response[6]) {
                    case 0:
                        sConnectPath2 = "Unknown";
                        break;
                    case 1:
                        sConnectPath2 = "Dock(UART)";
                        break;
                    case 2:
                        sConnectPath2 = "Dock(USB:DTA in host mode)";
                        break;
                    case 3:
                        sConnectPath2 = "Dock(USB:DTA in device mode)";
                        break;
                    case 4:
                        sConnectPath2 = "USB(USB:DTA in host mode)";
                        break;
                    case 5:
                        sConnectPath2 = "Bluetooth";
                        break;
                    default:
                        sConnectPath2 = "";
                        break;
                }
                // Byte 7 is the model ID. An ID with no name in SettingsStore is marked unlisted
                // for the address and labelled Unknown, but it is still stored as connectedModel,
                // so the model checks elsewhere use the raw number.
                byte modelId = response[7];
                String sbModelId = SettingsStore.getModelName(modelId);
                if (!sbModelId.equals("")) {
                    modelName = sbModelId;
                }
                if (sbModelId.equals("")) {
                    SettingsStore.setUnlistedModel(this.context, state.connectedAddress, true);
                }
                state.connectedModel = modelId;
                state.modelLabel = modelName;
                // Byte 8 is the area code. Codes without a letter in this switch leave the text
                // empty.
                switch (response[8]) {
                    case 0:
                        text = "--";
                        break;
                    case 1:
                        text = "A";
                        break;
                    case 2:
                        text = "B";
                        break;
                    case 3:
                        text = "C";
                        break;
                    case 5:
                        text = "E";
                        break;
                    case 6:
                        text = "F";
                        break;
                    case 7:
                        text = "G";
                        break;
                    case 10:
                        text = "J";
                        break;
                    case 11:
                        text = "K";
                        break;
                    case 12:
                        text = "L";
                        break;
                    case 18:
                        text = "R";
                        break;
                    case 20:
                        text = "T";
                        break;
                    case 21:
                        text = "U";
                        break;
                    case 22:
                        text = "V";
                        break;
                    default:
                        break;
                }
                state.areaCode = text;
                // Firmware bytes 9 to 11 go into state and are saved. isTargetModel later compares
                // these values.
                state.firmwareMajor = response[9];
                state.firmwareMinor = response[10];
                state.firmwareRevision = response[11];
                SettingsStore.setFirmwareVersion(this.context, response[9], response[10], response[11]);
                if (SettingsStore.isWirelessModel(state.connectedModel)) {
                    // Hex parts are not zero-padded, so a byte 0x0A gives "a", not "0a".
                    String bluetoothAddress = Integer.toHexString(response[12] & 0xff) + ":" +
                            Integer.toHexString(response[13] & 0xff) + ":" +
                            Integer.toHexString(response[14] & 0xff) + ":" +
                            Integer.toHexString(response[15] & 0xff) + ":" +
                            Integer.toHexString(response[16] & 0xff) + ":" +
                            Integer.toHexString(response[17] & 0xff);
                    // Only 0 and 1 change phoneOwnsTimers. Other values keep the previous setting.
                    byte demoFlag = response[18];
                    if (demoFlag == 0) {
                        getState().phoneOwnsTimers = false;
                    } else if (demoFlag == 1) {
                        getState().phoneOwnsTimers = true;
                    }
                    infoLog = new StringBuilder("■DTA(");
                    infoLog.append(state.deviceName).append("):DTA情報").append(" / ").append("ボディサイズ:");
                    infoLog.append(response[2]).append(" / ").append("カテゴリID(General Information):");
                    infoLog.append(response[3]).append(" / ").append("コマンドID(DTA Device Information):");
                    infoLog.append(response[4]).append(" / ").append("プロトコルバージョン:");
                    infoLog.append(response[5]).append(" / ").append("接続経路:").append(sConnectPath2);
                    infoLog.append(" / ").append("モデルID:").append(modelName).append(" / ");
                    infoLog.append("エリアコード:").append(text).append(" / ").append("ファームウエア メジャーバージョン:");
                    infoLog.append(String.format("%02x", response[9]));
                    infoLog.append(" / ");
                    infoLog.append("ファームウエア マイナーバージョン:");
                    infoLog.append(String.format("%02x", response[10]));
                    infoLog.append(" / ");
                    infoLog.append("ファームウエア リビジョン:");
                    infoLog.append(String.format("%02x", response[11]));
                    infoLog.append(" / ");
                    infoLog.append("Bluetoothアドレス:");
                    infoLog.append(bluetoothAddress);
                    infoLog.append(" / ");
                    infoLog.append("端末判定:");
                    infoLog.append(getState().phoneOwnsTimers);
                    infoLog.append(" / ");
                    infoLog.append("Checksum:");
                    infoChecksum = response[length - 1];
                    infoLog.append(infoChecksum).toString();
                    // Wireless models return here, and other models fall through to the shared end
                    // of the method.
                    return;
                }
                log = new StringBuilder("■DTA(");
                log.append(state.deviceName).append("):DTA情報").append(" / ").append("ボディサイズ:");
                log.append(response[2]).append(" / ").append("カテゴリID(General Information):");
                log.append(response[3]).append(" / ").append("コマンドID(DTA Device Information):");
                log.append(response[4]).append(" / ").append("プロトコルバージョン:");
                log.append(response[5]).append(" / ").append("接続経路:").append(sConnectPath2);
                log.append(" / ").append("モデルID:").append(modelName).append(" / ");
                log.append("エリアコード:").append(text).append(" / ").append("ファームウエア メジャーバージョン:");
                log.append(String.format("%02x", response[9]));
                log.append(" / ");
                log.append("ファームウエア マイナーバージョン:");
                log.append(String.format("%02x", response[10]));
                log.append(" / ");
                log.append("ファームウエア リビジョン:");
                log.append(String.format("%02x", response[11]));
                log.append(" / ");
                log.append("Checksum:");
                checksum = response[length - 1];
            } else {
                String stateText = "OFF";
                // Category 1 commands: 1 power, 2 volume range, 3 volume, 4 mute, 5 source
                // availability, 6 current source and 7 sleep time. Any other command returns.
                if (response[3] == 1) {
                    if (response[4] == 1) {
                        /** 電源状態 **/
                        delayHandler.removeCallbacks(responseTimeoutTask);
                        // Power status. Only 2 means on (musicOn true). 0, 1 and any other
                        // value are treated as off for the slide UI.
                        byte power = response[5];
                        if (power == 0) {
                            state.musicOn = false;
                            text = "Unknown";
                            powerOn = false;
                            stateText = text;
                        } else if (power == 1) {
                            state.musicOn = false;
                            powerOn = false;
                        } else if (power == 2) {
                            state.musicOn = true;
                            stateText = "ON";
                        } else {
                            powerOn = false;
                            stateText = text;
                        }
                        // The slide and option listeners are cast to concrete screen classes. An
                        // object of another class in those fields makes the cast throw
                        // ClassCastException.
                        if (slideListener != null) {
                            ((RemoteForB700Slide) slideListener).applyPlayerState(powerOn);
                        }
                        if (optionListener != null) {
                            ((Option) optionListener).updatePowerIcon();
                        }
                        log = new StringBuilder("■DTA(");
                        log.append(state.deviceName).append("):電源状態").append(" / ").append("ボディサイズ:");
                        log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                        log.append(response[3]).append(" / ").append("コマンドID(Power Status):");
                        log.append(response[4]).append(" / ").append("システムパワー状態:").append(stateText);
                        log.append(" / ").append("Checksum:");
                        checksum = response[length - 1];
                    } else if (response[4] == 2) {
                        // ボリューム値域
                        state.volumeMin = response[5];
                        // Volume range: byte 5 is the minimum, kept in volumeMin, and byte 6 the
                        // maximum, kept in volumeMax. Demo volume keys clamp
                        // volume to this range.
                        state.volumeMax = response[6];
                        log = new StringBuilder("■DTA(");
                        log.append(state.deviceName).append("):ボリューム値域").append(" / ").append("ボディサイズ:");
                        log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                        log.append(response[3]).append(" / ").append("コマンドID(Master Volume Range):");
                        log.append(response[4]).append(" / ").append("ボリューム最小値:");
                        log.append(response[5]).append(" / ").append("ボリューム最大値:");
                        log.append(response[6]);
                        log.append(" / ");
                        log.append("Checksum:");
                        checksum = response[length - 1];
                    } else if (response[4] == 3) {
                        // Byte 5 becomes the volume. Every volume callback passes the minimum, not
                        // the maximum, as its second argument.
                        state.volume = response[5];
                        new StringBuilder("mNotify_musicAct=").append(this.playbackListener).toString();
                        if (playbackListener != null) {
                            playbackListener.onVolumeChanged(state.volume, state.volumeMin, state.muted);
                        }
                        log = new StringBuilder("■DTA(");
                        log.append(state.deviceName).append("):ボリューム").append(" / ").append("ボディサイズ:");
                        log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                        log.append(response[3]).append(" / ").append("コマンドID(Master Volume):");
                        log.append(response[4]).append(" / ").append("ボリューム現在値:");
                        log.append(response[5]);
                        log.append(" / ");
                        log.append("Checksum:");
                        checksum = response[length - 1];
                    } else if (response[4] == 4) {
                        byte mute = response[5];
                        // Mute: 2 sets muted, 0 and 1 clear it, and muteSetting
                        // mirrors the raw value. Values above 2 leave both unchanged.
                        if (mute == 0) {
                            state.muted = false;
                            state.muteSetting = 0;
                            text = "Unknown";
                        } else if (mute == 1) {
                            state.muted = false;
                            state.muteSetting = 1;
                            text = "OFF";
                        } else if (mute == 2) {
                            state.muted = true;
                            state.muteSetting = 2;
                            text = "ON";
                        }
                        if (playbackListener != null) {
                            playbackListener.onVolumeChanged(state.volume, state.volumeMin, state.muted);
                        }
                        log = new StringBuilder("■DTA(");
                        log.append(state.deviceName).append("):ミュート").append(" / ").append("ボディサイズ:");
                        log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                        log.append(response[3]).append(" / ").append("コマンドID(Mute):");
                        log.append(response[4]).append(" / ").append("ミュート:").append(text);
                        log.append(" / ").append("Checksum:");
                        checksum = response[length - 1];
                    } else if (response[4] == 5) {
                        // Source Availability
                        byte sourceBitsLow = response[8];
                        byte sourceBitsHigh = response[7];
                        // Flags are only ever set here, never cleared, so a zero bit leaves an
                        // earlier true in place. Bit 0 of byte 8 and bytes 5 and 6 change nothing.
                        // Example: byte 8 = 0x22 sets busy and visible.
                        if ((sourceBitsLow & 0x02) > 0) {
                            state.busy = true;
                        }
                        if ((sourceBitsLow & 0x04) > 0) {
                            state.connecting = true;
                        }
                        if ((sourceBitsLow & 0x08) > 0) {
                            state.paused = true;
                        }
                        if ((sourceBitsLow & 0x10) > 0) {
                            state.enabled = true;
                        }
                        if ((sourceBitsLow & 0x20) > 0) {
                            state.visible = true;
                        }
                        if ((sourceBitsLow & 0x40) > 0) {
                            state.locked = true;
                        }
                        if ((sourceBitsLow & 0x80) > 0) {
                            state.active = true;
                        }
                        if ((sourceBitsHigh & 0x01) > 0) {
                            state.ready = true;
                        }
                        log = new StringBuilder("■DTA(");
                        log.append(state.deviceName).append("):オーディオソースの種類").append(" / ").append("ボディサイズ:");
                        log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                        log.append(response[3]).append(" / ").append("コマンドID(Source Availability):");
                        log.append(response[4]).append(" / ").append("対応ソースビットマップ(24:31):");
                        log.append(Integer.toHexString(response[5] & 0xff));
                        log.append(" / ");
                        log.append("対応ソースビットマップ(16:23):");
                        log.append(Integer.toHexString(response[6] & 0xff));
                        log.append(" / ");
                        log.append("対応ソースビットマップ(8:15):");
                        log.append(Integer.toHexString(response[7] & 0xff));
                        log.append(" / ");
                        log.append("対応ソースビットマップ(0:7):");
                        log.append(Integer.toHexString(response[8] & 0xff));
                        log.append(" / ");
                        log.append("Checksum:");
                        checksum = response[length - 1];
                    } else if (response[4] == 6) {
                        // The label codes match the source values that sendRemoteKey sets in demo
                        // mode.
                        switch (response[5]) {
                            case 0:
                                text = "Unknown";
                                break;
                            case 1:
                                text = "iPod(Dock)";
                                break;
                            case 2:
                                text = "CD";
                                break;
                            case 3:
                                text = "USB";
                                break;
                            case 4:
                                text = "FM";
                                break;
                            case 5:
                                text = "AM";
                                break;
                            case 6:
                                text = "DAB";
                                break;
                            case 7:
                                text = "AUX";
                                break;
                            case 8:
                                text = "Bluetooth";
                                break;
                            default:
                                break;
                        }
                        // Source 1 is not stored and not forwarded. source keeps the previous
                        // source.
                        if (response[5] != 1) {
                            state.source = response[5];
                            if (playbackListener != null) {
                                playbackListener.onSourceChanged(response[5]);
                            }
                        }
                        log = new StringBuilder("■DTA(");
                        log.append(state.deviceName).append("):オーディオソース選択").append(" / ").append("ボディサイズ:");
                        log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                        log.append(response[3]).append(" / ").append("コマンドID(Current Source):");
                        log.append(response[4]).append(" / ").append("現在選択中のソース:").append(text);
                        log.append(" / ").append("Checksum:");
                        checksum = response[length - 1];
                    } else {
                        if (response[4] != 7) {
                            return;
                        }
                        //Sleep TIme
                        if (!awaitingAck) {
                            state.sleepTime = response[5];
                        }
                        // The option screen refreshes even when awaitingAck made the value be
                        // skipped.
                        if (optionListener != null) {
                            ((Option) optionListener).updateSleepText();
                        }
                        log = new StringBuilder("■DTA(");
                        log.append(state.deviceName).append("):スリープ").append(" / ").append("ボディサイズ:");
                        log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                        log.append(response[3]).append(" / ").append("コマンドID(Sleep TIme):");
                        log.append(response[4]).append(" / ").append("Sleep TIme:");
                        log.append(response[5]);
                        log.append(" / ");
                        log.append("Checksum:");
                        checksum = response[length - 1];
                    }
                } else if (response[3] != 2) {
                    if (response[3] == 4) {
                        /** Media Status : iPod(Dock)**/
                        if (response[4] == 1) {
                            switch (response[5]) {
                                case 0:
                                    text = "不明";
                                    break;
                                case 1:
                                    text = "未接続";
                                    break;
                                case 2:
                                    text = "使用不可能状態";
                                    break;
                                case 3:
                                    text = "Self(現通信相手)";
                                    break;
                                case 4:
                                    text = "iPod";
                                    break;
                                default:
                                    break;
                            }
                            log = new StringBuilder("■DTA(");
                            log.append(state.deviceName).append("):メディア状態(iPod(Dock))").append(" / ").append("ボディサイズ:");
                            log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                            log.append(response[3]).append(" / ").append("コマンドID(Media Status):");
                            log.append(response[4]).append(" / ").append("iPod(Dock)メディア状態:").append(text);
                            log.append(" / ").append("Checksum:");
                            checksum = response[length - 1];
                        } else if (response[4] == 2) {
                            // Shuffle Status : iPod(Dock)
                            switch (response[5]) {
                                case 0:
                                    text = "OFF";
                                    break;
                                case 1:
                                    text = "ON(アルバム/アーティスト/プレイリストなど)";
                                    break;
                                case 2:
                                    text = "ON(All)";
                                    break;
                                default:
                                    break;
                            }
                            state.outCode = response[5];
                            if (playbackListener != null) {
                                playbackListener.onShuffleChanged(1, response[5]);
                            }
                            log = new StringBuilder("■DTA(");
                            log.append(state.deviceName).append("):シャッフル状態(iPod(Dock))").append(" / ").append("ボディサイズ:");
                            log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                            log.append(response[3]).append(" / ").append("コマンドID(Shuffle Status):");
                            log.append(response[4]).append(" / ").append("iPod(Dock)シャッフル設定状態:").append(text);
                            log.append(" / ").append("Checksum:");
                            checksum = response[length - 1];
                        } else {
                            if (response[4] != 3) {
                                return;
                            }
                            // Repeat Status : iPod(Dock)
                            switch (response[5]) {
                                case 0:
                                    text = "OFF";
                                    break;
                                case 1:
                                    text = "ON(アルバム/アーティスト/プレイリストなど)";
                                    break;
                                case 2:
                                    text = "ON(1曲)";
                                    break;
                                case 3:
                                    text = "ON(ALL)";
                                    break;
                                default:
                                    break;
                            }
                            state.noteCount = response[5];
                            if (playbackListener != null) {
                                playbackListener.onRepeatChanged(1, response[5]);
                            }
                            log = new StringBuilder("■DTA(");
                            log.append(state.deviceName).append("):リピート状態(iPod(Dock))").append(" / ").append("ボディサイズ:");
                            log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                            log.append(response[3]).append(" / ").append("コマンドID(Repeat Status):");
                            log.append(response[4]).append(" / ").append("iPod(Dock)リピート設定状態:").append(text);
                            log.append(" / ").append("Checksum:");
                            checksum = response[length - 1];
                        }
                    } else if (response[3] == 5) {
                        /** Media Status : CD**/
                        if (response[4] == 1) {
                            // pageIndex holds the CD media code and menuIndex the USB code, and
                            // demo mode seeds them with 6 and 7. The callback reports source 2
                            // here.
                            byte media = response[5];
                            switch (media) {
                                case 0:
                                    text = "不明";
                                    break;
                                case 1:
                                    text = "未接続";
                                    break;
                                case 2:
                                    text = "使用不可能状態";
                                    break;
                                case 6:
                                    text = "Audio CD";
                                    break;
                                case 7:
                                    text = "Data CD";
                                    break;
                                default:
                                    break;
                            }
                            state.pageIndex = media;
                            if (playbackListener != null) {
                                playbackListener.onMediaStatusChanged(2, media);
                            }
                            log = new StringBuilder("■DTA(");
                            log.append(state.deviceName).append("):メディア状態(CD)").append(" / ").append("ボディサイズ:");
                            log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                            log.append(response[3]).append(" / ").append("コマンドID(Media Status):");
                            log.append(response[4]).append(" / ").append("CDメディア状態:").append(text);
                            log.append(" / ").append("Checksum:");
                            checksum = response[length - 1];
                        } else if (response[4] == 2) {
                            // Shuffle Status : CD
                            switch (response[5]) {
                                case 0:
                                    text = "OFF";
                                    break;
                                case 1:
                                    text = "ON(フォルダ)";
                                    break;
                                case 2:
                                    text = "ON(All)";
                                    break;
                                default:
                                    break;
                            }
                            state.cdShuffle = response[5];
                            if (playbackListener != null) {
                                playbackListener.onShuffleChanged(2, response[5]);
                            }
                            log = new StringBuilder("■DTA(");
                            log.append(state.deviceName).append("):シャッフル状態(CD)").append(" / ").append("ボディサイズ:");
                            log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                            log.append(response[3]).append(" / ").append("コマンドID(Shuffle Status):");
                            log.append(response[4]).append(" / ").append("CDシャッフル設定状態:").append(text);
                            log.append(" / ").append("Checksum:");
                            checksum = response[length - 1];
                        } else if (response[4] == 3) {
                            // Repeat Status : CD
                            switch (response[5]) {
                                case 0:
                                    text = "OFF";
                                    break;
                                case 1:
                                    text = "ON(フォルダ)";
                                    break;
                                case 2:
                                    text = "ON(1曲)";
                                    break;
                                case 3:
                                    text = "ON(ALL)";
                                    break;
                                default:
                                    break;
                            }
                            state.cdRepeat = response[5];
                            if (playbackListener != null) {
                                playbackListener.onRepeatChanged(2, response[5]);
                            }
                            log = new StringBuilder("■DTA(");
                            log.append(state.deviceName).append("):リピート状態(CD)").append(" / ").append("ボディサイズ:");
                            log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                            log.append(response[3]).append(" / ").append("コマンドID(Repeat Status):");
                            log.append(response[4]).append(" / ").append("CDリピート設定状態:").append(text);
                            log.append(" / ").append("Checksum:");
                            checksum = response[length - 1];
                        } else {
                            if (response[4] != 4) {
                                return;
                            }
                            // Play Status : CD
                            switch (response[5]) {
                                case 0:
                                    text = "Stop";
                                    break;
                                case 1:
                                    text = "Play";
                                    break;
                                case 2:
                                    text = "Pause";
                                    break;
                                case 3:
                                    text = "FF";
                                    break;
                                case 4:
                                    text = "REW";
                                    break;
                                default:
                                    break;
                            }
                            // Only the track number, byte 6, is stored and reported. The play
                            // state in byte 5 and the position in bytes 7 and 8 only select text.
                            state.trackNumber = response[6];
                            if (playbackListener != null) {
                                playbackListener.onTrackChanged(response[6]);
                            }
                            log = new StringBuilder("■DTA(");
                            log.append(state.deviceName).append("):再生状態(CD)").append(" / ").append("ボディサイズ:");
                            log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                            log.append(response[3]).append(" / ").append("コマンドID(Play Status):");
                            log.append(response[4]).append(" / ").append("CD再生状態:").append(text);
                            log.append(" / ");
                            log.append("トラック番号:");
                            log.append(response[6]).append(" / ").append("再生位置 秒(8:15):");
                            log.append(response[7]).append(" / ").append("再生位置 秒(0:7):");
                            log.append(response[8]);
                            log.append(" / ");
                            log.append("Checksum:");
                            checksum = response[length - 1];
                        }
                    } else if (response[3] == 6) {
                        /** Media Status : USB**/
                        if (response[4] == 1) {
                            // The USB media code goes to menuIndex and is reported with source 3.
                            byte media = response[5];
                            switch (media) {
                                case 0:
                                    text = "不明";
                                    break;
                                case 1:
                                    text = "未接続";
                                    break;
                                case 2:
                                    text = "使用不可能状態";
                                    break;
                                case 3:
                                    text = "Self(現通信相手)";
                                    break;
                                case 4:
                                    text = "iPod";
                                    break;
                                case 5:
                                    text = "Android";
                                    break;
                                case 7:
                                    text = "Mass Storage";
                                    break;
                                default:
                                    break;
                            }
                            state.menuIndex = media;
                            if (playbackListener != null) {
                                playbackListener.onMediaStatusChanged(3, media);
                            }
                            log = new StringBuilder("■DTA(");
                            log.append(state.deviceName).append("):メディア状態(USB)").append(" / ").append("ボディサイズ:");
                            log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                            log.append(response[3]).append(" / ").append("コマンドID(Media Status):");
                            log.append(response[4]).append(" / ").append("USBメディア状態:").append(text);
                            log.append(" / ").append("Checksum:");
                            checksum = response[length - 1];
                        } else if (response[4] == 2) {
                            // Shuffle Status : USB
                            switch (response[5]) {
                                case 0:
                                    text = "OFF";
                                    break;
                                case 1:
                                    text = "ON(フォルダ)";
                                    break;
                                case 2:
                                    text = "ON(All)";
                                    break;
                                default:
                                    break;
                            }
                            state.outCode = response[5];
                            if (playbackListener != null) {
                                playbackListener.onShuffleChanged(3, response[5]);
                            }
                            log = new StringBuilder("■DTA(");
                            log.append(state.deviceName).append("):シャッフル状態(USB)").append(" / ").append("ボディサイズ:");
                            log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                            log.append(response[3]).append(" / ").append("コマンドID(Shuffle Status):");
                            log.append(response[4]).append(" / ").append("USBシャッフル設定状態:").append(text);
                            log.append(" / ").append("Checksum:");
                            checksum = response[length - 1];
                        } else {
                            if (response[4] != 3) {
                                return;
                            }
                            switch (response[5]) {
                                case 0:
                                    text = "OFF";
                                    break;
                                case 1:
                                    text = "ON(フォルダ)";
                                    break;
                                case 2:
                                    text = "ON(1曲)";
                                    break;
                                case 3:
                                    text = "ON(ALL)";
                                    break;
                                default:
                                    break;
                            }
                            state.noteCount = response[5];
                            if (playbackListener != null) {
                                playbackListener.onRepeatChanged(3, response[5]);
                            }
                            log = new StringBuilder("■DTA(");
                            log.append(state.deviceName).append("):リピート状態(USB)").append(" / ").append("ボディサイズ:");
                            log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                            log.append(response[3]).append(" / ").append("コマンドID(Repeat Status):");
                            log.append(response[4]).append(" / ").append("USBリピート設定状態:").append(text);
                            log.append(" / ").append("Checksum:");
                            checksum = response[length - 1];
                        }
                    } else if (response[3] == 11) {
                        /** Media Status : BT**/
                        if (response[4] == 1) {
                            // Bluetooth media, shuffle and repeat reports only select text. State
                            // and listeners are left as they are.
                            switch (response[5]) {
                                case 0:
                                    text = "不明";
                                    break;
                                case 1:
                                    text = "未接続";
                                    break;
                                case 2:
                                    text = "使用不可能状態";
                                    break;
                                case 3:
                                    text = "Self(現通信相手)";
                                    break;
                                case 4:
                                    text = "iPod";
                                    break;
                                case 5:
                                    text = "Android";
                                    break;
                                default:
                                    break;
                            }
                            log = new StringBuilder("■DTA(");
                            log.append(state.deviceName).append("):メディア状態(BT)").append(" / ").append("ボディサイズ:");
                            log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                            log.append(response[3]).append(" / ").append("コマンドID(Media Status):");
                            log.append(response[4]).append(" / ").append("BTメディア状態:").append(text);
                            log.append(" / ").append("Checksum:");
                            checksum = response[length - 1];
                        } else if (response[4] == 2) {
                            // Shuffle Status : BT
                            switch (response[5]) {
                                case 0:
                                    text = "OFF";
                                    break;
                                case 1:
                                    text = "ON(フォルダ)";
                                    break;
                                case 2:
                                    text = "ON(All)";
                                    break;
                                default:
                                    break;
                            }
                            log = new StringBuilder("■DTA(");
                            log.append(state.deviceName).append("):シャッフル状態(BT").append(" / ").append("ボディサイズ:");
                            log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                            log.append(response[3]).append(" / ").append("コマンドID(Shuffle Status):");
                            log.append(response[4]).append(" / ").append("BTシャッフル設定状態:").append(text);
                            log.append(" / ").append("Checksum:");
                            checksum = response[length - 1];
                        } else {
                            if (response[4] != 3) {
                                return;
                            }
                            // Repeat Status : BT
                            switch (response[5]) {
                                case 0:
                                    text = "OFF";
                                    break;
                                case 1:
                                    text = "ON(フォルダ)";
                                    break;
                                case 2:
                                    text = "ON(1曲)";
                                    break;
                                case 3:
                                    text = "ON(ALL)";
                                    break;
                                default:
                                    break;
                            }
                            log = new StringBuilder("■DTA(");
                            log.append(state.deviceName).append("):リピート状態(BT)").append(" / ").append("ボディサイズ:");
                            log.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                            log.append(response[3]).append(" / ").append("コマンドID(Repeat Status):");
                            log.append(response[4]).append(" / ").append("BTリピート設定状態:").append(text);
                            log.append(" / ").append("Checksum:");
                            checksum = response[length - 1];
                        }
                    } else if (response[3] == 16) {
                        /** イコライザー設定**/
                        if (response[4] != 16) {
                            return;
                        }
                        // 3バンドEQ設定
                        state.eqLow = response[6];
                        state.eqMid = response[7];
                        state.eqHigh = response[8];
                        if (equalizerListener != null) {
                            equalizerListener.onEqualizerChanged(response[6], response[7], response[8]);
                        }
                        log = new StringBuilder("■DTA(");
                        log.append(state.deviceName).append("):3バンドEQ設定").append(" / ").append("ボディサイズ:");
                        log.append(response[2]).append(" / ").append("カテゴリID(Equalizer Control):");
                        log.append(response[3]).append(" / ").append("コマンドID(EQ Setting(3Band)):");
                        log.append(response[4]).append(" / ").append("Lowパラメータ(-127〜+127):");
                        log.append(response[6]).append(" / ").append("Midパラメータ(-127〜+127):");
                        log.append(response[7]).append(" / ").append("Highパラメータ(-127〜+127):");
                        log.append(response[8]);
                        log.append(" / ");
                        log.append("Checksum:");
                        checksum = response[length - 1];
                    } else if (response[3] == 32) {
                        // Command 2 is the battery report, and command 1 reaches the shared end.
                        // Any other command returns.
                        if (response[4] != 1) {
                            if (response[4] == 2) {
                                // Level from byte 5. charging is true only when byte 6 is exactly
                                // 1.
                                state.batteryLevel = response[5];
                                if (response[6] == 1) {
                                    state.charging = true;
                                } else {
                                    state.charging = false;
                                }
                                new StringBuilder("Battery status:").append(state.batteryLevel).append("Charging:").append(state.charging).toString();
                                if (batteryListener != null) {
                                    batteryListener.onBatteryChanged();
                                    return;
                                }
                            }
                            return;
                        }
                        log = new StringBuilder("■DTA(");
                        log.append(state.deviceName).append("):初期化終了通知").append(" / ").append("ボディサイズ:");
                        log.append(response[2]).append(" / ").append("カテゴリID(General Information2):");
                        log.append(response[3]).append(" / ").append("コマンドID(End of Initial Setting):");
                        log.append(response[4]);
                        log.append(" / ");
                        log.append("Checksum:");
                        checksum = response[length - 1];
                    } else {
                        // Category 33 commands: 1 sound environment, 16 Bluetooth auto connect and
                        // disconnect, and 17 standby.
                        if (response[3] == 33) {
                            if (response[4] == 1) {
                                // Sound environment: byte 5 is the placement, byte 6 the distance
                                // and byte 7 the level. SoundEnvironmentTask sends these three fields
                                // back in the same roles.
                                state.placement = response[5];
                                state.distance = response[6];
                                state.speakerLevel = response[7];
                                new StringBuilder("ACK SystemSetting position:").append(state.placement).append(" distance:")
                                        .append(state.distance).append(" wall:").append(state.speakerLevel).toString();
                                int position = state.placement;
                                if (position == 0) {
                                    text = "Corner";
                                } else if (position == 1) {
                                    text = "Wall";
                                }
                                StringBuilder sb = new StringBuilder("■DTA(");
                                sb.append(state.deviceName).append("):音響設定").append(" / ").append("ボディサイズ:");
                                sb.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                                sb.append(response[3]).append(" / ").append("コマンドID(Sound Environment):");
                                sb.append(response[4]).append(" / ").append("置き方:").append(text);
                                sb.append(" / ");
                                sb.append("壁との距離:");
                                sb.append(state.distance).append("cm").append(" / ").append("低音スピーカー:");
                                sb.append(state.speakerLevel).append("dB").append(" / ").append("Checksum:").append(response[length - 1]).toString();
                                // Only distance and speaker level reach the screen. The placement
                                // stays in state.
                                if (environmentListener != null) {
                                    ((SoundEnvironment) environmentListener).applyDeviceState(state.distance, state.speakerLevel);
                                }
                            } else if (response[4] == 16) {
                                // Values 0 and 1 save the auto-connect setting for the address.
                                // Any other value leaves the saved setting unchanged and is shown
                                // as false.
                                byte autoConnectValue = response[5];
                                boolean turnOnFlag;
                                if (autoConnectValue == 0) {
                                    SettingsStore.setBluetoothAuto(context, state.connectedAddress, false);
                                    turnOnFlag = false;
                                } else if (autoConnectValue == 1) {
                                    SettingsStore.setBluetoothAuto(context, state.connectedAddress, true);
                                    turnOnFlag = true;
                                } else {
                                    turnOnFlag = false;
                                }
                                // Same rule for auto disconnect, from byte 6.
                                byte autoDisconnectValue = response[6];
                                boolean turnOffFlag;
                                if (autoDisconnectValue == 0) {
                                    SettingsStore.setBluetoothAutoDisconnect(context, state.connectedAddress, false);
                                    turnOffFlag = false;
                                } else if (autoDisconnectValue == 1) {
                                    SettingsStore.setBluetoothAutoDisconnect(context, state.connectedAddress, true);
                                    turnOffFlag = true;
                                } else {
                                    turnOffFlag = false;
                                }
                                String autoReconnect = "ACK SystemSetting BlueTooth" + turnOnFlag;
                                StringBuilder sb = new StringBuilder();
                                sb.append("■DTA(");
                                sb.append(state.deviceName).append("):Bluetooth自動接続＆自動切断").append(" / ").append("ボディサイズ:");
                                sb.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                                sb.append(response[3]).append(" / ").append("コマンドID(Shuffle Status):");
                                sb.append(response[4]);
                                sb.append(" / ");
                                sb.append("Bluetooth自動接続設定:");
                                sb.append(turnOnFlag);
                                sb.append(" / ");
                                sb.append(" / ");
                                sb.append("Bluetooth自動切断設定:");
                                sb.append(turnOffFlag);
                                sb.append(" / ").append("Checksum:");
                                sb.append(response[length - 1]).toString();
                                if (setupListener != null) {
                                    ((ConnectSetup) setupListener).refresh();
                                }
                            } else if (response[4] == 17) {
                                // Standby from byte 5. Only 0 and 1 change the saved setting.
                                byte waitingValue = response[5];
                                boolean turnOnFlag;
                                if (waitingValue == 0) {
                                    SettingsStore.setBluetoothStandby(context, state.connectedAddress, false);
                                    turnOnFlag = false;
                                } else if (waitingValue == 1) {
                                    SettingsStore.setBluetoothStandby(context, state.connectedAddress, true);
                                    turnOnFlag = true;
                                } else {
                                    turnOnFlag = false;
                                }
                                StringBuilder sb = new StringBuilder("■DTA(");
                                sb.append(state.deviceName).append("):Bluetooth接続待ち").append(" / ").append("ボディサイズ:");
                                sb.append(response[2]).append(" / ").append("カテゴリID(System & Audio):");
                                sb.append(response[3]).append(" / ").append("コマンドID(Shuffle Status):");
                                sb.append(response[4]);
                                sb.append(" / ");
                                sb.append("Bluetooth接続待ち状態:");
                                sb.append(turnOnFlag);
                                sb.append(" / ").append("Checksum:");
                                sb.append(response[length - 1]).toString();
                            }
                            // Reached after every category 33 command, matched or not. Command 16
                            // has already refreshed once above.
                            if (setupListener != null) {
                                ((ConnectSetup) setupListener).refresh();
                            }
                            return;
                        }
                        if (response[3] != 34) {
                            if (response[3] == 35) {
                                if (response[4] == 1) {
                                    // 0 and 1 set lightOn. Other values keep it, but the slide
                                    // still refreshes with the current brightness.
                                    byte lightState = response[5];
                                    if (lightState == 0) {
                                        state.lightOn = false;
                                    } else if (lightState == 1) {
                                        state.lightOn = true;
                                    }
                                    if (slideListener != null) {
                                        ((RemoteForB700Slide) slideListener).applyLightParams(state.lightOn, state.lightBrightness);
                                    }
                                } else if (response[4] == 2) {
                                    // Light range: minimum from byte 5, maximum from byte 6.
                                    state.lightRangeMin = response[5];
                                    state.lightRangeMax = response[6];
                                } else {
                                    // Command 3 takes brightness from byte 6 without updating the
                                    // screen. Command 4 takes it from byte 5 and refreshes the
                                    // slide.
                                    if (response[4] == 3) {
                                        state.lightBrightness = response[6];
                                        new StringBuilder("Light Brightness: ").append(state.lightBrightness).toString();
                                    } else if (response[4] == 4) {
                                        int brightness = response[5];
                                        state.lightBrightness = brightness;
                                        if (slideListener != null) {
                                            ((RemoteForB700Slide) slideListener).applyLightParams(state.lightOn, brightness);
                                        }
                                        new StringBuilder("Light Brightness: ").append(brightness).toString();
                                    }
                                }
                                return;
                            }
                            // Category 36 command 1 and every unknown category return without
                            // action.
                            if (response[3] == 36 && response[4] == 1) {
                                if (slideListener != null) {
                                    return;
                                }
                            }
                            return;
                        }
                        // Smart Timer Status. Only 0 and 1 change the flag and its two saved
                        // copies. Other values keep them, but the callbacks below still run.
                        if (response[4] == 1) {
                            byte timerValue = response[5];
                            if (timerValue == 0) {
                                state.timerEnabledFlag = false;
                                SettingsStore.setSmartTimerStatus(context, state.connectedAddress, false);
                                AppInfo.saveTimerEnabled(context, state.connectedAddress, false);
                                text = "Timer Off";
                            } else if (timerValue == 1) {
                                state.timerEnabledFlag = true;
                                SettingsStore.setSmartTimerStatus(context, state.connectedAddress, true);
                                AppInfo.saveTimerEnabled(context, state.connectedAddress, true);
                                text = "Timer On";
                            }

                            // The waiting service gets the flag after it is updated, or the
                            // earlier value when the byte was neither 0 nor 1.
                            if (alarmWaitingCallback != null) {
                                ((AlarmWatingService) alarmWaitingCallback).onConnectionChanged(state.timerEnabledFlag);
                            }

                            // A registered timerListener handles the change. Without one, on
                            // wireless models the alarms are rebuilt here. When timers are not
                            // enabled, or the phone does not own them, each of slots 1 to 4 whose
                            // own slot flag is set has its alarm removed.
                            if (timerListener != null) {
                                timerListener.reset();
                            } else if (timerListener == null && SettingsStore.isWirelessModel(state.connectedModel)) {
                                alarmController = new AlarmScheduler(context);
                                new StringBuilder("changeAllTimer").append(getState().timerEnabledFlag).toString();
                                // With timers enabled and phoneOwnsTimers set, every alarm is
                                // rescheduled.
                                if (getState().timerEnabledFlag) {
                                    if (getState().phoneOwnsTimers) {
                                        alarmController.reschedule();
                                    } else {
                                        // Slot i is loaded from the sent copy and checked against
                                        // its own flag, isSlot1 for slot 1 up to isSlot4 for slot
                                        // 4. The status set before the check is the saved
                                        // timer-one status.
                                        for (int i = 1; i < 5; i++) {
                                            AlarmData alarmData = SettingsStore.loadSmartTimer(context, state.connectedAddress, i, true);
                                            alarmData.setStatus(SettingsStore.getSmartTimerOneStatus(context, state.connectedAddress));
                                            if ((i == 1 && alarmData.isSlot1()) || (i == 2 && alarmData.isSlot2()) || (i == 3 && alarmData.isSlot3()) || (i == 4 && alarmData.isSlot4())) {
                                                new com.dalratix.av.dtacontroller.Alarm.AlarmRepository(context).removeAlarm(i);
                                            }
                                        }
                                    }
                                } else {
                                    for (int i = 1; i < 5; i++) {
                                        AlarmData alarmData = SettingsStore.loadSmartTimer(context, state.connectedAddress, i, true);
                                        alarmData.setStatus(SettingsStore.getSmartTimerOneStatus(context, state.connectedAddress));
                                        if ((i == 1 && alarmData.isSlot1()) || (i == 2 && alarmData.isSlot2()) || (i == 3 && alarmData.isSlot3()) || (i == 4 && alarmData.isSlot4())) {
                                            new com.dalratix.av.dtacontroller.Alarm.AlarmRepository(context).removeAlarm(i);
                                        }
                                    }
                                }
                            }

                            log = new StringBuilder("■DTA(");
                            log.append(state.deviceName).append(")タイマーステータス").append(" / ").append("ボディサイズ:");
                            log.append(response[2]).append(" / ").append("カテゴリID(Smart Timer):");
                            log.append(response[3]).append(" / ").append("コマンドID(Smart Timer Status):");
                            log.append(response[4]).append(" / ").append("タイマーステータス:").append(text);
                            log.append(" / ").append("Checksum:");
                            checksum = response[length - 1];
                        } else if (response[4] == 5) {
                            // Timer volume range: minimum from byte 5, maximum from byte 6.
                            state.timerVolumeMin = response[5];
                            state.timerVolumeMax = response[6];
                            log = new StringBuilder("■DTA(");
                            log.append(state.deviceName).append(")タイマーボリュームレンジ").append(" / ").append("ボディサイズ:");
                            log.append(response[2]).append(" / ").append("カテゴリID(Smart Timer):");
                            log.append(response[3]).append(" / ").append("コマンドID(Smart Timer Volume Range):");
                            log.append(response[4]).append(" / ").append("タイマーボリューム最小値:");
                            log.append(state.timerVolumeMin).append(" / ").append("タイマーボリューム最大値:");
                            log.append(state.timerVolumeMax);
                            log.append("Checksum:");
                            checksum = response[length - 1];
                        } else {
                            if (response[4] != 6) {
                                if (response[4] == 7) {
                                    // By the names here, slots 1 to 4 are on timers and 5 to 8 off
                                    // timers. state.timerSlot keeps the raw byte.
                                    byte alarm = response[5];
                                    String timerName;
                                    if (alarm == 1) {
                                        String settingsStoreText = " mDeviceInfo.onTimer1 " + (int) alarm;
                                        timerName = "OnTimer1";
                                    } else {
                                        timerName = "";
                                    }
                                    if (alarm == 2) {
                                        String settingsStoreText = " mDeviceInfo.onTimer2 " + (int) alarm;
                                        timerName = "OnTimer2";
                                    }
                                    if (alarm == 3) {
                                        String settingsStoreText = " mDeviceInfo.onTimer3 " + (int) alarm;
                                        timerName = "OnTimer3";
                                    }
                                    if (alarm == 4) {
                                        String settingsStoreText = " mDeviceInfo.onTimer4 " + (int) alarm;
                                        timerName = "OnTimer4";
                                    }
                                    if (alarm == 5) {
                                        String settingsStoreText = " mDeviceInfo.offTimer1 " + (int) alarm;
                                        timerName = "OffTimer1";
                                    }
                                    if (alarm == 6) {
                                        String settingsStoreText = " mDeviceInfo.offTimer2 " + (int) alarm;
                                        timerName = "OffTimer2";
                                    }
                                    if (alarm == 7) {
                                        String settingsStoreText = " mDeviceInfo.offTimer3 " + (int) alarm;
                                        timerName = "OffTimer3";
                                    }
                                    if (alarm == 8) {
                                        String settingsStoreText = " mDeviceInfo.offTimer4 " + (int) alarm;
                                        timerName = "OffTimer4";
                                    }
                                    state.timerSlot = alarm;
                                    byte trigger = response[6];
                                    String settings;
                                    int turnOnFlag;
                                    // Only 1 marks an on timer. 0 and any other value give
                                    // turnOnFlag 0.
                                    if (trigger == 0x00) {
                                        settings = "off Timer";
                                        turnOnFlag = 0;
                                    } else if (trigger == 0x01) {
                                        settings = "on Timer";
                                        turnOnFlag = 1;
                                    } else {
                                        settings = "";
                                        turnOnFlag = 0;
                                    }

                                    byte alarmsFlag = response[7];
                                    int alarms;
                                    // The bit-by-bit copy yields alarmsFlag & 0xFF. Example: 0x85
                                    // gives 133, and 0x80 gives 128 rather than a negative value.
                                    if ((alarmsFlag & 0x01) > 0) {
                                        alarms = 1;
                                    } else {
                                        alarms = 0;
                                    }
                                    if ((alarmsFlag & 0x02) > 0) {
                                        alarms |= 0x02;
                                    }
                                    if ((alarmsFlag & 0x04) > 0) {
                                        alarms |= 0x04;
                                    }
                                    if ((alarmsFlag & 0x08) > 0) {
                                        alarms |= 0x08;
                                    }
                                    if ((alarmsFlag & 0x10) > 0) {
                                        alarms |= 0x10;
                                    }
                                    if ((alarmsFlag & 0x20) > 0) {
                                        alarms |= 0x20;
                                    }
                                    if ((alarmsFlag & 0x40) > 0) {
                                        alarms |= 0x40;
                                    }
                                    if ((alarmsFlag & 0x80) > 0) {
                                        alarms |= 0x80;
                                    }
                                    state.timerWeekMask = alarms;

                                    byte hour = response[8];
                                    int minutes = response[9];
                                    // minutes are rounded down to a multiple of five
                                    int minute = minutes % 5;
                                    // Example: 37 becomes 35. Only 61 to 64 round to 60, which
                                    // then wraps to 0, and the hour is not carried.
                                    if (minute != 0) {
                                        minutes -= minute;
                                        String minutesRange = "minutes:" + minutes;
                                        if (minutes == 60) {
                                            minutes = 0;
                                        }
                                    }

                                    byte lightCode = response[10];
                                    int screenCodeValue;
                                    // Light codes 1 and 2 are kept and anything else becomes 0. An
                                    // off timer forces 1.
                                    if (lightCode == 0x01) {
                                        screenCodeValue = 1;
                                    } else if (lightCode == 0x02) {
                                        screenCodeValue = 2;
                                    } else {
                                        screenCodeValue = 0;
                                    }
                                    if (turnOnFlag == 0) {
                                        screenCodeValue = 1;
                                    }

                                    byte brightness = response[11];
                                    byte beepCode = response[12];
                                    byte screenCode = response[13];
                                    String screenName;
                                    int screenFirst;
                                    // Sound codes 0, 1 and 3 are kept and others become 0.
                                    // soundState is 1 for any off timer.
                                    if (screenCode == 0x00) {
                                        screenName = "Audio NotControl";
                                        screenFirst = 0;
                                    } else if (screenCode == 0x01) {
                                        screenName = "Audio OFF";
                                        screenFirst = 1;
                                    } else if (screenCode == 0x03) {
                                        screenName = "Audio OnControl";
                                        screenFirst = 3;
                                    } else {
                                        screenName = "";
                                        screenFirst = 0;
                                    }
                                    int soundState = turnOnFlag == 0 ? 1 : screenFirst;

                                    String sourceName;
                                    // The source in byte 14 and the play mode in byte 16 only
                                    // select text. Neither is stored in AlarmData.
                                    switch (response[14]) {
                                        case 0:
                                            sourceName = "off";
                                            break;
                                        case 1:
                                            sourceName = "ipod";
                                            break;
                                        case 2:
                                            sourceName = "CD";
                                            break;
                                        case 3:
                                            sourceName = "USB";
                                            break;
                                        case 4:
                                            sourceName = "FM";
                                            break;
                                        case 5:
                                            sourceName = "AM";
                                            break;
                                        case 6:
                                            sourceName = "DAB";
                                            break;
                                        case 7:
                                            sourceName = "AUX";
                                            break;
                                        case 8:
                                            sourceName = "BlueTooth";
                                            break;
                                        default:
                                            sourceName = "";
                                            break;
                                    }
                                    byte volume = response[15];
                                    String sourceVolume = "Volume:" + (int) volume;
                                    byte screenMode = response[16];
                                    String screenModeName;
                                    if (screenMode == 0x00) {
                                        screenModeName = "Resume";
                                    } else if (screenMode == 0x01) {
                                        screenModeName = "Preset";
                                    } else if (screenMode == 0x02) {
                                        screenModeName = "Song";
                                    } else if (screenMode == 0x03) {
                                        screenModeName = "Folder";
                                    } else if (screenMode == 0x04) {
                                        screenModeName = "PlayList";
                                    } else {
                                        screenModeName = "";
                                    }
                                    StringBuilder sb = new StringBuilder("■DTA(");
                                    sb.append(state.deviceName).append(")タイマーパラメータ").append(" / ").append("　ボディサイズ:");
                                    sb.append(response[2]).append(" / ").append("　カテゴリID(Smart Timer):");
                                    sb.append(response[3]).append(" / ").append("　コマンドID(Smart Timer Parameters):");
                                    sb.append(response[4]);
                                    sb.append(" / ");
                                    sb.append("　タイマーID＆タイマー:");
                                    sb.append(alarm);
                                    sb.append("&").append(timerName).append(" / ").append("　タイマータイプ:");
                                    sb.append(settings);
                                    sb.append(" / ");
                                    sb.append("　タイマーWeek:");
                                    sb.append(alarms);
                                    sb.append(" / ");
                                    sb.append("　時間：分");
                                    sb.append(hour);
                                    sb.append(":");
                                    sb.append(minutes);
                                    sb.append("　タイマーのライト状態：");
                                    sb.append(screenCodeValue);
                                    sb.append(" 明るさ：");
                                    sb.append(brightness);
                                    sb.append(" Beep状態：");
                                    sb.append(beepCode);
                                    sb.append(" タイマーのサウンド状態：");
                                    sb.append(screenName).append(" 再生ソース：").append(sourceName).append("　サウンドボリューム：");
                                    sb.append(volume).append(" 再生方式：").append(screenModeName)
                                            .append(" Checksum:").append(response[length - 1]).toString();

                                    // Targets come from the saved copy of the same slot, so a
                                    // device report never changes them.
                                    List targets = SettingsStore.loadSmartTimer(context, getState().connectedAddress, alarm, true).getTargets();
                                    AlarmData Timers = new AlarmData(alarm, turnOnFlag, alarms, hour, minutes, screenCodeValue, brightness, soundState, targets, volume, beepCode);
                                    SettingsStore.saveDeviceTimer(context, getState().connectedAddress, Timers, alarm);

                                    // A slot that differs from the edited timer also replaces the
                                    // sent timer. The working copy is replaced too, unless the user
                                    // is editing timers.
                                    // timerVolume is only updated in that case.
                                    if (SettingsStore.isDeviceTimerChanged(context, getState().connectedAddress, alarm)) {
                                        SettingsStore.saveSmartTimer(context, getState().connectedAddress, Timers, true);
                                        if (!SettingsStore.isEditingTimer(context, getState().connectedAddress)) {
                                            SettingsStore.saveSmartTimer(context, getState().connectedAddress, Timers, false);
                                        }
                                        AlarmData moreState = SettingsStore.loadSmartTimer(context, getState().connectedAddress, alarm, false);
                                        if (moreState.getSound() == 3 && moreState.getTargets() != null) {
                                            moreState.getTargets().size();
                                        }
                                        state.timerVolume = volume;
                                        return;
                                    }
                                    SettingsStore.isDeviceTimerChanged(context, getState().connectedAddress, alarm);
                                    return;
                                }
                                if (response[4] == 8) {
                                    // The & 0xff keeps bit 7 positive. Each set bit sets one state
                                    // field to 1, from bit 0, channelCode, through bit 7,
                                    // jobCount, and clear bits leave the fields unchanged.
                                    // Example: 0x05 sets channelCode and entryCount.
                                    int onOffTimer = response[5] & 0xff;
                                    String autoconnect = "ACK Timer ONOFFChecker" + onOffTimer;

                                    if ((onOffTimer & 0x01) > 0) {
                                        state.channelCode = 1;
                                    }
                                    if ((onOffTimer & 0x02) > 0) {
                                        state.deviceIndex = 1;
                                    }
                                    if ((onOffTimer & 0x04) > 0) {
                                        state.entryCount = 1;
                                    }
                                    if ((onOffTimer & 0x08) > 0) {
                                        state.frameCount = 1;
                                    }
                                    if ((onOffTimer & 0x10) > 0) {
                                        state.groupCode = 1;
                                    }
                                    if ((onOffTimer & 0x20) > 0) {
                                        state.hostCode = 1;
                                    }
                                    if ((onOffTimer & 0x40) > 0) {
                                        state.inputCode = 1;
                                    }
                                    if ((onOffTimer & 0x80) > 0) {
                                        state.jobCount = 1;
                                    }

                                    String timerStateString = "TimerState:" + onOffTimer;

                                    // The raw state is always saved. The edited and last copies
                                    // follow when it differs from the edited state and no edit is
                                    // in progress, so a device report does not overwrite an edit.
                                    SettingsStore.setDeviceTimerStatus(context, getState().connectedAddress, onOffTimer);
                                    if (SettingsStore.hasTimerStatusMismatch(context, getState().connectedAddress)) {
                                        if (!SettingsStore.isEditingTimer(context, getState().connectedAddress)) {
                                            SettingsStore.setSmartTimerOneStatus(context, getState().connectedAddress, onOffTimer);
                                            SettingsStore.setSendSmartTimerOne(context, getState().connectedAddress, onOffTimer);
                                        }
                                    } else {
                                        SettingsStore.hasTimerStatusMismatch(context, getState().connectedAddress);
                                    }

                                    // The checker gets the raw 0 to 255 value whether or not the
                                    // saved copies were updated.
                                    if (checkerListener != null) {
                                        checkerListener.onValue(onOffTimer);
                                    }
                                    return;
                                }
                                // Audio Play sets musicOn. With a waiting service registered,
                                // audioTimeoutTask is posted 5000 ms later on handler.
                                if (response[4] == 9) {
                                    state.musicOn = true;
                                    new StringBuilder("AudioPlay").append(state.musicOn).toString();
                                    if (alarmWaitingCallback != null) {
                                        handler.postDelayed(audioTimeoutTask, 5000L);
                                        return;
                                    }
                                }
                                return;
                            }
                            // Command 6, timer brightness range: minimum from byte 5, maximum from
                            // byte 6.
                            state.timerBrightnessMin = response[5];
                            state.timerBrightnessMax = response[6];
                            log = new StringBuilder("■DTA(");
                            log.append(state.deviceName).append(")タイマーブライトネスレンジ").append(" / ").append("ボディサイズ:");
                            log.append(response[2]).append(" / ").append("カテゴリID(Smart Timer):");
                            log.append(response[3]).append(" / ").append("コマンドID(Smart Timer Brightness Range):");
                            log.append(response[4]).append(" / ").append("タイマーブライトネス最小値:");
                            log.append(state.timerBrightnessMin).append(" / ").append("タイマーブライトネス最大値:");
                            log.append(state.timerBrightnessMax);
                            log.append("Checksum:");
                            checksum = response[length - 1];
                        }
                    }
                } else {
                    //アラーム設定
                    if (response[4] == 1) {
                        String alarmMode = response[5] == 0 ? "本体" : "拡張";
                        infoLog = new StringBuilder("■DTA(");
                        infoLog.append(state.deviceName).append("):アラームモード").append(" / ").append("ボディサイズ:");
                        infoLog.append(response[2]).append(" / ").append("カテゴリID(Alarm):");
                        infoLog.append(response[3]).append(" / ").append("コマンドID(Alarm Mode):");
                        infoLog.append(response[4]).append(" / ").append("アラームモード:").append(alarmMode);
                        infoLog.append(" / ").append("Checksum:");
                        infoChecksum = response[length - 1];
                        infoLog.append(infoChecksum).toString();
                        return;
                    }
                    // Command 4 reports false to powerListener without cancelling any timeout.
                    if (response[4] == 4) {
                        if (powerListener != null) {
                            powerListener.onStateChanged(false);
                        }
                        return;
                    }
                    if (response[4] == 5) {
                        // Alarm volume range: byte 5 minimum in alarmVolumeMin, byte 6 maximum in
                        // alarmVolumeMax.
                        state.alarmVolumeMax = response[6];
                        state.alarmVolumeMin = response[5];
                        log = new StringBuilder("■DTA(");
                        log.append(state.deviceName).append("):アラームボリューム値域").append(" / ").append("ボディサイズ:");
                        log.append(response[2]).append(" / ").append("カテゴリID(Alarm):");
                        log.append(response[3]).append(" / ").append("コマンドID(Alarm Volume Range):");
                        log.append(response[4]).append(" / ").append("アラームボリューム最小値:");
                        log.append(response[5]).append(" / ").append("アラームボリューム最大値:");
                        log.append(response[6]);
                        log.append(" / ");
                        log.append("Checksum:");
                        checksum = response[length - 1];
                    } else if (response[4] == 6) {
                        // The alarm volume from byte 5 is stored without checking it against the
                        // alarm range.
                        state.alarmVolume = response[5];
                        log = new StringBuilder("■DTA(");
                        log.append(state.deviceName).append("):アラームボリューム").append(" / ").append("ボディサイズ:");
                        log.append(response[2]).append(" / ").append("カテゴリID(Alarm):");
                        log.append(response[3]).append(" / ").append("コマンドID(Alarm Volume):");
                        log.append(response[4]).append(" / ").append("アラームボリューム:");
                        log.append(response[5]);
                        log.append(" / ");
                        log.append("Checksum:");
                        checksum = response[length - 1];
                    } else if (response[4] == 7) {
                        // Fade-in time, split over bytes 5 and 6, is not stored.
                        log = new StringBuilder("■DTA(");
                        log.append(state.deviceName).append("):アラームフェードイン時間").append(" / ").append("ボディサイズ:");
                        log.append(response[2]).append(" / ").append("カテゴリID(Alarm):");
                        log.append(response[3]).append(" / ").append("コマンドID(Alarm Volume):");
                        log.append(response[4]).append(" / ").append("フェードイン時間 秒(8:15):");
                        log.append(response[5]).append(" / ").append("フェードイン時間 秒(0:7):");
                        log.append(response[6]);
                        log.append(" / ");
                        log.append("Checksum:");
                        checksum = response[length - 1];
                    } else {
                        if (response[4] != 8) {
                            if (response[4] == 9) {
                                String alarmMethod;
                                switch (response[5]) {
                                    case 0:
                                        alarmMethod = "One Day";
                                        break;
                                    case 1:
                                        alarmMethod = "月曜日";
                                        break;
                                    case 2:
                                        alarmMethod = "火曜日";
                                        break;
                                    case 3:
                                        alarmMethod = "水曜日";
                                        break;
                                    case 4:
                                        alarmMethod = "木曜日";
                                        break;
                                    case 5:
                                        alarmMethod = "金曜日";
                                        break;
                                    case 6:
                                        alarmMethod = "土曜日";
                                        break;
                                    case 7:
                                        alarmMethod = "日曜日";
                                        break;
                                    default:
                                        alarmMethod = "";
                                        break;
                                }
                                // Byte 6 equal to 1 means on. Any other value counts as off.
                                String alarmBookState = response[6] == 1 ? "ON" : "OFF";
                                // Only slot 0's on/off is kept. The alarm sync ack for model 5
                                // reads it from oneDayAlarmState.
                                if (response[5] == 0) {
                                    state.oneDayAlarmState = response[6];
                                }
                                // The beep in byte 9, the source in byte 10 and the play mode in
                                // byte 11 only select text.
                                String onOff = response[9] == 1 ? "Preset 1" : "OFF";
                                switch (response[10]) {
                                    case 0:
                                        break;
                                    case 1:
                                        stateText = "iPod(Dock)";
                                        break;
                                    case 2:
                                        stateText = "CD";
                                        break;
                                    case 3:
                                        stateText = "USB";
                                        break;
                                    case 4:
                                        stateText = "FM";
                                        break;
                                    case 5:
                                        stateText = "AM";
                                        break;
                                    case 6:
                                        stateText = "DAB";
                                        break;
                                    case 7:
                                        stateText = "AUX";
                                        break;
                                    case 8:
                                        stateText = "Bluetooth";
                                        break;
                                    default:
                                        stateText = "";
                                        break;
                                }
                                switch (response[11]) {
                                    case 0:
                                        text = "Resume";
                                        break;
                                    case 1:
                                        text = "Preset";
                                        break;
                                    case 2:
                                        text = "Song";
                                        break;
                                    case 3:
                                        text = "Folder";
                                        break;
                                    case 4:
                                        text = "Playlist";
                                        break;
                                    default:
                                        break;
                                }
                                StringBuilder sb = new StringBuilder("■DTA(");
                                sb.append(state.deviceName).append("):アラーム設定").append(" / ").append("ボディサイズ:");
                                sb.append(response[2]).append(" / ").append("カテゴリID(Alarm):");
                                sb.append(response[3]).append(" / ").append("コマンドID(Alarm Parameters):");
                                sb.append(response[4]).append(" / ").append("設定対象スロット:").append(alarmMethod);
                                sb.append(" / ").append("ON/OFF:").append(alarmBookState).append(" / ");
                                sb.append("時刻(時):");
                                sb.append(response[7]).append(" / ").append("時刻(分):");
                                sb.append(String.format("%02x", response[8]));
                                sb.append(" / ");
                                sb.append("ビープ:");
                                sb.append(onOff);
                                sb.append(" / ");
                                sb.append("オーディオソース:").append(stateText).append(" / ").append("再生方式:");
                                sb.append(text).append(" / ").append("Checksum:").append(response[length - 1]).toString();
                            }
                            return;
                        }
                        // Fade-in curve codes 0 to 4 only select text. Nothing is stored.
                        switch (response[5]) {
                            case 0:
                                text = "Preset A";
                                break;
                            case 1:
                                text = "Preset B";
                                break;
                            case 2:
                                text = "Preset C";
                                break;
                            case 3:
                                text = "Preset D";
                                break;
                            case 4:
                                text = "Preset E";
                                break;
                            default:
                                break;
                        }
                        log = new StringBuilder("■DTA(");
                        log.append(state.deviceName).append("):アラームフェードインカーブ").append(" / ").append("ボディサイズ:");
                        log.append(response[2]).append(" / ").append("カテゴリID(Alarm):");
                        log.append(response[3]).append(" / ").append("コマンドID(Alarm FadeIn Curve Type):");
                        log.append(response[4]).append(" / ").append("フェードインカーブタイプ:").append(text);
                        log.append(" / ").append("Checksum:");
                        checksum = response[length - 1];
                    }
                }
            }
            // Shared end for every branch that built log and set checksum.
            log.append(checksum).toString();
        }
    }

    /**
     * True only while the shared connection exists and reports state 3, the same test that both
     * send methods use.
     */
    public boolean isBluetoothConnected() {
        return btConnection != null && btConnection.getState() == 3;
    }

    /**
     * Drops the packet without notice when the connection is missing or not in state 3. No timeout
     * is armed, so a lost packet goes unnoticed.
     */
    final void sendPacket(byte[] value) {
        if (btConnection != null && btConnection.getState() == 3) {
            btConnection.write(value);
        }
    }

    /**
     * lastPacket and the timeout are set before the write, so an ack that arrives at once finds
     * them in place. When the link is not in state 3, nothing is recorded, armed or sent, and no
     * failure is reported.
     */
    final void sendWithTimeout(byte[] value, int timeout) {
        if (btConnection != null && btConnection.getState() == 3) {
            lastPacket = value;
            delayHandler.postDelayed(responseTimeoutTask, timeout);
            btConnection.write(value);
        }
    }

    public boolean isDemoMode() {
        return state.demoMode;
    }

    /**
     * True for firmware major 4 and minor 12, whatever the revision. The model is not checked
     * here, so the alarm sync path pairs this with connectedModel 5.
     */
    public boolean isTargetModel() {
        int major = state.firmwareMajor;
        int minor = state.firmwareMinor;
        int revision = state.firmwareRevision;
        return major == 4 && minor == 12;
    }

    /**
     * No timeout and no local change. The saved settings change only when a category 33 command 16
     * report arrives.
     */
    public void sendParameter(int autoConnect, int autoDisconnect) {
        sendPacket(CommandBuilder.buildBluetoothAuto(autoConnect, autoDisconnect));
    }

    /**
     * No timeout. The saved standby setting changes only when a category 33 command 17 report
     * arrives.
     */
    public void sendIndex(int standby) {
        sendPacket(CommandBuilder.buildBluetoothStandby(standby));
    }

    /**
     * Timed send. A missing ack is reported by this packet's category in handleSendFailure.
     */
    public void sendPowerQuery() {
        sendWithTimeout(CommandBuilder.buildListRequest(), 3000);
    }

    /**
     * Dropped without notice until a successful category 16 ack has set connected.
     */
    public void sendInfoRequest() {
        if (connected) {
            sendPacket(CommandBuilder.buildInfoRequest());
        }
    }

    /**
     * Same gate as sendInfoRequest. state's EQ fields change only when the device reports them
     * back.
     */
    public void sendEqualizer(int rangeLow, int rangeMid, int rangeHigh) {
        if (connected) {
            sendPacket(CommandBuilder.buildEqSetting(rangeLow, rangeMid, rangeHigh));
        }
    }

    /**
     * Sends the CD track packet at once, with no demo check and no timeout.
     */
    public void sendFlag(int track) {
        sendPacket(CommandBuilder.buildCdTrack(track));
    }

    /**
     * Queues a send of the timer brightness i. Inputs less than 200 ms after the last send are
     * delayed to the end of that window. For example, a send at t=1000 and an input at t=1150 give
     * a 50 ms delay. Only one task is queued at a time, and later inputs just move the target.
     */
    public void onVolumeInput(int i) {
        double currentTime = System.currentTimeMillis();
        double diff = currentTime - lastVolumeTime;
        // Stored on every call, so the queued task steps toward the newest value, not the one that
        // scheduled it.
        pendingSource = i;
        if (diff > 200) {
            if (!volumePending) {
                volumePending = true;
                handler.post(timerBrightnessTask);
            }
        } else {
            if (!volumePending) {
                volumePending = true;
                handler.postDelayed(timerBrightnessTask, (long) (200D - diff));
            }
        }
    }

    /**
     * Uses the context argument for both lookups, not the field. It needs the same 9-entry array
     * as setDemoMode.
     */
    public void loadSourceAvailability(Context context) {
        boolean[] booleanArray = SettingsStore.getAudioSourceFlags(context, SettingsStore.getConnectedAddress(context));
        state.busy = booleanArray[1];
        state.connecting = booleanArray[2];
        state.paused = booleanArray[3];
        state.enabled = booleanArray[4];
        state.visible = booleanArray[5];
        state.locked = booleanArray[6];
        state.active = booleanArray[7];
        state.ready = booleanArray[8];
    }

    public void sendClockWithWeekday() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        // Calendar counts Sunday as 1 through Saturday as 7. Subtracting one and mapping 0 to 7
        // gives Monday 1 through Sunday 7, the numbering of the weekday alarm slots. Example:
        // Wednesday, 4, becomes 3.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (week == 0) {
            week = 7;
        }
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        StringBuffer sb = new StringBuffer();
        // Same 12-hour text rule as in handleReceived: 14:05 becomes 2:05, while hours 0 and 12
        // stay as they are.
        if (!android.text.format.DateFormat.is24HourFormat(context) && hour > 12) {
            sb.append(hour - 12);
        } else {
            sb.append(hour);
        }
        sb.append(":");
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute);
        String strSb = sb.toString();
        String lang = "Language" + Locale.getDefault() + ":" + Locale.JAPAN + ":" + Locale.JAPANESE;
        SimpleDateFormat dateFormat = null;
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            if (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE)) {
                ConnectionSettings.defaultText = new SimpleDateFormat("MMMMdd日 a ", Locale.getDefault()).format(calendar.getTime()) + sb;
            } else {
                // In this pattern no space separates the quoted time and the am/pm marker.
                dateFormat = new SimpleDateFormat("d MMM, '" + strSb + "'a", Locale.ENGLISH);
                ConnectionSettings.defaultText = dateFormat.format(calendar.getTime());
            }
        } else {
            if (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE)) {
                dateFormat = new SimpleDateFormat("MMMMdd日 H:mm", Locale.getDefault());
            } else {
                dateFormat = new SimpleDateFormat("d MMM, H:mm", Locale.ENGLISH);
            }
            lang = "Language" + Locale.getDefault();
            ConnectionSettings.defaultText = dateFormat.format(calendar.getTime());
        }
        // The display text is always set. The packet goes out only when the year minus 2000 is
        // above 0, and only while the link is in state 3.
        if (year > 0) {
            sendPacket(CommandBuilder.buildClockWithWeekday(year, month, day, hour, minute, second, week));
        }
    }

    /**
     * Same as sendClockWithWeekday without the weekday. handleReceived repeats these steps inline
     * for the models that get the plain clock.
     */
    public void sendClock() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        StringBuffer sb = new StringBuffer();
        if (!android.text.format.DateFormat.is24HourFormat(context) && hour > 12) {
            sb.append(hour - 12);
        } else {
            sb.append(hour);
        }
        sb.append(":");
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute);
        String strSb = sb.toString();
        String lang = "Language" + Locale.getDefault();
        SimpleDateFormat dateFormat = null;
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            if (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE)) {
                ConnectionSettings.defaultText = new SimpleDateFormat("MMMMdd日 a ", Locale.getDefault()).format(calendar.getTime()) + sb;
            } else {
                dateFormat = new SimpleDateFormat("d MMM, '" + strSb + "' a", Locale.ENGLISH);
                ConnectionSettings.defaultText = dateFormat.format(calendar.getTime());
            }
        } else {
            if (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE)) {
                dateFormat = new SimpleDateFormat("MMMMdd日 H:mm", Locale.getDefault());
            } else {
                dateFormat = new SimpleDateFormat("d MMM, H:mm", Locale.ENGLISH);
            }
            lang = "Language" + Locale.getDefault();
            ConnectionSettings.defaultText = dateFormat.format(calendar.getTime());
        }
        if (year > 0) {
            sendPacket(CommandBuilder.buildClock(year, month, day, hour, minute, second));
        }
    }
}
