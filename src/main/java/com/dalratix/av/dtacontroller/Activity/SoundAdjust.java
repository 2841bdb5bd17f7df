/*
 * Drives a three-band equalizer screen for a device reached through DtaController. Each of the
 * low, mid and high bands is a column of 21 cells: index 10 is zero gain and index 10+g marks gain
 * g. The up, down and Flat buttons edit the gains held in the controller's state object, clamped
 * to -10..10, then send them to the device and redraw. Gains reported by the controller arrive
 * through onEqualizerChanged and onUpdate and are redrawn the same way. updateCells also passes a
 * DrawCurveView four points taken from the laid-out views, so the curve follows the gains.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.support.AppInfo;
import app.device.connection.BluetoothConnector;
import app.device.connection.EqualizerListener;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.device.connection.BatteryListener;
import app.remote.light.CustomDialog;
import app.rate.SettingsStore;
import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.view.DrawCurveView;

/**
 * Acts as the click listener for its own views and as the equalizer, refresh and battery listener
 * for the controller, so all of these events are handled by methods of this class.
 */
public class SoundAdjust extends Activity implements View.OnClickListener, EqualizerListener, RefreshListener, BatteryListener {

    /**
     * Built in onCreate and used by every callback. Its getState() object holds eqLow, eqMid and
     * eqHigh, which onClick edits in place and which onUpdate and onWindowFocusChanged read back.
     */
    DtaController controller;
    /**
     * 按鈕(向上往上往下)
     **/
    private ImageView upLowButton, upMidButton, upHighButton;
    private ImageView downLowButton, downMidButton, downHighButton;
    /**
     * 按鈕(Flat)
     **/
    private TextView flatButton;
    /* 低,中,高音 */
    private LinearLayout lowCellsLayout, midCellsLayout, highCellsLayout;
    /**
     * In each array, index i stands for gain i-10, so index 0 is -10, 10 is 0 and 20 is +10.
     * updateCells depends on this order, so it must match the view ids that onCreate assigns.
     */
    TextView[] lowCells = new TextView[21];
    private TextView[] midCells = new TextView[21];
    private TextView[] highCells = new TextView[21];
    /**
     * 標題
     */
    private TextView titleText;

    /**
     * 曲線
     */
    private DrawCurveView curveView;
    /**
     * Built after the controller because its constructor takes it. Activity results, resume and
     * pause are forwarded to it.
     */
    private BluetoothConnector syncHelper;
    /**
     * Created during field initialisation, before onCreate has inflated any view. The same
     * instance is then attached to all three band layouts.
     */
    private final View.OnTouchListener cellTouchListener = new SoundAdjustTouchListener(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sound_adjustment);

        curveView = (DrawCurveView) findViewById(R.id.drawCurveView1);
        
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText(getString(R.string.text_equalizer));
        
        /* 低,中,高音的 EQ */
        lowCellsLayout = (LinearLayout) findViewById(R.id.layout_eq_cells_low);
        // Each band layout gets both listeners. A click on a layout matches no case in onClick, so
        // it only resends and redraws the current gains.
        lowCellsLayout.setOnClickListener(this);
        lowCellsLayout.setOnTouchListener(cellTouchListener);
        
        midCellsLayout = (LinearLayout) findViewById(R.id.layout_eq_cells_mid);
        midCellsLayout.setOnClickListener(this);
        midCellsLayout.setOnTouchListener(cellTouchListener);
        
        highCellsLayout = (LinearLayout) findViewById(R.id.layout_eq_cells_high);
        highCellsLayout.setOnClickListener(this);
        highCellsLayout.setOnTouchListener(cellTouchListener);


        /** 向上按鈕 **/
        upLowButton = (ImageView) findViewById(R.id.btn_up_low);
        upLowButton.setOnClickListener(this);
        upMidButton = (ImageView) findViewById(R.id.btn_up_mid);
        upMidButton.setOnClickListener(this);
        upHighButton = (ImageView) findViewById(R.id.btn_up_high);
        upHighButton.setOnClickListener(this);

