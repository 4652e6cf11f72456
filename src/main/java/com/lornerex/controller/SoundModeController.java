/*
 * Wraps AudioManager for ringer mode and ring-stream volume. The step actions clamp between 0 and
 * the stream maximum and all go through setVolume, while setSound is the direct path for any
 * stream. Controller reads getRingerMode to mark its sound-mode item.
 */
package com.lornerex.controller;

import android.content.Context;
import android.media.AudioManager;

/**
 * Ringer mode and stream volumes. The volume actions work on the ring stream, the one the ringer
 * mode follows: at 0 the ringer goes to vibrate or silent, and raising it brings back normal.
 */
public class SoundModeController {
    /**
     * The step, max and mute actions always use this ring stream.
     */
    private static final int STREAM = AudioManager.STREAM_RING;
    private final AudioManager audioManager;

    public SoundModeController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Cycles ring, vibrate, silent, then ring again.
     */
    public void changeSoundMode() {
        // Any mode other than normal or vibrate, in practice silent, goes back to normal, giving
        // the cycle normal > vibrate > silent > normal.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                break;
            default:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
        }
    }

    public void volumeUp() {
        // For example, at 7 with a maximum of 7, min keeps the value at 7, so pressing up at the
        // top only shows the bar.
        setVolume(Math.min(getCurSound(STREAM) + 1, getMaxSound(STREAM)));
    }

    public void volumeDown() {
        // max keeps the value at 0 or above.
        setVolume(Math.max(getCurSound(STREAM) - 1, 0));
    }

    public void volumeMax() {
        setVolume(getMaxSound(STREAM));
    }

    public void volumeMute() {
        setVolume(0);
    }

    public int getMaxSound(int stream) {
        return audioManager.getStreamMaxVolume(stream);
    }

    public int getCurSound(int stream) {
        return audioManager.getStreamVolume(stream);
    }

    /**
     * Set from the sound panel's bars, which are their own feedback, so no system UI shows.
     */
    public void setSound(int stream, int value) {
        // Flags 0 means no volume bar, sound or vibration comes with the change.
        audioManager.setStreamVolume(stream, value, 0);
    }

    /**
     * The volume actions show the system volume bar, the feedback a volume key gives.
     */
    private void setVolume(int value) {
        audioManager.setStreamVolume(STREAM, value, AudioManager.FLAG_SHOW_UI);
    }

    int getRingerMode() {
        return audioManager.getRingerMode();
    }
}
