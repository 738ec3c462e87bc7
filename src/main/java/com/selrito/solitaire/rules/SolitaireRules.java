/*
 * Shared game rules that deal a table, turn touches and taps on its stacks into flips, drags and
 * automatic drops, keep score and move count on screen, and record moves for undo. The constructor
 * goes through setTable, which either deals a fresh table (createTable, with the subclass
 * supplying the stock through createDeck) or adopts a given one, and then registers this object as
 * observer of every stack. Stacks report GameEvents to update, which adjusts the score. State
 * changes end in commitMove, which compares the table with the last deep-cloned snapshot and
 * pushes the changed parts onto history for undo to pop and restore.
 */
package com.selrito.solitaire.rules;

import android.os.Handler;
import android.widget.TextView;

import com.selrito.solitaire.R;
import com.selrito.solitaire.controller.SolitaireActivity;
import com.selrito.solitaire.controller.SoundManager;
import com.selrito.solitaire.entity.BaseCardStack;
import com.selrito.solitaire.entity.Card;
import com.selrito.solitaire.entity.ColumnCardStack;
import com.selrito.solitaire.entity.CustomObservable;
import com.selrito.solitaire.entity.CustomObserver;
import com.selrito.solitaire.entity.DeckCardStack;
import com.selrito.solitaire.entity.EmptyColumnCardStack;
import com.selrito.solitaire.entity.GameState;
import com.selrito.solitaire.entity.MainCardStack;
import com.selrito.solitaire.entity.Table;
import com.selrito.solitaire.entity.TouchResponse;
import com.selrito.solitaire.entity.UncoveredDeckCardStack;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses supply createDeck, which must also place the table's uncovered pile since createTable
 * does not, and drawCards, which commits its own move.
 */
public abstract class SolitaireRules implements CustomObserver {
    private SolitaireActivity activity;
    /**
     * The no-argument Handler uses the Looper of the thread that builds this object, so the
     * delayed shuffle sounds run on that thread.
     */
    private final Handler handler = new Handler();
    protected Table table;
    /**
     * Deep copy of the table as it stood after the last commit, setTable or undo; commitMove
     * compares the new state against it.
     */
    protected GameState snapshot;
    /**
     * Partial states, oldest first, one per committed move; undo takes from the end.
     */
    private LinkedList<GameState> history;
    /**
     * Deep copy of a freshly dealt table; setTable with an existing table leaves it as it was, so
     * only setInitialState can fill it then.
     */
    private GameState initialState;
    private TextView scoreView;
    private TextView movesView;

    /**
     * TOUCH returns the hit card for dragging; TAP tries to send the card straight to a main
     * stack.
     */
    public enum TouchMode {TOUCH, TAP}

    /**
     * Sent by stacks as the data argument of update; only three of these change the score there.
     */
    public enum GameEvent {
        ADDED_CARD_TO_MAIN_STACK,
        ADDED_CARD_TO_COLUMN_STACK,
        REMOVED_CARD_TO_MAIN_STACK,
        REMOVED_CARD_TO_COLUMN_STACK,
        ON_MOVE
    }

    public SolitaireRules(Table table, SolitaireActivity activity) {
        this.activity = activity;
        // Both views must be found before setTable runs, because it writes score and moves text
        // straight away.
        this.scoreView = activity.findViewById(R.id.score);
        this.movesView = activity.findViewById(R.id.btn_moves);
        setTable(table);
    }

    public final Table getTable() {
        return table;
    }

    /**
     * Undoes addObservers for every stack, so stacks of a discarded table no longer call update.
     */
    public void removeObservers() {
        table.getFirstMainStack().deleteCustomObserver(this);
        table.getSecondMainStack().deleteCustomObserver(this);
        table.getThirdMainStack().deleteCustomObserver(this);
        table.getFourthMainStack().deleteCustomObserver(this);
        table.getDeck().deleteCustomObserver(this);
        table.getUncoveredDeck().deleteCustomObserver(this);
        for (BaseCardStack baseCardStack : table.getColumnStackList()) {
            baseCardStack.deleteCustomObserver(this);
        }
    }

    public void setTable(Table table) {
        // A new table starts with empty history, so undo cannot reach moves from a previous table.
        history = new LinkedList<>();
        if (table == null) {
            createTable();
            // The initial state is only captured for a newly dealt table.
            initialState = new GameState(this.table).deepClone();
        } else {
            this.table = table;
        }
        addObservers();
        // Baseline for the first commitMove; without it the first move would not be recorded.
        snapshot = new GameState(this.table).deepClone();
        updateScore();
        updateMoves();
    }

