/*
 * Callback interface whose single method, onValue, receives one int value.
 */
package app.device.connection;

public interface ValueListener
{
    void onValue(int value);
}
