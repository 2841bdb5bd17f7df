/*
 * Turns the Music screen into a remote control for a stereo: user input is sent as remote keys,
 * and device reports redraw the screen. onCreate wires every view to this activity as its
 * listener, creates the DtaController and BluetoothConnector, and builds five TabHost tabs whose
 * index equals their tag "0" to "4". Input goes out through onClick, onLongClick and onTouch. A
 * held key starts with data 0x01 from onLongClick, sets keyRepeating, and ends with 0x00 from the
 * following click or a cancelled touch. Device state comes back through the ControlListener
 * callbacks and onUpdate, which redraw from the ConnectionSettings that controller.getState()
 * returns. Some handlers write powerOn and muteOn straight into that shared state, so later
 * redraws and key choices read the changed values.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import app.support.AppInfo;
import app.timer.TabSpecView;
import app.device.connection.BluetoothConnector;
import app.device.connection.ConnectionSettings;
import app.device.connection.ControlListener;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.device.connection.RemoteKey;
import app.rate.RateLimiter;
import app.rate.SettingsStore;
import com.dalratix.av.dtacontroller.R;

/**
 * Activity for the music control
 * 
 */
public class Music extends Activity implements TabHost.OnTabChangeListener, View.OnClickListener, ControlListener, View.OnTouchListener, RefreshListener, View.OnLongClickListener{
	/**
	 * button to volume mute
	 */
	private ImageView btnVolumeMute;
	/**
	 * button to volume minus
	 */
	private ImageView btnVolumeMinus;
	/**
	 * button to volume plus
	 */
	private ImageView btnVolumePlus;
	/**
	 * button to prev
	 */
	private ImageView btnPrevCd;
	/**
	 * button to next
	 */
	private ImageView btnNextCd;
	/**
	 * button to stop
	 */
	private ImageView btnStopCd;
	/**
	 * button to play
	 */
	private ImageView btnPlayCd;
	/**
	 * button to prev
	 */
	private ImageView btnPrevUsb;
	/**
	 * button to next
	 */
	private ImageView btnNextUsb;
	/**
	 * button to stop
	 */
	private ImageView btnStopUsb;
	/**
	 * button to play
	 */
	private ImageView btnPlayUsb;
	/**
	 * button to RepeatCd 
	 */
	private ImageView btnRepeatCd;
	/**
	 * button to ShuffleCd 
	 */
	private ImageView btnShuffleCd;
	/**
	 * button to RepeatUsb 
	 */
	private ImageView btnRepeatUsb;
	/**
	 * button to ShuffleUsb 
	 */
	private ImageView btnShuffleUsb;
	/**
	 * button to Option 
	 */
	private ImageView btnOption;
	/**
	 * button to Eq 
	 */
	private ImageView btnEq;
	/**
	 * button to Bluetooth 
	 */
	private LinearLayout tabBluetooth;
	/**
	 * button to Cd 
	 */
	private LinearLayout tabCd;
	/**
	 * button to Radio 
	 */
	private LinearLayout tabRadio;
	/**
	 * button to  Usb
	 */
	private LinearLayout tabUsb;
	/**
	 * button to  Aux
	 */
	private LinearLayout tabAux;
	/**
	 * button to RadioTuningRight
	 */
	private ImageView btnRadioTuningRight;
	/**
	 * button to RadioTuningLeft
	 */
	private ImageView btnRadioTuningLeft;
	/**
	 * button to RadioPresetRight
	 */
	private ImageView btnRadioPresetRight;
	/**
	 * button to RadioPresetLeft
	 */
	private ImageView btnRadioPresetLeft;
	/**
	 * button to RadioBar1
	 */
	private ImageView radioBar1;
	/**
	 * button to RadioBar2
	 */
	private ImageView radioBar2;
	/**
	 * button to CdBar1
	 */
	private ImageView cdBar1;
	/**
	 * button to CdBar2
	 */
	private ImageView cdBar2;
	/**
	 * button to UsbBar1
	 */
	private ImageView usbBar1;
	/**
	 * button to UsbBar2
	 */
	private ImageView usbBar2;
	/**
	 * button to BtnCdTrack
	 */
	private ImageView btnCdTrack;
	/**
	 * button to BtnMusicList
	 */
	private ImageView btnMusicList;
	/**
	 * button to ShuffleCdFrame 
	 */
	private FrameLayout shuffleCdFrame;
	/**
	 * button to RepeatCdFrame 
	 */
	private FrameLayout repeatCdFrame;
	/**
	 * button to ShuffleUsbFrame 
	 */
	private FrameLayout shuffleUsbFrame;
	/**
	 * button to RepeatUsbFrame 
	 */
	private FrameLayout repeatUsbFrame;
	/**
	 * Activity Title 
	 */
	private TextView titleText;
	/**
	 * The volume table of top
	 */
	private FrameLayout volumeLayout;
	/**
	 * CdTrack text
	 */
	private TextView cdTrackText;
	/**
	 * text when repeat 
	 */
	private TextView repeatCdText;
	/**
	 * text when shuffle 
	 */
	private TextView shuffleCdText;
	/**
	 * text when repeat 
	 */
	private TextView repeatUsbText;
	/**
	 * text when shuffle 
	 */
	private TextView shuffleUsbText;
	/**
	 * button when radio bar 1
	 */
	private View radio1Button;
	/**
	 * button when radio bar 2
	 */
	private View radio2Button;
	/**
	 * text when radio bar 1
	 */
	private TextView radio1Text;
	/**
	 * text when radio bar 2
	 */
	private TextView radio2Text;
	/**
	 * text when usb bar 1
	 */
	private TextView usb1Text;
	/**
	 * text when usb bar 2
	 */
	private TextView usb2Text;
	/**
	 * button when usb bar 1
	 */
	private View usb1Button;
	/**
	 * button when usb bar 2
	 */
	private View usb2Button;
	/**
	 * button when cd track
	 */
	private View cdTrackLayout;
	/**
	 * button when cd data1
	 */
	private View cdData1Layout;
	/**
	 * button when cd data2
	 */
	private View cdData2Layout;
	
	// Volume
	private ProgressBar volumeBar;
	/**
	 * Shows the unshifted volume number, while volumeBar shows the value offset by volumeMin.
	 */
	private TextView volumeValueText;
	
	/**
	 * Handler
	 */
	private Handler handler;
	
	/**
	 * TabHost
	 */
	private TabHost tabHost;

	/**
	 * Pressed key operation on the left and right
	 */
	private boolean keyRepeating = false;
	/**
	 * Do not process the pressed the activation of volume button 
	 */
	private boolean skipVolumeClick = false;
	/**
	 * Repeat Process the volume button
	 */
	Runnable volumeUpRepeater = new VolumeUpRepeater(this);
	/**
	 * Both repeaters are posted with a 1000 ms delay on ACTION_DOWN of the volume buttons in
	 * onTouch, and removed on ACTION_UP, ACTION_CANCEL or ACTION_OUTSIDE. A press shorter than a
	 * second never runs them.
	 */
	Runnable volumeDownRepeater = new VolumeDownRepeater(this);
	
	/**
	 * button-click limit observe timer
	 */
	private RateLimiter clickLimiter = new RateLimiter();
	
	/**
	 * Bluetooth Module
	 */
	private BluetoothConnector connector;
	
	/**
	 * Controller
	 */
	DtaController controller;
	
	public Music() {
		new Handler();
	}
	
