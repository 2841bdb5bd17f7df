/*
 * Disconnects through the connector's service with false each time it runs; a null service makes
 * the run a no-op.
 */
package app.device.connection;

class DisconnectTask implements Runnable
{
    final BluetoothConnector owner;

    DisconnectTask(BluetoothConnector owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        if (owner.service != null)
        {
            owner.service.disconnect(false);
        }
    }
}