    private MainCardStack createMainStack() {
        return new MainCardStack();
    }

    public void addObservers() {
        table.getFirstMainStack().addObserver(this);
        table.getSecondMainStack().addObserver(this);
        table.getThirdMainStack().addObserver(this);
        table.getFourthMainStack().addObserver(this);
        table.getDeck().addObserver(this);
        table.getUncoveredDeck().addObserver(this);
        for (BaseCardStack baseCardStack : table.getColumnStackList()) {
            baseCardStack.addObserver(this);
        }
    }

    public void createTable() {
        // Counts down from seven so the columns get 7, 6, ... 1 cards.
        int col = 7;
        table = new Table(52);
        table.setFirstMainStack(createMainStack());
        table.setSecondMainStack(createMainStack());
        table.setThirdMainStack(createMainStack());
        table.setFourthMainStack(createMainStack());
        table.getFirstMainStack().addObserver(this);
        table.getSecondMainStack().addObserver(this);
        table.getThirdMainStack().addObserver(this);
        table.getFourthMainStack().addObserver(this);

        // Build the ordered set of cards; they are picked at random when dealt
        int numCardsPerSuite = table.getMaxCardsNum() / Card.Seed.values().length;
        // Ranks run 1..numCardsPerSuite for each seed; all start face up and the deal turns them
        // down.
        List<Card> cards = new ArrayList<Card>();
        for (int i = 0; i < Card.Seed.values().length; i++) {
            for (int j = 0; j < numCardsPerSuite; j++) {
                cards.add(new Card(j + 1, Card.Seed.values()[i], Card.Face.FRONT));
            }
        }

        // The stock takes 24 cards first, then the columns take 7+6+5+4+3+2+1 = 28, which empties
        // the 52-card list; all calls draw from the same list, so this order decides which cards
        // remain.
        table.setDeck(createDeck(24, cards));
        table.addColumnStack(createColumnStack(col, cards));
        col--;
        table.addColumnStack(createColumnStack(col, cards));
        col--;
        table.addColumnStack(createColumnStack(col, cards));
        col--;
        table.addColumnStack(createColumnStack(col, cards));
        col--;
        table.addColumnStack(createColumnStack(col, cards));
        col--;
        table.addColumnStack(createColumnStack(col, cards));
        col--;
        table.addColumnStack(createColumnStack(col, cards));
    }

    /**
     * Deals maxCards random cards from the shared list into one column, linked by nextCard, with
     * only the last one face up.
     */
    private ColumnCardStack createColumnStack(int maxCards, List<Card> cards) {
        List<Card> cardsList = cards;
        LinkedList<Card> cardsColumn = new LinkedList<Card>();
        int sizeRandom = cardsList.size();
        int numRandom;
        Card prev = null;
        Card current = null;
        for (int i = 0; i < maxCards; i++) {
            numRandom = (int) (Math.random() * sizeRandom);
            sizeRandom--;

            current = cardsList.remove(numRandom);
            current.setFace(Card.Face.BACK);
            cardsColumn.add(current);

            if (prev != null) {
                prev.setNextCard(current);
            }

            prev = current;
        }
        // Turns up the column's top card; maxCards of 0 would make getLast throw.
        cardsColumn.getLast().setFace(Card.Face.FRONT);
        ColumnCardStack stack = new ColumnCardStack(cardsColumn);
        stack.addObserver(this);

        return stack;
    }

    /**
     * Called during createTable while table is already assigned; removes its cards from the shared
     * list.
     */
    protected abstract DeckCardStack createDeck(int maxCards, List<Card> cards);

    /**
     * Returns the drawn cards, or an empty list when the touch misses the stock.
     */
    public abstract List<Card> drawCards(int x, int y);

    /**
     * Columns are tried first, then the uncovered pile, then main stacks one to four; the first
     * non-null response wins, and null means no card was hit.
     */
    public TouchResponse onTouch(int x, int y) {
        for (ColumnCardStack baseCardStack : table.getColumnStackList()) {
            TouchResponse response = resolveTouch(x, y, baseCardStack, TouchMode.TOUCH);
            if (response != null) {
                return response;
            }
        }

        TouchResponse response = resolveTouch(x, y, table.getUncoveredDeck(), TouchMode.TOUCH);
        if (response == null) {
            response = resolveTouch(x, y, table.getFirstMainStack(), TouchMode.TOUCH);
        } else {
            return response;
        }

        if (response == null) {
            response = resolveTouch(x, y, table.getSecondMainStack(), TouchMode.TOUCH);
        } else {
            return response;
        }

        if (response == null) {
            response = resolveTouch(x, y, table.getThirdMainStack(), TouchMode.TOUCH);
        } else {
            return response;
        }

        if (response == null) {
            response = resolveTouch(x, y, table.getFourthMainStack(), TouchMode.TOUCH);
        } else {
            return response;
        }

        return response;
    }

