/*
 * Draws one playing card as a custom Android view, either its front (a seed-coloured template with
 * small and large seed symbols plus the value text) or a styled card back. Constructors read the
 * XML attributes for value, face, font, seed and back style; when no seed is given, it is picked
 * from the font's ordinal and keeps following later font changes. Each onDraw sizes everything
 * from the view's content height and the card's width/height dimension ratio, builds the front
 * sprite from ImageCache images, and centres it in the view. All instances share static Paint and
 * Rect objects that onDraw overwrites.
 */
package com.selrito.solitaire.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.selrito.commons.util.GeneralUtils;
import com.selrito.solitaire.R;
import com.selrito.solitaire.application.XApplication;
import com.selrito.solitaire.controller.ImageCache;
import com.selrito.solitaire.entity.BitmapDrawer;
import com.selrito.solitaire.entity.Card;
import com.selrito.solitaire.entity.TypefaceProvider;
import com.selrito.solitaire.model.CardBacks;
import com.selrito.solitaire.model.FontManager;

public class CardView extends View {

    /**
     * Set by initCardImages, which every constructor reaches through loadAttributes; onDraw needs
     * it non-null.
     */
    private ImageCache cardImages;

    private FontManager.FontType fontType;
    private Card.Seed seed;
    private String valueString;
    private Card.Face face;
    private CardBacks.CardBackStyle backCardType;
    /**
     * True when no cardSeed attribute was given, so setFontType re-derives the seed from the font.
     */
    private boolean seedFromFont;

    /**
     * Scratch objects shared by every CardView; onDraw resets the value and seed paints' colour,
     * typeface and size before each use.
     */
    private static final Rect textBounds = new Rect();
    private static final RectF boundsF = new RectF();
    private static final Paint shadowPaint = new Paint();
    private static final Paint bitmapPaint;
    private static final Paint valuePaint;
    private static final Paint seedPaint;
    /**
     * values() cached once so the font-based seed choice can index it without allocating a new
     * array.
     */
    private static final Card.Seed[] seeds;

    static {
        shadowPaint.setFilterBitmap(true);
        shadowPaint.setDither(true);
        shadowPaint.setAntiAlias(true);
        // Runs at class load, so XApplication must already hold its application context when the
        // first CardView is created.
        shadowPaint.setColor(ContextCompat.getColor(XApplication.getAppContext(), R.color.colorPrimary));

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setAntiAlias(true);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setSubpixelText(true);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        seedPaint = new Paint();
        seedPaint.setSubpixelText(true);
        seedPaint.setAntiAlias(true);
        seedPaint.setTextAlign(Paint.Align.CENTER);

        seeds = Card.Seed.values();
    }

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final Resources.Theme theme = context.getTheme();
        TypedArray arrays = theme.obtainStyledAttributes(attrs, com.selrito.solitaire.R.styleable.CardView, 0, 0);

        try {
            valueString = arrays.getString(com.selrito.solitaire.R.styleable.CardView_cardValue);
            face = Card.Face.getValue(arrays.getInt(com.selrito.solitaire.R.styleable.CardView_cardFace, 0));
            fontType = FontManager.FontType.fromTypeId(arrays.getInt(com.selrito.solitaire.R.styleable.CardView_cardFont, 0));
            // -1 marks an absent attribute, leaving seed null for the font fallback below.
            int seedId = arrays.getInteger(com.selrito.solitaire.R.styleable.CardView_cardSeed, -1);
            if (seedId != -1) {
                this.seed = Card.Seed.getValue(seedId);
            }
            this.backCardType = CardBacks.CardBackStyle.fromIndex(arrays.getInteger(com.selrito.solitaire.R.styleable.CardView_backCard, 0));
        } finally {
            arrays.recycle();
        }

        if (seed == null) {
            seedFromFont = true;
            if (fontType != null) {
                // For example, if values() holds four seeds, a font with ordinal 5 gives seeds[5 %
                // 4] = seeds[1].
                setSeed(seeds[fontType.ordinal() % seeds.length]);
            }
        }

