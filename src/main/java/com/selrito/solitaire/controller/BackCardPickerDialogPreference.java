/*
 * Stores the chosen card back style as an int preference and shows it on a preview CardView in the
 * preference row. The value enters through onSetInitialValue. BackCardPickerDialogFragment then
 * changes it with setBackCardType followed by refreshSummaryAndCard, which persists the index and
 * repaints the preview. When the preference is not persistent, the style is kept across recreation
 * in the nested SavedState parcel.
 */
package com.selrito.solitaire.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import com.selrito.solitaire.R;
import com.selrito.solitaire.model.CardBacks.CardBackStyle;
import com.selrito.solitaire.view.CardView;

public class BackCardPickerDialogPreference extends DialogPreference {
    private CardBackStyle backCardType;

    /** The card view used for displaying a preview of the selected CardBackStyle */
    private CardView cardView;

    public BackCardPickerDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The dialog layout, buttons and cleared icon are set in the four-argument constructor,
        // which all the shorter constructors chain to.
        setDialogLayoutResource(R.layout.preferences_back_card);
        setPositiveButtonText(R.string.ok);
        setNegativeButtonText(R.string.cancel);
        setDialogIcon(null);
    }

    public BackCardPickerDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public BackCardPickerDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public BackCardPickerDialogPreference(Context context) {
        this(context, null);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads android:defaultValue as an integer; when the attribute is absent, 0 is used.
        return a.getInteger(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValueObj) {
        int defaultValue;

        if(restorePersistedValue){
            // On restore, CardBackStyle.DEFAULT's index is the value passed to getPersistedInt(). Otherwise the
            // XML default is passed.
            defaultValue = getPersistedInt(CardBackStyle.DEFAULT.getIndex());
        }else {
            // Here the XML default is only the fallback: an already stored value still wins, and a
            // null default would throw on unboxing.
            defaultValue = getPersistedInt((Integer) defaultValueObj);
        }

        backCardType = CardBackStyle.fromIndex(defaultValue);

        if(!restorePersistedValue){
            // Persists the value, so a fresh preference stores its default at once; on restore the
            // value is already stored.
            refreshSummaryAndCard();
        }
    }

    public CardBackStyle getBackCardType() {
        return backCardType;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        // cardView is looked up on each bind and stays null when the row layout has no
        // R.id.card_view, hence the null checks here and in refreshSummaryAndCard.
        cardView = (CardView) view.findViewById(R.id.card_view);
        if (cardView != null) {
            cardView.setBackCardType(backCardType);
        }
    }

    public void refreshSummaryAndCard() {
        // The index, not the ordinal, is stored, and onSetInitialValue turns it back with
        // CardBackStyle.fromIndex.
        persistInt(backCardType.getIndex());

        if(cardView != null) {
            cardView.setBackCardType(backCardType);
        }
    }

    public void setBackCardType(CardBackStyle backCardType) {
        this.backCardType = backCardType;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        // When isPersistent() holds, no SavedState is created and backCardType is not kept in the returned
        // state.
        if (isPersistent()) {
            return superState;
        } else {
            SavedState myState = new SavedState(superState);
            myState.backCardTypeId = backCardType.getIndex();
            return myState;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Exact class equality is checked, so only a SavedState made by this class is unpacked;
        // any other state goes straight to the superclass.
        if (state != null && state.getClass().equals(SavedState.class)) {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());

            backCardType = CardBackStyle.fromIndex(savedState.backCardTypeId);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Parcels the style index after the superclass state; the Parcel constructor must read the
     * fields in the order writeToParcel wrote them.
     */
    private static class SavedState extends BaseSavedState {
        int backCardTypeId;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);
            backCardTypeId = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(backCardTypeId);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
