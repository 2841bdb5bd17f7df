package app.device.connection;

class RefreshTask implements Runnable
{
    final BluetoothConnector owner;

    RefreshTask(BluetoothConnector owner)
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
