package com.selrito.solitaire.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.selrito.solitaire.R;
import com.selrito.solitaire.application.XApplication;
import com.selrito.solitaire.controller.ImageCache;
import com.selrito.solitaire.model.CardBacks;
import com.selrito.solitaire.model.FontManager;
import com.selrito.solitaire.entity.BaseCardStack;
import com.selrito.solitaire.entity.BitmapDrawer;
import com.selrito.solitaire.entity.Card;
import com.selrito.solitaire.entity.ColumnCardStack;
import com.selrito.solitaire.entity.DeckCardStack;
import com.selrito.solitaire.entity.MainCardStack;
import com.selrito.solitaire.entity.Table;
import com.selrito.solitaire.entity.TypefaceProvider;
import com.selrito.solitaire.entity.UncoveredDeckCardStack;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;

public class TableView extends View {

  // Bitmap
  private Paint bitmapPaint;

  // Text paint
  private Paint whiteTextPaint;
  private Paint blackTextPaint;
  private Paint redTextPaint;
  private Paint blackSmallTextPaint;
  private Paint redSmallTextPaint;

  // Image drawers
  private BitmapDrawer clubsImage; // Trefl
  private BitmapDrawer spadesImage; // Pik
  private BitmapDrawer diamondsImage; // Kara
  private BitmapDrawer heartsImage; // Kier
  private BitmapDrawer backCardImage;
  private BitmapDrawer stackPlaceholderImage;
  private BitmapDrawer columnPlaceholderImage;

  // Meta-data
  private Table table;
  private Queue<Card> cardQueue;
  private Card referenceCard;
  // State machine controls
  private Table.GamePlayState gamePlayState;

  // Text bounds used for computing text position
  private final Rect textBounds = new Rect();
  // Posts delayed card animations
  private Handler handler = new Handler();

  // Helper objects
  private LayoutCalculator layout;
  private ImageCache imageFactory;

  public TableView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Only this constructor creates the layout calculator and the image cache, and onSizeChanged
   * needs both.
   */
  public TableView(Context context, Table table, Table.GamePlayState gamePlayState) {
    this(context, null);
    setTableAndState(table, gamePlayState);

    layout = new LayoutCalculator(getContext());
    imageFactory = ImageCache.getInstance(context);
  }

  public TableView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void setTableAndState(Table tableToSet, Table.GamePlayState stateToSet) {
    table = tableToSet;
    gamePlayState = stateToSet;
  }

  public void setTable(Table table) {
    this.table = table;
  }

  public void setInitialGamePlayState(Table.GamePlayState initialGamePlayState) {
    gamePlayState = initialGamePlayState;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Every size change, including the first measure, runs a full relayout and reloads the
    // bitmaps.
    updateLayout();
  }

  /**
   * The order matters. The layout sets card sizes first. The paints must exist before
   * updateTextStyles writes into them. Images need referenceCard, which is set while the queue is
   * rebuilt.
   */
  public void updateLayout() {
    // Layout of cards and stacks
    layout.applyLayout();

    // Color setup
    initPaints();
    // Card queue and text styles
    resetCardQueue();
    // Bitmap setup
    loadCardImages();
  }

  /**
   * Initialize bitmap and text paints
   */
  public void initPaints() {
    bitmapPaint = new Paint();
    bitmapPaint.setFilterBitmap(true);
    bitmapPaint.setDither(true);
    bitmapPaint.setAntiAlias(true);
    bitmapPaint.setSubpixelText(true);

    // White text paint
    whiteTextPaint = new Paint();
    whiteTextPaint.setColor(Color.WHITE);
    whiteTextPaint.setAntiAlias(true);
    whiteTextPaint.setSubpixelText(true);
    whiteTextPaint.setTextAlign(Paint.Align.CENTER);

    blackTextPaint = new Paint();
    blackTextPaint.setColor(Color.BLACK);
    blackTextPaint.setAntiAlias(true);
    blackTextPaint.setSubpixelText(true);
    blackTextPaint.setTextAlign(Paint.Align.CENTER);

    redTextPaint = new Paint();
    redTextPaint.setColor(Color.RED);
    redTextPaint.setAntiAlias(true);
    redTextPaint.setSubpixelText(true);
    redTextPaint.setTextAlign(Paint.Align.CENTER);

    blackSmallTextPaint = new Paint();
    blackSmallTextPaint.setColor(Color.BLACK);
    blackSmallTextPaint.setSubpixelText(true);
    blackSmallTextPaint.setAntiAlias(true);
    blackSmallTextPaint.setTextAlign(Paint.Align.CENTER);

    redSmallTextPaint = new Paint();
    redSmallTextPaint.setColor(Color.RED);
    redSmallTextPaint.setSubpixelText(true);
    redSmallTextPaint.setAntiAlias(true);
    redSmallTextPaint.setTextAlign(Paint.Align.CENTER);
  }

  /**
   * Animate all cards whose graphical position differs from their logical position.
   *
   * @param duration Animation duration in milliseconds.
   */
  public void animateOutOfPlaceCards(long duration) {

    if (cardQueue == null || cardQueue.isEmpty())
      return;

    // Stores temporary cards queue
    List<Card> cardsToAnimate = new ArrayList<>();

    // The cast holds because cardQueue is only ever assigned the LinkedList built by
    // collectAllCards. Removing through the iterator is what lets cards leave the queue during the
    // loop without a ConcurrentModificationException.
    ListIterator<Card> iterator = ((List<Card>) cardQueue).listIterator();
    while (iterator.hasNext()) {
      Card card = iterator.next();
      // Cards not drawn at their logical position are taken out of the queue
      if (card.getX() != card.getLeft() || card.getY() != card.getTop()) {
        // Remove and add to temporary queue
        iterator.remove();
        cardsToAnimate.add(card);
      }
    }

    scheduleCardAnimations(cardsToAnimate, duration);
  }

