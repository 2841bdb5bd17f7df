package app.device.connection;

/**
 * Remote-screen callbacks for volume (with mute), source, per-source repeat, shuffle and media
 * status, and the CD track.
 */
public interface ControlListener {
    void onVolumeChanged(int volume, int min, boolean mute);

    void onRepeatChanged(int source, int repeat);

    void onShuffleChanged(int source, int shuffle);

    void onSourceChanged(int source);

    void onMediaStatusChanged(int source, int status);

    void onTrackChanged(int track);
}
