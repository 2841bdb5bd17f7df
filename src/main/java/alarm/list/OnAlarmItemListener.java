/*
 * Callback contract between an alarm row and its host, with the row named only by the int target
 * that the host hands out and reads back.
 */
package alarm.list;

/**
 * Receives the clicks on an alarm row: the cell opens that alarm's editor, the day icon turns it
 * on or off.
 */
public interface OnAlarmItemListener {
    void openEditor(int target);

    void setDayEnabled(int target, boolean enabled);
}
