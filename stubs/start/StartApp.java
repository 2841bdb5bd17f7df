package start;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.Activity.Main;
import com.dalratix.av.dtacontroller.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import app.device.connection.DtaController;
import speaker.Speaker;

/**
 * The start command (Robolectric is the app's host here): starts the home screen with a speaker
 * stand-in of the model given as -Dspeaker=ID (or -Dspeaker=none: nothing answers and the app
 * falls back to demo mode), lets the app connect, prints what it shows and saves a picture of it
 * as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String model = System.getProperty("speaker", "none");
        String address = "00:11:22:33:44:55";
        // Frames run only as the clock below moves: the home screen's endless background
        // animation would otherwise keep Robolectric's looper busy for good.
        ShadowChoreographer.setPaused(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        if (!model.equals("none")) {
            Speaker.attach(address, Integer.parseInt(model));
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("file_connected_address", Context.MODE_PRIVATE)
                .edit().putString("key_connected_address", address).commit();
        ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the first frame
        Main main = home.windowFocusChanged(true).get();
        DtaController controller = new DtaController(main);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end
                && !(controller.isBluetoothConnected() && main.openingLayout.getVisibility() != View.VISIBLE)
                && !controller.isDemoMode()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        for (int i = 0; i < 100; i++) { // the opening screen fades out in a second
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        System.out.println("connected: " + controller.isBluetoothConnected() + ", demo: " + controller.isDemoMode()
                + ", device: " + ((TextView) main.findViewById(R.id.text_device)).getText()
                + ", buttons: " + ((TextView) main.findViewById(R.id.text_clock)).getText()
                + " | " + ((TextView) main.findViewById(R.id.text_remocon)).getText()
                + " | " + ((TextView) main.findViewById(R.id.text_setting)).getText());
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Speaker.detachAll();
    }
}
