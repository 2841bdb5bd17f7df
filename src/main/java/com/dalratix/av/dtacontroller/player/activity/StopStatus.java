/*
 * Reports through one boolean query whether a screen has been stopped.
 */
package com.dalratix.av.dtacontroller.player.activity;

/** Whether a screen has been stopped. */
interface StopStatus {
    boolean isStopped();
}
