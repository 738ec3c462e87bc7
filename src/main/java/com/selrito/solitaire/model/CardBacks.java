/*
 * Lists the card back styles, each pairing a stable index with a drawable resource, and maps a
 * stored index back to its style.
 */
package com.selrito.solitaire.model;

import com.selrito.solitaire.R;

/**
 * Handles logic to query all possible card back styles
 */
public class CardBacks {

  public static enum CardBackStyle {
    DEFAULT(0, R.drawable.back_card),
    BLACK(1, R.drawable.black_back_card),
    BACK_CARD_1(2, R.drawable.back_card_1),
    BACK_CARD_2(3, R.drawable.back_card_2),
    BACK_CARD_3(4, R.drawable.back_card_3),
    BACK_CARD_4(5, R.drawable.back_card_4),
    BACK_CARD_5(6, R.drawable.back_card_5),
    BACK_CARD_6(7, R.drawable.back_card_6),
    BACK_CARD_7(8, R.drawable.back_card_7),
    BACK_CARD_8(9, R.drawable.back_card_8),
    BACK_CARD_9(10, R.drawable.back_card_9);

    private final int drawableResId;

    /**
     * Kept apart from the ordinal, though for each constant here it equals it, from 0 through 10.
     */
    private final int index;

    private CardBackStyle(int index, int drawableResId) {
      this.index = index;
      this.drawableResId = drawableResId;
    }

    public int getDrawableResId() {
      return drawableResId;
    }

    public int getIndex() {
      return index;
    }

    /**
     * Linear scan over all styles; the first style whose index matches is returned.
     */
    public static CardBackStyle fromIndex(int index) {
      for (CardBackStyle style : values()) {
        if (style.getIndex() == index) {
          return style;
        }
      }
      // Unknown indexes, for example 11 or -1, fall back to DEFAULT.
      return DEFAULT;
    }
  }
}