    /**
     * Same search order as onTouch, but each hit card is tried for an automatic drop on a main
     * stack.
     */
    public TouchResponse onTap(int x, int y) {
        for (ColumnCardStack baseCardStack : table.getColumnStackList()) {
            TouchResponse response = resolveTouch(x, y, baseCardStack, TouchMode.TAP);
            if (response != null) {
                return response;
            }
        }

        TouchResponse response = resolveTouch(x, y, table.getUncoveredDeck(), TouchMode.TAP);
        if (response == null) {
            response = resolveTouch(x, y, table.getFirstMainStack(), TouchMode.TAP);
        } else {
            return response;
        }

        if (response == null) {
            response = resolveTouch(x, y, table.getSecondMainStack(), TouchMode.TAP);
        } else {
            return response;
        }

        if (response == null) {
            response = resolveTouch(x, y, table.getThirdMainStack(), TouchMode.TAP);
        } else {
            return response;
        }

        if (response == null) {
            response = resolveTouch(x, y, table.getFourthMainStack(), TouchMode.TAP);
        } else {
            return response;
        }

        return response;
    }

    /**
     * Walks the stack's cards from first to last and reacts to the first card whose rect holds the
     * point and passes the face checks; a card that fails them is skipped and the walk goes on.
     */
    public TouchResponse resolveTouch(int x, int y, BaseCardStack baseCardStack, TouchMode mode) {
        for (final Card card : baseCardStack.getCardCollection()) {
            if (card.getRect().contains(x, y)) {
                switch (card.getFace()) {
                    case BACK:
                        // Only a face-down card with no card on top of it may flip; buried
                        // face-down cards are ignored. The flip counts as a move and is committed.
                        if (card.getNextCard() == null) {
                            SoundManager.getInstance().playSounds(SoundManager.getInstance().getSlideSoundIds());
                            card.flip();

                            baseCardStack.refreshSeed();
                            commitMove();
                            return new TouchResponse(card, TouchResponse.Action.FLIP);
                        }
                        break;

                    case FRONT:
                        // On the uncovered pile and main stacks only the top card responds.
                        if (baseCardStack instanceof UncoveredDeckCardStack || baseCardStack instanceof MainCardStack) {
                            if (card.getNextCard() != null) {
                                break;
                            }
                        } else {
                            // Column cards overlap, so a card is skipped when the card on top of
                            // it also contains the point, leaving the hit to the card that is
                            // actually visible there.
                            if (card.getNextCard() != null && card.getNextCard().getRect().contains(x, y)) {
                                break;
                            }
                        }

                        switch (mode) {
                            case TOUCH:
                                SoundManager.getInstance().playSounds(SoundManager.getInstance().getPlaceSoundIds());
                                return new TouchResponse(card, TouchResponse.Action.TOUCH);

                            case TAP:
                                // The source stack is looked up before any drop is tried.
                                BaseCardStack stackSource = findStackOf(card);
                                boolean isDropped = false;
                                // Only cards not yet on a main stack may auto-drop; main stacks
                                // are offered the card in order one to four and the first that
                                // accepts gets it.
                                if (!(table.getFirstMainStack().getCardCollection().contains(card) || table.getSecondMainStack().getCardCollection().contains(card)
                                        || table.getThirdMainStack().getCardCollection().contains(card) || table.getFourthMainStack().getCardCollection().contains(card))) {
                                    if (table.getFirstMainStack().onDropEvent(card, table)) {
                                        moveCard(card, stackSource, table.getFirstMainStack());
                                        isDropped = true;
                                    } else if (table.getSecondMainStack().onDropEvent(card, table)) {
                                        moveCard(card, stackSource, table.getSecondMainStack());
                                        isDropped = true;
                                    } else if (table.getThirdMainStack().onDropEvent(card, table)) {
                                        moveCard(card, stackSource, table.getThirdMainStack());
                                        isDropped = true;
                                    } else if (table.getFourthMainStack().onDropEvent(card, table)) {
                                        moveCard(card, stackSource, table.getFourthMainStack());
                                        isDropped = true;
                                    }
                                    // When no main stack accepts, the switch ends and the walk
                                    // continues, usually ending in null.
                                    if (isDropped) {
                                        return new TouchResponse(card, TouchResponse.Action.AUTO_DROP);
                                    }
                                } else {
                                    // A tapped card already on a main stack stops the search
                                    return null;
                                }
                        }
                        break;
                }
            }
        }
        return null;
    }

