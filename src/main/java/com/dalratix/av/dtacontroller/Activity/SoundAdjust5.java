/*
 * Runs a three-band equalizer screen. The band levels live in the DtaController state, and each
 * level is drawn as a column of coloured cells plus a curve. onCreate binds the views, fills the
 * three 11-cell arrays and wires the controller and BluetoothConnector back to this activity as
 * listeners. A button click changes the state, sends all three levels to the device and calls
 * refreshCells. Controller callbacks and window focus call refreshCells too, so the screen keeps
 * following the state, while the lifecycle methods send queries and requests through the
 * controller and the connector.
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

import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.view.DrawCurveView;
import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.EqualizerListener;
import app.device.connection.RefreshListener;
import app.rate.SettingsStore;
import app.support.AppInfo;
import app.remote.light.CustomDialog;

/**
 * Equalizer screen with three bands (low, mid, high), each shown as a column of 11 cells for
 * levels -5 to 5. The levels live in the controller state as eqLow, eqMid and
 * eqHigh. Every change is sent to the device and redrawn here.
 */
public class SoundAdjust5 extends Activity implements View.OnClickListener, EqualizerListener, RefreshListener {

    /**
     * Like lowCells, the array is filled in onCreate so that index i holds the cell for level i -
     * 5. refreshCells relies on exactly 11 entries, with the 0 cell at index 5.
     */
    private TextView[] midCells;
    private TextView[] highCells;
    /**
     * Receives the four coordinate pairs that refreshCells derives from the cell and column
     * positions.
     */
    private DrawCurveView curveView;

    /**
     * Index i holds the low-band cell for level i - 5. Its index-5 cell also supplies the curve
     * baseline used for all three bands.
     */
    TextView[] lowCells;