        // Reads the same attributes again and fetches the image cache; the four-argument
        // constructor relies on this call alone.
        loadAttributes(attrs);
    }

    /**
     * Available from API 21; it skips the constructor-level parsing and goes straight to
     * loadAttributes.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {

        final Resources.Theme theme = getContext().getTheme();
        TypedArray arrays = theme.obtainStyledAttributes(attrs, R.styleable.CardView, 0, 0);

        try {
            valueString = arrays.getString(R.styleable.CardView_cardValue);
            face = Card.Face.getValue(arrays.getInt(R.styleable.CardView_cardFace, 0));
            fontType = FontManager.FontType.fromTypeId(arrays.getInt(R.styleable.CardView_cardFont, 0));
            int seedId = arrays.getInteger(R.styleable.CardView_cardSeed, -1);
            if (seedId != -1) {
                this.seed = Card.Seed.getValue(seedId);
            }
            this.backCardType = CardBacks.CardBackStyle.fromIndex(arrays.getInteger(R.styleable.CardView_backCard, 0));
        } finally {
            arrays.recycle();
        }

        if (seed == null) {
            seedFromFont = true;
            if (fontType != null) {
                setSeed(seeds[fontType.ordinal() % seeds.length]);
            }
        }
        initCardImages();
    }

    /**
     * Fetches the shared ImageCache for this view's context.
     */
    public void initCardImages() {
        cardImages = ImageCache.getInstance(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Card width derived from the available height and the card's aspect ratio
        float cardWidth = getResources().getDimension(R.dimen.card_width);
        float ratio = getResources().getDimension(R.dimen.card_height) / cardWidth;
        // Example: card dimensions 60 by 90 give ratio 1.5; a 300 px tall view with no padding
        // yields width 200, so value text 80, seed text about 57, small seed 40 px and large seed
        // 160 px.
        int width = Math.round((getHeight() - getPaddingTop() - getPaddingBottom()) / ratio);

        // Requires non-null fontType and seed; both paints take the seed's colour and the font's
        // typeface.
        TypefaceProvider typefaceProvider = FontManager.getInstance().getFont(XApplication.getAppContext(), getFontType().getFontPath());

        valuePaint.setColor(getSeed().getColor());
        valuePaint.setTypeface(typefaceProvider.getTypeface());

        seedPaint.setColor(getSeed().getColor());
        seedPaint.setTypeface(typefaceProvider.getTypeface());
        valuePaint.setTextSize(width / 2.5f);
        seedPaint.setTextSize(width / 3.5f);

        int smallSeedSize = (int) (width * 0.2);
        int seedSize = (int) (width * 0.8f);

        BitmapDrawer drawer;
        // Each seed chooses its own template and symbol drawable; a seed outside these four
        // throws.
        switch (getSeed()) {
            case CLUBS:
                // The sprite is rebuilt on every draw at the current size.
                drawer = createCardSprite("fontClubsCard", cardImages.loadDrawable(R.drawable.clubs_card, "template"), cardImages.getCachedBitmap("fontSmall", R.drawable.clubs, smallSeedSize, smallSeedSize), cardImages.getCachedBitmap("fontSeed", R.drawable.clubs, seedSize, seedSize));
                break;
            case SPADES:
                drawer = createCardSprite("fontSpadesCard", cardImages.loadDrawable(R.drawable.spades_card, "template"), cardImages.getCachedBitmap("fontSmall", R.drawable.spades, smallSeedSize, smallSeedSize), cardImages.getCachedBitmap("fontSeed", R.drawable.spades, seedSize, seedSize));
                break;
            case DIAMONDS:
                drawer = createCardSprite("fontDiamondsCard", cardImages.loadDrawable(R.drawable.diamond_card, "template"), cardImages.getCachedBitmap("fontSmall", R.drawable.diamonds, smallSeedSize, smallSeedSize), cardImages.getCachedBitmap("fontSeed", R.drawable.diamonds, seedSize, seedSize));
                break;
            case HEARTS:
                drawer = createCardSprite("fontHeartsCard", cardImages.loadDrawable(R.drawable.hearts_card, "template"), cardImages.getCachedBitmap("fontSmall", R.drawable.hearts, smallSeedSize, smallSeedSize), cardImages.getCachedBitmap("fontSeed", R.drawable.hearts, seedSize, seedSize));
                break;
            default:
                throw new RuntimeException("Seed not recognized");
        }

        // Centres the sprite in the view; these bounds are reused for the glow and for the card
        // back.
        int cardLeft = (int) ((getCenterX()) - drawer.getBitmap().getWidth() / 2);
        int cardRight = cardLeft + drawer.getBitmap().getWidth();
        int cardTop = (int) (getCenterY() - drawer.getBitmap().getHeight() / 2);
        int cardBottom = cardTop + drawer.getBitmap().getHeight();

        // When activated, draws a primary-coloured rounded rectangle 2 dp larger on every side
        // with a 5 dp blurred shadow under the card; setShadowLayer on shapes needs the software
        // layer on hardware-accelerated canvases.
        if (isActivated()) {
            float offset = GeneralUtils.dpToPx(getContext(), 2);
            shadowPaint.setShadowLayer(GeneralUtils.dpToPx(getContext(), 5), 0, 0, ContextCompat.getColor(getContext(), R.color.colorPrimary));
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);
            boundsF.set(cardLeft - offset, cardTop - offset, cardRight + offset, cardBottom + offset);
            canvas.drawRoundRect(boundsF, GeneralUtils.dpToPx(getContext(), 5), GeneralUtils.dpToPx(getContext(), 5), shadowPaint);
        }

        // A front face draws the sprite and value; a back face draws only the back drawable,
        // cached under a key built from its resource id.
        switch (face) {
            case FRONT:
                canvas.drawBitmap(drawer.getBitmap(), getCenterX() - (drawer.getBitmap().getWidth() / 2), getCenterY() - (drawer.getBitmap().getHeight() / 2), bitmapPaint);
                // valueString must be non-null here.
                valuePaint.getTextBounds(valueString, 0, valueString.length(), textBounds);
                // exactCenterY of text bounds is negative (above the baseline), so its absolute
                // value is half the text height; with a 60 px tall glyph, no padding and a 300 px
                // view, the baseline sits at 30 + 45 = 75.
                canvas.drawText(String.valueOf(getValueString()), getCenterX(), (Math.abs(textBounds.exactCenterY())) + getPaddingTop() + (getHeight() * 0.15f), valuePaint);
                break;
            case BACK:
                Drawable d = cardImages.loadDrawable(backCardType.getDrawableResId(), "back_card" + String.valueOf(backCardType.getDrawableResId()));
                d.setBounds(cardLeft, cardTop, cardRight, cardBottom);
                d.draw(canvas);
                break;
            // Any other face draws nothing beyond the optional glow.
            default:
        }
    }

    /**
     * getWidth() / 2 is integer division before widening, so a 301 px view gives 150.0; getCenterY
     * behaves the same.
     */
    float getCenterX() {
        return getWidth() / 2;
    }

    float getCenterY() {
        return getHeight() / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Paints the template stretched over a content-height bitmap whose width follows the card
     * ratio, then places the small seed near the top-left and the large seed centred near the
     * bottom. Example: width 200 and height 300 give seedWidth 160; small seed at (16, 20), large
     * seed at (20, 300 - 160 - 20 = 120). The key is passed to BitmapDrawer as given.
     */
    private BitmapDrawer createCardSprite(String key, Drawable template, Bitmap smallSeed, Bitmap seedToDraw) {

        float width = getResources().getDimension(R.dimen.card_width);
        float height = getResources().getDimension(R.dimen.card_height);

        float ratio = height / width;
        float newHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int newWidth = Math.round(newHeight / ratio);


        //Create a card sprite using the transparent card template given a certain rectangle
        final int seedWidth = (int) (newWidth * 0.8);

        Rect originalBounds = new Rect(0, 0, newWidth, Math.round(newHeight));

        /*
            Size each seed as a factor of that rectangle
            In this case we expect the small seed to be a square and
            the seed to be 1:1 aspect ratio
        */

        BitmapDrawer cardSprite = new BitmapDrawer(key, originalBounds.width(), originalBounds.height());
        cardSprite.drawWithBounds(template, originalBounds);

        float leftPadding = originalBounds.width()*0.08f;
        float topPadding = originalBounds.width()*0.1f;
        float bottomPadding = originalBounds.width()*0.1f;

        cardSprite.drawBitmap(smallSeed, originalBounds.left + leftPadding, originalBounds.top + topPadding, bitmapPaint);
        cardSprite.drawBitmap(seedToDraw, originalBounds.left + (originalBounds.width() / 2) - (seedWidth / 2), originalBounds.bottom - seedWidth - bottomPadding, bitmapPaint);

        return cardSprite;
    }

    public Card.Seed getSeed() {
        return seed;
    }

    /**
     * Does not invalidate or clear seedFromFont, so a later setFontType can replace a seed set
     * here when the seed came from the font.
     */
    public void setSeed(Card.Seed seed) {
        this.seed = seed;
    }

    public FontManager.FontType getFontType() {
        return fontType;
    }

    /**
     * Re-derives the seed only when it came from the font, then redraws.
     */
    public void setFontType(FontManager.FontType fontType) {
        this.fontType = fontType;
        if (fontType != null) {
            if (seedFromFont) {
                setSeed(seeds[fontType.ordinal() % seeds.length]);
            }
        }
        invalidate();
    }

    public String getValueString() {
        return valueString;
    }

    /**
     * No invalidate; the new text appears on the next redraw, as with setFace.
     */
    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public Card.Face getFace() {
        return face;
    }

    public void setFace(Card.Face face) {
        this.face = face;
    }

    public CardBacks.CardBackStyle getBackCardType() {
        return backCardType;
    }

    /**
     * Redraws at once so a face-down card shows the new back style.
     */
    public void setBackCardType(CardBacks.CardBackStyle backCardType) {
        this.backCardType = backCardType;
        invalidate();
    }
}
