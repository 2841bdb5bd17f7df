package app.device.connection;

import static org.junit.Assert.assertEquals;
import static support.Harness.await;

import android.view.View;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.Activity.Main;
import com.dalratix.av.dtacontroller.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    /** Resume connects to the saved speaker, the handshake ends in onConnected and Main shows it. */
    @Test
    public void connectsToSavedSpeakerOnResume() {
        Speaker speaker = Harness.speaker(6);
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        await("the handshake", () -> Harness.connected() && speaker.count(0, 3) > 0
                && main.openingLayout.getVisibility() != View.VISIBLE);
        assertEquals(6, new DtaController(main).getState().connectedModel);
        assertEquals(1, speaker.count(0, 2));
        assertEquals(Harness.ADDRESS, main.getSharedPreferences("file_connected_address", 0)
                .getString("key_connected_address", null));
        assertEquals(6, main.getSharedPreferences("file_connected_model", 0).getInt("key_connected_model", -1));
        assertEquals("LSX-700", ((TextView) main.findViewById(R.id.text_device)).getText().toString());
        assertEquals(main.getString(R.string.text_smarttimer),
                ((TextView) main.findViewById(R.id.text_clock)).getText().toString());
        await("the clock with weekday", () -> speaker.count(32, 1) > 0);
    }
}
