/*
 * Numeric keypad screen that builds a positive number digit by digit and returns it to the caller.
 * The launching extras give the upper limit and the title. Each key goes through onClick to
 * handleKey, which updates inputValue and the display, and refreshKeys then greys out every digit
 * that would push the value past maxValue, plus 0 and Enter while the value is 0. Enter finishes
 * with RESULT_OK and the value under "result_key_input", and a DtaController with a
 * BluetoothConnector keeps the device link across pause and resume.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;
import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.rate.SettingsStore;
import app.support.AppInfo;

public class NumberKeyPad extends Activity implements View.OnClickListener, RefreshListener {

    private TextView key1Button;		/* キーパッド1ボタン */
    private TextView key2Button;		/* キーパッド2ボタン */
    private TextView key3Button;		/* キーパッド3ボタン */
    private TextView key4Button;		/* キーパッド4ボタン */
    private TextView key5Button;		/* キーパッド5ボタン */
    private TextView key6Button;		/* キーパッド6ボタン */
    private TextView key7Button;		/* キーパッド7ボタン */
    private TextView key8Button;		/* キーパッド8ボタン */
    private TextView key9Button;		/* キーパッド9ボタン */
    private TextView key0Button;		/* キーパッド0ボタン */
    private TextView enterButton;		/* キーパッドenterボタン */
    private TextView clearButton;		/* キーパッドclearボタン */

    private TextView inputText;		/* 入力数値表示テキスト */
    private TextView titleText;		/* 画面表題 */

    private DtaController deviceManager;	/* 機器制御クラス */
    private BluetoothConnector activityHelper;	/* BluetoothConnect管理クラス */
    /**
     * Indexed by digit and filled in onCreate, so keyButtons[i] is the button for digit i.
     */
    private TextView[] keyButtons = new TextView[10];	/* 数字入力ボタン */

    private int inputValue 	= 0;	/* 現在画面に表示している数値 */
    /**
     * Limit used when the launching intent carries no extras.
     */
    private int maxValue 	= 99;	/* 画面で入力可能な最大値 */

    /**
     * キーパッドボタンの押下処理(キー入力処理).
     * @param key　	入力されたキー値(0～9、-1:CLEAR、-2:ENTER)
     */
    private void handleKey(int key){

        switch(key){
            // Clear empties the display instead of writing 0; the digit branch reads empty text as
            // 0.
            case -1:		/* CLEARボタン(-1) */

                /* テキストフィールドをリセット */
                inputValue = 0;
                inputText.setText("");

                break;

            case -2:		/* ENTERボタン(-2) */

                // Enter does nothing while the value is 0, so a zero result is never returned.
                if(inputValue>0){

                    /* 入力値を返す */
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putInt("result_key_input", inputValue);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK , intent);

                    finish(); /* Activity破棄 */
                }

                break;

            default:	/* 0から9のボタンがタッチされた場合 */

                /* その時点でのテキストを数値で取得 */
                if(!inputText.getText().toString().equals("") ){
                    // The value is re-read from the display on each digit press.
                    inputValue=Integer.valueOf( inputText.getText().toString() );
                }
                else{
                    inputValue=0;
                }

                // Skips a leading zero: with value 0, key 0 leaves the display unchanged. The -1
                // and -2 tests cannot match here, because those keys are handled by the cases
                // above.
                if((inputValue==0 && ( key==0 || key==-1 || key==-2 ))!= true){	/* ボタン入力後の数値が最大値を超えないか判定 */
                    // The digit is appended only if the result stays within maxValue. With limit
                    // 99, 9 then 5 gives 95, but 12 then 3 would give 123 and is ignored.
                    if( inputValue*10+key<=maxValue ){	/* ボタン入力された値の追加 */
                        inputValue = inputValue*10+key;
                        /* テキスト表示を変更 */
                        inputText.setText( String.valueOf(inputValue) );
                    }
                }
                break;
        }

        // Runs after every key, including Clear and an Enter that did not finish, so the enabled
        // state tracks the new value.
        refreshKeys();
    }

    /**
     * 接続表示更新通知.
     * 非デモモードの場合、呼び出し元の画面へ戻る
     */
    @Override
    public void onUpdate() {	// 機器側との情報交換完了後のコールバック

        // In live mode a wireless model always restarts the app. Any other model restarts it only
        // when a demo mode was stored, which is reset to 0 first; otherwise the keypad stays open.
        if (!deviceManager.isDemoMode()) {	/* 非デモモードの場合 */
            if (!SettingsStore.isWirelessModel(deviceManager.getState().connectedModel)) { // ワイヤレスモデル以外の場合
                if (SettingsStore.getDemoMode(this) == 0) {
                    return;
                }
                SettingsStore.setDemoMode(this, 0);
            }

            AppInfo.restartApp(this);
        }
    }

    /**
     * キーパッドボタン表示更新.
     */
    private void refreshKeys(){

        // A digit stays enabled only if appending it fits. With limit 99 and value 10, 100 plus
        // any digit exceeds 99, so all ten are disabled. A limit of 0 or less disables every
        // digit.
        for(int i=0;i<10;i++){

            //if input_max_value isn't exceeded
            if(maxValue>0 && inputValue*10+i<=maxValue){	//キーを読み込み可能にする
                keyButtons[i].setClickable(true);
                keyButtons[i].setBackgroundResource(R.drawable.btn_cell_oval_nomal);
                keyButtons[i].setTextColor(getResources().getColorStateList(R.color.text_key_select, null));
            }
            else{ //disable
                keyButtons[i].setClickable(false);
                keyButtons[i].setBackgroundResource(R.drawable.btn_cell_oval_disable);
                keyButtons[i].setTextColor(getResources().getColorStateList(R.color.no_controle, null));
            }


            // With value 0, the 0 key and Enter are disabled, overriding the loop's choice for key
            // 0. This check repeats on every pass but gives the same result each time.
            if(inputValue==0){	/*0でENTERをグレーにする*/
                keyButtons[0].setClickable(false);
                keyButtons[0].setBackgroundResource(R.drawable.btn_cell_oval_disable);
                keyButtons[0].setTextColor(getResources().getColorStateList(R.color.no_controle, null));
                enterButton.setClickable(false);
                enterButton.setBackgroundResource(R.drawable.btn_cell_oval_disable);
                enterButton.setTextColor(getResources().getColorStateList(R.color.no_controle, null));
            }
            else{
                enterButton.setClickable(true);
                enterButton.setBackgroundResource(R.drawable.btn_cell_oval_nomal);
                enterButton.setTextColor(getResources().getColorStateList(R.color.text_key_select, null));
            }
        }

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


    /**
     * キーパッドテキスト選択時の処理.
     * キーパッドボタン表示更新もここで行う。
     */
    @Override
    public void onClick( View v ) {

        switch( v.getId() ) {
            case R.id.text_plane_1:	//Number1ボタン押下
                handleKey(1);
                break;
            case R.id.text_plane_2:	//Number2ボタン押下
                handleKey(2);
                break;
            case R.id.text_plane_3:	//Number3ボタン押下
                handleKey(3);
                break;
            case R.id.text_plane_4:	//Number4ボタン押下
                handleKey(4);
                break;
            case R.id.text_plane_5:	//Number5ボタン押下
                handleKey(5);
                break;
            case R.id.text_plane_6:	//Number6ボタン押下
                handleKey(6);
                break;
            case R.id.text_plane_7:	//Number7ボタン押下
                handleKey(7);
                break;
            case R.id.text_plane_8:	//Number8ボタン押下
                handleKey(8);
                break;
            case R.id.text_plane_9:	//Number9ボタン押下
                handleKey(9);
                break;
            case R.id.text_plane_0:	//Number0ボタン押下
                handleKey(0);
                break;
            case R.id.text_plane_ent:	//Enterボタン押下
                handleKey(-2);
                break;
            case R.id.text_plane_CLR:	//Clrボタン押下
                handleKey(-1);
                break;
            default:
                // Any other view id is ignored, and refreshKeys does not run.
                return;
        }
    }


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // タイトルバー非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.track);

        // テンキーボタンの押下時処理を設定
        key1Button=(TextView)findViewById (R.id.text_plane_1);
        key1Button.setOnClickListener(this);
        key2Button=(TextView)findViewById (R.id.text_plane_2);
        key2Button.setOnClickListener(this);
        key3Button=(TextView)findViewById (R.id.text_plane_3);
        key3Button.setOnClickListener(this);
        key4Button=(TextView)findViewById (R.id.text_plane_4);
        key4Button.setOnClickListener(this);
        key5Button=(TextView)findViewById (R.id.text_plane_5);
        key5Button.setOnClickListener(this);
        key6Button=(TextView)findViewById (R.id.text_plane_6);
        key6Button.setOnClickListener(this);
        key7Button=(TextView)findViewById (R.id.text_plane_7);
        key7Button.setOnClickListener(this);
        key8Button=(TextView)findViewById (R.id.text_plane_8);
        key8Button.setOnClickListener(this);
        key9Button=(TextView)findViewById (R.id.text_plane_9);
        key9Button.setOnClickListener(this);
        key0Button =(TextView)findViewById (R.id.text_plane_0);
        key0Button.setOnClickListener(this);
        enterButton=(TextView)findViewById (R.id.text_plane_ent);
        enterButton.setOnClickListener(this);
        clearButton=(TextView)findViewById (R.id.text_plane_CLR);
        clearButton.setOnClickListener(this);

        keyButtons[0] = key0Button;
        keyButtons[1] = key1Button;
        keyButtons[2] = key2Button;
        keyButtons[3] = key3Button;
        keyButtons[4] = key4Button;
        keyButtons[5] = key5Button;
        keyButtons[6] = key6Button;
        keyButtons[7] = key7Button;
        keyButtons[8] = key8Button;
        keyButtons[9] = key9Button;

        /* テキスト表示初期化 */
        inputText = (TextView)this.findViewById (R.id.text_initialize);
        // Starts as "0" on screen, which handleKey parses to the same value as empty text.
        inputText.setText("0");

        titleText=(TextView)findViewById( R.id.txt_title );


        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
            // Bundle.getInt returns 0 for a missing key, so extras without set_max_value give a
            // limit of 0 with every digit disabled. set_title is read as a string resource id.
            this.maxValue = bundle.getInt("set_max_value");
            titleText.setText(bundle.getInt("set_title"));
        }

        deviceManager = new DtaController( getApplicationContext() );
        activityHelper=new BluetoothConnector(this,deviceManager);
        activityHelper.setListener( this );

    }


    @Override
    protected void onPause() {
        super.onPause();

        activityHelper.scheduleTimeout();
    }


    @Override
    protected void onResume() {
        super.onResume();
        activityHelper.onResume();

        // Runs on each resume, so before the first press the keys already match inputValue and the
        // maxValue set in onCreate.
        refreshKeys();
    }
}
