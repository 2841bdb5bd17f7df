/*
 * Runs the home screen. onCreate builds a DtaController and a BluetoothConnector, and the
 * connector reports each finished device exchange through onUpdate, which redraws the labels,
 * icons, model name and battery state via refreshStatus. Two things decide the button layout
 * chosen by applyModeLayout and the screen each button opens in onClick: whether the device is
 * live or in demo mode, and whether the model counts as wireless. Lifecycle calls are passed to
 * the connector: onResume, scheduleTimeout on pause, and activity results. The background
 * animation and clock follow window focus and pause, and while the opening layout shows, the back
 * key and both connect menu items are blocked.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.view.ClockView;
import com.dalratix.av.dtacontroller.view.ConnectionStatusView;
import com.dalratix.av.dtacontroller.view.MoveBackgroundView;
import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.device.connection.BatteryListener;
import app.rate.RateLimiter;
import app.rate.SettingsStore;
import app.support.AppInfo;

/**
 * "Home"画面 Activiyクラス
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Main  extends  Activity implements View.OnClickListener,RefreshListener,BatteryListener {

    /* UI部品 */
    private TextView deviceText;	/* デバイス名 */
    private ClockView clockView; 	/* アナログ時計 */
    private ImageView clockButton;	/* アラーム設定/スマートタイマー設定ボタン */
    private TextView clockLabel;	/* アラーム設定/スマートタイマーラベル */
    private ImageView remoconButton;	/* リモコンボタン */
    private TextView remoconLabel;	/* リモコンラベル */
    private ImageView settingButton;	/* 設定ボタン */
    private TextView settingLabel;	/* 設定ラベル */
    private ImageView batteryImage; 	/* バッテリ残量アイコン */
    private ConnectionStatusView speakerStatus;	/* 接続状態表示 */

    public FrameLayout openingLayout;    /* 初期画面 */
    private MoveBackgroundView backgroundView;	/* アニメーション背景 */

    private DtaController deviceManager;	/* 機器制御クラス */
    private BluetoothConnector activityHelper;	/* BluetoothConnect管理クラス */

    /**
     * Starts true and is set false in onPause. While it is still true, gaining window focus starts
     * the animation and clock. Once it is false, onResume restarts them instead.
     */
    private boolean isActive=true;	/* アクティブフラグ */

    /**
     * Gate checked first in onClick. A click it does not admit is dropped before any screen is
     * chosen.
     */
    private RateLimiter clickGuard =new RateLimiter();
    ServiceConnection serviceConnection = new MainServiceConnection(this);

    /**
     * ボタン押下時の処理.
     * ボタン押下でメイン画面から各画面へ遷移する。
     */
    @Override
    public void onClick(View v) {
        if (!clickGuard.tryAcquire()) {
            return;
        }
        Intent intent=null;

        // 選択された機能によって遷移先を変更
        switch( v.getId() ){
            // Live mode picks the screen from the model the device reported. Demo modes 1 and 2
            // fix the screen. Any other demo value falls back to the model stored as last
            // connected, so a wireless model opens EditAlarmB700 and any other model opens Alarm.
            case R.id.btn_clock:    // アラーム設定/スマートタイマー
                if( !deviceManager.isDemoMode() ) {    // デモモードではない場合
                    if( SettingsStore.isWirelessModel(deviceManager.getState().connectedModel) ){   // 選択された機器がワイヤレスモデルの場合
                        intent= new Intent( this, EditAlarmB700.class );	// スマートタイマー画面へ遷移
                    } else{
                        intent= new Intent( this, Alarm.class );		// アラーム画面へ遷移
                    }
                } else{    // デモモードの場合
                    // 選択されたモードによって遷移先を変更する
                    int demoMode=SettingsStore.getDemoMode( getApplicationContext() );
                    if( demoMode == 1 ){       // インテリアラームの場合
                        intent= new Intent( this, Alarm.class );        // アラーム画面へ遷移
                    } else if( demoMode == 2 ){    // スマートタイマーの場合
                        intent= new Intent( this, EditAlarmB700.class );    // スマートタイマー画面へ遷移
                    } else{
                        int currentModel=SettingsStore.getConnectedModel(getApplicationContext());
                        if( SettingsStore.isWirelessModel(currentModel) ){   // 接続していたモデルがワイヤレスモデルの場合
                            intent= new Intent( this, EditAlarmB700.class );	// スマートタイマー画面へ遷移
                        } else{
                            intent= new Intent( this, Alarm.class );		// アラーム画面へ遷移
                        }
                    }
                }
                break;
            // Same three-way choice as the clock button, mapped to RemoteForB700Slide for wireless
            // models and demo mode 2, and to Music otherwise.
            case R.id.btn_remocon:    // リモコン
                if( !deviceManager.isDemoMode() ) {    // デモモードではない場合
                    if( SettingsStore.isWirelessModel(deviceManager.getState().connectedModel) ){   // 接続されたモデルがワイヤレスモデルの場合
                        intent= new Intent( this, RemoteForB700Slide.class );	// リモコン画面へ遷移(ライト/プレイリストスライダー)
                    } else{
                        intent= new Intent( this, Music.class );		// リモコン画面へ遷移(音楽)
                    }
                } else{    // デモモードの場合
                    // 選択されたデモモードによって分岐
                    int demoMode=SettingsStore.getDemoMode( getApplicationContext() );
                    if( demoMode == 1 ){    // インテリアラームの場合
                        intent= new Intent( this, Music.class );     // リモコン画面へ遷移(音楽)
                    } else if( demoMode == 2 ){ // スマートタイマーの場合
                        intent= new Intent( this, RemoteForB700Slide.class );    // リモコン画面へ遷移(ライト/プレイリストスライダー)
                    } else{
                        int currentModel=SettingsStore.getConnectedModel(getApplicationContext());
                        if( SettingsStore.isWirelessModel(currentModel) ){   // 接続していたモデルがワイヤレスモデルの場合
                            intent= new Intent( this, RemoteForB700Slide.class );	// リモコン画面へ遷移(ライト/プレイリストスライダー)
                        } else{
                            intent= new Intent( this, Music.class );		// リモコン画面へ遷移(音楽)
                        }
                    }
                }
                break;
            case R.id.btn_setting:	// 設定
                intent= new Intent( this, Setting.class );		// 設定画面へ遷移
                break;
            // Any other view, including the opening layout that also uses this listener, returns
            // here, so startActivity is only reached with an intent set by one of the cases above.
            default:
                return;
        }

        this.startActivity( intent );
    }


    @Override
    public void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );

        // 既存タスクが前面に移動されて起動した場合は終了する
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // A launch that only brings the existing task forward finishes before any view or
            // controller is created. Android then goes straight to onDestroy, where the null check
            // on deviceManager covers this case.
            this.finish();
            return;
        }

        // タイトルバー非表示
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The no-title request above has to come before this call, because Android rejects window
        // features once content is set.
        setContentView( R.layout.main );
        openingLayout=(FrameLayout)findViewById(R.id.layout_main_opening);

        // The opening layout starts visible and takes clicks itself. Its id falls to onClick's
        // default branch, so tapping it opens nothing.
        openingLayout.setVisibility(View.VISIBLE);
        openingLayout.setOnClickListener(this);


        String version;
        // If the package's version name cannot be found, the exception is swallowed and the
        // version text keeps whatever the layout gave it.
        try {
            version= AppInfo.getVersionName(this);
            TextView verinfo = (TextView) this.findViewById(R.id.version);
            verinfo.setText("Version " + version);
        }
        catch (PackageManager.NameNotFoundException e){

        }

        deviceText=(TextView)findViewById( R.id.text_device );		//接続デバイス名

        backgroundView = (MoveBackgroundView) findViewById(R.id.moveBackgroundView); /* アニメーション背景 */
        clockView = (ClockView) findViewById(R.id.clockView);		/* アナログクロック */


        // ボタン/ラベルの初期化
        clockButton=(ImageView)findViewById( R.id.btn_clock );
        clockButton.setOnClickListener( this );
        clockLabel=(TextView)this.findViewById( R.id.text_clock );
        clockLabel.setVisibility( View.VISIBLE );
        remoconButton=(ImageView)findViewById( R.id.btn_remocon );
        remoconButton.setOnClickListener( this );
        remoconLabel=(TextView)this.findViewById( R.id.text_remocon );
        remoconLabel.setVisibility( View.VISIBLE );
        settingButton=(ImageView)findViewById( R.id.btn_setting );
        settingButton.setOnClickListener( this );
        settingLabel=(TextView)this.findViewById( R.id.text_setting );
        settingLabel.setVisibility( View.VISIBLE );

        speakerStatus=(ConnectionStatusView)findViewById( R.id.img_main_speaker );
        // Only the initial state is set here; the connected flag is set on every refreshStatus.
        speakerStatus.setState( 1 );

        batteryImage=(ImageView)findViewById( R.id.img_battery );	// バッテリー残量(LSX-70用)

        // The controller is built on the application context and shared with the connector below.
        // The connector gets this activity as its listener, so its updates arrive in onUpdate.
        deviceManager=new DtaController(getApplicationContext());
        deviceManager.setBatteryListener( this );	// バッテリー残量表示通知コールバック

        activityHelper=new BluetoothConnector( this,deviceManager );
        activityHelper.setListener( this );

        /**
         *  WRITE_EXTERNAL_STORAGE のパーミッションの要求を行う。
          */
        int permissionCheck= androidx.core.content.ContextCompat.checkSelfPermission( this , Manifest.permission.WRITE_EXTERNAL_STORAGE );

        // Storage write access is requested with code 2 only when it is not granted and no
        // rationale is due. When a rationale is due, nothing is asked.
        if( permissionCheck!=PackageManager.PERMISSION_GRANTED &&
                !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (this instanceof androidx.core.app.ActivityCompat.RequestPermissionsRequestCodeValidator) {
                ((androidx.core.app.ActivityCompat.RequestPermissionsRequestCodeValidator) this).validateRequestPermissionsRequestCode(2);
            }
            requestPermissions(permissions, 2);
        }

    }


    /**
     *	オプションメニュー選択時の処理
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ){
        // Connect opens DeviceList with request code 1, and its result comes back through
        // onActivityResult to the BluetoothConnector. Disconnect calls disconnect(true), while
        // onDestroy calls disconnect(false).
        switch(item.getItemId()){
            case R.id.optionmenu_connect:	// AV機器接続
                Intent intent= new Intent( this, DeviceList.class );	//デバイス一覧画面へ遷移
                this.startActivityForResult( intent, 1 );
                return true;

            case R.id.optionmenu_disconnect:	// AV機器接続解除
                deviceManager.disconnect(true);	//デバイスを切断する
                return  true;

            default:
                return false;
        }
    }


    /**
     *	メイン画面で表示する設定情報の更新.
     *  メイン画面の表示状態を更新
     *  接続している機器の状態が変わった場合にメイン画面の表示更新を行う。
     */
    private void refreshStatus() {

        // The battery icon is hidden first, so only the two LSX-70 branches below show it and
        // every other case leaves it gone.
        batteryImage.setVisibility(View.GONE);

        // In demo mode the status view always shows not connected. Demo mode 1 forces the normal
        // layout and demo mode 2 the wireless layout, both labelled with the selected demo model.
        // Any other value picks the layout from the stored last-connected model and shows that
        // model's plain name.
        if( deviceManager.isDemoMode() ){	/* デモモードの場合 */

            int demoMode= SettingsStore.getDemoMode( getApplicationContext() );
            speakerStatus.setConnected( false );
            if( demoMode == 1 ){	/* インテリアラームデモモード */
                int model= SettingsStore.getSelectedDemoModel( getApplicationContext() );
                applyModeLayout( 1 );

                deviceText.setText(getString(R.string.text_demo,SettingsStore.getModelName(model)));

            } else if( demoMode == 2 ){	/* スマートタイマーデモモード */
                int model= SettingsStore.getSelectedDemoModel( getApplicationContext() );
                applyModeLayout( 2 );

                // The icon is made visible here without updateBattery. onResume calls
                // updateBattery right after refreshStatus, which sets its image.
                if (SettingsStore.isLsx70Model(model)) {
                    batteryImage.setVisibility(View.VISIBLE);
                }


                deviceText.setText(getString(R.string.text_demo,SettingsStore.getModelName(model)));

            } else{	/* デモモード未選択 */
                int model= SettingsStore.getConnectedModel( getApplicationContext() );	/* 接続デバイス */

                if (SettingsStore.isWirelessModel(model)) {
                    /* ワイヤレスモデルの場合 */
                    applyModeLayout( 2 );
                } else {
                    /* それ以外の場合 */
                    applyModeLayout( 1 );
                }
                deviceText.setText(SettingsStore.getModelName(model));

            }

        } else{	/* 非デモモードの場合 */

            // In live mode the layout follows the connected model and the label is the model label
            // from the device state. For an LSX-70 model the battery image is also refreshed at
            // once.
            speakerStatus.setConnected( true );

            if(SettingsStore.isWirelessModel(deviceManager.getState().connectedModel)) {
                /* ワイヤレスモデルの場合 */
                applyModeLayout( 2 );

            } else {
                /* それ以外の場合 */
                applyModeLayout( 1 );
            }


            deviceText.setText(deviceManager.getState().modelLabel);

            if(SettingsStore.isLsx70Model(deviceManager.getState().connectedModel)){
                batteryImage.setVisibility(View.VISIBLE);
                updateBattery();

            }

        }

        // Redraws the status view so the connected flag set above takes effect.
        speakerStatus.invalidate();
    }


    /**
     * 接続モデルの種類によって各アイコンのグラフィックを変更する.
     * @param mode	(1=通常モデル/2=ワイヤレスモデル)
     */
    private void applyModeLayout( int mode ) {
        // Only 1 selects the normal layout. Any other value, which is 2 from refreshStatus, gets
        // the wireless icons and the combined light/music label.
        if( mode==1 ){

            /* 通常モデル */
            clockLabel.setText(getString(R.string.text_intellialarm));
            remoconLabel.setText(getString(R.string.text_music));
            settingLabel.setText(getString(R.string.text_setup));
            clockButton.setImageResource(R.drawable.btn_main_clock);
            remoconButton.setImageResource( R.drawable.btn_main_remocon );
            settingButton.setImageResource( R.drawable.btn_main_setting );

        } else{
            /* ワイヤレスモデル */
            clockLabel.setText(getString(R.string.text_smarttimer));
            remoconLabel.setText(getString(R.string.text_light) + "/" + getString(R.string.text_music));
            settingLabel.setText(getString(R.string.text_setup));

            clockButton.setImageResource(R.drawable.btn_main_timer);
            remoconButton.setImageResource( R.drawable.btn_main_music_light );
            settingButton.setImageResource( R.drawable.btn_main_lsx_setting );
        }
    }

    /**
     * バッテリ残量表示処理.
     * 表示するバッテリのイメージを機器の充電状態とバッテリ残量に基づいて変更する。
     */
    private void updateBattery() {

        // In demo mode the charging flag is ignored and the level alone picks the icon. Levels are
        // grouped as 1, 2-4, 5-7 and 8-10, so level 6 shows the half icon. A value outside 1 to 10
        // leaves the current image in place.
        if( deviceManager.isDemoMode() || !deviceManager.getState().charging ){
            switch( deviceManager.getState().batteryLevel ){
                case 1:
                    batteryImage.setImageResource( R.drawable.ic_battery_empty );
                    break;
                case 2:
                case 3:
                case 4:
                    batteryImage.setImageResource( R.drawable.ic_battery_less );
                    break;
                case 5:
                case 6:
                case 7:
                    batteryImage.setImageResource( R.drawable.ic_battery_half );
                    break;
                case 8:
                case 9:
                case 10:
                    batteryImage.setImageResource( R.drawable.ic_battery_full );
                    break;
                default:
            }
        } else{
            batteryImage.setImageResource( R.drawable.ic_battery_charging );
        }
    }


    /**
     *	接続表示更新通知.
     */
    @Override
    public void onUpdate() {	// 機器側との情報交換完了後のコールバック
        // Runs on each completed exchange, so the whole home screen is rebuilt from the current
        // device state.
        refreshStatus();
    }


    /**
     * 各画面からの戻り時にコールされる処理.
     * 結果をBluetoothConnectorへ渡す
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        // Every result, including DeviceList's under request code 1, goes to the connector without
        // calling super.
        activityHelper.onActivityResult(requestCode,resultCode,data);
    }

    /**
     *	メニュー作成時の処理
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }


    /**
     * アクティビティ終了時の処理.
     * 機器を切断する
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Null only when onCreate finished early for a task brought to the front.
        if( deviceManager!=null ) {
            deviceManager.disconnect(false);	/* 機器切断 */
        }

        findViewById(android.R.id.content);
    }


    /**
     * キーボード操作時の処理
     */
    @Override
    public boolean onKeyUp(int keyCode,KeyEvent event ){
        // While the opening layout is visible, back is consumed and nothing happens. Otherwise the
        // stored editing-timer and smart-timer local flags for the connected device address are
        // cleared before the default back handling runs.
        if( keyCode==KeyEvent.KEYCODE_BACK ){	/* BACKボタン押下時 */
            if( openingLayout.getVisibility()==View.VISIBLE ){   // オープニング画面が表示されている場合
                return true;        // 何もしない
            }

            SettingsStore.setEditingTimer(this, deviceManager.getState().connectedAddress, false);
            SettingsStore.setSmartTimerLocalStatus(this, deviceManager.getState().connectedAddress, false );
        }
        return super.onKeyUp( keyCode,event );
    }


    /**
     *	アクティビティ切り替わり時の処理.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with activityHelper.onResume in onResume. Clearing isActive afterwards makes the
        // next resume restart the animation and clock.
        activityHelper.scheduleTimeout();

        isActive = false;
        backgroundView.stop();
        clockView.stopUpdates();

    }


    /**
     * メニュー表示前の処理.
     */
    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {

        // Both items stay disabled while the opening layout shows. Otherwise exactly one is
        // enabled, depending on whether Bluetooth is connected.
        if (openingLayout.getVisibility()==View.VISIBLE) {
            menu.findItem(R.id.optionmenu_connect).setEnabled( false );
            menu.findItem(R.id.optionmenu_disconnect).setEnabled( false );
        } else {
            if (deviceManager.isBluetoothConnected()) {
                /* 接続中の場合 */
                menu.findItem(R.id.optionmenu_connect).setEnabled( false );
                menu.findItem(R.id.optionmenu_disconnect).setEnabled( true );
            } else {
                menu.findItem(R.id.optionmenu_connect).setEnabled( true );
                menu.findItem(R.id.optionmenu_disconnect).setEnabled( false );
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }



    /**
     * アクティビティ復帰時の処理.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // When the system restores saved state, the opening layout is hidden so a recreated screen
        // shows the home buttons directly.
        super.onRestoreInstanceState(state);

        // オープニング画面を非表示にする
        openingLayout.setVisibility(View.GONE);

    }

    /**
     * アクティビティ復帰時の処理.
     */
    @Override
    public void onResume(){
        super.onResume();

        // The animation and clock are restarted here only after a pause. On first start they begin
        // in onWindowFocusChanged.
        if (!isActive) {
            backgroundView.start();
            clockView.startUpdates();
        }


        // The connector resumes before the screen is refreshed. updateBattery runs after
        // refreshStatus so that a demo-mode battery icon made visible there also gets its image.
        activityHelper.onResume();
        refreshStatus();
        updateBattery();

    }


    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
    }




    /**
     * アクティビティにフォーカスが当たった際の処理.
     * */
    @Override
    public void onWindowFocusChanged( boolean hasFocus ){
        super.onWindowFocusChanged( hasFocus );

        // Focus starts the animation and clock only while isActive is still true, which means
        // before the first pause.
        if( hasFocus && isActive ){
            backgroundView.start();
            clockView.startUpdates();
        }
    }


    /**
     * バッテリ状態通知時の処理.
     * 残量表示を更新し、充電されておらず残量が最低の場合は警告を表示する
     */
    @Override
    public void onBatteryChanged() {
        // The icon is updated even when refreshStatus has hidden it. The alert appears only when
        // the device is not charging, the level is exactly 1 and the alert setting is on.
        updateBattery();

        if (!deviceManager.getState().charging && deviceManager.getState().batteryLevel==1){
            if (SettingsStore.isBatteryAlertEnabled( getApplicationContext() )) {
                SettingsStore.showBatteryAlert(Main.this,deviceManager.getState().connectedModel);

            }
        }

    }
}