    /**
     * Searches columns, then the uncovered pile, then main stacks one to four; a card on no stack
     * throws.
     */
    public BaseCardStack findStackOf(Card card) {
        BaseCardStack stack = null;

        for (ColumnCardStack baseCardStack : table.getColumnStackList()) {
            if (baseCardStack.getCardCollection().contains(card)) {
                return baseCardStack;
            }
        }
        if (table.getUncoveredDeck().getCardCollection().contains(card)) {
            stack = table.getUncoveredDeck();
        } else if (table.getFirstMainStack().getCardCollection().contains(card)) {
            stack = table.getFirstMainStack();
        } else if (table.getSecondMainStack().getCardCollection().contains(card)) {
            stack = table.getSecondMainStack();
        } else if (table.getThirdMainStack().getCardCollection().contains(card)) {
            stack = table.getThirdMainStack();
        } else if (table.getFourthMainStack().getCardCollection().contains(card)) {
            stack = table.getFourthMainStack();
        } else {
            throw new RuntimeException("Card not found in any stacks");
        }

        return stack;
    }

    /**
     * Only detaches the card from its source, lays out the uncovered pile again and commits the
     * move.
     */
    private void moveCard(Card card, BaseCardStack stackSource, BaseCardStack stackDestination) {
        stackSource.detachCard(card);
        table.getUncoveredDeck().refreshCardsPosition();
        commitMove();
    }

    /**
     * Tries to place a released card on a stack it overlaps: main stacks first, then columns in
     * list order; returns whether any stack took it.
     */
    public boolean autoDrop(Card card) {
        boolean dropped = false;
        BaseCardStack stackSource = findStackOf(card);
        // hasCollision is checked first, so onDropEvent runs only for stacks the card overlaps.
        if (table.getFirstMainStack().hasCollision(card) && table.getFirstMainStack().onDropEvent(card, null)) {
            dropped = true;
            moveCard(card, stackSource, table.getFirstMainStack());
        } else if (table.getSecondMainStack().hasCollision(card) && table.getSecondMainStack().onDropEvent(card, null)) {
            dropped = true;
            moveCard(card, stackSource, table.getSecondMainStack());
        } else if (table.getThirdMainStack().hasCollision(card) && table.getThirdMainStack().onDropEvent(card, null)) {
            dropped = true;
            moveCard(card, stackSource, table.getThirdMainStack());
        } else if (table.getFourthMainStack().hasCollision(card) && table.getFourthMainStack().onDropEvent(card, null)) {
            dropped = true;
            moveCard(card, stackSource, table.getFourthMainStack());
        } else {
            for (ColumnCardStack baseCardStack : table.getColumnStackList()) {
                if (baseCardStack.hasCollision(card) && baseCardStack.onDropEvent(card, null)) {
                    dropped = true;
                    moveCard(card, stackSource, baseCardStack);
                    break;
                }
            }
        }

        return dropped;
    }

