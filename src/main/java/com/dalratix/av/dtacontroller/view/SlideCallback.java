package com.dalratix.av.dtacontroller.view;

/**
 * Told when a slide half ends: 0 for outgoing, 1 for incoming.
 */
public interface SlideCallback {
    void onSlideComplete(int direction);
}
