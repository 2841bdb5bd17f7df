/*
 * Searches the device's media by free text in three categories at once and hands the tapped result
 * back to the calling activity. Each edit to the search field restarts three CursorLoaders (ids 1
 * artist, 2 title, 3 album). Each loader's rows become SearchResultItems, stored per id in
 * resultsByTab. The shown list is rebuilt only once all three ids have reported. A tapped title is
 * also queued and played through the bound IMusicService before the activity finishes. A
 * DtaController battery callback can raise a low-battery alert while the screen is open.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.player.SearchQueries;
import com.dalratix.av.dtacontroller.player.service.IMusicService;
import com.dalratix.av.dtacontroller.player.service.MusicService;
import com.dalratix.av.dtacontroller.util.Logger;

import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.BatteryListener;
import app.rate.SettingsStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PlayerSearch extends FragmentActivity implements LoaderManager.LoaderCallbacks, TextWatcher,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener, BatteryListener {
	/**
	 * Last non-empty trimmed query that started the loaders, so edits that only add or remove
	 * surrounding spaces do not restart them; set to the empty string when the field is cleared.
	 */
	private String searchQuery;
	// search text escaped for use in a LIKE pattern with ESCAPE '\'
	private String escapedQuery;
	
	/**
	 * Adapter and ListView share the results list, so results is changed in place and then
	 * notifyDataSetChanged is called, never replaced.
	 */
	private ArrayAdapter adapter;
	private List results;
	/**
	 * Loader id to that loader's item list; its size counts how many of the three loaders have
	 * reported since the last query change.
	 */
	private SparseArray resultsByTab;
	
	private ListView resultListView;
	private TextView emptyView;
	private EditText searchField;
	private ProgressBar progressBar;

	/**
	 * Left null until the service connection supplies it; onItemClick checks for null before using
	 * it.
	 */
	IMusicService service;
	/**
	 * Records whether bindService succeeded, so onStop unbinds only a connection that exists.
	 */
	private boolean bound = false;
	private ServiceConnection serviceConnection = new PlayerServiceConnection(this);
	
	private DtaController statusHolder;
	private BluetoothConnector connector;

	public PlayerSearch() {
		resultsByTab = new SparseArray();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Logger.debug("PlayerSearch", "onCreateLoader id = " + id);
		// Stays visible until all three loaders report, or until clearing the field or onPause
		// hides it.
		progressBar.setVisibility(View.VISIBLE);

		Uri contentUri = SearchQueries.uris.get(id);
		String[] projection = SearchQueries.projections.get(id);
		String sortOrder = SearchQueries.sortOrders.get(id);
		String selectionQuery = null;
		String[] selectionArgs = { "%" + escapedQuery + "%" };

		switch (id) {
		case 1:
			selectionQuery = "artist LIKE ? ESCAPE '\\'";
			break;
		case 2:
			selectionQuery = "title LIKE ? ESCAPE '\\'";
			break;
		case 3:
			selectionQuery = "album LIKE ? ESCAPE '\\'";
			break;
		default:
			Logger.error("PlayerSearch", "Incorrect id");
			// Any id other than 1, 2 or 3 gets no loader.
			return null;
		}
		return new CursorLoader(this, contentUri, projection, selectionQuery, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The callbacks are raw-typed, so the data arrives as Object and is cast to the Cursor
		// that CursorLoader delivers.
		onCursorLoaded(loader, (Cursor) data);
	}
	
	@Override
	public void onLoaderReset(Loader loader) {}
	
	@Override
	public void afterTextChanged(Editable s) {
		if (s != null) {
			String query = s.toString().trim();

			if (query != null && query.length() > 0) {
				if (searchQuery == null || !searchQuery.equals(query)) {
					searchQuery = query;
					// Old per-tab results are dropped so the size-3 check below waits for three
					// results for the new query.
					resultsByTab.clear();

					// Backslash is escaped first; otherwise the backslashes added before % and _
					// would themselves be doubled. Example: a_b\c becomes a\_b\\c.
					escapedQuery = query
					.replace("\\", "\\\\")
					.replace("%", "\\%")
					.replace("_", "\\_");
					
					// restartLoader drops any load still running for that id and calls
					// onCreateLoader again, which reads the new escapedQuery.
					LoaderManager.getInstance(this).restartLoader(1, null, this);
					LoaderManager.getInstance(this).restartLoader(2, null, this);
					LoaderManager.getInstance(this).restartLoader(3, null, this);
					
				}
			} else if (searchQuery!=null && searchQuery.length()>0) {
				searchQuery = query;
				results.clear();
				adapter.notifyDataSetChanged();
				LoaderManager.getInstance(this).destroyLoader(1);
				LoaderManager.getInstance(this).destroyLoader(2);
				LoaderManager.getInstance(this).destroyLoader(3);
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	/**
	 * Turns one loader's rows into items for its tab. The first row is marked listTop with
	 * textCount set to the tab's row count; later rows get false and 0. Example: three artist rows
	 * give counts 3, 0, 0. Argument order differs per tab. Tab 1 passes artist twice. Tab 2 passes
	 * title, artist, album. Tab 3 passes album, artist, album, then the album_art value read into
	 * titleName.
	 */
	public void onCursorLoaded(Loader loader, Cursor cursor) {
		int id = loader.getId();
		Logger.debug("PlayerSearch", "onLoadFinished id = " + id);

		List tabResult = new ArrayList();
		String artistName, titleName, albumName, albumId;
		boolean listTop;
		int textCount;

		switch (id) {
		case 1:
			// An empty cursor still stores an empty list below, so that tab counts as finished.
			if(cursor.getCount()>0) {
				cursor.moveToFirst();
				artistName = cursor.getString(cursor.getColumnIndex("artist"));
				albumId = cursor.getString(cursor.getColumnIndex("artist"));
				titleName = null;
				albumName = null;
				listTop = true;
				textCount = cursor.getCount();
				tabResult.add(new SearchResultItem(this, artistName, albumId, titleName, albumName, id, cursor.getLong(cursor.getColumnIndex("_id")), listTop, textCount));
				while(cursor.moveToNext()){
					artistName = cursor.getString(cursor.getColumnIndex("artist"));
					albumId = cursor.getString(cursor.getColumnIndex("artist"));
					titleName = null;
					albumName = null;
					listTop = false;
					textCount = 0;
					tabResult.add(new SearchResultItem(this, artistName, albumId, titleName, albumName, id, cursor.getLong(cursor.getColumnIndex("_id")), listTop, textCount));
				}
			}
			break;
		case 2:
			if(cursor.getCount()>0) {
				cursor.moveToFirst();
				artistName = cursor.getString(cursor.getColumnIndex("artist"));
				albumId = cursor.getString(cursor.getColumnIndex("album"));
				titleName = cursor.getString(cursor.getColumnIndex("title"));
				albumName = null;
				listTop = true;
				textCount = cursor.getCount();
				tabResult.add(new SearchResultItem(this, titleName, artistName, albumId, albumName, id, cursor.getLong(cursor.getColumnIndex("_id")), listTop, textCount));
				while(cursor.moveToNext()){
					artistName = cursor.getString(cursor.getColumnIndex("artist"));
					albumId = cursor.getString(cursor.getColumnIndex("album"));
					titleName = cursor.getString(cursor.getColumnIndex("title"));
					albumName = null;
					listTop = false;
					textCount = 0;
					tabResult.add(new SearchResultItem(this, titleName, artistName, albumId, albumName, id, cursor.getLong(cursor.getColumnIndex("_id")), listTop, textCount));
				}
			}
			break;
		case 3:
			if(cursor.getCount()>0) {
				cursor.moveToFirst();
				artistName = cursor.getString(cursor.getColumnIndex("artist"));
				albumId = cursor.getString(cursor.getColumnIndex("album"));
				titleName = cursor.getString(cursor.getColumnIndex("album_art"));

				albumName = cursor.getString(cursor.getColumnIndex("album"));
				listTop = true;
				textCount = cursor.getCount();
				tabResult.add(new SearchResultItem(this, albumName, artistName, albumId, titleName, id, cursor.getLong(cursor.getColumnIndex("_id")), listTop, textCount));
				while(cursor.moveToNext()){
					artistName = cursor.getString(cursor.getColumnIndex("artist"));
					albumId = cursor.getString(cursor.getColumnIndex("album"));
					titleName = cursor.getString(cursor.getColumnIndex("album_art"));

					albumName = cursor.getString(cursor.getColumnIndex("album"));
					listTop = false;
					textCount = 0;
					tabResult.add(new SearchResultItem(this, albumName, artistName, albumId, titleName, id, cursor.getLong(cursor.getColumnIndex("_id")), listTop, textCount));
				}
			}
			break;
		default:
			Logger.error("PlayerSearch", "Incorrect id");
			return;
		}

		resultsByTab.put(id, tabResult);

		// Merging in fixed order artist, title, album keeps the list layout independent of which
		// loader finished last.
		if (resultsByTab.size() == 3) { // all three searches have finished
			results.clear();
			results.addAll((Collection) resultsByTab.get(1));
			results.addAll((Collection) resultsByTab.get(2));
			results.addAll((Collection) resultsByTab.get(3));
			adapter.notifyDataSetChanged();
			// Scrolls back to the top, since the previous scroll position belongs to the old
			// results.
			resultListView.setSelection(0);
			if (results.size() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBatteryChanged() {
		// Alerts only when not charging, the reported level equals exactly 1, and the alert
		// setting is on.
		if(!statusHolder.getState().charging) {
			if (statusHolder.getState().batteryLevel == 1) {
				if(SettingsStore.isBatteryAlertEnabled(getApplicationContext())) {
					SettingsStore.showBatteryAlert(this, statusHolder.getState().connectedModel);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player_search);
		
		resultListView = (ListView) findViewById(R.id.listview_localsearch);
		results = new ArrayList();
		adapter = new ArrayAdapter(this, R.layout.device_name, results);
		resultListView.setAdapter(adapter);
		resultListView.setOnItemClickListener(this);
		resultListView.setOnItemLongClickListener(this);
		
		View titleView = findViewById(R.id.txt_title);
		titleView.setVisibility(View.GONE);
		
		emptyView = (TextView)findViewById(R.id.text_no_contents_localsearch);
		emptyView.setVisibility(View.GONE);
		
		View contentView = findViewById(R.id.layout_search_info);
		contentView.bringToFront();
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar_localsearch);
		progressBar.setVisibility(View.GONE);
		
		searchField = (EditText)findViewById(R.id.edit_search);
		searchField.setVisibility(View.VISIBLE);
		searchField.addTextChangedListener(this);
		searchField.setOnEditorActionListener(this);
		
		statusHolder = new DtaController(getApplicationContext());
		statusHolder.setBatteryListener(this);
		connector = new BluetoothConnector(this, statusHolder);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter can arrive as an IME Done action with no key event, or as a hardware key; only the
		// key-up is used, so one press hides the keyboard once.
		if ((event == null && actionId == EditorInfo.IME_ACTION_DONE) || 
				(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
			((InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							v.getWindowToken(), 0);
		}
		// Every editor action is reported as handled, so no default IME behaviour runs after this.
		return true;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long l) {
		SearchResultItem item = (SearchResultItem)parent.getItemAtPosition(position);
		int tab = item.getTab();
		long id = item.getId();
		List items = new ArrayList();
		Intent intent = new Intent();
		
		intent.putExtra("search_result_id", id);
		intent.putExtra("search_result_tab", tab);
		
		switch (tab) {
		case 1:
			intent.putExtra("search_result_titlebar", item.getArtistName());
			break;
		case 2:
			items.add(String.valueOf(id));
			if(service!=null) {
				try{
					service.setPlaylist(tab, 0, items);
					service.play(0);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			intent.putExtra("search_result_titlebar", item.getTitleName());
			break;
		case 3:
			intent.putExtra("search_result_titlebar", item.getAlbumName());
			break;
		}
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// The long press is reported as not handled.
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Loaders are destroyed so no results arrive while the activity is paused; a hidden
		// progress bar matches that.
		LoaderManager.getInstance(this).destroyLoader(1);
		LoaderManager.getInstance(this).destroyLoader(2);
		LoaderManager.getInstance(this).destroyLoader(3);
		progressBar.setVisibility(View.GONE);
		
		connector.scheduleTimeout();
	}

	@Override
	public void onResume() {
		super.onResume();
		connector.onResume();
		
		// The bind below passes flags 0, without BIND_AUTO_CREATE, so it only connects to a
		// running service; starting it first makes sure it exists and keeps it alive after
		// unbinding.
		startService(new Intent(this, MusicService.class));
		
		Intent intent = new Intent(this, MusicService.class);
		bound = bindService(intent, serviceConnection, 0);
		if (!bound) {
			Logger.error("PlayerSearch", "missed bindService");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	
}
