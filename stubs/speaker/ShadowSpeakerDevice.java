package speaker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in wiring (Robolectric shadow): hands the app a new insecure RFCOMM socket on each call (which
 * Robolectric 4.18.1 leaves unshadowed), joined to the {@link Speaker} attached at the device's address,
 * and that speaker's name. With no speaker there, the socket's connect fails as it would with no device
 * in range; with Bluetooth off, no socket is made.
 */
@Implements(BluetoothDevice.class)
public class ShadowSpeakerDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    /**
     * The uuid is ignored: the socket reaches any speaker attached at the address, whereas Android
     * uses the UUID to find the service to connect to.
     */
    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            throw new IOException("Bluetooth is not enabled"); // as Android does
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowSpeakerSocket shadow = Shadow.extract(socket);
        shadow.speaker = Speaker.at(device.getAddress());
        return socket;
    }

    @Implementation
    @Override
    protected String getName() {
        Speaker speaker = Speaker.at(device.getAddress());
        return speaker != null ? speaker.name : super.getName();
    }
}
