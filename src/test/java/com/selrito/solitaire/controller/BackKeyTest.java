/*
 * Checks the back key on the main screen. It first pops the fragment back stack; otherwise it
 * finishes the activity, or on certain launches shows a rate prompt instead. Each
 * launchAndPressBack starts a fresh activity over the same shared preferences, so the launch count
 * and prompt state carry over between calls within one test. The assertions depend on that order.
 */
package com.selrito.solitaire.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selrito.solitaire.AppRun;
import com.selrito.solitaire.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {
    private SolitaireActivity activity;

    private void pressBack() {
        // Down and up are both sent, so the activity sees a whole key press whichever phase it
        // acts on. Idling lets dialogs and back-stack pops complete.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRun.idle();
    }

    /** Launches the app and presses back; returns the rate dialog shown, or null when the app finished. */
    private AlertDialog launchAndPressBack() {
        activity = AppRun.launchMainScreen().get();
        // The latest dialog is global across launches, so it is compared with the one from before
        // the press to tell whether this press showed a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        pressBack();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must also be showing, since an earlier dismissed dialog can still be the
        // latest.
        boolean shown = dialog != before && dialog.isShowing();
        // This is checked on every press: the activity finishes exactly when no new dialog shows.
        assertEquals("finishes only when no dialog shows", !shown, activity.isFinishing());
        return shown ? (AlertDialog) dialog : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void rateDialogOnTheSecondBackAndRateNowOpensTheStoreForGood() {
        assertNull(launchAndPressBack());
        // The first launch's back press finished quietly; the second launch's press prompts.
        AlertDialog dialog = launchAndPressBack();
        assertNotNull(dialog);
        assertEquals("Rate Solitaire", text(dialog, R.id.alertTitle));
        assertEquals(true, text(dialog, android.R.id.message).contains("Solitaire"));

        // The positive button starts the store view and finishes the activity. The loop below
        // shows it also turns the prompt off.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.selrito.solitaire", store.getDataString());
        assertEquals(true, activity.isFinishing());

        // the prompt is off for good
        for (int i = 0; i < 4; i++) {
            assertNull(launchAndPressBack());
        }
    }

    @Test
    public void laterRestartsTheCountWithADoubledThreshold() {
        assertNull(launchAndPressBack());
        AlertDialog dialog = launchAndPressBack();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertEquals(true, activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After Later, three more launches pass quietly and the fourth prompts, against the second
        // at first: the threshold went from 2 to 4.
        for (int i = 0; i < 3; i++) {
            assertNull(launchAndPressBack());
        }
        assertNotNull(launchAndPressBack());
    }

    @Test
    public void backPopsTheBackStackFirst() {
        activity = AppRun.launchMainScreen().get();
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "pushed").addToBackStack(null).commit();
        AppRun.idle();

        pressBack();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pushed"));
        assertFalse(activity.isFinishing());
        // A back press that only popped the stack leaves the app_rater launch count at zero.
        assertEquals(0, activity.getSharedPreferences("app_rater", 0).getLong("launchCount", 0));
    }
}
