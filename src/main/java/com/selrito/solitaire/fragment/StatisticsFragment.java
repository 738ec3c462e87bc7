/*
 * Shows saved solitaire statistics for one-draw and three-draw games, plus a combined summary, and
 * lets the user reset either set. Both sets live in default shared preferences under the same key
 * names with a prefix: empty for one-draw, "three_draw_" for three-draw. bindStatsLayout fills one
 * card per mode from its prefix, and refreshStatistics merges both modes into the global card. An
 * ad view is built once the layout is done and is paused, resumed and destroyed with the fragment.
 * The fragment also sets up the activity's floating action button in onFinished, deferring that
 * through fabSetupPending until onActivityCreated has found the button.
 */
package com.selrito.solitaire.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.selrito.commons.util.DrawableUtils;
import com.selrito.commons.util.GeneralUtils;
import com.selrito.solitaire.R;
import com.selrito.solitaire.controller.ActionListener;
import com.selrito.solitaire.controller.GameListener;
import com.selrito.solitaire.model.AdUnitIds;

import java.util.Formatter;

public class StatisticsFragment extends Fragment implements GameListener {

    /**
     * Owned by the activity and looked up in onActivityCreated; until then it is null and
     * onFinished does nothing.
     */
    FloatingActionButton fab;
    /**
     * Set through setFabSetupPending; when true at onActivityCreated, the skipped fab setup runs
     * there.
     */
    boolean fabSetupPending;
    /**
     * The host context, cast in onAttach and cleared in onDetach; fab taps are forwarded to it.
     */
    ActionListener listener;
    /**
     * Stays null until the posted runnable in onViewCreated runs, which is why every lifecycle
     * method checks it first.
     */
    NativeExpressAdView adView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement ActionListener, so later uses of
        // listener need no cast check.
        try {
            listener = (ActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onLeaderboardInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fab click handler, which checks for null, stops calling into a host it no
        // longer belongs to.
        listener = null;
    }

    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    /**
     * Writes the "no data" values for one mode: MAX_VALUE for best moves and best time, zero for
     * best score and the counters. The display code treats exactly these values as empty and shows
     * "-". apply() updates the in-memory preferences at once, so the refreshStatistics call that
     * follows already reads the reset values.
     */
    private void resetStatistics(String tag) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor prefsEditor = sharedPref.edit();

        prefsEditor.putInt(tag + "best_moves_value", Integer.MAX_VALUE);
        prefsEditor.putInt(tag + "best_score_value", 0);
        prefsEditor.putLong(tag + "best_time_value", Long.MAX_VALUE);
        prefsEditor.putLong(tag + "played_games", 0);
        prefsEditor.putLong(tag + "games_won", 0);

        prefsEditor.apply();
    }

