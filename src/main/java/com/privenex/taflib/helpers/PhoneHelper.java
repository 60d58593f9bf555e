package com.privenex.taflib.helpers;

import android.content.Context;
import android.media.AudioManager;

public class PhoneHelper {

    /**
     * A phone or VoIP call is on when the audio is in a call mode.
     */
    public static boolean isCallActive(Context context) {
        int mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }
}
