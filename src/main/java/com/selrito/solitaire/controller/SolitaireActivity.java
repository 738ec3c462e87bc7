/*
 * Hosts the solitaire app's screens. First-run users see SelfSelectPreferencesFragment; everyone
 * else gets DefaultFragment, a bottom-bar pager with game, statistics and settings tabs. Shared
 * preferences carry state between launches: "new_user" picks the first screen,
 * "pref_cookie_accepted" gates adding the interstitial ad fragment, and the best-score keys feed
 * leaderboard submission. Callbacks from child fragments for draw mode and card selection reach
 * the activity and are forwarded to DefaultFragment, which routes them to the SolitaireFragment
 * page held by its adapter. Inside DefaultFragment, BottomBarAdapter keeps the pager and bottom
 * bar in step and tracks which page fragments are alive.
 */
package com.selrito.solitaire.controller;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.games.Games;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnMenuTabClickListener;
import com.selrito.ads.config.InterstitialConfig;
import com.selrito.ads.fragment.InterstitialFragment;
import com.selrito.commons.util.ConsentUtils;
import com.selrito.commons.util.DrawableUtils;
import com.selrito.commons.view.NonSwipeableViewPager;
import com.selrito.solitaire.R;
import com.selrito.solitaire.fragment.GameResultsDialogFragment;
import com.selrito.solitaire.fragment.SelfSelectPreferencesFragment;
import com.selrito.solitaire.fragment.SettingsFragment;
import com.selrito.solitaire.fragment.SolitaireFragment;
import com.selrito.solitaire.fragment.StatisticsFragment;
import com.selrito.solitaire.model.AdUnitIds;
import com.selrito.solitaire.model.FadePageTransformer;

