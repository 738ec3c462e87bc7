/*
 * Covers the first-run setup screen and what follows it. A new user gets the preference list and,
 * in a consent country, the cookie notice. Next stores acceptance, clears the new-user flag and
 * swaps in the main screen with its pager and bottom bar. simCountry sets the SIM code that the
 * consent check reads first. The other tests check that returning users skip setup, that
 * non-consent countries get no notice, and that a saved game locks the game-type row.
 */
package com.selrito.solitaire.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.selrito.ads.fragment.InterstitialFragment;
import com.selrito.solitaire.AppRun;
import com.selrito.solitaire.R;
import com.selrito.solitaire.fragment.SelfSelectPreferencesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    private static void simCountry(String iso) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso(iso);
    }

    /**
     * Returns null once the setup fragment is gone, which tells the tests the main screen has
     * replaced it.
     */
    private static RecyclerView setupList(SolitaireActivity activity) {
        SelfSelectPreferencesFragment setup = (SelfSelectPreferencesFragment)
                activity.getSupportFragmentManager().findFragmentByTag("SelfSelectPreferencesFragment");
        return setup == null ? null : setup.getRecyclerView();
    }

    private static String rowTitle(RecyclerView list, int row) {
        // Rows are read as laid-out child views, so an index counts visible rows from the top.
        return ((TextView) list.getChildAt(row).findViewById(android.R.id.title)).getText().toString();
    }

    private static boolean onMainScreen(SolitaireActivity activity) {
        // Both the pager and the bottom bar must be present; either one alone does not count as
        // the main screen.
        return activity.findViewById(R.id.layout_content_pager) != null && activity.findViewById(R.id.bottom_menu) != null;
    }

    /** A new user in a consent country sees the setup screen and the notice; Next opens the main screen. */
    @Test
    public void firstLaunchShowsSetupThenNextOpensMainScreen() {
        // de is in the consent set, so the cookie notice must be visible.
        simCountry("de");
        SolitaireActivity activity = AppRun.launch().get();

        RecyclerView list = setupList(activity);
        assertEquals("Game type", rowTitle(list, 0));
        assertEquals("Card font", rowTitle(list, 1));
        assertEquals("Card back", rowTitle(list, 2));
        assertTrue(list.getChildAt(0).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_cookie_consent).getVisibility());
        assertFalse(onMainScreen(activity));

        activity.findViewById(R.id.next_button).performClick();
        AppRun.idle();

        assertTrue(onMainScreen(activity));
        assertNull(setupList(activity));
        assertTrue(AppRun.prefs().getBoolean("pref_cookie_accepted", false));
        assertFalse(AppRun.prefs().getBoolean("new_user", true));
        InterstitialFragment interstitial = AppRun.interstitial(activity);
        // One call from Next, one from the bottom bar's first tab selection.
        assertEquals(2, interstitial.getShowCount());
    }

    @Test
    public void secondLaunchGoesStraightToMainScreen() {
        simCountry("de");
        ActivityController<SolitaireActivity> first = AppRun.launch();
        first.get().findViewById(R.id.next_button).performClick();
        AppRun.idle();
        // Destroying the first activity before relaunching means the second launch sees only what
        // Next saved in preferences.
        first.pause().stop().destroy();

        SolitaireActivity again = AppRun.launch().get();
        assertTrue(onMainScreen(again));
        assertNull(setupList(again));
        // The interstitial fragment is present straight away, without a Next tap.
        assertNotNull(AppRun.interstitial(again));
    }

    @Test
    public void outsideConsentCountriesNoNoticeIsShownAndTheInterstitialIsReadyAtOnce() {
        // us is outside the consent set, so the notice stays gone.
        simCountry("us");
        SolitaireActivity activity = AppRun.launch().get();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_cookie_consent).getVisibility());
        assertNotNull(AppRun.interstitial(activity));
    }

    @Test
    public void gameTypeIsLockedWhileASavedGameExists() {
        // No new_user flag is written, so this launch shows the setup list as for a first run,
        // with the saved game already present.
        AppRun.prefs().edit().putString("PersistentGameData", "saved").commit();
        RecyclerView list = setupList(AppRun.launch().get());
        assertFalse(list.getChildAt(0).isEnabled());
        assertTrue(list.getChildAt(1).isEnabled());
    }

    @Test(expected = RuntimeException.class)
    public void tabFromUnknownIdThrows() {
        // values().length is one past the last tab, an id that fromId is expected to reject with a
        // RuntimeException.
        SolitaireActivity.Tab.fromId(SolitaireActivity.Tab.values().length);
    }
}
