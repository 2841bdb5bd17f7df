package speaker;

import android.bluetooth.BluetoothSocket;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in wiring (Robolectric shadow): once the app's socket connects, the attached {@link Speaker}
 * serves its streams; closing that socket hangs the speaker up.
 */
@Implements(BluetoothSocket.class)
public class ShadowSpeakerSocket extends ShadowBluetoothSocket {

    Speaker speaker;
    private volatile Thread reader;
    private volatile boolean closed;
    private volatile boolean serving;

    /** The app's side of the link: a read pending when the socket closes, or made after, fails, as on a real socket. */
    @Implementation
    @Override
    protected InputStream getInputStream() {
        // Each call returns a new wrapper, where Android returns the same stream every time.
        return new FilterInputStream(super.getInputStream()) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                reader = Thread.currentThread();
                if (closed) {
                    throw new IOException("socket closed");
                }
                return super.read(b, off, len);
            }
        };
    }

    /** Each write of the app reaches the speaker at once, as on a real socket. */
    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return new FilterOutputStream(super.getOutputStream()) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                out.flush();
            }
        };
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        // With no speaker attached this fails at once, where Android's connect blocks until the
        // attempt times out.
        if (speaker == null) {
            throw new IOException("no speaker in range");
        }
        super.connect();
        speaker.serve(getOutputStreamSink(), getInputStreamFeeder());
        serving = true;
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        closed = true;
        if (reader != null) {
            reader.interrupt();
        }
        if (serving) { // only the socket the speaker serves hangs it up, once
            serving = false;
            speaker.hangUp();
        }
    }
}
