/*
 * Dialog for a FontPickerDialogPreference that shows the fonts in a grid and writes the chosen
 * FontType back to the preference. The pending choice lives in fontType. It is taken from the
 * preference on first creation, restored by type id after recreation and changed by grid clicks.
 * It is applied only when the dialog closes with a positive result.
 */
package com.selrito.solitaire.controller;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selrito.solitaire.R;
import com.selrito.solitaire.adapter.FontAdapter;
import com.selrito.solitaire.model.FontManager.FontType;

public class FontPickerDialogFragment extends android.support.v7.preference.PreferenceDialogFragmentCompat {

  /**
   * Pending selection, not yet written to the preference.
   */
  FontType fontType;

  public static FontPickerDialogFragment newInstance(Preference preference) {
    FontPickerDialogFragment fragment = new FontPickerDialogFragment();
    Bundle args = new Bundle(1);
    // PreferenceDialogFragmentCompat reads this "key" argument to find its preference.
    args.putString("key", preference.getKey());
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      fontType = ((FontPickerDialogPreference) getPreference()).getFontType();
    } else {
      // Restored by typeId, not by ordinal; fromTypeId falls back to SKETCHFLOW for an unknown id.
      fontType = FontType.fromTypeId(savedInstanceState.getInt("FontPickerDialogFragment.fontTypeId"));
    }
  }

  @Override protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    GridView gridView = (GridView) view.findViewById(R.id.gv_font);
    gridView.setAdapter(new FontAdapter(getContext()));
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        // The grid position is used as an enum ordinal, so the FontAdapter items must be in
        // FontType declaration order.
        fontType = FontType.values()[index];
      }
    });
    gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    // Preselects the pending choice; for example, DEFAULT has ordinal 1 and checks the second
    // cell.
    gridView.setSelection(fontType.ordinal());
    gridView.setItemChecked(fontType.ordinal(), true);
  }

  @Override public void onDialogClosed(boolean positiveResult) {
    if (positiveResult) {
      FontPickerDialogPreference preference = (FontPickerDialogPreference) getPreference();
      // The preference is updated before the change listener is asked, whatever the listener
      // returns.
      preference.setFontType(fontType);
      // Summary and card are refreshed only when callChangeListener(...) returns true for the new path.
      if (preference.callChangeListener(fontType.getFontPath())) {
        preference.refreshSummaryAndCard();
      }
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("FontPickerDialogFragment.fontTypeId", fontType.getTypeId());
  }
}
