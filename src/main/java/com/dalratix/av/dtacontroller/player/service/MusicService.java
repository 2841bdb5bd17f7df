/*
 * Plays audio through one MediaPlayer whose state is tracked by hand in mState, loading tracks
 * from the shared Playlist singleton. Every track load goes resetPlayer, setDataSource, then the
 * asynchronous prepare; onPrepared seeks to mSeekPosition, and onSeekComplete starts playback only
 * when mNeedStart is set. Callers therefore choose start-or-not by setting mNeedStart somewhere in
 * that chain before the seek completes. Commands arrive as intent actions in onStartCommand
 * (notification buttons, media keys, smart timer) and through the binder returned by onBind.
 * Results go to registered IMusicServiceCallback clients and to an ongoing status-bar
 * notification.
 */
package com.dalratix.av.dtacontroller.player.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dalratix.av.dtacontroller.Activity.Main;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;
import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.player.activity.MusicPlayer;
import com.dalratix.av.dtacontroller.util.Logger;

import app.rate.SettingsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 音楽再生機能サービス.
 */
public class MusicService extends Service implements
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener {
	
	/** Notification ID */
	private static final int NOTIFICATION_ID = 1234;
	
	/** 早送り/巻き戻しで1回にどれだけ動かすか. (ミリ秒) */
	private final int mSeekStepMs = 3000;

	/** キーコードの入力期間.これより短い場合は無視される */
	private final long mKeyDebounceMs = 200L;

	/**
	 * Set in onCreate and used for audio focus and media-button registration, so play,
	 * stopPlayback and onDestroy all rely on onCreate having run.
	 */
	AudioManager mAudioManager;
    /**
     * Focus is requested with this listener in play and abandoned with the same listener in
     * stopPlayback and onDestroy; the calls must pass the same instance.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioFocusListener(this);
	/**
	 * onCreate creates only one of this component or mMediaReceiver, chosen by API level, and the
	 * register and unregister methods use the matching one.
	 */
	private ComponentName mMediaButtonComponent;
	private BroadcastReceiver mMediaReceiver;
	private IntentFilter mReceiverFilter;

	/** 音楽再生キーを登録済みならtrue */
	private boolean mReceiverRegistered = false;

	/**
	 * MediaPlayer does not report its own state, so every guard in this service reads this field
	 * before calling a player method. Each player call that changes state must update it in step,
	 * or later guards will call methods the player rejects in its real state.
	 */
	PlaybackState mState = PlaybackState.IDLE;
	MediaPlayer mMediaPlayer;

	/**
	 * Shared playlist holding the current index, path, title, artist, art path and repeat mode;
	 * every track load reads the path from it.
	 */
	Playlist mPlaylist = Playlist.getInstance();

	Toast mToast;

	/** ステータスバー通知表示用オブジェクト */
	private Notification mNotification = null;
	/**
	 * Obtained in onCreate; used to post and cancel the notification under NOTIFICATION_ID.
	 */
	private NotificationManager mNotificationManager = null;

	/** ステータスバー通知を表示中ならtrue */
	private boolean mNotificationShown = false;

	/** 再開時の位置 */
	int mSeekPosition = 0; // Playback position for pause.
	
	/** 再生開始可能ならシークが終わったら再生開始する */
	boolean mNeedStart = false;

	/** 再開時の曲の先頭/末尾を示す特殊な位置 */
	private final int mStartPosition = 0;
	/**
	 * Sentinel that no real position can equal; onPrepared turns it into duration minus 1000.
	 * Example: a 180000 ms track resumes at 179000.
	 */
	private final int mTailPosition = -9999;

	/** 前回キー入力を受け取った時間 */
	private long mLastKeyTime = 0L;

	/** Callbackのリスト */
	final RemoteCallbackList<IMusicServiceCallback> mCallbacks
		= new RemoteCallbackList<IMusicServiceCallback>();
	
	/**
	 * Binder
	 */
	private final PlayerControl mBinder = new PlayerBinder(this);
	
	/**
	 * Called after the current index or track list changes, and again when one track repeats.
	 */
	final void syncPlaylist() {
		mPlaylist.sync(this);
	}
	
	/**
	 * 登録したクライアントにイベントを通知する
	 * @param eventType 0:再生状態, 1:再生完了, 2:エラー, 3:アラーム
	 * @param flag whether it is playing (0) or goes on to a next song (1); 2 and 3 ignore it
	 */
	private void broadcastToCallbacks(int eventType, boolean flag) {
		// beginBroadcast must always be paired with finishBroadcast, so a RemoteException from one
		// client is only printed and the loop goes on. An unknown eventType sends nothing to any
		// client.
		final int n = mCallbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			switch (eventType) {
			case 0:
				try {
					mCallbacks.getBroadcastItem(i).onPlayStateChanged(flag);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					mCallbacks.getBroadcastItem(i).onPlaybackCompleted(flag);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					mCallbacks.getBroadcastItem(i).onError();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					mCallbacks.getBroadcastItem(i).onAlarmStarted();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		mCallbacks.finishBroadcast();
	}

	/**
	 * 前の曲ファイルを再生開始する
	 * @param	posMs	再生開始位置(ミリ秒)。再生直後にseekすれば結果的に再生開始位置を選べる。
	 * @return	trueの場合は再生開始、falseはそれ以外
	 */
	boolean playPreviousIfNeed(int posMs) {
		Logger.info("MusicService", "playPreviousIfNeed() start");

		boolean result = true;
		// A negative index means there is no previous track, which is the else branch below.
		int index = mPlaylist.getPreviousIndex(getApplicationContext());
		if (index >= 0) {
			mPlaylist.setCurrentIndex(getApplicationContext(), index);
			syncPlaylist();

			// mNeedStart is decided before resetPlayer, because the reset sets IDLE and isPlaying
			// would then report false. In PREPARED or IDLE the existing flag is kept.
			if (isPlaying()) {
				Logger.info("MusicService", "Playing");
				mNeedStart = true;
			} else if (mState != PlaybackState.PREPARED
					&& mState != PlaybackState.IDLE) {
				Logger.info("MusicService", "Not Playing");
				mNeedStart = false;
			} else {
				Logger.info("MusicService", "Already Prepared. needStart = " + mNeedStart);
			}

			resetPlayer();
			// Set after the reset so onPrepared seeks here. rewind passes mTailPosition, so the
			// previous track resumes one second before its end.
			mSeekPosition = posMs;
			if (setDataSource()) {
				prepare();
			} else {
				result = false;
			}

		} else {
			// 先頭
			if (isPlaying()) {
				mNeedStart = true;
			} else if (mState != PlaybackState.PREPARED
					&& mState != PlaybackState.IDLE) {
				mNeedStart = false;
			}

			// With no previous track, the current one restarts at 0, and the method reports false.
			seekTo(0);
			result = false;
		}

		Logger.info("MusicService", "playPreviousIfNeed() end");
		return result;
	}

	/**
	 * 次の曲ファイルを再生開始する
	 * @param	restart		末尾の場合に先頭の曲を読み込むか
	 * @return	trueの場合は再生開始、falseはそれ以外
	 */
	boolean playNextIfNeed(boolean restart) {
		Logger.info("MusicService", "playNextIfNeed() start");

		boolean result = true;
		// A negative index means the end of the list was reached.
		int index = mPlaylist.getNextIndex(getApplicationContext());
		if (index >= 0) {
			// 次の曲を再生
			mPlaylist.setCurrentIndex(getApplicationContext(), index);
			syncPlaylist();
			refreshNotification();

			// Stopped or paused states stay stopped, and STARTED keeps playing. Other states keep
			// the current flag; onCompletion sets PLAYBACK_COMPLETE before calling here, so it
			// falls into that group.
			if (mState == PlaybackState.IDLE
					|| mState == PlaybackState.INITIALIZED
					|| mState == PlaybackState.PAUSED
					|| mState == PlaybackState.STOPPED) {
				// 止まっているかPauseの場合は再生開始しない
				mNeedStart = false;
			} else if (mState == PlaybackState.STARTED) {
				mNeedStart = true;
			}

			resetPlayer();
			mSeekPosition = 0;
			if (setDataSource()) {
				prepare();
			} else {
				result = false;
			}

		} else {
			// restart is true only from onCompletion. Media-key and notification NEXT pass false,
			// so at the end of the list they do nothing.
			if (restart) {
				// 末尾
				mPlaylist.setCurrentIndex(getApplicationContext(), 0);
				syncPlaylist();
				refreshNotification();
				updateNotificationPlayButton();
				// After wrapping to index 0, the first track is loaded but left unstarted at
				// position 0.
				mNeedStart = false;

				resetPlayer();
				if (setDataSource()) {
					mSeekPosition = 0;
					prepare();
				}
			}
			// Also false after a wrap, so onCompletion does not re-arm mNeedStart and reports
			// completion with false.
			result = false;
		}

		Logger.info("MusicService", "playNextIfNeed() end");
		return result;
	}

	/**
	 * 音楽再生キーを登録する
	 */
	private void registerMediaButtonReceiver() {
		Logger.info("MusicService", "registerReceiver");

		// From API 11 media buttons go through AudioManager to the MediaCommandReceiver component,
		// while older versions register the receiver directly. The flag lets unregisterMediaButtonReceiver
		// run once per registration.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mAudioManager.registerMediaButtonEventReceiver(mMediaButtonComponent);
		} else {
			mReceiverFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
			registerReceiver(mMediaReceiver, mReceiverFilter);
		}
		mReceiverRegistered = true;
	}
	
	/**
	 * In STARTED or PLAYBACK_COMPLETE it seeks and then resumes through onSeekComplete. In
	 * PREPARED or PAUSED it only seeks. In any other state it reloads the current track, and
	 * onPrepared seeks to position.
	 */
	void playFromPosition(int position) {
		if (mState == PlaybackState.STARTED
				|| mState == PlaybackState.PLAYBACK_COMPLETE) {
			mNeedStart = true;
			seekTo(position);
			
		} else if (mState == PlaybackState.PREPARED
				|| mState == PlaybackState.PAUSED) {
			// 準備済みまたは一時停止の場合はシークのみ
			mNeedStart = false;
			seekTo(position);
			
		} else {
			mNeedStart = false;
			mSeekPosition = position;
			resetPlayer();
			if (setDataSource()) {
				prepare();
			}
		}
	}
	
	/**
	 * ステータスバーの再開通知を表示する
	 * @param isShown trueの場合は通知を表示する。falseの場合は通知を消す
	 */
	void setNotificationVisible(boolean isShown) {
		if (isShown) {
			// mNotification is built first and mNotificationShown set before the refresh calls,
			// because both calls return early unless the flag is true.
			makeNotification();
			mNotificationShown = true;
	        refreshNotification();
	        updateNotificationPlayButton();
	        // Makes the service foreground under the same ID used for later notify and cancel
	        // calls.
	        startForeground(NOTIFICATION_ID, mNotification);
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
			Logger.info("MusicService", "display Notification");

		} else {
			// NotificationがON状態なのを確認して消去
			if (mNotificationShown) {
				stopForeground(true);
				mNotificationManager.cancel(NOTIFICATION_ID);
				mNotificationShown = false;
				Logger.info("MusicService", "erase Notification");
			}
		}
	}

	/**
	 * 音楽再生キーを解除する
	 */
	final void unregisterMediaButtonReceiver() {
		Logger.info("MusicService", "unregisterReceiver");

		// The flag skips unregistering when nothing is registered; Context.unregisterReceiver
		// throws for a receiver that is not registered.
		if (mReceiverRegistered) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonComponent);
			} else {
				unregisterReceiver(mMediaReceiver);
			}
			mReceiverRegistered = false;
		}
	}

	/**
	 * 再生開始する。
	 */
	private void play() {
		Logger.info("MusicService", "play() start");
		
		mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		registerMediaButtonReceiver();
		
		// フラグが立っている場合は500ms後に遅延タスクを実行する
		if (mStartDelayPending == true) {
			mHandler.postDelayed(new NotificationUpdateTask(this), 500L);
			mStartDelayPending = false;
		}
		
		// The state is set after start so that updateNotificationPlayButton and the broadcast see
		// isPlaying as true.
		mMediaPlayer.start();
		mState = PlaybackState.STARTED;
		
		updateNotificationPlayButton();
		broadcastToCallbacks(0, isPlaying());
		
		Logger.info("MusicService", "play() end");
	}

	/**
	 * 曲をロードする
	 */
	final void setPlaylistIndex(final int index) {
		mPlaylist.setCurrentIndex(getApplicationContext(), index);
		syncPlaylist();
	}

	/**
	 * MediaPlayerの状態をリセットする
	 */
	final void resetPlayer() {
		Logger.debug("MusicService", "resetPlayer");
		// Creates a player only when none exists, then reset returns it to IDLE so a new data
		// source can be set.
		if (mMediaPlayer == null) {
			Logger.debug("MusicService", "mMediaPlayer is null");
			mMediaPlayer = new MediaPlayer();
		}
		mMediaPlayer.reset();
		mState = PlaybackState.IDLE;
	}

	/**
	 * 再生する曲をMediaPlayerにセットする
	 */
	final boolean setDataSource() {
		// Returns false when the playlist has no current path or when setDataSource throws.
		// notifyError ends in resetPlayer, so after a throw mState is IDLE, not ERROR.
		boolean isSetData = false;
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		final String path = mPlaylist.getCurrentPath();
		Logger.info("MusicService", "title path = " + path);
		if (path != null) {
			try {
				mMediaPlayer.setDataSource(path);
				mState = PlaybackState.INITIALIZED;
				isSetData = true;
			} catch (final Exception e) {
				notifyError();
			}
		}
		return isSetData;
	}

	/**
	 * 非同期で曲を準備する。
	 */
	final void prepare() {
		Logger.info("MusicService", "prepare");
		try {
			// prepareAsync returns at once and onPrepared follows later. An exception, such as
			// IllegalStateException when not INITIALIZED, is printed and leaves mState unchanged.
			mMediaPlayer.prepareAsync();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		Logger.info("MusicService", "prepare() end");
	}

	/**
	 * 再生一時停止する。
	 */
	final void pause() {
		Logger.info("MusicService", "pause()");
		if (mMediaPlayer != null) {
			// PAUSED is included so a repeated pause is harmless. The broadcast and button refresh
			// run in every state.
			if (mState == PlaybackState.STARTED
					|| mState == PlaybackState.PAUSED) {
				mMediaPlayer.pause();
				mState = PlaybackState.PAUSED;
			}
			broadcastToCallbacks(0, isPlaying());
			updateNotificationPlayButton();
		}
	}

	/**
	 * 再生と一時停止を切り替える。
	 */
	final boolean togglePlayAndPause() {
		Logger.info("MusicService", "togglePlayAndPause mState = " + mState);
		// true means playback started or a preparation was begun with mNeedStart set, so the start
		// may still be pending.
		boolean isStarted = false;
		
		if (mMediaPlayer == null) {
			resetPlayer();
		}
		
		// Same dispatch as handlePlayPause, but it also reports whether a start was begun.
		if (mState == PlaybackState.STARTED) {
			// 再生中の場合は一時停止、Notificationも更新
			pause();
			
		} else if (mState == PlaybackState.PREPARED
				|| mState == PlaybackState.PAUSED
				|| mState == PlaybackState.PLAYBACK_COMPLETE) {
			// 準備済みまたは一時停止の場合はそのまま再生
			play();
			isStarted = true;
			
		} else if (mState == PlaybackState.IDLE) {
			// IDLEの場合はデータを設定し、準備完了後に再生開始
			mNeedStart = true;
			if (setDataSource()) {
				prepare();
				isStarted = true;
			}
			
		} else if (mState == PlaybackState.ERROR) {
			// エラーの場合は初期化してから再生を試みる
			resetPlayer();
			
			mNeedStart = true;
			if (setDataSource()) {
				prepare();
				isStarted = true;
			}
			
		} else {
			// INITIALIZEDの場合は単純にPrepareする。
			// 準備完了後に再生開始する。
			mNeedStart = true;
			prepare();
			isStarted = true;
		}

		return isStarted;
	}

	/**
	 * Used for notification and media-key play/pause; unlike togglePlayAndPause it saves the pause
	 * position and returns nothing.
	 */
	private void handlePlayPause() {
		if (mState == PlaybackState.STARTED) {
			/* 再生中の場合は一時停止、Notificationも更新する */
			pause();
			// Kept so a later reload through onPrepared resumes at this position.
			mSeekPosition = getCurrentPosition();

		} else if (mState == PlaybackState.PREPARED
				|| mState == PlaybackState.PAUSED
				|| mState == PlaybackState.PLAYBACK_COMPLETE) {
			play();

		} else if (mState == PlaybackState.IDLE) {
			/* IDLEの場合はデータを設定し、準備完了後に再生開始 */
			mNeedStart = true;
			if (setDataSource()) {
				prepare();
			}

		} else if (mState == PlaybackState.ERROR) {
			/* エラーの場合は初期化してから再生を試みる */
			resetPlayer();
			mNeedStart = true;
			if (setDataSource()) {
				prepare();
			}
		} else {
			mNeedStart = true;
			prepare();
		}
	}

	/**
	 * 再生停止する
	 */
	private void stopPlayback() {
		if (mMediaPlayer != null) {
			// The player's stop is skipped in the states that come before preparation, where the
			// state is not changed.
			if (mState != PlaybackState.IDLE
					&& mState != PlaybackState.INITIALIZED
					&& mState != PlaybackState.ERROR) {
				mMediaPlayer.stop();
				mState = PlaybackState.STOPPED;
			}
		}
		// Focus and media keys are released even when the player was not stopped, and clients then
		// get the new play state.
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		unregisterMediaButtonReceiver();
		broadcastToCallbacks(0, isPlaying());
	}

	/**
	 * 早送りを行う
	 */
	final void fastForward() {
		if (mMediaPlayer != null) {
			if (mState == PlaybackState.PREPARED
					|| mState == PlaybackState.STARTED
					|| mState == PlaybackState.PAUSED) {
				final int pos = mMediaPlayer.getCurrentPosition();
				final int dur = mMediaPlayer.getDuration();

				// Moves 3000 ms unless that would overshoot. Example with dur 180000: pos 100000
				// seeks to 103000; pos 177500 has 2500 left, so it seeks to 178000; pos 178500 has
				// 1500 left and counts as finished.
				if (dur - pos < 2000) {
					pause();
					// Called directly rather than by MediaPlayer, so the usual repeat and
					// next-track handling runs.
					onCompletion(mMediaPlayer);
				} else if (dur - pos < 4000) {
					// 終端付近の場合は終端-2sにシークする
					Logger.info("MusicService", "fastForward(). to end");
					seekTo(dur - 2000);
				} else {
					seekTo(pos + mSeekStepMs);
				}
			}
		}
	}

	/**
	 * 巻き戻しを行う
	 *
	 * @return 前の曲に移動する場合はtrue、それ以外はfalse
	 */
	final boolean rewind() {
		boolean result = false;
		if (mMediaPlayer != null) {
			if (mState == PlaybackState.PREPARED
					|| mState == PlaybackState.STARTED
					|| mState == PlaybackState.PAUSED) {
				final int pos = mMediaPlayer.getCurrentPosition();
				// Example: pos 1500 moves to the previous track's tail, pos 2500 seeks to 0, and
				// pos 10000 seeks to 7000. true is returned only when a previous track was loaded.
				if (pos < 2000) {
					// 曲の頭にいる場合は前の曲に行き、末尾にする。
					result = playPreviousIfNeed(mTailPosition);
				} else if (pos < 3000) {
					// シークすると先頭を越えてしまう場合は
					// 再生中の曲の頭にする。
					seekTo(0);
				} else {
					seekTo(pos - mSeekStepMs);
				}
			}
		}
		return result;
	}

	/** 再生中ならtrue */
	final boolean isPlaying() {
		// mState is checked first so the player is not asked in IDLE.
		if (mMediaPlayer != null
				&& mState != PlaybackState.IDLE) {
			return mMediaPlayer.isPlaying();
		}
		return false;
	}

	/** 一時停止状態ならtrue */
	final boolean isPaused() {
		return (mState == PlaybackState.PAUSED);
	}

	/** 再生位置（ミリ秒）を返す。 */
	final int getCurrentPosition() {
		return (mMediaPlayer == null) ? 0 : mMediaPlayer.getCurrentPosition();
	}

	/**
	 * ステータスバーに表示されるNotificationを作成する。
	 */
	private void makeNotification() {
		Logger.debug("MusicService", "makeNotification");
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
		builder.setSmallIcon(R.drawable.statusbar_icon_2);
		builder.setWhen(System.currentTimeMillis());
		// Tapping the notification body relaunches Main as a launcher entry.
		Intent notifyIntent = new Intent(this, Main.class);
		notifyIntent.setAction(Intent.ACTION_MAIN);
		notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent =
				PendingIntent.getActivity(this, 0, notifyIntent, 0);
		builder.setContentIntent(contentIntent);
		
		// Above API 10 a custom layout carries three buttons. Each one sends an action back to
		// this service's onStartCommand; distinct request codes and actions keep the
		// PendingIntents from replacing each other.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			RemoteViews views = new RemoteViews(getPackageName(), R.layout.notifyview);
			int PLAYPAUSE_REQUEST_CODE = 1;
			int NEXT_REQUEST_CODE = 2;
			int STOP_REQUEST_CODE = 3;
			
			views.setOnClickPendingIntent(R.id.btn_notify_pp, PendingIntent
					.getService(this, PLAYPAUSE_REQUEST_CODE, new Intent(
									"com.dalratix.av.dtacontroller.ACTION_PLAYPAUSE",
									null, this, MusicService.class),
							PendingIntent.FLAG_UPDATE_CURRENT));
			views.setOnClickPendingIntent(R.id.btn_notify_next, PendingIntent
					.getService(this, NEXT_REQUEST_CODE, new Intent(
									"com.dalratix.av.dtacontroller.ACTION_NEXT", null,
									this, MusicService.class),
							PendingIntent.FLAG_UPDATE_CURRENT));
			views.setOnClickPendingIntent(R.id.btn_notify_stop, PendingIntent
					.getService(this, STOP_REQUEST_CODE, new Intent(
									"com.dalratix.av.dtacontroller.ACTION_STOP", null,
									this, MusicService.class),
							PendingIntent.FLAG_UPDATE_CURRENT));
			builder.setOngoing(true);
			
			Bitmap bmp = null;
			String artPath = mPlaylist.getAlbumArtPath();
			if (artPath != null) {
				// decodeFile returns null when it cannot decode, and the placeholder image is then
				// used.
				bmp = BitmapFactory.decodeFile(artPath);
			}
			if (bmp != null) {
				views.setImageViewBitmap(R.id.img_notify_albumart, bmp);
			} else {
				views.setImageViewResource(R.id.img_notify_albumart, R.drawable.img_noalbumart);
			}
			views.setTextViewText(R.id.txt_notify_title, mPlaylist.getTitle());
			views.setTextViewText(R.id.txt_notify_artist, mPlaylist.getArtist());
			
			builder.setContent(views);
		} else {
			builder.setContentTitle(mPlaylist.getTitle());
			builder.setContentText(mPlaylist.getArtist());
			builder.setOngoing(false);
		}
		// Replaces the previous notification; refreshNotification and updateNotificationPlayButton
		// edit this object's contentView later.
		mNotification = builder.build();
	}
	
	/**
	 * Notificationの情報を最新状態にしてステータスバーに表示する。
	 */
	private void refreshNotification() {
		// Only while shown; it edits the existing contentView in place and re-posts under the same
		// ID to replace the visible notification.
		if (mNotificationShown) {
		    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
		    	RemoteViews views = mNotification.contentView;

	    		Bitmap bmp = null;
	    		String artPath = mPlaylist.getAlbumArtPath();
				if (artPath != null) {
					bmp = BitmapFactory.decodeFile(artPath);
				}
				if (bmp != null) {
					views.setImageViewBitmap(R.id.img_notify_albumart, bmp);
				} else {
					views.setImageViewResource(R.id.img_notify_albumart, R.drawable.img_noalbumart);
				}
	    		views.setTextViewText(R.id.txt_notify_artist, mPlaylist.getArtist());
		    	views.setTextViewText(R.id.txt_notify_title, mPlaylist.getTitle());
			    mNotification.contentView = views;
		    } else {
		    	// The older API path has no custom view, so it updates the text through
		    	// setLatestEventInfo and opens MusicPlayer.
		    	PendingIntent contentIntent =
						PendingIntent.getActivity(this, 0,
								new Intent(this, MusicPlayer.class),
								0);
			    mNotification.setLatestEventInfo(getApplicationContext(),
						mPlaylist.getTitle(),
						mPlaylist.getArtist(),
						contentIntent);
		    }
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
			Logger.info("MusicService", "Notification update");
		}
	}
	
	/**
	 * Notificationの再生/一時停止ボタンを最新状態にしてステータスバーに表示する。
	 */
	private void updateNotificationPlayButton() {
		if (mNotificationShown) {
		    // Only the custom layout has a play/pause button, so older APIs update nothing here.
		    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
		    	RemoteViews views = mNotification.contentView;
		    	if (isPlaying()) {
		    		views.setImageViewResource(R.id.btn_notify_pp, R.drawable.btn_player_pause);
		    	} else {
		    		views.setImageViewResource(R.id.btn_notify_pp, R.drawable.btn_player_play);
		    	}
			    mNotification.contentView = views;
							
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);
				Logger.info("MusicService", "Notification update");
		    }
		}
	}

	/**
	 * エラーを通知する
	 */
	private void notifyError() {
		Logger.info("MusicService", "notifyError");
		// ERROR is set first, but resetPlayer then leaves mState at IDLE. Clients hear of the
		// error, and ErrorNotifyTask is posted to the handler.
		mState = PlaybackState.ERROR;
		mNeedStart = false;
		resetPlayer();

		broadcastToCallbacks(2, false);

		mHandler.post(new ErrorNotifyTask(this));
		
		updateNotificationPlayButton();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.info("MusicService", "onBind");
		return mBinder;
	}

	/**
	 * まだ再生が終わる前に次の曲に切り替えるとonCompleteである可能性が
	 * あるので気をつけてください。
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.info("MusicService", "onComplete");

		mState = PlaybackState.PLAYBACK_COMPLETE;

		boolean isPlayNext = false;
		// 2: 1曲リピート
		if (mPlaylist.getRepeatMode() == 2) {
			Logger.info("MusicService", "Repeat one song");
			syncPlaylist();
			refreshNotification();
			isPlayNext = true;
			mNeedStart = true;
			resetPlayer();
			mSeekPosition = 0;
			if (setDataSource()) {
				prepare();
			} else {
				// If the repeated track cannot be loaded, this returns without telling clients the
				// playback completed.
				return;
			}
		} else {
			isPlayNext = playNextIfNeed(true);
			if (isPlayNext) {
				Logger.debug("MusicService", "isPlayNext");
				// Setting this after playNextIfNeed still takes effect because preparation is
				// asynchronous and onPrepared runs later.
				mNeedStart = true; // 次があるなら再生予約
			}
		}

		// true tells clients the next track is already loading.
		broadcastToCallbacks(1, isPlayNext);
	}

	@Override
	public void onCreate() {
		Logger.info("MusicService", "onCreate start");

		// 音楽再生準備
		resetPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.setOnErrorListener(this);

		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		
		// リモートコントロール設定(再生/一時停止)
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mMediaButtonComponent = new ComponentName(this, MediaCommandReceiver.class);
		} else {
			mMediaReceiver = new MediaCommandReceiver();
		}

		// 音楽再生キーを受け付ける
		registerMediaButtonReceiver();

		// 曲リストのコンテキスト設定
		mPlaylist.init(getApplicationContext());

		mNotificationManager =
			(NotificationManager)getSystemService(
					NOTIFICATION_SERVICE);
		
		Logger.info("MusicService", "onCreate end");
	}

	@Override
	public void onDestroy() {
		Logger.info("MusicService", "onDestroy start");
		super.onDestroy();
		if (mMediaPlayer != null) {
			// Released and then nulled, so the null checks elsewhere treat the player as gone.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		unregisterMediaButtonReceiver();
		setNotificationVisible(false);
		mPlaylist.release(getApplicationContext());
		
		Logger.info("MusicService", "onDestroy end");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.info("MusicService", "what = " + what + ", extra = " + extra);
		notifyError();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.info("MusicService", "onPrepared");
		mState = PlaybackState.PREPARED;
		// Example: when rewind sends the tail sentinel for a 240000 ms track, the seek goes to
		// 239000.
		if (mSeekPosition == mTailPosition) {
			// 末尾から再開の場合は、1秒前 (1000ミリ秒前) から再開
			Logger.info("MusicService", "mSeekPosition is TAIL. duration = " + (mp.getDuration() - 1000));
			seekTo(mp.getDuration() - 1000);
			
		} else {
			seekTo(mSeekPosition);
		}
	}

	@Override
	public void onSeekComplete(final MediaPlayer mp) {
		Logger.info("MusicService", "onSeekComplete");
		// Every load reaches here, because onPrepared always seeks, even to 0. The flag decides
		// between starting and only reporting the state.
		if (mNeedStart) {
			Logger.info("MusicService", "NEED TO START");
			play();

		} else {
			broadcastToCallbacks(0, isPlaying());
		}
	}

	/** 指定位置へシークする */
	private void seekTo(int position) {
		Logger.info("MusicService", "seek() pos = " + position);
		// Recorded on each seek so a later reload resumes here.
		mSeekPosition = position;
		mMediaPlayer.seekTo(mSeekPosition);
	}

	/** Handler */
	private Handler mHandler = new Handler();
	
	/** 次回の再生開始時に遅延タスクを実行するならtrue */
	boolean mStartDelayPending = false;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 受け取ったアクションごとに処理を振り分ける
		final String action = intent.getAction();
		if (action != null) {
			if (action.equals("com.dalratix.av.dtacontroller.ACTION_DISPLAY_NOTIFICATION")) {
				Logger.info("MusicService", "ACTION_DISPLAY_NOTIFICATION");
				// Notification表示要求だったらNotification更新
				if (mState == PlaybackState.STARTED) {
					// 500ms後に表示する。
					mHandler.postDelayed(new NotificationUpdateTask(this), 500L);
				}
				return START_NOT_STICKY;
			} else if (action.equals("com.dalratix.av.dtacontroller.ACTION_ERASE_NOTIFICATION")) {
				Logger.info("MusicService", "ACTION_ERASE_NOTIFICATION");
				// Drops pending tasks such as a delayed NotificationUpdateTask so it cannot
				// re-show the notification after this hide.
				mHandler.removeCallbacksAndMessages(null);
				setNotificationVisible(false);
				return START_NOT_STICKY;
			}
			
			final long currentTime = System.currentTimeMillis();
			// Notification show and erase return before this check. Other actions within 200 ms of
			// the last accepted one are dropped. Example: accepted at 1000, 1150 is dropped, and
			// 1250 is accepted because 250 is not under 200.
			if (currentTime - mLastKeyTime < mKeyDebounceMs) {
				// チャタリング対策
				Logger.log("receiveKeyCode interval");
				return START_NOT_STICKY;
			} else {
				mLastKeyTime = currentTime;
			}
			if (action.equals("com.dalratix.av.dtacontroller.ACTION_PLAYPAUSE")) {
				Logger.info("MusicService", "ACTION_PLAYPAUSE");
				handlePlayPause();

			} else if (action.equals("com.dalratix.av.dtacontroller.ACTION_NEXT")) {
				Logger.info("MusicService", "ACTION_NEXT");
				playNextIfNeed(false);

			} else if (action.equals("com.dalratix.av.dtacontroller.ACTION_STOP")) {
				Logger.info("MusicService", "ACTION_STOP");
				stopPlayback();
				// 停止後はサービスを終了する
				stopSelf();

			} else if (action.equals("com.dalratix.av.dtacontroller.ACTION_REMOTE_PLAY")) {
				Logger.info("MusicService", "ACTION_REMOTE_PLAY");
				
				// Acts only when not already playing. IDLE and STOPPED reload the track;
				// INITIALIZED only sets the flag.
				if (!isPlaying()) {
					// 再生準備していない場合はデータを設定して再生開始へ
					if (mState == PlaybackState.IDLE
							|| mState == PlaybackState.STOPPED) {
						resetPlayer();
						if (setDataSource()) {
							mNeedStart = true;
							prepare();
						}
					} else if (mState == PlaybackState.INITIALIZED) {
						// 準備中の場合は準備完了後に再生開始
						mNeedStart = true;
					} else {
						// 一時停止、準備済みの場合はそのまま再生
						play();
					}
				}

			} else if (action.equals("com.dalratix.av.dtacontroller.ACTION_REMOTE_PAUSE")
					|| action.equals("com.dalratix.av.dtacontroller.ACTION_REMOTE_STOP")) {
				Logger.info("MusicService", "ACTION_REMOTE_PAUSE || ACTION_REMOTE_STOP");
				if (isPlaying()) {
					pause();
					// Kept so a later reload resumes at this position.
					mSeekPosition = getCurrentPosition();
					Logger.info("MusicService", "pause position : " + mSeekPosition);
				}

			} else if (action.equals("com.dalratix.av.dtacontroller.ACTION_REMOTE_PLAYPAUSE")) {
				Logger.info("MusicService", "ACTION_REMOTE_PLAYPAUSE");
				handlePlayPause();

			} else if (action.equals("com.dalratix.av.dtacontroller.ACTION_REMOTE_HEADSETHOOK")) {
				Logger.info("MusicService", "ACTION_REMOTE_HEADSETHOOK");
				handlePlayPause();

			} else if (action.equals("com.dalratix.av.dtacontroller.ACTION_REMOTE_NEXT")) {
				Logger.info("MusicService", "ACTION_REMOTE_NEXT");
				playNextIfNeed(false);

			} else if (action.equals("com.dalratix.av.dtacontroller.ACTION_REMOTE_PREVIOUS")) {
				Logger.info("MusicService", "ACTION_REMOTE_PREVIOUS");
				
				// In the first two seconds it moves to the previous track from its start; later it
				// restarts the current track.
				if (getCurrentPosition() < 2000) {
					playPreviousIfNeed(mStartPosition);
				} else {
					playFromPosition(mStartPosition);
				}
			
			} else if (action.equals("com.dalratix.av.dtacontroller.ACTION_DISCONNECT_STOP")) {
				Logger.info("MusicService", "ACTION_DISCONNECT_STOP");
				// Only pauses; the service, focus and notification remain.
				pause();

			} else if (action.equals("com.dalratix.av.dtacontroller.ACTION_FORCE_STOP")) {
				Logger.info("MusicService", "ACTION_FORCE_STOP");
				pause();

			} else if (action.equals("com.dalratix.av.dtacontroller.ACTION_SMART_TIMER")) {
				// スマートタイマー
				Logger.info("MusicService", "ACTION_SMART_TIMER");

				// Loads the smart timer for this device and id. Its targets, parsed as URIs,
				// replace the playlist, and its count sets the play mode. The current track then
				// loads from 0 with a start queued.
				final int id = intent.getIntExtra("alarm_id", 0);
				final String deviceAddress = intent.getStringExtra("device_address");
				final boolean isActivityActive = intent.getBooleanExtra("is_activity_active", false);
				final AlarmData alarmSetting = SettingsStore.loadSmartTimer(this, deviceAddress, id, false);
				final List<String> alarmContents = alarmSetting.getTargets();

				// Playlist設定
				final List<Uri> uris = new ArrayList<Uri>();
				for (String content : alarmContents) {
					final Uri uri = Uri.parse(content);
					uris.add(uri);
				}
				
				mPlaylist.setTracks(getApplicationContext(), uris);
				mPlaylist.setPlayMode(alarmSetting.getCount());
				syncPlaylist();

				resetPlayer();
				mSeekPosition = 0;
				if (setDataSource()) {
					mNeedStart = true;
					prepare();
				}

				// The notification is shown only when the caller reports its activity is not
				// active.
				setNotificationVisible(!isActivityActive);

				broadcastToCallbacks(3, false);
			}
		}
		
		return START_NOT_STICKY;
	}

	/**
	 * Required by the listener interface; audio playback has nothing to do with video size.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
	}

}