    public StatisticsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats, container, false);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading_spinner);
        // Tints the spinner with the accent colour; it stays visible until an ad loads.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //reset the one-draw statistics
        view.findViewById(R.id.reset_one_draw_statistics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStatistics("");
                refreshStatistics();
            }
        });

        //reset the three-draw statistics
        view.findViewById(R.id.reset_three_draw_statistics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStatistics("three_draw_");
                refreshStatistics();
            }
        });

        // Posting defers the sizing until after layout, when the container has a real width to
        // measure.
        final FrameLayout adContainer = (FrameLayout) getView().findViewById(R.id.fl_ad_view);
        adContainer.post(new Runnable() {

            @Override
            public void run() {

                // The fragment may be detached before the runnable runs, and without a context
                // neither the dp conversion nor the ad view can be made.
                if (getContext() == null) {
                    return;
                }

                int widthPx = adContainer.getWidth() - adContainer.getPaddingLeft() - adContainer.getPaddingRight();
                // Caps the width at 1200dp. On a density 3 screen a 1080px width stays 1080px,
                // because 1200dp is 3600px, while anything wider is clamped to 3600px.
                int adWidthPx = (widthPx > (GeneralUtils.dpToPx(getContext(), 1200)) ? (int) GeneralUtils.dpToPx(getContext(), 1200) : widthPx);
                // The container height is the fixed 132dp ad height plus its vertical padding, so
                // the ad fits inside the padding.
                int adHeightPx = (int) (GeneralUtils.dpToPx(getContext(), 132) + adContainer.getPaddingTop() + adContainer.getPaddingBottom());
                ViewGroup.LayoutParams params = adContainer.getLayoutParams();
                params.height = adHeightPx;
                adContainer.setLayoutParams(params);

                // A view made again for the same fragment replaces the ad view of the old one.
                if (adView != null) {
                    adView.destroy();
                }
                adView = new NativeExpressAdView(getContext());
                adView.setAdUnitId(AdUnitIds.getFallbackAdUnitId());
                // AdSize takes dp, so the pixel width is divided by density. For example, 1080px
                // at density 3 gives an ad 360dp wide and 132dp high.
                adView.setAdSize(new AdSize((int) (adWidthPx / getResources().getDisplayMetrics().density), 132));
                adContainer.addView(adView);

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                adView.setAdListener(new AdListener() {

                    // A failed load hides the whole ad card, while a successful load hides only
                    // the spinner.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // the view may already be gone when the callback arrives
                        if (getView() != null) {
                            CardView cardView = (CardView) getView().findViewById(R.id.cv_ad_view);
                            cardView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        // the view may already be gone when the ad finishes loading
                        if (getView() != null) {
                            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.loading_spinner);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
                adView.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Destroys only the current ad. An ad from an earlier view of this fragment is destroyed in
     * the posted runnable instead.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Statistics are re-read on every resume, so values saved by games played meanwhile appear
        // here. refreshStatistics throws without a view, but the view exists by onResume.
        super.onResume();

        //refresh the values
        refreshStatistics();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up in the activity rather than in this fragment's view, because the button
        // belongs to the activity layout.
        this.fab = (FloatingActionButton) getActivity().findViewById(R.id.btn_fab);
        if (this.fab == null) {
            throw new RuntimeException("FloatingActionButton not found");
        }
        // setFabSetupPending stores its flag here. When it is true, the setup that onFinished skipped
        // while fab was null runs now, and the flag is cleared so it runs once.
        if (fabSetupPending) {
            onFinished();
            fab.show();
            fabSetupPending = false;
        }
    }

    @Override
    public void onFinished() {
        // With fab still null the call does nothing. Setting fabSetupPending makes
        // onActivityCreated run it again once the button exists.
        if (fab != null) {
            Context context = getContext();
            // Falls back to the application context when getContext() is null but an activity is
            // still reachable.
            if (context == null && getActivity() != null) {
                context = getActivity().getApplicationContext();
            }
            Drawable drawable = DrawableUtils.getTintedDrawable(context, R.drawable.games_controller_black_24dp, R.attr.colorTintDarkActiveIcon);
            fab.setImageDrawable(drawable);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
                    fab.getLayoutParams();
            // Pins the button to the bottom end of the view it is anchored to.
            params.anchorGravity = Gravity.BOTTOM | Gravity.END;
            fab.setLayoutParams(params);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is null after onDetach, and the tap is then ignored.
                    if (listener != null) {
                        listener.onLeaderboardClick();
                    }
                }
            });
            fab.show();
        }
    }

    @Override
    public void setFabSetupPending(boolean pending) {
        this.fabSetupPending = pending;
    }

    /**
     * Fills both mode cards, then merges them. Best moves and best time take the smaller value,
     * best score takes the larger, the counters are summed, and the win rate is taken over the
     * sums. Because unset moves and times are MAX_VALUE, the smaller value is the set one when
     * only one mode has data. For example, one-draw at 95 moves and three-draw unset gives 95.
     * Throws when called without a view.
     */
    public void refreshStatistics() {
        bindStatsLayout(R.id.layout_one_draw_statistics, "");
        bindStatsLayout(R.id.layout_three_draw_statistics, "three_draw_");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        Integer oneDrawBestMoves = sharedPref.getInt("best_moves_value", Integer.MAX_VALUE);
        Integer oneDrawBestScore = sharedPref.getInt("best_score_value", 0);
        Long oneDrawBestTime = sharedPref.getLong("best_time_value", Long.MAX_VALUE);
        Long oneDrawPlayedGames = sharedPref.getLong("played_games", 0);
        Long oneDrawGamesWon = sharedPref.getLong("games_won", 0);

        Integer threeDrawBestMoves = sharedPref.getInt("three_draw_best_moves_value", Integer.MAX_VALUE);
        Integer threeDrawBestScore = sharedPref.getInt("three_draw_best_score_value", 0);
        Long threeDrawBestTime = sharedPref.getLong("three_draw_best_time_value", Long.MAX_VALUE);
        Long threeDrawPlayedGames = sharedPref.getLong("three_draw_played_games", 0);
        Long threeDrawGamesWon = sharedPref.getLong("three_draw_games_won", 0);

        if(getView() == null) {
            throw new RuntimeException("getView() is null");
        }

        View view = getView().findViewById(R.id.layout_global_statistics);

        // best moves
        if (oneDrawBestMoves == Integer.MAX_VALUE && threeDrawBestMoves == Integer.MAX_VALUE) {
            ((TextView) view.findViewById(R.id.best_moves_value)).setText("-");
        } else if (oneDrawBestMoves < threeDrawBestMoves) {
            ((TextView) view.findViewById(R.id.best_moves_value)).setText(String.valueOf(oneDrawBestMoves));
        } else {
            ((TextView) view.findViewById(R.id.best_moves_value)).setText(String.valueOf(threeDrawBestMoves));
        }

        // best scores
        if (oneDrawBestScore == 0 && threeDrawBestScore == 0) {
            ((TextView) view.findViewById(R.id.best_score_value)).setText("-");
        } else {
            // Unset scores are zero, so the larger value is the one a real game produced.
            Integer largestScore = (oneDrawBestScore > threeDrawBestScore ? oneDrawBestScore : threeDrawBestScore);
            ((TextView) view.findViewById(R.id.best_score_value)).setText(String.valueOf(largestScore));
        }

        // best times
        if (oneDrawBestTime == Long.MAX_VALUE && threeDrawBestTime == Long.MAX_VALUE) {
            ((TextView) view.findViewById(R.id.best_time_value)).setText("-");
        } else {
            // Stored times are milliseconds, and formatElapsedTime takes seconds. For example,
            // 125000 ms becomes 125 s and is shown as "02:05".
            Long shortestTime = (oneDrawBestTime < threeDrawBestTime ? oneDrawBestTime : threeDrawBestTime);
            ((TextView) view.findViewById(R.id.best_time_value)).setText(DateUtils.formatElapsedTime(shortestTime / 1000));
        }

        // number of played games
        ((TextView) view.findViewById(R.id.played_games_value)).setText(String.valueOf(oneDrawPlayedGames + threeDrawPlayedGames));

        // number of won games
        ((TextView) view.findViewById(R.id.games_won_value)).setText(String.valueOf(oneDrawGamesWon + threeDrawGamesWon));

        // win rate
        if (oneDrawPlayedGames == 0 && threeDrawPlayedGames == 0) {
            ((TextView) view.findViewById(R.id.win_rate_value)).setText("0%");
        } else {
            // The float cast avoids integer division. For example, 3 won out of 8 played gives
            // 37.5, which "%.0f" rounds half up to "38" and shows as "38%".
            Float winRate = ((float) (oneDrawGamesWon + threeDrawGamesWon) / (oneDrawPlayedGames + threeDrawPlayedGames)) * 100;
            String formattedWinRate = new Formatter().format("%.0f", winRate).toString();
            ((TextView) view.findViewById(R.id.win_rate_value)).setText(String.format("%s%%", formattedWinRate));
        }
    }

    /**
     * Every mode card reuses the same child ids, so each lookup is scoped to the view found by
     * parent_id to reach the right card.
     */
    private void bindStatsLayout(int parent_id, String prependTag) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        Integer bestMoves = sharedPref.getInt(prependTag + "best_moves_value", Integer.MAX_VALUE);
        Integer bestScore = sharedPref.getInt(prependTag + "best_score_value", 0);
        Long bestTime = sharedPref.getLong(prependTag + "best_time_value", Long.MAX_VALUE);
        Long playedGames = sharedPref.getLong(prependTag + "played_games", 0);
        Long gamesWon = sharedPref.getLong(prependTag + "games_won", 0);

        if(getView() == null) {
            throw new RuntimeException("getView() returns null");
        }

        View view = getView().findViewById(parent_id);

        // MAX_VALUE, zero and MAX_VALUE are the "no data" values written by resetStatistics, and
        // each is shown as "-".
        if (bestMoves != Integer.MAX_VALUE) {
            ((TextView)view.findViewById(R.id.best_moves_value)).setText(String.valueOf(bestMoves));
        } else {
            ((TextView)view.findViewById(R.id.best_moves_value)).setText("-");
        }

        if (bestScore != 0) {
            ((TextView)view.findViewById(R.id.best_score_value)).setText(String.valueOf(bestScore));
        } else {
            ((TextView)view.findViewById(R.id.best_score_value)).setText("-");
        }

        if (bestTime != Long.MAX_VALUE) {
            ((TextView)view.findViewById(R.id.best_time_value)).setText(DateUtils.formatElapsedTime(bestTime / 1000));
        } else {
            ((TextView)view.findViewById(R.id.best_time_value)).setText("-");
        }

        ((TextView)view.findViewById(R.id.played_games_value)).setText(String.valueOf(playedGames));
        ((TextView)view.findViewById(R.id.games_won_value)).setText(String.valueOf(gamesWon));

        // Skips the division when no games were played and shows "0%" instead.
        if (playedGames != 0) {
            Float winRate = ((float) gamesWon / playedGames) * 100;
            String formattedWinRate = new Formatter().format("%.0f", winRate).toString();
            ((TextView)view.findViewById(R.id.win_rate_value)).setText(String.format("%s%%", formattedWinRate));
        } else {
            ((TextView)view.findViewById(R.id.win_rate_value)).setText("0%");
        }
    }

    /**
     * Scrolls the statistics back to the top and re-reads them. Throws when the fragment has no
     * view.
     */
    public void scrollToTop() {

        if(getView() == null) {
            throw new RuntimeException("getView() returns null");
        }

        ScrollView scrollView = (ScrollView) getView().findViewById(R.id.sv_statistics);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        refreshStatistics();
    }
}
