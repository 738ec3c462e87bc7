/*
 * Preference screen that loads its options from XML and sends the font and card-back picker
 * preferences to their own dialog fragments. It locks the game type while saved game data exists.
 * Its view gets a dark background, a next button that notifies the host activity, and a cookie
 * consent notice with a details link shown until consent is recorded. The host must implement
 * OnSelfSelectPreferencesFragment; it is captured in onAttach and released in onDetach.
 */
package com.selrito.solitaire.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.selrito.solitaire.R;
import com.selrito.solitaire.controller.BackCardPickerDialogFragment;
import com.selrito.solitaire.controller.BackCardPickerDialogPreference;
import com.selrito.solitaire.controller.FontPickerDialogFragment;
import com.selrito.solitaire.controller.FontPickerDialogPreference;

public class SelfSelectPreferencesFragment extends PreferenceListFragment {

    private OnSelfSelectPreferencesFragment listener;

    /**
     * The layout chosen here must contain next_button and tv_cookie_consent, because onViewCreated
     * looks both up by id.
     */
    public SelfSelectPreferencesFragment() {
        setLayoutOverridden(true);
        setLayoutResId(R.layout.fragment_self_select_preferences);
    }

    /**
     * Each custom picker dialog gets this fragment as its target so it can reach back to it, and
     * uses the same tag the support preference library gives its own dialogs. Other preferences
     * fall back to the default dialog handling.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof FontPickerDialogPreference) {
            DialogFragment fragment =
                    FontPickerDialogFragment.newInstance(preference);
            fragment.setTargetFragment(this, 0);
            fragment.show(getFragmentManager(),
                    "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else if (preference instanceof BackCardPickerDialogPreference) {
            DialogFragment fragment =
                    BackCardPickerDialogFragment.newInstance(preference);
            fragment.setTargetFragment(this, 0);
            fragment.show(getFragmentManager(),
                    "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences are inflated first so findPreference below can locate pref_gameType; a
        // missing or empty PersistentGameData string counts as no saved game.
        setPreferencesFromResource(R.xml.self_select_preferences_options);
        // The game type cannot be changed while a saved game exists
        if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getString("PersistentGameData", "").isEmpty())
            findPreference("pref_gameType").setEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fixed_material_grey_850));

        view.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving on is left to the host activity captured in onAttach.
                listener.onNextClicked();
            }
        });

        // The notice is filled in and made visible only while pref_cookie_accepted is false or
        // absent.
        if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_cookie_accepted", false)) {
            Spanned txt = Html.fromHtml(getString(R.string.cookie_consent) + "\n<a href=\"http://www.app-policies.example/privacy-policy/\">" + getString(R.string.more_details) + "</a>");
            TextView consentTextView = (TextView) view.findViewById(R.id.tv_cookie_consent);
            consentTextView.setText(txt);
            // LinkMovementMethod is what makes the HTML anchor clickable inside the TextView.
            consentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            consentTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here, and the exception is
            // rethrown with a message naming the required interface.
            listener = (OnSelfSelectPreferencesFragment) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement OnSelfSelectPreferencesFragment");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding on to an activity it is no longer
        // attached to.
        listener = null;
    }

    public interface OnSelfSelectPreferencesFragment {
        void onNextClicked();
    }
}
