/*
 * Runs the music player screen on top of a bound MusicService. Button clicks, long presses and
 * seek bar drags become IMusicService calls, and updateControls and updateSeekBar copy the
 * service's modes, track text, album art and position back into the views. A Handler driven by
 * numbered messages carries the delayed work, and updateSeekBar re-posts message 1 every 300 ms
 * while playback is on. The constructor builds the service reference holder, callback and
 * connection helpers, each handed this activity. onResume starts and binds the service, and onStop
 * unregisters the callback and unbinds it. A DtaController and a BluetoothConnector created in
 * onCreate report battery changes and take a timeout on pause.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.player.SearchQueries;
import com.dalratix.av.dtacontroller.player.service.IMusicService;
import com.dalratix.av.dtacontroller.player.service.IMusicServiceCallback;
import com.dalratix.av.dtacontroller.player.service.MusicService;
import com.dalratix.av.dtacontroller.util.Logger;

import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.BatteryListener;
import app.rate.SettingsStore;

public class MusicPlayer extends FragmentActivity implements View.OnClickListener,
        View.OnLongClickListener, SeekBar.OnSeekBarChangeListener,
        BatteryListener {
    Handler handler;
    GestureDetector gestureDetector;
    private ImageView backRewButton;
    ImageView musicPPButton;
    private ImageView nextButton;
    private ImageView repeatButton;
    private ImageView shuffleButton;
    private ImageView albumArt;
    TextView timeText;
    SeekBar seekBar;
    private TextView artistText;
    private TextView titleText;
    private TextView albumText;
    private TextView titleBarText;
    private ImageView musicListButton;
    IMusicService musicService;
    /**
     * True only between a successful bindService in onResume and the unbind in onStop. It guards
     * unbindService, which throws if the connection is not registered.
     */
    private boolean bound;
    private boolean seekThreadRunning;
    /**
     * Set by onLongClick on the next or rewind button, and cleared by dispatchTouchEvent on any
     * finger lift.
     */
    boolean seeking;
    IMusicServiceCallback serviceCallback;
    private ServiceConnection serviceConnection;
    private DtaController playerController;
    private BluetoothConnector connector;

    /**
     * The Handler attaches to the looper of the thread constructing the activity, so its messages
     * run on that thread.
     */
    public MusicPlayer() {
        bound = false;
        seekThreadRunning = false;
        handler = new MusicPlayerHandler(this);
        seeking = false;
        serviceCallback = new ServiceCallbackImpl(this);
        serviceConnection = new ServiceConnectionImpl(this);
    }

    /**
     * 現在の再生状態からGUIの表示を更新する
     * 
     * @throws RemoteException
     */
    final void updateControls() throws RemoteException {
        // Modes are plain ints: repeat 1, 2, 3 and shuffle 1, 2 each pick an icon, and any other
        // value leaves the current icon as it is.
        int repeat = musicService.getRepeatMode();
        int shuffle = musicService.getShuffleMode();

        switch (repeat) {
            case 1:
                repeatButton.setImageResource(R.drawable.btn_player_repeat_off);
                break;
            case 2:
                repeatButton
                        .setImageResource(R.drawable.btn_player_repeat_song);
                break;
            case 3:
                repeatButton.setImageResource(R.drawable.btn_player_repeat_all);
                break;
        }

        switch (shuffle) {
            case 1:
                shuffleButton
                        .setImageResource(R.drawable.btn_player_shuffle_off);
                break;
            case 2:
                shuffleButton
                        .setImageResource(R.drawable.btn_player_shuffle_on);
                break;
        }

        if (musicService.isPlaying() == true) {
            musicPPButton.setImageResource(R.drawable.btn_player_pause);
        } else {
            musicPPButton.setImageResource(R.drawable.btn_player_play);
        }

        artistText.setText(musicService.getArtist());
        titleText.setText(musicService.getTitle());
        albumText.setText(musicService.getAlbum());
        titleBarText.setText(musicService.getTitle());

        // A null path skips decoding, and decodeFile also yields null for a missing or undecodable
        // file, so both cases fall back to the placeholder image.
        Bitmap image = null;
        if (musicService.getAlbumArtPath() != null) {
            image = BitmapFactory.decodeFile(musicService.getAlbumArtPath());
        }

        if (image != null) {
            albumArt.setImageBitmap(image);
        } else {
            albumArt.setImageResource(R.drawable.img_noalbumart);
        }
    }

    void rewindOrPrevious() {
        try {
            // Index -1 means there is no current track, so the button does nothing.
            if (musicService.getNowPlayingIndex() == -1) {
                return;
            }
            int progress = seekBar.getProgress();
            // The threshold is in seek bar units, which follow getDuration and getPosition. For
            // example, progress 1500 calls previous(), while 45000 restarts the current track.
            if (progress < 2000) {
                musicService.previous();

            } else {
                musicService.seekTo(0);
                // The bar is zeroed at once rather than waiting for the next refresh, and message
                // 1 after 300 ms then lets it catch up with the real position.
                seekBar.setProgress(0);
                handler.sendMessageDelayed(
                        Message.obtain(handler, 1), 300);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    void skipNext() {
        try {
            if (musicService.getNowPlayingIndex() == -1) {
                return;
            }
            musicService.next();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void togglePlayPause() {
        try {
            if (musicService.getNowPlayingIndex() == -1) {
                return;
            }
            // The controller key is sent only when togglePlayback returns true; a false result
            // leaves the device alone.
            if (musicService.togglePlayback()) {
                playerController.sendKey(1);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the bar and time label from the service. While playing, it posts message 1 again
     * after 300 ms, so it keeps repeating until playback stops or onPause and onStop clear the
     * queue. Removing pending copies first keeps a single refresh chain even when several callers
     * trigger it.
     */
    final void updateSeekBar() {
        // message 1 drives the periodic seek bar update
        handler.removeMessages(1);
        try {
            if (musicService != null) {
                int duration;
                String time = null;
                // The flag is set once and never cleared here, so the start log appears once per
                // activity instance.
                if (!seekThreadRunning) {
                    Logger.debug("PLAYER", "moveSeekBarThread start!!");
                    seekThreadRunning = true;
                }
                try {
                    duration = musicService.getDuration();
                } catch (RemoteException e) {
                    // A failed call is folded into the -1 value so both cases take the same reset
                    // path.
                    duration = -1;
                    e.printStackTrace();
                }
                // Duration -1 zeroes the bar and label and returns before any rescheduling, which
                // ends the refresh chain.
                if (duration == -1) {
                    Logger.error("PLAYER", "missed getDuration");
                    seekBar.setProgress(0);
                    time = SearchQueries.formatTime(0);
                    timeText.setText(time);
                    return;
                }
                // Max is set before progress because SeekBar clamps progress to the current max.
                seekBar.setMax(duration);

                int offset = musicService.getPosition();
                seekBar.setProgress(offset);
                time = SearchQueries.formatTime(offset);
                timeText.setText(time);
                // When paused, nothing is posted, and the bar stays still until another caller
                // restarts it.
                boolean isPlaying = musicService.isPlaying();
                if (isPlaying == true) {
                    handler.sendMessageDelayed(
                            Message.obtain(handler, 1), 300);
                }
            }
        } catch (RemoteException e) {
            Logger.error("PLAYER", "RemoteException");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        // Back acts on release. Its press still goes to default dispatch, and the release is
        // consumed here so the default back handling does not run on top of finish().
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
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
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any finger lift anywhere in the window ends a long-press seek started in onLongClick;
        // the event is always passed on.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Logger.debug("PLAYER", "REPEAT END");
            seeking = false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBatteryChanged() {
        // The battery alert shows only when the device is not charging, the battery level is 1
        // and alerts are enabled in settings.
        if (!playerController.getState().charging
                && playerController.getState().batteryLevel == 1) {
            if (SettingsStore.isBatteryAlertEnabled(getApplicationContext())) {
                SettingsStore.showBatteryAlert(this, playerController.getState().connectedModel);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Logger.debug("PLAYER", "onClick start");
        switch (v.getId()) {
            case R.id.btn_back_rew:
                rewindOrPrevious();
                break;
            case R.id.btn_next:
                skipNext();
                break;
            case R.id.btn_pp:
                togglePlayPause();
                break;
            case R.id.btn_shuffle:
                // Shuffle flips between 1 and 2, and the icon shows the new mode. Any other stored
                // value is reset to 1 with the icon left unchanged.
                try {
                    int shuffle = musicService.getShuffleMode();
                    switch (shuffle) {
                        case 1:
                            shuffleButton
                                    .setImageResource(R.drawable.btn_player_shuffle_on);
                            shuffle = 2;
                            break;
                        case 2:
                            shuffleButton
                                    .setImageResource(R.drawable.btn_player_shuffle_off);
                            shuffle = 1;
                            break;
                        default:
                            shuffle = 1;
                            break;
                    }
                    musicService.setShuffleMode(shuffle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_repeat:
                try {
                    int repeat = musicService.getRepeatMode();
                    // Repeat cycles 1 to 2 to 3 and back to 1. Case 3 sets the off icon and falls
                    // through to default, which supplies the 1. An unknown value also becomes 1
                    // without an icon change.
                    switch (repeat) {
                        case 1:
                            repeatButton
                                    .setImageResource(R.drawable.btn_player_repeat_song);
                            repeat = 2;
                            break;
                        case 2:
                            repeatButton
                                    .setImageResource(R.drawable.btn_player_repeat_all);
                            repeat = 3;
                            break;
                        case 3:
                            repeatButton
                                    .setImageResource(R.drawable.btn_player_repeat_off);
                        default:
                            repeat = 1;
                            break;
                    }
                    musicService.setRepeatMode(repeat);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_music_list:
                // API level 10 opens MusicListGB; every other level opens MusicList.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
                    startActivity(new Intent(this, MusicListGB.class));
                } else {
                    startActivity(new Intent(this, MusicList.class));
                }
                break;
        }
        Logger.debug("PLAYER", "onClick end");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("PLAYER", "onCreate start");
        // Window features must be requested before setContentView, which is why this call comes
        // ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.player);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.titlebar);

        titleBarText = (TextView) findViewById(R.id.txt_title);
        musicListButton = (ImageView) findViewById(R.id.btn_music_list);
        musicListButton.setVisibility(View.VISIBLE);
        musicListButton.setOnClickListener(this);
        findViewById(R.id.img_rightmargin).setVisibility(View.GONE);

        gestureDetector = new GestureDetector(this, gestureListener);
        albumArt = (ImageView) findViewById(R.id.img_albumart);
        albumArt.setOnTouchListener(new AlbumArtTouchListener(this));
        artistText = (TextView) findViewById(R.id.txt_player_artist);
        titleText = (TextView) findViewById(R.id.txt_player_title);
        albumText = (TextView) findViewById(R.id.txt_player_album);
        seekBar = (SeekBar) findViewById(R.id.seekBar_player);
        seekBar.setOnSeekBarChangeListener(this);
        timeText = (TextView) findViewById(R.id.text_time_player);
        backRewButton = (ImageView) findViewById(R.id.btn_back_rew);
        backRewButton.setOnClickListener(this);
        backRewButton.setOnLongClickListener(this);
        musicPPButton = (ImageView) findViewById(R.id.btn_pp);
        musicPPButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        nextButton.setOnLongClickListener(this);
        shuffleButton = (ImageView) findViewById(R.id.btn_shuffle);
        shuffleButton.setOnClickListener(this);
        repeatButton = (ImageView) findViewById(R.id.btn_repeat);
        repeatButton.setOnClickListener(this);

        // Clears the play/pause image until updateControls sets the icon for the real playback
        // state.
        musicPPButton.setImageResource(0);

        playerController = new DtaController(getApplicationContext());
        playerController.setBatteryListener(this);

        // Created after playerController because the connector is given it.
        connector = new BluetoothConnector(this, playerController);

        Logger.debug("PLAYER", "onCreate end");
    }

    @Override
    public boolean onLongClick(View v) {
        boolean ret = true;
        switch (v.getId()) {
            case R.id.btn_next:
                Logger.debug("PLAYER", "Fast Forward");
                // Sets seeking and posts message 3 and message 1 after 300 ms. seeking stays true
                // until dispatchTouchEvent sees the finger lift. Returning true keeps the click
                // from also firing on release.
                seeking = true;
                handler.sendMessageDelayed(
                        Message.obtain(handler, 3), 300);
                handler.sendMessageDelayed(
                        Message.obtain(handler, 1), 300);
                break;
            case R.id.btn_back_rew:
                Logger.debug("PLAYER", "Back Rewind");
                // Same pattern as fast forward, but message 4 is posted instead of 3.
                seeking = true;
                handler.sendMessageDelayed(
                        Message.obtain(handler, 4), 300);
                handler.sendMessageDelayed(
                        Message.obtain(handler, 1), 300);
                break;
            default:
                // Other views return false so their normal click handling still runs.
                ret = false;
                break;
        }
        return ret;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dropping every pending message stops the seek bar refresh chain while the screen is not
        // in front.
        handler.removeCallbacksAndMessages(null);

        // scheduleTimeout on pause pairs with connector.onResume when the screen returns.
        connector.scheduleTimeout();
    }

    /**
     * Left empty: dragging moves only the thumb, and the service seeks only when tracking starts
     * and stops.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
    }

    @Override
    public void onResume() {
        Logger.debug("PLAYER", "onResume");
        super.onResume();
        connector.onResume();
        Intent intent = new Intent(this, MusicService.class);
        // A reference still held from an earlier connection is reused: message 2 is queued and the
        // callback re-registered at once, since onStop removed it. Otherwise the service is
        // started first, because bindService with flags 0 does not create the service itself.
        if (musicService != null) {
            handler.sendMessage(Message.obtain(handler, 2));
            try {
                musicService.registerCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            startService(intent);
        }
        // Binding runs in both branches, and its result is kept in bound for onStop.
        bound = bindService(intent, serviceConnection, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Logger.debug("PLAYER", "onStartTrackingTouch");
        try {
            // A RemoteException here is only printed and the seek still goes ahead; only index -1
            // stops it.
            if (musicService.getNowPlayingIndex() == -1) {
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Seeks to where the thumb sits when the touch begins, then schedules message 1 after 300
        // ms.
        int offset = seekBar.getProgress();
        try {
            musicService.seekTo(offset);
        } catch (RemoteException e) {
            Logger.error("PLAYER", "onStartTrackingTouch(): playMusic Error");
        }
        handler.sendMessageDelayed(Message.obtain(handler, 1),
                300);
    }

    @Override
    public void onStop() {
        Logger.debug("PLAYER", "onStop");
        super.onStop();

        // Also cleared in onPause; repeating it here drops anything queued between the two calls.
        handler.removeCallbacksAndMessages(null);

        // The callback is removed while still bound, and then the service is unbound. musicService
        // itself is kept, and onResume tests it on the next return.
        if (bound) {
            try {
                if (musicService != null) {
                    musicService.unregisterCallback(serviceCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(serviceConnection);
            bound = false;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Logger.debug("PLAYER", "onStopTrackingTouch");
        try {
            if (musicService.getNowPlayingIndex() == -1) {
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The final thumb position becomes the playback position, matching where the drag ended.
        int offset = seekBar.getProgress();
        try {
            musicService.seekTo(offset);
        } catch (RemoteException e) {
            Logger.error("PLAYER", "onStopTrackingTouch(): playMusic Error");
        }
        handler.sendMessageDelayed(Message.obtain(handler, 1),
                300);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * onCreate builds the GestureDetector.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new AlbumArtGestureListener(this);

}
