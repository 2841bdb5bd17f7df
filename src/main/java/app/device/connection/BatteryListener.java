/*
 * No arguments are passed, so an implementer such as EditAlarmB700 reads the values itself.
 */
package app.device.connection;

/**
 * Called when the speaker reports its battery; the level and charging flag are then in the state.
 */
public interface BatteryListener {
    void onBatteryChanged();
}
