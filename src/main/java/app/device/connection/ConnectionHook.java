/*
 * Declares ConnectionHook, a public interface with no methods.
 */
package app.device.connection;

public interface ConnectionHook {
}