        /** 向下按鈕 **/
        downLowButton = (ImageView) findViewById(R.id.btn_down_low);
        downLowButton.setOnClickListener(this);
        downMidButton = (ImageView) findViewById(R.id.btn_down_mid);
        downMidButton.setOnClickListener(this);
        downHighButton = (ImageView) findViewById(R.id.btn_down_high);
        downHighButton.setOnClickListener(this);

        /** Flat **/
        flatButton = (TextView) findViewById(R.id.btn_eq_flat);
        flatButton.setOnClickListener(this);


        /* 21個單元格中的低音*/
        lowCells[0] = (TextView) findViewById(R.id.cell_low_minus_10);
        lowCells[1] = (TextView) findViewById(R.id.cell_low_minus_9);
        lowCells[2] = (TextView) findViewById(R.id.cell_low_minus_8);
        lowCells[3] = (TextView) findViewById(R.id.cell_low_minus_7);
        lowCells[4] = (TextView) findViewById(R.id.cell_low_minus_6);
        lowCells[5] = (TextView) findViewById(R.id.cell_low_minus_5);
        lowCells[6] = (TextView) findViewById(R.id.cell_low_minus_4);
        lowCells[7] = (TextView) findViewById(R.id.cell_low_minus_3);
        lowCells[8] = (TextView) findViewById(R.id.cell_low_minus_2);
        lowCells[9] = (TextView) findViewById(R.id.cell_low_minus_1);

        lowCells[10] = (TextView) findViewById(R.id.cell_low_0);

        lowCells[11] = (TextView) findViewById(R.id.cell_low_1);
        lowCells[12] = (TextView) findViewById(R.id.cell_low_2);
        lowCells[13] = (TextView) findViewById(R.id.cell_low_3);
        lowCells[14] = (TextView) findViewById(R.id.cell_low_4);
        lowCells[15] = (TextView) findViewById(R.id.cell_low_5);
        lowCells[16] = (TextView) findViewById(R.id.cell_low_6);
        lowCells[17] = (TextView) findViewById(R.id.cell_low_7);
        lowCells[18] = (TextView) findViewById(R.id.cell_low_8);
        lowCells[19] = (TextView) findViewById(R.id.cell_low_9);
        lowCells[20] = (TextView) findViewById(R.id.cell_low_10);


        /* 21 个單位細胞於中音 */
        midCells[0] = (TextView) findViewById(R.id.cell_mid_minus_10);
        midCells[1] = (TextView) findViewById(R.id.cell_mid_minus_9);
        midCells[2] = (TextView) findViewById(R.id.cell_mid_minus_8);
        midCells[3] = (TextView) findViewById(R.id.cell_mid_minus_7);
        midCells[4] = (TextView) findViewById(R.id.cell_mid_minus_6);
        midCells[5] = (TextView) findViewById(R.id.cell_mid_minus_5);
        midCells[6] = (TextView) findViewById(R.id.cell_mid_minus_4);
        midCells[7] = (TextView) findViewById(R.id.cell_mid_minus_3);
        midCells[8] = (TextView) findViewById(R.id.cell_mid_minus_2);
        midCells[9] = (TextView) findViewById(R.id.cell_mid_minus_1);

        midCells[10] = (TextView) findViewById(R.id.cell_mid_0);

        midCells[11] = (TextView) findViewById(R.id.cell_mid_1);
        midCells[12] = (TextView) findViewById(R.id.cell_mid_2);
        midCells[13] = (TextView) findViewById(R.id.cell_mid_3);
        midCells[14] = (TextView) findViewById(R.id.cell_mid_4);
        midCells[15] = (TextView) findViewById(R.id.cell_mid_5);
        midCells[16] = (TextView) findViewById(R.id.cell_mid_6);
        midCells[17] = (TextView) findViewById(R.id.cell_mid_7);
        midCells[18] = (TextView) findViewById(R.id.cell_mid_8);
        midCells[19] = (TextView) findViewById(R.id.cell_mid_9);
        midCells[20] = (TextView) findViewById(R.id.cell_mid_10);