	/**
	 * Handler
	 * @return  handler
	 */
	final Handler getHandler() {
		// Created lazily on first use. The no-argument Handler binds to the calling thread's
		// Looper, which is the UI thread when called from onTouch. Posting and removing must go
		// through this one instance, because removeCallbacks only drops runnables posted to the
		// same handler.
		if(handler == null){
			handler = new Handler();
		}
		return handler;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView. Calling it after the
        // content is set throws, so these two lines must keep this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sets the basic layout
        setContentView(R.layout.music);
        // Reference from layout xml files and respectively assign them to the fields using corresponding ID
        // Title
        titleText = ((TextView)this.findViewById(R.id.txt_title));
        btnMusicList = (ImageView) this.findViewById(R.id.btn_music_list);
        // Made visible here, but onTabChanged sets it INVISIBLE for each of the tab numbers 0 to
        // 4.
        btnMusicList.setVisibility(View.VISIBLE);
        btnMusicList.setOnClickListener(this);
        findViewById(R.id.img_rightmargin).setVisibility(View.GONE);
        // Tabs
        this.tabBluetooth = (LinearLayout) this.findViewById(R.id.layout_tab_bluetooth);
        // These LinearLayouts are the tab bar the user sees. updateView hides the TabHost's own
        // tab widget, and clicks on these views only send source keys from onClick.
        this.tabBluetooth.setOnClickListener(this);
        this.tabCd = (LinearLayout) this.findViewById(R.id.layout_tab_cd);
        this.tabCd.setOnClickListener(this);
        this.tabRadio = (LinearLayout) this.findViewById(R.id.layout_tab_radio);
        this.tabRadio.setOnClickListener(this);
        this.tabUsb = (LinearLayout) this.findViewById(R.id.layout_tab_usb);
        this.tabUsb.setOnClickListener(this);
        this.tabAux = (LinearLayout) this.findViewById(R.id.layout_tab_aux);
        this.tabAux.setOnClickListener(this);
        //CD
        cdTrackLayout = ((FrameLayout) this.findViewById(R.id.layout_media_cd_track));
        // The track layout and both data layouts share one branch in onClick. That branch either
        // opens the number pad or flips muteOn, depending on pageIndex.
        cdTrackLayout.setOnClickListener(this);
        cdData1Layout = ((FrameLayout) this.findViewById(R.id.layout_data_cd1));
        cdData1Layout.setOnClickListener(this);
        cdData2Layout = ((FrameLayout) this.findViewById(R.id.layout_data_cd2));
        cdData2Layout.setOnClickListener(this);
        //CdTrack Text
        cdTrackText = (TextView) this.findViewById(R.id.text_cd_track);
        btnCdTrack = (ImageView) this.findViewById(R.id.btn_cd_track);
        cdBar1 = (ImageView) this.findViewById(R.id.img_bar_cd1);
        cdBar2 = (ImageView) this.findViewById(R.id.img_bar_cd2);
        //Cd Button
        btnPrevCd = (ImageView) this.findViewById(R.id.btn_prev_cd_ic);
        // Prev and next take click, touch and long click. A long click starts a hold, the click on
        // lift ends it, and a cancelled or outside touch ends it in onTouch.
        btnPrevCd.setOnClickListener(this);
        btnPrevCd.setOnTouchListener(this);
        btnPrevCd.setOnLongClickListener(this);
        btnNextCd = (ImageView) this.findViewById(R.id.btn_next_cd_ic);
        btnNextCd.setOnClickListener(this);
        btnNextCd.setOnLongClickListener(this);
        btnNextCd.setOnTouchListener(this);
        btnStopCd = (ImageView) this.findViewById(R.id.btn_stop_cd);
        btnStopCd.setOnClickListener(this);
        btnPlayCd = (ImageView) this.findViewById(R.id.btn_play_cd_ic);
        btnPlayCd.setOnClickListener(this);
        //Radio
        btnRadioTuningLeft = (ImageView) this.findViewById(R.id.btn_radio_tuning_left);
        // Tuning buttons use the same three listeners as prev and next so they can be held. Preset
        // buttons below take clicks only.
        btnRadioTuningLeft.setOnClickListener(this);
        btnRadioTuningLeft.setOnLongClickListener(this);
        btnRadioTuningLeft.setOnTouchListener(this);
        btnRadioTuningRight = (ImageView) this.findViewById(R.id.btn_radio_tuning_right);
        btnRadioTuningRight.setOnClickListener(this);
        btnRadioTuningRight.setOnLongClickListener(this);
        btnRadioTuningRight.setOnTouchListener(this);
        btnRadioPresetLeft = (ImageView) this.findViewById(R.id.btn_radio_preset_left);
        btnRadioPresetLeft.setOnClickListener(this);
        btnRadioPresetRight = (ImageView) this.findViewById(R.id.btn_radio_preset_right);
        btnRadioPresetRight.setOnClickListener(this);
        radio1Button = ((FrameLayout) this.findViewById(R.id.btn_radio_1));
        radio1Button.setOnClickListener(this);
        radio2Button = ((FrameLayout) this.findViewById(R.id.btn_radio_2));
        radio2Button.setOnClickListener(this);
        radio1Text = (TextView) this.findViewById(R.id.text_radio_1);
        radio2Text = (TextView) this.findViewById(R.id.text_radio_2);
        radioBar1 = (ImageView) this.findViewById(R.id.img_bar1);
        radioBar2 = (ImageView) this.findViewById(R.id.img_bar2);
        //Usb
        btnPrevUsb = (ImageView) this.findViewById(R.id.btn_prev_usb_ic);
        btnPrevUsb.setOnClickListener(this);
        btnPrevUsb.setOnLongClickListener(this);
        btnPrevUsb.setOnTouchListener(this);
        btnNextUsb = (ImageView) this.findViewById(R.id.btn_next_usb_ic);
        btnNextUsb.setOnClickListener(this);
        btnNextUsb.setOnLongClickListener(this);
        btnNextUsb.setOnTouchListener(this);
        btnStopUsb = (ImageView) this.findViewById(R.id.btn_stop_usb_ic);
        btnStopUsb.setOnClickListener(this);
        btnPlayUsb = (ImageView) this.findViewById(R.id.btn_play_usb_ic);
        btnPlayUsb.setOnClickListener(this);
        usb1Button = ((FrameLayout) this.findViewById(R.id.btn_usb_1));
        usb1Button.setOnClickListener(this);
        usb2Button = ((FrameLayout) this.findViewById(R.id.btn_usb_2));
        usb2Button.setOnClickListener(this);
        usb1Text = (TextView) this.findViewById(R.id.text_usb_1);
        // The USB button labels are fixed once here. Only their colour and enabled state change
        // later, in onMediaStatusChanged.
        usb1Text.setText(R.string.text_song);
        usb2Text = (TextView) this.findViewById(R.id.text_usb_2);
        usb2Text.setText(R.string.text_folder);
        usbBar1 = (ImageView) this.findViewById(R.id.img_usb_bar1);
        usbBar2 = (ImageView) this.findViewById(R.id.img_usb_bar2);
        //CdRepeat
        btnRepeatCd = (ImageView) this.findViewById(R.id.btn_repeat_o);
        repeatCdFrame = ((FrameLayout)this.findViewById(R.id.frame_repeat_cd));
        // The click goes to the frame, not to the icon inside it. The icon, the text and the
        // frame's selected state are set in onRepeatChanged and onShuffleChanged.
        repeatCdFrame.setOnClickListener(this);
        repeatCdText = (TextView) this.findViewById(R.id.text_button_repeat);
        //UsbRepeat
        btnRepeatUsb = (ImageView) this.findViewById(R.id.btn_repeat_usb_ic);
        repeatUsbFrame = ((FrameLayout)this.findViewById(R.id.frame_repeat_usb));
        repeatUsbFrame.setOnClickListener(this);
        repeatUsbText = (TextView) this.findViewById(R.id.text_button_repeat_usb);
        //CdShuffle
        btnShuffleCd = (ImageView) this.findViewById(R.id.btn_shuffle_o);
        shuffleCdFrame = ((FrameLayout)this.findViewById(R.id.frame_shuffle_cd));
        shuffleCdFrame.setOnClickListener(this);
        shuffleCdText = (TextView) this.findViewById(R.id.text_button_shuffle);
        //UsbShuffle
        btnShuffleUsb = (ImageView) this.findViewById(R.id.btn_shuffle_usb_ic);
        shuffleUsbFrame = ((FrameLayout)this.findViewById(R.id.frame_shuffle_usb));
        shuffleUsbFrame.setOnClickListener(this);
        shuffleUsbText = (TextView) this.findViewById(R.id.text_button_shuffle_usb);
        
        //Option
        btnOption = (ImageView) this.findViewById(R.id.btn_option);
        btnOption.setOnClickListener(this);
        
        //EQ
        btnEq = (ImageView) this.findViewById(R.id.btn_eq);
        btnEq.setOnClickListener(this);

        // Initialize the stereo controller
        controller = new DtaController(this.getApplicationContext());
        // Registers this activity for the playback callbacks below, such as onSourceChanged,
        // onRepeatChanged and onVolumeChanged.
        controller.setPlaybackListener(this);
        
        // Initialize the Bluetooth connector
        connector = new BluetoothConnector(this, controller);
        // The connector gets the same controller, so both share one state object.
        // connector.onResume, scheduleTimeout and onActivityResult are driven from this activity's
        // lifecycle.
        connector.setListener(this);
        
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() is required before addTab when a TabHost is found with findViewById. The
        // listener is set before the first addTab, and TabHost selects the first tab it adds. So
        // onTabChanged("0") runs during onCreate and may only touch views looked up above.
        tabHost.setup();
        tabHost.setOnTabChangedListener(this);
        
		//Bluetooth
		TabSpecView spec = new TabSpecView(this,
				getString(R.string.text_bluetooth),R.drawable.ic_tab_bluetooth, "0");
		// The tag equals the tab's index: 0 Bluetooth, 1 CD, 2 Radio, 3 USB, 4 Aux. onTabChanged
		// parses the tag, and onClick and onSourceChanged use the index, so the addTab order below
		// must stay the same.
		TabHost.TabSpec tab1 = tabHost.newTabSpec("0");
		tab1.setIndicator(spec).setContent(R.id.tab1);
		tabHost.addTab(tab1);

		//CD
		spec = new TabSpecView(this,
				getString(R.string.text_cd),R.drawable.ic_tab_cd, "1");
		TabHost.TabSpec tab2 = tabHost.newTabSpec("1");
		tab2.setIndicator(spec).setContent(R.id.tab2);
		tabHost.addTab(tab2);
		
		//RADIO
		spec = new TabSpecView(this,
				getString(R.string.text_radio),R.drawable.ic_tab_radio, "2");
		TabHost.TabSpec tab3 = tabHost.newTabSpec("2");
		tab3.setIndicator(spec).setContent(R.id.tab3);
		tabHost.addTab(tab3);
		
		//Usb
		spec = new TabSpecView(this,
				getString(R.string.text_usb),R.drawable.ic_tab_usb, "3");
		TabHost.TabSpec tab4 = tabHost.newTabSpec("3");
		tab4.setIndicator(spec).setContent(R.id.tab4);
		tabHost.addTab(tab4);
		
		//Aux
		spec = new TabSpecView(this,
				getString(R.string.text_aux),R.drawable.ic_tab_aux, "4");
		TabHost.TabSpec tab5 = tabHost.newTabSpec("4");
		tab5.setIndicator(spec).setContent(R.id.tab5);
		tabHost.addTab(tab5);
        
    	// Volume
        volumeLayout = ((FrameLayout) this.findViewById(R.id.layout_volume_control));
    	// Looked up last. They are first used in updateView from onResume or in onVolumeChanged,
    	// both of which run after onCreate returns.
    	volumeBar = (ProgressBar)this.findViewById(R.id.bar_volume_ctrl_view);
    	volumeValueText = (TextView)this.findViewById(R.id.text_volume_ctrl_view_dbvalue);
    	
    	btnVolumeMute = (ImageView) this.findViewById(R.id.btn_volume_mute);
        btnVolumeMute.setOnClickListener(this);
        btnVolumeMinus = (ImageView) this.findViewById(R.id.btn_volume_minus);
        btnVolumeMinus.setOnClickListener(this);
        // Minus and plus also take touches. This drives the delayed repeaters and, in demo mode,
        // the mute-instead-of-step behaviour.
        btnVolumeMinus.setOnTouchListener(this);
        btnVolumePlus = (ImageView) this.findViewById(R.id.btn_volume_plus);
        btnVolumePlus.setOnClickListener(this);
        btnVolumePlus.setOnTouchListener(this);
    }
    
