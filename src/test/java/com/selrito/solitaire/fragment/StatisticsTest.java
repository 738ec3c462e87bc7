/*
 * Robolectric tests for the statistics page. Each test launches the main screen, writes game
 * figures into the shared preferences, opens tab 1 and reads the six value texts from the
 * one-draw, three-draw and overall blocks. Keys with no prefix feed the one-draw block and keys
 * starting with "three_draw_" feed the three-draw block. The overall block is checked as their
 * combination, both before and after a reset button clears one mode.
 */
package com.selrito.solitaire.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.selrito.solitaire.AppRun;
import com.selrito.solitaire.R;
import com.selrito.solitaire.controller.SolitaireActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * The order matches VALUES: best moves, best score and best time show a dash when there is no
     * record, while the counts show zero and the rate shows 0%.
     */
    private static final List<String> EMPTY = Arrays.asList("-", "-", "-", "0", "0", "0%");
    private static final int[] VALUES = {R.id.best_moves_value, R.id.best_score_value, R.id.best_time_value,
            R.id.played_games_value, R.id.games_won_value, R.id.win_rate_value};

    private SolitaireActivity activity;

    /** Launches the main screen, then stores the figures, then taps the Statistics tab. */
    private View showStatistics(Object... keysAndValues) {
        activity = AppRun.launchMainScreen().get();
        SharedPreferences.Editor editor = AppRun.prefs().edit();
        // The arguments come as key/value pairs. An Integer is stored with putInt, and any other
        // value is cast to Long, so each value must be an Integer or a Long and the argument count
        // must be even.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else {
                editor.putLong(key, (Long) value);
            }
        }
        // commit writes at once, so the figures are in place before the Statistics tab is opened.
        editor.commit();
        AppRun.tab(activity, 1);
        return AppRun.page(activity, StatisticsFragment.class).getView();
    }

    private static List<String> texts(View page, int block) {
        List<String> texts = new ArrayList<>();
        for (int id : VALUES) {
            // Every block reuses the same value ids, so each lookup is first narrowed to the
            // block's layout.
            texts.add(((TextView) page.findViewById(block).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void showsStoredFiguresAndResetsAMode() {
        View page = showStatistics("best_moves_value", 90, "best_score_value", 700, "best_time_value", 125000L,
                "played_games", 4L, "games_won", 3L);

        // The best time of 125000 ms shows as 02:05, and 3 wins out of 4 games give 75%.
        List<String> oneDraw = Arrays.asList("90", "700", "02:05", "4", "3", "75%");
        assertEquals(oneDraw, texts(page, R.id.layout_one_draw_statistics));
        assertEquals(EMPTY, texts(page, R.id.layout_three_draw_statistics));
        assertEquals(oneDraw, texts(page, R.id.layout_global_statistics));
        assertEquals(View.GONE, page.findViewById(R.id.cv_ad_view).getVisibility());

        // Only one-draw figures were stored, so clearing them leaves the overall block empty too.
        page.findViewById(R.id.reset_one_draw_statistics).performClick();
        assertEquals(EMPTY, texts(page, R.id.layout_one_draw_statistics));
        assertEquals(EMPTY, texts(page, R.id.layout_global_statistics));
    }

    @Test
    public void overallTakesTheBestOfEachMode() {
        View page = showStatistics("best_moves_value", 120, "best_score_value", 900,
                "played_games", 5L, "games_won", 1L,
                "three_draw_best_moves_value", 90, "three_draw_best_score_value", 700,
                "three_draw_best_time_value", 95000L, "three_draw_played_games", 3L, "three_draw_games_won", 3L);

        // Fewest moves is min(120, 90) = 90 and best score is max(900, 700) = 900. Only three-draw
        // has a time (95000 ms, shown as 01:35). Games are 5 + 3 = 8 and wins are 1 + 3 = 4, which
        // gives 50%.
        assertEquals(Arrays.asList("90", "900", "01:35", "8", "4", "50%"), texts(page, R.id.layout_global_statistics));

        page.findViewById(R.id.reset_three_draw_statistics).performClick();
        assertEquals(EMPTY, texts(page, R.id.layout_three_draw_statistics));
        // With three-draw cleared, the overall block falls back to one-draw alone, and that mode
        // has no stored time. Its rate is 1/5 = 20%.
        assertEquals(Arrays.asList("120", "900", "-", "5", "1", "20%"), texts(page, R.id.layout_global_statistics));
    }

    @Test
    public void winRateRoundsToTheNearestPercent() {
        View page = showStatistics("played_games", 8L, "games_won", 3L,
                "three_draw_played_games", 3L, "three_draw_games_won", 1L);

        // 3/8 is 37.5%, which shows as 38%. 1/3 shows as 33%, and the overall 4/11 (36.4%) shows
        // as 36%.
        assertEquals("38%", texts(page, R.id.layout_one_draw_statistics).get(5));
        assertEquals("33%", texts(page, R.id.layout_three_draw_statistics).get(5));
        assertEquals("36%", texts(page, R.id.layout_global_statistics).get(5));
    }

    /** The page is taken off while the shared FAB still carries its leaderboards action. */
    @Test
    public void fabTapAfterThePageIsDetachedDoesNothing() {
        showStatistics();
        StatisticsFragment stats = AppRun.page(activity, StatisticsFragment.class);
        // commitNow removes the fragment synchronously, so the FAB is tapped only after the page
        // is gone.
        stats.getFragmentManager().beginTransaction().remove(stats).commitNow();

        activity.findViewById(R.id.btn_fab).performClick();
        AppRun.idle();

        // No activity was started, so the leaderboards action did not run.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noGamesPlayedShowsNoRecordAndZeroRate() {
        View page = showStatistics();

        assertEquals(EMPTY, texts(page, R.id.layout_one_draw_statistics));
        assertEquals(EMPTY, texts(page, R.id.layout_three_draw_statistics));
        assertEquals(EMPTY, texts(page, R.id.layout_global_statistics));
    }
}
