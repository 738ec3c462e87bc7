/*
 * Base activity for the game screens that signs into Google Play Games through a static
 * GoogleApiClient, retries failed connections through a resolution flow, and shows or hides an
 * interstitial fragment found by tag. onCreate sets up analytics, app rating, default preferences
 * and ads, then builds the client with this activity as its callbacks. The resolvingError flag is
 * shared by onConnectionFailed, onActivityResult and ErrorDialogFragment, so only one resolution
 * or error dialog is active at a time. The flag survives recreation through the saved instance
 * state. Back presses pop fragments first, then may show a rate dialog.
 */
package com.selrito.solitaire.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.PreferenceManager;

import com.appbrain.AppBrain;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrito.ads.listener.InterstitialAdListener;
import com.selrito.ads.fragment.InterstitialFragment;
import com.selrito.integrations.AppRater;
import com.selrito.solitaire.R;
import com.selrito.solitaire.application.XApplication;

/** Base activity class that handles signing into Google Play and displays interstitial ads. */
public abstract class BaseGameActivity extends android.support.v7.app.AppCompatActivity
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

  /**
   * Static, so it is replaced each time any subclass runs onCreate and is shared by all instances;
   * onStop disconnects it.
   */
  protected static GoogleApiClient apiClient;

  /**
   * True while a resolution activity or error dialog is showing; new connection failures are
   * ignored until it is cleared.
   */
  private boolean resolvingError = false;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored under the same key that onCreate reads, so recreating the activity during a
    // resolution does not launch a second one.
    outState.putBoolean("resolving_error", resolvingError);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so it applies before any view is inflated.
    setTheme(R.style.AppTheme);
    super.onCreate(savedInstanceState);
    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

    AppRater.init(new AppRater.Config(firebaseAnalytics));
    // With readAgain false, the defaults from the XML are written only the first time.
    PreferenceManager.setDefaultValues(this, R.xml.preferences_options, false);
    AppBrain.init(this);
    resolvingError = savedInstanceState != null
        && savedInstanceState.getBoolean("resolving_error", false);
    buildApiClient();
  }

  protected void buildApiClient() {
    // This activity is both the connection and the failure listener, so results arrive in
    // onConnected and onConnectionFailed; popups attach to the content view.
    apiClient = new GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Plus.API)
            .addScope(Plus.SCOPE_PLUS_LOGIN)
            .addApi(Games.API)
            .addScope(Games.SCOPE_GAMES)
            .setViewForPopups(findViewById(android.R.id.content))
            .build();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Get tracker.
    Tracker t = XApplication.getTracker();

    // Set screen name.
    t.setScreenName("SolitaireActivity");

    // Send a screen view.
    t.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (apiClient != null && apiClient.isConnected()) {
      apiClient.disconnect();
    }
  }

  @Override
  public void onConnected(Bundle data) {
    onGamesSignedIn(data);
  }

  /** Called once the Games API client has connected; subclasses override it. */
  public void onGamesSignedIn(Bundle connectionHint) {
  }

  @Override
  public void onConnectionSuspended(int cause) {
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 1001 is the request code used both by startResolutionForResult and by the error dialog, so
    // both results return here.
    if (requestCode == 1001) {
      resolvingError = false;
      // The flag is cleared for any result code, but apiClient.connect() is retried only after
      // RESULT_OK.
      if (resultCode == RESULT_OK) {
        // Guarded so that a connect already in progress or already finished is not started again.
        if (!apiClient.isConnecting() && !apiClient.isConnected()) {
          apiClient.connect();
        }
      }
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    if (!resolvingError) {
      if (connectionResult.hasResolution()) {
        try {
          // Set before launching so a further failure arriving in the meantime does not start a
          // second resolution.
          resolvingError = true;
          connectionResult.startResolutionForResult(this, 1001);
        } catch (IntentSender.SendIntentException e) {
          // If the resolution intent cannot be sent, connecting is retried directly while
          // resolvingError stays true.
          apiClient.connect();
        }
      } else {
        showErrorDialog(connectionResult.getErrorCode());
        // Cleared again by ErrorDialogFragment.onDismiss through clearResolvingError.
        resolvingError = true;
      }
    }
  }

  /**
   * Kept so that onPause can dismiss a rate dialog shown from onBackPressed.
   */
  private Dialog rateDialog;

  @Override
  public void onBackPressed() {
    // Back leaves the activity only when getSupportFragmentManager().getBackStackEntryCount() is zero and AppRater returns no dialog.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportFragmentManager().popBackStack();
    } else {
      rateDialog = AppRater.getInstance().createRateDialog(this);
      if (rateDialog == null) {
        super.onBackPressed();
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (rateDialog != null) {
      rateDialog.dismiss();
    }
  }

  public void hideInterstitial() {
    // Looks the fragment up by the tag "interstitialFragment" and does nothing when no such
    // fragment is attached.
    InterstitialFragment interstitialFragment = (InterstitialFragment) getSupportFragmentManager().findFragmentByTag("interstitialFragment");
    if (interstitialFragment != null) {
      interstitialFragment.hide();
    }
  }

  /**
   * Returns false without showing anything when no fragment with the "interstitialFragment" tag is
   * attached; otherwise the listener is set before show(delayMillis) so it is in place for this
   * showing.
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
    // The error code travels in the fragment arguments under "dialog_error", which
    // ErrorDialogFragment reads back, so it survives fragment recreation.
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
      // Uses the same request code 1001, so the dialog's result reaches onActivityResult.
      return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode, 1001);
    }

    /**
     * The cast requires that the hosting activity is a BaseGameActivity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
      ((BaseGameActivity) getActivity()).clearResolvingError();
    }
  }
}