	@Override
	/**
	 * Marks the selected tab and updates the tab contents
	 */
	public void onTabChanged(String tabId) {
    	// Integer.valueOf throws NumberFormatException for a non-numeric tag. Every tag added in
    	// onCreate is a digit from "0" to "4".
    	final int tabNum = Integer.valueOf(tabId);
    	
    	// All five tabs are cleared first, so at most one stays selected. A number outside 0 to 4
    	// leaves none selected.
    	this.tabBluetooth.setSelected(false);
    	this.tabCd.setSelected(false);
    	this.tabRadio.setSelected(false);
    	this.tabUsb.setSelected(false);
    	this.tabAux.setSelected(false);
    	
    	switch (tabNum) {
		case 0:
	    	this.tabBluetooth.setSelected(true);
			break;
		case 1:
	    	this.tabCd.setSelected(true);
			break;
		case 2:
	    	this.tabRadio.setSelected(true);
			break;
		case 3:
	    	this.tabUsb.setSelected(true);
			break;
		case 4:
	    	this.tabAux.setSelected(true);
			break;
					
		default:
			break;
		}
    	switch (tabNum){
    	case 0:
    		btnMusicList.setVisibility(View.INVISIBLE);
    		break;
    	case 1:
    		btnMusicList.setVisibility(View.INVISIBLE);
    		break;
    	case 2:
    		btnMusicList.setVisibility(View.INVISIBLE);
		    // Labels are packed into the lowest free slot in the order visible (AM), enabled (FM),
		    // locked (DAB). For example, with visible false and enabled and locked true, pos goes
		    // from -1 to 0, and then FM goes in slot 0 and DAB in slot 1. Only slots 0 and 1 are
		    // shown, so with all three flags set DAB lands in slot 2 and is not displayed.
		    String[] radioTunerText = new String[3];
		    int pos = -1;
		    if(controller.getState().visible) {
		    	radioTunerText[0] = getString(R.string.text_am);
		    	pos++;
		    }
		    if(controller.getState().enabled) {
		    	radioTunerText[pos + 1] = getString(R.string.text_fm);
		    	pos++;
		    }
		    if(controller.getState().locked) {
		    	radioTunerText[pos + 1] = getString(R.string.text_dab);
		    } 
	        radio2Button.setVisibility(View.VISIBLE);
			radio1Text.setText(radioTunerText[0]);
	        radio2Text.setText(radioTunerText[1]);
	        radio2Button.setOnClickListener(this);
	        // Demo mode with a nonzero demo setting shrinks the radio tab to a single FM button
	        // with no bars. onSourceChanged repeats the same block for radio modes 4, 5 and 6.
	        if(controller.isDemoMode()){
	        	if(SettingsStore.getDemoMode(this) != 0) {
	        		radio2Button.setVisibility(View.GONE);
	        		radioBar2.setVisibility(View.GONE);
	        		radio1Text.setText(getString(R.string.text_fm));
	        		radioBar1.setVisibility(View.GONE);
	        	}
	        }
    	    		break;
    	case 3:
    		btnMusicList.setVisibility(View.INVISIBLE);
            // Same powerOn-to-button mapping as onSourceChanged and the USB click handler.
            if(!controller.getState().powerOn) 
            {
            	usb1Button.setEnabled(true);
            	usb2Button.setEnabled(false);
            	usb1Button.setClickable(true);
            	usb2Button.setClickable(false);
            	usbBar1.setVisibility(View.INVISIBLE);
            	usbBar2.setVisibility(View.VISIBLE);
            }
            else
            {
            	usb1Button.setEnabled(false);
            	usb2Button.setEnabled(true);
            	usb1Button.setClickable(false);
            	usb2Button.setClickable(true);
            	usbBar1.setVisibility(View.VISIBLE);
            	usbBar2.setVisibility(View.INVISIBLE);
            }
    		break;
    	case 4:
    		btnMusicList.setVisibility(View.INVISIBLE);
    		break;
    		default:
    			break;
    	}
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. The looked-up view is not kept.
        this.findViewById(android.R.id.content);
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    	// Resume the Bluetooth connector
	    connector.onResume();
	   
	    // Redraws everything from the cached state each time the activity returns, for example
	    // from Option, SoundAdjust or NumberKeyPad.
	    this.updateView();
    	
	    // CD
        if((controller.getState().source == 2)) {
        	// Runs after updateView. By then onSourceChanged and onMediaStatusChanged have set up
        	// the CD layout, and onTrackChanged changes the text only when pageIndex is 6.
        	onTrackChanged(controller.getState().trackNumber);
        }
	    
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		// Paired with connector.onResume in onResume. What the timeout does is left to the
		// connector.
		connector.scheduleTimeout();		
	}
    /**
     * The drawing changes from the status
     */
    private void updateView() {
		// Demo mode with demo setting 0 shows the connected model's name. A nonzero setting shows
		// the demo title built around the selected demo model. Outside demo mode, the device's
		// modelLabel is shown.
		if(controller.isDemoMode()) {
			if(SettingsStore.getDemoMode(getApplicationContext()) == 0) {
				titleText.setText(SettingsStore.getModelName(SettingsStore.getConnectedModel(getApplicationContext())));
			}
			else {
				titleText.setText(getString(R.string.text_demo, SettingsStore.getModelName(SettingsStore.getSelectedDemoModel(getApplicationContext()))));
			}
		}
		else {
			titleText.setText(controller.getState().modelLabel);
		}
		
    	final ConnectionSettings settings = controller.getState();
    	
		// The bar is shifted so that volumeMin maps to zero, while the text shows the unshifted
		// value. For example, volumeMin 10, volumeMax 90 and volume 40 give
		// max 80, progress 30 and the text "40".
		volumeBar.setMax(settings.volumeMax - settings.volumeMin);
    	// Both branches set the same progress and text. Only the last setEnabled call counts, so
    	// the bar ends up disabled when muted and enabled otherwise, the same as in
    	// onVolumeChanged.
    	if(settings.muted) {
	        // Illumination
    		btnVolumeMute.setImageResource(R.drawable.btn_flat_mute_on);
    		volumeBar.setProgress(settings.volume - settings.volumeMin);
    		volumeValueText.setText(String.valueOf(settings.volume));
            volumeBar.setEnabled(true);
        	volumeBar.setEnabled(false);
    	} else {
	        // Extinguishing
    		btnVolumeMute.setImageResource(R.drawable.btn_flat_mute_off);
    		volumeBar.setProgress(settings.volume - settings.volumeMin);
    		volumeValueText.setText(String.valueOf(settings.volume));
    		volumeBar.setEnabled(false);
    		volumeBar.setEnabled(true);
    	}
    	
    	// onSourceChanged runs first so the tab and media controls match the source before the
    	// icons are drawn. Passing settings.source as the mode always gets past the source check
    	// in onRepeatChanged and onShuffleChanged. Source 2 uses cdRepeat and cdShuffle, and every
    	// other source uses noteCount and outCode.
    	onSourceChanged(settings.source);
    	if(settings.source == 2) {
    		onRepeatChanged(settings.source, settings.cdRepeat);
    		onShuffleChanged(settings.source, settings.cdShuffle);
    	} else {
    		onRepeatChanged(settings.source, settings.noteCount);
    		onShuffleChanged(settings.source, settings.outCode);
    	}
		controller.isDemoMode();
		// The TabHost's built-in tab widget is hidden, and the custom tab bar is shown instead.
		// Each custom tab appears only while its flag is set: ready for Bluetooth, connecting for
		// CD, any of visible, enabled or locked for Radio, paused for USB, and active for Aux.
		final View root = findViewById(android.R.id.tabs);
		root.setVisibility(View.GONE);
		final View layout = findViewById(R.id.layout_music_tab);
		layout.setVisibility(View.VISIBLE);
		if (controller.getState().ready) {
			tabBluetooth.setVisibility(View.VISIBLE);
		} else {
			tabBluetooth.setVisibility(View.GONE);
		}

		if (controller.getState().connecting) {
			tabCd.setVisibility(View.VISIBLE);
		} else {
			tabCd.setVisibility(View.GONE);
		}
		
		if (controller.getState().visible || controller.getState().enabled || controller.getState().locked) {
			tabRadio.setVisibility(View.VISIBLE);
		} else {
			tabRadio.setVisibility(View.GONE);
		}
		if(controller.getState().paused) {
			tabUsb.setVisibility(View.VISIBLE);
		} else {
			tabUsb.setVisibility(View.GONE);
		}

		if(controller.getState().active) {
			tabAux.setVisibility(View.VISIBLE);
		} else {
			tabAux.setVisibility(View.GONE);
		}
    }

