package com.selrito.solitaire.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.PreferenceManager;

import com.appbrain.d_2;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.c;
import com.google.android.gms.games.b_2;
import com.selrito.ads.listener.InterstitialAdListener;
import com.selrito.ads.fragment.InterstitialFragment;
import com.selrito.integrations.AppRater;
import com.selrito.solitaire.R;
import com.selrito.solitaire.application.XApplication;

/** Base activity class that handles signing into Google Play and displays interstitial ads. */
public abstract class BaseGameActivity extends android.support.v7.app.AppCompatActivity
    implements c.b, c.c_2 {

  /**
   * Static, so every instance shares one client, and each onCreate replaces it with a client built
   * for the newest activity.
   */
  protected static c apiClient;

  private boolean resolvingError = false;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keeps the flag across recreation, so a restarted activity does not begin a second resolution
    // while one is pending.
    outState.putBoolean("resolving_error", resolvingError);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme has to be set before super.onCreate so that views are built with it.
    setTheme(R.style.AppTheme);
    super.onCreate(savedInstanceState);
    com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.a(this);

    AppRater.init(new AppRater.Config(mFirebaseAnalytics));
    PreferenceManager.setDefaultValues(this, R.xml.preferences_options, false);
    d_2.a(this);
    resolvingError = savedInstanceState != null
        && savedInstanceState.getBoolean("resolving_error", false);
    buildApiClient();
  }

  protected void buildApiClient() {
    apiClient = new c.a_2(this)
            .a((c.b) this)
            .a((c.c_2) this)
            .a(com.google.android.gms.plus.c.c)
            .a(com.google.android.gms.plus.c.d)
            .a(b_2.c_3)
            .a(b_2.b)
            .a(findViewById(android.R.id.content))
            .b();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Get tracker.
    Tracker t = XApplication.getTracker();

    // Set screen name.
    t.a("SolitaireActivity");

    // Send a screen view.
    t.a(new com.google.android.gms.analytics.f.c().a());
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (apiClient != null && apiClient.d()) {
      apiClient.c();
    }
  }

  @Override
  public void a(Bundle data) {
    onGamesSignedIn(data);
  }

  /** Called once the Games API client has connected; subclasses override it. */
  public void onGamesSignedIn(Bundle connectionHint) {
  }

  @Override
  public void a_(int cause) {
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1001) {
      resolvingError = false;
      // The flag is cleared for any result code, but apiClient.b() is retried only after
      // RESULT_OK.
      if (resultCode == RESULT_OK) {
        if (!apiClient.e() && !apiClient.d()) {
          apiClient.b();
        }
      }
    }
  }

  @Override
  public void a(ConnectionResult connectionResult) {
    // While a resolution or error dialog is pending, further connection failures are ignored.
    if (!resolvingError) {
      if (connectionResult.a()) {
        try {
          // The flag is set before the intent is sent. On the catch path it stays set until the
          // 1001 result arrives or clearResolvingError runs.
          resolvingError = true;
          connectionResult.a(this, 1001);
        } catch (IntentSender.SendIntentException e) {
          apiClient.b();
        }
      } else {
        showErrorDialog(connectionResult.c());
        // Cleared again in ErrorDialogFragment.onDismiss.
        resolvingError = true;
      }
    }
  }

  private Dialog adDialog;

  @Override
  public void onBackPressed() {
    // Back leaves the activity only when getSupportFragmentManager().getBackStackEntryCount() is zero and AppRater returns no dialog.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportFragmentManager().popBackStack();
    } else {
      adDialog = AppRater.getInstance().createRateDialog(this);
      if (adDialog == null) {
        super.onBackPressed();
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The rate dialog belongs to this activity, so it is dismissed when the activity pauses.
    if (adDialog != null) {
      adDialog.dismiss();
    }
  }

  public void hideInterstitial() {
    InterstitialFragment interstitialFragment = (InterstitialFragment) getSupportFragmentManager().findFragmentByTag("interstitialFragment");
    if (interstitialFragment != null) {
      interstitialFragment.hide();
    }
  }

  /**
   * Returns false when no fragment tagged "interstitialFragment" is attached. The given listener
   * replaces any earlier one.
   */
  public boolean showInterstitial(long delayMillis, InterstitialAdListener listener) {
    InterstitialFragment interstitialFragment = (InterstitialFragment) getSupportFragmentManager().findFragmentByTag("interstitialFragment");
    if (interstitialFragment != null) {
      interstitialFragment.setListener(listener);
      interstitialFragment.show(delayMillis);
    } else {
      return false;
    }
    return true;
  }

  private void showErrorDialog(int errorCode) {
    ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
    Bundle args = new Bundle();
    args.putInt("dialog_error", errorCode);
    dialogFragment.setArguments(args);
    dialogFragment.show(getSupportFragmentManager(), "errordialog");
  }

  public void clearResolvingError() {
    resolvingError = false;
  }

  public static class ErrorDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      int errorCode = getArguments().getInt("dialog_error");
      return com.google.android.gms.common.b.a().a(getActivity(), errorCode, 1001);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      ((BaseGameActivity) getActivity()).clearResolvingError();
    }
  }
}
