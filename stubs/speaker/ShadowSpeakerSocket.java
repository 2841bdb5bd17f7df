package speaker;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in wiring (Robolectric shadow): once the app's socket connects, the attached {@link Speaker}
 * serves its streams; closing the socket hangs the speaker up.
 */
@Implements(BluetoothSocket.class)
public class ShadowSpeakerSocket extends ShadowBluetoothSocket {

    Speaker speaker;

    @Implementation
    @Override
    protected void connect() throws IOException {
        if (speaker == null) {
            throw new IOException("no speaker in range");
        }
        super.connect();
        speaker.serve(getOutputStreamSink(), getInputStreamFeeder());
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        if (speaker != null) {
            speaker.hangUp();
        }
    }
}
