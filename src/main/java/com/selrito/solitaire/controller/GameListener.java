package com.selrito.solitaire.controller;

/**
 * Callbacks from the game. onSoundChanged receives the new muted state.
 */
public interface GameListener {

    public void onSoundChanged(boolean isMuted);

    public void onFinished();

}
