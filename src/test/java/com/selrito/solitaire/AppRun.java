/*
 * Shared Robolectric helpers for the app's tests: they build and resume SolitaireActivity, reach
 * its preferences, pages and ad fragment, and feed it clicks and touches. Nearly every action ends
 * by idling the main looper, so posted work such as fragment transactions and click handlers has
 * run before the caller asserts. Touches are synthetic MotionEvents dispatched straight to the
 * table view, and the time between them comes only from advancing the looper clock.
 */
package com.selrito.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrito.ads.fragment.InterstitialFragment;

import com.selrito.solitaire.controller.SolitaireActivity;
import com.selrito.solitaire.fragment.SolitaireFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Test helper: launches the app as the host does and touches the table as a user would. */
public final class AppRun {

    private AppRun() {
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs every task already due on the main looper. Delayed tasks stay queued until the clock is
     * advanced.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches SolitaireActivity up to resumed and lets the main looper run. */
    public static ActivityController<SolitaireActivity> launch() {
        ActivityController<SolitaireActivity> controller = Robolectric.buildActivity(SolitaireActivity.class).setup();
        idle();
        return controller;
    }

    /** A returning user: the launch goes straight to the main screen. */
    public static ActivityController<SolitaireActivity> launchMainScreen() {
        // commit rather than apply, so the flag is on disk before the activity reads it during
        // setup.
        prefs().edit().putBoolean("new_user", false).commit();
        return launch();
    }

    public static <T extends Fragment> T page(SolitaireActivity activity, Class<T> type) {
        // If no fragment has this tag, main is null and the next line throws a
        // NullPointerException.
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("defaultFragment");
        // Returns the first child of the requested type, or null when none is attached.
        for (Fragment fragment : main.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static SolitaireFragment solitaire(SolitaireActivity activity) {
        return page(activity, SolitaireFragment.class);
    }

    /** A tap on the bottom bar's tab at position, as a user switches pages. */
    public static void tab(SolitaireActivity activity, int position) {
        ((ViewGroup) activity.findViewById(R.id.bottom_menu)).getChildAt(position).performClick();
        // An out-of-range position makes getChildAt return null and the click above throw.
        idle();
    }

    public static String text(SolitaireActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The interstitial ad stand-in the activity added, or null. */
    public static InterstitialFragment interstitial(SolitaireActivity activity) {
        return (InterstitialFragment) activity.getSupportFragmentManager().findFragmentByTag("interstitialFragment");
    }

    /** A quick tap on the table at (x, y). */
    public static void tap(SolitaireActivity activity, int x, int y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** A hold of more than 100 ms at (x, y), a move to (toX, toY) and a release there. */
    public static void drag(SolitaireActivity activity, int x, int y, int toX, int toY) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        // Advances the paused looper clock, and uptimeMillis with it, so the move is stamped 150
        // ms after the down and callbacks due by then have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        touch(activity, MotionEvent.ACTION_MOVE, toX, toY);
        touch(activity, MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    /**
     * Robolectric leaves the window's visibility GONE; on a device it is shown, and only a shown
     * Chronometer ticks and updates its text.
     */
    public static void showWindow(SolitaireActivity activity) {
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
    }

    private static void touch(SolitaireActivity activity, int action, int x, int y) {
        View table = activity.findViewById(R.id.table);
        // Each event takes a fresh time with down time equal to event time, so any gap between
        // events comes from looper time advanced between the calls.
        long now = SystemClock.uptimeMillis();
        // Metastate 0 means no modifier keys. The event comes from a pool and is recycled after
        // dispatch, so it must not be kept.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        table.dispatchTouchEvent(event);
        event.recycle();
    }
}
