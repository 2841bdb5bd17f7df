package speaker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the speaker (a device, not rebuilt here): it answers the app's Bluetooth SPP protocol
 * as the app's code builds and parses it. Frames are {@code CC AA LL cat cmd data.. CS}. On connect it
 * sends its device info (0/1) with the model it is given; after the app's host info (0/2) it reports
 * its state and ends the initial setting with 0/3. It acks every frame it receives and reports the
 * state it keeps (power, volume, mute, source, sleep, EQ, light, sound environment, Bluetooth
 * options, ...) when the app changes it. Attach one to a Bluetooth address before the app connects.
 */
public class Speaker {

    private static final Map<String, Speaker> ATTACHED = new HashMap<>();

    public final String address;
    public int model;
    /** The device's Bluetooth name. */
    public String name;
    /** Ack result for every received frame; non-zero makes the app see a failure. */
    public int ackResult = 0;
    /** When false the speaker connects but never says anything. */
    public boolean answers = true;

    public int power = 2, volumeMin = 0, volumeMax = 60, volume = 20, mute = 1, source = 8, sleep = 0;
    public int eqLow = 0, eqMid = 0, eqHigh = 0;
    public int battery = 3, charging = 0;
    public int light = 1, lightMin = 1, lightMax = 20, brightness = 10;
    public int placement = 0, distance = 30, level = 0;
    public int autoConnect = 1, autoDisconnect = 0, standby = 0;
    public int cdRepeat = 0, cdShuffle = 0, usbRepeat = 0, usbShuffle = 0, track = 1, playing = 1;
    public int alarmVolumeMin = 1, alarmVolumeMax = 30, alarmVolume = 10;
    /** The smart timers on (1) or off (0), reported as 34/1 by the wireless models. */
    public int timer = 1;
    /** Set once a timer sync from the app ended (34/3): the device info's last byte then says the timers are the app's. */
    public boolean timersFromApp = false;
    /** Source flags of the 1/5 report (bit 8 Bluetooth, 7 AUX, 6 DAB, 5 AM, 4 FM, 3 USB, 2 CD, 1 iPod) and CD/USB media. */
    public int sources = 0x19C, cdMedia = 6, usbMedia = 7;

    private final List<byte[]> received = new ArrayList<>();
    private Thread thread;
    private OutputStream toApp;

    private Speaker(String address, int model) {
        this.address = address;
        this.model = model;
    }

    /** Puts a speaker of the given model behind the Bluetooth address. */
    public static synchronized Speaker attach(String address, int model) {
        Speaker speaker = new Speaker(address, model);
        speaker.name = "Speaker " + model;
        ATTACHED.put(address, speaker);
        return speaker;
    }

    public static synchronized Speaker at(String address) {
        return ATTACHED.get(address);
    }

    public static synchronized void detachAll() {
        for (Speaker speaker : ATTACHED.values()) {
            speaker.hangUp();
        }
        ATTACHED.clear();
    }

    /** The frames the app sent, as {cat, cmd, data...}, app acks included. */
    public synchronized List<byte[]> received() {
        return new ArrayList<>(received);
    }

    /** The data bytes of the last frame of cat/cmd that the app sent, or null. */
    public synchronized byte[] lastSent(int cat, int cmd) {
        for (int i = received.size() - 1; i >= 0; i--) {
            byte[] f = received.get(i);
            if (f.length > 1 && f[0] == (byte) cat && f[1] == (byte) cmd) { // an empty frame has neither
                byte[] data = new byte[f.length - 2];
                System.arraycopy(f, 2, data, 0, data.length);
                return data;
            }
        }
        return null;
    }

    public synchronized int count(int cat, int cmd) {
        int n = 0;
        for (byte[] f : received) {
            if (f.length > 1 && f[0] == (byte) cat && f[1] == (byte) cmd) { // an empty frame has neither
                n++;
            }
        }
        return n;
    }

    boolean isConnected() {
        return thread != null && thread.isAlive();
    }

    /** Starts talking over a connected socket's streams. */
    synchronized void serve(final InputStream fromApp, final OutputStream toApp) {
        this.toApp = toApp;
        thread = new Thread(() -> run(fromApp), "Speaker-" + address);
        thread.setDaemon(true);
        thread.start();
    }

