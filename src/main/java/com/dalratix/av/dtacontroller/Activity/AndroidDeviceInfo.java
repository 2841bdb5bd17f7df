/*
 * Builds a six-row, two-line list of device facts: brand, manufacturer, model, estimated screen
 * diagonal, resolution with its size and density buckets, and the Android release. Each row is a
 * map with "title" and "value" keys, bound to text1 and text2 of the platform's simple_list_item_2
 * layout. A DtaController and BluetoothConnector are also created, and the pause and resume
 * callbacks are forwarded to the connector. No refresh listener is registered here.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.ListActivity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.widget.SimpleAdapter;

import com.dalratix.av.dtacontroller.R;
import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AndroidDeviceInfo extends ListActivity
{

    private DtaController deviceSession;
    private BluetoothConnector deviceHelper;
    private SimpleAdapter infoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.android_device_info);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
        // The loop index selects the row, so rows appear in case order 0 to 5.
        for (int i = 0; i < 6; ++i) {
            String title = null, value = null;
            switch (i) {
                case 0:
                    title = "BRAND";
                    value = Build.BRAND;
                    break;
                case 1:
                    title = "MANUFACTURER";
                    value = Build.MANUFACTURER;
                    break;
                case 2:
                    title = "MODEL";
                    value = Build.MODEL;
                    break;
                case 3:
                    title = "DISPLAY SIZE";
                    Display display = getWindowManager().getDefaultDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);

                    // Each axis is pixels divided by dots per inch, giving inches. The height
                    // first adds 25 dp, converted to pixels as 25 times density. For example, 1080
                    // x 1920 at 480 dpi and density 3 gives 2.25 and (1920+75)/480 ≈ 4.156, for a
                    // diagonal of about 4.73.
                    double x = metrics.widthPixels / metrics.xdpi;
                    double y = (metrics.heightPixels + (25.0f * metrics.density)) / metrics.ydpi;
                    double size = Math.sqrt((x * x) + (y * y));

                    BigDecimal bd = new BigDecimal(size);
                    // The diagonal is rounded half up to one decimal, so 4.726 becomes "4.7".
                    bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                    value = String.valueOf(bd);
                    break;
                case 4:
                    title = "DISPLAY RESOLUTION";
                    StringBuilder sb = new StringBuilder();
                    Display disp = getWindowManager().getDefaultDisplay();
                    Point currentResolution = new Point();
                    disp.getSize(currentResolution);
                    int width  = currentResolution.x;
                    int height = currentResolution.y;
                    sb.append(String.valueOf(width) + " x " + String.valueOf(height))
                            .append(" ");
                    sb.append("(");
                    // The mask keeps only the screen-size bits of screenLayout.
                    int screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
                    switch (screenSize) {
                        case Configuration.SCREENLAYOUT_SIZE_SMALL:
                            sb.append("small");
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                            sb.append("normal");
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_LARGE:
                            sb.append("large");
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                            sb.append("xlarge");
                            break;
                        default:
                            sb.append("other");
                            break;
                    }
                    sb.append("-");
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Only these exact densityDpi values get a named bucket; any other value is
                    // shown as "other". A typical result reads "720 x 1280 (normal-xhdpi)".
                    switch (dm.densityDpi) {
                        case DisplayMetrics.DENSITY_LOW:
                            sb.append("ldpi");
                            break;
                        case DisplayMetrics.DENSITY_MEDIUM:
                            sb.append("mdpi");
                            break;
                        case DisplayMetrics.DENSITY_HIGH:
                            sb.append("hdpi");
                            break;
                        case DisplayMetrics.DENSITY_XHIGH:
                            sb.append("xhdpi");
                            break;
                        case DisplayMetrics.DENSITY_TV:
                            sb.append("tvdpi");
                            break;
                        default:
                            sb.append("other");
                            break;
                    }
                    sb.append(")");
                    value = sb.toString();
                    break;
                case 5:
                    title = "ANDROID VERSION";
                    value = Build.VERSION.RELEASE;
                    break;
            }
            // Each row gets its own map, so rows do not share their title and value.
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", title);
            map.put("value", value);
            data.add(map);
        }
        // The keys are matched to the view ids by position: "title" goes to text1, and "value" to
        // text2.
        String[] from = new String[] { "title", "value" };
        int[] to = new int[] { android.R.id.text1, android.R.id.text2 };
        infoAdapter = new SimpleAdapter(this, data,
                android.R.layout.simple_list_item_2, from, to);
        setListAdapter(infoAdapter);
        deviceSession = new DtaController(getApplicationContext());
        deviceHelper = new BluetoothConnector(this, deviceSession);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        deviceHelper.scheduleTimeout();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        deviceHelper.onResume();
    }

}
