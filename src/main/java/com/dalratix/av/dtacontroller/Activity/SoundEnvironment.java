/*
 * Runs a speaker-setup screen. The user picks corner or wall placement, a distance of 10 to 100 cm
 * shown in centimetres or in feet and inches, and a speaker level from -6 to +6. Button and toggle
 * edits change the DtaController state object in place. In demo mode they are then redrawn through
 * refreshViews; otherwise they are handed to onPositionInput(1). Device callbacks come in through
 * onUpdate and applyDeviceState, which copy that state back onto the views. Pressing a
 * quick-adjust button posts a runnable after one second, and the cmHeld and dbHeld flags make
 * applyDeviceState defer seek-bar sync by 2.5 seconds. onCreate must run first, since the other
 * methods dereference the views, model and connector it sets up.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalratix.av.dtacontroller.R;
import app.support.AppInfo;
import app.rate.SettingsStore;
import app.device.connection.BluetoothConnector;
import app.device.connection.DeviceHook;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;

/**
 * The activity registers itself as click and touch listener for its buttons, as listener of the
 * BluetoothConnector and as environment listener of the model, so input and device events both
 * come back into this class on the UI thread.
 */
public class SoundEnvironment extends Activity implements RefreshListener, View.OnClickListener, View.OnTouchListener, DeviceHook {

    // Flag for UI mode in measuring distance
    // cm => true, inch => false
    static boolean isMetric = true;

    /* Device control */
    private BluetoothConnector connector;
    /**
     * Holds the state whose distance (cm), placement (0 corner, 1 wall) and speakerLevel fields
     * this class edits directly and reads back for display; it is null until onCreate creates it.
     */
    DtaController model;

    /* Events & handlers */
    private Handler handler;
    /**
     * When true, applyDeviceState skips the speaker-level sync entirely, neither moving the bar
     * nor scheduling a deferred sync.
     */
    boolean speakerLocked = false;
    /**
     * When true, applyDeviceState leaves the distance bar and text untouched and schedules
     * nothing.
     */
    boolean distanceLocked = false;
    /**
     * Cleared on each touch-down and click of a distance button; while true, applyDeviceState
     * ignores incoming distance and posts distanceRunnable instead.
     */
    boolean cmHeld = false;
    /**
     * Same role as cmHeld, for the speaker-level buttons and speakerRunnable.
     */
    boolean dbHeld = false;
    /**
     * Prevents a second post of distanceRunnable while cmHeld stays true; applyDeviceState sets it
     * when posting, and a later post happens only once it is back to false, which this class does
     * not do itself.
     */
    boolean distanceScheduled = false;
    /**
     * Same guard for speakerRunnable.
     */
    boolean speakerScheduled = false;

    /* Buttons */
    private ImageView cornerButton, wallButton;
    /**
     * Each distance button gets both a touch listener, for the delayed hold action, and a click
     * listener, for single steps.
     */
    private ImageView cmMinusButton, cmPlusButton;
    private ImageView dbMinusButton, dbPlusButton;
    /**
     * The active placement's label is drawn black and the other light grey; optionMessageText
     * shows the hint for the active placement.
     */
    private TextView cornerOptionText, wallOptionText, optionMessageText;

    /* Text labels */
    private TextView titleText, cmLabel, ftLabel, inchLabel,
        cmDistanceText, ftDistanceText, inDistanceText;
    /**
     * Shows the raw signed speaker level, such as -3 or 4, not the seek-bar progress.
     */
    TextView speakerText;

    /* Seek bars for Speaker Level & Distance*/
    SeekBar distanceSeekBar, speakerSeekBar;
    /**
     * Switched between a corner and a wall illustration to match the current placement.
     */
    private ImageView distanceImage;

    /* CM/Inch button */
    private ToggleButton cmInchToggle;

    // These are started if user long-holds a quick-adjust button
    Runnable cmPlusRunnable = new DistanceIncrementer(this);
    /**
     * Each runnable is given this activity so it can reach the model and views; onTouch posts one
     * a second after touch-down and removes it on release, so a tap shorter than a second never
     * runs it.
     */
    Runnable cmMinusRunnable = new DistanceDecrementer(this);
    Runnable dbPlusRunnable = new SpeakerLevelRaiseRunnable(this);
    Runnable dbMinusRunnable = new SpeakerLevelLowerRunnable(this);

