/*
 * Callback interface with a single no-argument method, onUpdate, returning nothing.
 */
package app.device.connection;

public interface RefreshListener
{
    void onUpdate();
}