        /* 21 個單位細胞高音 */
        highCells[0] = (TextView) findViewById(R.id.cell_high_minus_10);
        highCells[1] = (TextView) findViewById(R.id.cell_high_minus_9);
        highCells[2] = (TextView) findViewById(R.id.cell_high_minus_8);
        highCells[3] = (TextView) findViewById(R.id.cell_high_minus_7);
        highCells[4] = (TextView) findViewById(R.id.cell_high_minus_6);
        highCells[5] = (TextView) findViewById(R.id.cell_high_minus_5);
        highCells[6] = (TextView) findViewById(R.id.cell_high_minus_4);
        highCells[7] = (TextView) findViewById(R.id.cell_high_minus_3);
        highCells[8] = (TextView) findViewById(R.id.cell_high_minus_2);
        highCells[9] = (TextView) findViewById(R.id.cell_high_minus_1);

        highCells[10] = (TextView) findViewById(R.id.cell_high_0);

        highCells[11] = (TextView) findViewById(R.id.cell_high_1);
        highCells[12] = (TextView) findViewById(R.id.cell_high_2);
        highCells[13] = (TextView) findViewById(R.id.cell_high_3);
        highCells[14] = (TextView) findViewById(R.id.cell_high_4);
        highCells[15] = (TextView) findViewById(R.id.cell_high_5);
        highCells[16] = (TextView) findViewById(R.id.cell_high_6);
        highCells[17] = (TextView) findViewById(R.id.cell_high_7);
        highCells[18] = (TextView) findViewById(R.id.cell_high_8);
        highCells[19] = (TextView) findViewById(R.id.cell_high_9);
        highCells[20] = (TextView) findViewById(R.id.cell_high_10);

