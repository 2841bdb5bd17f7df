/*
 * Holds one alarm's settings as int fields: identity, on state, time, source type and flag, and a
 * set of option values. The context constructor builds a default alarm at 08:00, switched off. It
 * reads displayHour, sourceFlag and sourceType from SettingsStore for either the selected demo
 * model or the connected model. The seven-argument constructor takes those values from the caller
 * and leaves every other option at 0. sanitizeSource later replaces a source type or flag that
 * SettingsStore reports the given model cannot use.
 */
package alarm.list;

import android.content.Context;

import app.device.connection.DtaController;
import app.rate.SettingsStore;

public class AlarmItem {
    private int alarmId;
    private int on;
    private int hour;
    private int minute;
    private int displayHour;
    private int sourceType;
    private int sourceFlag;
    /**
     * Read and written only through getDayMask and setDayMask; both constructors start it at 0.
     */
    private int dayMask;
    private int repeat;
    private int sleep;
    private int light;
    private int soundType;
    private int volumeLevel;
    private int snooze;
    private int dimmer;
    private int sound;
    private int vibration;
    private int flash;
    /**
     * Public; it is created anew by the context constructor and stays null after the
     * seven-argument constructor.
     */
    public DtaController prefs;

    public AlarmItem(Context context, int alarmId) {
        this.alarmId = alarmId;
        hour = 8;
        minute = 0;
        int model;
        prefs = new DtaController(context);
        // The demo model is used only when both the controller and the stored setting report demo
        // mode; otherwise the connected model is read.
        if (prefs.isDemoMode() && SettingsStore.getDemoMode(context) != 0) {
            model = SettingsStore.getSelectedDemoModel(context);
        } else {
            model = SettingsStore.getConnectedModel(context);
        }
        displayHour = SettingsStore.getSourceGroupA(model);
        sourceFlag = SettingsStore.getSourceGroupB(model);
        sourceType = SettingsStore.getModelFamily(model);
        on = 0;
        repeat = 0;
        snooze = 1;
        soundType = 0;
        vibration = 0;
        flash = 1;
        light = 0;
        sound = 1;
        dayMask = 0;
        volumeLevel = 1;
        sleep = 0;
        dimmer = 1;
    }

    /**
     * Unlike the context constructor, this one leaves snooze, dimmer, sound, flash and volumeLevel
     * at 0 instead of 1, and leaves prefs null.
     */
    public AlarmItem(int id, int on, int hour, int min, int displayHour,
                     int source, int sourceFlag) {
        alarmId = id;
        this.hour = hour;
        minute = min;
        this.displayHour = displayHour;
        sourceType = source;
        this.sourceFlag = sourceFlag;
        this.on = on;
    }

    public void setSnooze(int snooze) {
        this.snooze = snooze;
    }

    public void setDimmer(int dimmer) {
        this.dimmer = dimmer;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public void setVibration(int vibration) {
        this.vibration = vibration;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    /**
     * Falls back to the model's default source and flag when the model does not support the current ones
     */
    public void sanitizeSource(int model) {
        // Each source type from 1 to 4 is checked against one SettingsStore model test and becomes
        // getModelFamily(model) when that test fails. Types outside 1 to 4 are kept as they are.
        switch (sourceType) {
            case 1:
                if (!SettingsStore.isCompactModel(model)) {
                    sourceType = SettingsStore.getModelFamily(model);
                }
                break;
            case 2:
                if (!SettingsStore.isStandardModel(model)) {
                    sourceType = SettingsStore.getModelFamily(model);
                }
                break;
            case 3:
                if (!SettingsStore.isLegacyModel(model)) {
                    sourceType = SettingsStore.getModelFamily(model);
                }
                break;
            case 4:
                if (!SettingsStore.isExtendedModel(model)) {
                    sourceType = SettingsStore.getModelFamily(model);
                }
                break;
        }
        // Flags 0 and 2 are the ones the alarm rows show with a beep. On a model for which
        // isCategoryOne is false, both become 1, so flag 2 loses its beep part and keeps its
        // source.
        if ((sourceFlag == 2) || (sourceFlag == 0)) {
            if (!SettingsStore.isCategoryOne(model)) {
                sourceFlag = 1;
            }
        }
    }

    public int getDisplayHour() {
        return displayHour;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getOn() {
        return on;
    }

    public int getDayMask() {
        return dayMask;
    }

    public int getRepeat() {
        return repeat;
    }

    public int getSleep() {
        return sleep;
    }

    public int getLight() {
        return light;
    }

    public int getSoundType() {
        return soundType;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public int getSnooze() {
        return snooze;
    }

    public int getDimmer() {
        return dimmer;
    }

    public int getSound() {
        return sound;
    }

    public int getVibration() {
        return vibration;
    }

    public int getFlash() {
        return flash;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public int getSourceFlag() {
        return sourceFlag;
    }

    public void setOn(int on) {
        this.on = on;
    }

    public void setDayMask(int dazMask) {
        dayMask = dazMask;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setSleep(int sleep) {
        this.sleep = sleep;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public void setSoundType(int type) {
        soundType = type;
    }

    public void setVolumeLevel(int value) {
        volumeLevel = value;
    }

}
