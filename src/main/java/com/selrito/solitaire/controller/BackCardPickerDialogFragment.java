/*
 * Shows a grid of card back styles inside a preference dialog and hands the chosen style back to
 * BackCardPickerDialogPreference. The working choice lives in selectedBackCard. It starts from the
 * preference's current style, or from the saved bundle after recreation. Grid taps change it, and
 * it is written to the preference only when the dialog closes with the positive button. The grid
 * is keyed by enum ordinal, while the saved bundle and the change listener use the style's index.
 */
package com.selrito.solitaire.controller;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selrito.solitaire.R;
import com.selrito.solitaire.adapter.BackCardAdapter;
import com.selrito.solitaire.model.CardBacks.CardBackStyle;
import com.selrito.solitaire.view.CardView;

public class BackCardPickerDialogFragment extends PreferenceDialogFragmentCompat {
    CardBackStyle selectedBackCard;

    public static BackCardPickerDialogFragment newInstance(Preference preference) {
        final BackCardPickerDialogFragment f = new BackCardPickerDialogFragment();

        final Bundle bundle = new Bundle(1);
        // PreferenceDialogFragmentCompat reads the argument named "key", so getPreference() can
        // find the preference this dialog edits.
        bundle.putString("key", preference.getKey());
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            selectedBackCard = ((BackCardPickerDialogPreference) getPreference()).getBackCardType();
        } else {
            selectedBackCard = CardBackStyle.fromIndex(savedInstanceState.getInt("BackCardPickerDialogFragment.backCardTypeId"));
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        final GridView backCardGridView = (GridView) view.findViewById(R.id.gv_back_card);

        // The null check means the adapter, click listener and first checked item are set up only
        // once for this grid view.
        if (backCardGridView.getAdapter() == null) {
            backCardGridView.setAdapter(new BackCardAdapter(getContext()));
            backCardGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Grid positions are taken as enum ordinals, so the adapter must list the
                    // styles in values() order; for example, position 2 picks values()[2].
                    selectedBackCard = CardBackStyle.values()[position];
                }
            });
            backCardGridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            // The preselected and checked item both sit at the ordinal of the current choice,
            // which matches the position-to-ordinal rule of the click listener.
            backCardGridView.setSelection(selectedBackCard.ordinal());
            backCardGridView.setItemChecked(selectedBackCard.ordinal(), true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final CardView cardView = (CardView) view.findViewById(R.id.card_view);
        // The preview card shows the choice held at the moment the view is created.
        cardView.setBackCardType(selectedBackCard);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            final BackCardPickerDialogPreference preference = (BackCardPickerDialogPreference) getPreference();
            // The style is set first so refreshSummaryAndCard shows the new one. The refresh runs
            // only when callChangeListener(...) returns true.
            preference.setBackCardType(selectedBackCard);

            if (preference.callChangeListener(Integer.valueOf(selectedBackCard.getIndex()))) {
                preference.refreshSummaryAndCard();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate(Bundle).
        outState.putInt("BackCardPickerDialogFragment.backCardTypeId", selectedBackCard.getIndex());
    }
}
