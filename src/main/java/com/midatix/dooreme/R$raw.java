package com.midatix.dooreme;

/**
 * Raw resource id 0x7F060000; open it with Resources.openRawResource or MediaPlayer.create.
 */
public final class R$raw {
    public static final int beep = 2131099648;
}