	@Override
	public void onUpdate() {
		// Runs only outside demo mode. A wireless connected model restarts the app. Any other
		// model resets a nonzero demo setting to 0 and then restarts. Neither branch returns, so
		// updateView still runs on this instance afterwards.
		if(!controller.isDemoMode()) {
			if(SettingsStore.isWirelessModel(controller.getState().connectedModel)) {
	    		AppInfo.restartApp(Music.this);
			} else if(!SettingsStore.isWirelessModel(controller.getState().connectedModel)) {		
				if(SettingsStore.getDemoMode(Music.this) != 0) {
					// Close demo mode
					SettingsStore.setDemoMode(Music.this, 0);
					
					AppInfo.restartApp(Music.this);
				}
			}
		}
		this.updateView();
	}
	
    @Override
	/**
	 * The process at the time of Touch
	 */
	public boolean onTouch(View view, MotionEvent e) {
	    
        // Every branch returns false, so the touch is never consumed and Android still detects the
        // click and long click that end or start holds. Only ACTION_CANCEL and ACTION_OUTSIDE end
        // a hold here. A normal lift ends it through onClick.
        switch (view.getId()) {
        case R.id.btn_prev_cd_ic: {
        	if(e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction()== MotionEvent.ACTION_OUTSIDE)
        	{
        		final int pageIndex = controller.getState().pageIndex;
        		final boolean mute = controller.getState().muteOn;
        		// Uses the same track-mode test as onLongClick. A hold can only have started under
        		// this test, so outside it there is nothing to release.
        		if (pageIndex == 6 || mute)
        		{
        			if (keyRepeating) {
                		controller.sendRemoteKeyData(RemoteKey.DCP_RMC_KEY_PREV, (byte)0x00);
                		keyRepeating = false;
                	}
        		}else{
        			return false;
        		}
        	}
        }
    	return false;
        case R.id.btn_prev_usb_ic: {
        	// Releases a hold only while powerOn is set, the same condition under which
        	// onLongClick started it.
        	if(controller.getState().powerOn){
	        	if(e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction()== MotionEvent.ACTION_OUTSIDE)
	        	{
	        		if (keyRepeating) {
	            		controller.sendRemoteKeyData(RemoteKey.DCP_RMC_KEY_PREV, (byte)0x00);
	            		keyRepeating = false;
	            	}
	        	}
        	} else {
        		return false;
        	}
        }
        return false;
        case R.id.btn_next_cd_ic: {
        	if(e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction()== MotionEvent.ACTION_OUTSIDE)
        	{
        		final int pageIndex = controller.getState().pageIndex;
        		final boolean mute = controller.getState().muteOn;
        		if (pageIndex == 6 || mute)
        		{
        			if (keyRepeating) {
        				controller.sendRemoteKeyData(RemoteKey.DCP_RMC_KEY_NEXT, (byte)0x00);
        				keyRepeating = false;
            		}
        		}else{
        			return false;
        		}
        	}
        }
        return false;
        case R.id.btn_next_usb_ic: {
        	if(controller.getState().powerOn){
	        	if(e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction()== MotionEvent.ACTION_OUTSIDE)
	        	{
	        		if (keyRepeating) {
	            		controller.sendRemoteKeyData(RemoteKey.DCP_RMC_KEY_NEXT, (byte)0x00);
	            		keyRepeating = false;
	            	}
	        	}
        	}else{
        		return false;
        	}
        }
        return false;
        case R.id.btn_radio_tuning_left: {
        	// Tuning holds start without conditions in onLongClick, so they are released here
        	// whenever keyRepeating is set.
        	if(e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction()== MotionEvent.ACTION_OUTSIDE)
        	{
        		if (keyRepeating) {
            		controller.sendRemoteKeyData(RemoteKey.DCP_RMC_KEY_TUNING_DOWN, (byte)0x00);
            		keyRepeating = false;
            	}
        	}
        }
        return false;
        case R.id.btn_radio_tuning_right: {
        	if(e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction()== MotionEvent.ACTION_OUTSIDE)
        	{
        		if (keyRepeating) {
            		controller.sendRemoteKeyData(RemoteKey.DCP_RMC_KEY_TUNING_UP, (byte)0x00);
            		keyRepeating = false;
            	}
        	}
        }
        return false;
        case R.id.btn_volume_minus:
        	if(controller.isDemoMode()) {
            	final ConnectionSettings settings = controller.getState();
            	
            	// In demo mode while muted, touching a volume button sends mute
            	// instead. skipVolumeClick tells onClick to drop the volume step that would follow
            	// from the same press.
            	if(settings.muted) {
        			controller.sendRemoteKey(RemoteKey.DCP_RMC_KEY_MUTE);
        			skipVolumeClick = true;
	        	}
    		}
        	
        	// For example, a finger held on minus for 2.5 s runs volumeDownRepeater first at 1000
        	// ms. A tap of 300 ms removes it before it ever runs.
        	switch(e.getAction()) {
        	case MotionEvent.ACTION_DOWN:
        		getHandler().postDelayed(volumeDownRepeater, 1000);
        		break;
        	case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_CANCEL:
        	case MotionEvent.ACTION_OUTSIDE:
        		getHandler().removeCallbacks(volumeDownRepeater);
        		break;
        	}
        	return false;
        case R.id.btn_volume_plus:
        	if(controller.isDemoMode()) {
            	final ConnectionSettings settings = controller.getState();
            	
            	if(settings.muted) {
        			controller.sendRemoteKey(RemoteKey.DCP_RMC_KEY_MUTE);
        			skipVolumeClick = true;
	        	}
        	}
        	
        	switch(e.getAction()) {
        	// Same delayed-repeat handling as minus, but with volumeUpRepeater.
        	case MotionEvent.ACTION_DOWN:
        		getHandler().postDelayed(volumeUpRepeater, 1000);
        		break;
        	case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_CANCEL:
        	case MotionEvent.ACTION_OUTSIDE:
        		getHandler().removeCallbacks(volumeUpRepeater);
        		break;
        	}
        	return false;
        }

        return false;
	    
    }
    