    // Colours the cells of each band up to its level and hands the resulting curve points to the curve view.
    final void refreshCells(final int low, final int mid, final int high) {
        // getLeft, getRight and getTop are relative to each view's parent, and they read 0 before
        // the first layout pass. This is why onWindowFocusChanged calls this method again once the
        // window is shown.
        int lowLeft = this.layoutLow.getLeft();
        int midLeft = this.layoutMid.getLeft();
        int midRight = this.layoutMid.getRight();
        int highRight = this.layoutHigh.getRight();
        // Only the low column's 0 cell sets the baseline, so the mid and high 0 cells need to sit
        // at the same height for the curve to line up.
        int zeroTop = this.lowCells[5].getTop();
        // vertical centre of the 0 cell, used as the baseline of the curve
        int centerY = zeroTop + this.lowCells[5].getHeight() / 2;
        // Stays at centerY when low is 0, and also when it lies outside -5..5, because then no
        // index equals low + 5. For example, with low = 7 cells 6 to 10 are all filled, no cell is
        // marked as selected and the curve stays on the baseline.
        int lowY = centerY;
        // Worked case low = 3: index 8 (level 3) becomes the selected cell, indices 6 and 7 are
        // filled, index 5 is filled with white text, and indices 0 to 4, 9 and 10 are greyed out.
        if (low > 0) {
            int index = 0;
            while (true) {
                final TextView[] cells = this.lowCells;
                if (index >= cells.length) {
                    break;
                }
                // While the band is off zero, the 0 cell stays filled with white text. This marks
                // where the bar starts.
                if (index == 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.enabled_cell_color));
                    this.lowCells[index].setTextColor(Color.WHITE);
                }
                else if (index == low + 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.selected_cell_color));
                    // The top edge is used so that a raised band takes the curve up to the upper
                    // edge of its selected cell.
                    lowY = this.lowCells[index].getTop();
                }
                else if (index > 5 && index < low + 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.enabled_cell_color));
                }
                else {
                    this.lowCells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.disabled_cell_color));
                }
                ++index;
            }
        }
        else if (low < 0) {
            int index = 0;
            while (true) {
                final TextView[] cells = this.lowCells;
                if (index >= cells.length) {
                    break;
                }
                if (index == 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.enabled_cell_color));
                    this.lowCells[index].setTextColor(Color.WHITE);
                }
                else if (index == low + 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.selected_cell_color));
                    // Below zero the bottom edge is used, mirroring the top edge in the positive
                    // branch, so the curve reaches the far side of the selected cell.
                    lowY = this.lowCells[index].getBottom();
                }
                else if (index < 5 && index > low + 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.enabled_cell_color));
                }
                else {
                    this.lowCells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.disabled_cell_color));
                }
                ++index;
            }
        }
        else {
            int index = 0;
            while (true) {
                final TextView[] cells = this.lowCells;
                if (index >= cells.length) {
                    break;
                }
                if (index == 5) {
                    cells[index].setBackgroundColor(Color.WHITE);
                    this.lowCells[index].setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.selected_cell_color));
                }
                else {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.disabled_cell_color));
                }
                ++index;
            }
        }
        // The mid band uses the same three-way logic on midCells and yields midY.
        int midY = centerY;
        if (mid > 0) {
            int index = 0;
            while (true) {
                final TextView[] cells = this.midCells;
                if (index >= cells.length) {
                    break;
                }
                if (index == 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.enabled_cell_color));
                    this.midCells[index].setTextColor(Color.WHITE);
                }
                else if (index == mid + 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.selected_cell_color));
                    midY = this.midCells[index].getTop();
                }
                else if (index > 5 && index < mid + 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.enabled_cell_color));
                }
                else {
                    this.midCells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.disabled_cell_color));
                }
                ++index;
            }
        }
        else if (mid < 0) {
            int index = 0;
            while (true) {
                final TextView[] cells = this.midCells;
                if (index >= cells.length) {
                    break;
                }
                if (index == 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.enabled_cell_color));
                    this.midCells[index].setTextColor(Color.WHITE);
                }
                else if (index == mid + 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.selected_cell_color));
                    midY = this.midCells[index].getBottom();
                }
                else if (index < 5 && index > mid + 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.enabled_cell_color));
                }
                else {
                    this.midCells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.disabled_cell_color));
                }
                ++index;
            }
        }
        else {
            int index = 0;
            while (true) {
                final TextView[] cells = this.midCells;
                if (index >= cells.length) {
                    break;
                }
                if (index == 5) {
                    cells[index].setBackgroundColor(Color.WHITE);
                    this.midCells[index].setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.selected_cell_color));
                }
                else {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.disabled_cell_color));
                }
                ++index;
            }
        }
        // The high band uses the same logic again on highCells and yields highY.
        int highY = centerY;
        if (high > 0) {
            int index = 0;
            while (true) {
                final TextView[] cells = this.highCells;
                if (index >= cells.length) {
                    break;
                }
                if (index == 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.enabled_cell_color));
                    this.highCells[index].setTextColor(Color.WHITE);
                }
                else if (index == high + 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.selected_cell_color));
                    highY = this.highCells[index].getTop();
                }
                else if (index > 5 && index < high + 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.enabled_cell_color));
                }
                else {
                    this.highCells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.disabled_cell_color));
                }
                ++index;
            }
        }
        else if (high < 0) {
            int index = 0;
            while (true) {
                final TextView[] cells = this.highCells;
                if (index >= cells.length) {
                    break;
                }
                if (index == 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.enabled_cell_color));
                    this.highCells[index].setTextColor(Color.WHITE);
                }
                else if (index == high + 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.selected_cell_color));
                    this.highCells[index].setBackgroundColor(this.getApplicationContext().getColor(R.color.selected_cell_color));
                    highY = this.highCells[index].getBottom();
                }
                else if (index < 5 && index > high + 5) {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.enabled_cell_color));
                }
                else {
                    this.highCells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.disabled_cell_color));
                }
                ++index;
            }
        }
        else {
            int index = 0;
            while (true) {
                final TextView[] cells = this.highCells;
                if (index >= cells.length) {
                    break;
                }
                if (index == 5) {
                    cells[index].setBackgroundColor(Color.WHITE);
                    this.highCells[index].setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.selected_cell_color));
                }
                else {
                    cells[index].setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.disabled_cell_color));
                }
                ++index;
            }
        }
        // Arguments alternate horizontal and vertical positions. The first pair is the left edge
        // of the low column at the baseline, and the low, mid and high heights are paired with
        // midLeft, midRight and highRight. With all levels at 0, every vertical value equals
        // centerY.
        this.curveView.setPoints(lowLeft, centerY, midLeft, lowY, midRight, midY, highRight, highY);
    }

    /**
     * Shows a dialog built from the inflated dialog_text view, reporting that sync is complete.
     * The listener is given both this activity and the dialog it belongs to.
     */
    @Override
    public void onComplete() {
        // Inflating with a null parent gives a standalone TextView, which then becomes the
        // dialog's content view.
        TextView t = (TextView) this.getLayoutInflater().inflate(
                R.layout.dialog_text, null);
        t.setText(this.getString(R.string.text_sync_complete));
        t.setTextColor(this.getResources().getColorStateList(R.color.active, null));
        CustomDialog dialog = new CustomDialog();
        dialog.setTitle(this.getString(R.string.text_sync));
        dialog.setIcon(getResources().getDrawable(R.drawable.ic_dialog_alert, null));
        dialog.setContentView(t);
        dialog.setPositiveText(getString(R.string.text_ok));
        dialog.setListener(new DismissDialogListener(this, dialog));
        dialog.showDialog(this);
    }


    private LinearLayout layoutLow;
    private LinearLayout layoutMid;
    private LinearLayout layoutHigh;

    private ImageView btnUpLow;
    private ImageView btnUpMid;
    private ImageView btnUpHigh;
    private ImageView btnDownLow;
    private ImageView btnDownMid;
    private ImageView btnDownHigh;

    private TextView flatButton;
    DtaController eqModel;
    private BluetoothConnector syncHelper;
    private TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title window feature is requested before setContentView, because Android rejects
        // feature requests once content has been added.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.sound_adjustment_5);

        this.curveView = (DrawCurveView)this.findViewById(R.id.drawCurveView1);
        this.titleText = (TextView) this.findViewById(R.id.txt_title);

        this.titleText .setText(this.getString(R.string.text_equalizer));

        this.layoutLow = (LinearLayout) this.findViewById(R.id.layout_eq_cells_low);
        // Each column gets both this activity's click handler and the shared touchListener. In
        // onClick a column click matches no case, so it sends the current levels unchanged.
        layoutLow.setOnClickListener(this);
        layoutLow .setOnTouchListener(this.touchListener);
        this.layoutMid = (LinearLayout) this.findViewById(R.id.layout_eq_cells_mid);
        layoutMid.setOnClickListener(this);
        layoutMid.setOnTouchListener(this.touchListener);
        this.layoutHigh = (LinearLayout) this.findViewById(R.id.layout_eq_cells_high);
        layoutHigh.setOnClickListener(this);
        layoutHigh .setOnTouchListener(this.touchListener);

        this.btnUpLow = (ImageView) this.findViewById(R.id.btn_up_low);
        this.btnUpLow.setOnClickListener(this);
        this.btnUpMid = (ImageView) this.findViewById(R.id.btn_up_mid);
        this.btnUpMid.setOnClickListener(this);
        this.btnUpHigh = (ImageView) this.findViewById(R.id.btn_up_high);
        this.btnUpHigh.setOnClickListener(this);

        this.btnDownLow = (ImageView) this.findViewById(R.id.btn_down_low);
        this.btnDownLow.setOnClickListener(this);
        this.btnDownMid = (ImageView) this.findViewById(R.id.btn_down_mid);
        this.btnDownMid.setOnClickListener(this);
        this.btnDownHigh = (ImageView) this.findViewById(R.id.btn_down_high);
        this.btnDownHigh.setOnClickListener(this);

        this.flatButton = (TextView) this.findViewById(R.id.btn_eq_flat);
        this.flatButton.setOnClickListener(this);

        // The cells are stored from minus 5 up to plus 5, which gives the index = level + 5
        // mapping that refreshCells and the 0-cell baseline depend on.
        lowCells = new TextView[11];
        lowCells[0] = (TextView) this.findViewById(R.id.cell_low_minus_5);
        lowCells[1] = (TextView) this.findViewById(R.id.cell_low_minus_4);
        lowCells[2] = (TextView) this.findViewById(R.id.cell_low_minus_3);
        lowCells[3] = (TextView) this.findViewById(R.id.cell_low_minus_2);
        lowCells[4] = (TextView) this.findViewById(R.id.cell_low_minus_1);
        lowCells[5] = (TextView) this.findViewById(R.id.cell_low_0);
        lowCells[6] = (TextView) this.findViewById(R.id.cell_low_1);
        lowCells[7] = (TextView) this.findViewById(R.id.cell_low_2);
        lowCells[8] = (TextView) this.findViewById(R.id.cell_low_3);
        lowCells[9] = (TextView) this.findViewById(R.id.cell_low_4);
        lowCells[10] = (TextView) this.findViewById(R.id.cell_low_5);

        this.midCells = new TextView[11];
        this.midCells[0] = (TextView) this.findViewById(R.id.cell_mid_minus_5);
        this.midCells[1] = (TextView) this.findViewById(R.id.cell_mid_minus_4);
        this.midCells[2] = (TextView) this.findViewById(R.id.cell_mid_minus_3);
        this.midCells[3] = (TextView) this.findViewById(R.id.cell_mid_minus_2);
        this.midCells[4] = (TextView) this.findViewById(R.id.cell_mid_minus_1);
        this.midCells[5] = (TextView) this.findViewById(R.id.cell_mid_0);
        this.midCells[6] = (TextView) this.findViewById(R.id.cell_mid_1);
        this.midCells[7] = (TextView) this.findViewById(R.id.cell_mid_2);
        this.midCells[8] = (TextView) this.findViewById(R.id.cell_mid_3);
        this.midCells[9] = (TextView) this.findViewById(R.id.cell_mid_4);
        this.midCells[10] = (TextView) this.findViewById(R.id.cell_mid_5);

        this.highCells = new TextView[11];
        this.highCells[0] = (TextView) this.findViewById(R.id.cell_high_minus_5);
        this.highCells[1] = (TextView) this.findViewById(R.id.cell_high_minus_4);
        this.highCells[2] = (TextView) this.findViewById(R.id.cell_high_minus_3);
        this.highCells[3] = (TextView) this.findViewById(R.id.cell_high_minus_2);
        this.highCells[4] = (TextView) this.findViewById(R.id.cell_high_minus_1);
        this.highCells[5] = (TextView) this.findViewById(R.id.cell_high_0);
        this.highCells[6] = (TextView) this.findViewById(R.id.cell_high_1);
        this.highCells[7] = (TextView) this.findViewById(R.id.cell_high_2);
        this.highCells[8] = (TextView) this.findViewById(R.id.cell_high_3);
        this.highCells[9] = (TextView) this.findViewById(R.id.cell_high_4);
        this.highCells[10] = (TextView) this.findViewById(R.id.cell_high_5);

        // The controller is built on the application context. It and the connector both report
        // back to this activity, through onEqualizerChanged and through the RefreshListener
        // callbacks.
        this.eqModel = new DtaController(getApplicationContext());
        this.eqModel.setEqualizerListener(this);
        this.syncHelper = new BluetoothConnector(this, this.eqModel);
        this.syncHelper .setListener(this);
    }

