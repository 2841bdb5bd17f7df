package app.device.connection;

/**
 * Empty marker interface with no methods; implementing it adds no behaviour.
 */
public interface ConnectionMarker
{
}