  /**
   * Moves the given cards to the end of the card queue in order and schedules their animations
   * with an index dependent start delay.
   */
  private void scheduleCardAnimations(List<Card> cardsToAnimate, long duration) {
    int i = 0;
    for (Card c : cardsToAnimate) {
      // Re-schedule
      cardQueue.remove(c);
      cardQueue.add(c);

      // Animate cards with an index dependent start delay
      handler.postDelayed(new CardMoveTask(c, duration, 0), Math.round((i / 3.0f) * 50));

      i++;
    }
  }

  /**
   * Runs on the looper of the thread that created the view, because the Handler is built in a
   * field initializer.
   */
  private class CardMoveTask implements Runnable {

    private final Card card;
    private final long duration;
    private final long startDelay;

    CardMoveTask(Card card, long duration, long startDelay) {
      this.card = card;
      this.duration = duration;
      this.startDelay = startDelay;
    }

    @Override
    public void run() {
      animateCard(card, duration, startDelay);
    }
  }

  void animateCard(final Card card, long duration, long startDelay) {
    // Coordinates for the target's origin
    int newLeft = card.getX();
    int newTop = card.getY();
    int newRight = card.getX() + card.getWidth();
    int newBottom = card.getY() + card.getHeight();

    // Skip if the card is already animated towards this target
    if (card.isAnimRectEquals(newLeft, newTop, newRight, newBottom))
      return;

    // ObjectAnimator finds the properties by name through reflection. Card must keep int setters
    // for left, top, right and bottom, or the animation fails at runtime.
    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
        card,
        PropertyValuesHolder.ofInt("left", newLeft),
        PropertyValuesHolder.ofInt("top", newTop),
        PropertyValuesHolder.ofInt("right", newRight),
        PropertyValuesHolder.ofInt("bottom", newBottom));
    animator.setStartDelay(startDelay);
    animator.setDuration(duration);
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        card.setCurrentAnimation(null);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // Every frame of every card animation redraws the whole view.
        invalidate();
      }
    });
    animator.start();

    // Updated animated rectangle
    card.setAnimRect(newLeft, newTop, newRight, newBottom);
    // Set the animator that is running on that card
    card.setCurrentAnimation(animator);
  }

  /**
   * Rebuild the card queue, update the text styles and animate cards that are out of place.
   */
  public void resetCardQueue() {
    // First collect all cards
    cardQueue = collectAllCards();
    // Then update the text style
    updateTextStyles();
    // Then animate out of place cards
    animateOutOfPlaceCards(400);
  }

  /**
   * Re-applies the layout and rebuilds the card queue, keeping each card's current graphical
   * position so that the cards animate to their new places.
   */
  public void refreshCardQueue() {
    // Re-calculate card positions and dimensions
    layout.applyLayout();
    // Rebuild the card queue with correct position values
    LinkedList<Card> updatedCardQueue = collectAllCards();

    // Each card in the old queue must still be on the table, and cards are matched by indexOf,
    // which uses equals. If any card is missing, the refresh stops with an exception.
    for (Card existingCard : cardQueue) {
      int newIndex = updatedCardQueue.indexOf(existingCard);

      if (newIndex == -1)
        throw new RuntimeException("Card not found during refreshing card queue");

      // Carry over the current graphical position
      updatedCardQueue.get(newIndex)
                      .updateGraphicalPosition(existingCard.getX(),
                                               existingCard.getY());
    }

    // Assign the new queue
    cardQueue = updatedCardQueue;

    updateTextStyles();
    animateOutOfPlaceCards(250);
  }

  public void updateTextStyles() {
    if (referenceCard != null) {
      FontManager.FontType fontType = FontManager.FontType.fromTypeId(
          PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("pref_font",
                                                               FontManager.FontType.SKETCHFLOW.getTypeId()));
      // Obtain the font typeface
      TypefaceProvider typefaceProvider = FontManager.getInstance()
                                                     .getFont(XApplication.getAppContext(),
                                                              fontType.getFontPath());
      // Set typeface to all paints
      whiteTextPaint.setTypeface(typefaceProvider.getTypeface());
      blackTextPaint.setTypeface(typefaceProvider.getTypeface());
      redTextPaint.setTypeface(typefaceProvider.getTypeface());
      blackSmallTextPaint.setTypeface(typefaceProvider.getTypeface());
      redSmallTextPaint.setTypeface(typefaceProvider.getTypeface());
      // Update text size
      whiteTextPaint.setTextSize(referenceCard.getWidth());
      redTextPaint.setTextSize(referenceCard.getWidth() / 2.5f);
      blackTextPaint.setTextSize(referenceCard.getWidth() / 2.5f);
      redSmallTextPaint.setTextSize(referenceCard.getWidth() / 3.5f);
      blackSmallTextPaint.setTextSize(referenceCard.getWidth() / 3.5f);
    }
  }

  public void moveCardsToTop(List<Card> cardsToMove) {
    // Move each card to the end of the queue so it is drawn last
    for (Card card : cardsToMove) {
      cardQueue.remove(card);
      cardQueue.add(card);
    }
  }

  /**
   * The order in which cards are added is the drawing order: main stacks, then columns, then the
   * uncovered deck, and the deck is drawn last.
   */
  private LinkedList<Card> collectAllCards() {
    LinkedList<Card> queue = new LinkedList<>();

    // Main stack cards
    addStackCards(table.getFirstMainStack(), queue);
    addStackCards(table.getSecondMainStack(), queue);
    addStackCards(table.getThirdMainStack(), queue);
    addStackCards(table.getFourthMainStack(), queue);

    // Column stack cards
    for (ColumnCardStack stack : table.getColumnStackList()) {
      for (Card card : stack.getCardCollection()) {
        queue.add(card);
      }
    }

    // Uncovered deck cards
    for (Card card : table.getUncoveredDeck().getCardCollection()) {
      queue.add(card);
    }
    // Deck cards
    for (Card card : table.getDeck().getCardCollection()) {
      queue.add(card);
    }

    // The first card serves as reference for the card dimensions
    referenceCard = queue.peek();

    return queue;
  }

  private void addStackCards(MainCardStack mainStack, LinkedList<Card> queue) {
    for (Card card : mainStack.getCardCollection()) {
      queue.add(card);
    }
  }

  /**
   * Loads the card bitmap and other paint images.
   */
  public void loadCardImages() {
    if (referenceCard != null) {
      // Bitmaps cached at the old card size are dropped, because every size below comes from the
      // current reference card.
      imageFactory.clearCache();

      loadBackCardImage();
      // For a card width of 100, this gives 20 px for the corner icon and 80 px for the centre
      // icon.
      int smallerIconWidth = (int) (referenceCard.getWidth() * 0.2);
      int biggerIconWidth = (int) (referenceCard.getWidth() * 0.8f);

      // CLUBS card image
      Drawable clubsTemplateIcon = imageFactory.loadDrawable(R.drawable.clubs_card, "template");
      Bitmap clubsSmallIcon = imageFactory.getCachedBitmap("small", R.drawable.clubs, smallerIconWidth, smallerIconWidth);
      Bitmap clubsBigIcon = imageFactory.getBitmap(R.drawable.clubs, biggerIconWidth, biggerIconWidth);

      clubsImage = createCardImage(referenceCard, "clubsCard", clubsTemplateIcon, clubsSmallIcon, clubsBigIcon);

      // SPADES card image
      Drawable spadesTemplateIcon = imageFactory.loadDrawable(R.drawable.spades_card, "template");
      Bitmap spadesSmallIcon = imageFactory.getCachedBitmap("small", R.drawable.spades, smallerIconWidth, smallerIconWidth);
      Bitmap spadesBigIcon = imageFactory.getBitmap(R.drawable.spades, biggerIconWidth, biggerIconWidth);

      spadesImage = createCardImage(referenceCard, "spadesCard", spadesTemplateIcon, spadesSmallIcon, spadesBigIcon);

      // DIAMONDS card image
      Drawable diamondTemplateIcon = imageFactory.loadDrawable(R.drawable.diamond_card, "template");
      Bitmap diamondSmallIcon = imageFactory.getCachedBitmap("small", R.drawable.diamonds, smallerIconWidth, smallerIconWidth);
      Bitmap diamondBigIcon = imageFactory.getBitmap(R.drawable.diamonds, biggerIconWidth, biggerIconWidth);

      diamondsImage = createCardImage(referenceCard, "diamondsCard", diamondTemplateIcon, diamondSmallIcon, diamondBigIcon);

      // HEARTS card image
      Drawable heartsTemplateIcon = imageFactory.loadDrawable(R.drawable.hearts_card, "template");
      Bitmap heartsSmallIcon = imageFactory.getCachedBitmap("small", R.drawable.hearts, smallerIconWidth, smallerIconWidth);
      Bitmap heartsBigIcon = imageFactory.getBitmap(R.drawable.hearts, biggerIconWidth, biggerIconWidth);

      heartsImage = createCardImage(referenceCard, "heartsCard", heartsTemplateIcon, heartsSmallIcon, heartsBigIcon);

      // Main stack placeholder image
      BaseCardStack mainStack = table.getFirstMainStack();
      stackPlaceholderImage = new BitmapDrawer("stackPlaceholder", mainStack.getDefaultRect().width(), mainStack.getDefaultRect().height());
      Drawable mainStackDrawable = imageFactory.loadDrawable(R.drawable.main_stack, "stack");
      stackPlaceholderImage.drawToFill(mainStackDrawable);

      // Column stack placeholder image
      if (table.getColumnStackList().isEmpty()) {
        // A single placeholder bitmap is sized from the first column and then drawn for every
        // column.
        throw new RuntimeException("ColumnStackList is empty");
      }
      BaseCardStack columnStack = table.getColumnStackList().get(0);
      columnPlaceholderImage = new BitmapDrawer("stackPlaceholder", columnStack.getDefaultRect().width(), columnStack.getDefaultRect().height());
      Drawable columnStackDrawable = imageFactory.loadDrawable(R.drawable.column_stack_placeholder, "columnStackPlaceholder");
      columnPlaceholderImage.drawToFill(columnStackDrawable);

    }
  }

  private void loadBackCardImage() {
    if (referenceCard != null) {
      CardBacks.CardBackStyle cardBackStyle = CardBacks.CardBackStyle.fromIndex(PreferenceManager.getDefaultSharedPreferences(getContext())
                                                                                         .getInt("pref_back_card",
                                                                                                 CardBacks.CardBackStyle.DEFAULT.getIndex()));
      backCardImage = new BitmapDrawer("back_card", referenceCard.getWidth(), referenceCard.getHeight());
      Drawable cardBackDrawable = imageFactory.loadDrawable(cardBackStyle.getDrawableResId(),
                                                               "back_card" + String.valueOf(cardBackStyle.getDrawableResId()));
      backCardImage.drawToFill(cardBackDrawable);
    }
  }

  private BitmapDrawer createCardImage(Card referenceCard, String name, Drawable templateDrawable, Bitmap bitmapSmall, Bitmap bitmapBig) {
    // Draw to bitmap
    int cardWidth = referenceCard.getWidth();
    int cardHeight = referenceCard.getHeight();

    // This equals 0.8 of the card width, the size the big icon was loaded at in loadCardImages.
    int biggerIconWidth = (int) (referenceCard.getWidth() - referenceCard.getWidth() * 0.2);
    float paddingTopAndBottomRatio = 0.1f;

    Rect cardRect = new Rect(0, 0, cardWidth, cardHeight);
    float paddingTopAndBottom = referenceCard.getWidth() * paddingTopAndBottomRatio;

    BitmapDrawer bitmapDrawer = new BitmapDrawer(name, cardRect.width(), cardRect.height());
    bitmapDrawer.drawWithBounds(templateDrawable, cardRect);
    bitmapDrawer.drawBitmap(bitmapSmall, cardRect.left + 0.08f * cardRect.width(), cardRect.top + paddingTopAndBottom, bitmapPaint);
    // The big icon is centred horizontally and sits one padding above the bottom. For a 100 x 140
    // card it is drawn at (10, 50), and the small icon at (8, 10).
    bitmapDrawer.drawBitmap(bitmapBig, cardRect.left + (cardRect.right - biggerIconWidth - cardRect.left) / 2, cardRect.bottom - biggerIconWidth - paddingTopAndBottom, bitmapPaint);
    return bitmapDrawer;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Draw all main stacks
    drawMainStack(table.getFirstMainStack(), canvas);
    drawMainStack(table.getSecondMainStack(), canvas);
    drawMainStack(table.getThirdMainStack(), canvas);
    drawMainStack(table.getFourthMainStack(), canvas);

    // Draw column stacks
    for (BaseCardStack stack : table.getColumnStackList()) {
      drawColumnPlaceholder(stack, canvas);
    }

    // Draw deck refresh icon
    if (table.getDeck().getCardCollection().isEmpty() && !table.getUncoveredDeck().getCardCollection().isEmpty()) {
      int left = table.getDeck().getRect().left;
      int top = table.getDeck().getRect().top;
      canvas.drawBitmap(imageFactory.getBitmap(R.drawable.ic_refresh, table.getDeck()
                                                                                         .getWidth(),
                                                  table.getDeck().getHeight()), left, top, bitmapPaint);
    }

    if (!cardQueue.isEmpty()) {
      for (Card card : cardQueue) {
        // Front-facing cards
        if (Card.Face.FRONT == card.getFace()) {
          // Skip cards fully covered by the next card
          if (card.getNextCard() != null && card.getRect().equals(card.getNextCard().getRect())) {
            continue;
          }
          // Choose the relevant bitmap based on card's seed type
          BitmapDrawer referencedDrawer;
          switch (card.getSeed()) {

            case CLUBS:
              referencedDrawer = clubsImage;
              break;
            case SPADES:
              referencedDrawer = spadesImage;
              break;
            case DIAMONDS:
              referencedDrawer = diamondsImage;
              break;
            case HEARTS:
              referencedDrawer = heartsImage;
              break;
            default:
              throw new RuntimeException("Card seed not recognized during drawing");
          }

          // Draw the card bitmap first
          canvas.drawBitmap(referencedDrawer.getBitmap(), card.getRect().left, card.getRect().top, bitmapPaint);
          // Measure the value text
          this.redTextPaint.getTextBounds(card.getValueString(), 0, card.getValueString().length(), textBounds);

          if (card.getSeed().getColor() == Color.RED) {
            // Draw card text
            canvas.drawText(String.valueOf(card.getValueString()),
                            card.getCenterX(),
                            card.getRect().top + Math.abs(textBounds.exactCenterY()) + (card.getHeight() * 0.18f),
                            redTextPaint);
            // The small corner label is drawn only when the next card sits at the same height and
            // logical Y but is shifted sideways. Then the left part of this card stays visible.
            if (card.getNextCard() != null && card.getNextCard().getTop() == card.getTop() && card.getNextCard().getY() == card.getY() && card.getNextCard().getX() != card.getX()) {
              canvas.drawText(card.getValueString(),
                              card.getLeft() + (card.getWidth() * 0.17f),
                              card.getTop() + (card.getWidth() * 0.18f) + Math.abs(textBounds.exactCenterY()) + (card.getHeight() * 0.18f),
                              redSmallTextPaint);
            }
          } else {
            // Put the black text
            canvas.drawText(String.valueOf(card.getValueString()),
                            card.getCenterX(),
                            card.getRect().top + Math.abs(textBounds.exactCenterY()) + (card.getHeight() * 0.18f),
                            blackTextPaint);

            if (card.getNextCard() != null && card.getNextCard().getTop() == card.getTop() && card.getNextCard().getY() == card.getY() && card.getNextCard().getX() != card.getX()) {
              canvas.drawText(card.getValueString(),
                              card.getLeft() + (card.getWidth() * 0.17f),
                              card.getTop() + (card.getWidth() * 0.18f) + Math.abs(textBounds.exactCenterY()) + (card.getHeight() * 0.18f),
                              blackSmallTextPaint);
            }
          }
        } else {

          if (card.getNextCard() != null && card.getRect().equals(card.getNextCard().getRect())) {
            continue;
          }

          // The back bitmap is stretched into each card's rectangle, unlike the fronts, which are
          // drawn at bitmap size.
          canvas.drawBitmap(backCardImage.getBitmap(), null, card.getRect(), bitmapPaint);
        }
      }
    }
  }

  private void drawStackPlaceholder(BaseCardStack stack, Canvas canvas) {
    // The placeholder is hidden only while the bottom card rests exactly on the stack's default
    // rectangle. It stays visible when the stack is empty or while that card is away from its
    // place.
    if (stack.getCardCollection().isEmpty() || !stack.getDefaultRect().equals(stack.getCardCollection().getFirst().getRect())) {

      canvas.drawBitmap(stackPlaceholderImage.getBitmap(), null, stack.getDefaultRect(), bitmapPaint);
    }
  }

  private void drawColumnPlaceholder(BaseCardStack stack, Canvas canvas) {
    if (stack.getCardCollection().isEmpty() || !stack.getDefaultRect().equals(stack.getCardCollection().getFirst().getRect())) {

      canvas.drawBitmap(columnPlaceholderImage.getBitmap(), null, stack.getDefaultRect(), bitmapPaint);
    }
  }

  private void drawMainStack(MainCardStack mainStack, Canvas canvas) {
    if (mainStack.getCardCollection().isEmpty() || !mainStack.getDefaultRect().equals(mainStack.getCardCollection().getFirst().getRect())) {
      // Draw main stack placeholder
      drawStackPlaceholder(mainStack, canvas);
      // The letter is shown on any main stack that is empty or whose bottom card is out of place.
      String initial = "A";
      this.whiteTextPaint.getTextBounds(initial, 0, initial.length(), textBounds);
      canvas.drawText(initial, mainStack.getCenterX(), mainStack.getCenterY() + Math.abs(textBounds.exactCenterY()), whiteTextPaint);
    }
  }

  /**
   * Will internally re-arrange the card queue by putting the card that has been passed to the top
   * of the queue (will be drawn as last)
   *
   * @param card The card that needs to be moved to the top of the card queue.
   */
  public void moveCardToTop(Card card) {
    // Re-arrange the card queue
    cardQueue.remove(card);
    cardQueue.add(card);
  }

  /**
   * Layout calculator helper class
   */
  private class LayoutCalculator {

    final Context context;
    int cardWidth;
    int cardHeight;

    LayoutCalculator(Context context) {
      this.context = context;
    }

    /**
     * Applies card and game layout specific dimensions to table cards, main and column stacks
     * based on the current view size and orientation.
     */
    void applyLayout() {
      if (Configuration.ORIENTATION_LANDSCAPE == context.getResources()
          .getConfiguration().orientation) {
        layoutLandscape();
      } else {
        layoutPortrait();
      }

      // This runs after the layout, so the INIT check in layoutColumnStack sees the state from
      // before this call.
      gamePlayState = table.getGamePlayState();
    }

    /**
     * Layout items in portrait mode
     */
    void layoutPortrait() {
      // Table size
      int tableWidth = TableView.this.getWidth();
      int tableHeight = TableView.this.getHeight();
      // Obtain stack top margin
      int stackTopMargin = (int) context.getResources()
          .getDimension(R.dimen.main_stack_top_margin);
      // Obtain stack left margin
      int stackLeftMargin = (int) context.getResources()
          .getDimension(R.dimen.main_stack_left_margin);
      // Obtain stack right margin
      int stackRightMargin = (int) context.getResources()
          .getDimension(R.dimen.main_stack_right_margin);
      // Set table bounds
      table.setRect(new Rect(0, 0, tableWidth, tableHeight));

      float baseCardWidth = context.getResources().getDimension(R.dimen.card_width);
      // The height-to-width proportion of a card, taken from the two dimensions. For example, 140
      // / 100 gives 1.4.
      float cardHeightRatio = context.getResources().getDimension(R.dimen.card_height) / baseCardWidth;
      this.cardWidth = computeCardWidth(tableWidth, tableHeight, cardHeightRatio);
      this.cardHeight = Math.round(cardWidth * cardHeightRatio);

      /* ^ Substantial properties are above, rect settings below */

      // Layout main stacks
      int mainStackLeft;
      int mainStackRight;

      int mainStackHorizontalGap = stackLeftMargin + stackRightMargin;

      // First main stack
      mainStackLeft = (stackLeftMargin);
      mainStackRight = mainStackLeft + cardWidth;
      setMainStackRect(table.getFirstMainStack(),
                       mainStackLeft,
                       mainStackRight,
                       stackTopMargin,
                       stackTopMargin
                       + cardHeight);

      // Second main stack (skip one card width)
      mainStackLeft += cardWidth + mainStackHorizontalGap;
      mainStackRight += cardWidth + mainStackHorizontalGap;
      setMainStackRect(table.getSecondMainStack(),
                       mainStackLeft,
                       mainStackRight,
                       stackTopMargin,
                       stackTopMargin
                       + cardHeight);

      // Third main stack (skip one card width)
      mainStackLeft += cardWidth + mainStackHorizontalGap;
      mainStackRight += cardWidth + mainStackHorizontalGap;
      setMainStackRect(table.getThirdMainStack(),
                       mainStackLeft,
                       mainStackRight,
                       stackTopMargin,
                       stackTopMargin
                       + cardHeight);

      // Fourth main stack (skip one card width)
      mainStackLeft += cardWidth + mainStackHorizontalGap;
      mainStackRight += cardWidth + mainStackHorizontalGap;
      setMainStackRect(table.getFourthMainStack(),
                       mainStackLeft,
                       mainStackRight,
                       stackTopMargin,
                       stackTopMargin
                       + cardHeight);

      // Layout deck
      layoutDeck(0, 0);

      // Layout columns, centered horizontally
      int cardLeftMargin = (int) context.getResources().getDimension(R.dimen.card_left_margin);
      int cardRightMargin = (int) context.getResources()
          .getDimension(R.dimen.card_right_margin);
      int columnBlockWidth = 7 * (cardLeftMargin + cardRightMargin + cardWidth);
      // This centres the seven columns. With a table width of 1080, margins of 4 and a card width
      // of 140, the block is 1036 wide and starts at 22.
      int columnStackLeft = Math.round((table.getWidth() - columnBlockWidth) / 2.0f);

      for (int i = 0; i < table.getColumnStackList().size(); i++) {
        layoutColumnStack(table.getColumnStackList().get(i),
                          i,
                          columnStackLeft,
                          stackTopMargin + cardHeight,
                          cardWidth,
                          cardHeight);
      }
    }

    /**
     * Layout items in landscape mode.
     */
    void layoutLandscape() {
      // Table size
      int tableWidth = TableView.this.getWidth();
      int tableHeight = TableView.this.getHeight();
      // Obtain stack top margin
      int stackTopMargin = (int) context.getResources()
          .getDimension(R.dimen.main_stack_top_margin);
      // Obtain stack left margin
      int stackLeftMargin = (int) context.getResources()
          .getDimension(R.dimen.main_stack_left_margin);
      // Obtain stack right margin
      int stackRightMargin = (int) context.getResources()
          .getDimension(R.dimen.main_stack_right_margin);
      // Set table bounds
      table.setRect(new Rect(0, 0, tableWidth, tableHeight));

      float baseCardWidth = context.getResources().getDimension(R.dimen.card_width);
      float cardHeightRatio = context.getResources().getDimension(R.dimen.card_height) / baseCardWidth;
      this.cardWidth = computeCardWidth(tableWidth, tableHeight, cardHeightRatio);
      this.cardHeight = Math.round(cardWidth * cardHeightRatio);

      /* ^ Substantial properties are above, rect settings below */

      // Layout main stacks
      int mainStackLeft;
      int mainStackRight;
      int mainStackTop;
      int mainStackBottom;

      // First stack
      mainStackLeft = stackLeftMargin + stackRightMargin;
      mainStackRight = mainStackLeft + cardWidth;
      mainStackTop = stackTopMargin;
      mainStackBottom = stackTopMargin + cardHeight;

      setMainStackRect(table.getFirstMainStack(), mainStackLeft, mainStackRight, mainStackTop, mainStackBottom);

      // Second stack
      int betweenStackTopMargin = (int) context.getResources()
          .getDimension(R.dimen.between_main_stack_top_margin);
      mainStackTop = mainStackTop + cardHeight + betweenStackTopMargin;
      mainStackBottom = mainStackBottom + cardHeight + betweenStackTopMargin;

      setMainStackRect(table.getSecondMainStack(), mainStackLeft, mainStackRight, mainStackTop, mainStackBottom);

      // Third stack
      mainStackTop = mainStackTop + cardHeight + betweenStackTopMargin;
      mainStackBottom = mainStackBottom + cardHeight + betweenStackTopMargin;

      setMainStackRect(table.getThirdMainStack(), mainStackLeft, mainStackRight, mainStackTop, mainStackBottom);

      // Fourth stack
      mainStackTop = mainStackTop + cardHeight + betweenStackTopMargin;
      mainStackBottom = mainStackBottom + cardHeight + betweenStackTopMargin;

      setMainStackRect(table.getFourthMainStack(), mainStackLeft, mainStackRight, mainStackTop, mainStackBottom);

      // Layout deck
      layoutDeck(0, 0);

      // Left edge of the uncovered deck
      int uncoveredDeckLeft = table.getUncoveredDeck().getRect().left;

      // Layout columns between the main stacks and the deck
      int cardLeftMargin = (int) context.getResources().getDimension(R.dimen.card_left_margin);
      int cardRightMargin = (int) context.getResources().getDimension(R.dimen.card_right_margin);
      int columnBlockLeft = table.getFirstMainStack().getRect().right;
      int tableRectWidth = table.getWidth();
      int columnBlockWidth = 7 * (cardLeftMargin + cardRightMargin + cardWidth);
      // Column stack left margin
      int columnStackLeft = mainStackRight + Math.round((tableRectWidth - ((tableRectWidth - uncoveredDeckLeft) + columnBlockWidth + columnBlockLeft)) / 2);

      for (int i = 0; i < table.getColumnStackList().size(); i++) {
        layoutColumnStack(table.getColumnStackList().get(i), i, columnStackLeft, 0, cardWidth, cardHeight);
      }
    }

    private void setMainStackRect(MainCardStack mainStack, int left, int right, int top, int bottom) {
      // Separate Rect instances keep the current and default rectangles from sharing one object.
      // Every card is set to the stack rectangle, so the cards lie exactly on top of each other.
      mainStack.updateRect(new Rect(left, top, right, bottom));
      mainStack.updateDefaultRect(new Rect(left, top, right, bottom));
      for (Card card : mainStack.getCardCollection()) {
        card.setRect(mainStack.getRect());
      }
    }

    /**
     * Set deck and uncovered deck rects as well as the rects of all their cards. The deck is
     * placed at the top-right corner of the table with the uncovered deck to its left.
     *
     * @return the deck
     */
    protected DeckCardStack layoutDeck(int xOffset, int yOffset) {
      DeckCardStack deck = table.getDeck();
      UncoveredDeckCardStack uncoveredDeck = table.getUncoveredDeck();

      deck.updateRect(deckRect(xOffset, yOffset));
      deck.updateDefaultRect(deckRect(xOffset, yOffset));
      uncoveredDeck.updateRect(uncoveredDeckRect(deck.getDefaultRect(), xOffset, yOffset));
      uncoveredDeck.updateDefaultRect(uncoveredDeckRect(deck.getDefaultRect(), xOffset, yOffset));

      for (Card c : deck.getCardCollection()) {
        c.setRect(deck.getDefaultRect());
      }
      for (Card c : uncoveredDeck.getCardCollection()) {
        c.setRect(uncoveredDeck.getDefaultRect());
      }

      // This runs after the plain rectangle assignment above, so the positions it sets replace
      // those rectangles.
      uncoveredDeck.setCardsPosition();

      return deck;
    }

    /**
     * Set column stack cards x, y width and height values so that the graphical representation of
     * the column stack is in the proper position after applying the change. This method will NOT
     * arrange it in the table view but prepare it for view.
     */
    private void layoutColumnStack(ColumnCardStack stack, int columnIndex, int left, int top, int cardWidth, int cardHeight) {
      DeckCardStack deck = table.getDeck();
      // Represents the top offset of each column
      int stackTopMargin = (int) context.getResources().getDimension(R.dimen.column_stack_top_margin);
      int cardLeftMargin = (int) context.getResources().getDimension(R.dimen.card_left_margin);
      int cardRightMargin = (int) context.getResources().getDimension(R.dimen.card_right_margin);

      Card previousCard;
      Card currentCard;
      int offsetX;
      int offsetY;

      // depth always equals i. A face-up card that follows a face-down card is therefore placed by
      // the covered offset.
      for (int i = 0, depth = 0; i < stack.getCardCollection().size(); i++, depth++) {
        currentCard = stack.getCardCollection().get(i);
        // Set card size by applying size calculated by the container
        currentCard.setWidth(this.cardWidth);
        currentCard.setHeight(this.cardHeight);
        previousCard = i == 0 ? null : stack.getCardCollection().get(i - 1);

        // A face-up card below another face-up card is placed from the previous card's logical Y.
        // The cards must be processed from the top of the column down.
        if (Card.Face.FRONT == currentCard.getFace() && previousCard != null && Card.Face.FRONT == previousCard.getFace()) {
          // Uncovered cards follow the previous card
          offsetY = previousCard.getY() + (int) (currentCard.getHeight() * context.getResources().getFraction(R.fraction.column_uncovered_card_offset, 1, 1));
        } else {
          // Covered cards are offset by their depth in the column
          offsetY = top + stackTopMargin + (int) (currentCard.getHeight() * context.getResources().getFraction(R.fraction.column_covered_card_offset, 1, 1)) * depth;
        }

        // Represents the column margin (offset from the table border into the stack)
        offsetX = left
                  + cardLeftMargin
                  + (currentCard.getWidth() + cardLeftMargin + cardRightMargin)
                    * columnIndex;

        // Importantly all animation for that card will be deleted here!
        currentCard.setCurrentAnimation(null);
        currentCard.updatePosition(offsetX, offsetY);

        // At game start, cards are shown at the deck, and the next out-of-place animation deals
        // them to their columns.
        if (gamePlayState == Table.GamePlayState.INIT) {
          // At game start cards are drawn from the deck position
          currentCard.updateGraphicalPosition(deck.getDefaultRect().left, deck.getDefaultRect().top);
        }
      }

      // Apply refreshed dimensions to the pile for this column.
      offsetX = left
                + cardLeftMargin
                + (cardWidth + cardLeftMargin + cardRightMargin)
                  * columnIndex;
      offsetY = top + stackTopMargin;

      // The default rectangle marks the column's top slot whatever the column holds, which is
      // where the placeholder is drawn.
      stack.updateDefaultRect(new Rect(offsetX, offsetY, offsetX + cardWidth, offsetY + cardHeight));

      stack.refreshRect();
    }

    /**
     * Compute and return deck rect useful for layout operations. This method does not set deck
     * rect.
     */
    protected Rect deckRect(int xOffset, int yOffset) {
      // Obtain deck right margin
      int deckRightMargin = (int) context.getResources()
          .getDimension(R.dimen.deck_right_margin);
      // Obtain stack top margin
      int stackTopMargin = (int) context.getResources()
          .getDimension(R.dimen.main_stack_top_margin);

      // With no offset, the deck's right edge sits one deck margin in from the table's right edge.
      // xOffset is added to both left and right, and the callers here pass 0.
      int left = (table.getWidth() - cardWidth - deckRightMargin) + xOffset;
      int top = stackTopMargin + yOffset;
      int right = left + cardWidth + xOffset;
      int bottom = top + cardHeight;

      return new Rect(left, top, right, bottom);
    }

    /**
     * Compute and return uncovered deck rect useful for layout operations. This method does not set
     * deck rect.
     */
    protected Rect uncoveredDeckRect(Rect deckArea, int xOffset, int yOffset) {
      // Obtain stack top margin
      int stackTopMargin = (int) context.getResources()
          .getDimension(R.dimen.main_stack_top_margin);
      // Obtain stack left margin
      int stackLeftMargin = (int) context.getResources()
          .getDimension(R.dimen.main_stack_left_margin);
      // Obtain stack right margin
      int stackRightMargin = (int) context.getResources()
          .getDimension(R.dimen.main_stack_right_margin);

      // Place the uncovered deck to the left of the deck
      int left;
      int right;
      if (PreferenceManager.getDefaultSharedPreferences(TableView.this.getContext())
          .getString("pref_gameType", "ONE_DRAW")
          .equals("ONE_DRAW")) {
        // With one-card draw, the uncovered deck sits one card and both stack margins left of the
        // deck.
        left = deckArea.left - cardWidth - stackLeftMargin - stackRightMargin
               + xOffset;
        right = left + cardWidth + xOffset;
      } else {
        // leave room for the fanned uncovered cards
        left = deckArea.left - cardWidth
               - 2 * (Math.round(cardWidth * 0.37f)) - stackLeftMargin
               - stackRightMargin
               + xOffset;
        right = left + cardWidth + xOffset;
      }
      int top = stackTopMargin + yOffset;
      int bottom = top + cardHeight;

      return new Rect(left, top, right, bottom);
    }

    private int computeCardWidth(int tableWidth, int tableHeight, float cardHeightRatio) {
      // The card width is the smaller of the widths fitting the table horizontally and vertically
      int deckGap = 0;
      Resources resources = context.getResources();
      int leftRightGap;
      float cardsPerRow;
      int horizontalGaps;
      int verticalMargins;
      int columnTopOffset;

      // Handle orientation of text fields & proper layout
      if (Configuration.ORIENTATION_LANDSCAPE == context.getResources()
          .getConfiguration().orientation) {
        horizontalGaps = (int) Math.ceil(resources.getDimension(R.dimen.main_stack_left_margin)
                                         + resources.getDimension(R.dimen.main_stack_right_margin));
        leftRightGap = (int) Math.ceil((resources.getDimension(R.dimen.card_left_margin)
                                        + resources.getDimension(R.dimen.card_right_margin))
                                       * 7.0f);
        deckGap = (int) Math.ceil(resources.getDimension(R.dimen.deck_right_margin) * 2.0f);

        // Count the extra card widths needed by the uncovered deck
        String maxCardsDrawKind = PreferenceManager.getDefaultSharedPreferences(TableView.this.getContext())
            .getString("pref_gameType", "ONE_DRAW");
        int cardCount;
        if (maxCardsDrawKind.equals("ONE_DRAW")) {
          cardCount = 1;
        } else if (maxCardsDrawKind.equals("THREE_DRAW")) {
          // The ceil of 0.74, which is two fanned offsets of 0.37, adds one card width. Three-card
          // draw therefore reserves 11 widths, one-card draw 10 and any other value 9.
          cardCount = (int) Math.ceil(0.74f) + 1;
        } else {
          cardCount = 0;
        }
        cardCount += 9;
        cardsPerRow = cardCount;
        verticalMargins = 0;
        columnTopOffset = 0;
      } else {
        verticalMargins = (int) Math.ceil(resources.getDimension(R.dimen.main_stack_top_margin)
                                          + resources.getDimension(R.dimen.main_stack_bottom_margin));
        columnTopOffset = (int) Math.ceil(resources.getDimension(R.dimen.column_stack_top_margin));
        leftRightGap = (int) Math.ceil((resources.getDimension(R.dimen.card_left_margin)
                                        + resources.getDimension(R.dimen.card_right_margin))
                                       * 7.0f);
        horizontalGaps = 0;
        cardsPerRow = 7.0f;
      }

      // Width that fits the table horizontally
      int computedCardWidth = (int) Math.floor((tableWidth - horizontalGaps - leftRightGap - deckGap) / cardsPerRow);

      // The vertical budget counts 7 covered and 12 uncovered offsets, each a fraction of the card
      // height. Dividing by the height ratio then turns the fitting height into a width.
      float columnCardVisibilityOffsetRatio = 7
                                        * context.getResources().getFraction(R.fraction.column_covered_card_offset, 1, 1);
      float uncoveredColumnCardVisibilityOffset = 12
                                                  * context.getResources()
          .getFraction(R.fraction.column_uncovered_card_offset, 1, 1);

      // Width that fits a column of 7 covered and 12 uncovered card offsets vertically
      int heightLimitedCardWidth = (int) Math.floor((tableHeight - verticalMargins
                                                 - columnTopOffset)
                                                / (columnCardVisibilityOffsetRatio + uncoveredColumnCardVisibilityOffset)
                                                / cardHeightRatio);

      // The smaller width wins, so the card fits both across and down.
      if (computedCardWidth > heightLimitedCardWidth) {
        return heightLimitedCardWidth;
      } else {
        return computedCardWidth;
      }

    }
  }
}
