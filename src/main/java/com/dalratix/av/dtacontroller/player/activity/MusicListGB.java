/*
 * Shows the same five music lists as MusicList but through a FragmentTabHost whose tabs, tagged
 * "0" to "4", each load a PlayerListFragment into R.id.content. Only one search result (id, tab,
 * title) is held at a time; fragments read it through getSearchResultId and getSearchTitle, which
 * answer only for the tab the result belongs to, and onPause clears it. The selected tab is
 * written to shared preferences on each change and read back in onCreate. Each resume starts and
 * binds MusicService, and each stop unbinds it.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.BatteryListener;
import app.rate.SettingsStore;
import app.timer.TabSpecView;
import app.util.DebugLog;
import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.player.Playback;
import com.dalratix.av.dtacontroller.player.service.IMusicService;
import com.dalratix.av.dtacontroller.player.service.MusicService;

public class MusicListGB extends FragmentActivity implements
	View.OnClickListener,
	TabHost.OnTabChangeListener,
	BatteryListener {

    private static final String TAG = "MusicListGB";

    private DtaController connection;
    private BluetoothConnector connector;

    FragmentTabHost tabHost;

    private String[] tabTitles = new String[5];

    /**
     * True only while a bindService call has succeeded and has not been undone in onStop.
     */
    private boolean bound = false;

    /** Fragment manager */
    FragmentManager fragmentManager = null;

    private ImageView searchButton = null;
    private long searchResultId = -1;
    /**
     * Holds the tab the current search result belongs to; 0 when there is none.
     */
    int     searchTab = 0;
    private String  searchTitle = null;

    private ServiceConnection serviceConnection = new MusicServiceConnectionGB(this);
    IMusicService musicService;

    protected String getTabTitle(int source) {
	return tabTitles[source];
    }

    public long getSearchResultId(int source) {
	// A result for tab 3 with id 42 gives 42 for source 3 and -1 for any other tab; after
	// clearSearchResult every tab gets -1.
	return source == searchTab ? searchResultId : -1;
    }

    public void selectTab(String id) {
	tabHost.setCurrentTabByTag(id);
    }

    public String getSearchTitle(int source) {
	return source == searchTab ? searchTitle : null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;

        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            // The fragment shown in R.id.content is the one for the current tab; back on key-up
            // asks it to step up one level before default handling.
            PlayerListFragment fr = (PlayerListFragment) fragmentManager.findFragmentById(R.id.content);
                ret = fr.goBack();
                if(!ret) {
                    ret = super.dispatchKeyEvent(event);
                }
                break;
            default:
                ret = super.dispatchKeyEvent(event);
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    @Override
    public void onBatteryChanged() {
        if (!connection.getState().charging && connection.getState().batteryLevel == 1
                && SettingsStore.isBatteryAlertEnabled(getApplicationContext())) {
            SettingsStore.showBatteryAlert(this, connection.getState().connectedModel);
        }
    }

    protected void saveLastTab() {
	DebugLog.info(TAG, "setLastTab");

	Context	    context = getApplicationContext();
	SharedPreferences
	    prefs = context.getSharedPreferences("file_current_tab",
						 Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = prefs.edit();

	editor.putInt("key_current_tab", tabHost.getCurrentTab());
	// commit writes to storage before returning, so the tab is saved even if the process ends soon
	// after.
	editor.commit();
    }

    protected int loadLastTab() {
	DebugLog.info(TAG, "loadLastTab");

	Context	    context = getApplicationContext();
	SharedPreferences
	    prefs = context.getSharedPreferences("file_current_tab",
						 Context.MODE_PRIVATE);

	// Falls back to tab 0 when no tab was ever saved.
	return prefs.getInt("key_current_tab", 0);
    }

    protected int getCurrentTab() {
	return tabHost.getCurrentTab();
    }

    public void clearSearchResult() {
	searchResultId = -1;
	// Resets to tab 0 with id -1, so getSearchResultId returns -1 for every tab.
	searchTab = 0;
	searchTitle = null;
    }

    protected DtaController getConnection() {
	return connection;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 120 || resultCode != RESULT_OK || data == null) {
            return;
        }

	DebugLog.info(TAG, "onActivityResult");

	searchResultId = data.getLongExtra("search_result_id", -1); 
	searchTab = data.getIntExtra("search_result_tab", 0); 
	searchTitle = data.getStringExtra("search_result_titlebar"); 

	// Search result on the songs tab finishes the activity
	if (searchTab == 2) {
	    // finish() does not return; the result is already stored and the code below still runs.
	    finish();
	}

	// Only the fragment already on screen is told to open level 1 here; for any other tab only the
	// stored fields change and nothing switches the tab.
	if (tabHost.getCurrentTab() == searchTab) {
	    PlayerListFragment	
		fr = (PlayerListFragment) fragmentManager.findFragmentById(R.id.content);
	    fr.showLevel(1);
	}
    }

    /*
     * Implementation of OnClickListener
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.btn_music_list:
            startActivityForResult(new Intent(this, PlayerSearch.class), 120);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.info(TAG, "onCreate start");

        // Hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.musiclist_gb);

        // Search button
        searchButton = (ImageView) findViewById(R.id.btn_music_list);
        searchButton.setImageResource(R.drawable.btn_search);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        findViewById(R.id.img_rightmargin).setVisibility(View.VISIBLE);

	tabHost = (FragmentTabHost) findViewById(R.id.tabhost);

	fragmentManager = getSupportFragmentManager();
	
	// The tab host must be set up with the fragment manager and container before any addTab call.
	tabHost.setup(this, fragmentManager, R.id.content);

        // Tab title
        tabTitles[0] = getResources().getString(R.string.text_sound_playlist);
        tabTitles[1] = getResources().getString(R.string.text_artists);
        tabTitles[2] = getResources().getString(R.string.text_songs);
        tabTitles[3] = getResources().getString(R.string.text_albums);
        tabTitles[4] = getResources().getString(R.string.text_genres);

        // Tab icon IDs
        final int[] tabIds = {
	    R.drawable.ic_tab_playlists,
	    R.drawable.ic_tab_artists,
	    R.drawable.ic_tab_songs,
	    R.drawable.ic_tab_albums,
	    R.drawable.ic_tab_genres,
        };

        // Initialize tab
	for (int i = 0; i < 5; i++) {
	    TabSpecView view = new TabSpecView(this, tabTitles[i], tabIds[i], String.valueOf(i));
	    // Switches tab on touch-down rather than on release; returning true takes the gesture, and
	    // later events in it are left unhandled.
	    view.setOnTouchListener(new TabSpecView.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			
			if (action == MotionEvent.ACTION_DOWN) {
			    tabHost.setCurrentTabByTag(String.valueOf(
							   ((TabSpecView)v).getSource()));
			    return true;
			}
			return false;
		    }
		});
	    TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(i));
	    tabSpec.setIndicator(view);
	    tabHost.addTab(tabSpec, PlayerListFragment.class, null);
	}

	// Restored before the listener is set, so restoring the tab does not write it back to
	// preferences.
	tabHost.setCurrentTab(loadLastTab());
	tabHost.setOnTabChangedListener(this);

        // Instance Connection
        connection = new DtaController(getApplicationContext());
        connection.setBatteryListener(this);

        // Instance Connector
        connector = new BluetoothConnector(this, connection);

        DebugLog.info(TAG, "onCreate end");
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.info(TAG, "onPause");

	// Clearing here means a search result survives only until the activity next leaves the
	// foreground.
	clearSearchResult();
        Playback.onActivityPause();

        // Start the disconnect timeout
        connector.scheduleTimeout();
    }

    @Override
    public void onResume() {
        DebugLog.info(TAG, "onResume");
        super.onResume();

        // Cancel the timeout and reconnect if needed
        connector.onResume();

	// Start service
	startService(new Intent(this, MusicService.class));

	// Bind the music service
	bound = bindService(new Intent(this, MusicService.class),
			    serviceConnection, 0);
	if (!bound) {
	    DebugLog.error(TAG, "missed bindService");	    
	}
    }

    @Override
    public void onStop() {
	super.onStop();
	DebugLog.info(TAG, "onStop");

	if (bound) {
	    unbindService(serviceConnection);
	    bound = false;
	}
    }

    @Override
    public void onTabChanged(String tag) {
	DebugLog.info(TAG, "onTabChanged() tabId = " + tag);

	saveLastTab();
    }
}
