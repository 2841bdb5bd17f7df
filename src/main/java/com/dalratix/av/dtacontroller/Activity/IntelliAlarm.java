/*
 * Lets the user set a fade-in curve and a fade-in time for the alarm of the connected device. The
 * curve is one of five presets chosen with tab buttons. The time is set with a seek bar whose
 * progress runs opposite to the time, so the stored time equals 180 minus the progress. onResume
 * loads both values from SettingsStore for the connected address, selectPreset saves a curve as
 * soon as it is chosen, and onPause saves the time. A BluetoothConnector receives lifecycle and
 * activity-result calls and reports back through onUpdate.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.support.AppInfo;
import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.rate.RateLimiter;
import app.rate.SettingsStore;

import com.dalratix.av.dtacontroller.R;

// Intelli ALARM :: アラームを設定する画面
public class IntelliAlarm extends Activity
	implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
			RefreshListener {

	/**
	 * Supplies the connected model, the connected address and the demo flag that the rest of the
	 * class reads.
	 */
	private DtaController controller;
	/**
	 * Receives this screen's resume, pause and activity-result calls; because this class is set as
	 * its listener, onUpdate calls come back here.
	 */
	private BluetoothConnector presenter;


	// デモモードでなければ、必要に応じてデモ設定を解除してからAppInfoに処理を渡す
	@Override
	public void onUpdate() {
		// Acts only outside demo mode. For a non-wireless model, a nonzero stored demo setting is
		// reset to 0 before the app restarts at the home screen. If that setting is already 0, it
		// returns early. Wireless models restart it at once.
		if (!controller.isDemoMode()) {
			if (!SettingsStore.isWirelessModel(controller.getState().connectedModel)) {
				if (SettingsStore.getDemoMode(this) != 0) {
					SettingsStore.setDemoMode(this, 0);
				}
				else {
					return;
				}
			}

			AppInfo.restartApp(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.intelli_alarm);

		// ヘッダー情報を取得しTTILEを表示
		TextView title = (TextView)findViewById(R.id.txt_title);
		title.setText(getString(R.string.text_intellialarm));

		seekBar = (SeekBar) findViewById(R.id.seekBar_intellialarm);
		seekBar.setOnSeekBarChangeListener(this);
		timeText = (TextView) findViewById(R.id.text_intellialarm_time);
		graphImage = (ImageView) findViewById(R.id.img_intellialarm_graph);

		//各PRESETボタン
		presetAButton = (ImageView)findViewById(R.id.btn_intelli_alarm_preset_a);
		presetAButton.setOnClickListener(this);
		presetBButton = (ImageView)findViewById(R.id.btn_intelli_alarm_preset_b);
		presetBButton.setOnClickListener(this);
		presetCButton = (ImageView)findViewById(R.id.btn_intelli_alarm_preset_c);
		presetCButton.setOnClickListener(this);
		presetDButton = (ImageView)findViewById(R.id.btn_intelli_alarm_preset_d);
		presetDButton.setOnClickListener(this);
		presetEButton = (ImageView)findViewById(R.id.btn_intelli_alarm_preset_e);
		presetEButton.setOnClickListener(this);

		//UP_DOWNボタン
		downButton = (ImageView) findViewById(R.id.btn_intellialarm_down);
		downButton.setOnClickListener(this);
		upButton = (ImageView) findViewById(R.id.btn_intellialarm_up);
		upButton.setOnClickListener(this);

		// 右側のINFOボタンを設定
		infoButton = (ImageView)findViewById(R.id.btn_music_list);
		// RIGHT MAGURINのRIGHTボタンは表示させない
		findViewById(R.id.img_rightmargin).setVisibility(View.GONE);
		infoButton.setImageResource(R.drawable.btn_info);
		infoButton.setOnClickListener(this);
		infoButton.setVisibility(View.VISIBLE);

		controller = new DtaController(this.getApplicationContext());
		presenter = new BluetoothConnector(this, controller);
		presenter.setListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		findViewById(android.R.id.content);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Refreshing here as well as in onProgressChanged matters because the graph offset uses
		// the image's width, which is zero until layout has run; by the time the window has focus
		// the view has been measured.
		if (hasFocus) {
			updateTimeDisplay();

			Context context = getApplicationContext();
			String fileName = "file_first_boot";
			SharedPreferences pref= context.getSharedPreferences(fileName,MODE_PRIVATE);
			String key = "key_first_boot";
			boolean firstBoot = pref.getBoolean(key, true);

			// The flag is cleared and committed before the About screen is posted, so later focus
			// changes do not open it again; OpenAboutRunnable runs 300 ms later on this thread's
			// looper.
			if (firstBoot) {

				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(key, false);
				editor.commit();

				new Handler().postDelayed(new OpenAboutRunnable(this), 300);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are passed to the connector unchanged.
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		presenter.onResume();
		// The maximum must be set before the setProgress call below, since a bar still at its
		// default maximum of 100 would clamp a progress of 120 down to 100.
		seekBar.setMax(180);

		//保存されたアルゴリズムの読み込み
		int alarmFadeInCurve_a =
			SettingsStore.getAlarmFadeInCurve(
					getApplicationContext(),
					controller.getState().connectedAddress);

		// Redraws the tabs and graph for the stored curve and writes the same value back; a stored
		// value outside 0 to 4 matches no case and leaves the tabs as they are.
		selectPreset(alarmFadeInCurve_a);

		//IntelliAlarmTimeの読み込み
		int alarmFadeInTime =SettingsStore.getAlarmFadeInTime(getApplicationContext(),
				controller.getState().connectedAddress);
		// Converts seconds to progress: a stored 60 gives progress 120, and setting it calls
		// onProgressChanged, which refreshes the display.
		int i = (180 - alarmFadeInTime);

		seekBar.setProgress(i);
	}


	@Override
	protected void onPause() {
		super.onPause();
		presenter.scheduleTimeout();

		int progress = seekBar.getProgress();
		// Reverses the conversion in onResume: progress 120 is saved as 60 seconds for the
		// connected address.
		int i = (180 - progress);

		//IntelliAlarmTimeの保存(ProgressからDtaControllerで設定してる値に)
		SettingsStore.setAlarmFadeInTime(getApplicationContext(),
				controller.getState().connectedAddress, i);
	}

	private SeekBar seekBar;
	private TextView timeText;
	private ImageView graphImage;
	private ImageView presetAButton;
	private ImageView presetBButton;
	private ImageView presetCButton;
	private ImageView presetDButton;
	private ImageView presetEButton;
	private ImageView downButton;
	private ImageView upButton;
	private ImageView infoButton;

	//ボタン押し時連続で以下を防ぐ
	private RateLimiter rateLimiter = new RateLimiter();

/* onClickListeners */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_intelli_alarm_preset_a:
			selectPreset(0);
			break;
		case R.id.btn_intelli_alarm_preset_b:
			selectPreset(1);
			break;
		case R.id.btn_intelli_alarm_preset_c:
			selectPreset(2);
			break;
		case R.id.btn_intelli_alarm_preset_d:
			selectPreset(3);
			break;
		case R.id.btn_intelli_alarm_preset_e:
			selectPreset(4);
			break;
		case R.id.btn_intellialarm_up:
			// Raising progress by one shortens the time by one second; it stops at 150, the same
			// cap that onProgressChanged applies, so this button never takes the time below 30
			// seconds.
			if (seekBar.getProgress()<150) {
				seekBar.setProgress(seekBar.getProgress() + 1);
			}
			break;
		case R.id.btn_intellialarm_down:
			// Lowering progress lengthens the time by one second; the seek bar clamps at 0, which
			// gives at most 180 seconds.
			seekBar.setProgress(seekBar.getProgress() - 1);
			break;
		//INFOボタン押した時の処理
		case R.id.btn_music_list:
			// A tap refused by the limiter does nothing, so rapid repeated taps are dropped
			// instead of each one starting AboutIntelliAlarm.
			if (!rateLimiter.tryAcquire()) {return;}
			Intent intent = new Intent(this, AboutIntelliAlarm.class);
			startActivity(intent);
			break;
		}
	}

/* seekBarListeners */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress above 150 is pulled back to 150; that call re-enters this method with 150,
		// which takes the else branch and refreshes the display, so the time stays at 30 seconds
		// or more.
		if (progress > 150){
			seekBar.setProgress(150);
		}
		else{
			updateTimeDisplay();
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}


	// 選択したアルゴリズムに従ってPRESETボタンを設定する
	private void selectPreset(int preset) {
		// Each case shows its own graph, lights only its own tab and stores its index for the
		// connected address; any other value changes nothing.
		switch (preset) {
		case 0: // PRESET A
			graphImage.setImageResource(R.drawable.img_preset_a);
			presetAButton.setImageResource(R.drawable.tab_01_on_normal);
			presetBButton.setImageResource(R.drawable.tab_02_off_normal);
			presetCButton.setImageResource(R.drawable.tab_03_off_normal);
			presetDButton.setImageResource(R.drawable.tab_04_off_normal);
			presetEButton.setImageResource(R.drawable.tab_05_off_normal);
			SettingsStore.setAlarmFadeInCurve(getApplicationContext(),
					controller.getState().connectedAddress, 0);
			break;

		case 1: // PRESET B
			graphImage.setImageResource(R.drawable.img_preset_b);
			presetAButton.setImageResource(R.drawable.tab_01_off_normal);
			presetBButton.setImageResource(R.drawable.tab_02_on_normal);
			presetCButton.setImageResource(R.drawable.tab_03_off_normal);
			presetDButton.setImageResource(R.drawable.tab_04_off_normal);
			presetEButton.setImageResource(R.drawable.tab_05_off_normal);
			SettingsStore.setAlarmFadeInCurve(getApplicationContext(),
					controller.getState().connectedAddress, 1);
			break;

		case 2: // PRESET C
			graphImage.setImageResource(R.drawable.img_preset_c);
			presetAButton.setImageResource(R.drawable.tab_01_off_normal);
			presetBButton.setImageResource(R.drawable.tab_02_off_normal);
			presetCButton.setImageResource(R.drawable.tab_03_on_normal);
			presetDButton.setImageResource(R.drawable.tab_04_off_normal);
			presetEButton.setImageResource(R.drawable.tab_05_off_normal);
			SettingsStore.setAlarmFadeInCurve(getApplicationContext(),
					controller.getState().connectedAddress, 2);
			break;

		case 3: // PRESET D
			graphImage.setImageResource(R.drawable.img_preset_d);
			presetAButton.setImageResource(R.drawable.tab_01_off_normal);
			presetBButton.setImageResource(R.drawable.tab_02_off_normal);
			presetCButton.setImageResource(R.drawable.tab_03_off_normal);
			presetDButton.setImageResource(R.drawable.tab_04_on_normal);
			presetEButton.setImageResource(R.drawable.tab_05_off_normal);
			SettingsStore.setAlarmFadeInCurve(getApplicationContext(),
					controller.getState().connectedAddress, 3);
			break;

		case 4: // PRESET E
			graphImage.setImageResource(R.drawable.img_preset_e);
			presetAButton.setImageResource(R.drawable.tab_01_off_normal);
			presetBButton.setImageResource(R.drawable.tab_02_off_normal);
			presetCButton.setImageResource(R.drawable.tab_03_off_normal);
			presetDButton.setImageResource(R.drawable.tab_04_off_normal);
			presetEButton.setImageResource(R.drawable.tab_05_on_normal);
			SettingsStore.setAlarmFadeInCurve(getApplicationContext(),
					controller.getState().connectedAddress, 4);
			break;
		}
	}

	/*
	 * 時刻表示・グラフの更新
	 */
	private void updateTimeDisplay() {

		// グラフ表示位置を更新
		int progress = seekBar.getProgress();
		// Shifts the graph right in proportion to progress: with progress 90 and a width of 360
		// pixels, the left padding is 180.
		double d = progress / 180.0 * (double) graphImage.getWidth();
		graphImage.setPadding((int) d, 0, 0, 0);
		graphImage.invalidate();

		// 時刻表示を更新
		int time = (180 - progress); // なぜかSEEKBARは逆順で設定されているので
		StringBuffer tm_buf = new StringBuffer();
		tm_buf.append("-");
		// Formats the time as a minus sign, minutes, "m", two-digit seconds and "s": 85 seconds
		// gives "-1m25s" and 60 gives "-1m00s".
		tm_buf.append(String.valueOf(time / 60));
		tm_buf.append("m");
		if(time % 60 < 10)tm_buf.append("0");
		tm_buf.append(String.valueOf(time % 60));
		tm_buf.append("s");

		timeText.setText(tm_buf);
	}


}
