/*
 * Runs one solitaire game screen. It builds the rules object and table view, turns touches on the
 * table into taps, long presses and drags, and keeps the play state in step with the table's
 * chronometer through the fragment lifecycle. A touch down posts a delayed message to
 * TouchHandler. If the finger lifts first, the message is removed and handleTap runs; otherwise
 * handleLongPress selects cards that later ACTION_MOVE events drag and ACTION_UP drops through
 * autoDrop. Game data survives recreation in a retained "data" fragment and, trimmed to recent
 * history, in SharedPreferences written in onStop and read in onCreate. Win checks after taps and
 * drops update per-type statistics and show a results dialog, while the floating action menu
 * restarts the game or switches its draw type.
 */
package com.selrito.solitaire.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrito.ads.listener.InterstitialAdListener;
import com.selrito.commons.util.DrawableUtils;
import com.selrito.commons.util.GeneralUtils;
import com.selrito.solitaire.R;
import com.selrito.solitaire.controller.BaseGameActivity;
import com.selrito.solitaire.controller.GameListener;
import com.selrito.solitaire.controller.SoundManager;
import com.selrito.solitaire.controller.SolitaireActivity;
import com.selrito.solitaire.entity.Card;
import com.selrito.solitaire.entity.GameResultsDialogRequest;
import com.selrito.solitaire.entity.GameState;
import com.selrito.solitaire.entity.PersistentGameData;
import com.selrito.solitaire.entity.Table;
import com.selrito.solitaire.entity.TouchResponse;
import com.selrito.solitaire.rules.OneDrawRules;
import com.selrito.solitaire.rules.SolitaireRules;
import com.selrito.solitaire.rules.ThreeDrawRules;
import com.selrito.solitaire.view.TableView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class SolitaireFragment extends Fragment implements View.OnTouchListener, GameListener {

  /**
   * Host activity that is told when a card selection starts or clears. It is null before onAttach
   * and after onDetach, so every call site checks it.
   */
  SelectionListener listener;
  /**
   * Pointer whose coordinates drive a drag. It is reset to INVALID_POINTER_ID on cancel and when
   * selected cards are returned.
   */
  private int activePointerId = MotionEvent.INVALID_POINTER_ID;
  /**
   * Head of the selected chain of cards; the cards reached through its getNextCard links move with
   * it. While it is non-null, undo and every menu button click do nothing.
   */
  private Card selectedCard;
  /**
   * Last pointer position seen while dragging. Each ACTION_MOVE moves the cards by the difference
   * from it and then overwrites it.
   */
  private float lastTouchX;
  private float lastTouchY;
  /**
   * Retained fragment under tag "data" that holds PersistentGameData from onStop until the next
   * setUpGame, which clears it after reading.
   */
  private PersistentDataFragment dataHolder;
  /**
   * Fragment-side copy of the play state. Most changes here are also pushed to the table with
   * setGamePlayState.
   */
  private Table.GamePlayState playState;
  /**
   * True once the delayed TouchHandler message has fired for the current press. It is cleared on
   * the next ACTION_DOWN.
   */
  private boolean longPressed = false;
  private TouchHandler touchHandler;
  private TableView gameView;
  private FloatingActionButton fab;
  private FloatingActionButton restartFab;
  private FloatingActionButton oneDrawFab;
  private FloatingActionButton threeDrawFab;
  private TextView restartLabel;
  private TextView oneDrawLabel;
  private TextView threeDrawLabel;
  /**
   * Rules object for the current draw type, replaced with a new instance on each setUpGame call.
   */
  protected SolitaireRules game;
  private boolean fabMenuOpen;
  /**
   * Read only in onActivityCreated, so setting it later has no effect until the activity is
   * created again.
   */
  private boolean fabSetupNeeded;

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    // Attachment fails with a ClassCastException when the host does not implement
    // SelectionListener.
    try {
      listener = (SelectionListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement onLeaderboardInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    touchHandler = new TouchHandler(this);
    final FragmentManager fm = getFragmentManager();
    // An existing retained holder is looked up first, so game data from before a configuration
    // change is reused rather than replaced.
    dataHolder = (PersistentDataFragment) getFragmentManager().findFragmentByTag("data");
    if (dataHolder == null) {
      dataHolder = new PersistentDataFragment();
      fm.beginTransaction().add(dataHolder, "data").commit();
    }
    // With no in-memory data, falls back to the string saved by onStop. When nothing was saved,
    // the holder stays empty.
    if (dataHolder.getGameData() == null) {
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
      final String serializedData = sp.getString("PersistentGameData", "");
      if (!serializedData.isEmpty()) {
        final PersistentGameData restoredData = (PersistentGameData) GeneralUtils.deserialize(serializedData);
        dataHolder.setGameData(restoredData);
      }
    }
    final PersistentGameData pgd = dataHolder.getGameData();
    // A restored table gets its play state reapplied. Without data the state is INIT, which makes
    // onActivityCreated start a new game.
    if (pgd != null) {
      playState = pgd.getGamePlayState();
      pgd.getTable().setGamePlayState(playState);
    }
    else {
      playState = Table.GamePlayState.INIT;
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View mainView = inflater.inflate(R.layout.fragment_solitaire, container, false);
    final FrameLayout tableArea = (FrameLayout) mainView.findViewById(R.id.table);
    // Touches on the table area go to onTouch, and the undo button calls undoMove.
    tableArea.setOnTouchListener(this);
    final Drawable undoIcon = DrawableUtils.getTintedDrawable(getContext(), R.drawable.ic_undo_black_24dp, R.attr.colorTintLightActiveIcon);
    Button undoMoveBtn = (Button) mainView.findViewById(R.id.btn_moves);
    undoMoveBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, undoIcon, null);
    undoMoveBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        undoMove();
      }
    });
    return mainView;
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    applySoundSetting();
    // Must run before onFinished below, which reads fab and skips its setup while fab is still
    // null.
    bindFabViews();
    // Set by setFabSetupPending(true). The main FAB is reconfigured once here, then the flag is
    // cleared.
    if (fabSetupNeeded) {
      onFinished();
      fab.show();
      fabSetupNeeded = false;
    }
    // A fresh start passes startingUp as true, so no game is counted as played; any other state
    // restores the held data through setUpGame.
    if (playState == Table.GamePlayState.INIT) {
      final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
      final String defaultGame = sharedPref.getString("pref_gameType", "ONE_DRAW");
      startNewGame(defaultGame, true);

    }
    else {
      setUpGame();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // onPause removed the score observers; they come back here.
    game.addObservers();
    // Any state but END becomes IN_PROGRESS, so a game paused in onPause restarts its clock here.
    if (Table.GamePlayState.END != playState) {
      playState = Table.GamePlayState.IN_PROGRESS;
      final Table table = game.getTable();
      table.setGamePlayState(playState);
      table.resumeGame();
    }
    else {
      // For a finished game, the chronometer text is initialised before it is read into the
      // results dialog. The tag lookup keeps a dialog that is already showing from being added
      // twice.
      final Table table = game.getTable();
      table.initChronometerElapsedTime();
      if (getActivity().getSupportFragmentManager().findFragmentByTag("gameResultsDialog") == null) {
        final GameResultsDialogFragment gameResultsDialog = GameResultsDialogFragment.newInstance(
            new GameResultsDialogRequest(table.getStandardScore(), table.getMoves(), table.getChronometer().getText().toString()));
        gameResultsDialog.show(getActivity().getSupportFragmentManager(), "gameResultsDialog");
      }
    }
  }

  @Override
  public void onPause() {
    // Pauses before observers are removed. The null check covers a pause that arrives before
    // setUpGame has created the game.
    pauseGame();
    if (game != null) {
      game.removeObservers();
    }
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
    // The in-memory copy keeps the whole history for a recreation within the same process.
    final PersistentGameData pgd = new PersistentGameData(game.getHistory(), game.getInitialState(), game.getTable(), playState);
    dataHolder.setGameData(pgd);
    final LinkedList<GameState> lastHundredGameStates = new LinkedList<>();
    // Walks the newest states from the end, and addFirst puts them back in oldest-first order.
    // With 250 states, targetSize is 100 and i from 0 to 99 reads indices 249 down to 150, leaving
    // the list as 150..249; with 3 states it holds 0, 1, 2.
    final int targetSize = (game.getHistory().size() > 100) ? 100 : game.getHistory().size();
    for (int i = 0; i < targetSize; i++) {
      lastHundredGameStates.addFirst(game.getHistory().get(game.getHistory().size() - i - 1));
    }
    //We only need the last 100 moves on persistence.
    final PersistentGameData trimmedGameData = new PersistentGameData(lastHundredGameStates, game.getInitialState(), game.getTable(), playState);
    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
    final String serializedData = GeneralUtils.serialize(trimmedGameData);
    // apply writes asynchronously; onCreate reads this key back when the retained holder is empty.
    sp.edit().putString("PersistentGameData", serializedData).apply();
  }

  public void resumeGame() {
    final Table table = game.getTable();
    // Acts only when the game is neither finished nor already running, so repeated calls don't
    // resume the table twice.
    if (Table.GamePlayState.END != playState && Table.GamePlayState.IN_PROGRESS != playState) {
      playState = Table.GamePlayState.IN_PROGRESS;
      table.setGamePlayState(playState);
      table.resumeGame();
    }
  }

  public void pauseGame() {
    if (game != null && game.getTable() != null) {
      // Cards being dragged are dropped first so they are not left off their pile while paused.
      if (this.selectedCard != null) {
        returnSelectedCards();
      }
      // Only a game that is neither paused nor finished is stopped; a game already in either state
      // keeps it.
      if (Table.GamePlayState.END != playState && Table.GamePlayState.PAUSE != playState) {
        game.getTable().stopGame();
        playState = Table.GamePlayState.PAUSE;
        game.getTable().setGamePlayState(playState);
      }
    }
  }

  public void updateTextStyles() {
    if (gameView != null) {
      gameView.updateTextStyles();
      gameView.invalidate();
    }
  }

  public void reloadCardImages() {
    if (gameView != null) {
      gameView.loadCardImages();
      gameView.invalidate();
    }
  }

  public void undoMove() {
    // Ignored while cards are selected or the game is paused or finished. After game.undo,
    // observers are removed and added again before moves and score are refreshed, and then the
    // view rebuilds its card queue from the restored table.
    if (selectedCard == null) {
      if (playState != Table.GamePlayState.END && playState != Table.GamePlayState.PAUSE) {
        ((BaseGameActivity) getActivity()).hideInterstitial();
        game.undo();
        game.removeObservers();
        game.addObservers();
        game.updateMoves();
        game.updateScore();
        gameView.refreshCardQueue();
        gameView.invalidate();
      }
    }
  }

  /**
   * Attempts to show an interstitial before restarting; restarts right away if none is shown.
   */
  public void requestRestart() {
    // showInterstitial returns false when no ad is shown, in which case restartGame runs at once;
    // otherwise the listener runs it after the ad closes.
    if (!((BaseGameActivity) getActivity()).showInterstitial(30000L, new InterstitialAdListener() {
      @Override
      public void onAdClosed() {
        restartGame();
      }
    })) {
      restartGame();
    }
  }

  /**
   * Restores the game to its original state.
   */
  public void restartGame() {
    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
    final SharedPreferences.Editor editor = sharedPref.edit();
    // The abandoned game counts as played for the stored type, under three_draw_played_games or
    // played_games.
    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_gameType", "THREE_DRAW").equals("THREE_DRAW")) {
      final long playedGames = sharedPref.getLong("three_draw_played_games", 0);
      editor.putLong("three_draw_played_games", playedGames + 1);
    }
    else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_gameType", "ONE_DRAW").equals("ONE_DRAW")) {
      final long playedGames = sharedPref.getLong("played_games", 0);
      editor.putLong("played_games", playedGames + 1);
    }
    editor.apply();
    // Restores the same table to its first game state rather than dealing a new one, and zeroes
    // the elapsed time before startGame restarts the chronometer.
    game.getTable().restoreState(game.getInitialState());
    game.getTable().resetElapsedTime();
    game.setTable(game.getTable());
    game.updateMoves();
    game.updateScore();
    game.getTable().startGame();
    // The view's card queue is rebuilt because every card has moved back to its starting place.
    gameView.refreshCardQueue();
    gameView.invalidate();
    SoundManager.getInstance().playSoundsWithVolume(SoundManager.getInstance().getShuffleSoundIds(), .5f);
    collapseFabMenu();
  }

  /**
   * Switches game type to the selected game type and then attempts to show an interstitial.
   *
   * @param gameType Type of game. Available values are: THREE_DRAW and ONE_DRAW.
   */
  public void switchGameType(final String gameType) {
    // The interstitial comes after the new game is set up, and its null listener means nothing
    // runs when it closes.
    startNewGame(gameType, false);
    ((BaseGameActivity) getActivity()).showInterstitial(30000L, null);
  }

  /**
   * Starts a new game of the given type. Unless starting up, the abandoned game is counted as played.
   *
   * @param gameType Type of game. Available values are: THREE_DRAW and ONE_DRAW.
   * @param startingUp Whether the game is started while the screen is being set up.
   */
  public void startNewGame(final String gameType, final boolean startingUp) {
    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
    final SharedPreferences.Editor editor = sharedPref.edit();
    // Update current preferences with game counting stats.
    if (!startingUp) {
      // Counts go under the type that is still stored, before it is overwritten below, so the
      // abandoned game counts toward its own type.
      if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_gameType", "THREE_DRAW").equals("THREE_DRAW")) {
        final long playedGames = sharedPref.getLong("three_draw_played_games", 0);
        editor.putLong("three_draw_played_games", playedGames + 1);
      }
      else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_gameType", "ONE_DRAW").equals("ONE_DRAW")) {
        final long playedGames = sharedPref.getLong("played_games", 0);
        editor.putLong("played_games", playedGames + 1);
      }
    }
    // Update the active game type after saving the stats above.
    editor.putString("pref_gameType", gameType);
    editor.apply();
    //This basically starts a new game because the state is not inProgress.
    playState = Table.GamePlayState.INIT;
    SoundManager.getInstance().playSoundsWithVolume(SoundManager.getInstance().getShuffleSoundIds(), .5f);
    // initialize a new game instead of changing states
    setUpGame();
    collapseFabMenu();
  }

  private void setUpGame() {
    //At this point a new game is being started or an existing game is being recovered.
    final Table gameTable;
    final LinkedList<GameState> gameStates;
    final GameState initialState;
    // Held data is used only when restoring. For INIT or an empty holder, a null table, history
    // and initial state go to the rules constructor.
    if (Table.GamePlayState.INIT == playState || dataHolder.getGameData() == null) {
      gameTable = null;
      gameStates = null;
      initialState = null;
    }
    else {
      gameTable = dataHolder.getGameData().getTable();
      gameStates = dataHolder.getGameData().getGameStates();
      initialState = dataHolder.getGameData().getFirstGameState();
    }

    //The held game data has been consumed.
    dataHolder.setGameData(null);
    // The stored draw type picks the rules class, and ONE_DRAW is assumed when none is stored.
    final String gameType = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_gameType", "ONE_DRAW");

    if (game != null) {
      // Remove observers before creating new ones.
      game.removeObservers();
    }
    if (gameType.equals("ONE_DRAW")) {
      game = new OneDrawRules(gameTable, (SolitaireActivity) getActivity());
    }
    else if (gameType.equals("THREE_DRAW")) {
      game = new ThreeDrawRules(gameTable, (SolitaireActivity) getActivity());
    }

    // Saved history and initial state replace what the new rules object built, so undo and restart
    // keep working after a restore.
    if (gameStates != null) {
      game.setHistory(gameStates);
    }
    if (initialState != null) {
      game.setInitialState(initialState);
    }
    // The chronometer from the activity layout must be bound before startGame below starts it.
    game.getTable().setChronometer((Chronometer) getActivity().findViewById(R.id.chronometer));

    if (Table.GamePlayState.END != playState) {
      // This basically starts a game in each of the cases above. If the table is restored from a
      // previous state, this will just start the chronometer.
      game.getTable().startGame();
    }

    // setUpGame needs the view from onCreateView and throws if it is called before that or after
    // the view is gone.
    final View view = getView();
    if (view == null) {
      throw new RuntimeException("getView() returns null");
    }
    final FrameLayout tableArea = (FrameLayout) view.findViewById(R.id.table);

    if (gameView == null) {
      // The table view is created only once and reused afterwards.
      gameView = new TableView(getActivity(), game.getTable(), playState);
      gameView.setId(R.id.solitaire_game_view);
      tableArea.addView(gameView);
    }
    else {
      // Point the existing table view to the new table and state.
      gameView.setTableAndState(game.getTable(), playState);
      gameView.updateLayout();
    }
    // Move and score displays are refreshed from the table in both the new and the restored case.
    game.updateMoves();
    game.updateScore();
  }

  /**
   * This is where we wire up our fabs with their respective event handlers.
   */
  private void bindFabViews() {
    // The buttons and labels live in the activity layout, so they are looked up through
    // getActivity, and each missing view stops setup with a RuntimeException.
    fab = (FloatingActionButton) getActivity().findViewById(R.id.btn_fab);
    if (fab == null) {
      throw new RuntimeException("FloatingActionButton not found");
    }
    restartFab = (FloatingActionButton) getActivity().findViewById(R.id.btn_restart);
    if (restartFab == null) {
      throw new RuntimeException("Restart FloatingActionButton not found");
    }
    oneDrawFab = (FloatingActionButton) getActivity().findViewById(R.id.btn_one_draw);
    if (oneDrawFab == null) {
      throw new RuntimeException("OneDraw FloatingActionButton not found");
    }
    threeDrawFab = (FloatingActionButton) getActivity().findViewById(R.id.btn_three_draw);
    if (threeDrawFab == null) {
      throw new RuntimeException("ThreeDraw FloatingActionButton not found");
    }
    restartLabel = (TextView) getActivity().findViewById(R.id.label_btn_restart_draw);
    if (restartLabel == null) {
      throw new RuntimeException("label_btn_restart_draw not found");
    }
    oneDrawLabel = (TextView) getActivity().findViewById(R.id.label_btn_one_draw);
    if (oneDrawLabel == null) {
      throw new RuntimeException("label_btn_one_draw not found");
    }
    threeDrawLabel = (TextView) getActivity().findViewById(R.id.label_btn_three_draw);
    if (threeDrawLabel == null) {
      throw new RuntimeException("label_btn_three_draw not found");
    }

    // Each label repeats the action of its button, and every handler does nothing while a card is
    // selected.
    threeDrawLabel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (selectedCard == null) {
          switchGameType("THREE_DRAW");
        }
      }
    });
    oneDrawLabel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (selectedCard == null) {
          switchGameType("ONE_DRAW");
        }
      }
    });
    restartLabel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (selectedCard == null) {
          requestRestart();
        }
      }
    });
    threeDrawFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (selectedCard == null) {
          switchGameType("THREE_DRAW");
        }
      }
    });

    oneDrawFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (selectedCard == null) {
          switchGameType("ONE_DRAW");
        }
      }
    });

    restartFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (selectedCard == null) {
          requestRestart();
        }
      }
    });
  }

  private void applySoundSetting() {
    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
    // Sound defaults to on when the preference has never been set.
    boolean soundOn = sharedPref.getBoolean("pref_sound_on", true);
    if (soundOn) {
      SoundManager.getInstance().unmute();
    }
    else {
      SoundManager.getInstance().mute();
    }
  }

  @Override
  public void onFinished() {
    // Does nothing until bindFabViews has set fab.
    if (fab != null) {
      final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
      // The layout anchors the fab already; setting it again while the pager populates (inside
      // CoordinatorLayout's measure pass) would make CoordinatorLayout throw on layout.
      if (params.getAnchorId() != R.id.layout_content_pager) {
        params.setAnchorId(R.id.layout_content_pager);
      }
      params.anchorGravity = Gravity.END | Gravity.BOTTOM;
      Context context = getContext();
      // Fall back to the application context when the fragment has no context.
      if (context == null && getActivity() != null) {
        context = getActivity().getApplicationContext();
      }
      // If both getContext and getActivity return null, context stays null and is passed on as is.
      final Drawable fabIcon = DrawableUtils.getTintedDrawable(context, R.drawable.ic_keyboard_arrow_up_black_24dp, R.attr.colorTintDarkActiveIcon);
      fab.setImageDrawable(fabIcon);
      // The main button toggles the menu and hides any interstitial, but only when no card is
      // selected.
      fab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (selectedCard == null) {
            toggleFabMenu();
            ((BaseGameActivity) getActivity()).hideInterstitial();
          }
        }
      });
      fab.show();
    }
  }

  public void toggleFabMenu() {
    if (fabMenuOpen) {
      collapseFabMenu();
    }
    else {
      expandFabMenu();
    }
  }

  private void expandFabMenu() {
    if (!fabMenuOpen) {
      // Rotates the main button a half turn over 300 ms and opens each button and label pair with
      // start offsets of 10, 40 and 70 ms, so the pairs appear one after another. Each pair shares
      // one Animation instance.
      ViewCompat.animate(fab).rotation(180f).setDuration(300).start();
      Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_open);
      animation.setStartOffset(10);
      restartFab.startAnimation(animation);
      restartLabel.startAnimation(animation);
      restartFab.setClickable(true);
      restartLabel.setClickable(true);

      animation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_open);
      animation.setStartOffset(40);
      oneDrawFab.startAnimation(animation);
      oneDrawLabel.startAnimation(animation);
      oneDrawFab.setClickable(true);
      oneDrawLabel.setClickable(true);

      animation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_open);
      animation.setStartOffset(70);
      threeDrawFab.startAnimation(animation);
      threeDrawLabel.startAnimation(animation);
      threeDrawFab.setClickable(true);
      threeDrawLabel.setClickable(true);

      // fabMenuOpen guards both expand and collapse against running twice in a row.
      fabMenuOpen = true;
    }
  }

  private void collapseFabMenu() {
    // Does nothing when the menu is already closed, which matters because onTouch calls this on
    // every table touch event.
    if (fabMenuOpen) {
      final Drawable fabIcon = DrawableUtils.getTintedDrawable(getContext(), R.drawable.ic_keyboard_arrow_up_black_24dp,
          R.attr.colorTintDarkActiveIcon);
      fab.setImageDrawable(fabIcon);
      ViewCompat.animate(fab).rotation(0f).setDuration(300).start();
      Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_close);
      animateFabButtons(animation);
      fabMenuOpen = false;
    }
  }

  public void hideFabMenu() {
    // Closes the menu unconditionally and instantly: the rotation is set directly and the close
    // animation runs with a zero duration.
    final Drawable fabIcon = DrawableUtils.getTintedDrawable(getContext(), R.drawable.ic_keyboard_arrow_up_black_24dp, R.attr.colorTintDarkActiveIcon);
    fab.setImageDrawable(fabIcon);
    ViewCompat.setRotation(fab, 0f);
    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_close);
    animation.setDuration(0);
    animateFabButtons(animation);
    fabMenuOpen = false;
  }

  /**
   * One animation instance is started on all six views, and each view is made unclickable so the
   * hidden buttons can't be tapped.
   */
  private void animateFabButtons(final Animation animation) {
    restartFab.startAnimation(animation);
    restartLabel.startAnimation(animation);
    restartFab.setClickable(false);
    restartLabel.setClickable(false);

    oneDrawFab.startAnimation(animation);
    oneDrawLabel.startAnimation(animation);
    oneDrawFab.setClickable(false);
    oneDrawLabel.setClickable(false);

    threeDrawFab.startAnimation(animation);
    threeDrawLabel.startAnimation(animation);
    threeDrawFab.setClickable(false);
    threeDrawLabel.setClickable(false);
  }

  @Override
  public void setFabSetupPending(final boolean pending) {
    fabSetupNeeded = pending;
  }

  @Override
  public boolean onTouch(final View view, final MotionEvent event) {
    //This helps prevent mis taps when the menu is open.
    collapseFabMenu();
    // Events are consumed but ignored while the game is paused or finished.
    if (playState == Table.GamePlayState.END || playState == Table.GamePlayState.PAUSE) {
      return true;
    }
    final int action = MotionEventCompat.getActionMasked(event);
    // After a long press that selected nothing, move and up events are skipped until the next
    // ACTION_DOWN. For the same reason, an ACTION_MOVE that arrives with longPressed set always
    // has a non-null selectedCard, which the drag loop below depends on.
    if (this.selectedCard != null || !longPressed || action == MotionEvent.ACTION_DOWN) {
      switch (action) {
        case MotionEvent.ACTION_DOWN: { //Card selection and recycling is handled on touch release
          longPressed = false;
          // Save the ID of this pointer (for dragging)
          activePointerId = MotionEventCompat.getPointerId(event, 0);
          // The press point is posted to TouchHandler with a 100 ms delay. The Message keeps its
          // default what of 0, which ACTION_UP removes to cancel it.
          final Message msg = new Message();
          msg.arg1 = (int) event.getX();
          msg.arg2 = (int) event.getY();
          touchHandler.sendMessageDelayed(msg, 100);
          break;
        }

        case MotionEvent.ACTION_MOVE: {
          // Only drag once a held touch has selected cards.
          if (longPressed) {
            final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
            final float x = MotionEventCompat.getX(event, pointerIndex);
            final float y = MotionEventCompat.getY(event, pointerIndex);
            // Calculate the distance moved
            final int dx = (int) (x - lastTouchX);
            final int dy = (int) (y - lastTouchY);

            lastTouchX = x;
            lastTouchY = y;
            Card currentCard = selectedCard;
            // Each card's animation is cleared so it follows the finger. Cards are lifted to the
            // top in chain order, so later cards in the chain draw over earlier ones.
            do {
              currentCard.setCurrentAnimation(null);
              currentCard.updateGraphicalPosition(currentCard.getLeft() + dx, currentCard.getTop() + dy);
              gameView.moveCardToTop(currentCard);
              currentCard = currentCard.getNextCard();
            } while (currentCard != null);
          }
          break;
        }

        case MotionEvent.ACTION_UP: {
          // A release within 100 ms is a tap. The pending long-press message is removed before the
          // tap is handled, and then the selection is cleared and a win is checked.
          if (!longPressed) {
            ((BaseGameActivity) getActivity()).hideInterstitial();
            touchHandler.removeMessages(0, null);
            handleTap((int) event.getX(), (int) event.getY());
            clearSelection();
            checkForWin();
          }
          else {
            // A release after a long press drops the dragged cards through autoDrop, or lets them
            // animate back to their pile.
            returnSelectedCards();
            checkForWin();
          }
          break;
        }

        case MotionEvent.ACTION_CANCEL: {
          activePointerId = MotionEvent.INVALID_POINTER_ID;
          break;
        }
        case MotionEvent.ACTION_POINTER_UP: {
          final int pointerIndex = MotionEventCompat.getActionIndex(event);
          final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
          // If the lifted pointer was the active one, dragging continues with the other pointer:
          // index 1 when index 0 lifted, and index 0 otherwise.
          if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
          }
          break;
        }
      }
      // Redraws after every handled event. The method always returns true so the table keeps
      // receiving the rest of the gesture.
      gameView.invalidate();
    }
    return true;
  }

  private void returnSelectedCards() {
    // Ends the drag pointer, then lets autoDrop place the selected chain. The selection is cleared
    // afterwards, and any card still out of place animates to its pile over 400 ms.
    activePointerId = MotionEvent.INVALID_POINTER_ID;
    if (!game.autoDrop(selectedCard)) {
      //Only play the place sound when the cards weren't auto dropped.
      SoundManager.getInstance().playSounds(SoundManager.getInstance().getPlaceSoundIds());
    }
    clearSelection();
    gameView.animateOutOfPlaceCards(400);
  }

  private void checkForWin() {
    // The END guard makes onGameWon run at most once per game, even though this check follows
    // every tap and drop. A win needs all four main stacks to report isOrdered.
    if (playState != Table.GamePlayState.END) {
      Table table = game.getTable();
      if (table.getFirstMainStack().isOrdered() && table.getSecondMainStack().isOrdered()
          && table.getThirdMainStack().isOrdered() && table.getFourthMainStack().isOrdered()) {
        playState = Table.GamePlayState.END;
        table.setGamePlayState(playState);
        onGameWon();
      }
    }
  }

  private void onGameWon() {
    final Table table = game.getTable();
    // The chronometer is stopped before its text and elapsed time are read for the dialog and the
    // records.
    table.stopGame();
    SoundManager.getInstance().playSounds(SoundManager.getInstance().getWinSoundIds());
    final GameResultsDialogFragment gameResultsDialog =
        GameResultsDialogFragment.newInstance(
            new GameResultsDialogRequest(table.getStandardScore(), table.getMoves(), table.getChronometer().getText().toString()));
    gameResultsDialog.show(getActivity().getSupportFragmentManager(), "gameResultsDialog");
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
    SharedPreferences.Editor editor = sp.edit();
    // Records are kept per draw type under separate keys. Fewer moves and a shorter time are
    // better, and their MAX_VALUE defaults mean a first win always sets them. A score is recorded
    // only when it is above the stored value, which defaults to 0.
    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_gameType", "THREE_DRAW").equals("THREE_DRAW")) {
      Integer savedMoves = sp.getInt("three_draw_best_moves_value", Integer.MAX_VALUE);
      Integer savedScore = sp.getInt("three_draw_best_score_value", 0);
      Long savedTime = sp.getLong("three_draw_best_time_value", Long.MAX_VALUE);
      if (table.getMoves() < savedMoves) {
        editor.putInt("three_draw_best_moves_value", table.getMoves());
      }
      if (table.getStandardScore() > savedScore) {
        editor.putInt("three_draw_best_score_value", table.getStandardScore());
        // A new best score is marked as not yet submitted.
        editor.putBoolean("three_draw_best_score_submitted", false);
      }
      if (table.getElapsedTime() < savedTime) {
        editor.putLong("three_draw_best_time_value", table.getElapsedTime());
      }
      // The win count for the stored type goes up by one on every win.
      long gamesWon = sp.getLong("three_draw_games_won", 0);
      editor.putLong("three_draw_games_won", gamesWon + 1);
    }
    else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_gameType", "ONE_DRAW").equals("ONE_DRAW")) {
      Integer savedMoves = sp.getInt("best_moves_value", Integer.MAX_VALUE);
      Integer savedScore = sp.getInt("best_score_value", 0);
      Long savedTime = sp.getLong("best_time_value", Long.MAX_VALUE);
      if (table.getMoves() < savedMoves) {
        editor.putInt("best_moves_value", table.getMoves());
      }
      if (table.getStandardScore() > savedScore) {
        editor.putInt("best_score_value", table.getStandardScore());
        editor.putBoolean("best_score_submitted", false);
      }
      if (table.getElapsedTime() < savedTime) {
        editor.putLong("best_time_value", table.getElapsedTime());
      }
      long gamesWon = sp.getLong("games_won", 0);
      editor.putLong("games_won", gamesWon + 1);
    }
    editor.apply();
  }

  private void handleTap(final int tapX, final int tapY) {
    // recycleDeck is tried only when the tap lies inside the deck's rectangle. If it returns
    // false, the tap falls through to onTap.
    if (game.getTable().getDeck().getRect().contains(tapX, tapY) && game.recycleDeck()) {
      gameView.animateOutOfPlaceCards(400);
    }
    else {
      final TouchResponse touchRsp = game.onTap(tapX, tapY);
      if (touchRsp != null) {
        // FLIP only animates cards back into place, while TOUCH and AUTO_DROP both select the
        // chain that starts at the returned card.
        switch (touchRsp.getAction()) {
          case FLIP:
            onCardDropped(touchRsp.getCard());
            break;
          case TOUCH:
            selectCardStack(touchRsp.getCard());
            break;
          case AUTO_DROP:
            selectCardStack(touchRsp.getCard());
            break;
          //Other actions are ignored on tap.
        }
      }
      // After a tap, selectCardsAt runs whatever onTap returned; handleLongPress calls it only
      // when onTouch returns null.
      selectCardsAt(tapX, tapY);
    }
  }

  private void handleLongPress(final int tapX, final int tapY) {
    if (game.getTable().getDeck().getRect().contains(tapX, tapY) && game.recycleDeck()) {
      gameView.animateOutOfPlaceCards(400);
    }
    else {
      // Uses onTouch instead of onTap. A TOUCH or AUTO_DROP result sets selectedCard, which lets
      // the following ACTION_MOVE events drag the chain.
      final TouchResponse touchRsp = game.onTouch(tapX, tapY);
      if (touchRsp != null) {
        switch (touchRsp.getAction()) {
          case FLIP:
            onCardDropped(touchRsp.getCard());
            break;
          case TOUCH:
            selectCardStack(touchRsp.getCard());
            break;
          case AUTO_DROP:
            selectCardStack(touchRsp.getCard());
            break;
        }
      }
      else {
        selectCardsAt(tapX, tapY);
      }
    }
  }

  /**
   * Selects the cards at the given coordinates and moves them to the top of the drawing queue.
   *
   * @param x the x position of the touch event
   * @param y the y position of the touch event
   */
  protected void selectCardsAt(final int x, final int y) {
    // An empty list from drawCards leaves the view untouched. Otherwise the cards animate over 400
    // ms and are drawn above the rest.
    final List<Card> result = game.drawCards(x, y);
    if (!result.isEmpty()) {
      gameView.animateOutOfPlaceCards(400);
      gameView.moveCardsToTop(result);
    }
  }

  private void selectCardStack(final Card card) {
    selectCard(card);
    // Lifts the card and every card after it in the chain to the top of the drawing order, then
    // animates anything out of place.
    Card currentCard = card;
    while (currentCard != null) {
      gameView.moveCardToTop(currentCard);
      currentCard = currentCard.getNextCard();
    }
    gameView.animateOutOfPlaceCards(400);
  }

  /**
   * Executes when a card is dropped and flipped. Animates out-of-place cards back into position.
   *
   * @param card Card being dropped (will be ignored)
   */
  private void onCardDropped(final Card card) {
    gameView.animateOutOfPlaceCards(400);
  }

  private void selectCard(final Card card) {
    // Setting the field is what blocks the menu buttons, undo and further taps until
    // clearSelection runs.
    this.selectedCard = card;
    if (listener != null) {
      listener.onSelectionStarted();
    }
  }

  /**
   * Clears the current card selection and notifies the listener.
   */
  private void clearSelection() {
    selectedCard = null;
    if (listener != null) {
      listener.onSelectionCleared();
    }
  }

  /**
   * Implemented by the host activity, as onAttach enforces.
   */
  public interface SelectionListener {
    void onSelectionCleared();
    void onSelectionStarted();
  }

  /**
   * Handler that turns a held touch into a card selection.
   */
  private static class TouchHandler extends Handler {
    /**
     * Holds the fragment weakly so a queued message does not keep it alive. A message that arrives
     * after the fragment is gone is dropped.
     */
    private WeakReference<SolitaireFragment> gameRef;

    public TouchHandler(final SolitaireFragment fragment) {
      this.gameRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
      final SolitaireFragment game = gameRef.get();
      if (game != null) {
        // Set before the long press is handled so that the later ACTION_UP takes the drag-end branch
        // instead of the tap branch.
        game.longPressed = true;
        final int x = msg.arg1;
        final int y = msg.arg2;
        game.handleLongPress(x, y);
        game.checkForWin();
        // Storing the press point as the last touch position makes the first ACTION_MOVE measure
        // its offset from where the press began.
        game.lastTouchX = x;
        game.lastTouchY = y;
        game.gameView.invalidate();
      }
    }
  }
}