    /** Drops the link: the app's next read fails as on a real lost connection. */
    public synchronized void hangUp() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /** The battery (model 9) changed: the speaker reports it (32/2) as it does in its status. */
    public synchronized void battery(int level, int charging) throws IOException, InterruptedException {
        this.battery = level;
        this.charging = charging;
        send(32, 2, battery, charging);
    }

    private void run(InputStream fromApp) {
        try {
            if (answers) {
                sendDeviceInfo();
            }
            while (!Thread.currentThread().isInterrupted()) {
                byte[] frame = readFrame(fromApp);
                synchronized (this) {
                    received.add(frame);
                }
                if (answers) {
                    handle(frame);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the link is gone
        }
    }

    private static byte[] readFrame(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) {
                throw new IOException("closed");
            }
        } while (b != 0xCC || (b = in.read()) != 0xAA);
        int len = in.read();
        byte[] body = new byte[len];
        for (int i = 0; i < len; i++) {
            body[i] = (byte) in.read();
        }
        in.read(); // checksum, not verified (the app does not verify it either)
        return body;
    }

    static byte[] frame(int... body) {
        byte[] out = new byte[body.length + 4];
        out[0] = (byte) 0xCC;
        out[1] = (byte) 0xAA;
        out[2] = (byte) body.length;
        int sum = body.length;
        for (int i = 0; i < body.length; i++) {
            out[i + 3] = (byte) body[i];
            sum += body[i];
        }
        out[out.length - 1] = (byte) -sum;
        return out;
    }

    private void send(int... body) throws IOException, InterruptedException {
        toApp.write(frame(body));
        toApp.flush();
        Thread.sleep(20);
    }

    private boolean wireless() {
        return model == 6 || model == 9 || model == 10;
    }

    private void sendDeviceInfo() throws IOException, InterruptedException {
        if (wireless()) {
            send(0, 1, 1, 5, model, 10, 1, 0x12, 0, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, timersFromApp ? 1 : 0);
        } else {
            send(0, 1, 1, 5, model, 10, 1, 0x12, 0);
        }
    }

    private void sendStatus() throws IOException, InterruptedException {
        send(1, 1, power);
        send(1, 2, volumeMin, volumeMax);
        send(1, 3, volume);
        send(1, 4, mute);
        if (wireless()) {
            send(1, 5, 0, 0, 1, 0x80);
            send(35, 2, lightMin, lightMax);
            send(35, 1, light);
            send(35, 4, brightness);
            send(34, 5, volumeMin, volumeMax);
            send(34, 6, lightMin, lightMax);
            send(34, 1, timer);
            send(33, 16, autoConnect, autoDisconnect);
            send(33, 17, standby);
            if (model == 6) {
                send(33, 1, placement, distance, level);
            }
            if (model == 9) {
                send(32, 2, battery, charging);
            }
        } else {
            send(1, 5, 0, 0, sources >> 8, sources & 0xFF);
            send(2, 5, alarmVolumeMin, alarmVolumeMax);
            send(2, 6, alarmVolume);
            send(5, 1, cdMedia);
            send(6, 1, usbMedia);
        }
        send(1, 6, source);
        send(1, 7, sleep);
        send(16, 16, 0, eqLow, eqMid, eqHigh);
        send(0, 3);
    }

    private void handle(byte[] f) throws IOException, InterruptedException {
        if (f.length < 2) {
            return; // no category and command: nothing to act on
        }
        int cat = f[0], cmd = f[1];
        if (cat == 0 && cmd == 0) {
            return; // the app's ack
        }
        send(0, 0, cat, cmd, ackResult);
        if (ackResult != 0) {
            return;
        }
        apply(f);
    }

    /** Someone uses the speaker's own controls: the setting {cat, cmd, data..} changes and is reported. */
    public void operate(int... setting) throws IOException, InterruptedException {
        byte[] f = new byte[setting.length];
        for (int i = 0; i < f.length; i++) {
            f[i] = (byte) setting[i];
        }
        apply(f);
    }

