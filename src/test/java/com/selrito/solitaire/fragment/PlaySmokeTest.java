package com.selrito.solitaire.fragment;

import static org.junit.Assert.assertEquals;

import com.selrito.solitaire.AppRun;
import com.selrito.solitaire.controller.SolitaireActivity;
import com.selrito.solitaire.entity.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaySmokeTest {
    @Test
    public void dealsAndDrawsFromTheDeck() {
        SolitaireActivity activity = AppRun.launchMainScreen().get();
        SolitaireFragment fragment = AppRun.solitaire(activity);
        Table table = fragment.game.getTable();
        assertEquals(24, table.getDeck().getCardCollection().size());
        int x = (int) table.getDeck().getCenterX();
        int y = (int) table.getDeck().getCenterY();
        AppRun.tap(activity, x, y);
        assertEquals(23, table.getDeck().getCardCollection().size());
        assertEquals(1, table.getUncoveredDeck().getCardCollection().size());
    }
}
