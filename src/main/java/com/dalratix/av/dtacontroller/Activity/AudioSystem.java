/*
 * Lets the user pick which audio system the screen shows: the stored offline model, or a demo
 * model from one of two demo groups. updateView reads the stored model, demo mode and selected
 * demo model from SettingsStore, then highlights one cell. onClick writes a new selection back and
 * puts the DtaController into demo mode. The static modelCode set by updateView is read by the
 * offline click, so updateView must have run, as it does in onResume, before that cell is tapped.
 * BluetoothConnector calls onUpdate on device refreshes, which may restart the app, close this
 * screen or just redraw.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.rate.SettingsStore;
import app.support.AppInfo;

import com.dalratix.av.dtacontroller.R;

import java.util.Arrays;
import java.util.List;

public class AudioSystem extends Activity implements View.OnClickListener, RefreshListener {

    /**
     * Stored model code shared by every instance of this screen; -1 hides the offline cell in
     * updateView.
     */
    static private int modelCode;

    /**
     * Parallel to mainCellValues by index; only the first six ids are loaded into mainCells and
     * handled in onClick.
     */
    private List mainCellIds = Arrays.asList(R.id.img_demoa_r1_1, R.id.img_demoa_r1_2, R.id.img_demoa_r1_3, R.id.img_demoa_r1_4,
            R.id.img_demoa_r2_1, R.id.img_demoa_r2_2, R.id.img_demoa_r2_3, R.id.img_demoa_r2_4);
    /**
     * Only the first three ids are loaded into demoCells, one for each entry of demoCellValues.
     */
    private List demoCellIds = Arrays.asList(R.id.img_demob_1, R.id.img_demob_2, R.id.img_demob_3, R.id.img_demob_4);

    /**
     * Model codes for the main cells, in the same order as mainCellIds; for example, index 3 maps
     * img_demoa_r1_4 to code 11.
     */
    private List mainCellValues = Arrays.asList((byte) 2, (byte) 4, (byte) 7, (byte) 11, (byte) 13, (byte) 14);
    private List demoCellValues = Arrays.asList((byte) 6, (byte) 9, (byte) 10);

    private TextView modelNameView;
    /**
     * Filled in onCreate; highlightCell dims all of these, including cells hidden by the version
     * check.
     */
    private ImageView[] mainCells = new ImageView[6];
    private ImageView[] demoCells = new ImageView[3];

    private ImageView offlineImage;
    private ImageView modelImage;

    private BluetoothConnector activityHelper;
    private DtaController deviceManager;

    /**
     * Maps a stored model value to its cell id. Group 1 uses the main lists and any other group
     * uses the demo lists. Example: group 1, value 7 gives index 2, which is R.id.img_demoa_r1_3.
     * A value not in the list (e.g. demo mode 2 with a demo A model stored) gives the group's first cell.
     */
    private int getCellId(int group, int value) {
        List ids = group == 1 ? mainCellIds : demoCellIds;
        List values = group == 1 ? mainCellValues : demoCellValues;
        return (int) ids.get(Math.max(values.indexOf((byte) value), 0));
    }

    private void updateView() {
        // Refreshed on every redraw, so a later offline click uses the latest stored model.
        modelCode = SettingsStore.getConnectedModel(getApplicationContext());

        if (modelCode == -1) {
            findViewById(R.id.layout_select_offline).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_select_offline).setVisibility(View.VISIBLE);
            int imageId = 0;

            // Codes outside 1 to 15 leave imageId at 0 when it is set on the offline image.
            switch(modelCode) {
                case 1:  imageId = R.drawable.img_model_tsx132_thumb; break;
                case 2:  imageId = R.drawable.img_model_tsxb232_thumb; break;
                case 3:  imageId = R.drawable.img_model_mcr042_thumb; break;
                case 4:  imageId = R.drawable.img_model_mcrb142_thumb; break;
                case 5:  imageId = R.drawable.img_model_isxb820_thumb; break;
                case 6:  imageId = R.drawable.img_model_lsx700_thumb; break;
                case 7:  imageId = R.drawable.img_model_tsxb72_thumb; break;
                case 8:  imageId = R.drawable.img_model_yax720_thumb; break;
                case 9:  imageId = R.drawable.img_model_lsx70_thumb; break;
                case 10: imageId = R.drawable.img_model_lsx170_thumb; break;
                case 11: imageId = R.drawable.img_model_isx803_thumb; break;
                case 12: imageId = R.drawable.img_model_isx803d_thumb; break;
                case 13: imageId = R.drawable.img_model_tsxb141_thumb; break;
                case 14: imageId = R.drawable.img_model_tsxb235_thumb; break;
                case 15: imageId = R.drawable.img_model_tsxb235d_thumb; break;
            }

            offlineImage.setImageResource(imageId);

            ((TextView)findViewById(R.id.text_offline)).setText(SettingsStore.getModelName(modelCode));
        }

        final int mode = SettingsStore.getDemoMode(getApplicationContext());
        int group, value, highlight;

        // Any mode other than the two demo groups highlights the offline model
        switch(mode) {
            case 1:  group = 1; value = SettingsStore.getSelectedDemoModel(getApplicationContext()); highlight = getCellId(group, value); break;
            case 2:  group = 2; value = SettingsStore.getSelectedDemoModel(getApplicationContext()); highlight = getCellId(group, value); break;
            default: value = modelCode; highlight = R.id.img_offline; break;
        }

        // The highlight is applied even when the model image lookup below returns 0.
        highlightCell(highlight);

        // A zero resource leaves the previous name and big image in place, so only models with an
        // image replace them.
        int imageResource = SettingsStore.getModelImage(value);
        if (imageResource != 0) {
            modelNameView.setText(SettingsStore.getModelName(value) + " ");
            modelImage.setImageResource(imageResource);
        }
    }

    private void highlightCell(int id) {
        // Dims the offline cell and every loaded cell to half alpha before raising the chosen view
        // to 255, so the chosen one ends up the only fully opaque cell among them.
        offlineImage.setImageAlpha(127);
        for (int i = 0; i < 6; i++) {
            this.mainCells[i].setImageAlpha(127);
        }
        for (int i = 0; i < 3; i++) {
            this.demoCells[i].setImageAlpha(127);
        }
        ((ImageView)findViewById(id)).setImageAlpha(255);
    }

    @Override
    public void onUpdate() {
        // Acts only once the device has left demo mode. A stored demo mode other than 0 is reset
        // to 0 and the app is restarted; with mode already 0 this screen closes. updateView below
        // still runs in both cases.
        if (!deviceManager.isDemoMode()) {
            if (SettingsStore.getDemoMode(this) != 0) {
                SettingsStore.setDemoMode(this, 0);
                AppInfo.restartApp(this);
            } else if (SettingsStore.getDemoMode(this) == 0) {
                finish();
            }
        }
        updateView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Choosing the offline model stores mode 0 but still switches the controller into demo
            // mode, and sets the connected address to an empty string rather than the demo cells'
            // "demo".
            case R.id.img_offline:
                highlightCell(v.getId());
                modelNameView.setText(SettingsStore.getModelName(modelCode) + " ");
                int imageResource = SettingsStore.getModelImage(modelCode);
                if (imageResource != 0) {
                    modelImage.setImageResource(imageResource);
                }
                SettingsStore.setSelectedDemoModel(getApplicationContext(), modelCode);

                SettingsStore.setDemoMode(getApplicationContext(), 0);
                deviceManager.setDemoMode(true);
                deviceManager.getState().connectedAddress = "";
                break;
            case R.id.img_demoa_r1_1:
            case R.id.img_demoa_r1_2:
            case R.id.img_demoa_r1_3:
            case R.id.img_demoa_r1_4:
            case R.id.img_demoa_r2_1:
            case R.id.img_demoa_r2_2: {
                highlightCell(v.getId());
                // The clicked id's position in mainCellIds picks the code at the same position;
                // img_demoa_r2_1 is index 4, giving code 13.
                int index = mainCellIds.indexOf(v.getId());
                byte value = (byte) mainCellValues.get(index);
                modelImage.setImageResource(SettingsStore.getModelImage(value));
                modelNameView.setText(SettingsStore.getModelName((byte) mainCellValues.get(index)) + " ");
                SettingsStore.setSelectedDemoModel(getApplicationContext(), (byte)mainCellValues.get(index));

                // Mode 1 is what updateView later reads back to re-highlight this cell through
                // getCellId.
                SettingsStore.setDemoMode(getApplicationContext(), 1);
                deviceManager.setDemoMode(true);
                deviceManager.getState().connectedAddress = "demo";
                break;
            }
            case R.id.img_demob_1:
            case R.id.img_demob_2:
            case R.id.img_demob_3: {
                highlightCell(v.getId());
                // Same lookup for the second group; img_demob_2 is index 1, giving code 9.
                int index = demoCellIds.indexOf(v.getId());
                byte value = (byte)demoCellValues.get(index);
                modelImage.setImageResource(SettingsStore.getModelImage(value));
                modelNameView.setText(SettingsStore.getModelName((byte) demoCellValues.get(index)) + " ");
                SettingsStore.setSelectedDemoModel(getApplicationContext(), (byte)demoCellValues.get(index));

                // Stored mode 2 makes getCellId use the demo lists on the next redraw.
                SettingsStore.setDemoMode(getApplicationContext(), 2);
                deviceManager.setDemoMode(true);
                deviceManager.getState().connectedAddress = "demo";
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.audio_system);

        ((TextView)findViewById(R.id.txt_title)).setText(R.string.text_audio_system);

        offlineImage = (ImageView) findViewById(R.id.img_offline);
        offlineImage.setOnClickListener(this);

        // Stays 0 when the version name is missing or not a plain number such as "2.4.1", which
        // hides cells 4 and 5.
        Float ver = 0f;

        try {
            ver = Float.valueOf(AppInfo.getVersionName(this));
        } catch (PackageManager.NameNotFoundException | NumberFormatException ex) {

        }


        // Cells 4 and 5 are shown only from version 2.4 on
        for (int i = 0; i < 6; i++) {
            mainCells[i] = (ImageView) findViewById((int) mainCellIds.get(i));
            if (i == 4 || i == 5) {
                // This compares a Float with a double. "2.4" parses to 2.4f, which widens to about
                // 2.4000001, is not below 2.4, and keeps the cells visible; "2.3" hides them.
                if (ver < 2.4) {
                    mainCells[i].setVisibility(View.GONE);
                    // Hidden cells skip the click listener, so they cannot be selected.
                    continue;
                } else
                    mainCells[i].setVisibility(View.VISIBLE);
            }
            mainCells[i].setOnClickListener(this);
        }

        for (int i = 0; i < 3; i++) {
            demoCells[i] = (ImageView) findViewById((int) demoCellIds.get(i));
            demoCells[i].setOnClickListener(this);
        }

        modelNameView = (TextView) findViewById(R.id.text_modelname);
        modelImage = (ImageView) findViewById(R.id.img_model_main);

        // The controller is built first because BluetoothConnector takes it, and reports refreshes
        // back to this screen through setListener.
        deviceManager = new DtaController(getApplicationContext());

        activityHelper = new BluetoothConnector(this, deviceManager);
        activityHelper.setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        findViewById(android.R.id.content);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Calls the connector's scheduleTimeout each time this screen pauses; onResume hands
        // control back through activityHelper.onResume.
        activityHelper.scheduleTimeout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        activityHelper.onResume();
        // Redraws after the connector resumes, so selections stored while away are shown.
        updateView();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs once the window has focus and views are measured, copying the model image's
        // measured height into the frame's layout params.
        findViewById(R.id.frame_model).getLayoutParams().height = modelImage.getHeight();
    }
}