    /** Takes a setting {cat, cmd, data..} and reports the state it changed. */
    private void apply(byte[] f) throws IOException, InterruptedException {
        int cat = f[0], cmd = f[1];
        int d0 = f.length > 2 ? f[2] : 0;
        if (cat == 0 && cmd == 2) {
            sendStatus();
        } else if (cat == 1 && cmd == 1) {
            power = d0;
            send(1, 1, power);
        } else if (cat == 1 && cmd == 3) {
            volume = d0;
            send(1, 3, volume);
        } else if (cat == 1 && cmd == 4) {
            mute = d0;
            send(1, 4, mute);
        } else if (cat == 3 && cmd == 1 && d0 == 1 && f.length > 4) {
            key(f[4]);
        } else if (cat == 5 && cmd == 16) {
            track = d0;
            send(5, 4, playing, track, 0, 0);
        } else if (cat == 16 && cmd == 16 && f.length > 5) {
            eqLow = f[3];
            eqMid = f[4];
            eqHigh = f[5];
            send(16, 16, 0, eqLow, eqMid, eqHigh);
        } else if (cat == 33 && cmd == 1 && f.length > 4) {
            placement = f[2];
            distance = f[3];
            level = f[4];
            send(33, 1, placement, distance, level);
        } else if (cat == 33 && cmd == 16 && f.length > 3) {
            autoConnect = f[2];
            autoDisconnect = f[3];
            send(33, 16, autoConnect, autoDisconnect);
        } else if (cat == 33 && cmd == 17) {
            standby = d0;
            send(33, 17, standby);
        } else if (cat == 34 && cmd == 1) {
            timer = d0;
            send(34, 1, timer);
        } else if (cat == 34 && cmd == 3) {
            timersFromApp = true;
        } else if (cat == 35 && cmd == 1) {
            light = d0;
            send(35, 1, light);
        } else if (cat == 35 && cmd == 4) {
            brightness = d0;
            send(35, 4, brightness);
        }
    }

    /** A remote key press, as the speaker's own remote control would act. */
    private void key(int key) throws IOException, InterruptedException {
        switch (key) {
            case 1: // POWER
                power = power == 2 ? 1 : 2;
                send(1, 1, power);
                break;
            case 2: // SNOOZE_SLEEP: off, 30, 60, 90, 120 minutes
                sleep = sleep >= 120 ? 0 : sleep + 30;
                send(1, 7, sleep);
                break;
            case 5: // CD
            case 6: // IPOD
            case 7: // USB
            case 9: // BLUETOOTH
            case 10: // AUX
                source = key == 5 ? 2 : key == 6 ? 1 : key == 7 ? 3 : key == 9 ? 8 : 7;
                send(1, 6, source);
                break;
            case 8: // RADIO: FM, then AM
                source = source == 4 ? 5 : 4;
                send(1, 6, source);
                break;
            case 15: // PREV
            case 16: // NEXT
                track = Math.max(1, track + (key == 16 ? 1 : -1));
                send(5, 4, playing, track, 0, 0);
                break;
            case 17: // PLAY_PAUSE
                playing = playing == 1 ? 2 : 1;
                send(5, 4, playing, track, 0, 0);
                break;
            case 19: // REPEAT
                if (source == 3) {
                    usbRepeat = (usbRepeat + 1) % 3;
                    send(6, 3, usbRepeat);
                } else {
                    cdRepeat = (cdRepeat + 1) % 3;
                    send(5, 3, cdRepeat);
                }
                break;
            case 20: // SHUFFLE
                if (source == 3) {
                    usbShuffle = (usbShuffle + 1) % 2;
                    send(6, 2, usbShuffle);
                } else {
                    cdShuffle = (cdShuffle + 1) % 2;
                    send(5, 2, cdShuffle);
                }
                break;
            case 25: // VOL_UP
            case 26: // VOL_DOWN
                volume = Math.max(volumeMin, Math.min(volumeMax, volume + (key == 25 ? 1 : -1)));
                send(1, 3, volume);
                break;
            case 27: // MUTE
                mute = mute == 2 ? 1 : 2;
                send(1, 4, mute);
                break;
            default:
                break;
        }
    }
}
