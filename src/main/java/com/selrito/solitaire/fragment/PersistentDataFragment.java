/*
 * Holds a PersistentGameData across activity re-creation: setRetainInstance(true) keeps this
 * fragment instance, and its field, alive.
 */
package com.selrito.solitaire.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selrito.solitaire.entity.PersistentGameData;

public class PersistentDataFragment extends Fragment {

    /**
     * Null until setGameData is called.
     */
    private PersistentGameData gameData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    public PersistentGameData getGameData() {
        return gameData;
    }

    public void setGameData(PersistentGameData gameData) {
        this.gameData = gameData;
    }
}