/**
 * Instance field initializers run when the activity object is constructed, which is before
 * onCreate, so this listener already exists when the columns are given it.
 */
private final View.OnTouchListener touchListener = new SoundAdjust5TouchListener(this);


    @Override
    public void onEqualizerChanged(int low, int mid, int high) {
        this.refreshCells(low, mid, high);
    }

    @Override
    public void onUpdate() {
        // Does nothing while the controller is in demo mode. Otherwise, a stored demo-mode setting
        // other than 0 is cleared and the app is restarted. With no demo setting stored, a power
        // query is sent and the cells are redrawn from the controller state.
        if (!this.eqModel.isDemoMode()) {
            if (SettingsStore.getDemoMode(this) != 0) {
                SettingsStore.setDemoMode(this, 0);
                AppInfo.restartApp(this);
            } else {
                this.eqModel.sendPowerQuery();
                // Argument order is low, mid, high, matching the state fields eqLow,
                // eqMid, eqHigh.
                this.refreshCells(this.eqModel.getState().eqLow, this.eqModel.getState().eqMid, this.eqModel.getState().eqHigh);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the connector after the framework handles it, so any
        // results the connector is waiting for reach it.
        this.syncHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int low;
        // Up buttons stop raising a level at 5 and down buttons stop lowering it at -5, which
        // keeps every level inside the range that refreshCells can draw a selected cell for. Flat
        // sets all three levels to 0. Any other id, including a column layout, falls to default
        // and changes nothing.
        switch (v.getId()) {
            default:
                break;
            case R.id.btn_up_high: {
                if (this.eqModel.getState().eqHigh < 5) {
                    ++this.eqModel.getState().eqHigh;
                    break;
                }
                break;
            }
            case R.id.btn_up_mid: {
                if (this.eqModel.getState().eqMid < 5) {
                    ++this.eqModel.getState().eqMid;
                    break;
                }
                break;
            }
            case R.id.btn_up_low: {
                if (this.eqModel.getState().eqLow < 5) {
                    ++this.eqModel.getState().eqLow;
                    break;
                }
                break;
            }
            case R.id.btn_eq_flat: {
                this.eqModel.getState().eqLow = 0;
                this.eqModel.getState().eqMid = 0;
                this.eqModel.getState().eqHigh = 0;
                break;
            }
            case R.id.btn_down_high: {
                if (this.eqModel.getState().eqHigh > -5) {
                    --this.eqModel.getState().eqHigh;
                    break;
                }
                break;
            }
            case R.id.btn_down_mid: {
                if (this.eqModel.getState().eqMid > -5) {
                    --this.eqModel.getState().eqMid;
                    break;
                }
                break;
            }
            case R.id.btn_down_low: {
                if (this.eqModel.getState().eqLow > -5) {
                    --this.eqModel.getState().eqLow;
                    break;
                }
                break;
            }
        }
        // The levels are read back from the state after the switch and are sent even when nothing
        // changed. For example, pressing up with eqHigh already at 5 still sends (low, mid, 5) and
        // redraws the same cells.
        low = this.eqModel.getState().eqLow;
        int mid = this.eqModel.getState().eqMid;
        int high = this.eqModel.getState().eqHigh;
        this.eqModel.sendEqualizer(low, mid, high);
        this.refreshCells(low, mid, high);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.findViewById(android.R.id.content);
    }

    @Override
    protected void onPause() {
        // When the activity pauses, the connector schedules its timeout first, and then the
        // controller sends an info request.
        super.onPause();
        this.syncHelper.scheduleTimeout();
        this.eqModel.sendInfoRequest();
    }

    @Override
    protected void onResume() {
        // After the connector's onResume runs, a power query is sent to the device.
        super.onResume();
        this.syncHelper.onResume();
        this.eqModel.sendPowerQuery();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Redraws only when focus is gained. By then the views have been laid out, so the
        // positions read in refreshCells are real.
        if (hasFocus) {
            this.refreshCells(this.eqModel.getState().eqLow, this.eqModel.getState().eqMid, this.eqModel.getState().eqHigh);
        }
    }
}
