/*
 * Empty interface declaring no methods; implementers take on no obligations.
 */
package app.device.connection;

public interface RemoteAction
{
}