    /**
     * Turns the uncovered pile back into the stock, only when the stock is empty and the pile is
     * not; returns whether that happened.
     */
    public boolean recycleDeck() {
        boolean result = false;
        if (table.getDeck().getCardCollection().isEmpty() && !table.getUncoveredDeck().getCardCollection().isEmpty()) {
            final int size = table.getUncoveredDeck().getCardCollection().size();
            int count = 0;
            int i = 0;
            Card prev = null;
            for (final Card card : table.getUncoveredDeck().getCardCollection()) {
                // Spaces out shuffle sounds: every fourth card above 10 cards, every second card
                // up to 10, and every card under 3. For 12 cards, i = 0, 4, 8 give three sounds at
                // 50, 100 and 150 ms.
                if ((size > 10 && i % 4 == 0) || (size <= 10 && i % 2 == 0) || size < 3) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoundManager.getInstance().playSounds(SoundManager.getInstance().getShuffleSoundIds());
                        }
                    }, 50 + (50 * count));
                    count++;
                }

                card.setCurrentAnimation(null);
                // Each card goes in front of the previous ones, so the order reverses: the first
                // uncovered card ends up last, on top, and is drawn first again.
                table.getDeck().getCardCollection().addFirst(card);
                card.setX(table.getDeck().getDefaultRect().left);
                card.setY(table.getDeck().getDefaultRect().top);
                card.setFace(Card.Face.BACK);
                // The previous card now lies just after this one in the stock, so the links match
                // the list order, and the top card keeps a null nextCard.
                card.setNextCard(prev);
                i++;
                prev = card;
            }
            // Cleared after the loop, since clearing while iterating the same list would break the
            // iteration.
            table.getUncoveredDeck().getCardCollection().clear();
            result = true;
            commitMove();
        }

        return result;
    }

    @Override
    public void update(CustomObservable observable, Object data) {
        // data is expected to be a GameEvent; anything else fails the cast.
        GameEvent event = (GameEvent) data;
        switch (event) {
            case REMOVED_CARD_TO_MAIN_STACK:
                // A card leaving a main stack costs 15 points, while reaching a column earns 5 and
                // reaching a main stack 10; a main stack to column move that reports both events
                // nets -10.
                table.addScore(-15);
                break;

            case ADDED_CARD_TO_COLUMN_STACK:
                table.addScore(5);
                break;

            case ADDED_CARD_TO_MAIN_STACK:
                table.addScore(10);
                break;

            default:
                break;
        }
        updateScore();
        updateMoves();
    }

    /**
     * Update moves to current state
     */
    public void updateMoves() {

        movesView.setText(String.format("%s %s", activity.getResources().getString(R.string.moves), String.valueOf(table.getMoves())));
    }

    /**
     * Update score to current state
     */
    public void updateScore() {
        scoreView.setText(String.format("%s %s", activity.getResources().getString(R.string.score), String.valueOf(table.getScore())));
    }

    /**
     * Store current state
     */
    public void commitMove() {
        // The move count rises even when the comparison below finds nothing changed.
        table.incrementMoves();
        updateMoves();
        // currentState reads the live table without cloning; it is only compared against, never
        // stored.
        GameState currentState = new GameState(table);
        if (snapshot != null) {
            // Parts equal to the current state are cleared, so each history entry keeps only the
            // stacks this move changed.
            if (snapshot.getDeck() != null && snapshot.getDeck().equals(currentState.getDeck())) {
                snapshot.setDeck(null);
            }
            if (snapshot.getUncoveredDeck() != null && snapshot.getUncoveredDeck().equals(currentState.getUncoveredDeck())) {
                snapshot.setUncoveredDeck(null);
            }
            if (snapshot.getFirstMainStack() != null && snapshot.getFirstMainStack().equals(currentState.getFirstMainStack())) {
                snapshot.setFirstMainStack(null);
            }
            if (snapshot.getSecondMainStack() != null && snapshot.getSecondMainStack().equals(currentState.getSecondMainStack())) {
                snapshot.setSecondMainStack(null);
            }
            if (snapshot.getThirdMainStack() != null && snapshot.getThirdMainStack().equals(currentState.getThirdMainStack())) {
                snapshot.setThirdMainStack(null);
            }
            if (snapshot.getFourthMainStack() != null && snapshot.getFourthMainStack().equals(currentState.getFourthMainStack())) {
                snapshot.setFourthMainStack(null);
            }

            List<ColumnCardStack> columnStackList = new ArrayList<>();
            // Columns are matched by index, so the current table must have at least as many
            // columns as the snapshot; unchanged ones become an EmptyColumnCardStack flagged null.
            for (int i = 0; i < snapshot.getColumnStakList().size(); i++) {
                ColumnCardStack columnCardStack = snapshot.getColumnStakList().get(i);
                if (columnCardStack.equals(currentState.getColumnStakList().get(i))) {
                    columnCardStack = new EmptyColumnCardStack();
                    columnCardStack.setIsNull(true);
                }
                columnStackList.add(columnCardStack);
            }
            snapshot.setColumnStakList(columnStackList);
            history.add(snapshot);
        }
        // A new deep copy becomes the baseline for the next move.
        snapshot = new GameState(table).deepClone();
    }

    /**
     * Undo last move
     */
    public void undo() {
        // Does nothing when there is no history; otherwise the newest partial state is handed to
        // restoreState and a fresh snapshot is taken.
        if (!history.isEmpty()) {
            GameState state = history.removeLast();
            if (state != null) {
                table.restoreState(state);
                snapshot = new GameState(table).deepClone();
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public LinkedList<GameState> getHistory() {
        return history;
    }

    public void setHistory(LinkedList<GameState> history) {
        // Copies the entries into the existing list; a null argument just empties the history.
        this.history.clear();

        if (history != null) {
            for (GameState state : history) {
                this.history.add(state);
            }
        }
    }

    public GameState getInitialState() {
        return initialState;
    }

    public void setInitialState(GameState initialState) {
        this.initialState = initialState;
    }
}
