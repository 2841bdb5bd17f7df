/*
 * Hosts a five-page music browser (playlists, artists, songs, albums, genres) in a ViewPager, with
 * a row of tab views kept in step with the current page. Page index, tab-row child index and
 * fragment tab id all use the same 0–4 numbering, which setSelectedTab, makePlayQueue and the
 * search-result arrays depend on. Each resume starts and binds MusicService, restores the saved
 * page and posts a refresh of the current fragment; each stop unbinds and sets the stopped flag
 * that LoadTask reads through StopStatus. A search launched from the title-bar button returns
 * through onActivityResult, which records the result per tab and opens that tab at level 1.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import alarm.list.AlarmPagerAdapter;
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

import java.util.ArrayList;
import java.util.List;

public class MusicList extends FragmentActivity implements
	ViewPager.OnPageChangeListener,
	View.OnClickListener,
	BatteryListener,
	StopStatus {

    private static final String TAG = "MusicList";

    private DtaController connection;
    private BluetoothConnector connector;

    ViewPager viewPager;
    private LinearLayout tabLayout;
    TextView titleView;

    /** Service is bound flag */
    boolean bound = false;

    /** Search button instance */
    private ImageView searchButton = null;

    /** Handler for post execution */
    private Handler  handler = new Handler();

    private LoadTask loadTask;

    private boolean stopped = false;
    
    /** Tab titles */
    private String[] tabTitles = new String[5];
    
    /**
     * This field is never filled; onCreate uses a local array of the same name for the tab icons.
     */
    protected int[] tabIds = new int[5];

    /** Id for search */
    protected long[][] searchResults = {{-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1},
						{-1, -1, -1}, {-1, -1, -1}};

    /** Titles for search */
    protected String searchTitles[][] = new String[5][3];

    /**
     * The service is assigned to musicService by MusicServiceConnection; until then, makePlayQueue
     * sends nothing.
     */
    ServiceConnection serviceConnection = new MusicServiceConnection(this);
    IMusicService musicService;

    /**
     * Generate PlayQueue of Cursor
     * @param c Cursor
     * @param position Start of play position
     */
    final void makePlayQueue(Cursor c, int position) {

        DebugLog.info(TAG, "makePlayQueue");

        List<String> ids = new ArrayList<String>();
        String idKey = "";

        // moveToPosition only checks that the start row exists, then the loop reads every row from
        // the first. A 3-row cursor with position 1 yields all 3 ids and start index 1; position 5
        // on the same cursor yields no ids, so nothing is sent.
        if (c.moveToPosition(position) && c.moveToFirst()) {

            switch (viewPager.getCurrentItem()) {
            // Playlist member rows have their own _ID, so the playlists page must read the
            // AUDIO_ID column to get the track id; the other pages query audio rows directly,
            // where _ID is the track id.
            case 0:
		idKey = MediaStore.Audio.Playlists.Members.AUDIO_ID;
		break;

            case 1:
            case 2:
            case 3:
            case 4:
		idKey = MediaStore.MediaColumns._ID;
		break;

            default:
		break;
	    }

	    do {
		String id = String.valueOf(c.getLong(c.getColumnIndex(idKey)));
		ids.add(id);
		
	    } while (c.moveToNext());
        }

        // The queue stays unchanged while musicService is null. Failures from setPlaylist are
        // printed, not thrown.
        if (ids != null && ids.size() > 0 && musicService != null) {
	    try {
		// The current page index tells the service which list the ids came from, and position is
		// the index within ids to start from.
		musicService.setPlaylist(viewPager.getCurrentItem(), position, ids);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
        }

    }

    final void setSelectedTab(int id) {
	// Assumes the tab row holds exactly five children; an id outside 0–4 deselects every tab.
	int childCount = 5;

	for (int i = 0; i < childCount; i++) {
	    if (i == id) {
		tabLayout.getChildAt(i).setSelected(true);
	    } else {
		tabLayout.getChildAt(i).setSelected(false);
	    }
	}
    }

    final MusicListFragment currentFragment() {
	// The adapter must be a FragmentPagerAdapter holding MusicListFragment items, or these casts
	// throw.
	return (MusicListFragment) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
    }

    /*
     * Implementation of page change listener
     */
    @Override
    public void onPageSelected(int tabId) {
	// Keeps the tab-row highlight in step when the page changes by swiping, then stores the page
	// so onResume can restore it.
	setSelectedTab(tabId);	
	refreshUi();
	SettingsStore.saveCurrentTab(this, tabId);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    protected void startLoading(Cursor c, int position) {
	// The activity fills three constructor roles here, one of them the StopStatus that LoadTask
	// can poll; each call replaces the previous task reference.
	loadTask = new LoadTask(this, this, this, c, position);
	loadTask.execute();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean isStopped() {
	// Set at onStop and cleared at onResume.
	return stopped;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;

        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
		// Back on key-up first lets the current fragment step up one level; only if it declines
		// does default handling run, which may close the activity.
		MusicListFragment fr = currentFragment();
                ret = fr.goBack();
                if(ret) {
                    // A consumed back press changes the fragment's level, so the list is redrawn.
                    refreshUi();
                } else {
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
        // The battery alert shows only when the device is not charging, the battery level is 1
        // and alerts are enabled in settings.
        if (!connection.getState().charging && connection.getState().batteryLevel == 1
                && SettingsStore.isBatteryAlertEnabled(getApplicationContext())) {
            // The connected model is passed so the alert can name the device.
            SettingsStore.showBatteryAlert(this, connection.getState().connectedModel);
        }
    }

    protected DtaController getConnection() {
        return connection;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 120 || resultCode != RESULT_OK || data == null) {
            return;
        }
        long id = data.getLongExtra("search_result_id", -1); 
        int tabId = data.getIntExtra("search_result_tab", 0);
        String title = data.getStringExtra("search_result_titlebar");
	// Search result on the songs tab finishes the activity
	if (tabId == 2) {
	    // finish() does not return, so the result below is still stored and shown.
	    finish();
	}

	// Update search result
	searchResults[tabId][1] = id;
	searchTitles[tabId][1] = title;
	viewPager.setCurrentItem(tabId, false);
	// setCurrentItem without animation switches the page at once, so currentFragment already
	// returns the target tab's fragment.
	currentFragment().showLevel(1);
    }

    /*
     * Execute post-exec
     */
    protected void refreshUi() {
	// update UI
	handler.post(new Runnable() {
		@Override
		public void run() {
		    // The fragment is looked up when the runnable runs, not when it is posted, so a page
		    // change just before still refreshes the new page.
		    currentFragment().refresh();
		}
	    });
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
        setContentView(R.layout.musiclist);

        // Search button
        searchButton = (ImageView) findViewById(R.id.btn_music_list);
        searchButton.setImageResource(R.drawable.btn_search);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        findViewById(R.id.img_rightmargin).setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.txt_title);

        // Tab title
        tabTitles[0] = getResources().getString(R.string.text_sound_playlist);
        tabTitles[1] = getResources().getString(R.string.text_artists);
        tabTitles[2] = getResources().getString(R.string.text_songs);
        tabTitles[3] = getResources().getString(R.string.text_albums);
        tabTitles[4] = getResources().getString(R.string.text_genres);
	
	// Set initial title
	for (int i = 0; i < 5; i++) {
	    // All three levels of each tab start with the tab's own name as their title.
	    searchTitles[i][0] = tabTitles[i];
	    searchTitles[i][1] = tabTitles[i];
	    searchTitles[i][2] = tabTitles[i];
	}

        // Tab icon IDs
        final int[] tabIds = {
	    R.drawable.ic_tab_playlists,
	    R.drawable.ic_tab_artists,
	    R.drawable.ic_tab_songs,
	    R.drawable.ic_tab_albums,
	    R.drawable.ic_tab_genres,
        };

        // Modify tab fragment list
        List<MusicListFragment> fragments = new ArrayList<MusicListFragment>();
        fragments.clear();

        // Initialize tab
        tabLayout = (LinearLayout) findViewById(R.id.linear_tabs);
	for (int i = 0; i < 5; i++) {
	    // The last argument is the source id that the click handler reads back as the page index.
	    TabSpecView view = new TabSpecView(this, tabTitles[i], tabIds[i], String.valueOf(i));
	    view.setOnClickListener(new TabSpecView.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			// Tapping a tab scrolls the pager with animation; onPageSelected then updates the
			// highlight and saved page.
			viewPager.setCurrentItem(((TabSpecView)v).getSource(), true);
		    }
		});

	    LinearLayout.LayoutParams layoutParams
		= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    layoutParams.weight = 1.0f;
	    tabLayout.addView(view, i, layoutParams);

	    // Instance fragment
            MusicListFragment fragment = new MusicListFragment();

	    Bundle args = new Bundle();
	    // The fragment reads this id to know which of the five lists it shows.
	    args.putInt("key_fragment_tabid", i);
	    fragment.setArguments(args);
	    fragments.add(fragment);
        }

        // Instance Adapter
        AlarmPagerAdapter adapter = new AlarmPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager = (ViewPager)super.findViewById(R.id.pager_musiclist);
        viewPager.setAdapter(adapter);

        // Need to register OnPageChangeListener
        viewPager.setOnPageChangeListener(this);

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

        // onResume in turn cancels the timeout scheduled here.
        Playback.onActivityPause();

        // Start the disconnect timeout
        connector.scheduleTimeout();
    }

    @Override
    public void onResume() {
        DebugLog.info(TAG, "onResume");
        super.onResume();
        stopped = false;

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

	// The saved tab is set on both the pager and the tab row because a non-animated jump may not
	// reach onPageSelected.
	viewPager.setCurrentItem(SettingsStore.loadCurrentTab(this), false);
	setSelectedTab(SettingsStore.loadCurrentTab(this));
	refreshUi();
    }

    @Override
    public void onStop() {
	super.onStop();
	DebugLog.info(TAG, "onStop");

	// Only unbinds after a successful bind; unbinding a connection that was never bound throws.
	if (bound) {
	    unbindService(serviceConnection);
	    bound = false;
	}
	// LoadTask sees this flag until the next onResume clears it.
	stopped = true;
    }
}