    // Deferred sync of the seek bars with the device state
    private Runnable distanceRunnable = new DistanceBarSyncRunnable(this);
    /**
     * The sync runnables are posted by applyDeviceState 2.5 seconds after a device update arrives
     * during a hold, and cancelled as soon as an update arrives with the hold flag clear.
     */
    private Runnable speakerRunnable = new SpeakerLevelBarSyncRunnable(this);

    /**
     * Syncs distance state with text fields
     */
    @SuppressLint("DefaultLocale")
    final void updateDistanceDisplay() {

        //If MetricUnits set
        if (isMetric) {
            // The stored distance is always centimetres; this method only converts for display and
            // never writes back to the model.
            cmDistanceText.setText(String.valueOf(model.getState().distance));
        } else {
            // 1 inch = 2.54 cm.

            // Convert cm to inches
            double inches = ((double)model.getState().distance) / 2.54;

            // Whole inches as string
            String inchesString = String.format("%.0f", Math.floor(inches));

            // Starts from 0 ft plus the floored inch count; the foot bands below overwrite both
            // fields once a foot is reached. Example: 50 cm is 19.69 in, first shown as 0 ft 19
            // in, then the 12-to-24 band rewrites it as 1 ft 7 in.
            if (model.getState().distance != 10) {
                ftDistanceText.setText("0");
                inDistanceText.setText(String.valueOf(inchesString));
            } else {
                //Set minimum distance: 10cm => 3in.
                ftDistanceText.setText("0");
                inDistanceText.setText("3");
            }

            //print feet and remaining inches
            if (inches >= 12 && inches < 24) {
                // Each band subtracts whole feet before flooring, so the inch field stays 0 to 11;
                // e.g. 31 cm is 12.20 in, giving 1 ft 0 in.
                String remainderString = String.format("%.0f", Math.floor(inches - 12));
                ftDistanceText.setText("1");
                inDistanceText.setText(String.valueOf(remainderString));
            }

            if (inches >= 24 && inches < 36) {
                double remainder = inches - 24;
                String remainderString = String.format("%.0f", Math.floor(remainder));
                ftDistanceText.setText("2");
                inDistanceText.setText(String.valueOf(remainderString));
            }

            // No band exists past 36 in, so anything from three feet up shows 3 ft; with the 100
            // cm cap at 39.37 in the inch part is at most 3.
            if (inches >= 36) {
                double remainder = inches - 36;
                String remainderString = String.format("%.0f", Math.floor(remainder));
                ftDistanceText.setText("3");
                inDistanceText.setText(String.valueOf(remainderString));
            }

            //Set maximum distance manually to 3 ft, 3 in
            if (model.getState().distance == 100) {
                ftDistanceText.setText("3");
                inDistanceText.setText("3");
            }
        }
    }

