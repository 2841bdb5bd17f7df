/*
 * Subclass of Android's Handler that adds nothing and behaves as a plain Handler.
 */
package app.device.connection;

import android.os.Handler;

public class RemoteHandler extends Handler
{
}