    @Override
	/**
	 * The process at the time of Click
	 */
	public void onClick(View view) {
    	
		// Local aliases for the keys sent below. Several of them serve more than one button.
		final RemoteKey prev = RemoteKey.DCP_RMC_KEY_PREV;
		final RemoteKey next = RemoteKey.DCP_RMC_KEY_NEXT;
		final RemoteKey volumeDown = RemoteKey.DCP_RMC_KEY_VOLUME_DOWN;
		final RemoteKey volumeUp = RemoteKey.DCP_RMC_KEY_VOLUME_UP;
		final RemoteKey tuningInc = RemoteKey.DCP_RMC_KEY_TUNING_UP;
		final RemoteKey tuningDec = RemoteKey.DCP_RMC_KEY_TUNING_DOWN;
		final RemoteKey down = RemoteKey.DCP_RMC_KEY_DOWN;
		final RemoteKey up = RemoteKey.DCP_RMC_KEY_UP;
		final RemoteKey stop = RemoteKey.DCP_RMC_KEY_STOP;
		final RemoteKey playPause = RemoteKey.DCP_RMC_KEY_PLAY_PAUSE;
		final RemoteKey radio = RemoteKey.DCP_RMC_KEY_RADIO;
		final RemoteKey mute = RemoteKey.DCP_RMC_KEY_MUTE;
		final RemoteKey repeat = RemoteKey.DCP_RMC_KEY_REPEAT;
		final RemoteKey shuffle = RemoteKey.DCP_RMC_KEY_SHUFFLE;
        switch (view.getId()) {
            case R.id.btn_eq:
            {
                // When the rate limiter refuses, the click is dropped silently. The same guard
                // protects the Option screen, the radio buttons and the track number pad against
                // repeated taps.
                if(!clickLimiter.tryAcquire()) {
            		return;
            	}
                int model;
                // The model is chosen the same way as the title in updateView, using the demo
                // setting only in demo mode.
                if(controller.isDemoMode()) {
                	if(SettingsStore.getDemoMode(getApplicationContext()) == 0) {
                		model = SettingsStore.getConnectedModel(getApplicationContext());
                	} else {
                		model = SettingsStore.getSelectedDemoModel(getApplicationContext());
                	}
                } else {
                	model = controller.getState().connectedModel;
                }
                // These models use the SoundAdjust5 screen
                final Intent eq;
                switch(model) {
                case 5:
                case 7:
                case 8:
                case 11:
                case 12:
                case 13:
                	eq = new Intent(Music.this, SoundAdjust5.class);
                	break;
                default:
                	eq = new Intent(Music.this, SoundAdjust.class);
                	break;
                }
                startActivity(eq);
            }
            return;
            case R.id.btn_option:
            {
                
                if(!clickLimiter.tryAcquire()) {
            		return;
            	}
     		   final Intent option = new Intent(Music.this, Option.class);
     		   startActivity(option);
            }
            return;
            case R.id.frame_repeat_cd:
            {
                // CD and USB frames send the same repeat key, and the shuffle frames below share
                // the shuffle key. The icons are not changed here; they follow onRepeatChanged and
                // onShuffleChanged.
                controller.sendRemoteKey(repeat);
                return;
            }
            case R.id.frame_repeat_usb:
            {
                controller.sendRemoteKey(repeat);
                return;
            }
            case R.id.frame_shuffle_cd:
            {
                controller.sendRemoteKey(shuffle);
                return;
            }
            case R.id.frame_shuffle_usb:
            {
                controller.sendRemoteKey(shuffle);
                return;
            }
            
            case R.id.btn_prev_cd_ic: {
            	// On the CD tab, prev and next act as track keys only at pageIndex 6 or with
            	// muteOn set. Otherwise they send down or up.
            	final int pageIndex = controller.getState().pageIndex;
            	if (pageIndex == 6 || controller.getState().muteOn)
            	{
            		// After a long click has sent prev with 0x01, this click on lift sends 0x00
            		// and clears keyRepeating instead of a new press. A plain tap, with
            		// keyRepeating false, sends a single prev.
            		if (keyRepeating) {
                		controller.sendRemoteKeyData(prev, (byte)0x00);
                		keyRepeating = false;
            		}
            		else controller.sendRemoteKey(prev);
            	}else{
            		controller.sendRemoteKey(down);
            	}
            }
            return;
            case R.id.btn_prev_usb_ic: {
            	// For USB, powerOn picks between track keys and down/up. The song and folder
            	// buttons further down flip powerOn.
            	if(controller.getState().powerOn){
	            	if (keyRepeating) {
	            		controller.sendRemoteKeyData(prev, (byte)0x00);
	            		keyRepeating = false;
	            	}
	            	else controller.sendRemoteKey(prev);
            	}else{
            		controller.sendRemoteKey(down);
            	}
            }
            return;
            case R.id.btn_next_cd_ic: {
            	final int pageIndex = controller.getState().pageIndex;
            	if (pageIndex == 6 || controller.getState().muteOn)
            	{
            		if (keyRepeating) {
                		controller.sendRemoteKeyData(next, (byte)0x00);
                		keyRepeating = false;
            		}
            		else controller.sendRemoteKey(next);
            	}else{
            		controller.sendRemoteKey(up);
            	}
            }
            return;
            case R.id.btn_next_usb_ic: {
            	if(controller.getState().powerOn){
	            	if (keyRepeating) {
	            		controller.sendRemoteKeyData(next, (byte)0x00);
	            		keyRepeating = false;
	            	}
	            	else controller.sendRemoteKey(next);
            	}else{
            		controller.sendRemoteKey(up);
            	}
            }
            return;
            case R.id.btn_stop_cd: {
            	// Stop and play/pause are sent unchanged for both CD and USB. onMediaStatusChanged
            	// makes these buttons unclickable while the media status is 0 to 2.
            	controller.sendRemoteKey(stop);
            }
            return;
            case R.id.btn_stop_usb_ic: {
            	controller.sendRemoteKey(stop);
            }
            return;
            case R.id.btn_play_cd_ic: {
            	controller.sendRemoteKey(playPause);
            }
            return;
            case R.id.btn_play_usb_ic: {
            	controller.sendRemoteKey(playPause);
            }
            return;
            case R.id.btn_radio_tuning_left: {
            	// Ends a tuning hold started in onLongClick, or sends a single tuning step after a
            	// plain tap.
            	if (keyRepeating) {
            		controller.sendRemoteKeyData(tuningDec, (byte)0x00);
            		keyRepeating = false;
            	}
            	else controller.sendRemoteKey(tuningDec);
            }
            return;
            case R.id.btn_radio_tuning_right: {
            	if (keyRepeating) {
            		controller.sendRemoteKeyData(tuningInc, (byte)0x00);
            		keyRepeating = false;
            	}
            	else controller.sendRemoteKey(tuningInc);
            }
            return;
            case R.id.btn_radio_preset_left: {
            	controller.sendRemoteKey(RemoteKey.DCP_RMC_KEY_PRESET_DOWN);
            }
            return;
            case R.id.btn_radio_preset_right: {
            	controller.sendRemoteKey(RemoteKey.DCP_RMC_KEY_PRESET_UP);
            }
            return;
            case R.id.btn_volume_mute:
            	// Sends the mute key only. The mute icon changes when onVolumeChanged or
            	// updateView next runs.
            	controller.sendRemoteKey(mute);
            return;
            case R.id.btn_radio_1:
            	if(!clickLimiter.tryAcquire()) {
            		return;
            	}
            	// Both radio buttons send the same radio key. onSourceChanged then enables one
            	// button or the other according to the mode the device reports.
            	controller.sendRemoteKey(radio);
           return;
            case R.id.btn_radio_2:
            	if(!clickLimiter.tryAcquire()) {
            		return;
            	}
            	controller.sendRemoteKey(radio);
           return;
            case R.id.btn_usb_2:
            case R.id.btn_usb_1:
            {
            	// Flips powerOn in the shared state without sending any key. Only the enabled
            	// button is clickable, so each click swaps the pair. For example, with powerOn
            	// true, a click sets it false, enables button 1, disables button 2 and shows bar 2
            	// instead of bar 1.
            	if(controller.getState().powerOn)
            	{
            		controller.getState().powerOn = false;
            		usb1Button.setEnabled(true);
            		usb2Button.setEnabled(false);
            		usb1Button.setClickable(true);
            		usb2Button.setClickable(false);
                    usbBar1.setVisibility(View.INVISIBLE);
                    usbBar2.setVisibility(View.VISIBLE);
            	}
            	else
            	{
            		controller.getState().powerOn = true;
            		usb1Button.setEnabled(false);
                	usb2Button.setEnabled(true);
                	usb1Button.setClickable(false);
                	usb2Button.setClickable(true);
                    usbBar1.setVisibility(View.VISIBLE);
                    usbBar2.setVisibility(View.INVISIBLE);
            	}
            }
            return;
            case R.id.btn_volume_minus:
            // onTouch may already have sent mute and set skipVolumeClick for this press. If the
            // state reads unmuted by the time the click arrives, the pending skip swallows this
            // one step. If it still reads muted, another mute is sent.
            if(controller.isDemoMode()) {
            	final ConnectionSettings settings = controller.getState();
            	
				// While muted, a volume click sends mute and leaves
				// skipVolumeClick as it is.
				if(settings.muted) {
					controller.sendRemoteKey(mute);
            		return;
	        	}
				else if(skipVolumeClick) {
					skipVolumeClick = false;
					return;
				}
    		}
            // Outside demo mode, every click sends one volume step, and skipVolumeClick is not
            // consulted.
            controller.sendRemoteKey(volumeDown);
            return;
            case R.id.btn_volume_plus:
            if(controller.isDemoMode()) {
            	final ConnectionSettings settings = controller.getState();
            	
            	if(settings.muted) {
                    controller.sendRemoteKey(mute);
            		return;
	        	}
	        	else if(skipVolumeClick) {
					skipVolumeClick = false;
					return;
				}
        	}
            controller.sendRemoteKey(volumeUp);
            return;
        	case R.id.layout_media_cd_track:
        	case R.id.layout_data_cd1:
        	case R.id.layout_data_cd2:
        		{        	
        			final int pageIndex = controller.getState().pageIndex;
        			// At pageIndex 6 the layouts open the number pad. Otherwise they toggle muteOn
        			// in the shared state, which also decides whether prev and next send track
        			// keys.
        			if (pageIndex == 6)
        			{

        				if(!clickLimiter.tryAcquire()) {
        					return;
        				}
        				// Request code 0 is the code onActivityResult checks. The pad is capped at
        				// 99, and its number is later passed to controller.sendFlag.
        				final Intent keypad = new Intent(Music.this, NumberKeyPad.class);
        				keypad.putExtra("set_max_value", 99);
        				keypad.putExtra("set_title", R.string.text_track);
        				startActivityForResult(keypad, 0);
        			}
        			else if(controller.getState().muteOn)
        			{
    	        		// The muteOn to bar mapping matches onMediaStatusChanged status 7. muteOn
    	        		// true shows bar 1 and leaves only data layout 2 clickable, and false does
    	        		// the reverse.
    	        		controller.getState().muteOn = false;
    	                cdBar1.setVisibility(View.GONE);
    	                cdData1Layout.setClickable(true);
    	                cdBar2.setVisibility(View.VISIBLE);
    	                cdData2Layout.setClickable(false);
        			}
        			else
        			{
                		controller.getState().muteOn = true;
                		cdBar1.setVisibility(View.VISIBLE);
                        cdData1Layout.setClickable(false);
                        cdBar2.setVisibility(View.GONE);
                        cdData2Layout.setClickable(true);

        			}
        		}
        		return;
        	// Tab clicks only send the source key to the device and do not switch tabs. The tab
        	// changes later in onSourceChanged when the device reports the new mode. Clicking the
        	// tab that is already current sends nothing.
        	case R.id.layout_tab_radio:
        			if(tabHost.getCurrentTab()!=2)
        			{
        				controller.sendRemoteKey(radio);
        			}
        		return;
        	case R.id.layout_tab_cd:
        		if(tabHost.getCurrentTab()!=1)
        		{
        			controller.sendRemoteKey(RemoteKey.DCP_RMC_KEY_CD);
        		}
        		return;
        	case R.id.layout_tab_usb:
        		if(tabHost.getCurrentTab()!=3)
        		{
        			controller.sendRemoteKey(RemoteKey.DCP_RMC_KEY_USB);
        		}
        		return;
        	case R.id.layout_tab_bluetooth:
        		if(tabHost.getCurrentTab()!=0)
        		{
        			controller.sendRemoteKey(RemoteKey.DCP_RMC_KEY_BLUETOOTH);
        		}
        		return;
        	case R.id.layout_tab_aux:
        		if(tabHost.getCurrentTab()!=4)
        		{
        			controller.sendRemoteKey(RemoteKey.DCP_RMC_KEY_AUX);
        		}
        		return;
        	default:
        		return;
        	}
    }
    
