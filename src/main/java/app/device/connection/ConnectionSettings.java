/*
 * Holds mutable public fields and no methods, so any holder of an instance reads and writes them
 * directly, and the initialisers below are what a fresh instance reports before anything is
 * decoded.
 */
package app.device.connection;

import java.io.Serializable;

/**
 * The speaker's state as DtaController decodes it from its reports, for example volume, source
 * and batteryLevel. Because it is Serializable with no declared serialVersionUID, renaming
 * or retyping a field changes the computed serial identity.
 */
public class ConnectionSettings implements Serializable {
    /**
     * Static, so it is shared by every instance and is not written out when an instance is
     * serialized.
     */
    public static String defaultText = "";
    public int channelCode;
    public int deviceIndex;
    public int entryCount;
    public int frameCount;
    public int groupCode;
    public int hostCode;
    public int inputCode;
    public int jobCount;
    public int source;
    public int menuIndex;
    public int noteCount;
    public int outputCode;
    public int pageIndex;
    public int cdRepeat;
    public int cdShuffle;
    public int trackNumber;
    public boolean charging;
    public boolean timerEnabledFlag;
    public int timerWeekMask;
    public int alarmVolume;
    /**
     * The light range starts as 1 to 10, the same bounds timerBrightnessMin and timerBrightnessMax
     * start with.
     */
    public int lightRangeMin = 1;
    public int lightRangeMax = 10;
    public int replyCode;
    public int extraCount;
    public String areaCode;
    public int oneDayAlarmState;
    public int timerVolume;
    public int timerSlot;
    public int outCode;
    public int connectedModel = 0;
    public String modelLabel = "";
    public String deviceName = "";
    public String connectedAddress = "";
    public int firmwareMajor = 0;
    public int firmwareMinor = 0;
    public int firmwareRevision = 0;
    /**
     * Volume starts at 30 inside a 0 to 60 range, while alarm and timer volumes start with a 5 to
     * 60 range.
     */
    public int volumeMin = 0;
    public int volumeMax = 60;
    public int volume = 30;
    public boolean muted = false;
    public int sleepTime = -1;
    public boolean powerOn = true;
    public boolean muteOn = true;
    public boolean busy = false;
    public boolean connecting = false;
    public boolean paused = false;
    public boolean enabled = false;
    public boolean visible = false;
    public boolean locked = false;
    public boolean active = false;
    public boolean ready = false;
    public boolean lightOn = true;
    public boolean musicOn = true;
    public boolean phoneOwnsTimers = false;
    // Read by AlarmWatingService (a reply and a retry during its wait); no decoded packet sets them.
    public boolean responseReceived = false;
    public boolean retryRequested = false;
    public int maxLevel = 0;
    public int eqLow = 0;
    public int eqMid = 0;
    public int eqHigh = 0;
    public int alarmVolumeMin = 5;
    public int alarmVolumeMax = 60;
    public int timerVolumeMin = 5;
    public int timerVolumeMax = 60;
    public int timerBrightnessMin = 1;
    public int timerBrightnessMax = 10;
    public int stepSize = 1;
    public int maxSteps = 10;
    public boolean demoMode = false;
    public boolean keepAlive = false;
    public int lightBrightness = 1;
    public int muteSetting = 1;
    /**
     * batteryLevel starts at 0 out of a batteryMax of 10.
     */
    public int batteryMax = 10;
    public int batteryLevel = 0;
    public boolean silent = false;
    public int distance = 10;
    public int speakerLevel = 6;
    public int placement = 0;
}
