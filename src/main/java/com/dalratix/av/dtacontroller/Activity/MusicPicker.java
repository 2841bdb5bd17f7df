/*
 * Lets the user pick a song from the device's audio library. onCreate puts an empty
 * SongCursorAdapter on the list and starts loader 0; onCreateLoader then queries MediaStore, and
 * onLoadFinished hands the cursor to the adapter and switches between the list and the no-music
 * text. A tap only records the chosen position, and the OK and cancel listeners are attached in
 * onResume. A DtaController and BluetoothConnector keep the device link, receiving resume, pause
 * and activity results, and onUpdate restarts the app on a live connection in the cases it allows.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.dalratix.av.dtacontroller.R;
import alarm.list.SongCursorAdapter;
import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.device.connection.BatteryListener;
import app.rate.RateLimiter;
import app.rate.SettingsStore;
import app.support.AppInfo;

/**
 * 曲選択画面の Activityクラス
 */
public class MusicPicker extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, View.OnClickListener , RefreshListener,BatteryListener {

    /* UI部品 */
    SongCursorAdapter adapter;
    private ListView listView; 	/* 楽曲リスト */
    private LinearLayout progressLayout; /* プログレス表示 */
    private TextView emptyText; 	/* 楽曲未存在表示 */

    private Button cancelButton;
    private Button okButton;
    private TextView titleText;		// 「曲」

    private DtaController deviceManager;	/* 機器制御クラス */
    private BluetoothConnector activityHelper;	/* BluetoothConnect管理クラス */


    /**
     * 接続表示更新通知.
     * 非デモモードの場合、呼び出し元の画面へ戻る
     */
    @Override
    public void onUpdate() {	// 機器側との情報交換完了後のコールバック

        // In live mode with a wireless model, the app returns to the home screen only if a demo
        // mode was stored, and it resets that mode to 0 first. Other models always return.
        if (!deviceManager.isDemoMode()) {	/* 非デモモードの場合 */
            if (SettingsStore.isWirelessModel(deviceManager.getState().connectedModel)) { // ワイヤレスモデルの場合
                if (SettingsStore.getDemoMode(this) == 0) {
                    return;
                }
                // Cleared before the restart, so a later update for a wireless model hits the
                // early return above.
                SettingsStore.setDemoMode( this, 0 );
            }

            AppInfo.restartApp(this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // New listener objects are created and attached on every resume, replacing those from the
        // previous one.
        cancelButton.setOnClickListener( new PickerCancelListener(this) );
        okButton.setOnClickListener( new PickerConfirmListener(this) );
        activityHelper.onResume();
    }



    /*
     * 楽曲一覧を取得するローダーを生成する
     */

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The progress view stays visible until onLoadFinished receives the query result.
        progressLayout.setVisibility(View.VISIBLE);
        // _ID is included because a CursorAdapter needs an _id column. Rows come from external
        // storage, unfiltered, sorted by title ascending.
        String[] projection = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DURATION };

        CursorLoader cursorLoader = new CursorLoader(this,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, "title ASC");
        return cursorLoader;
    }
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        progressLayout.setVisibility(View.GONE);
        // A null or empty cursor shows the no-music text. The cursor is swapped in either way, so
        // the adapter does not keep an older result.
        if (data == null || data.getCount() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        adapter.swapCursor(data);
    }
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here stops the adapter from reading a cursor the loader is about to
        // close.
        adapter.swapCursor(null);
    }

    /**
     * 各画面からの戻り時にコールされる処理.
     * 結果をBluetoothConnectorへ渡す
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode,Intent data ){
        super.onActivityResult( requestCode,resultCode,data );
        activityHelper.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        if (!clickGuard.tryAcquire()) {
            return;
        }

    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // タイトルバー非表示
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );

        // コンテントビュー設定
        setContentView( R.layout.music_picker );

        /* ウインドウタイトル変更 */
        titleText=(TextView)findViewById( R.id.txt_title );
        titleText.setText(getString(R.string.text_song));

        cancelButton=(Button)findViewById( R.id.button_cancel);
        okButton=(Button)findViewById( R.id.button_ok );
        cancelButton.setText(getString(R.string.text_cancel));
        okButton.setText(getString(R.string.text_ok));

        emptyText = (TextView) findViewById(R.id.textView_nomusic);
        progressLayout = (LinearLayout) findViewById(R.id.layout_progress);

        // The adapter starts without a cursor and gets one in onLoadFinished.
        adapter = new SongCursorAdapter(this, null, true);

        listView =(ListView)findViewById( R.id.listView1 );

        listView.setOnItemClickListener( this );
        listView.setSelector(R.drawable.btn_cell_center_flat);

        listView.setAdapter( adapter );

        // Id 0 matches the loader destroyed in onDestroy, and this activity receives the
        // callbacks.
        LoaderManager.getInstance(this).initLoader(0, null, this);

        deviceManager=new DtaController(getApplicationContext());
        deviceManager.setBatteryListener( this );	// バッテリー残量表示通知コールバック

        activityHelper=new BluetoothConnector( this,deviceManager );
        activityHelper.setListener( this );

    }


    @Override
    protected void onDestroy() {
        LoaderManager.getInstance(this).destroyLoader(0);
        super.onDestroy();
    }


    /**
     * 項目選択時の処理
     * 選択位置をアダプターに設定する
     */
    @Override
    public void onItemClick( AdapterView parent,View v,int position,long id ) {

        // Only stores the position in the adapter; the screen stays open.
        adapter.setSelectedPosition( position );

    }

    /**
     * 画面操作時の処理　：戻るボタン
     * 選択画面を閉じる
     */
    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) {
        // Back ends the screen with RESULT_CANCELED and no data, and the key is consumed.
        if( keyCode== KeyEvent.KEYCODE_BACK ) {
            setResult( RESULT_CANCELED );
            finish();
            return true;
        }

        return super.onKeyUp( keyCode,event );
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with activityHelper.onResume in onResume.
        activityHelper.scheduleTimeout();
    }

    @Override
    public void onBatteryChanged() {
        // This screen has no battery icon, so only the low-battery alert is handled: not charging,
        // level 1 and the alert setting on.
        if (!deviceManager.getState().charging && deviceManager.getState().batteryLevel==1){
            if (SettingsStore.isBatteryAlertEnabled( getApplicationContext() )) {
                SettingsStore.showBatteryAlert(MusicPicker.this,deviceManager.getState().connectedModel);
            }
        }
    }

    /**
     * Checked at the start of onClick, which returns when it does not admit the click.
     */
    private RateLimiter clickGuard =new RateLimiter();
}
