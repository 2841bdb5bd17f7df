/*
 * Implementers get the three bands as plain ints; no range is checked here.
 */
package app.device.connection;

/**
 * Reports the equalizer as low, mid and high levels. A failed equalizer exchange arrives through
 * onComplete.
 */
public interface EqualizerListener {
    void onEqualizerChanged(int low, int mid, int high);

    void onComplete();
}