public class SolitaireActivity extends BaseGameActivity
        implements GameResultsDialogFragment.GameResultsListener, SelfSelectPreferencesFragment.OnSelfSelectPreferencesFragment,
        SolitaireFragment.SelectionListener, ActionListener {
    /** Marks the cookie as accepted, then shows the default fragment and an interstitial */
    @Override
    public void onNextClicked() {
        // The flag is written before refreshInterstitial because addInterstitialFragment adds the
        // ad fragment only when this flag reads true; apply() updates the in-memory preferences at
        // once.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pref_cookie_accepted", true).apply();
        refreshInterstitial();
        // The default fragment replaces the self-select screen in android.R.id.content before the
        // interstitial is requested.
        showDefaultFragment();
        showInterstitial(0, null);
    }

    /**
     * Show the default app fragment
     */
    protected void showDefaultFragment() {
        // The tag lookup makes this idempotent: if the fragment already exists, for example after
        // recreation, nothing is replaced and "new_user" is left untouched.
        DefaultFragment mainFragment = (DefaultFragment) getSupportFragmentManager().findFragmentByTag("defaultFragment");
        if (mainFragment == null) {
            mainFragment = new DefaultFragment();

            // commitNow adds the fragment synchronously, so getDefaultFragment can find it by tag
            // right after this call.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mainFragment, "defaultFragment").commitNow();

            // Clearing "new_user" here makes the next onCreate go straight to this fragment
            // instead of the self-select screen.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("new_user", false).apply();
        }
    }

    @Override
    public void onOneDrawClick() {
        // These forwarders go through getDefaultFragment, which throws if DefaultFragment has not
        // been added, for example while only the self-select screen is shown.
        getDefaultFragment().onOneDrawClick();
    }

    @Override
    public void onThreeDrawClick() {
        getDefaultFragment().onThreeDrawClick();
    }

    @Override
    public void onSelectionCleared() {
        getDefaultFragment().onSelectionCleared();
    }

    @Override
    public void onSelectionStarted() {
        getDefaultFragment().onSelectionStarted();
    }

    private DefaultFragment getDefaultFragment() {
        DefaultFragment mainFragment = (DefaultFragment) getSupportFragmentManager().findFragmentByTag("defaultFragment");
        if (mainFragment != null) {
            return mainFragment;
        } else {
            throw new RuntimeException("DefaultFragment not found");
        }
    }

    /**
     * Add the interstitial fragment once the cookie has been accepted
     */
    private void addInterstitialFragment(){
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_cookie_accepted", false)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment interstitial = getSupportFragmentManager().findFragmentByTag("interstitialFragment");
            // Only one interstitial fragment is added; if one with this tag already exists, the
            // begun transaction is dropped without a commit.
            if (interstitial == null) {
                interstitial = InterstitialFragment.newInstance(new InterstitialConfig(AdUnitIds.getAdUnitId(), 60000));
                transaction.add(interstitial, "interstitialFragment");
                transaction.commitNow();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of true makes a first launch, with nothing stored yet, show the self-select
        // preferences.
        boolean isNewUser = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("new_user", true);

        if(isNewUser){
            showSelfSelectPreferences();
        }else {
            showDefaultFragment();
        }

        // When needsConsent is false, the flag is set here. Because this comes before
        // addInterstitialFragment below, the interstitial is added on this same launch.
        if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_cookie_accepted", false)&& !ConsentUtils.needsConsent(this)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pref_cookie_accepted", true).apply();
        }

        // On recreation the fragment manager restores fragments added earlier, so the interstitial
        // is added only on a fresh creation.
        if(savedInstanceState == null) {
            addInterstitialFragment();
        }

        SoundManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume stores the current wall-clock time in milliseconds under
        // "last_game_millis".
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("last_game_millis", System.currentTimeMillis()).apply();
    }

    private void showSelfSelectPreferences() {
        Fragment selfSelectPreferencesFragment = getSupportFragmentManager().findFragmentByTag("SelfSelectPreferencesFragment");

        if (selfSelectPreferencesFragment == null) {
            selfSelectPreferencesFragment = new SelfSelectPreferencesFragment();

            // Unlike showDefaultFragment, this uses commit(), so the fragment is attached later
            // rather than at once; the tag check still prevents a second copy.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, selfSelectPreferencesFragment, "SelfSelectPreferencesFragment").commit();
        }
    }

    @Override
    public void onGamesSignedIn(Bundle connectionHint) {
        super.onGamesSignedIn(connectionHint);
        // Signing in triggers submission, which completes a leaderboard request that had to
        // connect first.
        submitBestScores();
    }

    /**
     * Sends each draw mode's stored best score when it is above 0 and not yet flagged as
     * submitted, then opens the leaderboards screen. For example, a one-draw best of 1200 with
     * "best_score_submitted" false is sent and flagged, while a three-draw best of 0 is skipped.
     */
    public void submitBestScores() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        Integer
                oneDrawBestScore = sharedPreferences.getInt("best_score_value", 0),
                threeDrawBestScore = sharedPreferences.getInt("three_draw_best_score_value", 0);

        boolean
                scoreSubmitted = sharedPreferences.getBoolean("best_score_submitted", false),
                scoreSubmittedThreeDraw = sharedPreferences.getBoolean("three_draw_best_score_submitted", false);

        if (oneDrawBestScore > 0 && !scoreSubmitted) {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            Games.Leaderboards.submitScore(
                    apiClient,
                    getResources().getString(R.string.one_draw_best_scores_leaderboard),
                    oneDrawBestScore
            );

            // The flag is set right after the call, so later calls skip this block for as long as
            // the flag stays true.
            sharedPreferencesEditor.putBoolean("best_score_submitted", true);
            sharedPreferencesEditor.apply();
        }

        if (threeDrawBestScore > 0 && !scoreSubmittedThreeDraw) {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            Games.Leaderboards.submitScore(
                    apiClient,
                    getResources().getString(R.string.three_draw_best_scores_leaderboard),
                    threeDrawBestScore
            );
            sharedPreferencesEditor.putBoolean("three_draw_best_score_submitted", true);
            sharedPreferencesEditor.apply();
        }

        // The leaderboards screen opens on every call, whether or not any score was sent.
        startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(apiClient), 0);
    }

    public void refreshInterstitial() {
        addInterstitialFragment();

    }

    @Override
    public void onLeaderboardClick() {
        // A missing client is built first. If it is not connected, only connect() runs here, and
        // submission then happens in onGamesSignedIn.
        if (apiClient == null) {
            buildApiClient();
        }
        if (apiClient.isConnected()) {
            submitBestScores();
        } else {
            apiClient.connect();
        }
    }

    /**
     * Hosts the three tab pages, the bottom bar and the fab. The preference listener is registered
     * in onResume() and removed in onPause(), so changes are only seen between those calls.
     */
    public static class DefaultFragment extends Fragment
            implements SharedPreferences.OnSharedPreferenceChangeListener, GameResultsDialogFragment.GameResultsListener, SolitaireFragment.SelectionListener {
        protected FloatingActionButton fab;
        protected BottomBar bottomBar;
        protected NonSwipeableViewPager contentPager;
        protected BottomBarAdapter adapter;

        public DefaultFragment() {
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // These views are looked up through the activity because they belong to the layout
            // this fragment inflated into android.R.id.content, which exists by onActivityCreated.
            fab = (FloatingActionButton) getActivity().findViewById(R.id.btn_fab);

            Drawable menuRestartIcon = DrawableUtils.getTintedDrawable(getContext(), R.drawable.ic_menu_restart_black_24dp, R.attr.colorTintDarkActiveIcon);
            ((FloatingActionButton) getActivity().findViewById(R.id.btn_restart)).setImageDrawable(menuRestartIcon);

            Drawable oneDrawMenuIcon = DrawableUtils.getTintedDrawable(getContext(), R.drawable.ic_menu_one_draw, R.attr.colorTintDarkActiveIcon);
            ((FloatingActionButton) getActivity().findViewById(R.id.btn_one_draw)).setImageDrawable(oneDrawMenuIcon);

            Drawable threeDrawMenuIcon = DrawableUtils.getTintedDrawable(getContext(), R.drawable.ic_menu_three_draw, R.attr.colorTintDarkActiveIcon);
            ((FloatingActionButton) getActivity().findViewById(R.id.btn_three_draw)).setImageDrawable(threeDrawMenuIcon);

            contentPager = (NonSwipeableViewPager) getActivity().findViewById(R.id.layout_content_pager);
            contentPager.setPageTransformer(false, new FadePageTransformer());
            // With three pages, a limit of 2 keeps every page within reach of the current one, so
            // all three stay instantiated and getFragment(Tab.SOLITAIRE) can return the game from
            // any tab.
            contentPager.setOffscreenPageLimit(2);

            // attach receives savedInstanceState so the bottom bar can restore its selected tab,
            // which onSaveInstanceState writes below.
            bottomBar = BottomBar.attach(getActivity(), savedInstanceState);
            bottomBar.setId(R.id.bottom_menu);
            bottomBar.setActLikeTablet(getResources().getBoolean(R.bool.bottom_bar_is_act_like_tablet));
            bottomBar.useFixedMode();

            // One adapter acts as the pager adapter, the page change listener (added in its
            // constructor) and the tab click listener, which ties the bar and pager together.
            adapter = new BottomBarAdapter(getChildFragmentManager(), contentPager, bottomBar);

            contentPager.setAdapter(adapter);
            bottomBar.setItems(R.menu.menu_bottom);

            bottomBar.setOnMenuTabClickListener(adapter);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_solitaire, container, false);
        }

        @Override
        public void onResume() {
            super.onResume();
            PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }


        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            bottomBar.onSaveInstanceState(outState);
        }

        @Override
        public void onLeaderboardClick() {

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Font and card back changes go to the live SolitaireFragment; if that page is not
            // instantiated, nothing is done here.
            if (key.equals("pref_font")) {
                if (adapter != null) {
                    SolitaireFragment solitaireFragment = (SolitaireFragment) adapter.getFragment(Tab.SOLITAIRE);
                    if (solitaireFragment != null) {
                        solitaireFragment.updateTextStyles();
                    }
                }
            } else if (key.equals("pref_back_card")) {
                if (adapter != null) {
                    SolitaireFragment solitaireFragment = (SolitaireFragment) adapter.getFragment(Tab.SOLITAIRE);
                    if (solitaireFragment != null) {
                        solitaireFragment.reloadCardImages();
                    }
                }
            } else if (key.equals("pref_sound_on")) {
                // A missing sound setting counts as on.
                boolean soundEnabled = sharedPreferences.getBoolean(key, true);

                if (soundEnabled) {
                    SoundManager.getInstance().unmute();
                } else {
                    SoundManager.getInstance().mute();
                }
            }
        }

        @Override
        public void onSelectionCleared() {
            bottomBar.setEnabled(true);
        }

        @Override
        public void onSelectionStarted() {
            // The bottom bar is disabled while a card selection is in progress and re-enabled in
            // onSelectionCleared, so tabs cannot change mid-selection.
            bottomBar.setEnabled(false);
        }


        @Override
        public void onOneDrawClick() {
            SolitaireFragment solitaireFragment = (SolitaireFragment) adapter.getFragment(Tab.SOLITAIRE);
            if (solitaireFragment != null) {
                // The game type is passed as a string constant; nothing happens if the game page
                // is not instantiated.
                solitaireFragment.switchGameType("ONE_DRAW");
            }
        }

        @Override
        public void onThreeDrawClick() {
            SolitaireFragment solitaireFragment = (SolitaireFragment) adapter.getFragment(Tab.SOLITAIRE);
            if (solitaireFragment != null) {
                solitaireFragment.switchGameType("THREE_DRAW");
            }
        }

        public class BottomBarAdapter extends FragmentPagerAdapter
                implements ViewPager.OnPageChangeListener, OnMenuTabClickListener {

            /**
             * Maps each page position to the fragment now instantiated there. It is filled in
             * instantiateItem and cleared in destroyItem, so it holds only live pages.
             */
            final SparseArray<Fragment> fragments = new SparseArray<>();
            final BottomBar bottomBar;
            final ViewPager viewPager;
            /**
             * True until the first selected page has been instantiated; while it is true,
             * selectTab records the position in selectedPosition.
             */
            boolean isInitialSelection;
            int selectedPosition;

            public BottomBarAdapter(FragmentManager fm, ViewPager pager, BottomBar bottomBar) {
                super(fm);

                this.bottomBar = bottomBar;
                this.viewPager = pager;
                this.viewPager.addOnPageChangeListener(this);
                this.isInitialSelection = true;
            }

            @Override
            public int getCount() {
                // Tab ids must run 0..count-1 without gaps, since getItem(position) maps positions
                // through Tab.fromId.
                return Tab.values().length;
            }

            @Override
            public Fragment getItem(int position) {
                // Tab.fromId throws for unknown positions, so the default branch below is reached
                // only if a Tab is added without a case here.
                Tab tab = Tab.fromId(position);

                Fragment fragment;
                switch (tab) {
                    case SOLITAIRE:
                        fragment = new SolitaireFragment();
                        break;
                    case STATS:
                        fragment = StatisticsFragment.newInstance();
                        break;
                    case SETTINGS:
                        fragment = new SettingsFragment();
                        break;
                    default:
                        throw new RuntimeException("BottomBarAdapter trying to retrieve unknow item");
                }

                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The superclass reuses a fragment already in the FragmentManager for this
                // position, for example after recreation, and calls getItem only otherwise.
                // Recording the result here rather than in getItem keeps the map on the fragment
                // actually shown.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);

                // Runs once: the first time the initially selected page is instantiated, it gets
                // onFinished and setFabSetupPending(true). selectedPosition is set by selectTab only
                // while isInitialSelection is true.
                if (selectedPosition == position && isInitialSelection) {
                    isInitialSelection = false;

                    if (fragment instanceof GameListener) {
                        ((GameListener) fragment).onFinished();
                        ((GameListener) fragment).setFabSetupPending(true);
                    }
                }

                fragments.put(position, fragment);
                return fragment;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // After removal, getFragment returns null for this tab until the page is
                // instantiated again.
                fragments.remove(position);
                super.destroyItem(container, position, object);
            }

            public Fragment getFragment(Tab tab) {
                return fragments.get(tab.getId());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom bar's highlight on the page the pager selected.
                bottomBar.selectTabAtPosition(position, true, false);
                // Nothing else is done until at least one page has been instantiated.
                if (fragments.size() != 0) {
                    Fragment current = fragments.get(viewPager.getCurrentItem());

                    // Leaving the game page hides its fab menu and pauses the game; returning to
                    // it resumes the game below.
                    if (!(current instanceof SolitaireFragment)) {
                        Fragment solitaireFragment = getFragment(Tab.SOLITAIRE);
                        if (solitaireFragment instanceof SolitaireFragment) {
                            ((SolitaireFragment) solitaireFragment).hideFabMenu();
                            ((SolitaireFragment) solitaireFragment).pauseGame();
                        }
                    }

                    Fragment stats = getFragment(Tab.STATS);

                    // Statistics is scrolled back to the top on every page change.
                    if (stats instanceof StatisticsFragment) {
                        ((StatisticsFragment) stats).scrollToTop();
                    }

                    if (current instanceof SolitaireFragment) {
                        ((SolitaireFragment) current).resumeGame();
                    }
                    // The old click listener is cleared and the fab is shown and then hidden; when
                    // the hide finishes, the current page's onFinished runs.
                    fab.setOnClickListener(null);
                    fab.show();
                    fab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                        @Override
                        public void onHidden(FloatingActionButton fab) {
                            super.onHidden(fab);
                            // The page is looked up again when the animation ends, so a page
                            // selected in the meantime is the one that gets the callback.
                            Fragment current = fragments.get(viewPager.getCurrentItem());


                            if (current instanceof GameListener) {
                                ((GameListener) current).onFinished();
                            }
                        }
                    });
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    default:
                        return;
                }
            }

            @Override
            public void onMenuTabSelected(int tabId) {
                // The bar's tab position, not tabId, is passed on, since selectTab and the Tab ids
                // count positions 0 to 2.
                int currentPosition = bottomBar.getCurrentTabPosition();

                if(DefaultFragment.this.getActivity() != null) {
                    ((BaseGameActivity) DefaultFragment.this.getActivity()).showInterstitial(2 * 60 * 1000, null);
                    selectTab(currentPosition);
                }else {
                    selectTab(currentPosition);
                }
            }

            @Override
            public void onMenuTabReSelected(int tabId) {
            }

            public void selectTab(int tabId) {
                if (isInitialSelection) {
                    // Only selections made before the first matching page is instantiated are
                    // recorded, so instantiateItem can act on that match once.
                    selectedPosition = tabId;
                }

                if (tabId == Tab.SOLITAIRE.getId()) {
                    // The game tab uses a textured background chosen by orientation; the other
                    // tabs use a flat grey colour.
                    if (Configuration.ORIENTATION_LANDSCAPE == DefaultFragment.this.getResources().getConfiguration().orientation) {
                        DefaultFragment.this.getActivity().getWindow().setBackgroundDrawableResource(R.drawable.green_texture_land);
                    }else {
                        DefaultFragment.this.getActivity().getWindow().setBackgroundDrawableResource(R.drawable.green_texture);
                    }
                } else {
                    DefaultFragment.this.getActivity().getWindow().setBackgroundDrawableResource(R.color.fixed_material_grey_850);
                }

                // Scrolls smoothly to the tab; the pager then calls onPageSelected when the page
                // changes.
                viewPager.setCurrentItem(tabId, true);
            }
        }
    }

    /**
     * Pager pages in order; each id equals the page position used by the pager and by
     * BottomBarAdapter's fragment map.
     */
    public enum Tab {
        SOLITAIRE(0),
        STATS(1),
        SETTINGS(2);

        private final int id;

        Tab(int id) {
            this.id = id;
        }

        static Tab fromId(int id) {
            for (Tab f : values()) {
                if (f.id == id) {
                    return f;
                }
            }

            // All values are scanned, so an id outside 0 to 2, such as 3, ends here with an
            // exception.
            throw new RuntimeException("Invalid ViewPagerFragment");
        }

        public int getId() {
            return id;
        }
    }
}
