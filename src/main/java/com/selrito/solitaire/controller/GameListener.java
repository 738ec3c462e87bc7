package com.selrito.solitaire.controller;

/**
 * Callbacks from the game. setFabSetupPending asks the page to set up its FAB once its views are
 * ready.
 */
public interface GameListener {

    public void setFabSetupPending(boolean pending);

    public void onFinished();

}
