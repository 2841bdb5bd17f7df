package app.device.connection;

/**
 * Reports progress as position, duration and a state code. Completion arrives through a separate
 * call.
 */
public interface PlaybackListener {
    void onProgress(int progress, int duration, int state);

    void onComplete();
}
