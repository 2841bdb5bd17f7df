package com.dalratix.av.dtacontroller.player.service;

import android.os.Binder;

/** The local binder that MusicService hands to the screens. */
abstract class PlayerControl extends Binder implements IMusicService {
}