	@Override
	/**
	 * Switches to the tab of the current source
	 */
	public void onSourceChanged(int mode) {
		
		
		// Maps device modes to tab indices: 2 to 1 (CD), 3 to 3 (USB), 4, 5 and 6 to 2 (Radio), 7
		// to 4 (Aux), and 8 to 0 (Bluetooth). Other modes keep the current tab. setCurrentTab
		// calls onTabChanged only when the index actually changes.
		switch(mode) {
		case 2: // CD
			tabHost.setCurrentTab(1);

			// CD controls are driven by pageIndex, while USB below uses menuIndex as its status.
			onMediaStatusChanged(2,controller.getState().pageIndex);
			
			break;
		case 3: // USB
			tabHost.setCurrentTab(3);
            // Uses the same powerOn to button mapping as onTabChanged and the USB click branch.
            if(controller.getState().powerOn) 
            {
            	usb1Button.setEnabled(false);
            	usb2Button.setEnabled(true);
            	usb1Button.setClickable(false);
            	usb2Button.setClickable(true);
                usbBar1.setVisibility(View.VISIBLE);
                usbBar2.setVisibility(View.INVISIBLE);
            }
            else
            {
            	usb1Button.setEnabled(true);
            	usb2Button.setEnabled(false);
            	usb1Button.setClickable(true);
            	usb2Button.setClickable(false);
            	usbBar1.setVisibility(View.INVISIBLE);
            	usbBar2.setVisibility(View.VISIBLE);
            }
			onMediaStatusChanged(3,controller.getState().menuIndex);

			break;
		case 4: // Radio
			tabHost.setCurrentTab(2);
            // visible enables button 1 and, below, shows radioBar2. Otherwise locked enables
            // button 2 and shows radioBar1. With neither flag, both buttons are disabled and the
            // tab shrinks to the single FM label.
            if(controller.getState().visible)
            {
            	radio1Button.setClickable(true);
            	radio1Button.setEnabled(true);
            	radio2Button.setClickable(false);
            	radio2Button.setEnabled(false);
            }
            else if(controller.getState().locked)
            {
            	radio1Button.setClickable(false);
            	radio1Button.setEnabled(false);
            	radio2Button.setClickable(true);
            	radio2Button.setEnabled(true);
            } else {
            	radio1Button.setClickable(false);
            	radio1Button.setEnabled(false);
            	radio2Button.setClickable(false);
            	radio2Button.setEnabled(false);
            }
            
            if(controller.isDemoMode()){
	        	if(SettingsStore.getDemoMode(this) != 0) {
	        		radio2Button.setVisibility(View.GONE);
	        		radioBar2.setVisibility(View.GONE);
	        		radio1Text.setText(getString(R.string.text_fm));
	        		radioBar1.setVisibility(View.GONE);
	        		// This break leaves the whole switch, skipping the bar updates below, so the
	        		// collapsed demo layout is kept.
	        		break;
	        	}
            }
			


            if(controller.getState().visible)
            {
                radioBar1.setVisibility(View.GONE);
                radioBar2.setVisibility(View.VISIBLE);
            }
            else if(controller.getState().locked)
            {
                radioBar1.setVisibility(View.VISIBLE);
                radioBar2.setVisibility(View.GONE);
            }
            else
            {
            	radio2Button.setVisibility(View.GONE);
            	radioBar2.setVisibility(View.GONE);
            	radio1Text.setText(getString(R.string.text_fm));
            	radioBar1.setVisibility(View.GONE);
            }
			
			break;
		case 5: // Radio
			tabHost.setCurrentTab(2);
            // Mode 5 uses the same pairing as mode 4 with locked: button 2 is enabled and
            // radioBar1 is shown.
            radio1Button.setClickable(false);
        	radio2Button.setClickable(true);
        	radio1Button.setEnabled(false);
        	radio2Button.setEnabled(true);
			if(controller.isDemoMode()){
	        	if(SettingsStore.getDemoMode(this) != 0) {
	        		radio2Button.setVisibility(View.GONE);
	        		radioBar2.setVisibility(View.GONE);
	        		radio1Text.setText(getString(R.string.text_fm));
	        		radioBar1.setVisibility(View.GONE);
	        		break;
	        	}
			}
        	radioBar1.setVisibility(View.VISIBLE);
            radioBar2.setVisibility(View.GONE);

			break;
		case 6: // Radio
			tabHost.setCurrentTab(2);
            // Mode 6 uses the same pairing as mode 4 with visible: button 1 is enabled and
            // radioBar2 is shown.
            radio1Button.setClickable(true);
        	radio2Button.setClickable(false);
        	radio1Button.setEnabled(true);
        	radio2Button.setEnabled(false);
			if(controller.isDemoMode()){
	        	if(SettingsStore.getDemoMode(this) != 0) {
	        		radio2Button.setVisibility(View.GONE);
	        		radioBar2.setVisibility(View.GONE);
	        		radio1Text.setText(getString(R.string.text_fm));
	        		radioBar1.setVisibility(View.GONE);
	        		break;
	        	}
			}
        	radioBar1.setVisibility(View.GONE);
            radioBar2.setVisibility(View.VISIBLE);

			break;
		case 7: // Aux
			tabHost.setCurrentTab(4);
			break;
		case 8: // Bluetooth
			tabHost.setCurrentTab(0);
			break;
		default:
			break;
		}

	}