    /**
     * Initialize or return handler for receiving UI-thread timers, callbacks, etc
     *
     * @return shared handler
     */
    final Handler getHandler() {
        // Created on first use with the no-argument constructor, which binds to the calling
        // thread's looper, so the first call must come from the UI thread for posted runnables to
        // run there.
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Redraws the whole screen from the model state and reinstalls both seek-bar listeners; called
     * from onResume, onUpdate and after each demo-mode edit. A placement other than 0 or 1 leaves
     * the placement views as they were.
     */
    final void refreshViews() {
        // Check wall or corner mode and highlight active option
        if (model.getState().placement == 0) {
            distanceImage.setImageResource(R.drawable.img_distance_corner);
            cornerButton.setImageResource(R.drawable.btn_corner_on);
            wallButton.setImageResource(R.drawable.btn_wall_off);
            wallOptionText.setTextColor(Color.LTGRAY);
            cornerOptionText.setTextColor(Color.BLACK);
            wallButton.setImageAlpha(80);
            cornerButton.setImageAlpha(255);
            optionMessageText.setText(R.string.text_enviromentinfo_corner);
        } else if (model.getState().placement == 1) {
            wallButton.setImageAlpha(255);
            cornerButton.setImageAlpha(80);
            distanceImage.setImageResource(R.drawable.img_distance_wall);
            cornerButton.setImageResource(R.drawable.btn_corner_off);
            wallOptionText.setTextColor(Color.BLACK);
            cornerOptionText.setTextColor(Color.LTGRAY);
            wallButton.setImageResource(R.drawable.btn_wall_on);
            optionMessageText.setText(R.string.text_enviromentinfo_wall);
        }

        // The toggle's checked state means imperial units, so it is always set to the inverse of
        // isMetric.
        if (isMetric == true) {
            cmInchToggle.setChecked(false);
            cmLabel.setVisibility(View.VISIBLE);
            cmDistanceText.setVisibility(View.VISIBLE);
            ftLabel.setVisibility(View.GONE);
            inchLabel.setVisibility(View.GONE);
            ftDistanceText.setVisibility(View.GONE);
            inDistanceText.setVisibility(View.GONE);
        } else if (isMetric == false) {
            cmInchToggle.setChecked(true);
            cmLabel.setVisibility(View.GONE);
            cmDistanceText.setVisibility(View.GONE);
            ftLabel.setVisibility(View.VISIBLE);
            inchLabel.setVisibility(View.VISIBLE);
            ftDistanceText.setVisibility(View.VISIBLE);
            inDistanceText.setVisibility(View.VISIBLE);
        }

        // The distance bar maps 10 to 100 cm onto progress 0 to 90, so progress is distance minus
        // 10, and anything at or below 10 is pinned to 0; e.g. 45 cm gives progress 35.
        distanceSeekBar.setMax(90);

        if (model.getState().distance > 10) {
            distanceSeekBar.setProgress(model.getState().distance - 10);
        } else {
            distanceSeekBar.setProgress(0);
        }

        updateDistanceDisplay();

        /* Distance: set change listener for the distance bar */
        distanceSeekBar.setOnSeekBarChangeListener(new DistanceSeekListener(this));

        /* Speaker Level */
        speakerSeekBar.setMax(12);
        // The speaker bar maps -6 to +6 onto progress 0 to 12, so progress is level plus 6; e.g.
        // level -2 gives progress 4 while the label shows -2.
        int currentDb = model.getState().speakerLevel;
        speakerSeekBar.setProgress(model.getState().speakerLevel + 6);
        speakerText.setText(String.valueOf(currentDb));

        // A fresh listener is attached on every refresh; the setProgress calls above run while the
        // listener from the previous refresh, if any, is still attached.
        speakerSeekBar.setOnSeekBarChangeListener(new SpeakerLevelSeekListener(this));
    }

    @Override
    public void onUpdate() {
        // Outside demo mode, an Lsx700 connection resets a non-zero stored demo-mode setting and
        // restarts the app, while any other connected model restarts the app on every update; the
        // views are refreshed afterwards in all cases.
        if (!model.isDemoMode()) {
            if (SettingsStore.isLsx700Model(SettingsStore.getConnectedModel(getApplicationContext()))){
                if(SettingsStore.getDemoMode(SoundEnvironment.this) != 0) {
                    SettingsStore.setDemoMode(this, 0);
                    AppInfo.restartApp(SoundEnvironment.this);
                }
            } else {
                AppInfo.restartApp(SoundEnvironment.this);
            }
        }

        refreshViews();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            /* Measuring Mode: Metric (cm) vs. English (ft-inch) units | Update UI */
            case R.id.toggle_cm_inch: // Toggle between measurement units
                // Flips isMetric and swaps which distance widgets are visible. isMetric is static,
                // so the chosen unit carries over to later instances of this screen in the same
                // process.
                if (isMetric == false) {
                    cmInchToggle.setChecked(false);
                    isMetric = true;
                    cmDistanceText.setText(String.valueOf(model.getState().distance));
                    cmInchToggle.setChecked(false);
                    cmLabel.setVisibility(View.VISIBLE);
                    cmDistanceText.setVisibility(View.VISIBLE);
                    ftLabel.setVisibility(View.GONE);
                    inchLabel.setVisibility(View.GONE);
                    ftDistanceText.setVisibility(View.GONE);
                    inDistanceText.setVisibility(View.GONE);

                } else if (isMetric == true) {
                    cmInchToggle.setChecked(true);
                    cmInchToggle.setChecked(true);
                    cmLabel.setVisibility(View.GONE);
                    cmDistanceText.setVisibility(View.GONE);
                    ftLabel.setVisibility(View.VISIBLE);
                    inchLabel.setVisibility(View.VISIBLE);
                    ftDistanceText.setVisibility(View.VISIBLE);
                    inDistanceText.setVisibility(View.VISIBLE);
                    isMetric = false;
                }
                // Sync current distance with displayed distance figures
                updateDistanceDisplay();
                break;

            /* Adjust distance (cm) */
            case R.id.btn_cm_minus: // Reduce distance
                // The lower bound is 10 cm. Metric steps by 1 cm. Imperial steps by
                // AppInfo.getInchStepDown and clamps at 10, so one press never goes below the minimum.
                cmHeld = false;
                // At 10 cm nothing changes, so a press at the minimum is not passed on to the
                // model.
                if (model.getState().distance > 10) {
                    if (isMetric == true) {
                        // The state is edited in place; in demo mode the screen is redrawn here,
                        // otherwise the new state goes to onPositionInput(1) and the views are not
                        // redrawn in this method.
                        model.getState().distance = model.getState().distance - 1;
                        if(model.isDemoMode()) {
                            refreshViews();
                        } else {
                            model.onPositionInput(1);
                        }
                        // This break leaves the whole switch, the same as the break after the
                        // imperial branch.
                        break;
                    } else {
                        // Example: if the step for the current value were 3, 12 cm would drop to 9
                        // and then be clamped back to 10.
                        int inchStep = AppInfo.getInchStepDown(model.getState().distance);

                        model.getState().distance = model.getState().distance - inchStep;
                        if(model.getState().distance < 10) {
                            model.getState().distance = 10;
                        }
                        if(model.isDemoMode()) {
                            refreshViews();
                        } else {
                            model.onPositionInput(1);
                        }
                    }
                }
                break;
            case R.id.btn_cm_plus: // Increase distance
                cmHeld = false;
                // Mirrors the minus case against the 100 cm upper bound: a press at 100 does
                // nothing, and an imperial step that overshoots, e.g. 98 plus a step of 3, is
                // clamped to 100.
                if (model.getState().distance < 100) {
                    if (isMetric == true) {
                        model.getState().distance = model.getState().distance + 1;
                        if(model.isDemoMode()) {
                            refreshViews();
                        } else {
                            model.onPositionInput(1);
                        }
                        break;
                    } else {
                        int inchStep = AppInfo.getInchStep(model.getState().distance);

                        model.getState().distance = model.getState().distance + inchStep;
                        if(model.getState().distance > 100) {
                            model.getState().distance = 100;
                        }
                        if(model.isDemoMode()) {
                            refreshViews();
                        } else {
                            model.onPositionInput(1);
                        }
                    }
                }
                break;

            /* Adjust speaker level (db) */
            case R.id.btn_db_plus: // Increase speaker level by 1db
                dbHeld = false;
                // The level stays within -6 to +6 to match the speaker bar's 0 to 12 range, so a
                // press at +6 is ignored.
                if (model.getState().speakerLevel < 6) {
                    model.getState().speakerLevel++;
                    if(model.isDemoMode()) {
                        refreshViews();
                    } else {
                        model.onPositionInput(1);
                    }
                }
                break;
            case R.id.btn_db_minus: // Reduce speaker level by 1db
                dbHeld = false;
                // At -6 the press is ignored, keeping progress at 0 or above.
                if (model.getState().speakerLevel > -6) {
                    model.getState().speakerLevel--;
                    if(model.isDemoMode()) {
                        refreshViews();
                    } else {
                        model.onPositionInput(1);
                    }
                }
                break;

            /* Adjust speaker placement */
            case R.id.button_call_corner:
                // Demo mode sets the same views as the corner branch of refreshViews, without
                // touching distance or level; with a device only the state changes before it goes
                // to onPositionInput(1).
                if (model.isDemoMode()) {
                    cornerButton.setImageResource(R.drawable.btn_corner_on);
                    wallButton.setImageResource(R.drawable.btn_wall_off);
                    wallOptionText.setTextColor(Color.LTGRAY);
                    cornerOptionText.setTextColor(Color.BLACK);
                    wallButton.setImageAlpha(80);
                    cornerButton.setImageAlpha(255);
                    distanceImage.setImageResource(R.drawable.img_distance_corner);
                    optionMessageText.setText(R.string.text_enviromentinfo_corner);
                    model.getState().placement = 0;
                } else {
                    model.getState().placement = 0;
                    model.onPositionInput(1);
                }
                break;
            case R.id.button_call_wall:
                // Same split as the corner case, using the wall images and hint.
                if (model.isDemoMode()) {
                    cornerButton.setImageResource(R.drawable.btn_corner_off);
                    wallButton.setImageResource(R.drawable.btn_wall_on);
                    distanceImage.setImageResource(R.drawable.img_distance_wall);

                    wallOptionText.setTextColor(Color.BLACK);
                    cornerOptionText.setTextColor(Color.LTGRAY);
                    wallButton.setImageAlpha(255);
                    cornerButton.setImageAlpha(80);
                    model.getState().placement = 1;
                    optionMessageText.setText(R.string.text_enviromentinfo_wall);
                } else {
                    model.getState().placement = 1;
                    model.onPositionInput(1);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws when the
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.sound_environment_sub);

        // get the GUI components from the layout file
        cornerButton = (ImageView) findViewById(R.id.button_call_corner);
        cornerButton.setOnClickListener(this);

        wallButton = (ImageView) findViewById(R.id.button_call_wall);
        wallButton.setOnClickListener(this);

        wallOptionText = (TextView) findViewById(R.id.text_wall_option);
        cornerOptionText = (TextView) findViewById(R.id.text_corner_option);

        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText(getString(R.string.text_sound_enviroment_abb));

        cmLabel = (TextView) findViewById(R.id.text_cm);
        ftLabel = (TextView) findViewById(R.id.text_ft);
        inchLabel = (TextView) findViewById(R.id.text_inch);

        cmDistanceText = (TextView) findViewById(R.id.text_cm_distance);
        ftDistanceText = (TextView) findViewById(R.id.text_ft_distance);
        inDistanceText = (TextView) findViewById(R.id.text_in_distance);
        optionMessageText = (TextView) findViewById(R.id.wall_option_message);

        distanceImage = (ImageView) findViewById(R.id.img_distance);

        cmInchToggle = (ToggleButton) findViewById(R.id.toggle_cm_inch);
        cmInchToggle.setOnClickListener(this);
        cmInchToggle.setClickable(true);

        // No seek-bar change listeners are set here; refreshViews installs them, and it first runs
        // from onResume.
        distanceSeekBar = (SeekBar) findViewById(R.id.seekBar_distance);

        speakerSeekBar = (SeekBar) findViewById(R.id.seekBar_speaker);
        speakerText = (TextView) findViewById(R.id.text_wall_speaker);

        cmMinusButton = (ImageView) findViewById(R.id.btn_cm_minus);
        // onTouch always returns false, so after the touch handling the view still delivers the
        // normal click to onClick.
        cmMinusButton.setOnTouchListener(this);
        cmMinusButton.setOnClickListener(this);

        cmPlusButton = (ImageView) findViewById(R.id.btn_cm_plus);
        cmPlusButton.setOnTouchListener(this);
        cmPlusButton.setOnClickListener(this);

        dbMinusButton = (ImageView) findViewById(R.id.btn_db_minus);
        dbMinusButton.setOnTouchListener(this);
        dbMinusButton.setOnClickListener(this);

        dbPlusButton = (ImageView) findViewById(R.id.btn_db_plus);
        dbPlusButton.setOnTouchListener(this);
        dbPlusButton.setOnClickListener(this);

        // The model takes the application context; the connector is built around this activity and
        // the model, and reports back through this class as its listener.
        model = new DtaController(getApplicationContext());
        model.setEnvironmentListener(this);

        connector = new BluetoothConnector(this, model);
        connector.setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        findViewById(android.R.id.content);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called on every pause; onResume calls connector.onResume before redrawing.
        connector.scheduleTimeout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, and on first start this is where the seek-bar
        // listeners are first attached.
        connector.onResume();

        refreshViews();

    }

    // Track when user long-touches a quick-adjust buttons to start incrementing / decrementing seek bar until they let go
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touch-down clears the held flag and posts the matching runnable with a one-second delay;
        // release, cancel or a touch outside removes it. Returning false in every branch leaves
        // click handling to the view.
        switch (v.getId()) {
            case R.id.btn_cm_minus: // Reduce distance ft or cm
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cmHeld = false;
                        getHandler().postDelayed(cmMinusRunnable, 1000);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        getHandler().removeCallbacks(cmMinusRunnable);
                        break;
                }
                break;
            case R.id.btn_cm_plus: // Increase distance ft or cm
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cmHeld = false;
                        getHandler().postDelayed(cmPlusRunnable, 1000);

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        getHandler().removeCallbacks(cmPlusRunnable);
                        break;
                }
                break;
            case R.id.btn_db_minus: // Reduce speaker level by 1db
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dbHeld = false;
                        getHandler().postDelayed(dbMinusRunnable, 1000);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        getHandler().removeCallbacks(dbMinusRunnable);
                        break;
                }
                break;
            case R.id.btn_db_plus: // Increase speaker level by 1db
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dbHeld = false;
                        getHandler().postDelayed(dbPlusRunnable, 1000);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        getHandler().removeCallbacks(dbPlusRunnable);
                        break;
                }
                break;
           default: // Other views are not handled
                return false;
        }
        return false;
    }

    /**
     * Placement is redrawn only outside demo mode, as in refreshViews; then each seek bar is
     * synced unless its lock flag is set.
     */
    @SuppressWarnings("ConstantConditions")
    public void applyDeviceState(int event, int param) {
        // Skip demo mode
        if (!model.isDemoMode()) {
            // Check wall or corner mode
            if (model.getState().placement == 0) {
                distanceImage.setImageResource(R.drawable.img_distance_corner);
                cornerButton.setImageResource(R.drawable.btn_corner_on);
                wallButton.setImageResource(R.drawable.btn_wall_off);

                wallOptionText.setTextColor(Color.LTGRAY);
                cornerOptionText.setTextColor(Color.BLACK);

                wallButton.setImageAlpha(80);
                cornerButton.setImageAlpha(255);

                optionMessageText.setText(R.string.text_enviromentinfo_corner);
            } else if (model.getState().placement == 1) {
                distanceImage.setImageResource(R.drawable.img_distance_wall);
                cornerButton.setImageResource(R.drawable.btn_corner_off);
                wallButton.setImageResource(R.drawable.btn_wall_on);

                wallOptionText.setTextColor(Color.BLACK);
                cornerOptionText.setTextColor(Color.LTGRAY);

                wallButton.setImageAlpha(255);
                cornerButton.setImageAlpha(80);
                optionMessageText.setText(R.string.text_enviromentinfo_wall);
            }
        }

        /* Distance: sync seek bar with device state */
        distanceSeekBar.setMax(90);
        // While a distance button is held, incoming distance is not shown; distanceRunnable is
        // posted once, 2.5 seconds later, guarded by distanceScheduled. Otherwise any pending sync
        // is cancelled and bar and text take the device value at once, e.g. 60 cm sets progress
        // 50.
        if (!distanceLocked) {
            if (cmHeld) {
                if (!distanceScheduled){
                    distanceScheduled = true;
                    getHandler().postDelayed(distanceRunnable, 2500);
                }
                // Ignore received distance while the user is adjusting it
            } else {
                if (!cmHeld) {
                    // Force immediate refresh and stop refresher timer
                    if (handler != null) {
                        // Uses the field rather than getHandler so no handler is created just to
                        // cancel; while it is null nothing has been posted.
                        handler.removeCallbacks(distanceRunnable);
                    }

                    if(model.getState().distance > 10) {
                        distanceSeekBar.setProgress(model.getState().distance - 10);
                    } else {
                        distanceSeekBar.setProgress(0);
                    }
                }
                // Sync current distance with displayed distance figures
                updateDistanceDisplay();
            }
        }

        /* Speaker Level */
        speakerSeekBar.setMax(12);
        // Same pattern for the speaker level: deferred while dbHeld, otherwise immediate. For
        // example, a reported level of 3 sets progress 9 and the label to 3.
        if (!speakerLocked) {
            if (dbHeld) {
                if (!speakerScheduled) {
                    speakerScheduled = true;
                    // Ignore received speaker level while the user is adjusting it
                    getHandler().postDelayed(speakerRunnable, 2500);
                }
            } else {
                if ( !dbHeld) {
                    // Force immediate refresh and stop refresher timer
                    if (handler != null) {
                        handler.removeCallbacks(speakerRunnable);
                    }

                    int currentDb = model.getState().speakerLevel;
                    speakerSeekBar.setProgress(model.getState().speakerLevel + 6);
                    speakerText.setText(String.valueOf(currentDb));

                }
            }
        }
    }
}
