/*
 * A Runnable that makes the service's playback notification visible by calling
 * setNotificationVisible(true) on the MusicService it holds.
 */
package com.dalratix.av.dtacontroller.player.service;

/** Shows the playback notification. */
class NotificationUpdateTask implements Runnable {
    private final MusicService service;

    NotificationUpdateTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.setNotificationVisible(true);
    }
}