	@Override
	/**
	 * Enables or disables the CD and USB controls from the playback status
	 */
	public void onMediaStatusChanged(int mode, int status) {
		// Applies to mode 2 (CD) and mode 3 (USB). Status values not listed leave the views as
		// they were. Dimmed controls use alpha 128, half of the fully opaque 255 restored in the
		// enabled states.
		switch(mode) {
		case 2:
			switch(status) {
			case 0:
			case 1:
			case 2:
				// Statuses 0 to 2 show only the dimmed track layout. Prev and next also lose long
				// click, so no hold can start.
				cdData1Layout.setVisibility(View.GONE);
				cdData2Layout.setVisibility(View.GONE);
				cdTrackLayout.setVisibility(View.VISIBLE);
				cdTrackLayout.setEnabled(false);
				btnCdTrack.setEnabled(false);
				btnPlayCd.setClickable(false);
				btnNextCd.setClickable(false);
				btnPrevCd.setClickable(false);
				btnNextCd.setLongClickable(false);
				btnPrevCd.setLongClickable(false);
				btnStopCd.setClickable(false);
				repeatCdFrame.setEnabled(false);
				shuffleCdFrame.setEnabled(false);
				btnPlayCd.setImageAlpha(128);
				btnNextCd.setImageAlpha(128);
				btnPrevCd.setImageAlpha(128);
				btnStopCd.setImageAlpha(128);
				btnRepeatCd.setImageAlpha(128);
				btnShuffleCd.setImageAlpha(128);
				cdTrackText.setText(getString(R.string.text_track));
				break;
			case 6:
			{
				// On these models the track layout does not open the number pad
				final boolean trackSelectable;
				switch(controller.getState().connectedModel) {
				case 5:
				case 11:
				case 12:
				case 13:
					trackSelectable = false;
					break;
				default:
					trackSelectable = true;
					break;
				}
				// Overrides the clickable flag that setOnClickListener turned on in onCreate, so
				// these models never reach the number-pad branch of onClick.
				cdTrackLayout.setClickable(trackSelectable);
				cdData1Layout.setVisibility(View.GONE);
				cdData2Layout.setVisibility(View.GONE);
				cdTrackLayout.setVisibility(View.VISIBLE);
				cdTrackLayout.setEnabled(true);
				cdTrackLayout.setSelected(true);
				btnCdTrack.setEnabled(true);
				btnPlayCd.setClickable(true);
				btnNextCd.setClickable(true);
				btnPrevCd.setClickable(true);
				btnNextCd.setLongClickable(true);
				btnPrevCd.setLongClickable(true);
				btnStopCd.setClickable(true);
				repeatCdFrame.setEnabled(true);
				shuffleCdFrame.setEnabled(true);
				btnPlayCd.setImageAlpha(255);
				btnNextCd.setImageAlpha(255);
				btnPrevCd.setImageAlpha(255);
				btnStopCd.setImageAlpha(255);
				btnRepeatCd.setImageAlpha(255);
				btnShuffleCd.setImageAlpha(255);
				// Appends the number only when trackNumber is positive. For example, 5 shows the
				// track label followed by " 5". Zero or less shows the bare label.
				if(controller.getState().trackNumber > 0) {
					cdTrackText.setText(getString(R.string.text_track) + " " + controller.getState().trackNumber);
				} else {
					cdTrackText.setText(getString(R.string.text_track));
				}
			}
				break;
			case 7:
				// Status 7 swaps the track layout for the two data layouts. It then applies the
				// same muteOn bar mapping as the toggle in onClick.
				cdData1Layout.setVisibility(View.VISIBLE);
				cdData2Layout.setVisibility(View.VISIBLE);
				cdTrackLayout.setVisibility(View.GONE);
				cdData1Layout.setClickable(true);
				cdData2Layout.setClickable(true);
				cdData1Layout.setEnabled(true);
				cdData2Layout.setEnabled(true);
				btnPlayCd.setClickable(true);
				btnNextCd.setClickable(true);
				btnPrevCd.setClickable(true);
				btnNextCd.setLongClickable(true);
				btnPrevCd.setLongClickable(true);
				btnStopCd.setClickable(true);
				repeatCdFrame.setEnabled(true);
				shuffleCdFrame.setEnabled(true);
				btnPlayCd.setImageAlpha(255);
				btnNextCd.setImageAlpha(255);
				btnPrevCd.setImageAlpha(255);
				btnStopCd.setImageAlpha(255);
				btnRepeatCd.setImageAlpha(255);
				btnShuffleCd.setImageAlpha(255);
				if(controller.getState().muteOn) {
					cdBar1.setVisibility(View.VISIBLE);
					cdData1Layout.setClickable(false);
					cdBar2.setVisibility(View.GONE);
					cdData2Layout.setClickable(true);
				} else {
					cdBar1.setVisibility(View.GONE);
					cdData1Layout.setClickable(true);
					cdBar2.setVisibility(View.VISIBLE);
					cdData2Layout.setClickable(false);
				}
				break;
			default:
				break;
			}
			// These calls refresh the icons after the controls change. They do nothing unless mode
			// is also the current source.
			onRepeatChanged(mode, controller.getState().cdRepeat);
			onShuffleChanged(mode, controller.getState().cdShuffle);
			break;
		case 3:
			switch(status) {
			case 0:
			case 1:
			case 2:
				// Statuses 0 to 2 disable both song and folder buttons. onRepeatChanged and
				// onShuffleChanged also force their USB icons to off for the same menuIndex
				// values.
				usb1Button.setEnabled(false);
				usb2Button.setEnabled(false);
				usb1Button.setClickable(false);
				usb2Button.setClickable(false);
				btnPlayUsb.setClickable(false);
				btnNextUsb.setClickable(false);
				btnPrevUsb.setClickable(false);
				btnNextUsb.setLongClickable(false);
				btnPrevUsb.setLongClickable(false);
				btnStopUsb.setClickable(false);
				repeatUsbFrame.setEnabled(false);
				shuffleUsbFrame.setEnabled(false);
				usb1Text.setTextColor(getResources().getColorStateList(R.color.no_controle, null));
				usb2Text.setTextColor(getResources().getColorStateList(R.color.no_controle, null));
				usbBar1.setImageAlpha(128);
				usbBar2.setImageAlpha(128);
				btnPlayUsb.setImageAlpha(128);
				btnNextUsb.setImageAlpha(128);
				btnPrevUsb.setImageAlpha(128);
				btnStopUsb.setImageAlpha(128);
				btnRepeatUsb.setImageAlpha(128);
				btnShuffleUsb.setImageAlpha(128);
				break;
			case 3:
			case 4:
			case 5:
			case 7:
				// Statuses 3, 4, 5 and 7 restore the controls and rebuild the button pair from
				// powerOn. Status 6 is not listed and leaves the views unchanged.
				btnPlayUsb.setClickable(true);
				btnNextUsb.setClickable(true);
				btnPrevUsb.setClickable(true);
				btnNextUsb.setLongClickable(true);
				btnPrevUsb.setLongClickable(true);
				btnStopUsb.setClickable(true);
				repeatUsbFrame.setEnabled(true);
				shuffleUsbFrame.setEnabled(true);
				usb1Text.setTextColor(getResources().getColorStateList(R.color.active, null));
				usb2Text.setTextColor(getResources().getColorStateList(R.color.active, null));
				usbBar1.setImageAlpha(255);
				usbBar2.setImageAlpha(255);
				btnPlayUsb.setImageAlpha(255);
				btnNextUsb.setImageAlpha(255);
				btnPrevUsb.setImageAlpha(255);
				btnStopUsb.setImageAlpha(255);
				btnRepeatUsb.setImageAlpha(255);
				btnShuffleUsb.setImageAlpha(255);
				if(controller.getState().powerOn) {
					usb1Button.setEnabled(false);
					usb2Button.setEnabled(true);
					usb1Button.setClickable(false);
					usb2Button.setClickable(true);
					usbBar1.setVisibility(View.VISIBLE);
					usbBar2.setVisibility(View.INVISIBLE);
				} else {
					usb1Button.setEnabled(true);
					usb2Button.setEnabled(false);
					usb1Button.setClickable(true);
					usb2Button.setClickable(false);
					usbBar1.setVisibility(View.INVISIBLE);
					usbBar2.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			// USB repeat and shuffle come from noteCount and outCode, the same fields updateView
			// uses for sources other than 2.
			onRepeatChanged(3, controller.getState().noteCount);
			onShuffleChanged(3, controller.getState().outCode);
			break;
		default:
			break;
		}
	}

	@Override
	/**
	 * Shows the repeat mode of the current source
	 */
	public void onRepeatChanged(int mode, int repeatMode) {
		// Reports for any mode other than the current source are ignored, so a stale report
		// cannot overwrite the visible source's icons.
		if(controller.getState().source != mode) {
			return;
		}
		// Modes 1 and 2 both drive the CD views. They differ only for value 1, which shows empty
		// text in mode 1 and the folder label in mode 2. Values outside 0 to 3 leave the icon
		// unchanged.
		switch(mode) {
		case 1:
			switch(repeatMode) {
			case 0:
				btnRepeatCd.setImageResource(R.drawable.btn_oval_repeat_off);
				repeatCdText.setText(R.string.text_off);
				repeatCdFrame.setSelected(false);
				break;
			case 1:
				btnRepeatCd.setImageResource(R.drawable.btn_oval_repeat_on);
				repeatCdText.setText("");
				repeatCdFrame.setSelected(true);
				break;
			case 2:
				btnRepeatCd.setImageResource(R.drawable.btn_oval_repeat_on);
				repeatCdText.setText(R.string.text_one);
				repeatCdFrame.setSelected(true);
				break;
			case 3:
				btnRepeatCd.setImageResource(R.drawable.btn_oval_repeat_on);
				repeatCdText.setText(R.string.text_all);
				repeatCdFrame.setSelected(true);
				break;
			default:
				break;
			}
			break;
		case 2:
			switch(repeatMode) {
			case 0:
				btnRepeatCd.setImageResource(R.drawable.btn_oval_repeat_off);
				repeatCdText.setText(R.string.text_off);
				repeatCdFrame.setSelected(false);
				break;
			case 1:
				btnRepeatCd.setImageResource(R.drawable.btn_oval_repeat_on);
				repeatCdText.setText(R.string.text_folder);
				repeatCdFrame.setSelected(true);
				break;
			case 2:
				btnRepeatCd.setImageResource(R.drawable.btn_oval_repeat_on);
				repeatCdText.setText(R.string.text_one);
				repeatCdFrame.setSelected(true);
				break;
			case 3:
				btnRepeatCd.setImageResource(R.drawable.btn_oval_repeat_on);
				repeatCdText.setText(R.string.text_all);
				repeatCdFrame.setSelected(true);
				break;
			default:
				break;
			}
			break;
		case 3:
			// Repeat is shown as off while the USB controls are disabled
			switch(controller.getState().menuIndex) {
			case 0:
			case 1:
			case 2:
				// For example, menuIndex 1 with repeatMode 3 is drawn as off, matching the
				// disabled USB controls.
				repeatMode = 0;
				break;
			default:
				break;
			}
			switch(repeatMode) {
			case 0:
				btnRepeatUsb.setImageResource(R.drawable.btn_oval_repeat_off);
				repeatUsbText.setText(R.string.text_off);
				repeatUsbFrame.setSelected(false);
				break;
			case 1:
				btnRepeatUsb.setImageResource(R.drawable.btn_oval_repeat_on);
				repeatUsbText.setText(R.string.text_folder);
				repeatUsbFrame.setSelected(true);
				break;
			case 2:
				btnRepeatUsb.setImageResource(R.drawable.btn_oval_repeat_on);
				repeatUsbText.setText(R.string.text_one);
				repeatUsbFrame.setSelected(true);
				break;
			case 3:
				btnRepeatUsb.setImageResource(R.drawable.btn_oval_repeat_on);
				repeatUsbText.setText(R.string.text_all);
				repeatUsbFrame.setSelected(true);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onVolumeChanged(int volume, int min, boolean mute) {
		
		// The initial value of available is always replaced by one of the branches. Mute on
		// disables both the bar and the volume layout, and mute off enables both. The bar progress
		// is volume minus min.
		boolean available = this.volumeBar.isEnabled();
		// The bar's max is not set here; it keeps the volumeMax minus volumeMin that updateView
		// set. For example, volume 25 with min 5 gives progress 20 and the text "25".
		if(mute) {
			// Illumination
    		btnVolumeMute.setImageResource(R.drawable.btn_flat_mute_on);
    		volumeBar.setProgress(volume-min);
    		volumeValueText.setText(String.valueOf(volume));
            
        	volumeBar.setEnabled(false);
    		
        	available = false;
    	} else {
	        // Extinguishing
    		btnVolumeMute.setImageResource(R.drawable.btn_flat_mute_off);
    		volumeBar.setProgress(volume-min);
    		volumeValueText.setText(String.valueOf(volume));
    		
    		volumeBar.setEnabled(true);
    		
    		available = true;
    	}
		
		volumeLayout.setEnabled(available);
	}
	
	@Override
	/** 
	 * Shows the shuffle mode of the current source
	 **/
	public void onShuffleChanged(int mode, int shuffleMode) {
		// Uses the same current-source guard as onRepeatChanged, so a report for another source
		// changes nothing.
		if(controller.getState().source != mode) {
			return;
		}
		switch(mode) {
		// Modes 1 and 2 both drive the CD views, and value 1 differs in the same way as for
		// repeat. Values outside 0 to 2 leave the icon unchanged.
		case 1:
			switch(shuffleMode) {
			case 0:
				btnShuffleCd.setImageResource(R.drawable.btn_oval_shuffle_off);
				shuffleCdText.setText(R.string.text_off);
				shuffleCdFrame.setSelected(false);
				break;
			case 1:
				btnShuffleCd.setImageResource(R.drawable.btn_oval_shuffle_on);
				shuffleCdText.setText("");
				shuffleCdFrame.setSelected(true);
				break;
			case 2:
				btnShuffleCd.setImageResource(R.drawable.btn_oval_shuffle_on);
				shuffleCdText.setText(R.string.text_all);
				shuffleCdFrame.setSelected(true);
				break;
			default:
				break;
			}
			break;
		case 2:
			switch(shuffleMode) {
			case 0:
				btnShuffleCd.setImageResource(R.drawable.btn_oval_shuffle_off);
				shuffleCdText.setText(R.string.text_off);
				shuffleCdFrame.setSelected(false);
				break;
			case 1:
				btnShuffleCd.setImageResource(R.drawable.btn_oval_shuffle_on);
				shuffleCdText.setText(R.string.text_folder);
				shuffleCdFrame.setSelected(true);
				break;
			case 2:
				btnShuffleCd.setImageResource(R.drawable.btn_oval_shuffle_on);
				shuffleCdText.setText(R.string.text_all);
				shuffleCdFrame.setSelected(true);
				break;
			default:
				break;
			}
			break;
		case 3:
			// Shuffle is shown as off while the USB controls are disabled
			switch(controller.getState().menuIndex) {
			case 0:
			case 1:
			case 2:
				// For example, menuIndex 0 with shuffleMode 2 is drawn as off.
				shuffleMode = 0;
				break;
			default:
				break;
			}
			switch(shuffleMode) {
			case 0:
				btnShuffleUsb.setImageResource(R.drawable.btn_oval_shuffle_off);
				shuffleUsbText.setText(R.string.text_off);
				shuffleUsbFrame.setSelected(false);
				break;
			case 1:
				btnShuffleUsb.setImageResource(R.drawable.btn_oval_shuffle_on);
				shuffleUsbText.setText(R.string.text_folder);
				shuffleUsbFrame.setSelected(true);
				break;
			case 2:
				btnShuffleUsb.setImageResource(R.drawable.btn_oval_shuffle_on);
				shuffleUsbText.setText(R.string.text_all);
				shuffleUsbFrame.setSelected(true);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only a successful number-pad result, request 0 with RESULT_OK, is handled here.
        // Bundle.getInt gives 0 when the key is missing. A cancelled pad or any other request code
        // goes to the connector.
        if(requestCode == 0 && resultCode == RESULT_OK) {
	        Bundle bundle = data.getExtras();
	        
	        if(bundle != null) {
	            int number  = bundle.getInt("result_key_input");
	            
				controller.sendFlag(number);
	        }
        } else {
        	connector.onActivityResult(requestCode, resultCode, data);
    	}
    }

	@Override
	public boolean onLongClick(View view) {
		// Starts a held key: sends the key with data 0x01 and sets keyRepeating. Every branch
		// returns false, so the framework still calls onClick when the finger lifts, and onClick
		// then sends the same key with 0x00 and clears keyRepeating. For the CD buttons, when
		// pageIndex is not 6 and muteOn is false, nothing is sent here and the later click sends
		// down or up instead.
		final RemoteKey prev = RemoteKey.DCP_RMC_KEY_PREV;
		final RemoteKey next = RemoteKey.DCP_RMC_KEY_NEXT;
		
    	switch(view.getId()) {
    	case R.id.btn_prev_cd_ic:
    		{
            	final int pageIndex = controller.getState().pageIndex;
            	final boolean mute = controller.getState().muteOn;
            	if (pageIndex == 6 || mute)
            	{
                	controller.sendRemoteKeyData(prev, (byte)0x01);
                	keyRepeating = true;
            	}else{
            		return false;
            	}
    		}
    		return false;
    	// A USB hold starts only while powerOn is set. Otherwise the later click sends down
    	// instead.
    	case R.id.btn_prev_usb_ic:
    		if(controller.getState().powerOn){
	    		controller.sendRemoteKeyData(prev, (byte)0x01);
	        	keyRepeating = true;
    		}else{	
    			return false;
    		}
    		return false;
    	case R.id.btn_next_cd_ic:
        	{final int pageIndex = controller.getState().pageIndex;
        	final boolean mute = controller.getState().muteOn;
        	if (pageIndex == 6 || mute)
        	{
            	controller.sendRemoteKeyData(next, (byte)0x01);
            	keyRepeating = true;
        	}else{
        		return false;
        	}
        	}
    		return false;
    	case R.id.btn_next_usb_ic:
    		if(controller.getState().powerOn){
            	controller.sendRemoteKeyData(next, (byte)0x01);
            	keyRepeating = true;
	    	}else{
	    		return false;
	    	}
			return false;
    	case R.id.btn_radio_tuning_left:
    		// Tuning holds start without any state check, matching the unconditional release in
    		// onClick and onTouch.
    		controller.sendRemoteKeyData(RemoteKey.DCP_RMC_KEY_TUNING_DOWN, (byte)0x01);
    		keyRepeating = true;
    		return false;
    	case R.id.btn_radio_tuning_right:
    		controller.sendRemoteKeyData(RemoteKey.DCP_RMC_KEY_TUNING_UP, (byte)0x01);
    		keyRepeating = true;
    		return false;
    	}
    	return false;
	}

	@Override
	public void onTrackChanged(int track) {
		// The track text changes only at pageIndex 6. A track of zero or less shows the bare label.
		if(controller.getState().pageIndex == 6) {
	        // For example, track 12 shows the track label followed by " 12". At any pageIndex
	        // other than 6 the text stays as onMediaStatusChanged left it.
	        if(track > 0)
	        {
               	cdTrackText.setText(getString(R.string.text_track) + " " + track);
	        }
	        else
	        {
               	cdTrackText.setText(getString(R.string.text_track));
	        }
		}
	}
}
