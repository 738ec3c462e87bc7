/*
 * Builds one grid or list item per card back style, each showing a face-down ace of clubs drawn in
 * that back. getView inflates the back_card_item layout and adds a CardView, tagged with the
 * card_view_item id, to its container. When a view is recycled, it finds that same CardView by id
 * instead of building a new one. Only the back type changes per position, so the font, value,
 * suit, size and padding are set once, when the view is created.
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
import com.selrito.solitaire.model.CardBacks;
import com.selrito.solitaire.model.FontManager;
import com.selrito.solitaire.entity.Card;
import com.selrito.solitaire.view.CardView;

public class BackCardAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Static, so it is shared by every instance and refilled by each constructor. It stays null
     * until the first BackCardAdapter is constructed.
     */
    private static CardBacks.CardBackStyle[] backCardTypes;

    public BackCardAdapter(Context context) {
        this.context = context;
        backCardTypes = CardBacks.CardBackStyle.values();
    }

    @Override
    public int getCount() {
        return backCardTypes.length;
    }

    @Override
    public Object getItem(int i) {
        return backCardTypes[i];
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, since the style array is fixed for the adapter's
        // lifetime.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CardView cardView;

        // A null view means there is nothing to recycle, so the full CardView setup runs only on
        // this branch.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = layoutInflater.inflate(R.layout.back_card_item, viewGroup, false);
            FrameLayout container = (FrameLayout) view.findViewById(R.id.container);

            cardView = new CardView(context);
            cardView.setId(R.id.card_view_item);

            cardView.setFontType(FontManager.FontType.DEFAULT);
            cardView.setValueString("A");
            cardView.setSeed(Card.Seed.CLUBS);
            cardView.setFace(Card.Face.BACK);

            // The 87dp square is rounded to the nearest pixel, so a converted value of 130.5
            // becomes 131. FontAdapter truncates the same value to 130.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    Math.round(GeneralUtils.dpToPx(context, 87f)), Math.round(GeneralUtils.dpToPx(context, 87f)));
            lp.gravity = Gravity.CENTER;
            cardView.setLayoutParams(lp);

            int paddingInPixels = (int) context.getResources().getDimension(R.dimen.card_view_padding);
            cardView.setPadding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);

            container.addView(cardView);
        } else {
            FrameLayout container = (FrameLayout) view.findViewById(R.id.container);
            // Relies on the id set when the view was first created; a recycled view from another
            // layout would not contain it.
            cardView = (CardView) container.findViewById(R.id.card_view_item);
        }

        // Now that the CardView is set up, we can assign this one's back type
        cardView.setBackCardType(backCardTypes[i]);

        // The same view object comes back whether it was just inflated or recycled.
        return view;
    }
}
