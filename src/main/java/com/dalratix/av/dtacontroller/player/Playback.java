/*
 * Holds one static flag that starts true and that onActivityPause sets false; nothing here sets it
 * back.
 */
package com.dalratix.av.dtacontroller.player;

/** Notes that a music list screen has left the front (nothing reads it). */
public class Playback {

    public static boolean activityActive = true;

    public static void onActivityPause() {
        activityActive = false;
    }
}
