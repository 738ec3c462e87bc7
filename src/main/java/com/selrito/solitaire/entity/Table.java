/*
 * Holds one game's layout: the column, deck, uncovered-deck and four main stacks, plus the move
 * count, score and timing. Timing runs through an Android Chronometer: startGame sets its base to
 * now, stopGame saves the elapsed milliseconds, and resumeGame rebuilds the chronometer if needed
 * and shifts its base back by that saved time. The rect, chronometer and play state are transient,
 * so after deserialization only the stacks, counters and elapsedTime remain, and resumeGame must
 * run before any call that reads the chronometer. restoreState copies a saved GameState over the
 * stacks and counters.
 */
package com.selrito.solitaire.entity;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Chronometer;

import com.selrito.solitaire.application.XApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * represents the game table within all cards and stacks
 */
public class Table implements Serializable {

    /**
     * Transient, so null after deserialization until setRect is called; getWidth depends on it.
     */
    private transient Rect rect;
    private transient Chronometer chronometer;
    /**
     * Milliseconds the game had run when stopGame last ran; resumeGame and
     * initChronometerElapsedTime use it to continue the clock instead of restarting it.
     */
    private long elapsedTime;
    private int moves;
    private int score;
    private int lastScore;
    private int maxCardsNum;
    private List<ColumnCardStack> columnStackList;
    private DeckCardStack deck;
    private UncoveredDeckCardStack uncoveredDeck;
    private MainCardStack firstMainStack;
    private MainCardStack secondMainStack;
    private MainCardStack thirdMainStack;
    private MainCardStack fourthMainStack;
    private transient GamePlayState gamePlayState;

    public Table() {

    }

