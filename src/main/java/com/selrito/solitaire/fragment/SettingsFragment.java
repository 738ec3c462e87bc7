/*
 * Preference screen built from the preferences_options XML. Font and card-back picker preferences
 * open their own dialog fragments, and other dialog preferences fall back to the base class. The
 * rate preference turns off the app rater and opens the store page. This fragment also controls
 * the host activity's floating action button: setFabSetupPending asks for it to be hidden at the
 * next onActivityCreated, and onFinished hides it once it has been found.
 */
package com.selrito.solitaire.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import com.selrito.integrations.AppRater;
import com.selrito.solitaire.R;
import com.selrito.solitaire.controller.BackCardPickerDialogFragment;
import com.selrito.solitaire.controller.BackCardPickerDialogPreference;
import com.selrito.solitaire.controller.FontPickerDialogFragment;
import com.selrito.solitaire.controller.FontPickerDialogPreference;
import com.selrito.solitaire.controller.GameListener;

public class SettingsFragment extends PreferenceFragmentCompat implements GameListener {

    FloatingActionButton fab;
    /**
     * Pending-hide flag; set by setFabSetupPending and consumed in onActivityCreated.
     */
    boolean fabHidden;

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment dialogFragment = null;
        if (preference instanceof FontPickerDialogPreference) {
            dialogFragment =
                    FontPickerDialogFragment.newInstance(preference);
        } else if (preference instanceof BackCardPickerDialogPreference) {
            dialogFragment =
                    BackCardPickerDialogFragment.newInstance(preference);
        }

        if (dialogFragment != null) {
            // The target fragment lets the picker dialog report the chosen value back to this
            // fragment.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            // Could not be handled here. Try with the super method.
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_options);

        // The XML must define a pref_rate preference, because findPreference's result is used
        // without a null check.
        findPreference("pref_rate").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Stop showing the app rater
                getContext().getSharedPreferences("app_rater", Context.MODE_PRIVATE).edit().putBoolean("showAppRater", false).apply();
                // Open the store page
                AppRater.getInstance().openStore(getActivity());
                // Returning false leaves the click unconsumed, so the preference's default click
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up in getActivity()'s views rather than this fragment's own; a host layout without btn_fab
        // throws.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.btn_fab);
        if (fab == null) {
            // Fails fast, so onFinished and the hiding step below can rely on the button existing.
            throw new RuntimeException("FloatingActionButton not found");
        }

        // Hide the fab if that was requested
        if (fabHidden) {
            fab.setOnClickListener(null);
            fab.setVisibility(View.INVISIBLE);
            // Clearing the flag makes each request hide the button only once.
            fabHidden = false;
        }
    }

    @Override
    public void onFinished() {
        // fab is null until onActivityCreated(Bundle) has run, so earlier calls do nothing.
        if (fab != null) {
            fab.hide();
        }
    }

    @Override
    public void setFabSetupPending(boolean pending) {
        // Takes effect only at the next onActivityCreated; after that it does nothing until the
        // fragment's activity is created again.
        fabHidden = pending;
    }
}
