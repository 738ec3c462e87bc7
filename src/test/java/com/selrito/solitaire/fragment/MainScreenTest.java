/*
 * Checks the main screen's three-page pager driven by the bottom bar, and what follows each page
 * change: the window background, the FAB's visibility and action, the interstitial count and the
 * Solitaire game's pause state. It also tests FadePageTransformer on a bare view and the landscape
 * background through a resource qualifier. Backgrounds are compared by ConstantState because two
 * loads of the same drawable resource are distinct objects sharing one constant state.
 */
package com.selrito.solitaire.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrito.solitaire.AppRun;
import com.selrito.solitaire.R;
import com.selrito.solitaire.controller.SolitaireActivity;
import com.selrito.solitaire.entity.Table;
import com.selrito.solitaire.model.FadePageTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static Drawable.ConstantState background(SolitaireActivity activity) {
        return activity.getWindow().getDecorView().getBackground().getConstantState();
    }

    private static int shows(SolitaireActivity activity) {
        return AppRun.interstitial(activity).getShowCount();
    }

    /** The pager's three pages, switched by the bottom bar; background, FAB and interstitial follow the page. */
    @Test
    public void bottomBarSwitchesPagesAndTheFabFollows() {
        SolitaireActivity activity = AppRun.launchMainScreen().get();
        ViewPager pager = activity.findViewById(R.id.layout_content_pager);
        ViewGroup bar = activity.findViewById(R.id.bottom_menu);
        View fab = activity.findViewById(R.id.btn_fab);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Statistics", ((TextView) bar.getChildAt(1)).getText().toString());
        assertEquals(0, pager.getCurrentItem());
        // Page 0, Solitaire, uses the green texture, while page 1 is checked below for a plain
        // grey color.
        assertSame(activity.getDrawable(R.drawable.green_texture).getConstantState(), background(activity));
        fab.performClick();
        AppRun.idle();
        // On Solitaire the FAB opens the menu, so the restart item becomes clickable.
        assertTrue(activity.findViewById(R.id.btn_restart).isClickable());

        int shows = shows(activity);
        AppRun.tab(activity, 1);
        assertEquals(1, pager.getCurrentItem());
        // Switching to Statistics shows the interstitial exactly once more.
        assertEquals(shows + 1, shows(activity));
        assertEquals(activity.getColor(R.color.fixed_material_grey_850),
                ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(View.VISIBLE, fab.getVisibility());
        // On Statistics the same FAB opens the leaderboards instead of the menu, and only once.
        fab.performClick();
        AppRun.idle();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        AppRun.tab(activity, 2);
        assertEquals(2, pager.getCurrentItem());
        // Page 2 hides the FAB altogether.
        assertEquals(View.GONE, fab.getVisibility());
    }

    /** Leaving the Solitaire page pauses the game and closes the FAB menu; coming back resumes. */
    @Test
    public void leavingSolitairePausesAndComingBackResumes() {
        SolitaireActivity activity = AppRun.launchMainScreen().get();
        SolitaireFragment solitaire = AppRun.solitaire(activity);
        Table table = solitaire.game.getTable();
        TextView clock = activity.findViewById(R.id.chronometer);
        int deckX = (int) table.getDeck().getCenterX();
        int deckY = (int) table.getDeck().getCenterY();
        // The menu is opened first so that leaving the page can be shown to close it.
        activity.findViewById(R.id.btn_fab).performClick();
        AppRun.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Robolectric's window is not shown, so the clock does not tick: its text is set with its base.
        String played = DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - table.getChronometer().getBase()) / 1000);

        AppRun.tab(activity, 1);
        assertFalse(activity.findViewById(R.id.btn_restart).isClickable());
        // The closing animation must have ended, not merely started, by the time the page has
        // changed.
        assertTrue(activity.findViewById(R.id.btn_restart).getAnimation().hasEnded());
        assertEquals(Table.GamePlayState.PAUSE, table.getGamePlayState());
        // A deck tap while paused is ignored, so the deck keeps all 24 cards.
        AppRun.tap(activity, deckX, deckY);
        assertEquals(24, table.getDeck().getCardCollection().size());
        // A minute passes on the looper clock while away, which the resumed clock must not
        // include.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        AppRun.tab(activity, 0);
        // The minute away is not counted.
        assertEquals(played, clock.getText().toString());
        assertEquals(Table.GamePlayState.IN_PROGRESS, table.getGamePlayState());
        AppRun.tap(activity, deckX, deckY);
        // After resuming, the same tap draws one card: 24 become 23.
        assertEquals(23, table.getDeck().getCardCollection().size());
    }

    /** A page that was offscreen (gone) shows again as soon as it fades in, not only once in place. */
    @Test
    public void pageComingBackFromOffscreenShowsWhileItFadesIn() {
        View page = new View(RuntimeEnvironment.getApplication());
        FadePageTransformer fade = new FadePageTransformer();
        // Position 1 is a whole page off to the side, which hides the page.
        fade.transformPage(page, 1f);
        assertEquals(View.GONE, page.getVisibility());

        // At 0.25 the page is three-quarters in view. Alpha is 1 - 0.25 = 0.75 and the page is
        // visible again.
        fade.transformPage(page, 0.25f);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(0.75f, page.getAlpha(), 0f);
    }

    @Test
    @Config(qualifiers = "land")
    public void solitaireInLandscapeGetsTheLandscapeTexture() {
        SolitaireActivity activity = AppRun.launchMainScreen().get();
        assertSame(activity.getDrawable(R.drawable.green_texture_land).getConstantState(), background(activity));
    }
}
