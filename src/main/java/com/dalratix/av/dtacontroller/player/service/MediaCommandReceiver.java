/*
 * Turns hardware media-button broadcasts into commands for MusicService. Each key-down press of a
 * known media key starts the service with a matching custom action string. Key-up events and
 * unknown keys send nothing. Broadcasts with any other action are only logged.
 */
package com.dalratix.av.dtacontroller.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import com.dalratix.av.dtacontroller.util.Logger;

public class MediaCommandReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only media-button broadcasts are translated into service commands; every other action
        // falls to the else branch and is just logged.
        if(action.equals(Intent.ACTION_MEDIA_BUTTON)){
            KeyEvent keyEvent = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

            // A single button press delivers both a down and an up event, so acting on both would
            // send each command to the service twice; only ACTION_DOWN gets past this point.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            Logger.log("MediaCommandReceiver", "onReceive. action = ACTION_MEDIA_BUTTON");

            logKeyCode(keyEvent.getKeyCode());

            // Each recognized key code maps to exactly one custom action, for example
            // KEYCODE_MEDIA_NEXT becomes ACTION_REMOTE_NEXT, delivered through startService so
            // MusicService receives it even if it is not yet running. Key codes not listed here
            // send nothing and leave only the log line from logKeyCode.
            switch (keyEvent.getKeyCode()) {
                // The headset hook gets its own action rather than being mapped to play/pause,
                // leaving MusicService to decide what a hook press means.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    context.startService(new Intent("com.dalratix.av.dtacontroller.ACTION_REMOTE_HEADSETHOOK", null, context, MusicService.class));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    context.startService(new Intent("com.dalratix.av.dtacontroller.ACTION_REMOTE_PLAYPAUSE", null, context, MusicService.class));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    context.startService(new Intent("com.dalratix.av.dtacontroller.ACTION_REMOTE_PAUSE", null, context, MusicService.class));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    context.startService(new Intent("com.dalratix.av.dtacontroller.ACTION_REMOTE_PLAY", null, context, MusicService.class));
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    context.startService(new Intent("com.dalratix.av.dtacontroller.ACTION_REMOTE_STOP", null, context, MusicService.class));
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    context.startService(new Intent("com.dalratix.av.dtacontroller.ACTION_REMOTE_NEXT", null, context, MusicService.class));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    context.startService(new Intent("com.dalratix.av.dtacontroller.ACTION_REMOTE_PREVIOUS", null, context, MusicService.class));
                    break;
            }
        }
        else {
            Logger.log("MediaCommandReceiver", "onReceive. action = " + action);
        }
    }

    /**
     * Logs a readable name for the seven key codes that onReceive acts on, and the raw number for
     * any other, so presses that trigger no command still show up in the log.
     */
    private void logKeyCode(final int keyCode){
        switch (keyCode){
            case KeyEvent.KEYCODE_HEADSETHOOK:
                Logger.log("MediaCommandReceiver", "KEYCODE_HEADSETHOOK");
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                Logger.log("MediaCommandReceiver", "KEYCODE_MEDIA_PLAY_PAUSE");
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                Logger.log("MediaCommandReceiver", "KEYCODE_MEDIA_PAUSE");
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                Logger.log("MediaCommandReceiver", "KEYCODE_MEDIA_PLAY");
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                Logger.log("MediaCommandReceiver", "KEYCODE_MEDIA_STOP");
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                Logger.log("MediaCommandReceiver", "KEYCODE_MEDIA_NEXT");
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                Logger.log("MediaCommandReceiver", "KEYCODE_MEDIA_PREVIOUS");
                break;
            default:
                Logger.log("MediaCommandReceiver", "OTHER KEYCODE : " + keyCode);
                break;
        }
    }
}