    /**
     * constructs a table object
     *
     * @param maxCardsNum the maximal number of cards
     */
    public Table(int maxCardsNum) {
        this.maxCardsNum = maxCardsNum;
        chronometer = new Chronometer(XApplication.getAppContext());
        chronometer
                .setLayoutParams(new android.view.ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        chronometer.setGravity(Gravity.TOP);
        chronometer.setFormat("%s");
        chronometer.setTextSize(20);
        chronometer.setVisibility(Chronometer.VISIBLE);
    }

    /**
     * Leaves the chronometer null, so startGame and stopGame need setChronometer or resumeGame
     * first.
     */
    public Table(Rect _rect) {
        this.rect = _rect;
    }

    /**
     * Same setup as the Table(int) constructor; resumeGame calls it when the transient chronometer
     * is absent, as after deserialization.
     */
    private void createChronometer(){
        chronometer = new Chronometer(XApplication.getAppContext());
        chronometer
                .setLayoutParams(new android.view.ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        chronometer.setGravity(Gravity.TOP);
        chronometer.setFormat("%s");
        chronometer.setTextSize(20);
        chronometer.setVisibility(Chronometer.VISIBLE);
    }
    /**
     * starts the chronometer
     */
    public void startGame() {
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    /**
     * stops the chronometer
     */
    public void stopGame() {
        chronometer.stop();
        // Example: a base set at 10,000 ms of uptime and a stop at 100,000 ms store elapsedTime
        // 90,000.
        elapsedTime = SystemClock.elapsedRealtime() - chronometer.getBase();
    }

    /**
     * intializes the chronometer with elapsedTime
     */
    public void initChronometerElapsedTime() {
        // Setting the base elapsedTime milliseconds in the past makes the display continue from
        // the stored time; with 90,000 stored it shows ninety seconds at once.
        chronometer.setBase(SystemClock.elapsedRealtime() - elapsedTime);
    }

    /**
     * Recreates the chronometer if missing, then restores its base from elapsedTime before
     * starting, so the count picks up where stopGame left it.
     */
    public void resumeGame(){
        if(chronometer==null){
            createChronometer();
        }
        initChronometerElapsedTime();
        chronometer.start();
    }
    /**
     * initializes the elapsedTime
     */
    public void resetElapsedTime() {
        elapsedTime = 0;
    }

    public int getWidth() {
        return rect.width();
    }

    public DeckCardStack getDeck() {
        return deck;
    }

    public void setDeck(DeckCardStack deck) {
        this.deck = deck;
    }

    public MainCardStack getFirstMainStack() {
        return firstMainStack;
    }

    public void setFirstMainStack(MainCardStack firstMainStack) {
        this.firstMainStack = firstMainStack;
    }

    public MainCardStack getFourthMainStack() {
        return fourthMainStack;
    }

    public void setFourthMainStack(MainCardStack fourthMainStack) {
        this.fourthMainStack = fourthMainStack;
    }

    public MainCardStack getSecondMainStack() {
        return secondMainStack;
    }

    public void setSecondMainStack(MainCardStack secondMainStack) {
        this.secondMainStack = secondMainStack;
    }

    public MainCardStack getThirdMainStack() {
        return thirdMainStack;
    }

    public void setThirdMainStack(MainCardStack thirdMainStack) {
        this.thirdMainStack = thirdMainStack;
    }

    public List<ColumnCardStack> getColumnStackList() {
        return columnStackList;
    }

    public void setColumnStackList(List<ColumnCardStack> columnStackList) {
        this.columnStackList = columnStackList;
    }

    public int getMaxCardsNum() {
        return maxCardsNum;
    }

    public void setMaxCardsNum(int maxCardsNum) {
        this.maxCardsNum = maxCardsNum;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void addColumnStack(ColumnCardStack stack) {
        // Created lazily, so a table with no columns added keeps a null list.
        if (columnStackList == null) {
            columnStackList = new ArrayList<ColumnCardStack>();
        }
        columnStackList.add(stack);
    }

    public UncoveredDeckCardStack getUncoveredDeck() {
        return uncoveredDeck;
    }

    public void setUncoveredDeck(UncoveredDeckCardStack uncoveredDeck) {
        this.uncoveredDeck = uncoveredDeck;
    }

    public void addScore(int value) {
        score += value;
    }

    public void incrementMoves() {
        moves++;
    }

    public void decrementMoves() {
        moves--;
    }

    public int getScore() {
        return score;
    }

    /**
     * scoring:
     * if time is not more than 30 seconds, score remains the same
     * else, a time bonus is added - a magic number divided by the number of elapsed seconds:
     * score += Math.round(700000 / (elapsed time in milliseconds / 1000));
     * the result is also stored as the last score
     */

    public int getStandardScore(){
        // Reads the live chronometer, so it must not be null, and the result depends on when the
        // method is called.
        int bonusScore=0;

        // The bonus applies only beyond 30,000 ms, so the divisor is at least 30 seconds and never
        // zero. Elapsed milliseconds are divided by 1000 as a long, dropping the fraction: 45,500
        // ms gives 45 s, and 700000/45 = 15555.6 rounds to 15556, which is added to score.
        if (SystemClock.elapsedRealtime()-getChronometer().getBase() > (30 * 1000)) {
            bonusScore = Math.round(700000f/ (((SystemClock.elapsedRealtime() - getChronometer().getBase()) / 1000)));
            lastScore=score+bonusScore;
        }
        else{
            lastScore=score;
        }
        return lastScore;
    }

    public int getLastScore() {
        return lastScore;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getMoves() {
        return moves;
    }

    public void setMoves(int moves) {
        this.moves = moves;
    }

    public Chronometer getChronometer() {
        return chronometer;
    }

    public void setChronometer(Chronometer chronometer) {
        this.chronometer = chronometer;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public GamePlayState getGamePlayState() {
        return gamePlayState;
    }

    public void setGamePlayState(GamePlayState mGamePlayState) {
        this.gamePlayState = mGamePlayState;
    }

    /**
     * Not stored with the Table because that field is transient; PersistentGameData carries it
     * separately.
     */
    public enum GamePlayState implements Serializable {
        INIT,
        IN_PROGRESS,
        END,
        PAUSE,
        STOP,
    }

    public void restoreState(GameState _gameState){
        // Works on a deep clone so the stacks taken into this table are not shared with the saved
        // GameState.
        GameState gameState=_gameState.deepClone();
        List<ColumnCardStack> cardStackList=new ArrayList<ColumnCardStack>();
        for(int i=0;i<gameState.getColumnStakList().size();i++){
            ColumnCardStack stack=gameState.getColumnStakList().get(i);
            // A column marked null in the saved state keeps the current column at the same index,
            // so the current list needs at least as many entries as the saved one.
            if(stack.isNull()){
                cardStackList.add(columnStackList.get(i));
            }else{
                cardStackList.add(stack);
            }
        }
        columnStackList=cardStackList;
        // Null stacks in the saved state leave the current stacks in place; moves and score are
        // always overwritten, while lastScore and elapsedTime stay untouched.
        if(gameState.getDeck()!=null){
            this.deck=gameState.getDeck();
        }
        if(gameState.getUncoveredDeck()!=null) {
            this.uncoveredDeck = gameState.getUncoveredDeck();
        }
        if(gameState.getFirstMainStack()!=null) {
            this.firstMainStack = gameState.getFirstMainStack();
        }
        if(gameState.getSecondMainStack()!=null) {
            this.secondMainStack = gameState.getSecondMainStack();
        }
        if(gameState.getThirdMainStack()!=null) {
            this.thirdMainStack = gameState.getThirdMainStack();
        }
        if(gameState.getFourthMainStack()!=null) {
            this.fourthMainStack = gameState.getFourthMainStack();
        }
        this.moves=gameState.getMoves();
        this.score=gameState.getScore();
    }
}