        // The controller takes the application context rather than the activity. This activity
        // registers for its equalizer and battery callbacks before the connector is built around
        // it.
        controller = new DtaController(getApplicationContext());
        controller.setEqualizerListener(this);
        controller.setBatteryListener(this);
        syncHelper = new BluetoothConnector(this, controller);
        syncHelper.setListener(this);
    }

    /**
     * Recolours all 63 cells for the given gains and hands the curve its points. For a zero gain,
     * the centre cell gets a white background with selected-colour text and every other cell is
     * disabled. For a nonzero gain g, the centre cell is enabled with white text, cells strictly
     * between 10 and 10+g are enabled, cell 10+g is selected and the rest are disabled. All
     * positions come from getLeft, getTop and getBottom, which stay 0 until layout has run.
     */
    final void updateCells(int low, int mid, int high) {
        int xlow = lowCellsLayout.getLeft();
        int xmid = midCellsLayout.getLeft();
        int xmidRight = midCellsLayout.getRight();
        int xhigh = highCellsLayout.getRight();
        // vertical centre of the 0 cell, start point of the curve
        int ycenter = lowCells[10].getTop() + lowCells[10].getHeight() / 2;
        // A band's y stays at the centre unless some index equals 10+g. A gain outside -10..10
        // matches no cell, so its y stays centred while every cell on that side of the centre is
        // coloured enabled.
        int ylow = ycenter;
        int ymid = ycenter;
        int yhigh = ycenter;

        // Example, low = 3: cells 10, 11 and 12 are enabled, cell 13 is selected and ylow becomes
        // its top, and cells 0 to 9 and 14 to 20 are disabled.
        if (low > 0) {
            for (int i = 0; i < lowCells.length; i++) {
                if (i == 10) {
                    lowCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.enabled_cell_color));
                    lowCells[i].setTextColor(Color.WHITE);
                }
                else if (i == 10 + low) {
                    lowCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.selected_cell_color));
                    // A boost takes the selected cell's top edge and a cut takes its bottom edge,
                    // so the two signs use opposite edges of their cell.
                    ylow = lowCells[i].getTop();
                }
                else if (i > 10 && i < 10 + low) {
                    lowCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.enabled_cell_color));

                }
                else {
                    lowCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabled_cell_color));
                }
            }
        } else if (low < 0) {
            for (int i = 0; i < lowCells.length; i++) {
                if (i == 10) {
                    lowCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.enabled_cell_color));
                    lowCells[i].setTextColor(Color.WHITE);
                }
                else if (i == 10 + low) {
                    lowCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.selected_cell_color));
                    ylow = lowCells[i].getBottom();
                }
                else if (i < 10 && i > 10 + low) {
                    lowCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.enabled_cell_color));
                }
                else {
                    lowCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabled_cell_color));
                }
            }
        } else {
            for (int i = 0; i < lowCells.length; i++) {
                if (i == 10) {
                    lowCells[i].setBackgroundColor(Color.WHITE);
                    lowCells[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.selected_cell_color));
                }
                else {
                    lowCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabled_cell_color));
                }
            }
        }

        // The mid band repeats the low band's rules with its own array and ymid.
        if (mid > 0) {
            for (int i = 0; i < midCells.length; i++) {
                if (i == 10) {
                    midCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.enabled_cell_color));
                    midCells[i].setTextColor(Color.WHITE);
                }
                else if (i == 10 + mid) {
                    midCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.selected_cell_color));
                    ymid = midCells[i].getTop();
                }
                else if (i > 10 && i < 10 + mid) {
                    midCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.enabled_cell_color));
                }
                else {
                    midCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabled_cell_color));
                }
            }
        } else if (mid < 0) {
            for (int i = 0; i < midCells.length; i++) {
                if (i == 10) {
                    midCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.enabled_cell_color));
                    midCells[i].setTextColor(Color.WHITE);
                }
                else if (i == 10 + mid) {
                    midCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.selected_cell_color));
                    ymid = midCells[i].getBottom();
                }
                else if (i < 10 && i > 10 + mid) {
                    midCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.enabled_cell_color));
                }
                else {
                    midCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabled_cell_color));
                }
            }
        } else {
            for (int i = 0; i < midCells.length; i++) {
                if (i == 10) {
                    midCells[i].setBackgroundColor(Color.WHITE);
                    midCells[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.selected_cell_color));
                }
                else {
                    midCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabled_cell_color));
                }
            }
        }

        // The high band repeats the same rules again and sets yhigh.
        if (high > 0) {
            for (int i = 0; i < highCells.length; i++) {
                if (i == 10) {
                    highCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.enabled_cell_color));
                    highCells[i].setTextColor(Color.WHITE);
                }
                else if (i == 10 + high) {
                    highCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.selected_cell_color));
                    yhigh = highCells[i].getTop();
                }
                else if (i > 10 && i < 10 + high) {
                    highCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.enabled_cell_color));
                }
                else {
                    highCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabled_cell_color));
                }
            }
        } else if (high < 0) {
            for (int i = 0; i < highCells.length; i++) {
                if (i == 10) {
                    highCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.enabled_cell_color));
                    highCells[i].setTextColor(Color.WHITE);
                }
                else if (i == 10 + high) {
                    highCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.selected_cell_color));
                    highCells[i].setBackgroundColor(getApplicationContext().getColor(R.color.selected_cell_color));
                    yhigh = highCells[i].getBottom();
                }
                else if (i < 10 && i > 10 + high) {
                    highCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.enabled_cell_color));
                }
                else {
                    highCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabled_cell_color));
                }
            }
        } else {
            for (int i = 0; i < highCells.length; i++) {
                if (i == 10) {
                    highCells[i].setBackgroundColor(Color.WHITE);
                    highCells[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.selected_cell_color));
                }
                else {
                    highCells[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabled_cell_color));
                }
            }
        }

         // The curve runs from the left edge of the low band at the centre, to the left edge of
         // the mid band at ylow, to the right edge of the mid band at ymid, to the right edge of
         // the high band at yhigh. Each gain therefore sets the height of one point, while the x
         // values come from the band layouts rather than the cells.
         curveView.setPoints(xlow, ycenter, xmid, ylow, xmidRight, ymid, xhigh, yhigh);
    }

    @Override
    public void onEqualizerChanged(int low, int mid, int high) {
        updateCells(low, mid, high);
    }

    @Override
    public void onUpdate() {
        if (!controller.isDemoMode()) {
            if (SettingsStore.getDemoMode(this) != 0) {
                controller.sendInfoRequest();
                // The stored setting is cleared before the restart. Without this, the next refresh
                // would find it nonzero again and restart the app once more.
                SettingsStore.setDemoMode(this, 0);
                AppInfo.restartApp(this);
            } else {
                controller.sendPowerQuery();
                updateCells(
                        controller.getState().eqLow,
                        controller.getState().eqMid,
                        controller.getState().eqHigh);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        syncHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_eq_flat:
                controller.getState().eqLow = 0;
                controller.getState().eqMid = 0;
                controller.getState().eqHigh = 0;
                break;
            case R.id.btn_down_low:
                if (controller.getState().eqLow > -10)  {
                    controller.getState().eqLow--;
                }
                break;
            case R.id.btn_up_low:
                if (controller.getState().eqLow < 10) {
                    controller.getState().eqLow++;
                }
                break;
            case R.id.btn_down_mid:
                if (controller.getState().eqMid > -10) {
                    controller.getState().eqMid--;
                }
                break;
            case R.id.btn_up_mid:
                if (controller.getState().eqMid < 10) {
                    controller.getState().eqMid++;
                }
                break;
            case R.id.btn_down_high:
                if (controller.getState().eqHigh > -10) {
                    controller.getState().eqHigh--;
                }
                break;
            case R.id.btn_up_high:
                if (controller.getState().eqHigh < 10) {
                    controller.getState().eqHigh++;
                }
                break;
        }

        // eqLow, eqMid and eqHigh carry the low, mid and high gains. The same mapping
        // is used in onUpdate and onWindowFocusChanged.
        int low = controller.getState().eqLow;
        int mid = controller.getState().eqMid;
        int high = controller.getState().eqHigh;
        // The send happens on every click, even when a clamp left the gains unchanged, so the
        // device is told the current values again.
        controller.sendEqualizer(low, mid, high);
        updateCells(low, mid, high);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        findViewById(android.R.id.content);
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.sendInfoRequest();
        syncHelper.scheduleTimeout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connector is resumed before the power query is sent.
        syncHelper.onResume();

        controller.sendPowerQuery();
        
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            updateCells(
                    controller.getState().eqLow,
                    controller.getState().eqMid,
                    controller.getState().eqHigh);
        }
    }

    @Override
    public void onBatteryChanged() {
        // The battery alert needs three conditions: the state is not silent, batteryLevel equals 1,
        // and the user setting allows alerts. Any one of them false suppresses it.
        if (!controller.getState().silent && controller.getState().batteryLevel == 1 && SettingsStore.isBatteryAlertEnabled(getApplicationContext()))
            SettingsStore.showBatteryAlert(this, controller.getState().connectedModel);
    }

    @Override
    public void onComplete() {
        TextView textView = (TextView)getLayoutInflater().inflate(R.layout.dialog_text, null);
        textView.setText(getString(R.string.text_sync_complete));
        textView.setTextColor(getResources().getColorStateList(R.color.active, null));
        // The dialog is configured fully, with title, icon, content, button and listener, before
        // showDialog is called with this activity.
        CustomDialog dialog = new CustomDialog();
        dialog.setTitle(getString(R.string.text_sync));
        dialog.setIcon(getResources().getDrawable(R.drawable.ic_dialog_alert, null));
        dialog.setContentView(textView);
        dialog.setPositiveText(getString(R.string.text_ok));
        dialog.setListener(new DismissDialogListener(this, dialog));
        dialog.showDialog(this);
    }


}
