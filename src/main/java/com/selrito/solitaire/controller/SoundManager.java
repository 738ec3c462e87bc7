/*
 * Plays card sound effects through one SoundPool that all sounds share. The constructor loads one
 * clip per event into its own id list. Callers pass such a list to playSounds or
 * playSoundsWithVolume. Both volume fields start at 0, so a new instance stays silent until unmute
 * sets them to 1, and mute sets them back to 0.
 */
package com.selrito.solitaire.controller;

import android.media.AudioManager;
import android.media.SoundPool;

import com.selrito.solitaire.R;
import com.selrito.solitaire.application.XApplication;

import java.util.ArrayList;
import java.util.List;

public class SoundManager {

    /**
     * Created lazily on the first getInstance call.
     */
    private static SoundManager instance = null;

    private final List<Integer> shuffleSoundIds;
    private final List<Integer> slideSoundIds;
    private final List<Integer> shoveSoundIds;
    private final List<Integer> placeSoundIds;
    private final List<Integer> winSoundIds;
    private final SoundPool soundPool;

    private int leftVolume;
    private int rightVolume;

    public SoundManager() {
        shuffleSoundIds = new ArrayList<>(1);
        slideSoundIds = new ArrayList<>(1);
        shoveSoundIds = new ArrayList<>(1);
        placeSoundIds = new ArrayList<>(1);
        winSoundIds = new ArrayList<>(1);
        // Up to 50 streams may play at once, on the music stream.
        soundPool = new SoundPool(/* maxStreams */ 50, AudioManager.STREAM_MUSIC, /* srcQuality */ 0);
        shuffleSoundIds.add(soundPool.load(XApplication.getAppContext(), R.raw.card_shuffle_1, 1));
        slideSoundIds.add(soundPool.load(XApplication.getAppContext(), R.raw.card_slide_0, 1));
        shoveSoundIds.add(soundPool.load(XApplication.getAppContext(), R.raw.card_shove_0, 1));
        placeSoundIds.add(soundPool.load(XApplication.getAppContext(), R.raw.card_place_0, 1));
        winSoundIds.add(soundPool.load(XApplication.getAppContext(), R.raw.card_win, 1));
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public void playSounds(List<Integer> soundIds) {
        if (isMuted()) return;
        for (int i = 0; i < soundIds.size(); i++) {
            // Priority 1, no loop, normal rate; each channel's volume is 0 or 1.
            soundPool.play(soundIds.get(i), leftVolume, rightVolume, 1, 0, 1f);
        }
    }

    public void playSoundsWithVolume(List<Integer> soundIds, float volume) {
        if (isMuted()) return;
        for (int i = 0; i < soundIds.size(); i++) {
            // Scales each channel; for example, volume 0.5 with unmuted channels plays at 0.5 on
            // both sides.
            soundPool.play(soundIds.get(i), leftVolume * volume, rightVolume * volume, 1, 0, 1f);
        }
    }

    public List<Integer> getShuffleSoundIds() {
        return shuffleSoundIds;
    }

    public List<Integer> getSlideSoundIds() {
        return slideSoundIds;
    }

    public List<Integer> getShoveSoundIds() {
        return shoveSoundIds;
    }

    public List<Integer> getPlaceSoundIds() {
        return placeSoundIds;
    }

    public List<Integer> getWinSoundIds() {
        return winSoundIds;
    }

    public boolean isMuted() {
        // mute and unmute always set both channels together, so checking both matches either
        // state.
        return leftVolume == 0 && rightVolume == 0;
    }

    public void mute() {
        leftVolume = 0;
        rightVolume = 0;
    }

    public void unmute() {
        leftVolume = 1;
        rightVolume = 1;
    }
}
