package com.selrito.solitaire.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.j;
import android.support.v7.preference.Preference;
import android.support.v7.preference.e;
import android.view.View;

import com.selrito.integrations.AppRater;
import com.selrito.solitaire.R;
import com.selrito.solitaire.controller.BackCardPickerDialogFragment;
import com.selrito.solitaire.controller.BackCardPickerDialogPreference;
import com.selrito.solitaire.controller.FontPickerDialogFragment;
import com.selrito.solitaire.controller.FontPickerDialogPreference;
import com.selrito.solitaire.controller.GameListener;

public class SettingsFragment extends e implements GameListener {

    FloatingActionButton fab;
    boolean fabHidden;

    @Override
    public void b(Preference preference) {
        // The two app-specific preferences get their own picker dialogs; anything else goes to the
        // superclass.
        j dialogFragment = null;
        if (preference instanceof FontPickerDialogPreference) {
            dialogFragment =
                    FontPickerDialogFragment.newInstance(preference);
        } else if (preference instanceof BackCardPickerDialogPreference) {
            dialogFragment =
                    BackCardPickerDialogFragment.newInstance(preference);
        }

        if (dialogFragment != null) {
            dialogFragment.a(this, 0);
            // Uses the same tag the base classes check to detect a dialog that is already showing.
            dialogFragment.a(m(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            // Could not be handled here. Try with the super method.
            super.b(preference);
        }
    }

    @Override
    public void a(Bundle bundle, String s) {
        c(R.xml.preferences_options);

        a("pref_rate").a(new Preference.c() {
            @Override
            public boolean a(Preference preference) {
                // Stop showing the app rater
                j().getSharedPreferences("app_rater", 0).edit().putBoolean("showAppRater", false).apply();
                return false;
            }
        });

        a("pref_rate").a(new Preference.c() {
            @Override
            public boolean a(Preference preference) {
                // Open the store page
                AppRater.getInstance().openStore((Context) k());
                return false;
            }
        });
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        // Looked up in k()'s views rather than this fragment's own; a host layout without btn_fab
        // throws.
        fab = (FloatingActionButton) k().findViewById(R.id.btn_fab);
        if (fab == null) {
            throw new RuntimeException("FloatingActionButton not found");
        }

        // Hide the fab if that was requested
        if (fabHidden) {
            fab.setOnClickListener(null);
            fab.setVisibility(View.INVISIBLE);
            fabHidden = false;
        }
    }

    @Override
    public void onFinished() {
        // fab is null until d(Bundle) has run, so earlier calls do nothing.
        if (fab != null) {
            fab.b();
        }
    }

    @Override
    public void onSoundChanged(boolean visible) {
        fabHidden = visible;
    }
}
