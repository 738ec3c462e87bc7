/*
 * Stores the chosen card font as an int preference and mirrors it on a preview CardView in the
 * preference row. The font arrives through onSetInitialValue. It is later changed with setFontType
 * followed by refreshSummaryAndCard, which writes the type id and updates the preview.
 * Non-persistent preferences carry the font across recreation in the nested SavedState parcel,
 * while persistent ones rely on the stored int.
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
import com.selrito.solitaire.model.FontManager.FontType;
import com.selrito.solitaire.view.CardView;

public class FontPickerDialogPreference extends DialogPreference {
    private FontType fontType;

    /** The card view used for displaying a preview of the selected FontType */
    private CardView cardView;

    public FontPickerDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Every shorter constructor ends here, so the dialog layout and button labels are set
        // however this preference is created.
        setDialogLayoutResource(R.layout.preferences_fonts);
        setPositiveButtonText(R.string.ok);
        setNegativeButtonText(R.string.cancel);
        setDialogIcon(null);
    }

    public FontPickerDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public FontPickerDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public FontPickerDialogPreference(Context context) {
        this(context, null);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Returns android:defaultValue as an integer, or 0 if the attribute is missing.
        return a.getInteger(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValueObj) {
        int defaultValue;

        if(restorePersistedValue){
            // On restore, FontType.DEFAULT's type id is the value passed to getPersistedInt().
            defaultValue = getPersistedInt(FontType.DEFAULT.getTypeId());
        }else {
            // The XML default is used directly here, without getPersistedInt(). defaultValueObj must be
            // non-null, because unboxing a null Integer throws NullPointerException.
            defaultValue = (Integer) defaultValueObj;
        }

        // The value is a type id, not an ordinal, and FontType.fromTypeId maps it back; the same
        // id is what refreshSummaryAndCard persists.
        fontType = FontType.fromTypeId(defaultValue);

        if(!restorePersistedValue){
            // Storing right away means a new preference writes the XML default to storage, so
            // later restores find it there.
            refreshSummaryAndCard();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        // The preview view is looked up again on each bind and may be null if the row layout lacks
        // R.id.card_view, hence the checks here and in refreshSummaryAndCard.
        cardView = (CardView) view.findViewById(R.id.card_view);
        if (cardView != null) {
            cardView.setFontType(fontType);
        }
    }

    public void refreshSummaryAndCard() {
        // Writing first and then repainting keeps storage and the preview on the same font.
        persistInt(fontType.getTypeId());

        if(cardView != null) {
            cardView.setFontType(fontType);
        }
    }

    public FontType getFontType() {
        return fontType;
    }

    public void setFontType(FontType fontType) {
        this.fontType = fontType;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // When isPersistent() holds, no SavedState is created and fontType is not kept in the returned state.
        if (isPersistent()) {
            return superState;
        } else {
            final SavedState myState = new SavedState(superState);
            // Only the type id is parcelled, and onRestoreInstanceState converts it back with
            // fromTypeId.
            myState.fontTypeId = fontType.getTypeId();
            return myState;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state == null || !state.getClass().equals(SavedState.class)) {
// Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        // Only a state built by this class gets here; its wrapped superclass state is restored
        // before the font field is set.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        fontType = FontType.fromTypeId(savedState.fontTypeId);
    }

    /**
     * writeToParcel appends fontTypeId after the superclass data, and the Parcel constructor reads
     * it back in the same order.
     */
    private static class SavedState extends BaseSavedState {
        int fontTypeId;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);
            fontTypeId = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(fontTypeId);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
