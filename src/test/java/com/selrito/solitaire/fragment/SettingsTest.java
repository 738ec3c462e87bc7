/*
 * Renders real pixels under Robolectric's native graphics mode and checks the Settings tab and the
 * setup screen: the font and card back pickers (cancelling, keeping a pick across activity
 * recreation, redrawing the table), the sound switch, the rate row, lookup of stored ids and the
 * link each store option opens. openSettings switches to tab 2, clickRow taps a row by its title,
 * pick and press reach the picker dialog through the preference fragment's dialog tag, and shot
 * and deckColour render the table view and sample the pixel at the deck's centre.
 */
package com.selrito.solitaire.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selrito.integrations.AppRater;
import com.selrito.integrations.Market;
import com.selrito.solitaire.AppRun;
import com.selrito.solitaire.R;
import com.selrito.solitaire.controller.SolitaireActivity;
import com.selrito.solitaire.controller.SoundManager;
import com.selrito.solitaire.entity.Table;
import com.selrito.solitaire.model.CardBacks.CardBackStyle;
import com.selrito.solitaire.model.FontManager.FontType;
import com.selrito.solitaire.view.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The Settings page, and the setup screen's pickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * The tag the preference fragment gives the dialog it shows; pick and press find the open
     * picker by it.
     */
    private static final String DIALOG = "android.support.v7.preference.PreferenceFragment.DIALOG";

    private static SettingsFragment openSettings(SolitaireActivity activity) {
        AppRun.tab(activity, 2);
        return AppRun.page(activity, SettingsFragment.class);
    }

    /** Taps the row titled title; returns the row's view. */
    private static View clickRow(RecyclerView list, String title) {
        // Only rows laid out as children are searched, so the row must be on screen; otherwise an
        // AssertionError names the title.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = (TextView) row.findViewById(android.R.id.title);
            // getText returns a CharSequence, so contentEquals compares the characters whatever
            // its type.
            if (text != null && title.contentEquals(text.getText())) {
                row.performClick();
                AppRun.idle();
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The open picker dialog of fragment's manager, with the grid item at position tapped. */
    private static AlertDialog pick(Fragment host, int gridId, int count, int position) {
        DialogFragment dialog = (DialogFragment) host.getFragmentManager().findFragmentByTag(DIALOG);
        GridView grid = (GridView) dialog.getDialog().findViewById(gridId);
        // One grid cell per enum value.
        assertEquals(count, grid.getCount());
        // Each choice is shown as a card.
        assertTrue(grid.getChildAt(position).findViewById(R.id.card_view_item) instanceof CardView);
        // The item's id is passed as its position.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return (AlertDialog) dialog.getDialog();
    }

    private static void press(Fragment host, int button) {
        DialogFragment dialog = (DialogFragment) host.getFragmentManager().findFragmentByTag(DIALOG);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        AppRun.idle();
    }

    private static Bitmap shot(SolitaireActivity activity) {
        View table = activity.findViewById(R.id.table);
        // Same size as the table view; with native graphics, draw fills it with the pixels the
        // view really paints.
        Bitmap bitmap = Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888);
        table.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour at the middle of the face-down deck. */
    private static int deckColour(SolitaireActivity activity) {
        Table table = AppRun.solitaire(activity).game.getTable();
        // The deck's centre coordinates are used as pixel coordinates in the table view's bitmap.
        return shot(activity).getPixel((int) table.getDeck().getCenterX(), (int) table.getDeck().getCenterY());
    }

    private static int prefInt(String key) {
        // -1 shows a key that was never stored.
        return AppRun.prefs().getInt(key, -1);
    }

    @Test
    public void fontPickerCancelsKeepsItsPickAcrossRecreationAndRedrawsTheTable() {
        ActivityController<SolitaireActivity> controller = AppRun.launchMainScreen();
        SettingsFragment settings = openSettings(controller.get());
        int fonts = FontType.values().length;

        clickRow(settings.getListView(), "Card font");
        // Cancelling leaves the stored font at SKETCHFLOW.
        pick(settings, R.id.gv_font, fonts, FontType.DEFAULT.ordinal());
        press(settings, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(FontType.SKETCHFLOW.getTypeId(), prefInt("pref_font"));

        clickRow(settings.getListView(), "Card font");
        // This time the activity is recreated while the dialog is open with DEFAULT picked, and
        // the pick must still be there when confirmed.
        pick(settings, R.id.gv_font, fonts, FontType.DEFAULT.ordinal());
        controller.recreate();
        AppRun.idle();
        SolitaireActivity activity = controller.get();
        settings = AppRun.page(activity, SettingsFragment.class);
        // Taken before confirming, to compare with the table once the new font is applied.
        Bitmap before = shot(activity);
        press(settings, AlertDialog.BUTTON_POSITIVE);

        assertEquals(FontType.DEFAULT.getTypeId(), prefInt("pref_font"));
        assertFalse("the table's cards redraw in the new font", before.sameAs(shot(activity)));
        // Reopening and cancelling shows the row's preview card in the saved font.
        View row = clickRow(settings.getListView(), "Card font");
        press(settings, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(FontType.DEFAULT, ((CardView) row.findViewById(R.id.card_view)).getFontType());
    }

    @Test
    public void cardBackPickerKeepsItsPickAcrossRecreationAndTurnsTheDeck() {
        ActivityController<SolitaireActivity> controller = AppRun.launchMainScreen();
        SettingsFragment settings = openSettings(controller.get());
        // The expected pixel at the deck's centre before any back is picked.
        assertEquals(0xFF1565C0, deckColour(controller.get()));

        clickRow(settings.getListView(), "Card back");
        // BLACK is picked, then the activity is recreated before confirming.
        pick(settings, R.id.gv_back_card, CardBackStyle.values().length, CardBackStyle.BLACK.ordinal());
        controller.recreate();
        AppRun.idle();
        SolitaireActivity activity = controller.get();
        settings = AppRun.page(activity, SettingsFragment.class);
        press(settings, AlertDialog.BUTTON_POSITIVE);

        assertEquals(CardBackStyle.BLACK.getIndex(), prefInt("pref_back_card"));
        // The deck now shows the pixel of the chosen back.
        assertEquals(0xFF212121, deckColour(activity));
        View row = clickRow(settings.getListView(), "Card back");
        press(settings, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(CardBackStyle.BLACK, ((CardView) row.findViewById(R.id.card_view)).getBackCardType());
    }

    @Test
    public void soundSwitchIsStoredAndMutesAtOnce() {
        SettingsFragment settings = openSettings(AppRun.launchMainScreen().get());
        // Each tap toggles the switch; the default passed to getBoolean is the opposite of the
        // expected value, so a missing key fails too.
        clickRow(settings.getListView(), "Sound");
        assertFalse(AppRun.prefs().getBoolean("pref_sound_on", true));
        // The mute reaches the SoundManager singleton at once, without a restart.
        assertTrue(SoundManager.getInstance().isMuted());
        clickRow(settings.getListView(), "Sound");
        assertTrue(AppRun.prefs().getBoolean("pref_sound_on", false));
        assertFalse(SoundManager.getInstance().isMuted());
    }

    @Test
    public void rateRowOpensTheStorePageAndStopsThePrompt() {
        SolitaireActivity activity = AppRun.launchMainScreen().get();
        clickRow(openSettings(activity).getListView(), "Rate this app");
        // The rate row starts a view intent at the store details link built from the package name.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), intent.getData());
        // The "app_rater" preferences record not to show the prompt again; the default true means
        // a missing key fails.
        assertFalse(activity.getSharedPreferences("app_rater", 0).getBoolean("showAppRater", true));
    }

    @Test
    public void setupScreenPickersChooseWhatTheTableUses() {
        // AppRun.launch stays on the setup screen, whose pickers write the same preference keys as
        // Settings.
        SolitaireActivity activity = AppRun.launch().get();
        SelfSelectPreferencesFragment setup = (SelfSelectPreferencesFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SelfSelectPreferencesFragment");
        clickRow(setup.getRecyclerView(), "Card font");
        pick(setup, R.id.gv_font, FontType.values().length, FontType.DEFAULT.ordinal());
        press(setup, AlertDialog.BUTTON_POSITIVE);
        clickRow(setup.getRecyclerView(), "Card back");
        pick(setup, R.id.gv_back_card, CardBackStyle.values().length, CardBackStyle.BACK_CARD_1.ordinal());
        press(setup, AlertDialog.BUTTON_POSITIVE);
        assertEquals(FontType.DEFAULT.getTypeId(), prefInt("pref_font"));
        assertEquals(CardBackStyle.BACK_CARD_1.getIndex(), prefInt("pref_back_card"));

        // Starting the game must draw the deck with the back just picked.
        activity.findViewById(R.id.next_button).performClick();
        AppRun.idle();
        assertEquals(0xFFC62828, deckColour(activity));
    }

    @Test
    public void unknownStoredFontAndBackFallBackToTheDefaults() {
        // These lookups turn stored preference values back into styles: an unknown font id gives
        // SKETCHFLOW, index -1 gives DEFAULT and index 10 gives BACK_CARD_9.
        assertEquals(FontType.SKETCHFLOW, FontType.fromTypeId(99));
        assertEquals(FontType.DEFAULT, FontType.fromTypeId(1));
        assertEquals(CardBackStyle.DEFAULT, CardBackStyle.fromIndex(-1));
        assertEquals(CardBackStyle.BACK_CARD_9, CardBackStyle.fromIndex(10));
    }

    @Test
    public void openStoreUsesEachStoresLinks() {
        SolitaireActivity activity = AppRun.launchMainScreen().get();
        String pkg = activity.getPackageName();
        // Market.init sets state shared across the app, so the finally block puts back the default
        // store with an empty url.
        try {
            assertEquals("amzn://apps/android?p=" + pkg, storeOpened(activity, Market.Store.AMAZON, ""));
            assertEquals("market://details?id=" + pkg, storeOpened(activity, Market.Store.NOKIA, ""));
            assertEquals("http://apps.opera.com/it_it/solitaire", storeOpened(activity, Market.Store.OPERA, "solitaire"));

            // No app takes the market link: the web page opens instead.
            shadowOf(activity.getApplication()).checkActivities(true);
            String web = "http://play.google.com/store/apps/details?id=" + pkg;
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
            assertEquals(web, storeOpened(activity, Market.Store.GOOGLE, ""));
        } finally {
            Market.init(new Market.MarketOptions(Market.Store.GOOGLE, ""));
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns from Robolectric's record of started
     * activities, so each call reads what this openStore started.
     */
    private static String storeOpened(SolitaireActivity activity, Market.Store store, String url) {
        Market.init(new Market.MarketOptions(store, url));
        AppRater.getInstance().openStore(activity);
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }
}
