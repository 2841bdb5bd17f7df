package app.device.connection;

/**
 * Per-zone callbacks for power, volume, input, mode and source, plus one zone-less value.
 */
public interface ControlListener {
    void onPowerChanged(int zone, int state, boolean boost);

    void onVolumeChanged(int zone, int volume);

    void onInputChanged(int zone, int input);

    void onModeChanged(int zone);

    void onSourceChanged(int zone, int source);

    void onValueChanged(int value);
}
