/*
 * Holds one timer's settings: a weekday repeat mask in days, the hour and minute, light,
 * brightness, sound, volume and beep values, a target list and a slot status mask. Each isRepeat
 * method tests one bit of days, from 1 for Monday up to 0x40 for Sunday. Each isSlot method tests
 * one bit of status, from 1 for slot 1 up to 0x80 for slot 8. Only enabled, brightness, volume and
 * status can change after construction.
 */
package com.dalratix.av.dtacontroller.Alarm.ISXB700;

import java.util.List;

public class AlarmData {
    private int id = 0;
    /**
     * Slot mask; setStatus stores any int, but the isSlot methods read only bits 1 to 0x80.
     */
    private int status = 0;
    /**
     * Weekday mask; bits above 0x40 are tested by no isRepeat method, so 0x80 alone makes every
     * one of them return false.
     */
    private int days = 0;
    private int hour;
    private int minute;
    private int brightness = 1;
    private int volume = 1;
    private boolean enabled = true;
    private int light = 1;
    private int sound = 0;
    /**
     * Raw list kept by reference from the constructor and returned as is by getTargets, so a
     * change made through either reference shows in the other; null unless a list is passed in.
     */
    private List targets = null;
    private int beep = 0;
    private int sequence = 0;
    private int timerType = 1;
    private int count = 0;

    /**
     * Status is not a parameter and starts at 0, so every isSlot method returns false until
     * setStatus is called. targets comes before volume here, unlike the field order.
     */
    public AlarmData(int id, int timerType, int days, int hour, int minute, int light, int brightness, int sound, List targets, int volume, int beep) {
        this.id = id;
        this.timerType = timerType;
        this.days = days;
        this.hour = hour;
        this.minute = minute;
        this.light = light;
        this.brightness = brightness;
        this.sound = sound;
        this.beep = beep;
        this.targets = targets;
        this.volume = volume;
    }

    public boolean isRepeatFriday() {
        // Example: days 0x15 (21) repeats on Monday, Wednesday and Friday, since 1 + 4 + 16 = 21.
        return (days & 0x10) > 0;
    }

    public boolean isRepeatMonday() {
        return (days & 1) > 0;
    }

    public boolean isRepeatSaturday() {
        return (days & 0x20) > 0;
    }

    public boolean isRepeatSunday() {
        return (days & 0x40) > 0;
    }

    public boolean isRepeatThursday() {
        return (days & 8) > 0;
    }

    public boolean isRepeatTuesday() {
        return (days & 2) > 0;
    }

    public boolean isRepeatWednesday() {
        return (days & 4) > 0;
    }

    public boolean isSlot1() {
        // A status of 0x81 turns on slot 1 and slot 8 only; the test is against zero, so every
        // single bit up to 0x80 reads as positive.
        return (this.status & 1) > 0;
    }

    public boolean isSlot2() {
        return (this.status & 2) > 0;
    }

    public boolean isSlot3() {
        return (this.status & 4) > 0;
    }

    public boolean isSlot4() {
        return (this.status & 8) > 0;
    }

    public boolean isSlot5() {
        return (this.status & 0x10) > 0;
    }

    public boolean isSlot6() {
        return (this.status & 0x20) > 0;
    }

    public boolean isSlot7() {
        return (this.status & 0x40) > 0;
    }

    public boolean isSlot8() {
        return (this.status & 0x80) > 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getHour() {
        return hour;
    }

    public int getLight() {
        return light;
    }

    public int getMinute() {
        return minute;
    }

    public List getTargets() {
        return targets;
    }

    public int getDays() {
        return days;
    }

    public int getSound() {
        return sound;
    }

    public int getBeep() {
        return beep;
    }

    public int getId() {
        return id;
    }

    public int getSequence() {
        return sequence;
    }

    public int getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }

    public int getTimerType() {
        return timerType;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
