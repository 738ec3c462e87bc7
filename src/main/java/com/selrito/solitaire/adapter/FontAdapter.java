/*
 * Builds one item per font type, each a face-up ace CardView drawn in that font. The suit is
 * chosen from the font's position, so neighbouring fonts show different suits. Views are created
 * and recycled the same way as in the card-back adapter: a new view gets a CardView with the
 * card_view_item id, and a recycled one finds it by that id. Only the font and suit change per
 * position.
 */
package com.selrito.solitaire.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.selrito.commons.util.GeneralUtils;
import com.selrito.solitaire.R;
import com.selrito.solitaire.model.FontManager;
import com.selrito.solitaire.entity.Card;
import com.selrito.solitaire.view.CardView;

public class FontAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Both arrays are static and reassigned by every constructor, so all instances share them.
     */
    private static Card.Seed[] seeds;
    private static FontManager.FontType[] fontTypes;

    public FontAdapter(Context context) {
        this.context = context;
        seeds = Card.Seed.values();
        fontTypes = FontManager.FontType.values();
    }

    @Override
    public int getCount() {
        return fontTypes.length;
    }

    @Override
    public Object getItem(int i) {
        return fontTypes[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CardView cardView;

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Reuses the back_card_item layout, which only has to supply the container
            // FrameLayout.
            view = layoutInflater.inflate(R.layout.back_card_item, viewGroup, false);
            FrameLayout container = (FrameLayout) view.findViewById(R.id.container);

            cardView = new CardView(context);
            cardView.setId(R.id.card_view_item);

            cardView.setValueString("A");
            cardView.setFace(Card.Face.FRONT);

            // The casts truncate the converted size, unlike the rounding in BackCardAdapter.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    (int) GeneralUtils.dpToPx(context, 87f), (int) GeneralUtils.dpToPx(context, 87f));
            lp.gravity = Gravity.CENTER;
            cardView.setLayoutParams(lp);

            int paddingInPixels = (int) context.getResources().getDimension(R.dimen.card_view_padding);
            cardView.setPadding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);

            container.addView(cardView);
        } else {
            FrameLayout container = (FrameLayout) view.findViewById(R.id.container);
            cardView = (CardView) container.findViewById(R.id.card_view_item);
        }

        // Now that the CardView is set up, we can assign this one's font type
        cardView.setFontType(fontTypes[i]);
        // The font's ordinal, modulo the number of seeds, cycles through the suits. Ordinal 5 over
        // a four-value array gives index 1, and ordinal 3 gives index 3.
        cardView.setSeed(seeds[fontTypes[i].ordinal() % seeds.length]);

        return view;
    }
}
